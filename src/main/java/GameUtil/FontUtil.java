package GameUtil;

public class FontUtil {

    /** Device fonts need no preparing before a text is drawn. */
    public static void configure(BitmapFont font, String text, int flags) {
    }
}
