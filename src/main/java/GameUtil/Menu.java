/*
 * Keeps a vertical list of items, each with alternative texts, and tracks the focused row and the
 * alternative each row shows. handleKey either moves the focus over enabled rows or cycles the
 * focused row's alternative over enabled ones, and it reports what it did as a code. paint lays
 * the rows out at equal heights and draws them through the shared TextRenderer, using the current
 * highlight colour. The constructor copies each item's text array, so later edits to items leave
 * the caller's arrays untouched.
 */
package GameUtil;

import javax.microedition.lcdui.Graphics;

/** A list of items, each showing one of its alternatives; the focused row is framed in the highlight colour. */
public class Menu {
    /**
     * Used in place of a style argument of 0.
     */
    public static int defaultStyle;
    public String[][] items;
    public int[] values;
    public boolean[] itemEnabled;
    /**
     * Per item and alternative, whether handleKey may land on that alternative; every entry starts
     * true.
     */
    public boolean[][] partEnabled;
    /** position of the focused item */
    public int focusIndex;
    /** left/right change the focused item's value when set (or mode is not 0) */
    public boolean toggleMode;
    public int mode;
    public boolean looping;
    public boolean visible = true;
    private int[] ids;
    private BitmapFont font;
    private TextRenderer renderer;
    private int x, y, w, h, style, textColor, fillColor, borderColor, highlight;
    private boolean centred;

    public Menu(String[][] items, int[] ids, BitmapFont font, TextRenderer renderer, int x, int y, int w, int h,
            boolean centred, int style, int textColor, int fillColor, int borderColor) {
        this(items.length, items, ids, font, renderer, x, y, w, h, centred, style, textColor, fillColor, borderColor);
    }

    /**
     * count may be below items.length to take only the first count entries; items and ids must
     * hold at least count entries.
     */
    public Menu(int count, String[][] items, int[] ids, BitmapFont font, TextRenderer renderer, int x, int y, int w,
            int h, boolean centred, int style, int textColor, int fillColor, int borderColor) {
        this.items = new String[count][];
        this.ids = new int[count];
        values = new int[count];
        itemEnabled = new boolean[count];
        partEnabled = new boolean[count][];
        for (int i = 0; i < count; i++) {
            this.items[i] = (String[]) items[i].clone();
            this.ids[i] = ids[i];
            itemEnabled[i] = true;
            partEnabled[i] = new boolean[items[i].length];
            for (int j = 0; j < items[i].length; j++) {
                partEnabled[i][j] = true;
            }
        }
        this.font = font;
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.centred = centred;
        this.style = style != 0 ? style : defaultStyle;
        this.textColor = textColor;
        this.fillColor = fillColor;
        // highlight starts equal to the border colour, so the focused row is framed like the
        // others until setHighlight(true, c).
        this.borderColor = highlight = borderColor;
    }

    public void setHighlight(boolean on, int color) {
        highlight = on ? color : borderColor;
    }

    /** Focuses the item with this id. */
    public void select(int id) {
        focusIndex = indexOfId(id);
    }

    public int selectedId() {
        return ids[focusIndex];
    }

    public int indexOfId(int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /** Returns -3 when the key moved the focus, -4/-5 when it changed the focused value down/up, else 0. */
    public int handleKey(int key) {
        // Up (-23) and left (-21) step by -1; down and right step by +1.
        int n = items.length, step = key == -23 || key == -21 ? -1 : 1;
        if (key == -23 || key == -20) {
            // The search starts one row past the focus and ends only through a return. Without
            // looping, running off either end returns -3 and leaves the focus where it was. With
            // looping it wraps: with n = 4 and focus 0, up gives p = -1, then (-1 + 4) % 4 = 3.
            // Coming back round to focusIndex stops the search, so it ends even when no other row
            // is enabled.
            for (int p = focusIndex + step; ; p += step) {
                if (p < 0 || p >= n) {
                    if (!looping) {
                        return -3;
                    }
                    p = (p + n) % n;
                }
                if (p == focusIndex || itemEnabled[p]) {
                    focusIndex = p;
                    return -3;
                }
            }
        }
        // Applies only in toggle mode or a non-zero mode, and only on rows with two or more
        // alternatives. Adding m before % keeps v non-negative: with m = 3, v = 0 and step -1 this
        // gives (0 - 1 + 3) % 3 = 2. The do-while needs at least one enabled alternative in the
        // row to end.
        if ((key == -21 || key == -22) && (toggleMode || mode != 0) && items[focusIndex].length > 1) {
            int m = items[focusIndex].length, v = values[focusIndex];
            do {
                v = (v + step + m) % m;
            } while (!partEnabled[focusIndex][v]);
            values[focusIndex] = v;
            return step < 0 ? -4 : -5;
        }
        return 0;
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // The row height is an equal share of h, capped at the bold font height plus 8. For
        // example, h = 200, 5 items and a font height of 14 give min(40, 22) = 22. Each row box is
        // row - 2 high, leaving a 2-pixel gap.
        int n = items.length, fh = font.font(0x1000000).getHeight(), row = Math.min(h / n, fh + 8);
        for (int i = 0; i < n; i++) {
            // ty centres the text vertically inside the row box.
            int top = y + i * row, ty = top + (row - 2 - fh) / 2;
            // Disabled rows draw their text in the border colour, even when focused.
            int color = itemEnabled[i] ? (i == focusIndex ? highlight : textColor) : borderColor;
            if (style != 0) {
                g.setColor(fillColor);
                g.fillRect(x, top, w, row - 2);
                g.setColor(i == focusIndex ? highlight : borderColor);
                g.drawRect(x, top, w - 1, row - 3);
                if (i == focusIndex) {
                    // The focused row gets a second, inner rectangle, making a 2-pixel frame.
                    g.drawRect(x + 1, top + 1, w - 3, row - 5);
                }
            }
            if (items[i].length > 1 && (toggleMode || mode != 0)) {
                renderer.drawString(g, font, "<", x + 3, ty, 0x1000000, color);
                // Flag 0x1080000 is bold and right-aligned, so the '>' ends 3 pixels inside the
                // right edge.
                renderer.drawString(g, font, ">", x + w - 3, ty, 0x1080000, color);
            }
            // Shows the alternative picked by values[i]. Flag 0x1010000 centres the bold text on
            // the middle of the row; otherwise it starts 4 pixels in.
            renderer.drawString(g, font, items[i][values[i]], centred ? x + w / 2 : x + 4, ty, centred ? 0x1010000 : 0x1000000, color);
        }
    }
}
