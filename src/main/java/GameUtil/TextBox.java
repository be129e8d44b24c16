/*
 * Breaks a text into lines once, in the constructor, measuring with the plain font against the box
 * width. It then shows as many lines as fit in the height, starting at line top. handleKey moves
 * that window, and paint draws the visible lines plus a scroll bar sized to the share of the text
 * on screen.
 */
package GameUtil;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** A text wrapped at spaces and '\n' to the box width; up and down scroll it by a line. */
public class TextBox {
    public boolean scrollable = true;
    /** line drawn highlighted, -1 for none */
    public int selectedIndex = -1;
    private String[] lines;
    private BitmapFont font;
    private TextRenderer renderer;
    private int x, y, w, h, top;
    private boolean centred;

    public TextBox(String text, BitmapFont font, TextRenderer renderer, int x, int y, int w, int h, boolean centred) {
        Vector v = new Vector();
        // Each pass grows the line by one character while it still fits. The first character is
        // always taken, so a word wider than w still makes progress. brk remembers the last space
        // seen.
        for (int start = 0, end, brk, n = text.length(); start < n; ) {
            for (end = start, brk = -1; end < n && text.charAt(end) != '\n'
                    && (end == start || font.stringWidth(text.substring(start, end + 1), 0) <= w); end++) {
                if (text.charAt(end) == ' ') {
                    brk = end;
                }
            }
            // When the line stopped for width (not at the text end or a '\n') and a space lies
            // after start, the line is cut at that space; otherwise an over-long run is cut
            // mid-word.
            if (end < n && text.charAt(end) != '\n' && brk > start) {
                end = brk;
            }
            v.addElement(text.substring(start, end));
            // A space or '\n' at the cut is consumed so the next line does not start with it: "ab
            // cd" cut at the space gives "ab", then "cd".
            start = end < n && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
        lines = new String[v.size()];
        v.copyInto(lines);
        this.font = font;
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.centred = centred;
    }

    /** Returns -3 when the key scrolled (or would scroll) the text, else 0. */
    public int handleKey(int key) {
        if (key == -23) {
            if (top > 0) {
                top--;
            }
            return -3;
        }
        if (key == -20) {
            // Moves down only while more than a page of lines lies from top onward, so the last
            // page stays full.
            if (top + h / font.font(0).getHeight() < lines.length) {
                top++;
            }
            return -3;
        }
        return 0;
    }

    public void paint(Graphics g) {
        int fh = font.font(0).getHeight(), rows = h / fh;
        for (int i = top; i < lines.length && i < top + rows; i++) {
            renderer.drawString(g, font, lines[i], centred ? x + w / 2 : x, y + (i - top) * fh, centred ? 0x10000 : 0,
                    i == selectedIndex ? -256 : font.color);
        }
        if (scrollable && lines.length > rows) {
            g.setColor(font.color);
            // The bar's offset and length scale top and rows to h. For example, h = 100, 20 lines,
            // 5 rows and top = 10 give a bar starting at y + 50, 25 pixels long.
            g.fillRect(x + w - 2, y + h * top / lines.length, 2, h * rows / lines.length);
        }
    }
}
