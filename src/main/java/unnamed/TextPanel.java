/*
 * Holds a string and draws it through TextRenderer inside a clipped box, shifted up by a scroll
 * offset. The same renderer call measures the text when told to draw nothing, and that height
 * bounds scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text box that scrolls with up and down when its text is taller than the box.
 */
public final class TextPanel {

    public static boolean enabled;
    public int textColor;
    public boolean wrapText;
    public int padding;
    public int backColor;
    public int gap;
    public boolean centered;
    private String text;
    private BitmapFont font;
    private TextRenderer renderer;
    private int x, y, width, height, scroll;

    public TextPanel(String text, BitmapFont font, TextRenderer renderer, int x, int y, int w, int h, boolean centered) {
        this.text = text;
        this.font = font;
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.centered = centered;
    }

    public void setText(String text) {
        this.text = text;
        this.scroll = 0;
    }

    public int getTextHeight() {
        // Passes a null Graphics, which works only because the measure-only path never touches it.
        return draw(null, 0, 0, true);
    }

    public int handleKey(int key) {
        if (key == -23 || key == 34 || key == -20 || key == 40) {
            this.scroll += key == -23 || key == 34 ? -this.font.height : this.font.height;
            // Each key moves one font height, then scroll is clamped to 0 .. text height − box
            // height + 2 × padding; text 100, box 60, padding 4 gives at most 48, and text shorter
            // than the box keeps scroll at 0.
            this.scroll = Math.max(0, Math.min(this.scroll, getTextHeight() - this.height + 2 * this.padding));
            return -3;
        }
        return 0;
    }

    public void paint(Graphics g) {
        paint(g, this.x, this.y);
    }

    public void paint(Graphics g, int x, int y) {
        g.setClip(x, y, this.width, this.height);
        this.font.color = this.textColor;
        draw(g, x, y - this.scroll, false);
        // The clip is reset to the whole 240 × 320 area rather than to any earlier clip.
        g.setClip(0, 0, 240, 320);
    }

    private int draw(Graphics g, int x, int y, boolean measureOnly) {
        int p = this.padding;
        return this.renderer.drawText(g, this.font, this.text, this.centered ? x + this.width / 2 : x + p, y + p, this.wrapText ? this.width - 2 * p : -1, this.height, this.gap, this.centered ? 0x10000 : 0, measureOnly);
    }
}
