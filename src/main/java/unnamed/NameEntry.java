package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Name typed on the digit keys (codes 32 + digit). Pressing the same key again within a second
 * steps the last letter through the key's letters; right or another key starts the next letter.
 * Left or clear deletes the last letter.
 */
public final class NameEntry {

    public static boolean enabled;
    private static final String[] KEYS = {" 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};
    public String nameChars;
    public boolean editable;
    public boolean active;
    public int originX;
    public int originY;
    private int minLength, maxLength, cellWidth, lastKey = -1, tap;
    private long lastTime;
    private BitmapFont font;
    private TextRenderer renderer;

    public NameEntry(int mode, int minLength, int maxLength, BitmapFont font, TextRenderer renderer, int x, int y, int w, int cellWidth) {
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.font = font;
        this.renderer = renderer;
        this.originX = x;
        this.originY = y;
        this.cellWidth = cellWidth;
    }

    // An entry that starts without a name starts from the default one, cut to the longest name.
    private String name() {
        if (this.nameChars == null) {
            this.nameChars = HighScoreTable.defaultName;
        }
        if (this.nameChars.length() > this.maxLength) {
            this.nameChars = this.nameChars.substring(0, this.maxLength);
        }
        return this.nameChars;
    }

    /**
     * Returns -3 for a key it used. Select returns -3 only for a name of a valid length.
     */
    public int handleKey(int key) {
        String s = name();
        int n = s.length();
        if (key == -24 || key == -1) {
            return n >= this.minLength && n <= this.maxLength ? -3 : 0;
        }
        if (!this.editable) {
            return 0;
        }
        long now = System.currentTimeMillis();
        if (key >= 32 && key <= 41) {
            String letters = KEYS[key - 32];
            if (key == this.lastKey && now - this.lastTime < 1000 && n > 0) {
                this.tap = (this.tap + 1) % letters.length();
                s = s.substring(0, n - 1);
            } else if (n < this.maxLength) {
                this.tap = 0;
            } else {
                return 0;
            }
            this.nameChars = s + letters.charAt(this.tap);
            this.lastKey = key;
            this.lastTime = now;
            return -3;
        }
        this.lastKey = -1;
        if ((key == -21 || key == -3) && n > 0) {
            this.nameChars = s.substring(0, n - 1);
        }
        return -3;
    }

    public void paint(Graphics g) {
        String s = name();
        this.font.color = -16777216;
        g.setColor(-16777216);
        for (int i = 0; i < this.maxLength; i++) {
            int cx = this.originX + i * this.cellWidth;
            g.fillRect(cx, this.originY + this.font.height, this.cellWidth - 2, 1);
            if (i < s.length()) {
                this.renderer.drawText(g, this.font, s.substring(i, i + 1), cx + this.cellWidth / 2 - 1, this.originY, 0x10000);
            }
        }
    }
}
