/*
 * Draws text in the device font that a BitmapFont picks. It turns flag bits into an anchor and
 * style, splits the text at '\n' and steps down one font height per line. The constructor keeps
 * none of its sizes.
 */
package GameUtil;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text renderer: draws a BitmapFont's text, one line per '\n'. */
public class TextRenderer {

    public TextRenderer(int width, int height, int barWidth, int barHeight) {
    }

    public void drawString(Graphics g, BitmapFont f, String s, int x, int y, int flags) {
        drawString(g, f, s, x, y, flags, f.color);
    }

    /** flags: 0x10000 centred on x, 0x80000 right-aligned, 0x1000000 bold, 0x100 shadowed. */
    public void drawString(Graphics g, BitmapFont f, String s, int x, int y, int flags, int color) {
        Font font = f.font(flags);
        int anchor = Graphics.TOP | ((flags & 0x10000) != 0 ? Graphics.HCENTER : (flags & 0x80000) != 0 ? Graphics.RIGHT : Graphics.LEFT);
        g.setFont(font);
        // The condition i <= length lets a trailing '\n' yield one more empty line. Each line is
        // anchored on its own, so centred text is centred line by line.
        for (int i = 0, j; i <= s.length(); i = j + 1, y += font.getHeight()) {
            if ((j = s.indexOf('\n', i)) < 0) {
                j = s.length();
            }
            // The black shadow is drawn first, one pixel down and right, so the coloured text lies
            // on top of it.
            if ((flags & 0x100) != 0) {
                g.setColor(0);
                g.drawString(s.substring(i, j), x + 1, y + 1, anchor);
            }
            g.setColor(color);
            g.drawString(s.substring(i, j), x, y, anchor);
        }
    }
}
