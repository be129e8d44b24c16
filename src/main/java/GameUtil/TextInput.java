package GameUtil;

import javax.microedition.lcdui.Graphics;

/** A one-line text field typed with the phone's digit keys, several presses of a key cycling its letters. */
public class TextInput {
    private static final String[] KEYS = {" 0", ".-1", "ABCabc2", "DEFdef3", "GHIghi4", "JKLjkl5", "MNOmno6",
            "PQRSpqrs7", "TUVtuv8", "WXYZwxyz9"};
    public String text = "";
    public boolean active;
    /** when false, the first key typed or cleared replaces the whole text */
    public boolean editable;
    /** caret: index in text where the next letter goes */
    public int position;
    public int fillColor = 0xffcccccc;
    public int borderColor = 0xff000000;
    private BitmapFont font;
    private TextRenderer renderer;
    private int maxLength, x, y, w, h, lastKey, tap;
    private long lastTime;

    public TextInput(int mode, int minLength, int maxLength, BitmapFont font, TextRenderer renderer, int x, int y,
            int w, int h) {
        this.maxLength = maxLength;
        this.font = font;
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /** Returns 0 when the key was used, -3 when it was not, -1 when it is no key of this field. */
    public int handleKey(int key) {
        long now = System.currentTimeMillis();
        if (!editable && (key == -3 || key >= 32 && key <= 41)) {
            text = "";
            position = 0;
            editable = true;
            if (key == -3) {
                return 0;
            }
        }
        if (key >= 32 && key <= 41) {
            String keys = KEYS[key - 32];
            if (key == lastKey && now - lastTime < 1000 && position > 0) {
                tap = (tap + 1) % keys.length();
                text = text.substring(0, position - 1) + keys.charAt(tap) + text.substring(position);
            } else if (text.length() < maxLength) {
                tap = 0;
                text = text.substring(0, position) + keys.charAt(0) + text.substring(position++);
            } else {
                return 0;
            }
            lastKey = key;
            lastTime = now;
            return 0;
        }
        // A timer tick is no key press: it leaves the letter being tapped open.
        if (key == -4) {
            return -1;
        }
        lastKey = 0;
        if (key == -3 && position > 0) {
            text = text.substring(0, position - 1) + text.substring(position--);
        } else if (key == -21 && position > 0) {
            position--;
        } else if (key == -22 && position < text.length()) {
            position++;
        } else {
            return key == -1 || key == -2 || key == -3 || key <= -20 && key >= -24 ? -3 : -1;
        }
        return 0;
    }

    public void paint(Graphics g) {
        int fh = font.font(0).getHeight(), ty = y + (h - fh) / 2;
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(borderColor);
        g.drawRect(x, y, w - 1, h - 1);
        renderer.drawString(g, font, text, x + 3, ty, 0, 0);
        if (active) {
            g.fillRect(x + 3 + font.stringWidth(text.substring(0, position), 0), ty, 1, fh);
        }
    }
}
