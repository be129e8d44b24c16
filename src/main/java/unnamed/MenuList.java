package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of items, one per row, in a box of backColor with a borderColor frame. An item with
 * several labels is a value item: left and right step through them and values holds the choice.
 */
public final class MenuList {

    public static boolean enabled;
    public static int lastIndex;
    /**
     * Highlighted position, shared by all menus.
     */
    public static int selectedIndex;
    /**
     * Whether value items wrap from the last value to the first.
     */
    public static boolean wrap;
    /**
     * Whether up and down wrap from the last item to the first.
     */
    public boolean cyclic;
    public boolean[] enabledItems;
    public int[] values;
    public int highlightColor = -16777216;
    public int offsetY;
    private String[][] labels;
    private int[] ids;
    private BitmapFont font;
    private TextRenderer renderer;
    private int x, y, width, backColor, borderColor, barColor;
    private boolean bar;
    private boolean arrows;

    public MenuList(String[][] labels, int[] ids, BitmapFont font, TextRenderer renderer, int x, int y, int w, int h, boolean centred, int selected, int unused, int backColor, int borderColor) {
        this.labels = labels;
        this.ids = ids;
        this.font = font;
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.width = w;
        this.backColor = backColor;
        this.borderColor = borderColor;
        this.enabledItems = new boolean[ids.length];
        this.values = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            this.enabledItems[i] = true;
        }
        selectedIndex = selected;
    }

    public void setHighlightBar(boolean on, int color) {
        this.bar = on;
        this.barColor = color;
    }

    // Any style but 0 puts arrows outside the box beside the highlighted value item.
    public void setIconStyle(int style) {
        this.arrows = style != 0;
    }

    public int indexOf(int id) {
        for (int i = 0; i < this.ids.length; i++) {
            if (this.ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public int getSelected() {
        return this.ids[selectedIndex];
    }

    /**
     * Up and down move past disabled items and return -3. Left and right on a value item change
     * its value and return -4 or -5. Other keys return 0 and are left to the caller.
     */
    public int handleKey(int key) {
        int n = this.ids.length;
        if (key == -23 || key == 34 || key == -20 || key == 40) {
            int step = key == -23 || key == 34 ? n - 1 : 1;
            int i = selectedIndex;
            do {
                i = (i + step) % n;
                if (!this.cyclic && (step == 1 ? i == 0 : i == n - 1)) {
                    return -3;
                }
            } while (!this.enabledItems[i]);
            selectedIndex = i;
            return -3;
        }
        int count = this.labels[selectedIndex].length;
        if (count > 1 && (key == -21 || key == 36 || key == -22 || key == 38)) {
            int v = this.values[selectedIndex] + (key == -21 || key == 36 ? -1 : 1);
            if (wrap) {
                v = (v + count) % count;
            }
            if (v >= 0 && v < count) {
                this.values[selectedIndex] = v;
            }
            return key == -21 || key == 36 ? -4 : -5;
        }
        return 0;
    }

    public void paint(Graphics g) {
        int row = this.font.height + 2;
        int top = this.y + this.offsetY;
        int n = this.ids.length;
        g.setColor(this.backColor);
        g.fillRect(this.x, top, this.width, n * row + 4);
        g.setColor(this.borderColor);
        g.drawRect(this.x, top, this.width, n * row + 4);
        int cx = this.x + this.width / 2;
        for (int i = 0; i < n; i++) {
            int ry = top + 3 + i * row;
            String[] item = this.labels[i];
            this.font.color = this.enabledItems[i] ? -16777216 : -1;
            if (i == selectedIndex) {
                if (this.bar) {
                    g.setColor(this.barColor);
                    g.fillRect(this.x + 2, ry - 1, this.width - 3, row);
                }
                this.font.color = this.highlightColor;
                if (this.arrows && item.length > 1) {
                    ArrowIcon.draw(g, -21, this.x - 5, ry + row / 2, this.barColor);
                    ArrowIcon.draw(g, -22, this.x + this.width + 5, ry + row / 2, this.barColor);
                }
            }
            this.renderer.drawText(g, this.font, item[item.length > 1 ? this.values[i] : 0], cx, ry, 0x10000);
        }
    }
}
