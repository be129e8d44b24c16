package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArrowIcon {

    public static int size = 7;

    // A triangle centred on (x, y) pointing the way of key -21 left, -22 right, -23 up or -20 down.
    public static void draw(Graphics g, int dir, int x, int y, int color) {
        int s = size / 2;
        int d = dir == -21 || dir == -23 ? -s : s;
        g.setColor(color);
        if (dir == -21 || dir == -22) {
            g.fillTriangle(x + d, y, x - d, y - s, x - d, y + s);
        } else {
            g.fillTriangle(x, y + d, x - s, y - d, x + s, y - d);
        }
    }
}
