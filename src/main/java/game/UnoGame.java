package game;

import Devices.DeviceState;
import GameUtil.BitmapFont;
import GameUtil.GameScreen;
import GameUtil.Menu;
import GameUtil.TextBox;
import GameUtil.TextInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Screen for the card game. It builds each state's menu or panel in enterState, drops it in
 * leaveState, and routes keys by GameScreen.currentState. Drawing is laid out on a fixed 240x320
 * area that the constructor places on the real screen.
 */
public final class UnoGame extends GameScreen {
    public int animationTick;
    public Image backImage;
    public Menu menu;
    public int savedChoice;
    public int menuChoice;
    public boolean cardPanelShown;
    public TextInput cardPanel;
    public TextInput bottomPanel;
    public byte editStyle;
    public int choiceMode;
    public Object lock = new Object();
    public int syncCounter = 0;
    public int maxPlayers;
    public TextBox overlay;
    public int option;
    public RecordStore settingsStore;
    public RecordStore statsStore;
    public RecordStore gameStore;
    public String lastName;
    public String statusText;
    public String playerName = "";
    public String[] playerNames;
    public boolean guestNamed;
    public boolean[] keyStates;
    public byte[] cardStyles;
    public int lastCardIndex = -1;
    public int lastSelection = -1;
    public Image backgroundImage2;
    public Image moreGamesImage;
    public boolean buttonImage2;
    public Thread worker = null;
    public boolean busy;
    public String[] cardNames;
    public String[] scoreLines = new String[4];
    String messageTitle;
    String messageLine1;
    String messageLine2;
    String messageLine3;
    int cursorX;
    int cursorY;
    public boolean dialogOpen;
    public boolean dialogShown;
    public TextBox dialogBox;
    public int dialogState;
    public boolean confirmPending;
    public int lastStateCode;
    public static int lastStateArg;
    public String dialogText;
    public Image dialogImage;
    public Image messageBackground;
    public Image[] buildImages;
    public int[] buildImageIndex;
    public Image logoImage;
    public Image blankCard;
    public Image arrowImage;
    public Image cursorImage;
    public Image deckImage;
    public Image discardImage;
    public Image unoImage;
    public Image colorWheelImage;
    public Image directionImage;
    public Image frameImage;
    public Image[] avatarImages = new Image[4];
    public Image[] cardImages = new Image[13];
    public PlayerSlot[] players;
    public int playerCount;
    public boolean roundOver;
    public byte direction;
    public boolean unoCalled;
    public int turnTimer;
    public int idleTimer;
    public byte[] keyBuffer = {0, 0};
    public byte pendingColor;
    public boolean repaintNeeded;
    public boolean drawPending;
    public boolean skipPending;
    public boolean reversePending;
    public boolean wildPending;
    public boolean drawTwoPending;
    public boolean drawFourPending;
    public boolean challengePending;
    public boolean colorChosen;
    public boolean cardPlayed;
    public boolean turnEnded;
    public boolean handSorted;
    public boolean dealing;
    public byte[] seatFlags;
    public boolean scrolling;
    public int scrollOffset;
    public int scrollTarget;
    public int scrollSpeed;
    public StringBuffer textBuffer;
    public String versionString;
    public boolean textInputActive;
    public int selectedCard;
    public byte lastColor;
    public byte lastValue;
    public int handOffset;
    public int handCursor;
    public int handStart;
    public int handCount;
    public int targetScore;
    public int difficulty;
    /**
     * Indexed by difficulty to give targetScore. The constructor uses index 2, so a new game
     * targets 500.
     */
    public int[] scoreThresholds = {100, 250, 500, 750, 1000, 2500, 5000};
    public int savedDifficulty;
    public byte winnerSeat;
    public byte loserSeat;
    public int roundPoints;
    public int totalPoints;
    public byte activeSeat;
    public int messageTimer;
    public int messageDelay;
    public byte localSeat;
    public byte nameStep;
    public byte slotStep;
    public boolean slotEnabled;
    public byte slotStyle;
    public byte currentCardIndex;
    public byte selectedSlot;
    public int roundCount;
    public int[] playerLevels;
    public int countdown;
    public int playerWins;
    public int lossesTotal;
    public int bestScore;
    public int gamesPlayed;
    public int draws;
    public int seat1Wins;
    public int maxStreak;
    public int minStreak;
    public int seat2Wins;
    public int seat3Wins;
    public int unoCalls;
    public int cardsDrawn;
    public int cardsPlayed;
    public int wildsPlayed;
    public int skipsPlayed;
    public int reversesPlayed;
    public int drawTwosPlayed;
    public int drawFoursPlayed;
    public int totalScore;
    public int highScore;
    public boolean statsLoaded;
    public int markerX;
    public int markerY;
    public byte[] seatColors;
    public int animCount;
    public int[] animX;
    public int[] animY;
    public int[] animDX;
    public int[] animDY;
    public byte[] animType;
    public byte[] animFrame;
    public byte[] animColor;
    public byte[] seatOrder;
    public byte[] cardOrder;
    public int dealIndex;
    public int dealTimer;
    TextBundle texts;
    public byte[] receiveBuffer;
    public ByteArrayOutputStream outBuffer;
    public DataOutputStream outStream;
    public ByteArrayInputStream recordIn;
    public DataInputStream input;
    public DataInputStream backupInput;
    public byte messageType;
    public int hostSeat;
    public int messageLength;
    public byte commandCode;
    private static Random random = new Random();
    public byte turnPhase;
    public boolean gameRunning;
    public boolean threadWaiting;
    public PlayerSlot[] aiSlots;
    public byte[] deck;
    public byte[] fullDeck;
    public byte[] discardPile;
    public int deckSize;
    public byte topCard;
    public byte discardCard;
    public byte deckCursor;
    public int passCount;
    public int drawCount;
    public int penaltyCount;
    public int playCount;
    public int turnCount;
    public byte currentColor;
    public byte currentValue;
    public byte currentSeat;
    public int cardX;
    public int cardY;
    public int[] seatScores = {0, 0, 0, 0};
    public int[] teamScores = {0, 0};
    public int highlightSeat;
    /**
     * Five parallel slots. The same index in the colour, value, seat, action and count arrays
     * describes one entry.
     */
    public byte[] historyColors = {0, 0, 0, 0, 0};
    public byte[] historyValues = {0, 0, 0, 0, 0};
    public byte[] historySeats = {0, 0, 0, 0, 0};
    public byte[] historyActions = {0, 0, 0, 0, 0};
    public byte[] historyCounts = {0, 0, 0, 0, 0};
    public byte aiLevel;
    public byte aiColor;
    public byte aiCard;
    public byte aiDelay;
    public boolean aiThinking;
    private static Runtime runtime = Runtime.getRuntime();
    private static long[] memorySamples;

