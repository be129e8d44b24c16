package game;

import Devices.DeviceState;
import GameUtil.BitmapFont;
import GameUtil.GameScreen;
import GameUtil.Menu;
import GameUtil.TextBox;
import GameUtil.TextInput;
import Builds.CardTable;
import GameUtil.FontUtil;
import GameUtil.Globals;
import javax.microedition.lcdui.Graphics;
import summus.blf.SpriteLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * goToState, startTimer, stopTimer, refresh, playSound, vibrate, postEvent and startThread are
 * inherited from GameScreen. Timer ticks reach the key handlers as code -4, and super.timerId
 * tells which timer fired, which is why several handlers test timerId before acting on -4.
 */
public final class UnoGame extends GameScreen {
    public Image backImage;
    /**
     * The single Menu used by every menu screen and by the in-game options menu. enterState
     * replaces it, leaveState sets it to null, so any handler that calls menu.handleKey relies on
     * its own state having built one.
     */
    public Menu menu;
    /**
     * Language id last confirmed in state 26. enterState(26) highlights it once, and
     * openMoreGamesDialog uses it as the row of moreGamesTexts, so it has to stay within 0..5.
     */
    public int languageChoice;
    /**
     * Item id confirmed in the main menu. handleMainMenuKey stores it before leaving, so the next
     * enterState(5) can highlight the same item.
     */
    public int mainMenuChoice;
    /**
     * When true, handleNameEntry and handlePlayerEditKey pass each key to nameInput.handleKey
     * first. Their result variable starts at -3 when the field is inactive, and a -1 result makes
     * the handler return false.
     */
    public boolean nameInputActive;
    /**
     * Text field of the name entry screen (state 3) and of the player edit screen (state 14). The
     * leaveState cases for both states drop it.
     */
    public TextInput nameInput;
    public TextInput bottomPanel;
    /**
     * Avatar id 0..12 shown on the name entry screen. The -22 and -21 keys wrap it at both ends,
     * and confirm copies it into seatAvatars[0].
     */
    public byte editAvatar;
    /**
     * Start-up choice saved with the options. As applyChoice reads it, 0 plays under the guest
     * default name, 1 keeps the stored profile name, and 2 opens the player choice screen (state
     * 2) again.
     */
    public int playAsMode;
    /**
     * Monitor shared by gameLoop, resumeThread and finishGame. The loop waits on it while
     * loopActive is false, and the other two notify it.
     */
    public Object lock = new Object();
    /**
     * Set to 1 under lock by resumeThread and cleared by gameLoop after each wait, so a wake that
     * arrives before the loop reaches wait() is not lost.
     */
    public int wakePending = 0;
    public int helpTopic;
    public TextBox helpBox;
    /**
     * Id of the last item confirmed in the new game menu (state 15). enterState(15) highlights it
     * and then clears it.
     */
    public int newGameChoice;
    /**
     * The three store fields only hold the handle of the latest open. Each load or save method
     * opens its store, reads or writes record 1, and closes it before returning.
     */
    public RecordStore settingsStore;
    public RecordStore gameStore;
    public RecordStore playerStore;
    /**
     * Text shown on the about screen: "v" plus MIDlet-Version, or TextBundle.defaultVersion when
     * the property is absent.
     */
    public String versionLabel;
    public String enteredName;
    /**
     * Name of the stored profile. Unlike playerNames[0] it is never set to null, so comparing it
     * with TextBundle.defaultName is how the menus tell whether a real name exists.
     */
    public String playerName = "";
    /**
     * Names of the four seats as edited in the menus. Entry 0 is null when there is no profile.
     * startGame copies all four into players after fitName, and the game over notice reads the
     * winner's name from here.
     */
    public String[] playerNames;
    /**
     * True while playing as the guest. savePlayers and saveGame then write nothing, and
     * saveOptions writes only when called with evenAsGuest true.
     */
    public boolean guestNamed;
    /**
     * Per-seat human flag edited in state 14. startGame counts the true entries into humanCount
     * and gives the local view to the first true seat.
     */
    public boolean[] humanSeats;
    /**
     * Per-seat avatar ids 0..12, saved with the profile and copied into players by startGame.
     */
    public byte[] seatAvatars;
    /**
     * Soft keys in effect when the exit or more-games dialog opened. Pressing -3 or -2 in that
     * dialog puts them back. -1 means no button.
     */
    public int savedSoftKeyLeft = -1;
    public int savedSoftKeyRight = -1;
    /**
     * Loaded only in state 0. leaveState drops it, and paintLoading falls back to a text message
     * when it is null.
     */
    public Image splashImage;
    /**
     * Image for state 27. It is loaded only when moreGamesUrl equals "null", and paintMoreGames
     * draws nothing while it is null.
     */
    public Image moreGamesImage;
    /**
     * True from startGame until state 12 is left. readMessage ignores every message while it is
     * false.
     */
    public boolean inGame;
    /**
     * Thread running gameLoop, or null when none is running. resumeThread starts a new thread only
     * while this is null, and gameLoop sets it back to null on exit.
     */
    public Thread gameThread = null;
    /**
     * handleNameEntry acts on confirm only while this is false. enterState(3), startGame and
     * resetGame clear it.
     */
    public boolean busy;
    /**
     * Seat names shortened to fit 58 pixels, for the name plates. loadSlotImages rebuilds them
     * from players on each seat info message.
     */
    public String[] plateNames;
    /**
     * Seat names shortened to fit 78 pixels for the round results table, rebuilt by
     * readRoundResults.
     */
    public String[] resultNames = new String[4];
    /**
     * Title and up to three text lines of the simple dialog that paintMessages draws when dialog
     * is null. A null line is skipped.
     */
    String dialogTitle;
    String dialogLine1;
    String dialogLine2;
    String dialogLine3;
    /**
     * Label ids for the dialog's soft keys. While a dialog is open drawButtons uses them for the
     * text, and paintMessages reapplies them with setSoftKeys on every frame.
     */
    int dialogSoftKeyLeft;
    int dialogSoftKeyRight;
    /**
     * True while a dialog is drawn over the current screen. paintState then calls paintMessages
     * after the screen's own painter, so the dialog lands on top.
     */
    public boolean dialogOpen;
    /**
     * Marks a dialog that closes itself: a timer 4 tick seen by handleGameKey or handleNameEntry
     * clears it together with dialogOpen.
     */
    public boolean dialogActive;
    /**
     * Optional text box for a dialog. When set it is painted in place of the three lines and
     * receives keys -23 to -20.
     */
    public TextBox dialog;
    /**
     * Kind of the open dialog: 2 is the exit confirmation, 10 the more-games prompt, 0 none.
     * handleKeyPress and handleGameKey test it before any screen handler runs.
     */
    public int dialogState;
    /**
     * Set by the new game menu, true for its continue item. beginPlay then calls loadGame, and
     * stagePlayTurn clears it after the first turn message.
     */
    public boolean continueRequested;
    /**
     * Soft key ids last passed to setSoftKeys. -1 hides that button. Other values are label ids
     * that setLabel turns into text; the game keys act on some of them, such as 9, 8 and 10 for
     * the play, draw and pass labels.
     */
    public int softKeyLeft;
    public static int softKeyRight;
    public Image colorPickImage;
    /**
     * Backdrop of every message box. paintMessageBox draws a 236 by 130 region of it at (2, 70).
     */
    public Image messageBackground;
    /**
     * Four avatar image slots. At the table they are indexed by seat. On the name, edit and avatar
     * screens only slot 0 is used, and state 13 fills all four with thumbnails.
     */
    public Image[] avatarImages;
    /**
     * Avatar id held in each slot of avatarImages, so loadSlotImages reloads only the slots whose
     * id changes.
     */
    public int[] avatarImageIds;
    /**
     * Image used for avatar id 0. It is also the fallback for slots that fail to load.
     */
    public Image blankAvatar;
    public Image arrowImage;
    public Image deckImage;
    /**
     * Four images stacked at (183, 231) on the menu screens. menuCardCount decides how many of
     * them are drawn.
     */
    public Image[] menuCards = new Image[4];
    /**
     * Highlight images indexed by avatar id 0..12. paintGame draws the turn seat's highlight under
     * its avatar.
     */
    public Image[] avatarHighlights = new Image[13];
    /**
     * Seat data as the screen knows it, filled only from messages. Only the local seat's cards
     * array holds real cards; the other seats carry counts, names, avatars and scores.
     */
    public PlayerSlot[] players;
    /**
     * Play direction from the last state header. paintGame picks one of two arrow sprites by
     * whether it is 0.
     */
    public byte direction;
    public boolean repaintNeeded;
    /**
     * Maps screen slot to seat. Slot 3 is the local seat at the bottom, and slots 0..2 are the
     * next seats in order.
     */
    public byte[] slotSeats;
    /**
     * Seat that won the last round, from the round results message. It is compared with
     * activePlayer to choose the sound and to update the statistics.
     */
    public int roundWinner;
    public StringBuffer textBuffer;
    /**
     * MIDlet-Version property, or null when the descriptor has none.
     */
    public String versionString;
    /**
     * Total at which checkGameOver ends the game. Each place that sets it uses
     * targetScores[targetIndex].
     */
    public int targetScore;
    /**
     * Index into targetScores, 0..6. It is saved both with the options and inside the saved game.
     */
    public int targetIndex;
    /**
     * Indexed by targetIndex to give targetScore. The constructor uses index 2, so a new game
     * targets 500.
     */
    public int[] targetScores = {100, 250, 500, 750, 1000, 2500, 5000};
    public int savedTargetIndex;
    /**
     * Points of the round winner as sent by checkRoundEnd. They are added to totalPoints when the
     * local seat won.
     */
    public int roundPoints;
    /**
     * Local seat whose hand and controls are shown. startGame sets it to the first human seat, and
     * readState replaces it with the seat named in each state header.
     */
    public byte activePlayer;
    /**
     * Focus on the name entry screen: 0 is the name field and 2 is the avatar picker.
     */
    public byte nameStep;
    public byte slotStep;
    /**
     * Human flag being edited for selectedSlot. It is written to humanSeats only when the edit is
     * confirmed.
     */
    public boolean slotHuman;
    /**
     * Avatar id being chosen on the player edit screen and the avatar screen, 0..12.
     */
    public byte slotAvatar;
    /**
     * Copy of seatAvatars[0]. loadGame gives it to seat 0 when at most one seat is human.
     */
    public byte currentAvatar;
    /**
     * Seat being edited in state 14. It is set from keys 33..35, so it is always 1..3 there.
     */
    public byte selectedSlot;
    /**
     * Dealer stage run by gameLoop: 1 sends seat info, 2 deals, 3 starts a turn, and 4 resolves
     * the chosen action.
     */
    public int loopStage;
    /**
     * Sort order per seat: 0 sorts by type first, 1 by colour first. Only entry 0 is saved with
     * the options.
     */
    public int[] sortModes;
    /**
     * Counts timer 2 ticks on the main menu. handleMainMenuKey stops the timer when it reaches 0.
     */
    public int countdown;
    /**
     * Statistics saved with the profile and shown in state 8. roundsPlayed, roundsWon and
     * totalPoints change in readRoundResults, and gamesPlayed and gamesWon change in readGameOver.
     */
    public int gamesPlayed;
    public int gamesWon;
    public int roundsPlayed;
    public int roundsWon;
    public int totalPoints;
    public int seat1Wins;
    public int maxStreak;
    public int minStreak;
    /**
     * Up to four card ids shown in the skip, draw and caught notices. Entries of 0 or less are not
     * drawn.
     */
    public byte[] noticeCards;
    /**
     * Index of the queued card move now running. Moves run from this index down to 0, and -1 means
     * none is queued.
     */
    public int animCount;
    /**
     * Queue of up to 30 card moves: start and end points, seat, hand count after the move, and
     * deck position to show. beginRound uses four entries per card, so a deal of 7 cards each uses
     * 28.
     */
    public int[] animX;
    public int[] animY;
    public int[] animToX;
    public int[] animToY;
    public byte[] animPlayers;
    public byte[] animHandCounts;
    public byte[] animDeckPos;
    /**
     * Per-seat card counts from the last state header. finishCardMoves and startTurn copy them
     * into players.
     */
    public byte[] seatCardCounts;
    /**
     * Local hand exactly as read from the last state header, zero-filled past its count. It is
     * sorted and copied into players[activePlayer].cards at once or after the card moves end.
     */
    public byte[] receivedHand;
    /**
     * Null until a language is picked in state 26. Several labels and the exit dialog fall back to
     * exitTexts while it is null.
     */
    TextBundle textBundle;
    /**
     * Single 500-byte message slot. sendMessage copies each outgoing message here, so every
     * message must fit in 500 bytes or the copy throws.
     */
    public byte[] receiveBuffer;
    /**
     * Writer for outgoing messages. Each sender calls outBuffer.reset first, so a message never
     * carries bytes of the one before.
     */
    public ByteArrayOutputStream outBuffer;
    public DataOutputStream outStream;
    /**
     * Reader over receiveBuffer. readMessage(null) resets it, so each buffered message is read
     * from byte 0.
     */
    public ByteArrayInputStream receiveIn;
    /**
     * Stream that every message reader uses. readMessage points it at bufferInput for buffered
     * messages, or at a stream passed in.
     */
    public DataInputStream input;
    public DataInputStream bufferInput;
    /**
     * activePlayer as of the previous state header. readState compares the two to detect a change
     * of local seat.
     */
    public int lastLocalSeat;
    private static Random random = new Random();
    /**
     * Outer flag of gameLoop; finishGame clears it.
     */
    public boolean gameRunning;
    /**
     * While false, gameLoop waits on lock instead of running stages. leaveState, hideNotify and
     * finishGame clear it, and resumeThread sets it.
     */
    public boolean loopActive;
    /**
     * Dealer-side seats with full hands, separate from players. The stage methods read and change
     * these and send the effects as messages.
     */
    public PlayerSlot[] tableSeats;
    /**
     * Current draw order of card ids 1..108. 0 marks a slot that is already taken, and deckPos
     * points at the next card to draw.
     */
    public byte[] deck;
    /**
     * Deck order kept between shuffles. prepareDeck shuffles a copy and stores the result back,
     * and saveGame writes it out.
     */
    public byte[] fullDeck;
    public byte[] shuffleBuffer;
    /**
     * Top of the dealer's discard pile. After a card 101..108 is played it holds 109..116, as
     * stageResolve maps it.
     */
    public byte discardCard;
    public byte pileCount;
    /**
     * Number of gameLoop passes, about one second each, before the next stage runs. Values of
     * 19995 and above do not count down.
     */
    public int stageDelay;
    /**
     * 1 once the local player calls the last card with key 33, or when decideTurn calls it for a
     * computer seat. setActionState passes it on and clears it, and paintGame outlines the call
     * button while it is 1.
     */
    public byte lastCardCallPressed;
    private static Runtime runtime = Runtime.getRuntime();
    /**
     * Free memory readings: slot 0 in the constructor, 1 in loadAssets, 2 in startGame, 3 on each
     * paintGame frame, and 4 in resetGame.
     */
    private static long[] memorySamples;

    /**
     * Six rows of eight strings, in the same order as the language ids 0..5 that handleLanguageKey
     * maps to its text files. setLabel reads columns 0, 1, 6 and 7, and openExitDialog reads
     * columns 2 to 5.
     */
    public static final String[][] exitTexts = {
            {"OK", "EXIT", "EXIT GAME", "Are you sure", "you want to", "exit?", "YES", "NO"},
            {"OK", "QUITTER", "QUITTER LA PARTIE", "Voulez-vous", "vraiment", "quitter ?", "OUI", "NON"},
            {"OK", "ESCI", "ESCI", "Sei sicuro", "di voler", "uscire?", "SÌ", "NO"},
            {"OK", "ENDE", "SPIEL BEENDEN", "Möchten Sie das", "Spiel wirklich", "beenden?", "JA", "NEIN"},
            {"ACEPTAR", "SALIR", "ABANDONAR PARTIDA", "¿Seguro que ", "quieres", "abandonar?", "SÍ", "NO"},
            {"OK", "SAIR", "SAIR DO JOGO", "Tens a certeza ", "de que queres", "sair?", "SIM", "NÃO"}
    };
    /**
     * One row per language id, like exitTexts. openMoreGamesDialog reads columns 0 to 3 by
     * languageChoice; the last two columns are not read here.
     */
    public static final String[][] moreGamesTexts = {
            {"EXIT GAME", "The Game will close while", "you look for more", "games. Continue ?", "YES", "NO"},
            {"QUITTER LA PARTIE", "La partie s'arrêtera pendant que", "vous chercherez d'autres jeux.", "Voulez-vous vraiment continuer?", "OUI", "NON"},
            {"ESCI", "Avviando la ricerca di altri", "giochi, la partita si chiuderà.", "Continuare?", "SÌ", "NO"},
            {"SPIEL BEENDEN", "Das Spiel wird beendet, während", "du nach weiteren Spielen suchst.", "Fortsetzen?", "JA", "NEIN"},
            {"ABANDONAR PARTIDA", "Es necesario salir del juego para", "consultar la lista de títulos", "disponibles. ¿Continuar?", "SÍ", "NO"},
            {"SAIR DO JOGO", "O jogo vai ser encerrado", "enquanto procuras mais", "jogos. Continuar?", "SIM", "NÃO"}
    };

    // default player names
    public static final String[] defaultNames = {"Guest", "Robbie", "Jack", "Helen"};

    /**
     * cheatEnabled flips with key 32 in state 12 when the "cheat" application property is "true".
     * cheatLevel 0..10 then chooses which notice is forced on screen.
     */
    boolean cheatEnabled;
    String cheatCode;
    int cheatLevel;
    public boolean cheatEnabled2 = false;

    public static boolean loadingShown = false;

    int menuCardCount = 0;

    /**
     * Set by the pause message (command 100). While it is set, handleGameKey passes on every key
     * except -4, and paintGame draws the pause box.
     */
    boolean pauseRequested = false;

    /**
     * True once the pause box has been painted. stagePlayTurn sends the pause message only while
     * it is false.
     */
    boolean pauseShown = false;

    /**
     * Scratch copy for sortCurrentHand, sized for a full 108-card hand.
     */
    byte[] sortBuffer = new byte[108];

    /**
     * actionCount is zeroed whenever the main menu paints, so inAction is set only by the first
     * stagePlayTurn after that, and cleared once that turn's message is sent. While it is true,
     * key 30 does not open the game menu.
     */
    public boolean inAction = false;
    int actionCount = 0;
    /**
     * loopActive as it was at the first hideNotify; showNotify restores it.
     */
    public boolean loopActiveBeforeHide = false;
    public boolean isHidden = false;
    /**
     * Reset to 0 by startGame. setActionState records an action only while it is 0, and readState
     * skips its seat change handling when it is 1.
     */
    public int cardCount;
    /**
     * Seat named by the last turn message, or -1 after the local player acts. paintGame highlights
     * this seat, and shows the play and draw soft keys only when it equals activePlayer.
     */
    public int turnPlayer;
    /**
     * Cleared by every message. While set, confirm and -2 do nothing, and paintGame draws the
     * warning bar.
     */
    public boolean pleaseWaitShown;
    /**
     * Set when the last play left its player one card without a call. Key 33 then sends a
     * challenge, and decideTurn uses the same flag for computer seats. Any message other than 3 or
     * 4 clears it.
     */
    public boolean challengeEnabled;
    /**
     * Deck position from the last state header or the move queue. paintGame draws a thicker draw
     * pile the more of the 108 cards remain.
     */
    public int shownDeckPos;
    /**
     * Discard card drawn on the table. It is copied from discardTop when card moves finish, or set
     * directly when a card leaves the local hand.
     */
    public int shownDiscard;
    /**
     * The two action bytes of the last turn message. A 5 in entry 0 selects soft key 8 as the
     * right button, anything else selects 10.
     */
    public byte offeredActions[] = {
        0, 0
    };
    /**
     * Covers the hand between turns when more than one seat is human, and after the local seat
     * changes. While handOverEnabled is set, the first game key only uncovers it.
     */
    public boolean handHidden;
    /**
     * True while the local player picks an index for a card id of 101 or more. Keys -23, -22, -21
     * and -20 finish the play, and other keys that would move the cursor are ignored.
     */
    public boolean choosingColor;
    public boolean drawFourNotice;
    public boolean skipNotice;
    public boolean drawTwoNotice;
    public boolean roundResultsNotice;
    public boolean gameOverNotice;
    /**
     * The in-game options menu built by initGameMenu is taking keys. gameLoop does not count
     * stageDelay down while it is open.
     */
    public boolean gameMenuOpen;
    public boolean keysPageOpen;
    /**
     * caughtNotice shows another seat's name as caught. caughtSelfNotice shows the cards the local
     * player had to take.
     */
    public boolean caughtNotice;
    public boolean caughtSelfNotice;
    /**
     * Exit confirmation inside the table screen, opened from row 3 of the game menu.
     */
    public boolean exitMode;
    /**
     * Turn bar state set by startTurn: shown flag, segments left (from 12 down to -1), tick length
     * in ms, and style (0 for the local turn, 1 for another seat).
     */
    public boolean turnBarShown;
    public int turnBarSegments;
    public int turnTickMs;
    public int barStyle;
    public String currentLabel;
    /**
     * While set, a marker sprite is drawn at CardTable.markerX/Y[markerSeat] from sprite row
     * markerType, until timer 4 runs delayTicks down.
     */
    public boolean seatMarkerShown;
    /**
     * Timer 4 ticks left before the current notice closes. Most readers set 2 with a 1000 ms
     * timer; the round results and game over screens take the count from the message.
     */
    public int delayTicks;
    /**
     * Marker sprite row: 0 from readSkipMessage, 1 from readDrawTwoMessage, 2 from
     * readDrawFourMessage, 3 from a last card call in readPlayMessage, and 4 from readPassMessage.
     */
    public byte markerType;
    /**
     * Scratch card id reused by the cursor code and the painters. paintGame overwrites it on every
     * frame.
     */
    public byte curValue;
    /**
     * Card id the cursor should land on once the moves finish. It is set only when the local
     * player draws.
     */
    public byte cursorTarget;
    /**
     * Position of the selected card in the local hand. The key and message handlers keep it within
     * 0..cardCount-1.
     */
    public int cursorIndex;
    /**
     * 1 when the selected card may be played under isPlayable, else 0. paintGame raises the card
     * and offers the play soft key only on 1.
     */
    public int cursorPlayable;
    /**
     * When nonzero, isPlayable accepts only this card id. It is set to the card the local player
     * drew, and cleared by a turn message that offers action 5.
     */
    public byte drawnCardOnly;
    /**
     * 0 shows seat names on the plates and 1 shows totals. Key 31 flips it.
     */
    public int displayMode;
    /**
     * Code of the latest message. Several checks require 3, a turn start, before the local player
     * may act or call.
     */
    public int lastMessage;
    /**
     * Pixels left along the major axis of the current move. stepAnimation ends the move once it is
     * no longer above 0.
     */
    public int animTick;
    /**
     * Pixel steps taken per timer tick: 16 for animationSpeed 0 or 1, 24 otherwise. Callers set it
     * to 0 to finish a move at once.
     */
    public int animSteps;
    public boolean cardMoving;
    /**
     * Discard card id from the last state header. It is 0 when none, since readState resets it
     * before reading.
     */
    public int discardTop;
    public int shownPileCount;
    /**
     * First byte of the message being read. It stays 0 when it cannot be read, and 0 matches no
     * case.
     */
    public byte command;
    /**
     * Gate that stagePlayTurn opens after the first turn message, and stageSendDeal opens at once
     * when no seat is human. While it is set and handHidden is true, gameLoop stops counting and
     * the first game key only uncovers the hand.
     */
    public boolean handOverEnabled;
    public Image backgroundImage;
    public Image tableSprites;
    public Image cardFaces;
    public Image cardFrames;
    public Image markerSprites;
    public Image buttonImage;
    public Image cardTile;
    /**
     * Index into the CardTable marker positions. It is a screen slot from seatOf, except in
     * readCaughtMessage.
     */
    public byte markerSeat;
    /**
     * Seat and total from the game over message, shown in its notice.
     */
    public int gameWinner;
    public int winnerPoints;
    /**
     * Number of human seats, from startGame or loadGame. Above 1 it turns on hand hiding and
     * changes how caught messages and game statistics are handled.
     */
    public int humanCount;
    public byte lastCardCalled;
    /**
     * Current position of the moving card sprite. stepAnimation moves it and paintGame draws it
     * while cardMoving is set.
     */
    public int movingCardX;
    public int movingCardY;

    public final boolean canVibrate() {
        return super.canVibrate();
    }

