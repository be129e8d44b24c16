package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text in a BitmapFont's colour. Flags: 0x10000 centres each line on x, 0x1000000 is bold
 * and 0x2000000 adds a black shadow 1 px down and right.
 */
public final class TextRenderer {

    private String[] lines;

    // Texts are drawn in the 240 × 320 game area whatever the canvas size; maxLines caps a text.
    public TextRenderer(int width, int height, int wrapWidth, int maxLines) {
        this.lines = new String[maxLines];
    }

    public void drawCentredText(Graphics g, BitmapFont f, String s, int x, int y, int flags) {
        drawText(g, f, s, x, y, 0, 0, 0, flags | 0x10000, false);
    }

    public void drawText(Graphics g, BitmapFont f, String s, int x, int y, int flags) {
        drawText(g, f, s, x, y, 0, 0, 0, flags, false);
    }

    // A width of -1 draws each line whole.
    public void drawText(Graphics g, BitmapFont f, String s, int x, int y, int flags, int width) {
        drawText(g, f, s, x, y, width, 0, 0, flags, false);
    }

    public void drawText(Graphics g, BitmapFont f, String s, int x, int y, int w, int h, int gap, int flags) {
        drawText(g, f, s, x, y, w, h, gap, flags, false);
    }

    /**
     * Breaks the text at line breaks and, when w is positive, at spaces so lines fit w. Lines are
     * f.height + gap apart. Returns the height of the text; measureOnly draws nothing.
     */
    public int drawText(Graphics g, BitmapFont f, String s, int x, int y, int w, int h, int gap, int flags, boolean measureOnly) {
        int n = 0;
        int start = 0;
        int len = s.length();
        while (start <= len && n < this.lines.length) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = len;
            }
            int cut = end;
            while (w > 0 && cut > start + 1 && f.stringWidth(s.substring(start, cut), flags) > w) {
                int space = s.lastIndexOf(' ', cut - 1);
                cut = space > start ? space : cut - 1;
            }
            this.lines[n++] = s.substring(start, cut);
            start = cut < end && s.charAt(cut) != ' ' ? cut : cut + 1;
        }
        if (!measureOnly) {
            g.setFont(f.font(flags));
            for (int i = 0; i < n; i++) {
                int lx = (flags & 0x10000) != 0 ? x - f.stringWidth(this.lines[i], flags) / 2 : x;
                int ly = y + i * (f.height + gap);
                if ((flags & 0x2000000) != 0) {
                    g.setColor(0);
                    g.drawString(this.lines[i], lx + 1, ly + 1, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(f.color);
                g.drawString(this.lines[i], lx, ly, Graphics.TOP | Graphics.LEFT);
            }
        }
        return n * (f.height + gap);
    }
}
