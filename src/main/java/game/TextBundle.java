/*
 * Loads every text of one language into static fields that the rest of the program reads. The
 * constructor reads them in one fixed sequence through three helpers: s for one string, a for a
 * byte-counted string array and m for a byte-counted array of such arrays. The order of the
 * assignments is the file format, so inserting, moving or removing a field here means changing
 * every .bin file the same way; otherwise each later field gets the wrong string. An IOException
 * part way leaves the fields not yet read holding their previous values.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The texts of one language. The constructor fills the statics from a /bin/*.bin file: strings
 * written with writeUTF in the order read below, each array preceded by its length in a byte.
 */
public final class TextBundle {
    // set before any language is loaded
    public static String defaultVersion = "v1.0";
    /**
     * Each language name is a one-element array, giving the String[][] and int[] shape that Menu
     * takes for items and ids.
     */
    public static String[][] languageNames = {{"English"}, {"Fran\u00e7ais"}, {"Italiano"}, {"Deutsch"}, {"Espa\u00f1ol"}, {"Portugu\u00eas"}};
    public static int[] languageIds = {0, 1, 2, 3, 4, 5};
    public static String storeName = "SaveGame";
    public static String emptyName = "-";
    public static int[] mainMenuIds = {0, 2, 3, 4, 5, 7};
    /**
     * Same ids as mainMenuIds with 6 added between 5 and 7.
     */
    public static int[] mainMenuIdsWithMore = {0, 2, 3, 4, 5, 6, 7};
    public static String markerImagePath = "/General/markers.png";
    public static String buttonImagePath = "/General/score.png";
    public static String cardTilePath = "/General/cards.png";
    public static String deckImagePath = "/General/deck.png";

    /**
     * These fields are set only by the constructor, so they stay null until a bundle is built, and
     * building another language overwrites them.
     */
    public static String noPlayerLabel, playerPrefix, switchPlayerLabel, defaultName;
    public static String[] soundItem, vibrationItem, animationItem, playAsItem, avatarItem, helpTexts;
    public static String[][] mainMenu, mainMenuWithMore, helpTopics, newGameMenu, avatarDescriptions;
    public static String errorLine1, errorLine2, errorTitle, resetLine1, resetLine2, resetLine3, resetTitle;
    public static String[] aboutLines, statLabels;
    public static String soundQuestion;
    public static String playerTypeTitle, humanText, computerText, nameTitle, avatarTitle, avatarChoiceTitle;
    public static String targetTitle, targetPrompt, targetHint, yourNameTitle, yourAvatarTitle, playAsPrompt, nameSuffix;
    public static String seatTwoLabel, seatThreeLabel, seatFourLabel, computerPrefix, pickHint, pickFooter;
    public static String[] gameMenuSoundItem, gameMenuAnimationItem, gameMenuHelpItem, gameMenuQuitItem;
    public static String okLabel, backLabel, exitLabel, yesLabel, noLabel, cancelLabel, menuLabel;
    public static String nextLabel, drawLabel, playLabel, passLabel, callLabel, resetLabel;
    public static String confirmTitle, confirmLine1, confirmLine2, confirmLine3, colorPickTitle, colorPickHint;
    public static String drawFourTitle, drawTwoTitle, cardsShownText, noCardsText, caughtCardsText;
    public static String resultsTitle, pointsHeader, scoreHeader, gameOverTitle, valuePrefix, valueSuffix, messageFooter;
    public static String skipTitle, skipLine1, skipLine2, caughtTitle, caughtNameSuffix, caughtLine1, caughtLine2;
    public static String warningText, gameMenuTitle;
    public static String[] keysPage;
    public static String handOverLine1, handOverLine2, pauseTitle, pauseLine1, pauseLine2;
    public static String exitTitle, exitLine1, exitLine2, exitLine3;

    /**
     * Kept as a field only so that the helpers share the stream while the constructor runs.
     */
    private DataInputStream in;

    public TextBundle(String path) {
        try {
            in = new DataInputStream(getClass().getResourceAsStream(path));
            // Reading begins here; each statement keeps the file's sequence.
            noPlayerLabel = s(); playerPrefix = s(); switchPlayerLabel = s();
            soundItem = a(); vibrationItem = a(); animationItem = a(); playAsItem = a(); avatarItem = a();
            defaultName = s();
            // The nested menus go through m(): a count byte, then each item as its own count byte
            // followed by that many strings.
            mainMenu = m(); mainMenuWithMore = m(); helpTopics = m(); helpTexts = a(); newGameMenu = m();
            errorLine1 = s(); errorLine2 = s(); errorTitle = s();
            resetLine1 = s(); resetLine2 = s(); resetLine3 = s(); resetTitle = s();
            aboutLines = a(); statLabels = a(); soundQuestion = s();
            playerTypeTitle = s(); humanText = s(); computerText = s(); nameTitle = s(); avatarTitle = s();
            avatarChoiceTitle = s(); avatarDescriptions = m();
            targetTitle = s(); targetPrompt = s(); targetHint = s(); yourNameTitle = s(); yourAvatarTitle = s();
            playAsPrompt = s(); nameSuffix = s();
            seatTwoLabel = s(); seatThreeLabel = s(); seatFourLabel = s(); computerPrefix = s(); pickHint = s(); pickFooter = s();
            gameMenuSoundItem = a(); gameMenuAnimationItem = a(); gameMenuHelpItem = a(); gameMenuQuitItem = a();
            okLabel = s(); backLabel = s(); exitLabel = s(); yesLabel = s(); noLabel = s(); cancelLabel = s();
            menuLabel = s(); nextLabel = s(); drawLabel = s(); playLabel = s(); passLabel = s();
            callLabel = s(); resetLabel = s();
            confirmTitle = s(); confirmLine1 = s(); confirmLine2 = s(); confirmLine3 = s();
            colorPickTitle = s(); colorPickHint = s();
            drawFourTitle = s(); drawTwoTitle = s(); cardsShownText = s(); noCardsText = s(); caughtCardsText = s();
            resultsTitle = s(); pointsHeader = s(); scoreHeader = s();
            gameOverTitle = s(); valuePrefix = s(); valueSuffix = s(); messageFooter = s();
            skipTitle = s(); skipLine1 = s(); skipLine2 = s();
            caughtTitle = s(); caughtNameSuffix = s(); caughtLine1 = s(); caughtLine2 = s();
            warningText = s(); gameMenuTitle = s(); keysPage = a();
            handOverLine1 = s(); handOverLine2 = s(); pauseTitle = s(); pauseLine1 = s(); pauseLine2 = s();
            exitTitle = s(); exitLine1 = s(); exitLine2 = s(); exitLine3 = s();
            // Reached only after every field has been read.
            in.close();
        } catch (IOException e) {
        }
    }

    private String s() throws IOException {
        return in.readUTF();
    }

    private String[] a() throws IOException {
        // readByte is signed, so a count above 127 comes back negative and new String[] throws
        // NegativeArraySizeException, which the constructor's IOException catch does not take;
        // counts must stay within 0-127.
        String[] r = new String[in.readByte()];
        for (int i = 0; i < r.length; i++) {
            r[i] = in.readUTF();
        }
        return r;
    }

    /**
     * For example, the bytes 2, 1 "A", 2 "B" "C" yield {{"A"}, {"B", "C"}}.
     */
    private String[][] m() throws IOException {
        String[][] r = new String[in.readByte()][];
        for (int i = 0; i < r.length; i++) {
            r[i] = a();
        }
        return r;
    }
}
