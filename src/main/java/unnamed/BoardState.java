package unnamed;

/**
 * The board BoardRenderer draws: 100 cell words, index column + row * 10 with row 0 at the bottom,
 * and the pending row shown in the top strip.
 */
public class BoardState {

    public int[] boardCells = new int[100];
    public int[] pendingRow = new int[10];
    // Makes the renderer repaint everything once; it clears the flag.
    public boolean dirty;
    // The pending row is dropping in, so the top strip keeps showing it.
    public boolean rowDropping;
    public boolean tutorialMode;

    public static void copyInts(int[] src, int srcPos, int[] dst, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }
}
