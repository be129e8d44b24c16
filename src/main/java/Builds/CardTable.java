package Builds;

/**
 * Card and layout tables of the card game on its 240x320 table. Card ids 1-100 are the coloured
 * cards (25 per colour), 101-104 wild draw four, 105-108 wild, 109-116 those wilds with a colour.
 */
public final class CardTable {
    /** type per card id: 0-9, 10 skip, 11 reverse, 12 draw two, 13 wild draw four, 14 wild */
    public static final byte[] values = new byte[117];
    /** colour 0-3 per card id, 4 for a wild without colour */
    public static final byte[] colors = new byte[117];
    public static final int[] cardPoints = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 20, 20, 50, 50};
    /** card move end points per screen slot, slots 0-2 the opponents, 3 the local seat */
    public static final int[] seatX = {20, 105, 190, 105};
    public static final int[] seatY = {50, 0, 50, 195};
    public static final int[] avatarX = {2, 88, 173, 6};
    public static final int[] avatarY = {40, 0, 40, 170};
    public static final int[] plateX = {4, 91, 176, 6};
    public static final int[] plateY = {129, 89, 129, 247};
    public static final int[] nameY = {131, 91, 131, 249};
    public static final int[] badgeX = {92, 180, 148};
    public static final int[] badgeY = {85, 10, 85};
    public static final int[] handCardX = {75, 90, 105, 120, 135, 150};
    public static final int[] handCardY = {185, 185, 185, 185, 185, 185};
    public static final int[] markerX = {8, 94, 179, 94};
    public static final int[] markerY = {100, 60, 100, 186};
    public static final int[] markerSrcX = {0, 0, 0, 0, 0};
    public static final int[] markerSrcY = {0, 22, 44, 66, 88};
    public static final int[] resultNameY = {110, 125, 140, 155};
    public static final int[] resultPointsY = {110, 125, 140, 155, 92};
    public static final int[] resultScoreY = {110, 125, 140, 155, 92};
    /** x of the 29x45 frames: colours 0-3, wild, back */
    public static final int[] cardFrameSrcX = {0, 29, 58, 87, 116, 145};
    /** per card id: face offset, face source, face size, corner mark source and size, frame */
    public static final short[][] cardSprites = new short[117][];

    static {
        cardSprites[0] = new short[11];
        for (int id = 1; id < 117; id++) {
            int type, color;
            if (id <= 100) {
                type = (id - 1) % 25 + 1 >> 1;
                color = (id - 1) / 25;
            } else if (id <= 108) {
                type = id <= 104 ? 13 : 14;
                color = 4;
            } else {
                type = id <= 112 ? 13 : 14;
                color = (id - 109) & 3;
            }
            values[id] = (byte) type;
            colors[id] = (byte) color;
            cardSprites[id] = new short[] {6, 10, (short) (type * 17), 0, 17, 25, (short) (type * 7), 25, 7, 9, (short) color};
        }
    }
}
