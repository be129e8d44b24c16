/*
 * Draws a framed panel from one tile sheet: the inside is filled with a solid colour, the top,
 * bottom and side edges are tiled from the sheet's middle tiles, and the four corners are drawn
 * last.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PanelPainter {

    private Image sheet;
    private int edge;
    private int fill;

    /**
     * The sheet holds a 3 × 3 grid of edge-sized tiles: corners, sides and centre. The inside is
     * filled with fill.
     */
    public PanelPainter(Image sheet, int edge, int fill, int border) {
        this.sheet = sheet;
        this.edge = edge;
        this.fill = fill;
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        int e = this.edge;
        g.setColor(this.fill);
        g.fillRect(x + e, y + e, w - 2 * e, h - 2 * e);
        for (int i = e; i < w - e; i += e) {
            // The last tile is cut to what remains: with e 8 and w 30, tiles start at 8 and 16,
            // the second only 6 wide, ending at 22 where the corner begins.
            int n = Math.min(e, w - e - i);
            FreeFallCanvas.drawImageClipped(g, this.sheet, e, 0, n, e, x + i, y, true);
            FreeFallCanvas.drawImageClipped(g, this.sheet, e, 2 * e, n, e, x + i, y + h - e, true);
        }
        for (int i = e; i < h - e; i += e) {
            int n = Math.min(e, h - e - i);
            FreeFallCanvas.drawImageClipped(g, this.sheet, 0, e, e, n, x, y + i, true);
            FreeFallCanvas.drawImageClipped(g, this.sheet, 2 * e, e, e, n, x + w - e, y + i, true);
        }
        for (int i = 0; i < 4; i++) {
            FreeFallCanvas.drawImageClipped(g, this.sheet, i % 2 * 2 * e, i / 2 * 2 * e, e, e, x + i % 2 * (w - e), y + i / 2 * (h - e), true);
        }
    }
}