    // --- Constants / Text tables ---
    public static final String[][] exitTexts = {
            {"OK", "EXIT", "EXIT GAME", "Are you sure", "you want to", "exit?", "YES", "NO"},
            {"OK", "QUITTER", "QUITTER LA PARTIE", "Voulez-vous", "vraiment", "quitter ?", "OUI", "NON"},
            {"OK", "ESCI", "ESCI", "Sei sicuro", "di voler", "uscire?", "SÌ", "NO"},
            {"OK", "ENDE", "SPIEL BEENDEN", "Möchten Sie das", "Spiel wirklich", "beenden?", "JA", "NEIN"},
            {"ACEPTAR", "SALIR", "ABANDONAR PARTIDA", "¿Seguro que ", "quieres", "abandonar?", "SÍ", "NO"},
            {"OK", "SAIR", "SAIR DO JOGO", "Tens a certeza ", "de que queres", "sair?", "SIM", "NÃO"}
    };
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

    boolean cheatEnabled;
    String cheatCode;
    int cheatProgress;
    public boolean cheatActive = false;

    // --- Debug / Cheat Config ---
    public static boolean debugMode = false;

    int menuSelection = 0;

    boolean pauseRequested = false;

    boolean drawnThisTurn = false;

    byte[] cardFlags = new byte[108];

