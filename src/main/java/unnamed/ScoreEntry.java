package unnamed;

public final class ScoreEntry {

    public static String[] statLabels = FreeFallCanvas.statLabelsEn;
    public String nameChars;
    public String displayName;
    /**
     * In statLabels order; column 4 is in hundredths, 10100 for none.
     */
    public int[] stats = new int[7];
}