    /**
     * Builds every array and default that the states rely on, paints a loading message straight to
     * the screen, and shuffles the deck once. Any exception after getGraphics is swallowed, so a
     * failed image or font load leaves the later fields unset.
     */
    public UnoGame(UnoBase base) {
        super(base);

        // Read once. handleGameKey compares it with "true" on every key in state 12.
        this.cheatCode = base.getAppProperty("cheat");

        // record free memory at startup
        memorySamples = new long[10];
        memorySamples[0] = runtime.freeMemory();
        versionString = base.getAppProperty("MIDlet-Version");
        // The descriptor may lack the property, in which case a fixed label from TextBundle is
        // used.
        if (versionString == null) {
            versionLabel = TextBundle.defaultVersion;
        } else {
            // A version of "1.0.3" gives the label "v1.0.3".
            versionLabel = new StringBuffer().append('v').append(versionString).toString();
        }

        try {
            super.graphics = getGraphics();
            super.graphics.setColor(0, 0, 0);
            super.graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
            super.graphics.setColor(255, 255, 255);
            super.graphics.drawString("Loading...", super.screenWidth / 2, super.screenHeight / 2, 17);
            // Shifts drawing so a 240 by 320 area is centred. A 240 by 400 screen gives an offset
            // of (0, 40). On a screen shorter than 320 the whole overflow goes upward, so a
            // 300-pixel screen gives (0, -20) and the bottom edge lines up.
            if (super.screenHeight >= 320) {
                super.graphics.translate(super.screenWidth - 240 >> 1, super.screenHeight - 320 >> 1);
            } else {
                super.graphics.translate(super.screenWidth - 240 >> 1, super.screenHeight - 320);
            }
            super.graphics.setClip(0, 0, 240, 320);

            // -1 hides a button; drawButtons draws only ids of 0 or more.
            softKeyLeft = -1;
            softKeyRight = -1;
            textBuffer = new StringBuffer();

            // -1 means no state has been entered yet. It is set before any goToState or setSoftKeys
            // call.
            GameScreen.currentState = -1;
            super.previousState = -1;
            activePlayer = 0;
            lastLocalSeat = activePlayer;

            // Both seat arrays start with placeholders named "-" and avatar 99. loadSlotImages
            // maps 99 to 0 because it is outside 0..12.
            players = new PlayerSlot[4];
            tableSeats = new PlayerSlot[4];
            plateNames = new String[4];

            for (int i = 0; i < 4; i++) {
                players[i] = new PlayerSlot(1, "-", 99, false);

                tableSeats[i] = new PlayerSlot(1, "-", 99, false);

                plateNames[i] = "-";
            }

            loopActive = false;
            // receiveBuffer is wrapped once, so later messages only need receiveIn.reset to be
            // read from the start.
            receiveBuffer = new byte[500];
            outBuffer = new ByteArrayOutputStream();
            outStream = new DataOutputStream(outBuffer);
            receiveIn = new ByteArrayInputStream(receiveBuffer);
            input = new DataInputStream(receiveIn);
            bufferInput = input;

            vibrationEnabled = false;

            // -1 means no card move is queued yet.
            animCount = -1;
            animX = new int[30];
            animY = new int[30];
            animToX = new int[30];
            animToY = new int[30];
            animPlayers = new byte[30];
            animHandCounts = new byte[30];
            animDeckPos = new byte[30];


            // cards
            avatarImages = new Image[4];
            // -1 entries mark empty image slots. clearAvatarImages restores this state.
            avatarImageIds = new int[4];
            noticeCards = new byte[4];
            loopStage = 0;

            // All four seats start with sort order 1, colour first.
            sortModes = new int[4];
            sortModes[0] = 1;
            sortModes[1] = 1;
            sortModes[2] = 1;
            sortModes[3] = 1;
            mainMenuChoice = 0;
            languageChoice = 0;
            repaintNeeded = false;

            seatCardCounts = new byte[4];

            receivedHand = new byte[108];
            slotSeats = new byte[4];

            // players
            playerNames = new String[4];
            // null here means no profile has been chosen yet. enterState(2) and applyChoice send
            // the player to name entry while it stays null.
            playerNames[0] = null;
            try {
                // A missing image leaves its slot null; the error is printed and the other images
                // still load.
                menuCards[0] = Image.createImage("/General/card00.png");
                menuCards[1] = Image.createImage("/General/card01.png");
                menuCards[2] = Image.createImage("/General/card02.png");
                menuCards[3] = Image.createImage("/General/card03.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Seat 0 takes its name from playerName, and seats 1 to 3 get the fixed defaults.
            playerName = defaultNames[0];
            playerNames[1] = defaultNames[1];
            playerNames[2] = defaultNames[2];
            playerNames[3] = defaultNames[3];

            // Only seat 0 is human by default, so humanCount starts at 1 and hands are not hidden.
            humanSeats = new boolean[4];
            humanSeats[0] = true;
            humanSeats[1] = false;
            humanSeats[2] = false;
            humanSeats[3] = false;


            // styles
            seatAvatars = new byte[4];
            seatAvatars[0] = 0;
            seatAvatars[1] = 1;
            seatAvatars[2] = 2;
            seatAvatars[3] = 3;


            // general
            backImage = summus.blf.SpriteLoader.load(2, 4);
            messageBackground = summus.blf.SpriteLoader.load(2, 3);

            // fonts[1] shares the Arial8 font with fonts[0], and fonts[5] is left null.
            super.textRenderer = new GameUtil.TextRenderer(240, 320, 240, 25);
            super.fonts = new BitmapFont[6];
            super.fonts[0] = new BitmapFont("/Fonts/Arial8.lfn");
            super.fonts[1] = super.fonts[0];
            super.fonts[2] = new BitmapFont("/Fonts/Arial10.lfn");
            super.fonts[3] = new BitmapFont("/Fonts/Arial12.lfn");
            super.fonts[4] = new BitmapFont("/Fonts/Arial6.lfn");


            currentAvatar = seatAvatars[0];

            // Index 2 is the default target.
            targetIndex = 2;
            // The targetIndex must stay within 0..6 or this lookup throws.
            targetScore = targetScores[targetIndex];

            // game data
            deck = new byte[108];
            shuffleBuffer = new byte[108];
            fullDeck = new byte[108];

            discardCard = 0;
            pileCount = 0;
            // Card ids run from 1 to 108; 0 marks an empty slot in every card array.
            for (int i = 0; i < 108; i++) {
                fullDeck[i] = (byte) (i + 1);
            }
            // Shuffles once here, so deck and fullDeck already hold a shuffled order before the
            // first game.
            prepareDeck();
        } catch (Exception e) {
        }
    }

    /**
     * Used by states 27 and 10. Keys -3 and -2 return to previousState; any other key is reported
     * as unhandled.
     */
    private boolean handleBackKey(int key) {
        switch (key) {
            case -3:
            case -2:
                goToState(super.previousState, false);
                return true;

            default:
                return false;
        }
    }

    /**
     * Builds the screen for a state. Any exception is swallowed, which leaves the state only
     * partly set up. The states that show a menu end by resetting menuCardCount and calling
     * animateMenuCards.
     */
    public final void enterState(int state) {
        int[] iArr;
        String[][] strArr;
        repaintNeeded = false;

        try {

            switch (state) {
                case 0:
                    try {
                        // A missing splash image is replaced by the text drawn in paintLoading.
                        splashImage = summus.blf.SpriteLoader.load(4, 0);
                    } catch (Exception e) {
                        splashImage = null;
                    }
                    // handleLoadingKey waits for both a timer 2 tick after 3000 ms and a -5 event
                    // before leaving the splash.
                    startTimer(2, 3000);
                    startThread(3);
                    return;
                case 1:
                case 4:
                    setSoftKeys(3, 4);
                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 27:
                    try {
                        // The image is loaded only when moreGamesUrl is the literal "null", the
                        // same case in which handleMainMenuKey enters this state.
                        if (GameScreen.moreGamesUrl.equals("null")) {
                            moreGamesImage = Image.createImage(GameScreen.moreGamesImagePath);
                            setSoftKeys(-1, 1);
                        }
                    } catch (Exception e) {
                        moreGamesImage = null;
                    }
                    return;
                case 2:
                    setSoftKeys(0, 2);
                    // Two rows: the profile entry and the switch player entry, with ids 0 and 1.
                    String[][] items = new String[2][1];

                    if (playerNames[0] == null) {
                        items[0][0] = TextBundle.noPlayerLabel;
                    } else {
                        String s = new StringBuffer().append(TextBundle.playerPrefix).append(fitName(playerNames[0])).toString();
                        // The profile label is shortened to 193 pixels with a trailing "..".
                        items[0][0] = formatText(3, s, 193, 0x1000000);
                    }

                    items[1][0] = TextBundle.switchPlayerLabel;
                    int[] ids = {0, 1};
                    menu = new Menu(items, ids, super.fonts[3], super.textRenderer, 20, 80, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 9:
                    setSoftKeys(0, 1);
                    // Saves the current options on entry. Leaving with -3 or -2 calls loadOptions,
                    // which restores exactly this snapshot.
                    saveOptions(true);
                    // Ids stay fixed at 0..4 while positions depend on the device. Without sound
                    // but with vibration, ids 1, 2, 3 and 4 sit at positions 0 to 3, and idx ends
                    // at 4.
                    int[] num = new int[5];
                    String[][] menuItem = new String[5][];
                    int idx = 0;

                    if (DeviceState.soundAvailable) {
                        menuItem[0] = TextBundle.soundItem;
                        idx++;
                        num[0] = 0;
                    }

                    if (canVibrate()) {
                        menuItem[idx] = TextBundle.vibrationItem;
                        num[idx++] = 1;
                    }

                    menuItem[idx] = TextBundle.animationItem;
                    num[idx++] = 2;
                    menuItem[idx] = TextBundle.playAsItem;
                    num[idx++] = 3;
                    menuItem[idx] = TextBundle.avatarItem;
                    num[idx++] = 4;

                    menu = new Menu(idx, menuItem, num, super.fonts[3], super.textRenderer, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menu.toggleMode = true;

                    // indexOfId(0) is used only when sound is available, which is when the item
                    // exists.
                    int volumeIdx = menu.indexOfId(0);

                    if (DeviceState.soundAvailable) {
                        menu.values[volumeIdx] = DeviceState.volume;
                        menu.focusIndex = 0;
                    }

                    int vibrationIdx = menu.indexOfId(1);
                    if (canVibrate()) {
                        if (!vibrationEnabled) {
                            menu.values[vibrationIdx] = 0;
                        } else {
                            menu.values[vibrationIdx] = 1;
                        }
                    }

                    int animationIdx = menu.indexOfId(2);
                    menu.values[animationIdx] = super.animationSpeed;

                    int playAsIdx = menu.indexOfId(3);
                    menu.values[playAsIdx] = playAsMode;

                    // append the player's name to this item's label, or disable that part
                    if (playerNames[0] != null && playerNames[0].length() != 0 && !this.playerName.equals(TextBundle.defaultName)) {
                        StringBuffer labelBuffer = new StringBuffer();
                        String[] playAsLabels = menu.items[menu.indexOfId(3)];
                        playAsLabels[1] = labelBuffer.append(playAsLabels[1]).append(fitName(this.playerName)).toString();
                        menu.items[menu.indexOfId(3)][1] = formatText(1, playAsLabels[1], 196, 0x1000000);
                    } else {
                        menu.partEnabled[playAsIdx][1] = false;
                    }

                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 5:
                    setSoftKeys(0, 2);
                    if (playerNames[0] == null) {
                        // The first visit copies playerName into an empty slot 0, and a default
                        // name also marks the player as a guest.
                        playerNames[0] = playerName;
                        if (playerName.equals(TextBundle.defaultName)) {
                            guestNamed = true;
                        }
                    }
                    // The menu with the extra more-games item is used only when
                    // GameScreen.moreGamesLabel is set.
                    if (GameScreen.moreGamesLabel != null) {
                        iArr = TextBundle.mainMenuIdsWithMore;
                        strArr = TextBundle.mainMenuWithMore;
                    } else {
                        iArr = TextBundle.mainMenuIds;
                        strArr = TextBundle.mainMenu;
                    }
                    menu = new Menu(strArr, iArr, super.fonts[3], super.textRenderer, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    // mainMenuChoice restores the highlighted item once, then resets to 0, so later
                    // visits start at the top.
                    menu.select(mainMenuChoice);
                    mainMenuChoice = 0;
                    menu.looping = true;
                    // Three timer 2 ticks of 1000 ms; handleMainMenuKey counts countdown down and
                    // stops the timer at 0.
                    startTimer(2, 1000);
                    countdown = 3;
                    DeviceState.applyVolume();
                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 26:
                    iArr = TextBundle.languageIds;
                    strArr = TextBundle.languageNames;
                    setSoftKeys(0, 2);
                    menu = new Menu(strArr, iArr, super.fonts[3], super.textRenderer, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    // languageChoice works the same way for the language list: it is used once, then
                    // reset.
                    menu.select(languageChoice);
                    languageChoice = 0;
                    menu.looping = true;
                    startTimer(2, 1000);
                    countdown = 3;
                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 3:
                    setSoftKeys(0, 1);
                    nameStep = 0;
                    // selectedSlot must be 0..3 to index seatAvatars.
                    editAvatar = seatAvatars[selectedSlot];
                    loadAvatarImage(editAvatar);
                    nameInput = new TextInput(2, 3, 12, super.fonts[1], super.textRenderer, 50, 69, 140, 16);
                    nameInputActive = true;
                    nameInput.position += 0;
                    nameInput.editable = true;
                    busy = false;
                    return;
                case 12:
                    startGame();
                    return;
                case 14:
                    setSoftKeys(0, 1);
                    nameInputActive = false;
                    slotStep = 0;
                    // The edit copies avatar and human flag into slot fields; humanSeats and
                    // seatAvatars change only when the edit is confirmed.
                    slotAvatar = seatAvatars[selectedSlot];
                    slotHuman = humanSeats[selectedSlot];
                    loadAvatarImage(slotAvatar);
                    // The field is shown but not editable until slotStep reaches 1.
                    nameInput = new TextInput(2, 3, 8, super.fonts[1], super.textRenderer, 70, 120, 100, 16);
                    nameInput.position += 0;
                    nameInput.editable = false;
                    nameInput.text = playerNames[selectedSlot];
                    return;
                case 11:
                    setSoftKeys(-1, 1);
                    // helpTopic holds the chosen help topic id here. It indexes helpTexts, and
                    // state 7 uses it to highlight that topic again.
                    helpTopic = menu.selectedId();
                    menu = null;
                    helpBox = new TextBox(TextBundle.helpTexts[helpTopic], super.fonts[3], super.textRenderer, 20, 32, 200, 260, false);
                    helpBox.scrollable = false;
                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 7:
                    setSoftKeys(0, 1);
                    iArr = new int[]{0, 1, 2, 3};
                    menu = new Menu(TextBundle.helpTopics, iArr, super.fonts[3], super.textRenderer, 20, 80, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menu.select(helpTopic);
                    helpTopic = 0;
                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 10:
                    setSoftKeys(-1, 1);
                    return;
                case 8:
                    // A guest sees zeroed statistics. Only the fields are cleared here;
                    // savePlayers writes nothing for a guest.
                    if (guestNamed) {
                        gamesPlayed = 0;
                        gamesWon = 0;
                        roundsPlayed = 0;
                        roundsWon = 0;
                        totalPoints = 0;
                        seat1Wins = 0;
                        maxStreak = 0;
                        minStreak = 0;
                    }
                    // Soft keys 12 and 1 carry the reset and back labels.
                    setSoftKeys(12, 1);
                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 15:
                    setSoftKeys(0, 1);
                    iArr = new int[]{0, 1, 2, 3};
                    menu = new Menu(TextBundle.newGameMenu, iArr, super.fonts[3], super.textRenderer, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menu.select(newGameChoice);
                    // The continue item is enabled only when a saved game exists and the player is
                    // not a guest.
                    boolean flag = savedGameExists();
                    if (guestNamed) {
                        flag = false;
                    }
                    menu.itemEnabled[menu.indexOfId(1)] = flag;
                    // If the remembered newGameChoice points at the disabled item, the highlight falls
                    // back to the first item.
                    if (!flag && menu.indexOfId(1) == newGameChoice) {
                        newGameChoice = 0;
                        menu.select(newGameChoice);
                    }

                    // The newGameChoice is reset so the next visit starts at the first item. Per-game
                    // flags are also cleared before a new game is chosen.
                    newGameChoice = 0;
                    pauseRequested = false;
                    stageDelay = 0;
                    pauseShown = false;

                    menuCardCount = -1;
                    animateMenuCards();
                    return;
                case 24:
                case 25:
                    return;
                case 17:
                    return;
                case 19:
                    return;
                case 6:
                    return;
                case 20:
                case 22:
                    return;
                case 23:
                    setSoftKeys(0, 1);
                    // The avatar screen starts from the profile's current avatar.
                    slotAvatar = seatAvatars[0];
                    loadAvatarImage(slotAvatar);
                    return;
                case 13:
                    setSoftKeys(0, 1);
                    // Every slot is emptied first, then each of the four seats gets its thumbnail.
                    clearAvatarImages();

                    loadAvatarThumbnail(0, seatAvatars[0]);
                    loadAvatarThumbnail(1, seatAvatars[1]);
                    loadAvatarThumbnail(2, seatAvatars[2]);
                    loadAvatarThumbnail(3, seatAvatars[3]);
                    return;
                case 16:
                    // A snapshot taken on entry, so the earlier targetIndex is still available
                    // after changes made in this state.
                    savedTargetIndex = targetIndex;
                    // Soft keys 0 and 5 carry the ok and cancel labels.
                    setSoftKeys(0, 5);
                    menuCardCount = -1;
                    animateMenuCards();
                    return;

                default:
                    return;
            }
        } catch (Exception exception1) {
            return;
        }
    }

    /**
     * Frees what enterState built for the state being left. Leaving state 12 clears inGame and
     * loopActive, so readMessage drops any later message and gameLoop goes back to waiting.
     */
    public final void leaveState(int state) {
        try {

            switch (state) {
                case 0:
                    splashImage = null;
                    return;

                case 2:
                case 9:
                case 26:
                case 5:
                    if (menu.toggleMode) {
                        menu.toggleMode = false;
                    }
                    menu = null;
                    break;

                case 3:
                    nameInput = null;
                    bottomPanel = null;
                    break;

                case 10:
                case 18:
                    break;

                case 11:
                    helpBox = null;
                    break;

                case 13:
                    clearAvatarImages();
                    return;

                case 12:
                    inGame = false;
                    loopActive = false;

                    resetGame();
                    pauseRequested = false;
                    pauseShown = false;
                    stageDelay = 0;
                    break;

                case 14:
                case 23:
                    nameInput = null;
                    clearAvatarImages();
                    break;

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Empties all four avatar slots. An id of -1 never equals a clamped avatar id, so the next
     * loadSlotImages reloads every slot.
     */
    private void clearAvatarImages() {
        for (int i = 3; i >= 0; i--) {
            avatarImages[i] = null;
            avatarImageIds[i] = -1;
        }
        System.gc();
    }

    /**
     * Loads one avatar image into slot 0 after emptying every slot. Avatars outside 0..12 become 0.
     * Avatar 0 uses blankAvatar instead of loading a sprite.
     */
    private void loadAvatarImage(int nIndex) {
        try {
            // Clearing first means only one avatar image is held at a time.
            clearAvatarImages();
            if (nIndex < 0 || nIndex > 12) {
                nIndex = 0;
            }
            if (nIndex == 0) {
                avatarImages[0] = blankAvatar;
            } else {
                avatarImages[0] = summus.blf.SpriteLoader.load(0, nIndex);
            }
            avatarImageIds[0] = nIndex;
        } catch (Throwable t) {
        }
        System.gc();
    }

    /**
     * Loads an avatar thumbnail into slot idx. Avatars outside 0..12 become 0, so avatar s uses sprite 13 +
     * s, from 13 to 25. The old image is freed first so both are not held at once.
     */
    private void loadAvatarThumbnail(int idx, int nIndex) {
        try {
            if (avatarImages[idx] != null) {
                avatarImages[idx] = null;
                System.gc();
            }
            if (nIndex < 0 || nIndex > 12) {
                nIndex = 0;
            }
            avatarImages[idx] = summus.blf.SpriteLoader.load(0, 13 + nIndex);
        } catch (Throwable t) {
        }
        System.gc();
    }

    /**
     * Records the soft key labels before passing them on. softKeyRight is static, so every
     * instance shares it.
     */
    public final void setSoftKeys(int left, int right) {
        this.softKeyLeft = left;
        UnoGame.softKeyRight = right;

        super.setSoftKeys(left, right);
    }

    /**
     * Only stores the values. paintMessages applies them with setSoftKeys on every frame, and
     * drawButtons shows their labels.
     */
    private void setDialogSoftKeys(int left, int right) {
        this.dialogSoftKeyLeft = left;
        this.dialogSoftKeyRight = right;

    }

    /**
     * Stops both loop flags and wakes anything waiting on lock before asking the application to
     * quit.
     */
    public final void finishGame() {
        gameRunning = false;
        loopActive = false;
        synchronized (lock) {
            lock.notify();
        }
        ((UnoBase) midlet).quitApp();
    }

    /**
     * Routes a key or event code. An open exit (dialogState 2) or more-games (10) dialog takes the
     * key first outside states 18 and 12; otherwise the current state picks one handler, and any
     * other state returns false.
     */
    public final boolean handleKeyPress(int key) {
        boolean result = false;
        // While a dialog in state 2 is open, it takes every key unless the game is in state 18 or
        // 12. -24 or -1 quits, -3 or -2 returns to savedSoftKeyLeft/savedSoftKeyRight, and every key
        // returns true.
        if (dialogOpen && dialogState == 2 && GameScreen.currentState != 18 && GameScreen.currentState != 12) {
            switch (key) {
                case -24:
                case -1:
                    dialogOpen = false;
                    dialogState = 0;
                    quit(true);
                    break;

                case -3:
                case -2:
                    dialogOpen = false;
                    dialogState = 0;
                    setSoftKeys(savedSoftKeyLeft, savedSoftKeyRight);
                    break;

                case 37:
                    return true;
            }
            return true;
        } else if (dialogOpen && dialogState == 10 && GameScreen.currentState != 18 && GameScreen.currentState != 12) {
            switch (key) {
                case -24:
                case -1:
                    dialogOpen = false;
                    dialogState = 0;
                    try {
                        midlet.platformRequest(GameScreen.moreGamesUrl);
                    } catch (Exception ex) {
                    }
                    quit(true);
                    break;

                case -3:
                case -2:
                    dialogOpen = false;
                    dialogState = 0;
                    setSoftKeys(savedSoftKeyLeft, savedSoftKeyRight);
                    break;

                case 37:
                    return true;
            }
            return true;
        }

        switch (GameScreen.currentState) {
            case 0:
                return handleLoadingKey(key);
            case 12:
                return handleGameKey(key);
            case 3:
                return handleNameEntry(key);
            case 27:
                return handleBackKey(key);
            case 9:
                return handleOptionsKey(key);
            case 10:
                return handleBackKey(key);
            case 5:
                return handleMainMenuKey(key);
            case 1:
                return handleSoundQuestionKey(key);
            case 15:
                return handleNewGameKey(key);
            case 16:
                return handleTargetScoreKey(key);
            case 11:
                return handleHelpTextKey(key);
            case 7:
                return handleHelpTopicsKey(key);
            case 8:
                return handleStatisticsKey(key);
            case 14:
                return handlePlayerEditKey(key);
            case 26:
                return handleLanguageKey(key);
            case 2:
                return handlePlayerChoiceKey(key);
            case 23:
                return handleAvatarKey(key);
            case 13:
                return handlePlayersKey(key);
            case 4:
                return handlePlayAsKey(key);
            default:
                return result;
        }
    }

    /**
     * Returns true when the key is consumed. The layers are checked in a fixed order (debug
     * states, the hidden hand, the keys page, exit confirmation, pause, options menu,
     * dialogs, then game keys), and the first layer that matches decides.
     */
    private boolean handleGameKey(int key)
    {
        // debug mode: key 32 toggles it, -23 / -20 step through the test states
        if (cheatCode.compareTo("true") == 0)
        {
            if (key == 32)
            {
                cheatEnabled = !cheatEnabled;
                if (!cheatEnabled)
                    clearEffects();
            }
            // While debug mode is on, every key is consumed here. -23 and -20 step cheatLevel with
            // wraparound, so -23 from 10 gives 0, and -20 from 0 gives 10.
            if (cheatEnabled)
            {
                switch (key)
                {
                case -23:
                    if (cheatLevel < 10)
                        cheatLevel++;
                    else
                        cheatLevel = 0;
                    break;

                case -20:
                    if (cheatLevel > 0)
                        cheatLevel--;
                    else
                        cheatLevel = 10;
                    break;
                }
                // All notices are cleared first, so only the notice chosen by cheatLevel is shown.
                clearEffects();
                switch (cheatLevel)
                {
                case 0:
                    choosingColor = true;
                    break;

                case 1:
                    drawFourNotice = true;
                    noticeCards[0] = 1;
                    noticeCards[1] = 3;
                    noticeCards[2] = 2;
                    noticeCards[3] = 2;
                    break;

                case 2:
                    drawFourNotice = true;
                    noticeCards[0] = 0;
                    noticeCards[1] = 0;
                    noticeCards[2] = 0;
                    noticeCards[3] = 0;
                    break;

                case 3:
                    skipNotice = true;
                    break;

                case 4:
                    drawTwoNotice = true;
                    noticeCards[0] = 1;
                    noticeCards[1] = 3;
                    noticeCards[2] = 2;
                    noticeCards[3] = 2;
                    break;

                case 5:
                    noticeCards[0] = 0;
                    noticeCards[1] = 0;
                    noticeCards[2] = 0;
                    noticeCards[3] = 0;
                    drawTwoNotice = true;
                    break;

                case 6:
                    roundResultsNotice = true;
                    break;

                case 7:
                    gameOverNotice = true;
                    break;

                case 8:
                    caughtSelfNotice = true;
                    noticeCards[0] = 0;
                    noticeCards[1] = 0;
                    noticeCards[2] = 0;
                    noticeCards[3] = 0;
                    break;

                case 9:
                    caughtSelfNotice = true;
                    noticeCards[0] = 1;
                    noticeCards[1] = 3;
                    noticeCards[2] = 2;
                    noticeCards[3] = 2;
                    break;

                case 10:
                    caughtNotice = true;
                    noticeCards[0] = 1;
                    noticeCards[1] = 3;
                    noticeCards[2] = 2;
                    noticeCards[3] = 2;
                    break;
                }
                return true;
            }
        }
        // While the hand is hidden the first press of any listed key only shows it, and that
        // press is consumed.
        if (handHidden && handOverEnabled && (!dialogOpen || dialogState <= 0))
            switch (key)
            {
            // Any of these keys while the hand is covered only uncovers it, so the player cannot
            // act on a hand they have not seen.
            case -24:
            case -23:
            case -22:
            case -21:
            case -20:
            case -3:
            case -2:
            case -1:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                handHidden = false;
                return true;
            }
        // In keysPageOpen these keys return to the options menu; every other key is reported as
        // unhandled.
        if (gameMenuOpen && keysPageOpen)
        {
            switch (key)
            {
            case -24:
            case -3:
            case -1:
            case 30:
                menu.visible = true;
                keysPageOpen = false;
                return true;

            // -2 does the same as the other closing keys.
            case -2:
                menu.visible = true;
                keysPageOpen = false;
                return true;

            default:
                return false;
            }
        }
        // In the exit prompt, -24 or -1 leaves for the main menu and -3 or -2 returns to the
        // table. Key 37 is consumed without effect.
        if (exitMode)
        {
            switch (key)
            {
            case -24:
            case -1:
                dialogState = 0;
                exitMode = false;
                gameMenuOpen = false;
                // Records action kind -2, which none of stageResolve's branches handle, then
                // leaves for the main menu.
                setActionState(-2, 0, 0);
                goToState(5, true);
                return true;

            case -3:
            case -2:
                dialogState = 0;
                exitMode = false;
                gameMenuOpen = false;
                return true;

            case 37:
                return true;

            default:
                return false;
            }
        }
        // During a pause only -4 ticks go on to the checks below, so the pause timer can still end
        // it.
        if (pauseRequested)
            switch (key)
            {
            case -4:
                break;

            default:
                return false;
            }
        if (gameMenuOpen && !keysPageOpen)
        {
            // The game menu has item ids 0 (sound, only with sound), 1 (animation speed), 2 (keys
            // page) and 3 (exit). The value read here is the one of the selected row after the
            // menu handled the key.
            int action = menu.handleKey(key);
            int row = menu.selectedId();
            int valueIndex = menu.indexOfId(row);
            int value = menu.values[valueIndex];
menuKeys:
            switch (action)
            {
            // For menu results -5 and -4, row 0 copies its value into the volume with a preview
            // sound and row 1 into animationSpeed; both then fall into case -3 and the key is
            // consumed.
            case -5:
            case -4:
                switch (row)
                {
                default:
                    break;

                case 0:
                    DeviceState.volume = value;
                    DeviceState.applyVolume();
                    if (DeviceState.volume > 0)
                        playSound(12, 1);
                    break;

                case 1:
                    super.animationSpeed = value;
                    break;
                }
            // fall through

            case -3:
                return true;

            default:
                int selected = menu.selectedId();
                switch (key)
                {
                default:
                    break;

                case -24:
                case -1:
                    // Row 3 opens the exit prompt, row 2 enters keysPageOpen, and any other row
                    // saves the options and closes the menu.
                    if (selected == 3)
                    {
                        gameMenuOpen = false;
                        exitMode = true;
                    } else
                    if (selected == 2)
                        keysPageOpen = true;
                    else
                    {
                        gameMenuOpen = false;
                        saveOptions(true);
                    }
                    menu.visible = false;
                    return true;

                case -4:
                    // in this mode the key goes on to the checks below
                    if (cardCount == 1)
                        break menuKeys;
                    break;

                // Cancelling reloads the stored options, then writes the stored values back into
                // the menu rows so the next opening shows them.
                case -3:
                case -2:
                case 30:
                    loadOptions();
                    menu.visible = false;
                    gameMenuOpen = false;
                    int volumeIndex = menu.indexOfId(0);
                    if (DeviceState.soundAvailable)
                        menu.values[volumeIndex] = DeviceState.volume;
                    int speedIndex = menu.indexOfId(1);
                    menu.values[speedIndex] = super.animationSpeed;
                    return true;

                case 37:
                    return false;
                }
                return false;
            }
        }
        // Beyond the arrow keys, a dialog consumes only -100 and the closing keys. -4 goes on to
        // the timer handling below.
        if (dialogOpen && dialogState > 0)
            switch (key)
            {
            case -100: 
                readMessage(null);
                return true;

            case -24:
            case -1:
                dialogOpen = false;
                // A type 3 dialog that is also pleaseWaitShown runs both branches below.
                if (dialogState == 3)
                {
                    repaintNeeded = false;
                    goToState(5, true);
                }
                if (dialogState == 2 || pleaseWaitShown)
                {
                    repaintNeeded = true;
                    setActionState(-2, 0, 0);
                    goToState(5, true);
                }
                dialogState = 0;
                dialog = null;
                closeDialog();
                return true;

            case -23:
            case -22:
            case -21:
            case -20:
                if (dialog != null)
                    dialog.handleKey(key);
                return true;

            case 30:
                return false;

            case 34:
            case 36:
            case 38:
            case 40:
                return false;

            case 37:
                return false;

            default:
                if (key != -4)
                    return false;
                break;
            }
        if (key == -4 || key == -100 || !skipNotice && !drawTwoNotice && !drawFourNotice && !caughtSelfNotice && !caughtNotice)
        {
            // For keys other than -4 and -100 every flag in this expression except roundResultsNotice
            // is false here, so noticeOpen is 1 exactly when the round results show; the cursor and sort
            // keys are ignored then.
            int noticeOpen = !roundResultsNotice && !skipNotice && !drawTwoNotice && !drawFourNotice && !caughtNotice && !caughtSelfNotice ? 0 : 1;
            switch (key)
            {
            case -100: 
                readMessage(null);
                return true;

            case -24:
            case -1:
                // While the warning bar shows, confirm does nothing; otherwise it closes round
                // results, plays the selected card, or after game over starts a new round.
                if (pleaseWaitShown)
                    return true;
                if (roundResultsNotice)
                {
                    roundResultsNotice = false;
                    stageDelay = 0;
                }
                if (choosingColor)
                    return true;
                // In state 9, a card id of 101 or more waits in choosingColor for a direction key
                // before it is played; a lower id is played at once. Keys -23, -22, -21 and -20
                // then pass 0, 1, 3 and 2 as the last setActionState argument.
                if (softKeyLeft == 9)
                    if (players[activePlayer].cards[cursorIndex] >= 101)
                    {
                        choosingColor = true;
                    } else
                    {
                        stopTurnBar();
                        turnPlayer = -1;
                        setSoftKeys(-1, -1);
                        byte card = players[activePlayer].cards[cursorIndex];
                        removeCardFromHand(card);
                        setActionState(4, card, 0);
                    }
                if (gameOverNotice && softKeyLeft == 3)
                {
                    setSoftKeys(-1, -1);
                    turnPlayer = -1;
                    gameOverNotice = false;
                    resetRound();
                    stageDelay = 0;
                }
                return true;

            case -23:
                if (choosingColor)
                {
                    stopTurnBar();
                    turnPlayer = -1;
                    setSoftKeys(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    setActionState(4, card, 0);
                    choosingColor = false;
                }
                return true;

            case -22:
                if (choosingColor)
                {
                    stopTurnBar();
                    turnPlayer = -1;
                    setSoftKeys(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    setActionState(4, card, 1);
                    choosingColor = false;
                } else
                if (noticeOpen == 0 && cursorIndex < players[activePlayer].cardCount - 1)
                {
                    // Left and right keep the cursor within 0..cardCount-1 and refresh curValue
                    // and cursorPlayable; both are blocked during a challenge or a pending choice.
                    cursorIndex++;
                    curValue = players[activePlayer].cards[cursorIndex];
                    cursorPlayable = isPlayable(curValue);
                }
                return true;

            case -21:
                if (choosingColor)
                {
                    stopTurnBar();
                    turnPlayer = -1;
                    setSoftKeys(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    setActionState(4, card, 3);
                    choosingColor = false;
                } else
                if (noticeOpen == 0 && cursorIndex > 0)
                {
                    cursorIndex--;
                    curValue = players[activePlayer].cards[cursorIndex];
                    cursorPlayable = isPlayable(curValue);
                }
                return true;

            case -20:
                if (choosingColor)
                {
                    stopTurnBar();
                    turnPlayer = -1;
                    setSoftKeys(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    setActionState(4, card, 2);
                    choosingColor = false;
                }
                return true;

            case -4:
                // Timer ticks are told apart by timerId: 2 steps the card animation, 5 shrinks the
                // turn bar, and 4 counts notices down.
                if (super.timerId == 2)
                {
                    stepAnimation();
                    return true;
                }
                if (super.timerId == 5)
                {
                    // turnBarSegments counts down only while handHidden is false.
                    if (!handHidden)
                        turnBarSegments--;
                    // From 12 segments it takes 13 ticks to reach -1. At the local turnTickMs of
                    // 833 that is about 10.8 seconds before the selection clears.
                    if (turnBarSegments == -1)
                    {
                        setSoftKeys(-1, -1);
                        turnPlayer = -1;
                        stopTurnBar();
                    }
                    return true;
                }
                if (super.timerId == 4)
                {
                    // Every active notice counts down on the same tick. The first one to reach
                    // zero returns, so later checks wait for the next tick.
                    if (pauseRequested && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            pauseRequested = false;
                            clearEffects();
                            stageDelay = 0;
                            loopStage = 3;
                            return true;
                        }
                    }
                    if (gameOverNotice && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            gameOverNotice = false;
                            setSoftKeys(-1, -1);
                            clearEffects();
                            return true;
                        }
                    }
                    if (roundResultsNotice && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            resetRound();
                            roundResultsNotice = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (skipNotice && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            skipNotice = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (drawTwoNotice && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            drawTwoNotice = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (caughtNotice && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            caughtNotice = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (caughtSelfNotice && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            caughtSelfNotice = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (drawFourNotice && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            drawFourNotice = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (seatMarkerShown && !handHidden)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            // Stage 1 or 2 gets one extra tick, with markerType set to 0, before
                            // the bonus ends.
                            if (markerType == 2 || markerType == 1)
                            {
                                delayTicks = 1;
                                markerType = 0;
                                return true;
                            }
                            stopTimer(4);
                            seatMarkerShown = false;
                            clearEffects();
                            return true;
                        }
                    }
                    // A self-closing dialog ends on the first timer 4 tick that no notice claims.
                    if (dialogActive)
                    {
                        dialogActive = false;
                        dialogOpen = false;
                        return true;
                    }
                }
                return false;

            case -2:
                if (pleaseWaitShown)
                    return true;
                if (choosingColor)
                    return true;
                // softKeyRight is static, so every instance shares its value.
                if (softKeyRight == 8)
                {
                    setSoftKeys(-1, -1);
                    turnPlayer = -1;
                    stopTurnBar();
                    setActionState(5, 0, 0);
                }
                if (softKeyRight == 10)
                {
                    setSoftKeys(-1, -1);
                    turnPlayer = -1;
                    stopTurnBar();
                    setActionState(6, 0, 0);
                }
                if (gameOverNotice && softKeyRight == 4)
                    goToState(5, true);
                return true;

            // Key 30 opens the game menu unless the first turn stage is still running.
            case 30:
                if (!inAction)
                {
                    gameMenuOpen = true;
                    menu.visible = true;
                }
                // Without handOverEnabled while the hand is hidden, the menu is made visible but gameMenuOpen
                // is dropped again at once.
                if (handHidden && !handOverEnabled)
                    gameMenuOpen = false;
                return true;

            case 31:
                if (noticeOpen == 0 && !choosingColor)
                    displayMode = displayMode + 1 & 1;
                return true;

            case 32:
                if (noticeOpen == 0 && !choosingColor)
                {
                    // The local seat's sort order flips and the hand is sorted at once. Only seat
                    // 0's order is saved, because saveOptions writes sortModes[0].
                    if (sortModes[activePlayer] == 0)
                        sortModes[activePlayer] = 1;
                    else
                        sortModes[activePlayer] = 0;
                    if (activePlayer == 0)
                        saveOptions(true);
                    sortCurrentHand();
                }
                return true;

            case 33:
                // With a challenge on offer, key 33 sends action 13 for the dealer to resolve.
                if (challengeEnabled)
                {
                    setActionState(13, 0, 0);
                    playSound(4, 1);
                }
                // Calling the last card works only with two cards left, after a turn-start message
                // (lastMessage 3), on the local player's own turn.
                if (players[activePlayer].cardCount == 2 && lastMessage == 3 && turnPlayer == activePlayer)
                {
                    lastCardCallPressed = 1;
                    playSound(13, 1);
                }
                return true;

            case 34:
                return false;

            case 36:
                return false;

            case 37:
                return false;

            case 38:
                return false;

            case 39:
                if (noticeOpen == 0 && !choosingColor)
                {
                    // Jumps the cursor to the first card; key 41 below jumps to the last.
                    cursorIndex = 0;
                    curValue = players[activePlayer].cards[cursorIndex];
                    cursorPlayable = isPlayable(curValue);
                }
                return true;

            case 40:
                return false;

            case 41:
                if (noticeOpen == 0 && !choosingColor)
                {
                    cursorIndex = players[activePlayer].cardCount - 1;
                    curValue = players[activePlayer].cards[cursorIndex];
                    cursorPlayable = isPlayable(curValue);
                }
                return true;

            default:
                return false;
            }
        }
        // Keys -1 and -24 during a skip, draw or caught notice close it at once and zero both
        // delays.
        if (key == -1 || key == -24)
        {
            clearEffects();
            delayTicks = 0;
            stageDelay = 0;
            return true;
        } else
        {
            return false;
        }
    }

    // a null stream replays the buffered message
    private void readMessage(DataInputStream dataInputStream)
    {
        // Decodes one message: the first byte is the command, and the reader for that command
        // reads the rest in the order the dealer wrote it.
        try
        {
            // Messages are ignored unless inGame is true.
            if (!inGame)
                return;
            command = 0;
            try
            {
                if (dataInputStream == null)
                {
                    input = bufferInput;
                    receiveIn.reset();
                } else
                {
                    input = dataInputStream;
                }
                // A stream that fails here leaves command 0, which matches no case, so only the
                // common resets below happen.
                command = input.readByte();
            }
            catch (Exception _ex) { }
            boolean flag = true;
            // Any card still in flight is finished before the new state is applied.
            prepareForMessage();
            repaintNeeded = false;
            // lastMessage holds the code of the latest message. The previous code goes to the
            // challenge reader and is put back for command 1.
            int previousMessage = lastMessage;
            lastMessage = command;
            if (command != 4 && command != 3)
                challengeEnabled = false;
            // The warning bar is cleared by every message.
            pleaseWaitShown = false;
            switch (command)
            {
            case 2:
                beginRound();
                break;

            case 4:
                readPlayMessage();
                break;

            case 5:
            case 12:
                readDrawMessage();
                break;

            case 6:
                readPassMessage();
                break;

            case 7:
                readSkipMessage();
                break;

            case 8:
                readDrawTwoMessage();
                break;

            case 9:
                readDrawFourMessage();
                break;

            case 10:
                readRoundResults();
                break;

            case 11:
                readGameOver();
                break;

            case 13:
                flag = readCaughtMessage(previousMessage);
                break;

            case 3:
                flag = false;
                startTurn();
                break;

            case 1:
                lastMessage = previousMessage;
                flag = false;
                loadSlotImages();
                break;

            case 100: 
                if (!handHidden)
                {
                    pauseRequested = true;
                    // With delayTicks at 1, the first timer-4 tick ends the pause, clears
                    // stageDelay and sets loopStage to 3.
                    startTimer(4, 3000);
                    delayTicks = 1;
                }
                break;
            }
            // Readers that leave flag true stop the turn bar. The turn start (3), the seat info
            // (1) and the caught message (13, whose reader returns false) keep it running.
            if (flag)
                stopTurnBar();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * With activePlayer 2, slotSeats becomes {3, 0, 1, 2}: the local seat in slot 3 and the
     * following seats in slots 0 to 2.
     */
    private void updateSlotOrder()
    {
        slotSeats[3] = activePlayer;
        slotSeats[0] = (byte)(activePlayer + 1 & 3);
        slotSeats[1] = (byte)(activePlayer + 2 & 3);
        slotSeats[2] = (byte)(activePlayer + 3 & 3);
    }

    /**
     * Inverse of slotSeats: gives the screen slot of a seat. With slotSeats {3, 0, 1, 2}, seat 0
     * maps to slot 1.
     */
    private byte seatOf(byte player)
    {
        for (int i = 0; i < 4; i++)
            if (slotSeats[i] == player)
                return (byte)i;

        // A player not found in slotSeats maps to slot 0.
        return 0;
    }

    /**
     * Reads the seat info message: four strings, four avatar bytes, four total scores, then a
     * state header. It then rebuilds the plate names and reloads only the avatars that changed.
     */
    private void loadSlotImages()
    {
        try
        {
            currentLabel = readString();
            players[0].name = fitName(currentLabel);
            currentLabel = readString();
            players[1].name = fitName(currentLabel);
            currentLabel = readString();
            players[2].name = fitName(currentLabel);
            currentLabel = readString();
            players[3].name = fitName(currentLabel);
            players[0].avatarId = input.readByte();
            players[1].avatarId = input.readByte();
            players[2].avatarId = input.readByte();
            players[3].avatarId = input.readByte();
            players[0].totalScore = input.readInt();
            players[1].totalScore = input.readInt();
            players[2].totalScore = input.readInt();
            players[3].totalScore = input.readInt();
            readState(true);
        }
        catch (Exception _ex) { }
        // A name wider than 58 pixels loses characters from the end until it fits with ".." added.
        int dotsWidth = super.fonts[0].stringWidth("..", 0);
        for (int i = 0; i < 4; i++)
        {
            plateNames[i] = players[i].name;
            if (super.fonts[0].stringWidth(plateNames[i], 0) <= 58)
                continue;
            while (super.fonts[0].stringWidth(plateNames[i], 0) + dotsWidth > 58)
            {
                int length = plateNames[i].length();
                plateNames[i] = plateNames[i].substring(0, length - 1);
            }
            plateNames[i] = (new StringBuffer()).append(plateNames[i]).append("..").toString();
        }

        for (int i = 0; i < 4; i++)
        {
            int avatarId;
            // Avatar ids outside 0..12 fall back to 0, which uses blankAvatar.
            if ((avatarId = players[i].avatarId) < 0 || avatarId > 12)
                avatarId = 0;
            // Images whose id changes are dropped before any load, so the old and new images are
            // not held together.
            if (avatarImageIds[i] != avatarId)
                avatarImages[i] = null;
        }

        System.gc();
        int i = 0;
        try
        {
            for (; i < 4; i++)
            {
                int cardId;
                if ((cardId = players[i].avatarId) < 0 || cardId > 12)
                    cardId = 0;
                if (cardId != avatarImageIds[i])
                {
                    if (cardId == 0)
                    {
                        avatarImages[i] = blankAvatar;
                        avatarImageIds[i] = 0;
                    } else
                    {
                        avatarImages[i] = SpriteLoader.load(0, cardId);
                        avatarImageIds[i] = cardId;
                    }
                }
            }
        }
        catch (Throwable _ex)
        {
            // Any Throwable, including running out of memory during a load, gives the remaining
            // seats blankAvatar with index 0.
            for (; i < 4; i++)
            {
                avatarImages[i] = blankAvatar;
                avatarImageIds[i] = 0;
            }

        }
        System.gc();
    }

    /**
     * Empties every local hand and the round's display fields so a new round or game starts from a
     * clear table.
     */
    private void resetRound()
    {
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 108; j++)
                players[i].cards[j] = 0;

            players[i].cardCount = 0;
            seatCardCounts[i] = 0;
        }

        for (int i = 0; i < 108; i++)
            receivedHand[i] = 0;

        shownDeckPos = 0;
        shownDiscard = 0;
        direction = 0;
        cursorIndex = 0;
        discardTop = 0;
        shownPileCount = 0;
    }

    /**
     * Stops any card move, closes the game menu and clears all notices.
     */
    private void clearInput()
    {
        cardMoving = false;
        gameMenuOpen = false;
        clearEffects();
    }

    /**
     * Clears every notice flag. pauseRequested, handHidden and dialogs are left alone.
     */
    private void clearEffects()
    {
        choosingColor = false;
        drawFourNotice = false;
        skipNotice = false;
        drawTwoNotice = false;
        roundResultsNotice = false;
        gameOverNotice = false;
        caughtNotice = false;
        caughtSelfNotice = false;
        seatMarkerShown = false;
    }

    /**
     * Reads the new round message: four total scores, then a state header read with flag false, so
     * the hand is copied only when the deal animation ends.
     */
    private void beginRound()
    {
        resetRound();
        pleaseWaitShown = false;
        clearInput();
        cursorTarget = 0;
        try
        {
            players[0].totalScore = input.readInt();
            players[1].totalScore = input.readInt();
            players[2].totalScore = input.readInt();
            players[3].totalScore = input.readInt();
        }
        catch (Exception _ex) { }
        readState(false);
        // The deal queue holds four entries per card in the local hand, filled from the end
        // backwards so the first card dealt sits at the highest index. With 7 cards there are 28
        // entries, offset starts at 27, and animDeckPos run 1 to 28 in deal order.
        int offset = seatCardCounts[activePlayer] * 4 - 1;
        animCount = offset;
        for (int i = 0; i < seatCardCounts[activePlayer]; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                // Each card round adds one entry per seat in seat order 0..3. Start and end are
                // the same seat position, so each entry ends on its first stepAnimation call, and
                // the queue mainly steps the hand counts and deck position one card at a time.
                // With 7 cards the 28 entries take 28 ticks of 50 ms, about 1.4 seconds.
                byte slotIdx = seatOf((byte)j);
                animX[offset] = CardTable.seatX[slotIdx];
                animY[offset] = CardTable.seatY[slotIdx];
                animToX[offset] = CardTable.seatX[slotIdx];
                animToY[offset] = CardTable.seatY[slotIdx];
                animPlayers[offset] = (byte)j;
                animHandCounts[offset] = (byte)(i + 1);
                animDeckPos[offset] = (byte)(1 + i * 4 + j);
                offset--;
            }

        }

        // The animation starts at animCount, the first card dealt, at the highest index.
        startAnimation(animX[animCount], animY[animCount], animToX[animCount], animToY[animCount], animPlayers[animCount], animHandCounts[animCount]);
        if (super.animationSpeed == 0)
        {
            // With speed 0 timer 2 is never started; animCount goes to 0, the lowest entry, and
            // stepAnimation runs once directly.
            animCount = 0;
            animSteps = 0;
            animTick = 0;
            stepAnimation();
        } else
        {
            // Timer 2 ticks arrive as key -4, and handleGameKey passes each one to stepAnimation.
            startTimer(2, 50);
        }
    }

    /**
     * Reads the turn message: seat byte, two offered action bytes, a turn time int, then a state
     * header. It then restarts the turn bar and alerts a local human player.
     */
    private void startTurn()
    {
        try
        {
            byte player = 0;
            int turnTime = 0;
            offeredActions[0] = 0;
            offeredActions[1] = 0;
            try
            {
                player = input.readByte();
                offeredActions[0] = input.readByte();
                offeredActions[1] = input.readByte();
                turnTime = input.readInt();
            }
            catch (Exception _ex) { }
            readState(true);
            // Counts from the header are copied at once, since no card move updates them for a
            // turn start.
            for (int s = 0; s < 4; s++)
                players[s].cardCount = seatCardCounts[s];
            // A 5 in either extra byte clears drawnCardOnly.
            if (offeredActions[0] == 5 || offeredActions[1] == 5)
                drawnCardOnly = 0;
            lastCardCallPressed = 0;
            turnPlayer = player;
            // turnBarSegments drops by one per timer-5 tick, and the turn selection is cleared when it
            // reaches -1.
            turnBarSegments = 12;
            if (player != activePlayer)
                turnTime += 5;
            // Integer division spreads turnTime thousand timer units over the 12 bar steps. The local turnTime =
            // 10 gives 833 per tick; an opponent's turnTime = 7 becomes 12 and gives 1000.
            turnTickMs = (turnTime * 1000) / 12;
            if (player == activePlayer)
            {
                barStyle = 0;
                if (cardCount == 1)
                    ;
            } else
            {
                barStyle = 1;
            }
            turnBarShown = true;
            startTimer(5, turnTickMs);
            // The turn alert fires only on the local seat's own turn and only when that player's
            // human flag is set; vibration also needs vibrationEnabled.
            if (!players[player].human)
                return;
            if (player != activePlayer)
                return;
            if (vibrationEnabled)
                vibrate();
            playSound(17, 1);
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    /**
     * Reads the state header shared by most messages into the display fields and the local hand.
     * flag true copies the hand into players at once; false leaves it in receivedHand for
     * finishCardMoves.
     */
    private void readState(boolean flag)
    {
        // discardTop is reset first, so a failed read leaves no action from the previous message.
        discardTop = 0;
        try
        {
            // The message layout is, in order: direction, shownDeckPos, discardTop, shownPileCount, four
            // per-seat card counts, the local seat index, and then that many card bytes for the
            // local hand.
            direction = input.readByte();
            byte deckPosValue = input.readByte();
            byte topValue = input.readByte();
            byte pileValue = input.readByte();
            shownDeckPos = deckPosValue;
            discardTop = topValue;
            shownPileCount = pileValue;
            seatCardCounts[0] = input.readByte();
            seatCardCounts[1] = input.readByte();
            seatCardCounts[2] = input.readByte();
            seatCardCounts[3] = input.readByte();
            activePlayer = input.readByte();
            for (int i = 0; i < 108; i++)
                receivedHand[i] = 0;

            byte count = seatCardCounts[activePlayer];
            for (int k = 0; k < count; k++)
            {
                receivedHand[k] = input.readByte();
            }

            if (flag)
            {
                players[activePlayer].cardCount = (byte)count;
                sortCards(players[activePlayer].cardCount, receivedHand, sortModes[activePlayer] == 0);
                synchronized (players[activePlayer].cards)
                {
                    System.arraycopy(receivedHand, 0, players[activePlayer].cards, 0, players[activePlayer].cardCount);
                }
            }
            // A shrunken hand pulls the cursor back; with 3 cards and cursorIndex 5 it becomes 2.
            if (count > 0 && cursorIndex >= count)
            {
                cursorIndex = count - 1;
                curValue = players[activePlayer].cards[cursorIndex];
                cursorPlayable = isPlayable(curValue);
            }
            // A change of local seat sets handHidden, restarts the cursor at the first card and
            // rotates the seat order; this is skipped when cardCount is 1.
            if (activePlayer != lastLocalSeat && cardCount != 1)
            {
                handHidden = true;
                seatMarkerShown = false;
                lastLocalSeat = activePlayer;
                cursorIndex = 0;
                curValue = players[activePlayer].cards[cursorIndex];
                cursorPlayable = isPlayable(curValue);
                updateSlotOrder();
            }
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    // A card still moving is put in place at once, so the message starts from a settled table.
    private void prepareForMessage()
    {
        if (cardMoving)
        {
            animCount = 0;
            animSteps = 0;
            animTick = 0;
            stepAnimation();
        }
    }

    /**
     * Only clears dialogActive; dialogOpen and dialogState are handled by the caller.
     */
    private void closeDialog()
    {
        dialogActive = false;
    }

    /**
     * Handles a card-play message of four bytes: player, card, handCount and lastCardCalled.
     */
    private void readPlayMessage() {
        byte player = 0;
        byte handCount = 0;
        discardTop = 0;
        byte card = 0;
        // Fields keep their defaults of 0 if a read fails. lastCardCalled is a field, so it keeps its
        // previous value when the failure comes before its read.
        try {
            player = input.readByte();
            card = input.readByte();
            handCount = input.readByte();
            lastCardCalled = input.readByte();
        } catch (Exception ex) {}
        // The hand is updated from the header before the move starts, so the local player's card
        // has already left the hand.
        readState(true);
        challengeEnabled = false;
        // A challenge is offered only when handCount is 1 on a message whose lastCardCalled is 0.
        if (handCount == 1 && lastCardCalled == 0) {
            challengeEnabled = true;
        }
        byte seat = seatOf(player);
        // lastCardCalled 1 raises a notice with markerType 3 at the sender's seat.
        if (lastCardCalled == 1) {
            clearEffects();
            delayTicks = 2;
            markerSeat = seat;
            markerType = 3;
            seatMarkerShown = true;
            startTimer(4, 1000);
        }
        // Only another seat's play is animated from its seat to the discard position.
        startCardMove(player, seat, handCount);
        // discardTop now comes from the header just read, so the shown top card matches what the
        // dealer has.
        setShownTop((byte) discardTop);
        // card is a raw byte used as an index into CardTable.values, so it must be 0 or more
        // and below the table length. Bytes above 127 arrive negative. Type 11 plays sound 14
        // and returns before the turn sound is chosen.
        if (CardTable.values[card] == 11) {
            playSound(14, 1);
            return;
        }
        if (player != activePlayer) {
            playSound(3, 1);
        }
    }

    /**
     * Reads the draw message: seat, card and hand count, then a state header with flag false, and
     * queues one move from the draw pile to that seat.
     */
    private void readDrawMessage() {
        byte player = 0;
        byte handCount = 0;
        byte card = 0;
        try {
            player = input.readByte();
            card = input.readByte();
            handCount = input.readByte();
        } catch (Exception ex) {}
        readState(false);
        byte seat = seatOf(player);
        cursorTarget = 0;
        // Only the local player's own card is kept in drawnCardOnly and cursorTarget. For anyone else
        // cursorTarget stays 0.
        if (player == activePlayer) {
            drawnCardOnly = card;
            cursorTarget = card;
        }
        animCount = 0;
        // (74, 118) is where paintGame draws the draw pile.
        animX[0] = 74;
        animY[0] = 118;
        animToX[0] = CardTable.seatX[seat];
        animToY[0] = CardTable.seatY[seat];
        animPlayers[0] = player;
        animHandCounts[0] = handCount;
        // The byte cast keeps shownDeckPos inside byte range after this round trip. A value of 200
        // comes back as -56.
        animDeckPos[0] = (byte) shownDeckPos;
        shownDeckPos = animDeckPos[animCount];
        startAnimation(animX[animCount], animY[animCount], animToX[animCount], animToY[animCount], animPlayers[animCount], animHandCounts[animCount]);
        // With animationSpeed 0 the animation is stepped at once from frame 0. Otherwise it is left
        // to timer 2 at 50 ms.
        if (super.animationSpeed == 0) {
            animCount = 0;
            animSteps = 0;
            animTick = 0;
            stepAnimation();
        } else {
            startTimer(2, 50);
        }
        playSound(2, 1);
    }

    /**
     * Reads the pass message: seat and two bytes that are read past, then a state header. It shows
     * marker 4 at the seat for two timer ticks.
     */
    private void readPassMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            input.readByte();
            input.readByte();
        } catch (Exception ex) {}
        readState(true);
        clearEffects();
        byte seat = seatOf(player);
        delayTicks = 2;
        markerSeat = seat;
        markerType = 4;
        seatMarkerShown = true;
        startTimer(4, 1000);
        playSound(10, 1);
    }

    private void readSkipMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            noticeCards[0] = input.readByte();
            noticeCards[1] = input.readByte();
            noticeCards[2] = input.readByte();
            noticeCards[3] = input.readByte();
        } catch (Exception ex) {}
        readState(true);
        // A remote player's skip raises a seat-based notice with markerType 0. The local player gets
        // skipNotice instead, and seatMarkerShown is not set.
        if (player != activePlayer) {
            clearEffects();
            byte seat = seatOf(player);
            delayTicks = 2;
            markerSeat = seat;
            markerType = 0;
            seatMarkerShown = true;
            startTimer(4, 1000);
        } else {
            clearEffects();
            skipNotice = true;
            delayTicks = 2;
            startTimer(4, 1000);
        }
        playSound(12, 1);
    }

    private void readDrawTwoMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            noticeCards[0] = input.readByte();
            noticeCards[1] = input.readByte();
            noticeCards[2] = input.readByte();
            noticeCards[3] = input.readByte();
        } catch (Exception ex) {}
        readState(true);
        // Same shape as the skip handler, with markerType 1 for others and drawTwoNotice for the local
        // player.
        if (player != activePlayer) {
            clearEffects();
            byte seat = seatOf(player);
            delayTicks = 2;
            markerSeat = seat;
            markerType = 1;
            seatMarkerShown = true;
            startTimer(4, 1000);
        } else {
            clearEffects();
            drawTwoNotice = true;
            delayTicks = 2;
            startTimer(4, 1000);
        }
        playSound(11, 1);
    }

    private void readDrawFourMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            noticeCards[0] = input.readByte();
            noticeCards[1] = input.readByte();
            noticeCards[2] = input.readByte();
            noticeCards[3] = input.readByte();
        } catch (Exception ex) {}
        readState(true);
        // Same shape again, with markerType 2 for others and drawFourNotice for the local player.
        if (player != activePlayer) {
            clearEffects();
            byte seat = seatOf(player);
            delayTicks = 2;
            markerSeat = seat;
            markerType = 2;
            seatMarkerShown = true;
            startTimer(4, 1000);
        } else {
            clearEffects();
            drawFourNotice = true;
            delayTicks = 2;
            startTimer(4, 1000);
        }
        playSound(11, 1);
    }

    private boolean readCaughtMessage(int previousMessage) {
        byte player = 0;
        try {
            player = input.readByte();
            noticeCards[0] = input.readByte();
            noticeCards[1] = input.readByte();
            noticeCards[2] = input.readByte();
            noticeCards[3] = input.readByte();
        } catch (Exception ex) {}
        readState(true);
        clearEffects();
        delayTicks = 2;
        // Unlike the other handlers, markerSeat takes the raw player id here, not seatOf(player).
        markerSeat = player;
        startTimer(4, 1000);
        // With more than one human seat, caughtNotice is set whoever sent the message. lastMessage is
        // recorded only for a remote sender when at most one seat is human.
        if (humanCount > 1) {
            caughtNotice = true;
        } else if (player != activePlayer) {
            caughtNotice = true;
            this.lastMessage = previousMessage;
        } else {
            caughtSelfNotice = true;
        }
        playSound(11, 1);
        return false;
    }

    /**
     * Reads the round results: winner byte, winner's points, four totals, four round scores, the
     * notice delay, then a state header. The local statistics are then updated and saved.
     */
    private void readRoundResults() {
        int delay = 0;
        roundWinner = 0;
        this.roundPoints = 0;
        try {
            roundWinner = input.readByte();
            this.roundPoints = input.readInt();
            players[0].totalScore = input.readInt();
            players[1].totalScore = input.readInt();
            players[2].totalScore = input.readInt();
            players[3].totalScore = input.readInt();
            players[0].roundScore = input.readInt();
            players[1].roundScore = input.readInt();
            players[2].roundScore = input.readInt();
            players[3].roundScore = input.readInt();
            delay = input.readInt();
            // readState and the stat updates below sit inside the try, so a short or failed read
            // skips them. savePlayers and the screen change after the catch still run with
            // whatever fields were read.
            readState(true);
            int won = 0;
            int points;
            // The winner adds roundPoints to totalPoints and counts one in roundsWon. Anyone else
            // subtracts their own round score, so a roundScore of 35 takes 35 off totalPoints. roundsPlayed
            // rises once per scoreboard either way. activePlayer must be 0 to 3 to index players.
            if (roundWinner == activePlayer) {
                points = this.roundPoints;
                won = 1;
            } else {
                points = -players[activePlayer].roundScore;
            }
            totalPoints += points;
            roundsPlayed++;
            roundsWon += won;
        } catch (Exception ex) {}
        // savePlayers writes nothing for a guest, so a guest's statistics stay in memory only.
        savePlayers();
        clearEffects();
        int count = 0;
        // Names are shortened the same way as the plate names, but to 78 pixels.
        int dotsWidth = super.fonts[0].stringWidth("..", 0);
        // Shorten long names so that they fit 78 pixels with a trailing ".."
        for (int slot = 0; slot < 4; slot++) {
            resultNames[slot] = players[slot].name;
            if (super.fonts[0].stringWidth(resultNames[slot], 0) > 78) {
                while (super.fonts[0].stringWidth(resultNames[slot], 0) + dotsWidth > 78) {
                    int length = resultNames[slot].length();
                    resultNames[slot] = resultNames[slot].substring(0, length - 1);
                }
                resultNames[slot] = new StringBuffer().append(resultNames[slot]).append("..").toString();
            }
        }
        roundResultsNotice = true;
        delayTicks = delay;
        startTimer(4, 1000);
        // A local win plays sound 16; any other result plays sound 7.
        if (roundWinner == activePlayer) {
            playSound(16, 1);
            return;
        }
        playSound(7, 1);
    }

    private void readGameOver() {
        int delay = 0;
        gameWinner = 0;
        winnerPoints = 0;
        try {
            // The wire order is one byte, four total scores, winnerPoints, the value for delayTicks,
            // then a bonus byte.
            gameWinner = input.readByte();
            players[0].totalScore = input.readInt();
            players[1].totalScore = input.readInt();
            players[2].totalScore = input.readInt();
            players[3].totalScore = input.readInt();
            winnerPoints = input.readInt();
            delay = input.readInt();
            byte bonus = input.readByte();
            // gamesPlayed and gamesWon change only when at most one seat is human, and only if every
            // read before succeeded.
            if (humanCount <= 1) {
                gamesPlayed++;
                gamesWon += bonus;
            }
        } catch (Exception ex) {}
        savePlayers();
        // Marks the saved game as used, so the continue item is disabled afterwards.
        clearSavedGame();
        clearEffects();
        gameOverNotice = true;
        // Pointing turnPlayer at the local seat highlights its plate while the game over notice
        // shows.
        turnPlayer = activePlayer;
        // Soft keys 3 and 4 carry the yes and no labels. Confirm with left key 3 starts a new
        // round, and -2 with right key 4 goes to the main menu.
        setSoftKeys(3, 4);
        delayTicks = delay;
        startTimer(4, 1000);
    }

    public final void handleCommand(int command) {
        // Only command 4 is handled; it runs the game loop.
        switch (command) {
            case 4:
                gameLoop();
                break;
            default:
                break;
        }
    }

    /**
     * Loads every table image and the sounds, advancing GameScreen.loadingStep and repainting
     * after each group so paintLoading can show progress.
     */
    public final void loadAssets() throws Throwable {
        try {
            memorySamples[1] = runtime.freeMemory();
            System.gc();
            Thread.yield();
            // The progress total is 9 plus one per resource id, or 9 plus 18 when
            // DeviceState.soundIds is null.
            this.loadingTotal = 9 + (DeviceState.soundIds == null ? 18 : DeviceState.soundIds.length);
            GameScreen.loadingStep = 0;
            Menu.defaultStyle = 1;
            Globals.canvas = this;
            ++GameScreen.loadingStep;
            this.refresh();

            this.backgroundImage = SpriteLoader.load(2, 0);
            this.tableSprites = SpriteLoader.load(2, 6);
            ++GameScreen.loadingStep;
            this.refresh();

            this.markerSprites = Image.createImage(TextBundle.markerImagePath);
            ++GameScreen.loadingStep;
            this.refresh();
            this.buttonImage = Image.createImage(TextBundle.buttonImagePath);
            ++GameScreen.loadingStep;
            this.refresh();
            this.cardTile = Image.createImage(TextBundle.cardTilePath);
            ++GameScreen.loadingStep;
            this.refresh();
            this.deckImage = Image.createImage(TextBundle.deckImagePath);
            ++GameScreen.loadingStep;
            this.refresh();

            // Thirteen files, P0 to PC, fill all 13 slots of avatarHighlights.
            this.avatarHighlights[0] = Image.createImage("/Avatars/HL/P0.png");
            this.avatarHighlights[1] = Image.createImage("/Avatars/HL/P1.png");
            this.avatarHighlights[2] = Image.createImage("/Avatars/HL/P2.png");
            this.avatarHighlights[3] = Image.createImage("/Avatars/HL/P3.png");
            this.avatarHighlights[4] = Image.createImage("/Avatars/HL/P4.png");
            this.avatarHighlights[5] = Image.createImage("/Avatars/HL/P5.png");
            this.avatarHighlights[6] = Image.createImage("/Avatars/HL/P6.png");
            this.avatarHighlights[7] = Image.createImage("/Avatars/HL/P7.png");
            this.avatarHighlights[8] = Image.createImage("/Avatars/HL/P8.png");
            this.avatarHighlights[9] = Image.createImage("/Avatars/HL/P9.png");
            this.avatarHighlights[10] = Image.createImage("/Avatars/HL/PA.png");
            this.avatarHighlights[11] = Image.createImage("/Avatars/HL/PB.png");
            this.avatarHighlights[12] = Image.createImage("/Avatars/HL/PC.png");
            ++GameScreen.loadingStep;
            this.refresh();

            this.cardFaces = SpriteLoader.load(2, 2);
            ++GameScreen.loadingStep;
            this.refresh();
            this.cardFrames = SpriteLoader.load(2, 1);
            ++GameScreen.loadingStep;
            this.refresh();
            this.arrowImage = SpriteLoader.load(2, 7);
            ++GameScreen.loadingStep;
            this.refresh();
            this.colorPickImage = SpriteLoader.load(2, 5);
            ++GameScreen.loadingStep;
            this.refresh();
            ++GameScreen.loadingStep;
            this.refresh();

            // The 18 here matches the fallback count used for loadingTotal when soundIds is null.
            this.loadSounds(3, 18);
            this.blankAvatar = SpriteLoader.load(0, 0);
            ++GameScreen.loadingStep;
            this.refresh();
        } catch (Exception e) {
            System.out.println("AAAAAAA" + e);
        }
    }

    public final void reset() {
        this.cheatEnabled2 = false;
        super.reset();
    }

    /**
     * Paints the current state's screen and then, when a dialog is open, the dialog on top of it.
     */
    public final void paintState() {
        try {
            switch (GameScreen.currentState) {
                case 0: {
                    // loadingShown is true only while the loading screen paints. The title and table
                    // screens and drawBackground clear it.
                    loadingShown = true;
                    this.paintLoading();
                    break;
                }
                case 1: {
                    loadingShown = false;
                    this.paintSoundQuestion();
                    break;
                }
                case 2: {
                    this.paintPlayerChoice();
                    break;
                }
                case 3: {
                    this.paintNameEntry();
                    break;
                }
                case 4: {
                    this.paintPlayAs();
                    break;
                }
                case 5: {
                    loadingShown = false;
                    this.paintMainMenu();
                    break;
                }
                case 7: {
                    this.paintHelpTopics();
                    break;
                }
                case 8: {
                    this.paintStatistics();
                    break;
                }
                case 9: {
                    this.paintOptionsMenu();
                    break;
                }
                case 10: {
                    this.paintAbout();
                    break;
                }
                case 11: {
                    this.paintHelpText();
                    break;
                }
                case 12: {
                    this.paintGame();
                    break;
                }
                case 13: {
                    this.paintPlayers();
                    break;
                }
                case 14: {
                    this.paintPlayerEdit();
                    break;
                }
                case 15: {
                    this.paintNewGameMenu();
                    break;
                }
                case 16: {
                    this.paintTargetScore();
                    break;
                }
                case 23: {
                    this.paintAvatarChoice();
                    break;
                }
                case 26: {
                    this.paintLanguageMenu();
                    break;
                }
                case 27: {
                    this.paintMoreGames();
                    break;
                }
                default:
                    break;
            }
            if (this.dialogOpen) {
                this.paintMessages();
            }
        }
        catch (Exception ex) {}
    }

    private void paintMainMenu() {
        System.gc();
        // Zeroing actionCount here lets the next game's first stagePlayTurn set inAction again.
        this.actionCount = 0;
        this.drawBackground();
        this.drawMenuCards();
        // The menu is drawn 20 pixels lower; the shift is undone before the buttons so they stay
        // in place.
        this.graphics.translate(0, 20);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        // Soft keys 0 and 2 are set only when both softKeyLeft and softKeyRight are -1.
        if (softKeyRight == -1 && this.softKeyLeft == -1) {
            this.setSoftKeys(0, 2);
        }
        this.graphics.translate(0, -20);
        this.drawButtons();
    }

    private void paintLanguageMenu() {
        this.drawBackground();
        this.drawMenuCards();
        this.graphics.translate(0, 26);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        this.graphics.translate(0, -26);
        this.drawButtons();
    }

    private void paintOptionsMenu() {
        this.drawBackground();
        this.drawMenuCards();
        this.graphics.translate(0, 20);
        System.out.println("PaintOptions   ----------------PaintOptions ");
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        if (this.helpBox != null) {
            this.helpBox.paint(this.graphics);
        }
        if (this.nameInput != null) {
            this.nameInput.paint(this.graphics);
        }
        if (this.bottomPanel != null) {
            this.bottomPanel.paint(this.graphics);
        }
        this.graphics.translate(0, -20);
        this.drawButtons();
    }

    private void paintNewGameMenu() {
        this.drawBackground();
        this.drawMenuCards();
        this.graphics.translate(0, 27);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        this.graphics.translate(0, -27);
        this.drawButtons();
    }

    private void paintMessageBox() {
        GameScreen.drawRegion(this.graphics, this.messageBackground, 0, 0, 236, 130, 0, 2, 70, 20);
    }

    /**
     * Draws the simple dialog: title, then either the dialog text box or up to three lines.
     */
    private void paintMessages() {
        try {
            this.paintMessageBox();
            FontUtil.configure(this.fonts[3], this.dialogTitle, 16777216);
            FontUtil.configure(this.fonts[3], this.dialogTitle, 0);
            this.textRenderer.drawString(this.graphics, this.fonts[3], this.dialogTitle, 120, 73, 16842752, -1);
            if (this.dialog != null) {
                this.dialog.paint(this.graphics);
            } else {
                if (this.dialogLine1 != null) {
                    this.textRenderer.drawString(this.graphics, this.fonts[3], this.dialogLine1, 120, 106, 65536, -1);
                }
                if (this.dialogLine2 != null) {
                    this.textRenderer.drawString(this.graphics, this.fonts[3], this.dialogLine2, 120, 121, 65536, -1);
                }
                if (this.dialogLine3 != null) {
                    this.textRenderer.drawString(this.graphics, this.fonts[3], this.dialogLine3, 120, 136, 65536, -1);
                }
            }
            this.drawButtons();
            // Reapplying the dialog's soft keys on every frame keeps them in force while the
            // dialog is shown.
            this.setSoftKeys(this.dialogSoftKeyLeft, this.dialogSoftKeyRight);
        }
        catch (Exception ex) {}
    }

    private void paintHelpTopics() {
        this.drawBackground();
        this.drawMenuCards();
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        if (this.helpBox != null) {
            this.helpBox.paint(this.graphics);
        }
        if (this.nameInput != null) {
            this.nameInput.paint(this.graphics);
        }
        if (this.bottomPanel != null) {
            this.bottomPanel.paint(this.graphics);
        }
        this.drawButtons();
    }

    private void paintHelpText() {
        this.drawBackground();
        // helpBox must be set before screen 11 is painted, since this line runs ahead of the null
        // check below.
        this.helpBox.selectedIndex = -1;
        this.graphics.translate(0, 25);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        if (this.helpBox != null) {
            this.helpBox.paint(this.graphics);
        }
        if (this.nameInput != null) {
            this.nameInput.paint(this.graphics);
        }
        if (this.bottomPanel != null) {
            this.bottomPanel.paint(this.graphics);
        }
        this.graphics.translate(0, -25);
        this.drawButtons();
    }

    /**
     * Every translate is undone before the next line except the first +25, which the final -25
     * removes, so aboutLines[1] is effectively drawn at y 71 and drawButtons runs at the original
     * origin.
     */
    private void paintAbout() {
        this.drawBackground();
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.aboutLines[0], 120, 50, 16842752, -1);
        this.graphics.translate(0, 25);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.aboutLines[1], 120, 46, 65536, -1);
        this.graphics.translate(0, 7);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.aboutLines[2], 120, 60, 65536, -1);
        this.graphics.translate(0, -7);
        this.graphics.translate(0, 10);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.aboutLines[3], 120, 74, 65536, -1);
        this.graphics.translate(0, -10);
        this.graphics.translate(0, 15);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.aboutLines[4], 120, 88, 65536, -1);
        this.graphics.translate(0, -15);
        this.graphics.translate(0, 15);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.aboutLines[5], 120, 118, 65536, -1);
        this.graphics.translate(0, -15);
        this.graphics.translate(0, 20);
        this.textRenderer.drawString(this.graphics, this.fonts[3], this.versionLabel, 120, 134, 65536, -1);
        this.graphics.translate(0, -20);
        this.graphics.translate(0, 20);
        this.textRenderer.drawString(this.graphics, this.fonts[2], TextBundle.aboutLines[7], 120, 170, 65536, -1);
        this.graphics.translate(0, -20);
        this.graphics.translate(0, 20);
        this.textRenderer.drawString(this.graphics, this.fonts[2], TextBundle.aboutLines[8], 120, 185, 65536, -1);
        this.graphics.translate(0, -20);
        this.graphics.translate(0, 23);
        this.textRenderer.drawString(this.graphics, this.fonts[2], TextBundle.aboutLines[9], 120, 200, 65536, -1);
        this.graphics.translate(0, -23);
        this.graphics.translate(0, -25);
        this.drawButtons();
    }

    private void paintStatistics() {
        this.drawBackground();
        this.drawMenuCards();
        // Three statistics: label indices 3, 4 and 2 with gamesPlayed, gamesWon and totalPoints,
        // each value right of its label at x 190.
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.statLabels[3], 40, 70, 0, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], Integer.toString(this.gamesPlayed), 190, 70, 524288, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.statLabels[4], 40, 90, 0, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], Integer.toString(this.gamesWon), 190, 90, 524288, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.statLabels[2], 40, 110, 0, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], Integer.toString(this.totalPoints), 190, 110, 524288, -1);
        this.drawButtons();
    }

    private void paintMoreGames() {
        try {
            // Screen 27 paints nothing until moreGamesImage exists.
            if (this.moreGamesImage != null) {
                this.graphics.setColor(0, 0, 0);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.graphics.drawImage(this.moreGamesImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawButtons();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Paints the splash and a progress bar. When the canvas is not shown yet, it asks for another
     * try through timer 3 after 400 ms.
     */
    private void paintLoading() {
        try {
            if (!this.isShown()) {
                this.startTimer(3, 400);
                return;
            }
            if (this.splashImage != null) {
                this.graphics.setColor(-1238227);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.graphics.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                this.graphics.setColor(-1238227);
                this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawString("Loading...", this.screenWidth / 2, this.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                System.out.println("i am here at loding ");
            }
            this.graphics.translate(25, 30);
            if (this.loadingTotal > 0) {
                // The fill grows with the steps done. With 27 steps in total and 9 done, it is 120
                // * 9 / 27 = 40 pixels wide.
                int fillWidth = 120 * GameScreen.loadingStep / this.loadingTotal;
                this.graphics.setColor(-12303292);
                this.graphics.fillRect(25, 130, 137, 12);
                this.graphics.setColor(-327851);
                this.graphics.fillRect(25, 130, fillWidth, 12);
            }
            this.graphics.translate(-25, -30);
        }
        catch (Exception ex) {
        }
    }

    private void paintSoundQuestion() {
        this.drawBackground();
        this.drawMenuCards();
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.soundQuestion, 120, 80, 65536, -1);
        this.drawButtons();
    }

    private void paintPlayerChoice() {
        this.drawBackground();
        this.drawMenuCards();
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        this.drawButtons();
    }

    private void animateMenuCards() {
        this.refresh();
        // Each call raises menuCardCount by three, with refreshes 50 ms apart, so drawMenuCards draws
        // more images. Interruptions of the sleep are ignored.
        ++this.menuCardCount;
        this.refresh();
        try {
            Thread.sleep(50L);
        }
        catch (InterruptedException ex) {
        }
        ++this.menuCardCount;
        this.refresh();
        try {
            Thread.sleep(50L);
        }
        catch (InterruptedException ex) {
        }
        ++this.menuCardCount;
        this.refresh();
    }

    private void drawMenuCards() {
        // Draws menuCards[0] through [menuCardCount+1] at the same spot, so menuCardCount 2 draws
        // indices 0 to 3. Each index past 3 throws, and each throw is caught and printed alone, so
        // earlier images stay drawn.
        for (int i = 0; i <= this.menuCardCount + 1; ++i) {
            try {
                this.graphics.drawImage(this.menuCards[i], 183, 231, Graphics.TOP | Graphics.LEFT);
            }
            catch (Exception ex) {
                System.out.println("DrawBachgroundCardsImage" + ex);
            }
        }
    }

    /**
     * Every menu screen starts with this: the back image, a filled panel, and a strip further
     * down. It also clears loadingShown.
     */
    private void drawBackground() {
        loadingShown = false;
        if (this.backImage != null) {
            this.graphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        this.graphics.setColor(-16777216 + (214 << 16) + 6144 + 49);
        this.graphics.fillRect(0, 47, this.screenWidth, 273);
        this.graphics.setColor(-2746319);
        this.graphics.fillRect(0, 340, this.screenWidth, 12);
    }

    /**
     * Paints one full frame. Soft key ids are collected during the pass and applied once at the
     * end, so the last dialog to assign them wins. Nothing is drawn while backgroundImage is null.
     * memorySamples must hold at least four entries, because slot 3 receives a free-memory sample
     * after a collection on every frame.
     */
    private void paintGame() {
        int leftSoftKey = -1;
        int rightSoftKey = -1;
        System.gc();
        memorySamples[3] = runtime.freeMemory();
        if (backgroundImage == null) {
            return;
        }
        try {
            paintBackground();
            // A called last card is shown as an outline around the call button.
            if (lastCardCallPressed == 1) {
                graphics.translate(0, 20);
                graphics.setColor(-256);
                graphics.drawRect(194, 126, 36, 27);
                graphics.translate(0, -20);
            }
            graphics.translate(0, 10);
            // the three opponents, in turn order after the local seat
            for (int slot = 0; slot < 3; slot++) {
                // This maps a screen slot to a seat, wrapping with & 3. For example, with
                // activePlayer 2, slots 0, 1 and 2 show seats 3, 0 and 1.
                int seat = (slot + activePlayer + 1) & 3;
                // Only seats whose state is above 0 are drawn.
                if (players[seat] != null && players[seat].state > 0) {
                    fonts[0].color = -1;
                    int avatarX = CardTable.avatarX[slot];
                    int avatarY = CardTable.avatarY[slot];
                    if (avatarImages[seat] != null) {
                        if (turnPlayer == seat) {
                            // The highlight is drawn first, so the avatar covers it where they
                            // overlap.
                            GameScreen.drawRegion(graphics, avatarHighlights[avatarImageIds[seat]], 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                        }
                        GameScreen.drawRegion(graphics, avatarImages[seat], 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                    } else if (blankAvatar != null) {
                        if (turnPlayer == seat) {
                            GameScreen.drawRegion(graphics, avatarHighlights[0], 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                        }
                        GameScreen.drawRegion(graphics, blankAvatar, 0, 0, 65, 75, 0, avatarX, avatarY, 20);
                    }
                    int badgeCards;
                    int cardCount = badgeCards = players[seat].cardCount;
                    if (badgeCards > 0) {
                        // card count bubble, widened with the number of cards
                        if (badgeCards > 17) {
                            badgeCards = 17;
                        }
                        // The count bubble widens two pixels per card up to 17 cards; 5 cards give
                        // 14 + 8 = 22 pixels and 17 or more give 46.
                        int badgeWidth = 14 + 2 * (badgeCards - 1);
                        int badgeX = CardTable.badgeX[slot] - badgeWidth / 2;
                        int badgeY = CardTable.badgeY[slot];
                        GameScreen.drawRegion(graphics, tableSprites, 0, 80, badgeWidth, 24, 0, badgeX, badgeY, 20);
                        if (turnPlayer == seat) {
                            graphics.setColor(-16711936);
                            graphics.drawRect(badgeX, badgeY, badgeWidth, 24);
                        }
                        int countX = CardTable.badgeX[slot] - 9;
                        badgeY += 11;
                        GameScreen.drawRegion(graphics, tableSprites, 44, 6, 18, 15, 0, countX, badgeY, 20);
                        badgeY += 2;
                        fonts[0].color = -16777216;
                        textRenderer.drawString(graphics, fonts[0], Integer.toString(cardCount), countX + 9, badgeY, 65536);
                    }
                    int plateX = CardTable.plateX[slot];
                    int plateY = CardTable.plateY[slot];
                    // Source row 41 holds the highlighted plate; the turn seat gets it and a name
                    // colour of its own.
                    int plateSrcY = 27;
                    int nameColor = -1;
                    if (turnPlayer == seat) {
                        plateSrcY = 41;
                        nameColor = -16777216;
                    }
                    graphics.translate(0, -13);
                    GameScreen.drawRegion(graphics, tableSprites, 0, plateSrcY, 60, 14, 0, plateX, plateY, 20);
                    int nameY = CardTable.nameY[slot];
                    // With displayMode 1 the plate shows the seat's score in place of its name.
                    if (displayMode == 1) {
                        textRenderer.drawString(graphics, fonts[0], Integer.toString(players[seat].totalScore), plateX + 30, nameY, 65536, nameColor);
                    } else {
                        textRenderer.drawString(graphics, fonts[0], plateNames[seat], plateX + 30, nameY, 65536, nameColor);
                    }
                    graphics.translate(0, 13);
                }
            }
            graphics.translate(0, -10);
            // This clamp writes back into the turnBarSegments field, so values above 12 are lost after
            // the first frame.
            if (turnBarShown) {
                GameScreen.drawRegion(graphics, tableSprites, 68, 29, 11, 50, 0, 184, 213, 20);
                int segmentY = 259;
                if (turnBarSegments > 12) {
                    turnBarSegments = 12;
                }
                if (turnBarSegments > 0) {
                    int segmentSrcY;
                    // Style 1, another seat's turn, takes its segments from sprite row 79.
                    if (barStyle == 1) {
                        segmentSrcY = 79;
                    } else {
                        segmentSrcY = 26;
                    }
                    // Segments stack upward four pixels apart from y 259, so 12 segments reach up
                    // to y 215.
                    for (int segment = 0; segment < turnBarSegments; segment++) {
                        GameScreen.drawRegion(graphics, tableSprites, 68, segmentSrcY, 9, 3, 0, 185, segmentY, 20);
                        segmentY -= 4;
                    }
                }
            }
            graphics.translate(0, 30);
            byte ownSeat = activePlayer;
            if (players[ownSeat] != null) {
                int avatarX = CardTable.avatarX[3];
                int avatarY = CardTable.avatarY[3];
                if (avatarImages[ownSeat] != null) {
                    if (turnPlayer == ownSeat) {
                        // The local avatar is cropped four pixels on the left, drawing 61 of its
                        // 65 columns.
                        GameScreen.drawRegion(graphics, avatarHighlights[avatarImageIds[ownSeat]], 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                    }
                    GameScreen.drawRegion(graphics, avatarImages[ownSeat], 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                } else if (blankAvatar != null) {
                    if (turnPlayer == ownSeat) {
                        GameScreen.drawRegion(graphics, avatarHighlights[0], 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                    }
                    GameScreen.drawRegion(graphics, blankAvatar, 4, 0, 61, 75, 0, avatarX, avatarY, 20);
                }
                int plateX = CardTable.plateX[3];
                int plateY = CardTable.plateY[3];
                int plateSrcY = 27;
                int nameColor = -1;
                if (turnPlayer == ownSeat) {
                    plateSrcY = 41;
                    nameColor = -16777216;
                }
                GameScreen.drawRegion(graphics, tableSprites, 0, plateSrcY, 60, 14, 0, plateX, plateY, 20);
                int nameY = CardTable.nameY[3];
                if (displayMode == 1) {
                    textRenderer.drawString(graphics, fonts[0], Integer.toString(players[ownSeat].totalScore), plateX + 30, nameY, 65536, nameColor);
                } else {
                    textRenderer.drawString(graphics, fonts[0], plateNames[ownSeat], plateX + 30, nameY, 65536, nameColor);
                }
                // The hand panel gets one colour pair on the local turn and another otherwise.
                if (turnPlayer == activePlayer) {
                    graphics.setColor(-16768886);
                    graphics.fillRect(74, 183, 92, 49);
                    graphics.setColor(-256);
                    graphics.drawRect(74, 183, 91, 48);
                } else {
                    graphics.setColor(-16777142);
                    graphics.fillRect(74, 183, 92, 49);
                    graphics.setColor(-7051198);
                    graphics.drawRect(74, 183, 91, 48);
                }
                GameScreen.drawRegion(graphics, tableSprites, 70, 21, 7, 5, 0, 114, 180, 20);
                textRenderer.drawString(graphics, fonts[1], Integer.toString(players[activePlayer].totalScore), 226, 212, 65536, -1);
                int handSize = players[ownSeat].cardCount;
                textRenderer.drawString(graphics, fonts[1], Integer.toString(handSize), 226, 185, 65536, -16777216);
                synchronized (players[ownSeat].cards) {
                    if (handSize > 0) {
                        // up to two cards left of the cursor, the selected card and up to three to the right
                        if (cursorIndex > 1) {
                            curValue = players[ownSeat].cards[cursorIndex - 2];
                            if (handHidden) {
                                curValue = 0;
                            }
                            drawCard(curValue, CardTable.handCardX[0], CardTable.handCardY[0], 0);
                        }
                        if (cursorIndex > 0) {
                            curValue = players[ownSeat].cards[cursorIndex - 1];
                            if (handHidden) {
                                curValue = 0;
                            }
                            drawCard(curValue, CardTable.handCardX[1], CardTable.handCardY[1], 0);
                        }
                        if (cursorIndex >= 0) {
                            curValue = players[ownSeat].cards[cursorIndex];
                            cursorPlayable = isPlayable(curValue);
                            if (handHidden) {
                                drawCard(0, CardTable.handCardX[2], CardTable.handCardY[2], 0);
                            } else if (lastMessage == 3 && cursorPlayable == 1 && turnPlayer == activePlayer) {
                                drawCard(curValue, CardTable.handCardX[2], CardTable.handCardY[2] - 10, 0);
                            } else {
                                drawCard(curValue, CardTable.handCardX[2], CardTable.handCardY[2], 0);
                            }
                        }
                        // Soft keys for the local turn: left 9 only when the selected card is
                        // playable, right 8 when the turn offers action 5 and 10 otherwise.
                        if (lastMessage == 3 && turnPlayer == activePlayer && !pleaseWaitShown) {
                            if (cursorPlayable == 0) {
                                if (offeredActions[0] == 5) {
                                    leftSoftKey = -1;
                                    rightSoftKey = 8;
                                } else {
                                    leftSoftKey = -1;
                                    rightSoftKey = 10;
                                }
                            } else if (offeredActions[0] == 5) {
                                leftSoftKey = 9;
                                rightSoftKey = 8;
                            } else {
                                leftSoftKey = 9;
                                rightSoftKey = 10;
                            }
                        }
                        if (cursorIndex + 1 < players[ownSeat].cardCount) {
                            curValue = players[ownSeat].cards[cursorIndex + 1];
                            if (handHidden) {
                                curValue = 0;
                            }
                            drawCard(curValue, CardTable.handCardX[3], CardTable.handCardY[3], 0);
                        }
                        if (cursorIndex + 2 < players[ownSeat].cardCount) {
                            curValue = players[ownSeat].cards[cursorIndex + 2];
                            if (handHidden) {
                                curValue = 0;
                            }
                            drawCard(curValue, CardTable.handCardX[4], CardTable.handCardY[4], 0);
                        }
                        if (cursorIndex + 3 < players[ownSeat].cardCount) {
                            curValue = players[ownSeat].cards[cursorIndex + 3];
                            if (handHidden) {
                                curValue = 0;
                            }
                            // The rightmost card is clipped to 14 pixels wide through drawCard's
                            // maxWidth.
                            drawCard(curValue, CardTable.handCardX[5], CardTable.handCardY[5], 14);
                        }
                    }
                    // The arrows show only when there are cards off the visible window on that
                    // side.
                    if (cursorIndex > 0) {
                        GameScreen.drawRegion(graphics, tableSprites, 75, 84, 5, 10, 0, 69, 202, 20);
                    }
                    if (cursorIndex < players[ownSeat].cardCount - 1) {
                        GameScreen.drawRegion(graphics, tableSprites, 69, 84, 5, 10, 0, 166, 202, 20);
                    }
                }
            }
            graphics.translate(0, -30);
            graphics.translate(0, 20);
            int count;
            // draw pile, stacked thicker the more cards are left of the 108
            if ((count = 108 - shownDeckPos) > 0) {
                drawCard(0, 74, 118, 0);
                if (count > 20) {
                    drawCard(0, 76, 118, 0);
                    if (count > 40) {
                        drawCard(0, 78, 118, 0);
                        if (count > 80) {
                            drawCard(0, 80, 118, 0);
                        }
                    }
                }
            }
            // A shownDiscard of 0 means there is no discard to show.
            if (shownDiscard > 0) {
                drawCard(shownDiscard, 138, 118, 0);
            }
            if (direction == 0) {
                GameScreen.drawRegion(graphics, tableSprites, 67, 9, 14, 11, 0, 11, 130, 20);
            } else {
                GameScreen.drawRegion(graphics, tableSprites, 67, 0, 14, 9, 0, 42, 131, 20);
            }
            // The pointer position is read inside the 20 px offset, so movingCardY is relative to
            // that shifted origin.
            if (cardMoving) {
                int x = this.movingCardX;
                int y = this.movingCardY;
                GameScreen.drawRegion(graphics, tableSprites, 0, 80, 14, 24, 0, x, y, 20);
            }
            graphics.translate(0, -20);
            if (seatMarkerShown) {
                byte markerIndex = this.markerSeat;
                int markerX = CardTable.markerX[markerIndex];
                int markerY = CardTable.markerY[markerIndex];
                int srcX = CardTable.markerSrcX[markerType];
                int srcY = CardTable.markerSrcY[markerType];
                if (markerSprites != null) {
                    GameScreen.drawRegion(graphics, markerSprites, srcX, srcY, 53, 22, 0, markerX, markerY, 20);
                }
            }
            // Game over keeps soft keys 3 and 4 even if a later dialog sets others this frame.
            if (gameOverNotice) {
                leftSoftKey = 3;
                rightSoftKey = 4;
            }
            // A menu or text page replaces every other dialog and the warning bar for this
            // frame.
            if (!gameMenuOpen && !keysPageOpen) {
                if (exitMode) {
                    paintMessageBox();
                    leftSoftKey = 0;
                    rightSoftKey = 5;
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmTitle, 118, 72, 16842752, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmLine1, 120, 108, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmLine2, 120, 128, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.confirmLine3, 120, 148, 65536, -1);
                } else {
                    if (roundResultsNotice) {
                        leftSoftKey = 0;
                        rightSoftKey = -1;
                    }
                    if (choosingColor) {
                        leftSoftKey = -1;
                        rightSoftKey = -1;
                    }
                    if (choosingColor) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.colorPickTitle, 120, 73, 16843008, -1);
                        if (colorPickImage != null) {
                            GameScreen.drawRegion(graphics, colorPickImage, 0, 0, 53, 53, 0, 92, 103, 20);
                            textRenderer.drawString(graphics, fonts[3], TextBundle.colorPickHint, 118, 160, 65536, -1);
                        }
                    }
                    // Only entries above 0 are drawn, packed left in 35 px steps. For example, {0,
                    // 5, 0, 7} puts cards at x 58 and 93. noticeCards needs at least four entries
                    // here.
                    if (drawFourNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.drawFourTitle, 120, 73, 16843008, -1);
                        int shown = 0;
                        for (int card = 0; card < 4; card++) {
                            curValue = noticeCards[card];
                            if (curValue > 0) {
                                drawCard(curValue, 58 + 35 * shown, 110, 0);
                                shown++;
                            }
                        }
                        if (shown > 0) {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.cardsShownText, 120, 163, 65536, -1);
                        } else {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.noCardsText, 120, 163, 65536, -1);
                        }
                        leftSoftKey = 0;
                    }
                    // This reads the same noticeCards array but only its first two entries, packed
                    // from x 90 in 32 px steps.
                    if (drawTwoNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.drawTwoTitle, 120, 73, 16843008, -1);
                        int shown = 0;
                        for (int card = 0; card < 2; card++) {
                            curValue = noticeCards[card];
                            if (curValue > 0) {
                                drawCard(curValue, 90 + 32 * shown, 110, 0);
                                shown++;
                            }
                        }
                        if (shown > 0) {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.cardsShownText, 120, 163, 65536, -1);
                        } else {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.noCardsText, 120, 163, 65536, -1);
                        }
                        leftSoftKey = 0;
                    }
                    if (roundResultsNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.resultsTitle, 120, 73, 16843008, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.pointsHeader, 123, CardTable.resultPointsY[4], 16842752, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.scoreHeader, 178, CardTable.resultScoreY[4], 16842752, -1);
                        for (count = 0; count < 4; count++) {
                            textRenderer.drawString(graphics, fonts[1], resultNames[count], 39, CardTable.resultNameY[count], 0, -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].roundScore), 123, CardTable.resultPointsY[count], 65536,
                                    -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].totalScore), 178, CardTable.resultScoreY[count], 65536,
                                    -1);
                            textRenderer.drawString(graphics, fonts[1], resultNames[count], 39, CardTable.resultNameY[count], 0, -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].roundScore), 123, CardTable.resultPointsY[count], 65536,
                                    -1);
                            textRenderer.drawString(graphics, fonts[1], Integer.toString(players[count].totalScore), 178, CardTable.resultScoreY[count], 65536,
                                    -1);
                        }
                    }
                    if (gameOverNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.gameOverTitle, 120, 73, 16843008, -1);
                        textBuffer.setLength(0);
                        int shown = 0;
                        // The winner's name comes from playerNames, indexed by gameWinner, so
                        // gameWinner has to be 0..3.
                        String name = playerNames[gameWinner];
                        textBuffer.append(name).append(TextBundle.nameSuffix);
                        int lineWidth = fonts[2].stringWidth(textBuffer.toString(), 0);
                        int ellipsisWidth = fonts[2].stringWidth("..", 0);
                        // A line wider than 234 pixels is rebuilt with a shorter name plus "..".
                        if (lineWidth > 234) {
                            // shorten the name until the line fits
                            while (fonts[0].stringWidth(textBuffer.toString(), 0) + ellipsisWidth > 234) {
                                name = name.substring(0, name.length() - 1);
                                textBuffer.setLength(0);
                                textBuffer.append(name).append(TextBundle.nameSuffix);
                            }
                            textBuffer.setLength(0);
                            textBuffer.append(name).append("..").append(TextBundle.nameSuffix);
                        }
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 113, 65536, -1);
                        textBuffer.setLength(0);
                        textBuffer.append(TextBundle.valuePrefix).append(winnerPoints).append(TextBundle.valueSuffix);
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 133, 65536, -1);
                        textBuffer.setLength(0);
                        textBuffer.append(TextBundle.messageFooter);
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 153, 65536, -1);
                    }
                    if (skipNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.skipTitle, 120, 73, 16843008, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.skipLine1, 120, 115, 65536, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.skipLine2, 120, 135, 16843008, -1);
                        leftSoftKey = 0;
                    }
                    if (caughtNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.caughtTitle, 120, 72, 16843008, -1);
                        textBuffer.setLength(0);
                        // markerSeat here is the raw seat from readCaughtMessage, so it indexes
                        // players directly.
                        textBuffer.append(players[markerSeat].name).append(TextBundle.caughtNameSuffix);
                        textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 100, 65536, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.caughtLine1, 120, 120, 65536, -1);
                        textRenderer.drawString(graphics, fonts[3], TextBundle.caughtLine2, 120, 140, 65536, -1);
                        leftSoftKey = 0;
                    }
                    if (caughtSelfNotice) {
                        paintMessageBox();
                        textRenderer.drawString(graphics, fonts[3], TextBundle.caughtTitle, 120, 72, 16843008, -1);
                        int shown = 0;
                        for (int card = 0; card < 2; card++) {
                            curValue = noticeCards[card];
                            if (curValue > 0) {
                                drawCard(curValue, 90 + 32 * shown, 110, 0);
                                shown++;
                            }
                        }
                        if (shown > 0) {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.caughtCardsText, 120, 163, 65536, -1);
                        } else {
                            textRenderer.drawString(graphics, fonts[3], TextBundle.noCardsText, 120, 163, 65536, -1);
                        }
                        leftSoftKey = 0;
                    }
                    // The warning bar is drawn over the hand panel.
                    if (pleaseWaitShown) {
                        graphics.setColor(-3390464);
                        graphics.fillRect(45, 202, 150, 22);
                        graphics.setColor(-16777216);
                        graphics.drawRect(45, 202, 150, 22);
                        textRenderer.drawString(graphics, fonts[1], TextBundle.warningText, 120, 206, 65536, -256);
                    }
                }
            } else {
                if (gameMenuOpen && menu != null) {
                    paintMessageBox();
                    textRenderer.drawString(graphics, fonts[3], TextBundle.gameMenuTitle, 120, 72, 16842752, -1);
                    menu.paint(graphics);
                    leftSoftKey = 0;
                    rightSoftKey = 5;
                }
                if (keysPageOpen) {
                    paintMessageBox();
                    textRenderer.drawString(graphics, fonts[3], TextBundle.keysPage[1], 120, 72, 16842752, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.keysPage[2], 120, 100, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.keysPage[3], 120, 117, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.keysPage[4], 120, 134, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.keysPage[5], 120, 151, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.keysPage[6], 120, 168, 65536, -1);
                    leftSoftKey = 0;
                    rightSoftKey = 1;
                }
            }
            // The hidden-hand overlay is painted after every dialog so it covers them, and it
            // clears both soft keys. Without handOverEnabled it shows the pause text and records
            // that the pause was shown.
            if (handHidden) {
                paintMessageBox();
                if (handOverEnabled) {
                    textBuffer.setLength(0);
                    textBuffer.append(players[activePlayer].name);
                    textRenderer.drawString(graphics, fonts[3], textBuffer.toString(), 120, 71, 16843008, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.handOverLine1, 120, 104, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.handOverLine2, 120, 124, 65536, -1);
                    leftSoftKey = -1;
                    rightSoftKey = -1;
                } else {
                    textRenderer.drawString(graphics, fonts[3], TextBundle.pauseTitle, 118, 72, 16842752, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine1, 118, 109, 65536, -1);
                    textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine2, 118, 129, 65536, -1);
                    pauseShown = true;
                    leftSoftKey = -1;
                    rightSoftKey = -1;
                }
            }
            if (pauseRequested) {
                paintMessageBox();
                textRenderer.drawString(graphics, fonts[3], TextBundle.pauseTitle, 118, 72, 16842752, -1);
                textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine1, 118, 109, 65536, -1);
                textRenderer.drawString(graphics, fonts[3], TextBundle.pauseLine2, 118, 129, 65536, -1);
                pauseShown = true;
            }
            // With dialogOpen set, neither the soft keys nor the buttons are updated this frame.
            if (!dialogOpen) {
                setSoftKeys(leftSoftKey, rightSoftKey);
                drawButtons();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Draws a 29 by 45 card at x, y. A maxWidth above 0 clips both the frame and the face, which
     * is how the rightmost hand card is shown partly.
     */
    private void drawCard(int card, int x, int y, int maxWidth) {
        int width = 29;
        int srcY = 0;
        if (maxWidth > 0 && 29 > maxWidth) {
            width = maxWidth;
        }
        // 0 is a face-down card
        if (card == 0) {
            if (cardFrames != null) {
                GameScreen.drawRegion(graphics, cardFrames, CardTable.cardFrameSrcX[5], srcY, width, 45, 0, x, y, 20);
            }
            return;
        }
        // Ids 1..116 use row card of CardTable.cardSprites: entries 0 and 1 are the face offset, 2
        // to 5 the face source rectangle, 6 to 9 the corner mark, and 10 the frame index.
        if (card > 0 && card < 117) {
            short frame = CardTable.cardSprites[card][10];
            if (cardFrames != null) {
                GameScreen.drawRegion(graphics, cardFrames, CardTable.cardFrameSrcX[frame], srcY, width, 45, 0, x, y, 20);
            }
            short faceX = CardTable.cardSprites[card][0];
            short faceY = CardTable.cardSprites[card][1];
            short faceSrcX = CardTable.cardSprites[card][2];
            short faceSrcY = CardTable.cardSprites[card][3];
            int faceWidth = CardTable.cardSprites[card][4];
            short faceHeight = CardTable.cardSprites[card][5];
            // The face is clipped to the visible width; with faceX 5, face width 20 and maxWidth
            // 14 it becomes 9.
            if (maxWidth > 0 && faceX + faceWidth > maxWidth) {
                faceWidth = maxWidth - faceX;
            }
            short markSrcX = CardTable.cardSprites[card][6];
            short markSrcY = CardTable.cardSprites[card][7];
            short markWidth = CardTable.cardSprites[card][8];
            short markHeight = CardTable.cardSprites[card][9];
            if (cardFaces != null) {
                GameScreen.drawRegion(graphics, cardFaces, faceSrcX, faceSrcY, faceWidth, faceHeight, 0, x + faceX, y + faceY, 20);
                GameScreen.drawRegion(graphics, cardFaces, markSrcX, markSrcY, markWidth, markHeight, 0, x + 3, y + 2, 20);
            }
        }
    }
	/**
	 * The splash waits for two things: keyReceived from a -5 event, and waitElapsed from a timer 2
	 * tick or any ordinary key.
	 */
	boolean keyReceived;
	boolean waitElapsed;

	/**
	 * Leaves the splash through applyChoice only once both flags are set, in either order. -99
	 * returns false, while -6, -3 and -2 are consumed without effect.
	 */
	private boolean handleLoadingKey(int keyCode) {
		switch (keyCode) {
			case -99:
				return false;
			case -6:
				return true;
			case -5:
				keyReceived = true;
				if (waitElapsed) {
					break;
				}
				return false;
			case -4:
				if (super.timerId == 2) {
					waitElapsed = true;
					stopTimer(2);
					if (keyReceived) {
						break;
					}
				}
				return false;
			case -3:
			case -2:
				return true;
			default:
				waitElapsed = true;
				if (keyReceived) {
					break;
				}
				return false;
		}
		return applyChoice();
	}

	private boolean applyChoice() {
		// If no options can be loaded, the game goes to state 2 when no sound is available and to
		// state 1 otherwise. With options loaded, a missing user name always sends it to
		// state 2.
		if (loadOptions()) {
			// clearUnsavedName loads the stored profile, which may set playerNames[0] to null.
			clearUnsavedName();
			if (playerNames[0] == null) {
				goToState(2, false);
				return true;
			}
			switch (playAsMode) {
				case 0:
					guestNamed = true;
					playerNames[0] = TextBundle.defaultName;
					goToState(5, false);
					break;
				case 1:
					guestNamed = false;
					goToState(5, false);
					break;
				case 2:
					goToState(2, false);
					break;
				default:
					break;
			}
		} else if (!DeviceState.soundAvailable) {
			goToState(2, false);
		} else {
			goToState(1, false);
		}
		return true;
	}

	/**
	 * -24 or -1 turns sound on (volume 1), and -2 turns it off; both save the options and go to
	 * the player choice screen.
	 */
	private boolean handleSoundQuestionKey(int keyCode) {
		if (keyCode != -3 && keyCode != -2 && keyCode != 37 && keyCode != -1 && keyCode != -24) {
			return false;
		}
		switch (keyCode) {
			case -24:
			case -1:
				DeviceState.volume = 1;
				break;
			// Opening the menu does not save, so the sound level keeps its current value.
			case -3:
				openExitDialog();
				return true;
			case -2:
				DeviceState.volume = 0;
				break;
			case 37:
				return true;
			default:
				break;
		}
		saveOptions(true);
		goToState(2, false);
		return true;
	}

	/**
	 * Item 0 is the profile: with no name yet it goes to name entry (state 3), otherwise to the
	 * play-as screen (4). Item 1 plays as the guest.
	 */
	private boolean handlePlayerChoiceKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				if (menu.selectedId() == 0) {
					guestNamed = false;
					if (playerNames[0] == null) {
						goToState(3, false);
					} else {
						goToState(4, false);
					}
				} else {
					guestNamed = true;
					playerNames[0] = TextBundle.defaultName;
					goToState(4, false);
				}
				return true;
			case -3:
			case -2:
				openExitDialog();
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Name entry with a self-closing error dialog. While the dialog is open, the closing keys and
	 * its timer 4 tick dismiss it and everything else is unhandled.
	 */
	private boolean handleNameEntry(int keyCode) {
		if (dialogOpen) {
			switch (keyCode) {
				case -24:
				case -3:
				case -2:
				case -1:
					dialogActive = false;
					dialogOpen = false;
					dialogState = 0;
					setSoftKeys(0, 1);
					return true;
				case -4:
					if (super.timerId == 4) {
						dialogActive = false;
						dialogOpen = false;
						dialogState = 0;
						setSoftKeys(0, 1);
						return true;
					}
					// A tick from another timer falls through to the -4 case below, which returns
					// false because timerId is not 4.
					break;
				default:
					return false;
			}
		}
		// -3 stays the result when the field is inactive, which lets -3 and -2 below leave for the
		// player choice screen.
		int result = -3;
		if (nameInputActive) {
			result = nameInput.handleKey(keyCode);
		}
		switch (keyCode) {
			case -24:
			case -1:
				if (!busy) {
					seatAvatars[0] = editAvatar;
					boolean valid = true;
					int length;
					// Accepted names are 3 to 12 characters inclusive. For example, "Al" is
					// refused and "Alexandra" is taken. The avatar was already stored above,
					// so it is kept even when the name is refused.
					if ((length = nameInput.text.length()) >= 3 && length <= 12) {
						enteredName = nameInput.text;
					} else {
						valid = false;
					}
					if (valid) {
						playerNames[0] = enteredName;
						playerName = enteredName;
						savePlayers();
						goToState(4, false);
					} else {
						dialogLine1 = TextBundle.errorLine1;
						dialogLine2 = TextBundle.errorLine2;
						dialogLine3 = null;
						dialogTitle = TextBundle.errorTitle;
						setDialogSoftKeys(0, -1);
						setSoftKeys(0, -1);
						dialog = null;
						dialogOpen = true;
						dialogActive = true;
						startTimer(4, 2000);
						playSound(6, 1);
					}
					return true;
				}
				break;
			case -23:
				// -23 and -20 both move focus between field 0, the name panel, and field 2, the
				// avatar picker. The code leaves field 1 with neither one focused.
				if (nameStep == 0) {
					nameStep = 2;
					nameInputActive = false;
					nameInput.active = false;
				} else {
					nameStep = 1;
					nameInputActive = false;
					nameInput.active = false;
					nameStep = 0;
					nameInputActive = true;
					nameInput.active = true;
				}
				return true;
			case -22:
				if (nameStep == 2) {
					// Avatar ids wrap around over 0 to 12, so there are 13 avatars.
					if (editAvatar < 12) {
						editAvatar++;
					} else {
						editAvatar = 0;
					}
					loadAvatarImage(editAvatar);
				}
				return true;
			case -21:
				if (nameStep == 2) {
					if (editAvatar > 0) {
						editAvatar--;
					} else {
						editAvatar = 12;
					}
					loadAvatarImage(editAvatar);
				}
				return true;
			case -20:
				if (nameStep == 0) {
					nameStep = 1;
					nameInputActive = false;
					nameInput.active = false;
					nameStep = 2;
				} else {
					nameStep = 0;
					nameInputActive = true;
					nameInput.active = true;
				}
				return true;
			case -4:
				if (super.timerId == 4 && dialogActive) {
					dialogActive = false;
					dialogOpen = false;
					setSoftKeys(0, 1);
					return true;
				}
				return false;
			case -3:
			case -2:
				if (result == -3) {
					goToState(2, false);
				}
				break;
			case 34:
				return true;
			case 36:
				return true;
			case 37:
				return true;
			case 38:
				return true;
			case 40:
				return true;
			default:
				break;
		}
		if (result == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Player edit for seats 1 to 3. Confirm accepts names of 3 to 8 characters, so "Bob" passes
	 * and "Alexandra" (9) is refused; a refused name moves the focus to the name field.
	 */
	private boolean handlePlayerEditKey(int keyCode) {
		int result = -3;
		if (nameInputActive) {
			result = nameInput.handleKey(keyCode);
		}
		switch (keyCode) {
			case -24:
			case -1:
				if (result == -3) {
					int length;
					if ((length = nameInput.text.length()) > 2 && length < 9) {
						playerNames[selectedSlot] = nameInput.text;
						humanSeats[selectedSlot] = slotHuman;
						seatAvatars[selectedSlot] = slotAvatar;
						savePlayers();
						goToState(13, false);
					} else {
						slotStep = 1;
						nameInputActive = true;
						nameInput.active = true;
					}
					return true;
				}
				break;
			case -23:
				// slotStep cycles through 0, 1 and 2: 0 is the case toggle, 1 the name panel
				// and 2 the avatar picker. The panel is active only in field 1.
				if (slotStep > 0) {
					slotStep--;
				} else {
					slotStep = 2;
				}
				if (slotStep == 1) {
					nameInputActive = true;
					nameInput.active = true;
				} else {
					nameInputActive = false;
					nameInput.active = false;
				}
				return true;
			case -22:
				if (slotStep == 0) {
					slotHuman = !slotHuman;
				}
				if (slotStep == 2) {
					if (slotAvatar < 12) {
						slotAvatar++;
					} else {
						slotAvatar = 0;
					}
					loadAvatarImage(slotAvatar);
				}
				return true;
			case -21:
				if (slotStep == 0) {
					slotHuman = !slotHuman;
				}
				if (slotStep == 2) {
					if (slotAvatar > 0) {
						slotAvatar--;
					} else {
						slotAvatar = 12;
					}
					loadAvatarImage(slotAvatar);
				}
				return true;
			case -20:
				if (slotStep < 2) {
					slotStep++;
				} else {
					slotStep = 0;
				}
				if (slotStep == 1) {
					nameInputActive = true;
					nameInput.active = true;
				} else {
					nameInputActive = false;
					nameInput.active = false;
				}
				return true;
			case -3:
			case -2:
				if (result == -3) {
					goToState(13, false);
				}
				break;
			case 34:
				return true;
			case 36:
				return true;
			case 37:
				return true;
			case 38:
				return true;
			case 40:
				return true;
			default:
				break;
		}
		if (result == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Avatar choice for the profile. Confirm saves it and returns to options; -3 and -2 return
	 * without saving.
	 */
	private boolean handleAvatarKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				seatAvatars[0] = slotAvatar;
				// currentAvatar keeps the same value as seatAvatars[0] after it is saved.
				currentAvatar = seatAvatars[0];
				savePlayers();
				goToState(9, false);
				return true;
			case -22:
				if (slotAvatar < 12) {
					slotAvatar++;
				} else {
					slotAvatar = 0;
				}
				loadAvatarImage(slotAvatar);
				return true;
			case -21:
				if (slotAvatar > 0) {
					slotAvatar--;
				} else {
					slotAvatar = 12;
				}
				loadAvatarImage(slotAvatar);
				return true;
			case -3:
			case -2:
				goToState(9, false);
				break;
			case 36:
				return false;
			case 37:
				return false;
			case 38:
				return false;
			default:
				break;
		}
		return true;
	}

	/**
	 * -24 or -1 stores mode 0 for a guest or 1 for a named player, and -2 stores 2, so the player
	 * choice screen is shown at the next start. -3 opens the exit dialog.
	 */
	private boolean handlePlayAsKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				if (guestNamed) {
					playAsMode = 0;
					break;
				}
				playAsMode = 1;
				break;
			case -3:
				openExitDialog();
				return true;
			case -2:
				playAsMode = 2;
				break;
			case 37:
				return false;
			default:
				return false;
		}
		saveOptions(true);
		goToState(5, false);
		return true;
	}

	/**
	 * Keys 33, 34 and 35 open the editor for seats 1, 2 and 3; seat 0 is not edited here. Key 34
	 * gives selectedSlot 2.
	 */
	private boolean handlePlayersKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				goToState(15, false);
				return true;
			case -3:
			case -2:
				goToState(15, false);
				return true;
			case 33:
			case 34:
			case 35:
				selectedSlot = (byte) (keyCode - 32);
				goToState(14, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	private boolean handleTargetScoreKey(int keyCode) {
		switch (keyCode) {
			case -24:
			case -1:
				saveOptions(true);
				goToState(15, false);
				return true;
			case -22:
				// targetIndex stays within 0 to 6, the bounds of targetScores, and does not
				// wrap. For example, index 2 gives 500.
				if (targetIndex < 6) {
					targetIndex++;
					targetScore = targetScores[targetIndex];
				}
				return true;
			case -21:
				if (targetIndex > 0) {
					targetIndex--;
					targetScore = targetScores[targetIndex];
				}
				return true;
			case -3:
			case -2:
				// Cancel restores the index saved on entry, so changes made here are dropped.
				targetIndex = savedTargetIndex;
				targetScore = targetScores[targetIndex];
				goToState(15, false);
				return true;
			case 36:
				return false;
			case 37:
				return false;
			case 38:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Menu item ids 0 to 7 lead to new game (15), state 17, statistics (8), options (9), help (7),
	 * about (10), more games, and exit.
	 */
	private boolean handleMainMenuKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				mainMenuChoice = menu.selectedId();
				switch (mainMenuChoice) {
					case 0:
						goToState(15, true);
						break;
					case 1:
						goToState(17, true);
						break;
					case 2:
						goToState(8, true);
						break;
					case 3:
						goToState(9, true);
						break;
					case 4:
						goToState(7, true);
						break;
					case 5:
						goToState(10, true);
						break;
					case 6:
						// moreGamesUrl is compared with the literal text "null". Only when it
						// differs does the static menu open; otherwise the game goes to state 27.
						if (!GameScreen.moreGamesUrl.equals("null")) {
							openMoreGamesDialog();
							break;
						}
						goToState(27, true);
						break;
					case 7:
						openExitDialog();
						break;
					default:
						return false;
				}
				return true;
			case -4:
				if (super.timerId == 2) {
					countdown--;
					if (countdown <= 0) {
						stopTimer(2);
					}
					return true;
				}
				break;
			case -3:
			case -2:
				openExitDialog();
				return true;
			case 37:
				return false;
			default:
				break;
		}
		return false;
	}

	/**
	 * Loads the chosen language's text file, resets playerName to the new default name, and
	 * restarts at the splash (state 0).
	 */
	private boolean handleLanguageKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				languageChoice = menu.selectedId();
				switch (languageChoice) {
					case 0:
						// English
						textBundle = new TextBundle("/bin/eng.bin");
						break;
					case 1:
						// French
						textBundle = new TextBundle("/bin/fre.bin");
						break;
					case 2:
						// Italian
						textBundle = new TextBundle("/bin/ita.bin");
						break;
					case 3:
						// German
						textBundle = new TextBundle("/bin/ger.bin");
						break;
					case 4:
						// Spanish
						textBundle = new TextBundle("/bin/spa.bin");
						break;
					case 5:
						// Portuguese
						textBundle = new TextBundle("/bin/por.bin");
						break;
					default:
						return false;
				}
				playerName = TextBundle.defaultName;
				goToState(0, false);
				return true;
			case -4:
				if (super.timerId == 2) {
					if (countdown <= 0) {
						stopTimer(2);
					}
					return true;
				}
				break;
			case -3:
			case -2:
				openExitDialog();
				return true;
			case 37:
				return false;
			default:
				break;
		}
		return false;
	}

	/**
	 * Confirm opens the text of the highlighted topic (state 11), and -3 or -2 go back.
	 */
	private boolean handleHelpTopicsKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				goToState(11, false);
				return true;
			case -3:
			case -2:
				goToState(super.previousState, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Ids 0 and 1 start the game (state 12), new or continued, through continueRequested; 2 opens
	 * the players list (13) and 3 the target score (16).
	 */
	private boolean handleNewGameKey(int keyCode) {
		if (menu.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -24:
			case -1:
				newGameChoice = menu.selectedId();
				switch (newGameChoice) {
					case 0:
						continueRequested = false;
						goToState(12, true);
						break;
					case 1:
						continueRequested = true;
						goToState(12, true);
						break;
					case 2:
						goToState(13, true);
						break;
					case 3:
						goToState(16, true);
						break;
					default:
						return false;
				}
				return true;
			case -3:
			case -2:
				goToState(5, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Confirm asks first. Confirming the dialog zeroes five counters and saves them, leaving
	 * seat1Wins, maxStreak and minStreak as they are.
	 */
	private boolean handleStatisticsKey(int keyCode) {
		if (dialogOpen) {
			switch (keyCode) {
				case -24:
				case -1:
					// Reset the statistics
					roundsWon = 0;
					gamesWon = 0;
					roundsPlayed = 0;
					totalPoints = 0;
					gamesPlayed = 0;
					savePlayers();
					dialogOpen = false;
					dialogState = 0;
					setSoftKeys(12, 1);
					return true;
				case -3:
				case -2:
					dialogOpen = false;
					dialogState = 0;
					setSoftKeys(12, 1);
					return true;
				case 37:
					return false;
				default:
					break;
			}
		}
		switch (keyCode) {
			case -24:
			case -1:
				dialogLine1 = TextBundle.resetLine1;
				dialogLine2 = TextBundle.resetLine2;
				dialogLine3 = TextBundle.resetLine3;
				dialogTitle = TextBundle.resetTitle;
				setDialogSoftKeys(3, 4);
				dialog = null;
				dialogOpen = true;
				return true;
			case -3:
			case -2:
				goToState(super.previousState, false);
				return true;
			case 37:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Options menu (ids 0 volume, 1 vibration, 2 animation, 3 play as, 4 avatar). Value changes
	 * apply at once; confirm saves and leaves, and cancel reloads the snapshot saved on entry.
	 */
	private boolean handleOptionsKey(int keyCode) {
		int result = menu.handleKey(keyCode);
		int row = menu.selectedId();
		int valueIndex = menu.indexOfId(row);
		int value = menu.values[valueIndex];
		switch (result) {
			case -5:
			case -4:
				switch (row) {
					case 0:
						DeviceState.volume = value;
						DeviceState.applyVolume();
						// A short sound previews the new level, but only when the sound is on.
						if (DeviceState.volume > 0) {
							playSound(12, 1);
						}
						break;
					case 1:
						if (value == 0) {
							vibrationEnabled = false;
							break;
						}
						vibrationEnabled = true;
						vibrate();
						break;
					case 2:
						super.animationSpeed = value;
						break;
					case 3:
						this.playAsMode = value;
						break;
					default:
						break;
				}
				return true;
			case -3:
				return true;
			default:
				switch (keyCode) {
					case -24:
					case -1:
						// Mode 0 switches to the guest name. Mode 1 keeps the profile name, or
						// falls back to the guest name when the profile holds only the default
						// name.
						if (this.playAsMode == 0) {
							guestNamed = true;
							playerNames[0] = TextBundle.defaultName;
						} else if (this.playAsMode == 1) {
							if (playerName.equals(TextBundle.defaultName)) {
								this.playAsMode = 1;
								guestNamed = true;
								playerNames[0] = TextBundle.defaultName;
							} else {
								guestNamed = false;
								playerNames[0] = playerName;
							}
						}
						// A named player reloads the stored profile before the options are saved.
						if (!guestNamed) {
							loadPlayers();
						}
						saveOptions(true);
						// Confirming on item 4 opens the avatar screen instead of going back.
						if (menu.selectedId() == 4) {
							goToState(23, false);
							return true;
						}
						break;
					case -3:
					case -2:
						loadOptions();
						break;
					case 37:
						return false;
					default:
						return false;
				}
				goToState(super.previousState, false);
				return true;
		}
	}

	private boolean handleHelpTextKey(int keyCode) {
		// The helpBox gets the key first. -3 means it consumed the key.
		if (helpBox.handleKey(keyCode) == -3) {
			return true;
		}
		switch (keyCode) {
			case -3:
			case -2:
				goToState(7, false);
				return true;
			default:
				return false;
		}
	}

	public String labelText; // text set by setLabel
	public boolean gameEnded;
	public boolean roundEnded;

	/**
	 * Player edit screen: human/computer toggle, name field and avatar box. The box matching
	 * slotStep is highlighted and shows arrows.
	 */
	private void paintPlayerEdit() {

		drawBackground();

		// slotStep picks the highlighted row: 1 is the name panel, 0 the human toggle box and its
		// arrows, 2 the avatar box.
		if (slotStep == 1) {
			nameInput.fillColor = 0xffaaaaaa;
			nameInput.borderColor = 0xffffff00;
		} else {
			nameInput.fillColor = 0xffcccccc;
			nameInput.borderColor = 0xff000000;
		}

		// draw the box
		if (nameInput != null) {
			nameInput.paint(super.graphics);
		}

		// add title
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.playerTypeTitle, 120, 50,
				65536, 0xffffffff);

		if (slotStep == 0) {
			super.graphics.setColor(0xffaaaaaa);
		} else {
			super.graphics.setColor(0xffcccccc);
		}
		super.graphics.fillRect(70, 70, 100, 16);
		if (slotStep == 0) {
			super.graphics.setColor(0xffffff00);
		} else {
			super.graphics.setColor(0xff000000);
		}
		super.graphics.drawRect(70, 70, 100, 16);

		// add text
		if (slotHuman) {
			super.textRenderer.drawString(super.graphics, super.fonts[1], TextBundle.humanText, 120,
					71, 65536, 0xff000000);
		} else {
			super.textRenderer.drawString(super.graphics, super.fonts[1],
					TextBundle.computerText, 120, 71, 65536,
					0xff000000);
		}

		if (slotStep == 0) {
			GameScreen.drawRegion(super.graphics, tableSprites, 75, 84, 5, 10, 0, 65, 72, 20);
			GameScreen.drawRegion(super.graphics, tableSprites, 69, 84, 5, 10, 0, 171, 72, 20);
		}

		// add title
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.nameTitle, 120, 100,
				65536, 0xffffffff);

		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarTitle, 120, 150,
				65536, 0xffffffff);

		if (slotStep == 2) {
			super.graphics.setColor(0xffaaaaaa);
		} else {
			super.graphics.setColor(0xffcccccc);
		}
		super.graphics.fillRect(90, 170, 60, 77);
		if (slotStep == 2) {
			super.graphics.setColor(0xffffff00);
		} else {
			super.graphics.setColor(0xff000000);
		}
		super.graphics.drawRect(90, 170, 60, 77);

		if (slotStep == 2) {
			GameScreen.drawRegion(super.graphics, tableSprites, 75, 84, 5, 10, 0, 85, 200, 20);
			GameScreen.drawRegion(super.graphics, tableSprites, 69, 84, 5, 10, 0, 151, 200, 20);
		}

		// With no avatar image, the blank card is shown in the same place.
		if (avatarImages[0] != null) {
			// show avatar
			GameScreen.drawRegion(super.graphics, avatarImages[0], 0, 0, 65, 75, 0, 88, 171, 20);
		} else if (blankAvatar != null) {
			GameScreen.drawRegion(super.graphics, blankAvatar, 0, 0, 65, 75, 0, 88, 171, 20);
		}

		drawButtons();
	}

	/**
	 * Avatar choice screen: a highlighted box with arrows, the avatar and its two description
	 * lines, all shifted 30 pixels down.
	 */
	private void paintAvatarChoice() {

		drawBackground();

		// add title
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarChoiceTitle, 120, 65,
				65536, 0xffffffff);

		super.graphics.translate(0, 30);

		// slot box
		super.graphics.setColor(0xffaaaaaa);
		super.graphics.fillRect(91, 87, 60, 77);
		super.graphics.setColor(0xffffff00);
		super.graphics.drawRect(91, 87, 60, 77);

		// arrows
		GameScreen.drawRegion(super.graphics, tableSprites, 75, 84, 5, 10, 0, 86, 120, 20);
		GameScreen.drawRegion(super.graphics, tableSprites, 69, 84, 5, 10, 0, 152, 120, 20);

		// slotAvatar indexes avatarDescriptions, so it must stay within its rows.
		if (avatarImages[0] != null) {
			// avatar
			GameScreen.drawRegion(super.graphics, avatarImages[0], 0, 0, 65, 75, 0, 89, 88, 20);

			// text lines
			super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarDescriptions[slotAvatar][0], 120,
					195, 65536, 0xFFFFFFFF);
			super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarDescriptions[slotAvatar][1], 120,
					210, 65536, 0xFFFFFFFF);
		} else if (blankAvatar != null) {
			// avatar
			GameScreen.drawRegion(super.graphics, blankAvatar, 0, 0, 65, 75, 0, 89, 88, 20);

			// draw text lines
			super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarDescriptions[0][0], 120,
					195, 65536, 0xFFFFFFFF);
			super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarDescriptions[0][1], 120,
					210, 65536, 0xFFFFFFFF);
		}

		super.graphics.translate(0, -30);
		drawButtons();

	}

	private void paintTargetScore() {
		drawBackground();
		drawMenuCards();

		// add text lines
		super.graphics.translate(0, 18);
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.targetTitle, 120, 50,
				65536, 0xffffffff);
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.targetPrompt, 120, 69,
				65536, 0xffffffff);
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.targetHint, 120, 80,
				65536, 0xffffffff);
		super.graphics.translate(0, -18);

		super.graphics.translate(0, 65);
		super.graphics.setColor(0xff0080ff);
		super.graphics.fillRect(90, 90, 60, 20);
		super.graphics.setColor(0xff000000);
		super.graphics.drawRect(90, 90, 60, 20);

		super.textRenderer.drawString(super.graphics, super.fonts[3], Integer.toString(targetScore), 120, 92,
				65536, 0xffffffff);

		// arrows
		if (targetIndex > 0) {
			GameScreen.drawRegion(super.graphics, tableSprites, 75, 84, 5, 10, 0, 85, 95, 20);
		}
		// 6 is the last index of the seven targetScores, so each arrow appears only when
		// targetIndex can still move in that direction.
		if (targetIndex < 6) {
			GameScreen.drawRegion(super.graphics, tableSprites, 69, 84, 5, 10, 0, 151, 95, 20);
		}

		super.graphics.translate(0, -65);

		drawButtons();
	}

	/**
	 * Name entry screen: the name field highlighted on nameStep 0, and the avatar box with arrows
	 * on nameStep 2.
	 */
	private void paintNameEntry() {
		drawBackground();

		// add title
		nameInput.fillColor = 0xffcccccc;
		nameInput.borderColor = 0xff000000;
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.yourNameTitle, 120, 50,
				65536, 0xffffffff);

		// highlight the box
		if (nameStep == 0) {
			nameInput.fillColor = 0xffaaaaaa;
			nameInput.borderColor = 0xffffff00;
		}

		// draw the box
		if (nameInput != null) {
			nameInput.paint(super.graphics);
		}

		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.yourAvatarTitle, 120, 118,
				65536, 0xffffffff);
		if (nameStep == 2) {
			super.graphics.setColor(0xffaaaaaa);
		} else {
			super.graphics.setColor(0xffcccccc);
		}

		super.graphics.fillRect(90, 138, 60, 77);

		if (nameStep == 2) {
			super.graphics.setColor(0xffffff00);
		} else {
			super.graphics.setColor(0xff000000);
		}

		super.graphics.drawRect(90, 138, 60, 77);

		if (nameStep == 2) {
			GameScreen.drawRegion(super.graphics, tableSprites, 75, 84, 5, 10, 0, 85, 170, 20);
			GameScreen.drawRegion(super.graphics, tableSprites, 69, 84, 5, 10, 0, 151, 170, 20);
		}

		// draw avatar
		if (avatarImages[0] != null) {
			GameScreen.drawRegion(super.graphics, avatarImages[0], 0, 0, 58, 75, 0, 91, 139, 20);

			super.textRenderer.drawString(super.graphics, super.fonts[3],
					TextBundle.avatarDescriptions[editAvatar][0], 120, 220,
					65536, 0xFFFFFFFF);
			super.textRenderer.drawString(super.graphics, super.fonts[3],
					TextBundle.avatarDescriptions[editAvatar][1], 120, 235,
					65536, 0xFFFFFFFF);
		} else if (blankAvatar != null) {
			GameScreen.drawRegion(super.graphics, blankAvatar, 0, 0, 58, 75, 0, 91, 139, 20);

			// draw text lines
			super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarDescriptions[0][0], 120,
					220, 65536, 0xFFFFFFFF);
			super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.avatarDescriptions[0][1], 120,
					235, 65536, 0xFFFFFFFF);
		}

		drawButtons();
	}

	/**
	 * Play-as prompt with the guest default name or the profile name followed by
	 * TextBundle.nameSuffix.
	 */
	private void paintPlayAs() {
		String str;

		drawBackground();
		drawMenuCards();

		// add some text
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.playAsPrompt, 120, 80,
				65536, 0xffffffff);

		if (guestNamed) {
			// default name
			str = TextBundle.defaultName;
		} else {
			str = fitName(playerNames[0]);
		}

		str = new StringBuffer().append(str).append(TextBundle.nameSuffix)
				.toString();
		super.textRenderer.drawString(super.graphics, super.fonts[3], str, 120, 100,
				65536, 0xffffffff);
		drawButtons();
	}

	/**
	 * Players list: four rows 40 pixels apart from y 64, each with its name and a 29 by 37
	 * thumbnail at x 208.
	 */
	private void paintPlayers() {
		String str;

		System.out.println("PaintPickPlayers--PaintPickPlayers");
		drawBackground();
		drawButtons();

		// first player
		super.textRenderer.drawString(super.graphics, super.fonts[3], fitName(playerNames[0]), 17, 64,
				0, 0xffffffff);
		if (avatarImages[0] != null) {
			GameScreen.drawRegion(super.graphics, avatarImages[0], 0, 0, 29, 37, 0, 208, 52, 20);
		}

		// second player, prefixed when not human
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.seatTwoLabel, 4, 104,
				0, 0xffffffff);
		// The first seat is always shown plainly; seats 1 to 3 get computerPrefix when they
		// are not human.
		if (humanSeats[1]) {
			str = playerNames[1];
		} else {
			str = new StringBuffer().append(TextBundle.computerPrefix).append(playerNames[1])
					.toString();
		}
		super.textRenderer.drawString(super.graphics, super.fonts[3], str, 17, 104,
				0, 0xffffffff);
		if (avatarImages[1] != null) {
			GameScreen.drawRegion(super.graphics, avatarImages[1], 0, 0, 29, 37, 0, 208, 92, 20);
		}

		// third player
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.seatThreeLabel, 4, 144,
				0, 0xffffffff);
		if (humanSeats[2]) {
			str = playerNames[2];
		} else {
			str = new StringBuffer().append(TextBundle.computerPrefix).append(playerNames[2])
					.toString();
		}
		super.textRenderer.drawString(super.graphics, super.fonts[3], str, 17, 144,
				0, 0xffffffff);
		if (avatarImages[2] != null) {
			GameScreen.drawRegion(super.graphics, avatarImages[2], 0, 0, 29, 37, 0, 208, 132, 20);
		}

		// fourth player
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.seatFourLabel, 4, 184,
				0, 0xffffffff);
		if (humanSeats[3]) {
			str = playerNames[3];
		} else {
			str = new StringBuffer().append(TextBundle.computerPrefix).append(playerNames[3])
					.toString();
		}
		super.textRenderer.drawString(super.graphics, super.fonts[3], str, 17, 184,
				0, 0xffffffff);
		if (avatarImages[3] != null) {
			GameScreen.drawRegion(super.graphics, avatarImages[3], 0, 0, 29, 37, 0, 208, 172, 20);
		}

		// hint lines
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.pickHint, 120, 215,
				65536, 0xffffffff);
		super.textRenderer.drawString(super.graphics, super.fonts[3], TextBundle.pickFooter, 120, 232,
				65536, 0xffffffff);
	}

	private void clearUnsavedName() {
		// A successful load replaces all names, avatars and counters with the stored ones; only a
		// failed load clears the first name.
		if (!loadPlayers()) {
			playerNames[0] = null;
		}
	}

	/**
	 * Load options from the record store.
	 */
	private boolean loadOptions() {
		// Defaults are set before the read, so a missing store leaves volume 0, vibration off,
		// animation speed 0 and playAsMode 2. targetIndex keeps its current value in that case.
		DeviceState.volume = 0;
		vibrationEnabled = false;
		super.animationSpeed = 0;
		playAsMode = 2;

		try {
			settingsStore = RecordStore.openRecordStore("SaveOptions", false);
			byte[] buf = settingsStore.getRecord(1);
			settingsStore.closeRecordStore();

			DataInputStream dis;
			dis = new DataInputStream(new ByteArrayInputStream(buf, 0,
					buf.length));
			// The read order must match the write order in saveOptions: byte, boolean, byte, byte,
			// targetIndex byte, level byte.
			DeviceState.volume = dis.readByte();
			vibrationEnabled = dis.readBoolean();
			super.animationSpeed = dis.readByte();
			playAsMode = dis.readByte();
			targetIndex = dis.readByte();
			// A stored targetIndex outside 0..6 throws here and the method returns false, but the
			// fields read before it keep their loaded values.
			targetScore = targetScores[targetIndex];
			sortModes[0] = dis.readByte();

			dis.close();
			return true;
		} catch (Exception e) {
			// A store that opened but had no readable record is closed here; closing one that is
			// closed already or never opened throws and is ignored.
			try {
				settingsStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}

		return false;
	}

	/**
	 * Save options.
	 * 
	 * @param evenAsGuest
	 *            if true the options are saved even when the player is a
	 *            guest.
	 */
	private boolean saveOptions(boolean evenAsGuest) {
		// Guests save nothing unless the caller passes evenAsGuest as true.
		if (!evenAsGuest) {
			if (guestNamed) {
				return false;
			}
		}

		try {
			settingsStore = RecordStore.openRecordStore("SaveOptions", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeByte(DeviceState.volume);
			dos.writeBoolean(vibrationEnabled);
			dos.writeByte(super.animationSpeed);
			dos.writeByte(playAsMode);
			dos.writeByte(targetIndex);
			dos.writeByte(sortModes[0]);
			dos.close();

			byte[] buf = baos.toByteArray();

			// save data into the first record in the recordstore
			if (settingsStore.getNumRecords() == 0) {
				settingsStore.addRecord(buf, 0, buf.length);
			} else {
				settingsStore.setRecord(1, buf, 0, buf.length);
			}

			settingsStore.closeRecordStore();

			return true;
		} catch (Exception e) {
		}

		try {
			settingsStore.closeRecordStore();
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Load player from local store.
	 */
	private boolean loadPlayers() {
		// Reads the profile in the order savePlayers writes it and returns true only if every
		// field was read.
		try {
			playerStore = RecordStore.openRecordStore("SavePlayer", false);
			byte[] buf = playerStore.getRecord(1);
			playerStore.closeRecordStore();

			DataInputStream dis;
			dis = new DataInputStream(new ByteArrayInputStream(buf, 0,
					buf.length));
			playerNames[0] = dis.readUTF();
			playerName = playerNames[0];
			// The stored placeholder name means no profile, so playerNames[0] becomes null while
			// playerName keeps the placeholder.
			if (playerNames[0].equals(TextBundle.emptyName)) {
				playerNames[0] = null;
			}

			seatAvatars[0] = dis.readByte();
			currentAvatar = seatAvatars[0];

			// Seats 1 to 3 repeat the name, avatar pair; the eight counters that follow must stay
			// in the same order as savePlayers writes them.
			for (int i = 1; i < 4; i++) {
				playerNames[i] = dis.readUTF();
				seatAvatars[i] = dis.readByte();
			}

			gamesPlayed = dis.readInt();
			gamesWon = dis.readInt();
			roundsPlayed = dis.readInt();
			roundsWon = dis.readInt();
			totalPoints = dis.readInt();
			seat1Wins = dis.readInt();
			maxStreak = dis.readInt();
			minStreak = dis.readInt();

			dis.close();
			return true;
		} catch (Exception e) {
			try {
				playerStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}

		return false;
	}

	/**
	 * Save player names and card types.
	 */
	private boolean savePlayers() {
		if (guestNamed) {
			return false;
		}

		try {
			playerStore = RecordStore.openRecordStore("SavePlayer", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// A missing profile name is stored as TextBundle.emptyName, which loadPlayers turns
			// back into null.
			dos.writeUTF((playerNames[0] == null) ? TextBundle.emptyName
					: playerNames[0]);
			dos.writeByte(seatAvatars[0]);

			for (int i = 1; i < 4; i++) {
				dos.writeUTF(playerNames[i]);
				dos.writeByte(seatAvatars[i]);
			}

			dos.writeInt(gamesPlayed);
			dos.writeInt(gamesWon);
			dos.writeInt(roundsPlayed);
			dos.writeInt(roundsWon);
			dos.writeInt(totalPoints);
			dos.writeInt(seat1Wins);
			dos.writeInt(maxStreak);
			dos.writeInt(minStreak);
			dos.close();

			byte[] buf = baos.toByteArray();

			// save data into the first record in the record store
			if (playerStore.getNumRecords() == 0) {
				playerStore.addRecord(buf, 0, buf.length);
			} else {
				playerStore.setRecord(1, buf, 0, buf.length);
			}

			playerStore.closeRecordStore();
			return true;
		} catch (Exception e) {
		}

		try {
			playerStore.closeRecordStore();
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Build the menu; the first item is only added when the device supports
	 * that option.
	 */
	private void initGameMenu() {

		menu = null;
		String[][] MENU_AVAILABLE_LABELS = { TextBundle.gameMenuAnimationItem, TextBundle.gameMenuHelpItem, TextBundle.gameMenuQuitItem };

		// create building buffers
		String[][] labels = new String[4][];
		int[] indices = new int[4];

		// keep index of active items
		int count = 0;

		// indices keep the item ids fixed at 0 to 3, whether or not the optional item is shown;
		// indexOfId looks items up by these ids.
		if (DeviceState.soundAvailable) {
			labels[count] = TextBundle.gameMenuSoundItem;
			indices[count] = 0;
			count++;
		}

		labels[count] = MENU_AVAILABLE_LABELS[0];
		indices[count] = 1;
		count++;

		labels[count] = MENU_AVAILABLE_LABELS[1];
		indices[count] = 2;
		count++;

		labels[count] = MENU_AVAILABLE_LABELS[2];
		indices[count] = 3;
		count++;

		menu = new Menu(
				count, labels, // active items text
				indices, // item indexes
				super.fonts[3], super.textRenderer,
				30,
				98, // dim
				180,
				180,
				true,
				1,
				-1,
				0xff969696, 0xff000000); // back color, border color
		menu.setHighlight(true, 0xffffff00); // yellow for the focused item
		// Mode 3 is set on the game menu; enterState's menus do not set it.
		menu.mode = 3;
		// show the current settings of the option items
		int menu_index;

		menu_index = menu.indexOfId(0);

		// The index from indexOfId(0) is used only when the optional item exists.
		if (DeviceState.soundAvailable)
			menu.values[menu_index] = DeviceState.volume;

		menu_index = menu.indexOfId(1);
		menu.values[menu_index] = super.animationSpeed;

		// The menu is built closed; key 30 opens it.
		gameMenuOpen = false;

	}

	/**
	 * Initialize a game.
	 */
	private void startGame() {
		// Sets up the seats for a new or continued game and hands control to the dealer thread
		// through beginPlay.
		System.gc();
		memorySamples[2] = runtime.freeMemory();

		try {

			// remove any cards displayed
			clearAvatarImages();
			System.gc();

			clearInput();

			initGameMenu();

			repaintNeeded = true;

			// no active player chosen yet
			activePlayer = -1;

			int count = 0;

			// The first human seat becomes the starting player. If there is none,
			// activePlayer and lastLocalSeat stay at -1.
			for (int i = 0; i < 4; i++) {
				PlayerSlot player = players[i];
				player.setup(1, fitName(playerNames[i]), seatAvatars[i],
						humanSeats[i]);

				if (humanSeats[i]) {
					count++;
					// the first human player starts
					if (activePlayer < 0) {
						activePlayer = (byte) i;
						updateSlotOrder();
					}
				}
			}

			handOverEnabled = false;

			// The hand is hidden between turns only when more than one seat is human.
			if (count > 1) {
				handHidden = true;
			} else {
				handHidden = false;
			}

			lastLocalSeat = activePlayer;
			humanCount = count;

			gameEnded = false;
			roundEnded = false;

			cardCount = 0;

			busy = false;

			resetRound();

			setSoftKeys(-1, -1);

			// Drops keys queued before the game starts, so they do not reach the table.
			dropPendingKeys();
			inGame = true;
			beginPlay();

		} // ignore any exceptions here
		catch (Throwable t) {
		}

		System.gc();
	}

	/**
	 * Stops the table timers, frees the game menu and avatars, and uncovers the hand when leaving
	 * state 12.
	 */
	private void resetGame() {
		try {

			// remove any cards displayed
			clearAvatarImages();

			System.gc();

			// get rid of the menu
			menu = null;
			stopTurnBar();

			stopTimer(2);
			stopTimer(4);

			handHidden = false;
			busy = false;

			clearInput();

		} // ignore any exceptions here
		catch (Throwable t) {
		}

		System.gc();

		memorySamples[4] = runtime.freeMemory();
	}

	/**
	 * Turns a soft key id into labelText.
	 */
	private void setLabel(int type) {
		switch (type) {
		case 0:
			// Without a text bundle, labels come from the row of exitTexts for the selected menu
			// item, which needs menu to be set; types 0, 2, 3 and 4 use columns 0, 1, 6 and 7.
			if (textBundle != null) {
				labelText = TextBundle.okLabel;
			} else {
				labelText = exitTexts[menu.selectedId()][0];
			}
			break;

		case 1:
			labelText = TextBundle.backLabel;
			break;

		case 2:
			if (textBundle != null) {
				labelText = TextBundle.exitLabel;
			} else {

				labelText = exitTexts[menu.selectedId()][1];
			}
			break;

		case 3:
			if (textBundle != null) {
				labelText = TextBundle.yesLabel;
			} else {
				labelText = exitTexts[menu.selectedId()][6];
			}
			break;

		case 4:
			if (textBundle != null) {
				labelText = TextBundle.noLabel;
			} else {
				labelText = exitTexts[menu.selectedId()][7];
			}
			break;

		case 5:
			labelText = TextBundle.cancelLabel;
			break;

		case 6:
			labelText = TextBundle.menuLabel;
			break;

		case 7:
			labelText = TextBundle.nextLabel;
			break;

		case 8:
			labelText = TextBundle.drawLabel;
			break;

		case 9:
			labelText = TextBundle.playLabel;
			break;

		case 10:
			labelText = TextBundle.passLabel;
			break;

		case 11:
			labelText = TextBundle.callLabel;
			break;

		case 12:
			labelText = TextBundle.resetLabel;
			break;

		case 13:

			labelText = " ";

			break;

		default:
			labelText = "OOPS";
		}
	}
	/**
	 * Tiles the background in 8-pixel strips, 30 of them across 240 pixels, then draws the fixed
	 * table sprites and images.
	 */
	private void paintBackground() {
		// tile the background strip across the screen
		for (int i = 0; i < 240; i += 8) {
			GameScreen.drawRegion(super.graphics, backgroundImage,
					0, 0, 8, 320,
					0, i, 0, Graphics.TOP | Graphics.LEFT);
		}

		GameScreen.drawRegion(super.graphics, tableSprites, 0, 68, 50, 12, 0, 8, 150, 20);
		GameScreen.drawRegion(super.graphics, tableSprites, 0, 0, 36, 27, 0, 195, 147, 20);
		GameScreen.drawRegion(super.graphics, tableSprites, 81, 0, 29, 52, 0, 211, 213, 20);

		super.graphics.drawImage(backgroundImage, 0, 0, 20);
		
		super.graphics.drawImage(deckImage, 33, 153, 17);
		super.graphics.drawImage(arrowImage, 213, 152, 17);
		super.graphics.drawImage(buttonImage, 226, 233, 17);
		super.graphics.drawImage(cardTile, 226, 257, 17);
	}
  /**
   * Rank and colour of the shown top card, from setShownTop; isPlayable compares the local cards
   * with them.
   */
  public int topType;
  public int topColor;
  /**
   * Line-stepping state for the moving card, set by startAnimation and advanced by stepAnimation.
   */
  public int moveOverflowX;
  public int moveOverflowY;
  public int moveStepX;
  public int moveStepY;
  public int errorTerm;
  public int moveMajor;
  public int moveMinor;
  public int animPlayer;
  public int animHandCount;
  /**
   * The last card call recorded with the local action, sent as the last body byte of a play
   * message.
   */
  public byte actionLastCardCall;
  /**
   * Index of the next card in deck. 108 means the deck is spent and drawCard rebuilds it.
   */
  public int deckPos;
  /**
   * Scratch card id. drawCard leaves the last card drawn here, and the computer player's search
   * reuses it.
   */
  public byte drawn;
  /**
   * Seat whose hand the state header carries. stagePlayTurn points it at a human seat on that
   * seat's turn.
   */
  public int handSeat;
  public int turnSeat;
  /**
   * Action being resolved, which stageResolve also sends as the message command: 4 play, 5 or 12
   * draw, 6 pass, 13 challenge.
   */
  public int actionKind;
  public byte drawnCard;
  public byte actionCard;
  public byte actionColor;
  /**
   * Effect owed by each seat at its next turn: 1 from a type 10 card, 2 from a type 12 card, 3
   * from cards 101..104, 4 from a challenge. sendPenalty turns them into messages 7, 8, 9 and 13.
   */
  public int[] pendingEffects = { 0, 0, 0, 0 };
  /**
   * The two action bytes sent with each turn: 5 or 6 from drawOrPass, then 4.
   */
  public int[] turnActions = { 0, 0 };
  public int playDirection;

  /**
   * Draws the two soft key buttons 59 pixels lower than the painter's origin. A side with a
   * negative id is not drawn.
   */
  private void drawButtons() {
    graphics.translate(0, 59);
    try {
      int leftLabel = softKeyLeft;
      int rightLabel = softKeyRight;
      // While a dialog is open, the labels come from dialogSoftKeyLeft and dialogSoftKeyRight, but whether each button
      // shows still follows softKeyLeft and softKeyRight.
      if (dialogOpen) {
        leftLabel = dialogSoftKeyLeft;
        rightLabel = dialogSoftKeyRight;
      }

      if (softKeyLeft >= 0) {
        graphics.setColor(0xffde00);
        graphics.fillRoundRect(1, 241, 97, 19, 10, 10);
        graphics.setColor(0x000000);
        graphics.drawRoundRect(1, 241, 97, 19, 10, 10);
        setLabel(leftLabel);
        if (fonts[4] == null)
          System.out.println("Font Not Created");
        textRenderer.drawString(graphics, fonts[0], labelText, 49, 244, 65536, -16777216);
      }

      if (softKeyRight >= 0) {
        graphics.setColor(0xffde00);
        graphics.fillRoundRect(141, 241, 97, 19, 10, 10);
        graphics.setColor(0x000000);
        graphics.drawRoundRect(141, 241, 97, 19, 10, 10);
        setLabel(rightLabel);
        textRenderer.drawString(graphics, fonts[1], labelText, 190, 244, 65536, -16777216);
      }
    } catch (Exception e) {
    }
    graphics.translate(0, -59);
  }

  /**
   * Makes nextInt non-negative and takes the remainder; nextInt -7 with maxVal 4 gives 3.
   */
  private static int randomBelow(int maxVal) {
    int val;
    if ((val = random.nextInt()) < 0) {
      val *= -1;
    }
    return val %= maxVal;
  }

  /**
   * Sets up a straight move. From (74, 118) to (100, 128), x is the major axis: 26 pixels long,
   * one y step each time the error term passes 26, starting from 13.
   */
  private void startAnimation(int fromX, int fromY, int toX, int toY, int player, int handCount) {
    cardMoving = false;
    int deltaX;
    if ((deltaX = toX - fromX) < 0) {
      deltaX *= -1;
    }

    int deltaY;
    if ((deltaY = toY - fromY) < 0) {
      deltaY *= -1;
    }

    int startX = fromX;
    int startY = fromY;
    int overflowX;
    int stepX;
    if (toX >= fromX) {
      overflowX = 1;
      stepX = 1;
    } else {
      overflowX = -1;
      stepX = -1;
    }

    int overflowY;
    int stepY;
    if (toY >= fromY) {
      overflowY = 1;
      stepY = 1;
    } else {
      overflowY = -1;
      stepY = -1;
    }

    // Line stepping: the major axis moves every step, the minor axis when the error term overflows
    int majorLength;
    int halfMajor;
    int minor;
    int remaining;
    if (deltaX >= deltaY) {
      overflowX = 0;
      stepY = 0;
      majorLength = deltaX;
      halfMajor = deltaX / 2;
      minor = deltaY;
      remaining = deltaX;
    } else {
      stepX = 0;
      overflowY = 0;
      majorLength = deltaY;
      halfMajor = deltaY / 2;
      minor = deltaX;
      remaining = deltaY;
    }

    movingCardX = startX;
    movingCardY = startY;
    moveOverflowX = overflowX;
    moveOverflowY = overflowY;
    moveStepX = stepX;
    moveStepY = stepY;
    errorTerm = halfMajor;
    moveMajor = majorLength;
    moveMinor = minor;
    animTick = remaining;
    animPlayer = player;
    animHandCount = handCount;

    // speedFor ignores the seat, so every move uses the global animation speed.
    switch (speedFor((byte) player)) {
      case 0:
        animSteps = 16;
        break;
      case 1:
        animSteps = 16;
        break;
      case 2:
        animSteps = 24;
        break;
      default:
        animSteps = 24;
        break;
    }

    cardMoving = true;
  }

  private int speedFor(byte seat) {
    return super.animationSpeed;
  }

  /**
   * Advances the current move by animSteps pixels. When a move ends it applies its hand count and
   * starts the next queued one. Callers wanting an instant finish set animCount, animSteps and
   * animTick to 0, so this call skips the rest of the queue and goes straight to finishCardMoves.
   */
  private void stepAnimation() {
    if (!cardMoving) {
      return;
    }

    int step = 0;
    int steps = animSteps;
    for (step = 0; step < steps; ++step) {
      errorTerm += moveMinor;
      if (errorTerm >= moveMajor) {
        errorTerm -= moveMajor;
        movingCardX += moveOverflowX;
        movingCardY += moveOverflowY;
      }
      movingCardX += moveStepX;
      movingCardY += moveStepY;
      --animTick;
    }

    cardMoving = false;
    if (animTick > 0) {
      cardMoving = true;
      return;
    }

    // The seat's count changes only when its card arrives, so the badge grows card by card.
    players[animPlayer].cardCount = animHandCount;
    // Queued moves are taken from the highest index down to 0. When the queue is empty,
    // finishCardMoves runs.
    --animCount;
    if (animCount >= 0) {
      shownDeckPos = animDeckPos[animCount];
      startAnimation(animX[animCount], animY[animCount], animToX[animCount], animToY[animCount],
          animPlayers[animCount], animHandCounts[animCount]);
      return;
    }
    finishCardMoves();
  }

  /**
   * Stops timer 5 and hides the bar.
   */
  private void stopTurnBar() {
    stopTimer(5);
    turnBarShown = false;
  }

  /**
   * Ends all moves and brings the table in line with the last state header: counts, sorted local
   * hand, discard and cursor.
   */
  private void finishCardMoves() {
    stopTimer(2);
    cardMoving = false;
    players[0].cardCount = seatCardCounts[0];
    players[1].cardCount = seatCardCounts[1];
    players[2].cardCount = seatCardCounts[2];
    players[3].cardCount = seatCardCounts[3];

    sortCards(players[activePlayer].cardCount, receivedHand, sortModes[activePlayer] == 0);
    synchronized (players[activePlayer].cards) {
      System.arraycopy(receivedHand, 0, players[activePlayer].cards, 0, players[activePlayer].cardCount);
    }

    shownDiscard = discardTop;
    setShownTop((byte) discardTop);
    // cursorTarget holds a card id to put the cursor on. It is cleared so the cursor is placed only
    // once.
    if (cursorTarget > 0) {
      findCardSlot(cursorTarget);
      cursorTarget = 0;
    }
  }

  /**
   * Writes a short length and then two bytes per character; "Jack" takes 2 + 8 = 10 bytes.
   * readString reads the same layout.
   */
  private void writeString(String text) {
    short len = (short) text.length();
    try {
      outStream.writeShort(len);
      outStream.writeChars(text);
    } catch (Exception e) {
    }
  }

  /**
   * A failed read returns whatever characters were read so far, which is "" if the length could
   * not be read.
   */
  private String readString() {
    String text = "";
    try {
      short len = input.readShort();
      for (int i = 0; i < len; ++i) {
        text += input.readChar();
      }
    } catch (Exception e) {
    }
    return text;
  }

  /**
   * Hands the local player's choice to the dealer thread, where stageResolve reads actionKind,
   * actionCard and actionColor.
   */
  private void setActionState(int kind, int card, int color) {
    switch (cardCount) {
      case 0:
        actionKind = kind;
        actionCard = (byte) card;
        actionColor = (byte) color;
        actionLastCardCall = lastCardCallPressed;
        // Zeroing stageDelay makes the next loop tick run the waiting stage, which ends the hold of
        // 20000 set for a human turn.
        stageDelay = 0;
        lastCardCallPressed = 0;
        turnPlayer = -1;
        return;
      default:
        return;
    }
  }

  private void setShownTop(byte cardId) {
    // Ids outside 1..116 leave topType and topColor at the previous top card.
    if (cardId < 1 || cardId > 116) {
      return;
    }
    byte color;
    byte type = CardTable.values[cardId];
    color = CardTable.colors[cardId];
    topType = type;
    topColor = color;
  }

  /**
   * Mirrors canPlayCard, but against the shown top card and the local hand, and it also honours
   * drawnCardOnly. With drawnCardOnly 37 every other card id returns 0.
   */
  private int isPlayable(byte cardId) {
    if (cardId > 0 && cardId <= 100) {
      byte color;
      byte type = CardTable.values[cardId];
      color = CardTable.colors[cardId];
      if ((type == topType || color == topColor) && (drawnCardOnly == 0 || cardId == drawnCardOnly)) {
        return 1;
      }
    }

    // Ids 101..104 are playable only when no card in the hand has a color equal to topColor.
    if (cardId >= 101 && cardId <= 104) {
      int matchFound = 0;
      for (int i = 0; i < players[activePlayer].cardCount; ++i) {
        if (CardTable.colors[players[activePlayer].cards[i]] == topColor) {
          matchFound = 1;
          break;
        }
      }

      if (matchFound == 0 && (drawnCardOnly == 0 || cardId == drawnCardOnly)) {
        return 1;
      }
    }

    return cardId >= 105 && cardId <= 108 && (drawnCardOnly == 0 || cardId == drawnCardOnly) ? 1 : 0;
  }

  private void findCardSlot(byte cardId) {
    int handCount = players[activePlayer].cardCount;
    // If the card appears more than once the last match wins. With no match, cursorIndex and
    // cursorPlayable keep their old values.
    for (int i = 0; i < handCount; ++i) {
      byte c;
      if ((c = players[activePlayer].cards[i]) == cardId) {
        cursorIndex = i;
        cursorPlayable = isPlayable(c);
      }
    }
  }

  private static void sortCards(int count, byte[] cardList, boolean byType) {
    int[] sortKeys;
    sortKeys = new int[count];
    byte[] cardsOut;
    cardsOut = new byte[count];
    for (int i = 0; i < count; i++) {
      byte card;
      byte type = CardTable.values[card = cardList[i]];
      byte color = CardTable.colors[card];
      cardsOut[i] = card;
      if (byType) {
        // Keys assume type and colour fit in 0..255. Type 3 and colour 2 give 770 when sorting by
        // type first, and 515 otherwise.
        sortKeys[i] = (type << 8) + color;
      } else {
        sortKeys[i] = type + (color << 8);
      }
    }

    // Sorts copies, then writes them back; entries at or past count are left alone.
    sortByKey(sortKeys, cardsOut);
    for (int i = 0; i < count; ++i) {
      cardList[i] = cardsOut[i];
    }
  }

  private static void sortByKey(int[] keys, byte[] data) {
    // An empty hand gives high -1, and quickSort does nothing.
    quickSort(keys, 0, keys.length - 1, data);
  }

  /**
   * Keys and cards are always swapped together, so each card stays paired with its key.
   */
  private static void swapEntries(int[] keys, int first, int second, byte[] data) {
    int temp = keys[first];
    keys[first] = keys[second];
    keys[second] = temp;
    byte byteTemp = data[first];
    data[first] = data[second];
    data[second] = byteTemp;
  }

  /**
   * Sorts keys[low..high] in place, mirroring every swap on data, then sorts both sides. Ranges of
   * one element or less return at once.
   */
  private static void quickSort(int[] keys, int low, int high, byte[] data) {
    int i = low;
    int j = high;
    if (high > low) {
      swapEntries(keys, low, ((low + high) / 2), data);
      int pivot = keys[(low + high) / 2];
      while (i <= j) {
        for (; i < high && keys[i] < pivot; i += 1) {
        }
        for (; j > low && keys[j] > pivot; j -= 1) {
        }
        if (i <= j) {
          swapEntries(keys, i, j, data);
          i += 1;
          j -= 1;
        }
      }
      if (low < j) {
        quickSort(keys, low, j, data);
      }
      if (i < high) {
        quickSort(keys, i, high, data);
      }
    }
  }

  private void sortCurrentHand() {
    boolean byType = sortModes[activePlayer] == 0;
    byte[] hand = players[activePlayer].cards;
    int n = players[activePlayer].cardCount;
    for (int i = 0; i < n; i++) {
      sortBuffer[i] = hand[i];
    }
    // sortBuffer has 108 slots, so the hand count must not exceed 108.
    for (int i = n; i < 108; i++) {
      sortBuffer[i] = 0;
    }
    sortCards(n, sortBuffer, byType);
    synchronized (players[activePlayer].cards) {
      System.arraycopy(sortBuffer, 0, players[activePlayer].cards, 0, n);
    }
  }

  /**
   * Copies the seat setup into tableSeats and starts at stage 1. A continued game then loads its
   * saved stage, and stageDelay 1 runs it on the next pass.
   */
  private void beginPlay() {
    int i;
    for (i = 0; i < 4; ++i) {
      tableSeats[i].setup(1, players[i].name, players[i].avatarId, players[i].human);
    }
    handSeat = 0;
    stageDelay = 0;
    loopStage = 1;
    if (continueRequested) {
      loadGame();
      stageDelay = 1;
    }
    resumeThread();
  }

  private void resumeThread() {
    if (gameThread == null) {
      // loopActive is set before the notify, so the waiting loop exits when it checks the flag
      // again.
      loopActive = true;
      gameRunning = true;
      gameThread = startThread(4);
    } else {
      loopActive = true;
      synchronized (lock) {
        // Set, so a loop that has not reached its wait yet skips it instead of missing the notify.
        wakePending = 1;
        lock.notify(); // wake the game loop waiting on the lock
      }
    }
  }

  /**
   * Dealer loop: about once a second it counts stageDelay down and runs the current stage when it
   * reaches zero. While loopActive is false it waits on lock instead.
   */
  private void gameLoop() {
    while (gameRunning) {
      long startTime;
      if (loopActive) {
        try {
          startTime = System.currentTimeMillis();
          // This tick only counts stageDelay down while handHidden or handOverEnabled is off and the game
          // menu is closed. At 19995 or more it holds, so a human turn (20000) waits until stageDelay
          // is reset, for example to 0 by setActionState.
          if ((!handHidden || !handOverEnabled) && !gameMenuOpen && stageDelay < 19995) {
            --stageDelay;
          }
          // A stage runs once stageDelay reaches zero. It is preset to 1 so that a stage which sets
          // no delay of its own is run again on the next tick.
          if (stageDelay <= 0) {
            stageDelay = 1;
            switch (loopStage) {
              case 1:
                stageSendDeal();
                break;
              case 2:
                stageDealCards();
                break;
              case 3:
                stagePlayTurn();
                break;
              case 4:
                stageResolve();
                break;
            }
          }
          int elapsed = (int) (System.currentTimeMillis() - startTime);
          if (elapsed < 1000) {
            // Each pass takes at least one second, so stageDelay delays are counted in whole
            // seconds.
            Thread.sleep(1000 - elapsed);
          }
        } catch (Exception e) {
        }
      } else {
        // The inner loop rechecks loopActive after every wake, so a notify without loopActive set
        // goes back to waiting.
        while (!loopActive) {
          synchronized (lock) {
            try {
              if (wakePending == 0) {
                lock.wait(); // sleep until resumeThread() notifies
              }
            } catch (InterruptedException err) {
            }
            wakePending = 0;
          }
        }
      }
    }
    gameThread = null;
  }

  /**
   * Seat info message (command 1): four names, four avatars, four totals, then a state header.
   */
  private void sendState() {
    try {
      outBuffer.reset();
      outStream.writeByte(1);
      writeString(tableSeats[0].name);
      writeString(tableSeats[1].name);
      writeString(tableSeats[2].name);
      writeString(tableSeats[3].name);
      outStream.writeByte(tableSeats[0].avatarId);
      outStream.writeByte(tableSeats[1].avatarId);
      outStream.writeByte(tableSeats[2].avatarId);
      outStream.writeByte(tableSeats[3].avatarId);
      outStream.writeInt(tableSeats[0].totalScore);
      outStream.writeInt(tableSeats[1].totalScore);
      outStream.writeInt(tableSeats[2].totalScore);
      outStream.writeInt(tableSeats[3].totalScore);
      writeStateHeader();
      outStream.flush();
      sendMessage(outBuffer.toByteArray());
    } catch (Exception e) {
    }
  }

  /**
   * Stage 1: zeroes the totals, sends seat info, and deals after two passes.
   */
  private void stageSendDeal() {
    stageDelay = 2;
    loopStage = 2;
    for (int s = 0; s < 4; ++s) {
      tableSeats[s].totalScore = 0;
    }
    sendState();
    // With no human seat, the gate that stagePlayTurn opens after a short pause opens at once.
    if (humanCount == 0) {
      handOverEnabled = true;
    }
  }

  /**
   * Stage 2: ends the game if a total reached the target, otherwise reshuffles, deals 7 cards to
   * each seat, turns the first discard and sends the new round message (2).
   */
  private void stageDealCards() {
    if (checkGameOver()) {
      return;
    }
    playDirection = 0;
    stageDelay = 4;
    if (super.animationSpeed == 0) {
      stageDelay = 1;
    }
    prepareDeck();
    for (int j = 0; j < 108; ++j) {
      tableSeats[0].cards[j] = 0;
      tableSeats[1].cards[j] = 0;
      tableSeats[2].cards[j] = 0;
      tableSeats[3].cards[j] = 0;
    }
    for (int k = 0; k < 7; ++k) {
      tableSeats[0].cards[k] = drawCard();
      tableSeats[1].cards[k] = drawCard();
      tableSeats[2].cards[k] = drawCard();
      tableSeats[3].cards[k] = drawCard();
    }
    tableSeats[0].cardCount = 7;
    tableSeats[1].cardCount = 7;
    tableSeats[2].cardCount = 7;
    tableSeats[3].cardCount = 7;
    drawn = deck[deckPos];
    int move_pos;
    // an action card may not open the pile: swap it with the next number card
    if (CardTable.values[drawn] > 9) {
      for (move_pos = 1; move_pos < 100; ++move_pos) {
        byte ex = deck[deckPos + move_pos];
        if (CardTable.values[ex] < 10) {
          deck[deckPos + move_pos] = drawn;
          deck[deckPos] = ex;
          break;
        }
      }
    }
    // drawCard takes the card just placed at deckPos, so drawn and discardCard match.
    discardCard = drawCard();
    pileCount = 1;
    setTableTop(drawn);
    int m;
    for (m = 0; m < 4; ++m) {
      pendingEffects[m] = 0;
    }
    // The first turn goes to a random seat.
    turnSeat = randomBelow(4);
    turnActions[0] = drawOrPass();
    turnActions[1] = 4;
    drawnCard = 0;
    loopStage = 3;
    try {
      outBuffer.reset();
      outStream.writeByte(2);
      outStream.writeInt(tableSeats[0].totalScore);
      outStream.writeInt(tableSeats[1].totalScore);
      outStream.writeInt(tableSeats[2].totalScore);
      outStream.writeInt(tableSeats[3].totalScore);
      writeStateHeader();
      outStream.flush();
      sendMessage(outBuffer.toByteArray());
    } catch (Exception e) {
    }
  }

  private void writeStateHeader() {
    try {
      outStream.writeByte((byte) playDirection);
      outStream.writeByte((byte) deckPos);
      outStream.writeByte(discardCard);
      outStream.writeByte(pileCount);
      outStream.writeByte((byte) tableSeats[0].cardCount);
      outStream.writeByte((byte) tableSeats[1].cardCount);
      outStream.writeByte((byte) tableSeats[2].cardCount);
      outStream.writeByte((byte) tableSeats[3].cardCount);
      outStream.writeByte((byte) handSeat);
      // Only the hand of seat handSeat is sent. stagePlayTurn points it at a human seat for that
      // seat's turn.
      int n = tableSeats[handSeat].cardCount;
      for (int p = 0; p < n; ++p) {
        outStream.writeByte(tableSeats[handSeat].cards[p]);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Stage 3: saves the game, applies any effect owed by the seat, then sends the pause and turn
   * messages. Computer seats decide at once; human seats are held by stageDelay 20000 until
   * setActionState.
   */
  private void stagePlayTurn() {
    actionCount++;
    if (actionCount == 1) {
      inAction = true;
    }
    // A continued game resends seat info once, so the screen shows the loaded table.
    if (continueRequested && !handOverEnabled) {
      shownDiscard = discardTop = discardCard;
      shownPileCount = pileCount;
      setShownTop((byte) shownDiscard);
      sendState();
    }
    saveGame();
    byte player = (byte) turnSeat;
    loopStage = 4;
    stageDelay = 1;
    int actionDelay = 10;
    // A human turn also sends its hand in the header by setting handSeat.
    if (tableSeats[player].human) {
      handSeat = turnSeat;
      stageDelay = 20000;
      actionDelay = stageDelay / 2;
    }
    if (checkRoundEnd()) {
      return;
    }
    // An owed effect replaces the turn: sendPenalty runs instead and the seat is passed over.
    if (pendingEffects[player] > 0) {
      sendPenalty();
      return;
    }

    if (!pauseShown) {
      try {
        outBuffer.reset();
        outStream.writeByte(100);
        outStream.flush();
        sendMessage(outBuffer.toByteArray());
      } catch (Exception exc) {
      }
    }
    if (!pauseRequested) {
      try {
        outBuffer.reset();
        outStream.writeByte(3);
        outStream.writeByte(player);
        outStream.writeByte(turnActions[0]);
        outStream.writeByte(turnActions[1]);
        outStream.writeInt(actionDelay);
        writeStateHeader();
        outStream.flush();
        sendMessage(outBuffer.toByteArray());
      } catch (Exception exc) {
      }
      // The gate opens after the first turn message. Clearing continueRequested means the resend above
      // happens only once.
      if (!handOverEnabled && (continueRequested || humanCount > 1)) {
        try {
          Thread.sleep(200L);
        } catch (Exception exc) {
        }
        handOverEnabled = true;
        continueRequested = false;
        refresh();
      }
      if (!tableSeats[player].human) {
        decideTurn();
      }
      inAction = false;
    }
  }

  /**
   * Turns pendingEffects of the seat into a message: effect 2 draws 2 cards, 3 draws 4, 4 draws 2,
   * and anything else draws none. The seat's turn is then skipped.
   */
  private void sendPenalty() {
    int m = 0;
    byte[] penaltyCards = { 0, 0, 0, 0 };
    byte player = (byte) turnSeat;
    int numCards = 0;
    switch (pendingEffects[player]) {
      case 2:
        m = 8;
        numCards = 2;
        break;
      case 3:
        m = 9;
        numCards = 4;
        break;
      case 4:
        m = 13;
        numCards = 2;
        break;
      default:
        m = 7;
        break;
    }
    int handSize = tableSeats[player].cardCount;
    // penaltyCards holds four entries, the most any effect draws; a spent deck gives 0 entries.
    for (int i = 0; i < numCards; ++i) {
      drawCard();
      if (drawn > 0) {
        int slot = handSize;
        handSize = handSize + 1;
        tableSeats[player].cards[slot] = drawn;
        tableSeats[player].cardCount = handSize;
      }
      penaltyCards[i] = drawn;
    }
    try {
      outBuffer.reset();
      outStream.writeByte(m);
      outStream.writeByte(player);
      outStream.writeByte(penaltyCards[0]);
      outStream.writeByte(penaltyCards[1]);
      outStream.writeByte(penaltyCards[2]);
      outStream.writeByte(penaltyCards[3]);
      writeStateHeader();
      outStream.flush();
      sendMessage(outBuffer.toByteArray());
    } catch (Exception exc) {
    }
    turnActions[0] = drawOrPass();
    turnActions[1] = 4;
    drawnCard = 0;
    loopStage = 3;
    pendingEffects[player] = 0;
    stageDelay = 3;
    advanceSeatRight();
  }

  /**
   * Stage 4: applies the chosen action to tableSeats, sends it, and moves the turn on.
   */
  private void stageResolve() {
    byte player = (byte) turnSeat;
    // The next seat is taken before a type 11 card can flip playDirection, so effects land on the
    // seat after the player in the old direction.
    byte nextPlayer = nextSeat(player);
    byte card = 0;
    switch (actionKind) {
      case 4:
        card = actionCard;
        // A card that may not be played is resolved as a pass (6).
        if (canPlayCard(player, card) == 0) {
          actionKind = 6;
        }
        break;
      default:
        break;
    }

    // A challenge moves back one seat to the previous player and makes them owe effect 4, drawn at
    // the next stage 3.
    if (actionKind == 13) {
      stageDelay = 0;
      advanceSeatLeft();
      pendingEffects[turnSeat] = 4;
      turnActions[0] = drawOrPass();
      turnActions[1] = 4;
      drawnCard = 0;
      loopStage = 3;
      return;
    }
    if (actionKind == 4) {
      int cardPos = 0;
      while (cardPos < tableSeats[player].cardCount) {
        // If card is not in the hand, nothing is removed and discardCard is unchanged, but the
        // type effects below still apply.
        if (tableSeats[player].cards[cardPos] == card) {
          tableSeats[player].cards[cardPos] = 0;
          removeZeroCards(player);
          discardCard = card;
          ++pileCount;
          break;
        }

        ++cardPos;
      }

      byte type;
      if ((type = CardTable.values[card]) == 12) {
        pendingEffects[nextPlayer] = 2;
      } else if (type == 10) {
        pendingEffects[nextPlayer] = 1;
      } else if (type == 11) {
        // Addition binds tighter than the mask, so this is (playDirection + 1) & 1: 0 becomes 1 and 1
        // becomes 0.
        playDirection = playDirection + 1 & 1;
      }

      // Ids 101..104 are put on the pile as 109..112 plus the chosen index 0..3, and 105..108 as
      // 113..116. Any other choice is replaced by a random one. This is why setShownTop accepts
      // ids up to 116.
      if (card >= 101 && card <= 104) {
        if (actionColor >= 0 && actionColor <= 3) {
          card = (byte) (109 + actionColor);
          discardCard = card;
        } else {
          card = (byte) (109 + randomBelow(4));
          discardCard = card;
        }

        pendingEffects[nextPlayer] = 3;
      }

      if (card >= 105 && card <= 108) {
        if (actionColor >= 0 && actionColor <= 3) {
          card = (byte) (113 + actionColor);
          discardCard = card;
        } else {
          card = (byte) (113 + randomBelow(4));
          discardCard = card;
        }
      }
    }

    // A draw adds one card to the hand and keeps it in drawnCard for the check below.
    if (actionKind == 5 || actionKind == 12) {
      if ((card = drawCard()) > 0) {
        tableSeats[player].cards[tableSeats[player].cardCount++] = card;
      }
      drawnCard = card;
    }
    byte handSize = (byte) tableSeats[player].cardCount;
    setTableTop(discardCard);

    try {
      outBuffer.reset();
      outStream.writeByte(actionKind);
      outStream.writeByte(player);
      outStream.writeByte(card);
      outStream.writeByte(handSize);
      if (actionKind == 4) {
        outStream.writeByte(actionLastCardCall);
      }
      writeStateHeader();
      outStream.flush();
      sendMessage(outBuffer.toByteArray());
    } catch (Exception exc) {
    }
    if (actionKind == 4 || actionKind == 6 || actionKind == 12) {
      stageDelay = 2;
      advanceSeatRight();
      turnActions[0] = drawOrPass();
      turnActions[1] = 4;
      drawnCard = 0;
      loopStage = 3;
    } else if (actionKind == 5) {
      // A drawn card that canPlayCard accepts keeps the same seat in stage 3. Otherwise the draw
      // is resolved again as kind 6, which passes the turn on the next tick.
      if (drawnCard > 0) {
        if (canPlayCard(player, drawnCard) != 0) {
          stageDelay = 2;
          turnActions[0] = 6;
          turnActions[1] = 4;
          loopStage = 3;
          return;
        }
      }

      actionKind = 6;
      loopStage = 4;
      stageDelay = 1;
    }
  }

  /**
   * Scores the round when any seat has emptied its hand: other seats first draw their owed cards,
   * then the points of every remaining card go to the winner.
   */
  private boolean checkRoundEnd() {
    int result = 0;
    for (int p = 0; p < 4; ++p) {
      // The first seat found with an empty hand wins the round.
      if (tableSeats[p].cardCount == 0) {
        // other players still owe their pending draw penalties
        for (int pp = 0; pp < 4; ++pp) {
          if (p != pp) {
            int num = 0;
            switch (pendingEffects[pp]) {
              case 2:
                num = 2;
                break;
              case 3:
                num = 4;
                break;
              default:
                break;
            }

            if (num > 0) {
              for (int n = 0; n < num; ++n) {
                drawCard();
                if (drawn > 0) {
                  tableSeats[pp].cards[tableSeats[pp].cardCount++] = drawn;
                }
              }
            }
          }
        }

        for (int ap = 0; ap < 4; ++ap) {
          int count = 0;
          tableSeats[ap].roundScore = 0;
          int n = tableSeats[ap].cardCount;
          for (int cIdx = 0; cIdx < n; ++cIdx) {
            byte card = tableSeats[ap].cards[cIdx];
            byte type = CardTable.values[card];
            // If two seats hold cards worth 20 and 15, result is 35, which becomes the winner's
            // round score and is added to its total.
            count += CardTable.cardPoints[type];
          }
          result += count;
        }

        tableSeats[p].roundScore = result;
        tableSeats[p].totalScore += result;

        try {
          outBuffer.reset();
          outStream.writeByte(10);
          outStream.writeByte(p);
          outStream.writeInt(result);
          outStream.writeInt(tableSeats[0].totalScore);
          outStream.writeInt(tableSeats[1].totalScore);
          outStream.writeInt(tableSeats[2].totalScore);
          outStream.writeInt(tableSeats[3].totalScore);
          outStream.writeInt(tableSeats[0].roundScore);
          outStream.writeInt(tableSeats[1].roundScore);
          outStream.writeInt(tableSeats[2].roundScore);
          outStream.writeInt(tableSeats[3].roundScore);
          outStream.writeInt(10000);
          writeStateHeader();
          outStream.flush();
          sendMessage(outBuffer.toByteArray());
        } catch (Exception exc) {
        }
        // The long countdown holds the round result before loopStage 2 deals the next round.
        stageDelay = 10001;
        loopStage = 2;
        saveGame();
        return true;
      }
    }

    return false;
  }
    public byte cname;
    /**
     * Rank and colour of the dealer's top card, set by setTableTop; canPlayCard and evaluateTurn
     * compare against them.
     */
    public int tableTopType;
    public int tableTopColor;
    /**
     * Five entries each, indexed by colour, so every colour in CardTable.colors for a held card
     * must be 0..4.
     */
    public byte[] colorCounts = {0, 0, 0, 0, 0};
    public byte[] highestNumberValues = {0, 0, 0, 0, 0};
    public byte[] highestNumberCards = {0, 0, 0, 0, 0};
    public byte[] highestValues = {0, 0, 0, 0, 0};
    public byte[] highestCards = {0, 0, 0, 0, 0};

    /**
     * Action cards in the top colour found by evaluateTurn, and a value-13 card when it may be
     * played; 0 when none.
     */
    public byte skipCard;
    public byte reverseCard;
    public byte drawTwoCard;
    public byte drawFourCard;

    /**
     * Ties keep the lower seat because of the strict comparison. When the leader reaches
     * targetScore, a result message is sent and stageDelay and loopStage are set.
     */
    private boolean checkGameOver() {
        int highScore = 0;
        byte leader = 0;
        for (int i = 0; i < 4; i++) {
            if (this.tableSeats[i].totalScore > highScore) {
                highScore = this.tableSeats[i].totalScore;
                leader = (byte) i;
            }
        }

        if (highScore >= this.targetScore) {
            // A win for seat 0 is sent as the bonus byte that readGameOver adds to gamesWon.
            int firstSeatWon = 0;
            if (leader == 0)
                firstSeatWon = 1;
            try {
                this.outBuffer.reset();
                this.outStream.writeByte('\013');
                this.outStream.writeByte(leader);
                this.outStream.writeInt(this.tableSeats[0].totalScore);
                this.outStream.writeInt(this.tableSeats[1].totalScore);
                this.outStream.writeInt(this.tableSeats[2].totalScore);
                this.outStream.writeInt(this.tableSeats[3].totalScore);
                this.outStream.writeInt(highScore);
                this.outStream.writeInt(10000);
                this.outStream.writeByte(firstSeatWon);
                this.outStream.flush();
                sendMessage(this.outBuffer.toByteArray());
            } catch (Exception ex) {
            }
            // Holds the result for 10000 passes, then starts again from stage 1.
            this.stageDelay = 10000;
            this.loopStage = 1;
            return true;
        }
        return false;
    }

    /**
     * Moves against playDirection: with direction 0, seat 0 goes to 3.
     */
    private void advanceSeatLeft() {
        if (this.playDirection == 0) {
            this.turnSeat = this.turnSeat - 1 & 3;
            return;
        }
        this.turnSeat = this.turnSeat + 1 & 3;
    }

    /**
     * Moves with playDirection: with direction 0, seat 0 goes to 1, and with direction 1 to 3.
     */
    private void advanceSeatRight() {
        if (this.playDirection == 0) {
            this.turnSeat = this.turnSeat + 1 & 3;
            return;
        }
        this.turnSeat = this.turnSeat - 1 & 3;
    }

    /**
     * playDirection of 0 moves to the next higher seat, any other value to the next lower one.
     */
    private byte nextSeat(byte seatIndex) {
        byte next;
        if (this.playDirection == 0)
            next = (byte) (seatIndex + 1 & 3);
        else
            next = (byte) (seatIndex - 1 & 3);
        return next;

    }

    /**
     * Copies fullDeck into deck and shuffles it, resets deckPos and the pile, and stores the
     * shuffled order back into fullDeck, so the next shuffle starts from it.
     */
    private void prepareDeck() {
        for (int i = 0; i < 108; i++) {
            this.deck[i] = this.fullDeck[i];
        }

        // shuffle eight times by scattering each card into a random free slot
        for (int pass = 0; pass < 8; pass++) {
            for (int j = 0; j < 108; j++) {
                this.shuffleBuffer[j] = this.deck[j];
                this.deck[j] = 0;
            }
            for (int j = 0; j < 108; j++) {
                byte card = this.shuffleBuffer[j];
                int slot = randomBelow(108);
                // A taken slot passes the card on to the next free slot, wrapping at 108, so every
                // card finds a place.
                while (this.deck[slot] != 0) {
                    if (++slot >= 108)
                        slot = 0;
                }
                this.deck[slot] = card;
            }
            this.deckPos = 0;
        }
        this.discardCard = 0;
        this.pileCount = 0;
        for (int i = 0; i < 108; i++) {
            this.fullDeck[i] = this.deck[i];
        }
    }

    /**
     * Rebuilds the deck from every card not held by a seat and not on top, shuffles it, and packs
     * it at the end so deckPos counts what is missing. With 40 cards held and one on top, 67
     * remain and deckPos becomes 41.
     */
    private void rebuildDeck() {
        try {
            this.cname = 0;
            for (int i = 0; i < 108; i++) {
                this.deck[i] = (byte) (i + 1);
            }

            // take out the cards still held by the players
            for (int seat = 0; seat < 4; seat++) {
                for (int j = 0; j < (this.tableSeats[seat].cardCount); j++) {
                    byte card = (this.tableSeats[seat].cards[j]);
                    this.deck[card - 1] = 0;
                }
            }

            byte topCard;
            // Top ids 109..116 come from cards 101..108, so subtracting 8 finds the original card:
            // 111 gives 103.
            if ((topCard = this.discardCard) > 108)
                topCard -= 8;
            if (topCard > 0 && topCard <= 108)
                this.deck[topCard - 1] = 0;

            for (int pass = 0; pass < 8; pass++) {
                for (int j = 0; j < 108; j++) {
                    this.shuffleBuffer[j] = this.deck[j];
                    this.deck[j] = 0;
                }

                for (int j = 0; j < 108; j++) {
                    byte card = this.shuffleBuffer[j];
                    int slot = randomBelow(108);
                    while (this.deck[slot] != 0) {
                        if (++slot >= 108)
                            slot = 0;
                    }
                    this.deck[slot] = card;
                }
            }

            for (int i = 0; i < 108; i++) {
                (this.shuffleBuffer[i]) = (this.deck[i]);
                this.deck[i] = 0;
            }

            // pack the remaining cards at the end of the deck
            int start = 108;
            for (int i = 0; i < 108; i++) {
                if ((this.shuffleBuffer[i]) > 0) {
                    start--;
                    this.deck[start] = (this.shuffleBuffer[i]);
                }
            }

            this.deckPos = start;
            this.pileCount = 1;
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns the next card and advances deckPos past empty slots, rebuilding a spent deck first.
     * It returns 0 when nothing is left after a rebuild.
     */
    private byte drawCard() {
        boolean flag = false;
        if (this.deckPos >= 108)
            rebuildDeck();
        if (this.deckPos >= 108) {
            this.drawn = 0;
            return this.drawn;
        }
        while (!flag) {
            this.drawn = this.deck[(this.deckPos++)];
            if (this.drawn > 0)
                flag = true;
        }
        return this.drawn;
    }

    /**
     * Records the rank and colour of cardCode as the dealer's top card.
     */
    private void setTableTop(byte cardCode) {
        byte group = Builds.CardTable.values[cardCode];
        byte kind = Builds.CardTable.colors[cardCode];
        this.tableTopType = group;
        this.tableTopColor = kind;
    }

    /**
     * Returns 1 when the seat may play cardCode, 0 otherwise. Codes 1..100 need the same colour or
     * the same type as the top card. Codes 101..104 are allowed only while the seat holds no
     * card of the top colour. Codes 105..108 are always allowed, and any other code, 0 included,
     * is refused.
     */
    private int canPlayCard(byte seatIndex, byte cardCode) {
        if (cardCode > 0 && cardCode <= 100) {
            byte type = Builds.CardTable.values[cardCode];
            byte color = Builds.CardTable.colors[cardCode];
            if (type == this.tableTopType || color == this.tableTopColor)
                return 1;
        }
        if (cardCode >= 101 && cardCode <= 104) {
            boolean flag = false;
            for (int i = 0; i < (this.tableSeats[seatIndex].cardCount); i++) {
                if (Builds.CardTable.colors[this.tableSeats[seatIndex].cards[i]] == this.tableTopColor) {
                    flag = true;
                    break;
                }
            }

            if (!flag)
                return 1;
        }
        if (cardCode >= 105 && cardCode <= 108)
            return 1;
        return 0;
    }

    private void removeZeroCards(int seatIndex) {
        // Compacts the hand in order over all 108 slots, not just cardCount, and sets cardCount to
        // the number of nonzero entries. The hand array must hold at least 108 entries.
        byte[] cardTmp = new byte[108];
        int count = 0;
        for (int i = 0; i < 108; i++) {
            cardTmp[i] = this.tableSeats[seatIndex].cards[i];
            this.tableSeats[seatIndex].cards[i] = 0;
        }

        for (int i = 0; i < 108; i++) {
            if ((cardTmp[i]) > 0) {
                this.tableSeats[seatIndex].cards[count] = (cardTmp[i]);
                count++;
            }
        }

        this.tableSeats[seatIndex].cardCount = count;
        return;
    }

    /**
     * Puts the message in receiveBuffer and posts event -100; handleGameKey answers -100 by
     * calling readMessage(null), which reads the buffer from the start.
     */
    private void sendMessage(byte[] bytes) {
        System.arraycopy(bytes, 0, this.receiveBuffer, 0, bytes.length);
        postEvent(-100);
    }

    /**
     * Sets actionKind for the seat in turnSeat. When challengeEnabled is set it picks 13
     * unless randomBelow(4) returns 0. After a play it picks 4, otherwise drawOrPass's result
     * when turnActions[0] is 5, otherwise 6.
     */
    private void decideTurn() {
        int seat = this.turnSeat;
        this.actionCard = 0;
        this.actionColor = 0;
        if (this.challengeEnabled && randomBelow(4) != 0) {
            this.actionKind = 13;
            return;
        }
        evaluateTurn(seat);
        if (this.actionCard > 0) {
            // A colour is chosen at random only when evaluateTurn left actionColor at 0.
            if (this.actionCard >= 101 && this.actionColor == 0)
                this.actionColor = (byte) randomBelow(4);

            this.actionKind = 4;
            int callLastCard = 0;
            // The call is 1 only when two cards remain, and is cleared again when randomBelow(20)
            // returns 0.
            if (this.tableSeats[seat].cardCount == 2) {
                callLastCard = 1;
                if (randomBelow(20) == 0)
                    callLastCard = 0;
            }
            this.lastCardCallPressed = (byte) callLastCard;
            this.actionLastCardCall = (byte) callLastCard;
            return;
        }
        if (this.turnActions[0] == 5) {
            this.actionKind = drawOrPass();
            return;
        }
        this.actionKind = '\006';
    }

    /**
     * Fills actionCard with the card to play, or leaves it 0 to mean no play. this.drawn is used
     * as scratch and holds the last card examined on return.
     */
    private void evaluateTurn(int seatIndex) {
        // bestColor ends as the colour 0..3 with the most cards, later colours winning ties, or -1
        // when the hand holds none of those colours.
        byte bestColor = -1;
        byte bestColorCount = 0;
        for (byte c = 0; c <= 4; c++) {
            this.colorCounts[c] = 0;
            this.highestNumberValues[c] = 0;
            this.highestNumberCards[c] = 0;
            this.highestValues[c] = 0;
            this.highestCards[c] = 0;
        }

        this.skipCard = 0;
        this.reverseCard = 0;
        this.drawTwoCard = 0;
        this.drawFourCard = 0;
        for (int i = 0; i < (this.tableSeats[seatIndex].cardCount); i++) {
            this.drawn = (this.tableSeats[seatIndex].cards[i]);
            if (this.drawn > 0) {
                byte value = Builds.CardTable.values[(this.drawn)];
                byte color = Builds.CardTable.colors[(this.drawn)];

                this.colorCounts[color]++;
                if (color >= 0 && color <= 3) {
                    if (value >= 0 && value <= 14) {
                        // The >= comparisons make later cards win ties. highestCards[c] ends up as
                        // the highest-valued card (value 0..14) of colour c.
                        if (value >= (this.highestValues[color])) {
                            this.highestValues[color] = value;
                            this.highestCards[color] = (this.drawn);
                        }
                    }
                    if ((this.colorCounts[color]) >= bestColorCount) {
                        bestColorCount = (this.colorCounts[color]);
                        bestColor = color;
                    }
                }
                if (value >= 0 && value <= 9) {
                    if (value >= this.highestNumberValues[color]) {
                        this.highestNumberValues[color] = value;
                        this.highestNumberCards[color] = (this.drawn);
                    }
                }
                // Each action card is noted only in the top colour, so it is playable; the last
                // such card in hand wins.
                switch (value) {
                case 10:
                    if (color == this.tableTopColor)
                        this.skipCard = (this.drawn);
                    break;

                case 11:
                    if (color == this.tableTopColor)
                        this.reverseCard = (this.drawn);
                    break;

                case 12:
                    if (color == this.tableTopColor)
                        this.drawTwoCard = (this.drawn);
                    break;

                // A value-13 card counts only when no card in hand matches the top colour, the
                // same rule canPlayCard applies to codes 101..104.
                case 13:
                    boolean holdsTopColor = false;
                    for (int j = 0; j < (this.tableSeats[seatIndex].cardCount); j++) {
                        if (Builds.CardTable.colors[this.tableSeats[seatIndex].cards[j]] == this.tableTopColor)
                            holdsTopColor = true;
                    }

                    if (!holdsTopColor)
                        this.drawFourCard = (this.drawn);
                    break;
                }
            }
        }

        // Next and previous seats follow playDirection in the same way as nextSeat.
        byte nextSeatIndex, prevSeatIndex;
        if (this.playDirection == 0) {
            nextSeatIndex = (byte) (seatIndex + 1 & 3);
            prevSeatIndex = (byte) (seatIndex - 1 & 3);
        } else {
            nextSeatIndex = (byte) (seatIndex - 1 & 3);
            prevSeatIndex = (byte) (seatIndex + 1 & 3);
        }

        // When the next seat is down to two cards or fewer, the order tried is draw two, skip,
        // draw four, then reverse, the last only if the next seat holds fewer cards than the
        // previous one.
        if (this.tableSeats[nextSeatIndex].cardCount < 3) {
            if (this.drawTwoCard > 0) {
                this.actionCard = this.drawTwoCard;
                return;
            }
            if (this.skipCard > 0) {
                this.actionCard = this.skipCard;
                return;
            }
            if (this.drawFourCard > 0) {
                this.actionCard = this.drawFourCard;
                if (bestColor >= 0)
                    this.actionColor = bestColor;
                else
                    this.actionColor = (byte) randomBelow(4);
                return;
            }
            if (this.reverseCard > 0 && this.tableSeats[nextSeatIndex].cardCount < this.tableSeats[prevSeatIndex].cardCount) {
                this.actionCard = this.reverseCard;
                return;
            }
        }
        boolean otherSeatNearlyOut = false;
        for (int k = 0; k < 4; k++) {
            if (k != seatIndex && this.tableSeats[k].cardCount <= 2)
                otherSeatNearlyOut = true;
        }

        if (otherSeatNearlyOut) {
            // With any other seat at two cards or fewer, values 14, 13, 12 and 11 are tried in
            // that order, and the first playable one wins.
            for (int v = 14; v > 10; v--) {
                if (findPlayable((byte) seatIndex, (byte) v) == 1) {
                    this.actionCard = this.drawn;
                    if (this.drawn >= 101) {
                        if (bestColor >= 0)
                            this.actionColor = bestColor;
                        else
                            this.actionColor = (byte) randomBelow(4);
                    }
                    return;
                }
            }

        }
        // Otherwise the highest card of the top colour is played.
        if (this.colorCounts[this.tableTopColor] > 0) {
            this.actionCard = this.highestCards[this.tableTopColor];
            return;
        }
        for (int i = 0; i < (this.tableSeats[seatIndex].cardCount); i++) {
            this.drawn = (this.tableSeats[seatIndex].cards[i]);
            if (this.drawn > 0) {
                byte value = Builds.CardTable.values[(this.drawn)];
                byte color;
                if ((color = Builds.CardTable.colors[(this.drawn)]) != this.tableTopColor) {
                    // This changes colour by matching the top type, but only into a colour the
                    // hand holds more than two of.
                    if (value == this.tableTopType && (this.colorCounts[color]) > 2) {
                        this.actionCard = this.drawn;
                        return;
                    }
                }
            }
        }

        if (this.colorCounts[this.tableTopColor] > 0) {
            this.actionCard = this.highestCards[this.tableTopColor];
            return;
        }
        // The last resort is the first playable card in hand order. If none is found, actionCard
        // stays 0 and decideTurn takes its non-play path.
        for (int i = 0; i < (this.tableSeats[seatIndex].cardCount); i++) {
            this.drawn = (this.tableSeats[seatIndex].cards[i]);
            if (canPlayCard((byte) seatIndex, this.drawn) == 1) {
                this.actionCard = this.drawn;
                if (this.drawn >= 101) {
                    if (bestColor >= 0)
                        this.actionColor = bestColor;
                    else
                        this.actionColor = (byte) randomBelow(4);

                }

                this.actionKind = 4;
                return;
            }
        }

    }

    /**
     * Returns 1 for the first card in hand order whose value equals type and that canPlayCard
     * accepts. That card is left in this.drawn and actionCard, and the caller reads this.drawn
     * afterwards, so the scan must stop right on it.
     */
    private int findPlayable(byte seatIndex, byte type) {
        for (int k = 0; k < (this.tableSeats[seatIndex].cardCount); k++) {
            this.drawn = (this.tableSeats[seatIndex].cards[k]);
            if (Builds.CardTable.values[(this.drawn)] == type) {
                if (tryPlayCard(seatIndex, this.drawn) == 1)
                    return 1;
            }
        }

        return 0;
    }

    /**
     * Stores this.drawn, not cardCode, into actionCard, so callers must pass this.drawn as
     * cardCode. For codes 101 and up it also picks a random colour, which callers may overwrite.
     */
    private int tryPlayCard(byte seatIndex, byte cardCode) {
        int result;
        if ((result = canPlayCard(seatIndex, cardCode)) == 1) {
            this.actionCard = this.drawn;
            if (this.drawn >= 101)
                this.actionColor = (byte) randomBelow(4);
        }
        return result;
    }

    /**
     * True only when record 1 exists and is not one byte long. The one-byte record written by
     * clearSavedGame therefore reads as no saved game.
     */
    private boolean savedGameExists() {
        boolean flag = false;
        try {
            this.gameStore = RecordStore.openRecordStore(TextBundle.storeName, false);
            if (this.gameStore == null)
                return false;
            if (this.gameStore.getNumRecords() == 0) {
                this.gameStore.closeRecordStore();
                return false;
            }
            byte[] record = this.gameStore.getRecord(1);
            this.gameStore.closeRecordStore();
            if (record.length != 1) {
                flag = true;
            }
        } catch (Exception exception) {
            try {
                if (this.gameStore != null)
                    this.gameStore.closeRecordStore();
            } catch (Exception exception1) {
            }
        }
        return flag;
    }

    /**
     * Replaces record 1 with a single byte, which savedGameExists reads as no saved game. The
     * store must already exist, since it is opened without create.
     */
    private boolean clearSavedGame() {
        boolean flag = true;
        try {
            this.gameStore = RecordStore.openRecordStore(TextBundle.storeName, false);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream;
            (dataStream = new DataOutputStream(byteStream)).writeByte(1);
            dataStream.close();
            byte[] record = byteStream.toByteArray();
            if (this.gameStore.getNumRecords() == 0)
                this.gameStore.addRecord(record, 0, record.length);
            else
                this.gameStore.setRecord(1, record, 0, record.length);
            this.gameStore.closeRecordStore();
            return flag;
        } catch (RecordStoreException recordstoreexception) {
        } catch (Exception exception) {
            flag = false;
        }
        try {
            this.gameStore.closeRecordStore();
        } catch (Exception exception1) {
        }
        return flag;
    }

    /**
     * Writes the whole table to record 1. Per seat: name as a length byte plus chars, avatar,
     * human flag, two scores, count and cards. Then fullDeck and deck interleaved, then the dealer
     * fields. loadGame reads them in the same order.
     */
    private boolean saveGame() {
        if (this.guestNamed)
            return false;
        try {
            this.gameStore = RecordStore.openRecordStore(TextBundle.storeName, true);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outStream);
            for (int i = 0; i < 4; i++) {
                byte nameLength = (byte) (this.tableSeats[i].name.length());
                dataOutputStream.writeByte(nameLength);
                for (int j = 0; j < nameLength; j++)
                    dataOutputStream.writeChar(this.tableSeats[i].name.charAt(j));

                dataOutputStream.writeByte(this.tableSeats[i].avatarId);
                dataOutputStream.writeBoolean(this.tableSeats[i].human);
                dataOutputStream.writeInt(this.tableSeats[i].totalScore);
                dataOutputStream.writeInt(this.tableSeats[i].roundScore);
                dataOutputStream.writeInt(this.tableSeats[i].cardCount);
                for (int j = 0; j < (this.tableSeats[i].cardCount); j++) {
                    dataOutputStream.writeByte(this.tableSeats[i].cards[j]);
                }

            }

            for (int i = 0; i < 108; i++) {
                dataOutputStream.writeByte((this.fullDeck[i]));
                dataOutputStream.writeByte((this.deck[i]));
            }

            dataOutputStream.writeInt(this.deckPos);
            dataOutputStream.writeByte(this.discardCard);
            dataOutputStream.writeByte(this.pileCount);
            dataOutputStream.writeInt(this.stageDelay);
            dataOutputStream.writeInt(this.loopStage);
            dataOutputStream.writeInt(this.handSeat);
            dataOutputStream.writeInt(this.turnSeat);
            dataOutputStream.writeInt(this.actionKind);
            dataOutputStream.writeByte(this.drawnCard);
            dataOutputStream.writeByte(this.actionCard);
            dataOutputStream.writeByte(this.actionColor);
            dataOutputStream.writeInt(this.tableTopType);
            dataOutputStream.writeInt(this.tableTopColor);
            for (int i = 0; i < 4; i++)
                dataOutputStream.writeInt(this.pendingEffects[i]);

            for (int i = 0; i < 2; i++)
                dataOutputStream.writeInt(this.turnActions[i]);

            dataOutputStream.writeInt(this.playDirection);
            dataOutputStream.writeByte((byte) this.targetIndex);
            dataOutputStream.close();
            byte[] record = outStream.toByteArray();
            if (this.gameStore.getNumRecords() == 0)
                this.gameStore.addRecord(record, 0, record.length);
            else
                this.gameStore.setRecord(1, record, 0, record.length);
            this.gameStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            try {
                this.gameStore.closeRecordStore();
            } catch (Exception exception1) {
            }
            return false;
        }
    }

    /**
     * Reads the record written by saveGame back into tableSeats and the dealer fields, and
     * recounts humanCount on the way. It returns false if there is no saved game or a read fails.
     */
    private boolean loadGame() {
        if (!savedGameExists())
            return false;
        try {
            this.gameStore = RecordStore.openRecordStore(TextBundle.storeName, false);
            byte[] record = this.gameStore.getRecord(1);
            this.gameStore.closeRecordStore();
            DataInputStream dataInputStream = new DataInputStream(
                    (new ByteArrayInputStream(record, 0, record.length)));
            this.humanCount = 0;
            for (int i = 0; i < 4; i++) {
                byte nameLength = dataInputStream.readByte();
                this.tableSeats[i].name = "";
                for (int j = 0; j < nameLength; j++) {
                    this.tableSeats[i].name = new StringBuffer().append(this.tableSeats[i].name)
                            .append(dataInputStream.readChar()).toString();
                }

                this.tableSeats[i].avatarId = dataInputStream.readByte();
                this.tableSeats[i].human = dataInputStream.readBoolean();
                if (this.tableSeats[i].human)
                    this.humanCount++;
                this.tableSeats[i].totalScore = dataInputStream.readInt();
                this.tableSeats[i].roundScore = dataInputStream.readInt();
                this.tableSeats[i].cardCount = dataInputStream.readInt();
                for (int j = 0; j < (this.tableSeats[i].cardCount); j++) {
                    this.tableSeats[i].cards[j] = dataInputStream.readByte();
                }

            }

            // With one active seat or none, seat 0 takes currentAvatar, not its saved avatar.
            if (this.humanCount > 1)
                this.handHidden = true;
            else
                this.tableSeats[0].avatarId = this.currentAvatar;
            for (int i = 0; i < 108; i++) {
                this.fullDeck[i] = dataInputStream.readByte();
                this.deck[i] = dataInputStream.readByte();
            }

            this.deckPos = dataInputStream.readInt();
            this.discardCard = dataInputStream.readByte();
            this.pileCount = dataInputStream.readByte();
            this.stageDelay = dataInputStream.readInt();
            this.loopStage = dataInputStream.readInt();
            this.handSeat = dataInputStream.readInt();
            this.turnSeat = dataInputStream.readInt();
            this.actionKind = dataInputStream.readInt();
            this.drawnCard = dataInputStream.readByte();
            this.actionCard = dataInputStream.readByte();
            this.actionColor = dataInputStream.readByte();
            this.tableTopType = dataInputStream.readInt();
            this.tableTopColor = dataInputStream.readInt();
            for (int i = 0; i < 4; i++)
                this.pendingEffects[i] = dataInputStream.readInt();

            for (int i = 0; i < 2; i++)
                this.turnActions[i] = dataInputStream.readInt();

            this.playDirection = dataInputStream.readInt();
            this.targetIndex = dataInputStream.readByte();
            // targetIndex indexes targetScores, so 2 gives a target of 500. A value outside 0..6
            // throws and the load returns false.
            this.targetScore = this.targetScores[this.targetIndex];
            dataInputStream.close();
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    /**
     * moreGamesTexts rows hold the title and three lines of text in columns 0..3. The current soft
     * keys are kept for restoring later.
     */
    private void openMoreGamesDialog() {
        int index = this.languageChoice;
        this.dialogLine1 = moreGamesTexts[index][1];
        this.dialogLine2 = moreGamesTexts[index][2];
        this.dialogLine3 = moreGamesTexts[index][3];
        this.dialogTitle = moreGamesTexts[index][0];
        this.savedSoftKeyLeft = this.softKeyLeft;
        this.savedSoftKeyRight = softKeyRight;
        setDialogSoftKeys(3, 4);
        this.dialog = null;
        this.dialogOpen = true;
        this.dialogState = 10;
    }

    private void openExitDialog() {
        // Without a textBundle, the row of exitTexts for the selected item supplies columns 2..5.
        if (textBundle != null) {
            dialogLine1 = TextBundle.exitLine1;
            dialogLine2 = TextBundle.exitLine2;
            dialogLine3 = TextBundle.exitLine3;
            dialogTitle = TextBundle.exitTitle;
        } else {
            int menuType = menu.selectedId();
            dialogLine1 = exitTexts[menuType][3];
            dialogLine2 = exitTexts[menuType][4];
            dialogLine3 = exitTexts[menuType][5];
            dialogTitle = exitTexts[menuType][2];
        }
        savedSoftKeyLeft = softKeyLeft;
        savedSoftKeyRight = softKeyRight;
        setSoftKeys(3, 4);
        setDialogSoftKeys(3, 4);
        dialog = null;
        dialogOpen = true;
        // State 2 lets handleKeyPress treat -24 or -1 as quit and -3 or -2 as cancel.
        dialogState = 2;
    }

    /**
     * Returns 5 when a card can still be drawn, and 6 when even a rebuilt deck is empty.
     */
    private int drawOrPass() {
        int state = 5;
        if (this.deckPos >= 108) {
            rebuildDeck();
            if (this.deckPos >= 108)
                state = 6;
        }
        return state;
    }

    /**
     * Cuts a name at its first "(" after the first character: "Robbie (2)" becomes "Robbie " with
     * the space kept. A name starting with "(" is left whole.
     */
    private static String fitName(String name) {
        int num;
        if ((num = name.indexOf("(")) > 0)
            name = name.substring(0, num);
        return name;
    }

    private void startCardMove(byte player, byte seat, byte handCount) {
        if (player == this.activePlayer)
            return;
        this.animCount = 0;
        this.animX[this.animCount] = Builds.CardTable.seatX[seat];
        this.animY[this.animCount] = Builds.CardTable.seatY[seat];
        // (138, 118) is where paintGame draws the discard.
        this.animToX[this.animCount] = 138;
        this.animToY[this.animCount] = 118;
        this.animPlayers[this.animCount] = player;
        this.animHandCounts[this.animCount] = handCount;
        this.animDeckPos[this.animCount] = (byte) this.shownDeckPos;
        startAnimation(this.animX[this.animCount], this.animY[this.animCount], this.animToX[this.animCount],
                this.animToY[this.animCount], this.animPlayers[this.animCount], this.animHandCounts[this.animCount]);
        // With animationSpeed 0 the move completes at once through stepAnimation; otherwise event 2
        // is scheduled after 50.
        if (super.animationSpeed != 0 && player != this.activePlayer)
            startTimer(2, 50);
        else {
            this.animCount = 0;
            this.animSteps = 0;
            this.animTick = 0;
            stepAnimation();
            return;
        }
    }

    /**
     * Removes the first copy of cardCode from the local hand, shifts later cards down, and shows
     * the card on the discard at once. It then keeps the cursor within the smaller hand.
     */
    private void removeCardFromHand(byte cardCode) {
        synchronized (this.players[this.activePlayer].cards) {
            for (int i = 0; i < (this.players[this.activePlayer].cardCount); i++) {
                if ((this.players[this.activePlayer].cards[i]) != cardCode)
                    continue;
                (this.players[this.activePlayer].cards[i]) = 0;
                // The shift reads cards[cardCount], so the hand array needs one slot beyond the
                // current hand size.
                for (int j = i; j < this.players[this.activePlayer].cardCount; j++) {
                    (this.players[this.activePlayer].cards[j]) = (this.players[this.activePlayer].cards[j + 1]);
                }
                this.players[this.activePlayer].cardCount--;
                this.seatCardCounts[this.activePlayer]--;
                this.shownDiscard = cardCode;
                this.discardTop = cardCode;
                break;
            }

            int remaining;
            if ((remaining = this.players[this.activePlayer].cardCount) > 0) {
                if (this.cursorIndex >= remaining) {
                    this.cursorIndex = remaining - 1;
                    this.curValue = (this.players[this.activePlayer].cards[this.cursorIndex]);
                    this.cursorPlayable = isPlayable(this.curValue);
                }
            } else {
                this.cursorIndex = 0;
            }
        }
        playSound(3, 1);
    }

    /**
     * fontIndex selects the font. Characters are dropped from the end until text plus ".." fits, so
     * maxWidth must be at least the width of "..".
     */
    private String formatText(int fontIndex, String text, int maxWidth, int flags) {
        int dotsWidth = super.fonts[fontIndex].stringWidth("..", flags);

        if (super.fonts[fontIndex].stringWidth(text, flags) > maxWidth) {
            while (super.fonts[fontIndex].stringWidth(text, flags) + dotsWidth > maxWidth)
                text = text.substring(0, text.length() - 1);
            text = new StringBuffer().append(text).append("..").toString();
        }

        return text;
    }

    public final void hideNotify() {
        // loopActive is saved only on the first hide, so repeated hide calls cannot overwrite it with
        // false.
        if (!this.isHidden) {
            this.loopActiveBeforeHide = this.loopActive;
            this.isHidden = true;
        }
        this.loopActive = false;
        super.hideNotify();
    }

    /**
     * Clears isHidden, so the next hideNotify saves loopActive again.
     */
    public final void showNotify() {
        this.isHidden = false;
        // The thread resumes only if one exists and its loop was active before the hide.
        if (this.gameThread != null) {
            this.loopActive = this.loopActiveBeforeHide;
            if (this.loopActive)
                resumeThread();
        }
        super.showNotify();
    }
}