    public boolean inAction = false;
    // --- Game Logic ---
    int actionCount = 0;
    public boolean autoPlay = false;
    public boolean demoMode = false;

    public final boolean checkLoaded() {
        return super.checkLoaded();
    }

    /**
     * Every step after the version lookup runs inside one try with an empty catch. If any load
     * throws, the rest is skipped and the fields set after it stay at their defaults.
     */
    public UnoGame(UnoBase base) {
        super(base);

        // getAppProperty returns null when the descriptor has no such key, so cheatCode may be
        // null.
        this.cheatCode = ((MIDlet) base).getAppProperty("cheat");

        // record free memory at startup
        memorySamples = new long[10];
        memorySamples[0] = runtime.freeMemory();
        versionString = ((MIDlet) base).getAppProperty("MIDlet-Version");
        // With a version of "1.4" the label becomes "v1.4". Without the property, the bundle's
        // default text is used.
        if (versionString == null) {
            lastName = TextBundle.defaultVersion;
        } else {
            lastName = new StringBuffer().append('v').append(versionString).toString();
        }

        try {
            super.graphics = ((GameCanvas) this).getGraphics();
            super.graphics.setColor(0, 0, 0);
            super.graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
            super.graphics.setColor(255, 255, 255);
            // Drawn before the translate below, so the message is centred on the whole physical
            // screen.
            super.graphics.drawString("Loading...", super.screenWidth / 2, super.screenHeight / 2, 17);
            // The 240x320 layout is centred on both axes when the screen is tall enough. On
            // shorter screens it is aligned to the bottom edge and the top is cut off. For
            // example, height 300 gives a y offset of -20, so the top 20 layout rows fall
            // off-screen. Widths under 240 give a negative x offset in the same way.
            if (super.screenHeight >= 320) {
                super.graphics.translate(super.screenWidth - 240 >> 1, super.screenHeight - 320 >> 1);
            } else {
                super.graphics.translate(super.screenWidth - 240 >> 1, super.screenHeight - 320);
            }
            // The clip uses the translated origin, so it covers exactly the 240x320 layout and
            // nothing drawn outside it shows.
            super.graphics.setClip(0, 0, 240, 320);

            // game init
            lastStateCode = -1;
            lastStateArg = -1;
            textBuffer = new StringBuffer();

            // -1 means no state has been entered yet. It is set before any goToState or setState
            // call.
            GameScreen.currentState = -1;
            super.previousState = -1;
            localSeat = 0;
            hostSeat = localSeat;

            players = new PlayerSlot[4];
            aiSlots = new PlayerSlot[4];
            cardNames = new String[4];

            // All four seats get placeholder slots so later code never sees a null entry, even
            // before players are set up.
            for (int i2 = 0; i2 < 4; i2++) {
                players[i2] = new PlayerSlot(1, "-", 99, false);

                aiSlots[i2] = new PlayerSlot(1, "-", 99, false);

                cardNames[i2] = "-";
            }

            // comm stuff
            threadWaiting = false;
            receiveBuffer = new byte[500];
            outBuffer = new ByteArrayOutputStream();
            outStream = new DataOutputStream(outBuffer);
            recordIn = new ByteArrayInputStream(receiveBuffer);
            input = new DataInputStream(recordIn);
            // The default reader for data parsed from receiveBuffer. Reading stops at the buffer's
            // 500 bytes.
            backupInput = input;

            ((DeviceState) this).soundEnabled = false;

            // -1 means no animation is active. Each per-animation array holds 30 entries, so more
            // than 30 at once cannot be stored.
            animCount = -1;
            animX = new int[30];
            animY = new int[30];
            animDX = new int[30];
            animDY = new int[30];
            animType = new byte[30];
            animFrame = new byte[30];
            animColor = new byte[30];


            // cards
            buildImages = new Image[4];
            // -1 entries mark empty image slots. clearCardImages restores this state.
            buildImageIndex = new int[4];
            seatColors = new byte[4];
            roundCount = 0;

            playerLevels = new int[4];
            playerLevels[0] = 1;
            playerLevels[1] = 1;
            playerLevels[2] = 1;
            playerLevels[3] = 1;
            menuChoice = 0;
            savedChoice = 0;
            repaintNeeded = false;

            seatOrder = new byte[4];

            cardOrder = new byte[108];
            seatFlags = new byte[4];

            // players
            playerNames = new String[4];
            // null means no player has been chosen yet. Menu state 2 then shows noPlayerLabel, and
            // state 5 fills the name in from playerName.
            playerNames[0] = null;
            // This has its own try so a missing avatar image does not abort the rest of the
            // constructor. The failed entries stay null.
            try {
                avatarImages[0] = Image.createImage("/General/card00.png");
                avatarImages[1] = Image.createImage("/General/card01.png");
                avatarImages[2] = Image.createImage("/General/card02.png");
                avatarImages[3] = Image.createImage("/General/card03.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

            playerName = defaultNames[0];
            playerNames[1] = defaultNames[1];
            playerNames[2] = defaultNames[2];
            playerNames[3] = defaultNames[3];

            keyStates = new boolean[4];
            // Only seat 0 starts enabled.
            keyStates[0] = true;
            keyStates[1] = false;
            keyStates[2] = false;
            keyStates[3] = false;


            // styles
            cardStyles = new byte[4];
            cardStyles[0] = 0;
            cardStyles[1] = 1;
            cardStyles[2] = 2;
            cardStyles[3] = 3;


            // general
            backImage = summus.blf.SpriteLoader.load(2, 4);
            messageBackground = summus.blf.SpriteLoader.load(2, 3);

            super.navBar = new GameUtil.NavigationBar(240, 320, 240, 25); // navigation bar
            super.fonts = new BitmapFont[6];
            super.fonts[0] = new BitmapFont("/Fonts/Arial8.lfn");
            // Index 1 shares the same font object as index 0. Index 5 is never set and stays null.
            super.fonts[1] = super.fonts[0];
            super.fonts[2] = new BitmapFont("/Fonts/Arial10.lfn");
            super.fonts[3] = new BitmapFont("/Fonts/Arial12.lfn");
            super.fonts[4] = new BitmapFont("/Fonts/Arial6.lfn");


            currentCardIndex = cardStyles[0];

            difficulty = 2;
            // The difficulty must stay within 0..6 or this lookup throws.
            targetScore = scoreThresholds[difficulty];

            // game data
            deck = new byte[108];
            discardPile = new byte[108];
            fullDeck = new byte[108];

            discardCard = 0;
            deckCursor = 0;
            // Card ids run from 1 to 108, so 0 never names a real card. For example, fullDeck[0]
            // is 1 and fullDeck[107] is 108.
            for (int i2 = 0; i2 < 108; i2++) {
                fullDeck[i2] = (byte) (i2 + 1);
            }
            prepareDeck();
        } catch (Exception e) {
        }
    }

    /**
     * Codes -3 and -2 go back to previousState. It returns true when the key was used, so other
     * keys reach nobody else.
     */
    private boolean handleBackKey(int i) {
        switch (i) {
            case -3:
            case -2:
                goToState(super.previousState, false);
                return true;

            default:
                return false;
        }
    }

    /**
     * Builds the screen for state i2. Any exception is swallowed, which leaves the state only
     * partly set up. The states that show a menu end by resetting menuSelection and calling
     * runLoadingDelay.
     */
    public final void enterState(int i2) {
        int[] iArr;
        String[][] strArr;
        repaintNeeded = false;

        try {

            switch (i2) {
                case 0:
                    try {
                        backgroundImage2 = summus.blf.SpriteLoader.load(4, 0);
                    } catch (Exception e2) {
                        backgroundImage2 = null;
                    }
                    // Starts a 3000 ms timer on timer 2 and queues state 3.
                    startTimer(2, 3000);
                    queueState(3);
                    return;
                case 1: // '\001'
                case 4: // '\004'
                    setState(3, 4);
                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 27: // '\033'
                    try {
                        if (GameScreen.moreGamesUrl.equals("null")) {
                            moreGamesImage = Image.createImage(GameScreen.moreGamesImagePath);
                            setState(-1, 1);
                        }
                    } catch (Exception e3) {
                        moreGamesImage = null;
                    }
                    return;
                case 2: // '\002'
                    setState(0, 2);
                    String[][] strArr1 = new String[2][1];

                    if (playerNames[0] == null) {
                        strArr1[0][0] = TextBundle.noPlayerLabel;
                    } else {
                        // The name is shortened by fitName and then wrapped by formatText to a
                        // width of 193.
                        String s = new StringBuffer().append(TextBundle.playerPrefix).append(fitName(playerNames[0])).toString();
                        strArr1[0][0] = formatText(3, s, 193, 0x1000000);
                    }

                    strArr1[1][0] = TextBundle.switchPlayerLabel;
                    int[] ids = {0, 1};
                    menu = new Menu(strArr1, ids, super.fonts[3], super.navBar, 20, 80, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 9: // '\t'
                    setState(0, 1);
                    saveOptions(true);
                    int[] num = new int[5];
                    String[][] menuItem = new String[5][];
                    // idx counts the items actually added. Vibration and sound appear only when
                    // supported, so the item ids in num may not match their positions.
                    int idx = 0;

                    if (DeviceState.vibrationSupported) {
                        menuItem[0] = TextBundle.vibrationItem;
                        idx++;
                        num[0] = 0;
                    }

                    if (checkLoaded()) {
                        menuItem[idx] = TextBundle.soundItem;
                        num[idx++] = 1;
                    }

                    menuItem[idx] = TextBundle.levelItem;
                    num[idx++] = 2;
                    menuItem[idx] = TextBundle.nameItem;
                    num[idx++] = 3;
                    menuItem[idx] = TextBundle.doneItem;
                    num[idx++] = 4;

                    // Only the first idx entries of menuItem and num are used. The unused tail
                    // stays null.
                    menu = new Menu(idx, menuItem, num, super.fonts[3], super.navBar, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menu.toggleMode = true;

                    int vibrateIdx = menu.indexOfId(0);

                    // This uses the same guard as when the item was added, because indexOfId(0)
                    // has no matching item otherwise.
                    if (DeviceState.vibrationSupported) {
                        menu.values[vibrateIdx] = DeviceState.vibrationSetting;
                        menu.focusPart = 0;
                    }

                    int soundIdx = menu.indexOfId(1);
                    if (checkLoaded()) {
                        if (!((DeviceState) this).soundEnabled) {
                            menu.values[soundIdx] = 0;
                        } else {
                            menu.values[soundIdx] = 1;
                        }
                    }

                    int debugIdx = menu.indexOfId(2);
                    menu.values[debugIdx] = super.optionLevel;

                    int enemiesIdx = menu.indexOfId(3);
                    menu.values[enemiesIdx] = choiceMode;

                    // append the player's name to this item's label, or disable that part
                    if (playerNames[0] != null && playerNames[0].length() != 0 && !this.playerName.equals(TextBundle.guestName)) {
                        StringBuffer langBuffer = new StringBuffer();
                        String[] langItem = menu.items[menu.indexOfId(3)];
                        langItem[1] = langBuffer.append(langItem[1]).append(fitName(this.playerName)).toString();
                        // This uses width 196 here, against 193 on the player menu.
                        menu.items[menu.indexOfId(3)][1] = formatText(1, langItem[1], 196, 0x1000000);
                    } else {
                        menu.partEnabled[enemiesIdx][1] = false;
                    }

                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 5: // '\005'
                    setState(0, 2);
                    // The first time this state is entered, playerNames[0] is taken from
                    // playerName. Entering as the guest name sets guestNamed, which later clears
                    // stats and blocks the continue entry.
                    if (playerNames[0] == null) {
                        playerNames[0] = playerName;
                        if (playerName.equals(TextBundle.guestName)) {
                            guestNamed = true;
                        }
                    }
                    if (GameScreen.moreGamesLabel != null) {
                        iArr = TextBundle.mainMenuIdsWithMore;
                        strArr = TextBundle.mainMenuWithMore;
                    } else {
                        iArr = TextBundle.mainMenuIds;
                        strArr = TextBundle.mainMenu;
                    }
                    menu = new Menu(strArr, iArr, super.fonts[3], super.navBar, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    // menuChoice restores the highlighted item once, then resets to 0, so later
                    // visits start at the top.
                    menu.select(menuChoice);
                    menuChoice = 0;
                    menu.looping = true;
                    startTimer(2, 1000);
                    countdown = 3;
                    DeviceState.refresh();
                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 26: // '\032'
                    iArr = TextBundle.pauseMenuIds;
                    strArr = TextBundle.pauseMenu;
                    setState(0, 2);
                    menu = new Menu(strArr, iArr, super.fonts[3], super.navBar, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    // savedChoice works the same way for the pause menu: it is used once, then
                    // reset.
                    menu.select(savedChoice);
                    savedChoice = 0;
                    menu.looping = true;
                    startTimer(2, 1000);
                    countdown = 3;
                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 3: // '\003'
                    setState(0, 1);
                    nameStep = 0;
                    // selectedSlot must be 0..3 to index cardStyles.
                    editStyle = cardStyles[selectedSlot];
                    loadCardImage(editStyle);
                    cardPanel = new TextInput(2, 3, 12, super.fonts[1], super.navBar, 50, 69, 140, 16);
                    cardPanelShown = true;
                    cardPanel.position += 0;
                    cardPanel.editable = true;
                    busy = false;
                    return;
                case 12: // '\f'
                    startGame();
                    return;
                case 14: // '\016'
                    setState(0, 1);
                    cardPanelShown = false;
                    slotStep = 0;
                    slotStyle = cardStyles[selectedSlot];
                    slotEnabled = keyStates[selectedSlot];
                    loadCardImage(slotStyle);
                    cardPanel = new TextInput(2, 3, 8, super.fonts[1], super.navBar, 70, 120, 100, 16);
                    cardPanel.position += 0;
                    cardPanel.editable = false;
                    cardPanel.text = playerNames[selectedSlot];
                    return;
                case 11: // '\013'
                    setState(-1, 1);
                    // maxPlayers holds the chosen help topic id here. It indexes helpTexts, and
                    // state 7 uses it to highlight that topic again.
                    maxPlayers = menu.selectedId();
                    menu = null;
                    overlay = new TextBox(TextBundle.helpTexts[maxPlayers], super.fonts[3], super.navBar, 20, 32, 200, 260, false);
                    overlay.scrollable = false;
                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 7: // '\007'
                    setState(0, 1);
                    iArr = new int[]{0, 1, 2, 3};
                    menu = new Menu(TextBundle.helpTopics, iArr, super.fonts[3], super.navBar, 20, 80, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menu.select(maxPlayers);
                    // Reset after restoring the selection, so it only affects the return from
                    // state 11.
                    maxPlayers = 0;
                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 10: // '\n'
                    setState(-1, 1);
                    return;
                case 8: // '\b'
                    // A guest's stats are zeroed before each game starts.
                    if (guestNamed) {
                        playerWins = 0;
                        lossesTotal = 0;
                        bestScore = 0;
                        gamesPlayed = 0;
                        draws = 0;
                        seat1Wins = 0;
                        maxStreak = 0;
                        minStreak = 0;
                    }
                    setState(12, 1);
                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 15: // '\017'
                    setState(0, 1);
                    iArr = new int[]{0, 1, 2, 3};
                    menu = new Menu(TextBundle.newGameMenu, iArr, super.fonts[3], super.navBar, 20, 50, 200, 200, true, 1, -256, -6908266, -16777216);
                    menu.setHighlight(true, -256);
                    menu.select(option);
                    // Item id 1 is enabled only when a saved record exists and the player is not
                    // the guest.
                    boolean flag = recordStoreExists();
                    if (guestNamed) {
                        flag = false;
                    }
                    menu.itemEnabled[menu.indexOfId(1)] = flag;
                    // If the remembered option points at the disabled item, the highlight falls
                    // back to the first item.
                    if (!flag && menu.indexOfId(1) == option) {
                        option = 0;
                        menu.select(option);
                    }

                    // The option is reset so the next visit starts at the first item. Per-game
                    // flags are also cleared before a new game is chosen.
                    option = 0;
                    pauseRequested = false;
                    passCount = 0;
                    drawnThisTurn = false;

                    menuSelection = -1;
                    runLoadingDelay();
                    return;
                case 24: // '\030'
                case 25: // '\031'
                    return;
                case 17: // '\021'
                    return;
                case 19: // '\023'
                    return;
                case 6: // '\006'
                    return;
                case 20: // '\024'
                case 22: // '\026'
                    return;
                case 23: // '\027'
                    setState(0, 1);
                    slotStyle = cardStyles[0];
                    loadCardImage(slotStyle);
                    return;
                case 13: // '\r'
                    setState(0, 1);
                    clearCardImages();

                    loadPlayerImage(0, cardStyles[0]);
                    loadPlayerImage(1, cardStyles[1]);
                    loadPlayerImage(2, cardStyles[2]);
                    loadPlayerImage(3, cardStyles[3]);
                    return;
                case 16: // '\020'
                    // A snapshot taken on entry, so the earlier difficulty is still available
                    // after changes made in this state.
                    savedDifficulty = difficulty;
                    setState(0, 5);
                    menuSelection = -1;
                    runLoadingDelay();
                    return;

                default:
                    return;
            }
        } catch (Exception exception1) {
            return;
        }
    }

    /**
     * Releases what enterState built for this state. Exceptions are swallowed, so a null menu here
     * does no harm beyond skipping the rest of the case.
     */
    public final void leaveState(int state) {
        try {

            switch (state) {
                case 0: // '\0'
                    backgroundImage2 = null;
                    return;

                case 2: // '\002'
                case 9: // '\t'
                case 26: // '\032'
                case 5: // '\005'
                    if (menu.toggleMode) {
                        menu.toggleMode = false;
                    }
                    menu = null;
                    break;

                case 3: // '\003'
                    cardPanel = null;
                    bottomPanel = null;
                    break;

                case 10: // '\n'
                case 18: // '\022'
                    break;

                case 11: // '\013'
                    overlay = null;
                    break;

                case 13: // '\r'
                    clearCardImages();
                    return;

                // Leaving play ends the game: resetGame runs and the per-game flags go back to
                // their starting values.
                case 12: // '\f'
                    buttonImage2 = false;
                    threadWaiting = false;

                    resetGame();
                    pauseRequested = false;
                    drawnThisTurn = false;
                    passCount = 0;
                    break;

                case 14: // '\016'
                case 23: // '\027'
                    cardPanel = null;
                    clearCardImages();
                    break;

            }
        } catch (Exception ex) {
        }
    }

    /**
     * Empties all four image slots and marks them with -1. gc is then requested so the memory can
     * be reused before new images load.
     */
    private void clearCardImages() {
        for (int i = 3; i >= 0; i--) {
            buildImages[i] = null;
            buildImageIndex[i] = -1;
        }
        System.gc();
    }

    /**
     * Loads one style image into slot 0 after emptying every slot. Styles outside 0..12 become 0.
     * Style 0 uses blankCard instead of loading a sprite.
     */
    private void loadCardImage(int nIndex) {
        try {
            clearCardImages();
            if (nIndex < 0 || nIndex > 12) {
                nIndex = 0;
            }
            if (nIndex == 0) {
                buildImages[0] = blankCard;
            } else {
                buildImages[0] = summus.blf.SpriteLoader.load(0, nIndex);
            }
            buildImageIndex[0] = nIndex;
        } catch (Throwable t) {
        }
        System.gc();
    }

    /**
     * Loads a seat image into slot idx. Styles outside 0..12 become 0, so style s uses sprite 13 +
     * s, from 13 to 25. The old image is freed first so both are not held at once.
     */
    private void loadPlayerImage(int idx, int nIndex) {
        try {
            if (buildImages[idx] != null) {
                buildImages[idx] = null;
                System.gc();
            }
            if (nIndex < 0 || nIndex > 12) {
                nIndex = 0;
            }
            buildImages[idx] = summus.blf.SpriteLoader.load(0, 13 + nIndex);
        } catch (Throwable t) {
        }
        System.gc();
    }

    /**
     * Records the state and argument before passing them on. lastStateArg is static, so every
     * instance shares it.
     */
    public final void setState(int state, int arg) {
        this.lastStateCode = state;
        UnoGame.lastStateArg = arg;

        super.setState(state, arg);
    }

    private void setCursorPosition(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;

    }

    public final void finishGame() {
        // These flags are cleared before the notify, so a thread woken on lock sees that the game
        // has stopped. notify must be called while holding lock, or Java throws
        // IllegalMonitorStateException. It wakes only one waiting thread.
        gameRunning = false;
        threadWaiting = false;
        synchronized (lock) {
            lock.notify();
        }
        ((UnoBase) ((DeviceState) this).midlet).quitApp();
    }

    public final boolean handleKeyPress(int key) {
        boolean result = false;
        // While a dialog in state 2 is open, it takes every key unless the game is in state 18 or
        // 12. -24 or -1 quits, -3 or -2 returns to lastCardIndex/lastSelection, and every key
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
                    setState(lastCardIndex, lastSelection);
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
                        ((DeviceState) this).midlet.platformRequest(GameScreen.moreGamesUrl);
                    } catch (Exception ex) {
                    }
                    quit(true);
                    break;

                case -3:
                case -2:
                    dialogOpen = false;
                    dialogState = 0;
                    setState(lastCardIndex, lastSelection);
                    break;

                case 37:
                    return true;
            }
            return true;
        }

        // Otherwise keys go to the handler for the current state. States without a handler return
        // false.
        switch (GameScreen.currentState) {
            case 0:
                return handleMainKey(key);
            case 12:
                return handleKey(key);
            case 3:
                return handleNameEntry(key);
            case 27:
                return handleBackKey(key);
            case 9:
                return handleLoadKey(key);
            case 10:
                return handleBackKey2(key);
            case 5:
                return handleMainMenuKey(key);
            case 1:
                return handleVibrateKey(key);
            case 15:
                return handleOptionKey(key);
            case 16:
                return handleBetKey(key);
            case 11:
                return handleExitKey(key);
            case 7:
                return handleInfoKey(key);
            case 8:
                return handleConfirmKey(key);
            case 14:
                return handleSymbolEntry(key);
            case 26:
                return handleLanguageKey(key);
            case 2:
                return handleModeKey(key);
            case 23:
                return handleColorKey(key);
            case 13:
                return handleSlotKey(key);
            case 4:
                return handleContinueKey(key);
            default:
                return result;
        }
    }

}
