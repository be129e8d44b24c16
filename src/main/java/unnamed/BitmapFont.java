package unnamed;

import javax.microedition.lcdui.Font;

public final class BitmapFont {

    public int height;
    public int color;
    private Font plain;
    private Font bold;

    // The glyph art of font (group, index) is missing, so the device's small font stands in for it.
    public BitmapFont(int group, int index) {
        this.plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.height = this.plain.getHeight();
    }

    // Flag 0x1000000 selects bold.
    public Font font(int flags) {
        return (flags & 0x1000000) != 0 ? this.bold : this.plain;
    }

    public int stringWidth(String s, int flags) {
        return font(flags).stringWidth(s);
    }

    // Width of the widest line of a text with line breaks.
    public int stringWidth(String s, int flags, boolean multiLine) {
        int w = 0;
        int start = 0;
        int end;
        do {
            end = s.indexOf('\n', start);
            w = Math.max(w, stringWidth(s.substring(start, end < 0 ? s.length() : end), flags));
            start = end + 1;
        } while (multiLine && end >= 0);
        return w;
    }

    public int charWidth(char c, int flags) {
        return font(flags).charWidth(c);
    }
}
