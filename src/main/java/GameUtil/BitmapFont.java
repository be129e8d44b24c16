/*
 * Maps a font resource to a proportional device font. The constructor reads the file's leading
 * word to choose the size, and font() adds bold or plain style on each call, for both measuring
 * and drawing.
 */
package GameUtil;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;

/** A font file names the device font size it draws with: small, medium or large. */
public class BitmapFont {
    public int color = -1;
    private int size = Font.SIZE_SMALL;

    public BitmapFont(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        StringBuffer name = new StringBuffer();
        // Stops at the first byte at or below a space, or at stream end (-1). Any word other than
        // "medium" or "large" keeps the small size.
        for (int c; (c = in.read()) > ' '; ) {
            name.append((char) c);
        }
        in.close();
        if (name.toString().equals("medium")) {
            size = Font.SIZE_MEDIUM;
        } else if (name.toString().equals("large")) {
            size = Font.SIZE_LARGE;
        }
    }

    /** flags 0x1000000 draws bold. */
    Font font(int flags) {
        return Font.getFont(Font.FACE_PROPORTIONAL, (flags & 0x1000000) != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, size);
    }

    public int stringWidth(String s, int flags) {
        return font(flags).stringWidth(s);
    }
}
