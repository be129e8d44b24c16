/*
 * Runs the interface of a falling-block puzzle game as a numbered state machine on top of
 * BaseCanvas. enterState and leaveState do per-state setup and teardown, renderFrame draws
 * whatever BaseCanvas.state names, and handleKey passes keys to one handler per state, though an
 * open dialog (dialogKind not -1) takes every key first. A single ticker thread runs
 * runGameLoop(4), calling updateFrame and flush once per frame and parking on threadLock whenever
 * updateFrame returns false; startTicker starts or wakes it. Startup runs a splash scene, resource
 * loading, a splash image, the title animation and the language choice, then reaches the main menu
 * or, with auto resume and a saved game, the pause menu. Options, the saved game and high scores
 * pass through saveState and loadState under three store names.
 */
package unnamed;

import Uno.FreeFall;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * State numbers used below: 0 main menu, 2 splash scene, 3 title with load progress, 4 play, 5
 * pause menu, 7 options, 8 game over and name entry, 9 high scores, 16 help list, 17 help text
 * page, 18 About page, 19 language choice, 20 splash image, 22 operator logo.
 */
public final class FreeFallCanvas extends BaseCanvas {

    /**
     * Selects the language for every per-language table and switch below: 0 English, 1 French, 2
     * Italian, 3 German, 4 Spanish, 5 Portuguese, as handleLanguageKey sets it.
     */
    public static int languageIndex = 0;
    /**
     * Six sound labels per language, one per level. The options and pause menus copy the row value
     * straight into SoundCanvas.soundLevel, so label i stands for level i and index 0 for sound
     * off.
     */
    public static String[] soundLabelsEn = {"Sound: Off","Sound: 1","Sound: 2","Sound: 3","Sound: 4","Sound: 5"};
    public static String[] soundLabelsFr = {"Son: non","Son: 1","Son: 2","Son: 3","Son: 4","Son: 5"};
    public static String[] soundLabelsIt = {"Sonoro: No","Sonoro: 1","Sonoro: 2","Sonoro: 3","Sonoro: 4","Sonoro: 5"};
    public static String[] soundLabelsDe = {"Ton: aus","Ton: 1","Ton: 2","Ton: 3","Ton: 4","Ton: 5"};
    public static String[] soundLabelsEs = {"Sonido: no","Sonido: 1","Sonido: 2","Sonido: 3","Sonido: 4","Sonido: 5"};
    public static String[] soundLabelsPt = {"Som: Não","Som: 1","Som: 2","Som: 3","Som: 4","Som: 5"};
    /**
     * Auto resume choices. enterState(7) shows value 0 when resumeGameEnabled is true and 1
     * otherwise, and handleOptionsKey turns value 0 back into true.
     */
    public static final String[] resumeOptionsEn = {"Auto Resume","Don't Resume"};
    public static final String[] resumeOptionsFr = {"Reprendre auto","Ne pas reprendre"};
    public static final String[] resumeOptionsIt = {"Auto-recupero","Niente recupero"};
    public static final String[] resumeOptionsDe = {"Autom. fortsetzen","Nicht fortsetzen"};
    public static final String[] resumeOptionsEs = {"Autoreanudación","No reanudar"};
    public static final String[] resumeOptionsPt = {"Continuar Auto","Não Continuar"};
    /**
     * Sound prompt choices. The menu value plus one becomes soundPromptMode, so the first entry
     * sets mode 1 (ask each time) and the second sets mode 2 (never ask), the same modes dialog 3
     * writes.
     */
    public static final String[] promptOptionsEn = {"Sound Prompt: Yes","Sound Prompt: No"};
    public static final String[] promptOptionsFr = {"Confirmer son: O","Confirmer son: N"};
    public static final String[] promptOptionsIt = {"Avviso sonoro: Sì","Avviso sonoro: No"};
    public static final String[] promptOptionsDe = {"Tonabfrage: ja","Tonabfrage: nein"};
    public static final String[] promptOptionsEs = {"Aviso sonoro: sí","Aviso sonoro: no"};
    public static final String[] promptOptionsPt = {"Aviso de Som: Sim","Aviso de Som: Não"};
    /**
     * One-label rows for the pause menu's first item (id 0); buildPauseMenu picks the array for
     * languageIndex.
     */
    public static final String[] resumeLabelEn = {"Resume"};
    public static final String[] resumeLabelFr = {"Reprendre"};
    public static final String[] resumeLabelIt = {"Recupero"};
    public static final String[] resumeLabelDe = {"Fortsetzen"};
    public static final String[] resumeLabelEs = {"Retomar"};
    public static final String[] resumeLabelPt = {"Continuar"};
    /**
     * One-label rows for the pause menu item with id 3, which handlePauseKey answers by saving
     * options and returning to state 0.
     */
    public static final String[] mainMenuEn = {"Main Menu"};
    public static final String[] mainMenuFr = {"Menu"};
    public static final String[] mainMenuIt = {"Menu"};
    public static final String[] mainMenuDe = {"Hauptmenü"};
    public static final String[] mainMenuEs = {"Menú ppal."};
    public static final String[] mainMenuPt = {"Menu"};
    /**
     * Each help topic is a one-element row because MenuList takes String[][] labels; the four rows
     * line up with cases 0–3 of handleHelpListKey: tutorial, rules, tips and controls.
     */
    public static final String[][] helpTopicNamesEn = {{"Tutorial"}, {"Rules"}, {"Tips"}, {"Controls"}};
    public static final String[][] helpTopicNamesFr = {{"Tutoriel"}, {"Règles"}, {"Astuces"}, {"Commandes"}};
    public static final String[][] helpTopicNamesIt = {{"Tutorial"}, {"Regole"}, {"Consigli"}, {"Comandi"}};
    public static final String[][] helpTopicNamesDe = {{"Tutorial"}, {"Regeln"}, {"Tipps"}, {"Steuerung"}};
    public static final String[][] helpTopicNamesEs = {{"Tutorial"}, {"Normas"}, {"Consejos"}, {"Controles"}};
    public static final String[][] helpTopicNamesPt = {{"Tutorial"}, {"Regras"}, {"Dicas"}, {"Controlos"}};
    /**
     * Seven statistic captions per language, copied into ScoreEntry.statLabels when a language is
     * chosen. The high score screen shows one column at a time, indexed by selectedColumn 0–6, and
     * column 4 is drawn through drawHundredths.
     */
    public static final String[] statLabelsEn = {"High\nScore", "Level\nReached", "Biggest\nChain", "Levels\nCleared", "Average Blocks\nRemaining", "Gold Pieces\nCreated", "Most Points\nOn The Level"};
    public static final String[] statLabelsFr = {"Record", "Niveau\natteint", "Plus grande\nchaîne", "Niveaux\nterminés", "Moyenne blocs\nrestants", "Blocs dorés\ncréés", "Pts max. dans\nun niveau"};
    public static final String[] statLabelsIt = {"Record", "Livello\nraggiunto", "Catena più\ngrande", "Livelli\ncompletati", "Media blocchi\nrimasti", "Blocchi d'oro\ncreati", "Record punti\nlivello"};
    public static final String[] statLabelsDe = {"Rekord", "Level\nerreicht", "Längste\nKette", "Levels\ngeschafft", "Durchschn. verbl.\nBlöcke", "Erzeugte\nGoldblöcke", "Meisten Punkte\nin Level"};
    public static final String[] statLabelsEs = {"Puntuación\nmáxima", "Nivel\nalcanzado", "Cadena más\nlarga", "Niveles\ncompletados", "Media bloques\nrestantes", "Piezas doradas\ncreadas", "Puntos máximos\nen nivel"};
    public static final String[] statLabelsPt = {"Recorde", "Nível\natingido", "Maior\nsequência", "Níveis\nCompletos", "Média Blocos\nRestantes", "Peças de ouro\ncriadas", "Mais pontos no\nnível"};
    /**
     * One-label rows for the pause menu item with id 4, which opens the exit dialog.
     */
    public static final String[] exitLabelEn = {"Exit"};
    public static final String[] exitLabelIt = {"Esci"};    
    public static final String[] exitLabelFr = {"Quitter"};
    public static final String[] exitLabelDe = {"Ende"};
    public static final String[] exitLabelEs = {"Salir"};
    public static final String[] exitLabelPt = {"Sair"};    
    /**
     * Localized texts that handleLanguageKey overwrites: drawNameEntry draws newRecordMessage and
     * nameEntryPrompt, drawHighScores draws currentGameLabel, and nameLengthError appears in
     * dialog 13 when the name entry widget refuses an accept key.
     */
    public static String newRecordMessage = "You have a new record!";
    public static String currentGameLabel = "This Game";
    public static String nameEntryPrompt = "Name: (4-10 chars)";
    public static String nameLengthError = "Name needs to be between 4-6 characters in length.";

    /**
     * Start level used only for practice games; other new games take theirs from
     * difficultyStartLevels in enterState(4).
     */
    public int startLevel = 0;
    private boolean threadRunning = false;
    /**
     * Ends runGameLoop's outer loop when set and stops a ticker from parking; startTicker clears
     * it before starting or waking the thread.
     */
    public boolean stopRequested = false;
    /**
     * Set by pauseGame. The ticker's inner loop breaks on it, writes the saved game and clears it,
     * and hideNotify polls it to wait for that write. enterState(0) also enables the menu item
     * with id 1 while it is set.
     */
    public boolean pauseRequested = false;
    /**
     * Null until startTicker creates the thread, and set back to null by runGameLoop when the
     * thread leaves its loop, so the next startTicker makes a new one.
     */
    public Thread tickerThread = null;
    /**
     * Monitor the parked ticker waits on; startTicker and exitApplication notify it. The
     * constructor creates it before the first startTicker call.
     */
    public Object threadLock;
    /**
     * Frame period in milliseconds. startTicker sets it and recomputes framesPerSecond, so 100
     * gives 1000 / 100 = 10.
     */
    public static int framePeriodMs = 100;
    public static int framesPerSecond = 1000 / framePeriodMs;
    
    /**
     * When true, renderFrame clears the whole canvas, including any border outside the 240×320
     * frame, and drawGameScreen and drawNameEntry pass it to paintGame. renderFrame clears it
     * after every frame, so setting it asks for one full repaint.
     */
    public boolean needsRedraw = true;
    /**
     * Set by pauseGame and read by enterState(4): true carries on with the game held in memory,
     * false loads the saved record or sets up a new level. Entering the main menu clears it.
     */
    public static boolean resumeInMemory = false;
    public GameState gameState;
    /**
     * The list shown by the menu states (0, 7, 16, 19, 21, 22). enterState replaces it on each of
     * those, so a key handler works on whichever list its own state built.
     */
    public MenuList currentMenu = null;
    public TextPanel hintPanel;
    public TextPanel messagePanel;
    public TextPanel textPanel;
    
    /**
     * Top y of the text page, set by enterState(17) and (18) so that short text is centred in the
     * 268-pixel panel; drawTextPage puts the title 14 pixels above it.
     */
    public int pageTop;
    /**
     * Body for state 17, set by handleHelpListKey before the state change and cleared by
     * leaveState.
     */
    public String textBody;
    public String pageTitle;
    public MenuList pauseMenu;
    public PanelPainter panelPainter;
    public Image panelSheet;
    public Image buttonBackground;
    public Image pauseIcon;
    public Image pausedTitle;
    public Image highScoreTitle;
    public Image titleBanner;
    public Image titleBadge;
    public String recordStoreName = "FreeFallGame";
    public BoardRenderer boardRenderer;
    /**
     * -1 while no dialog is open, otherwise the kind passed to showDialog. renderFrame, handleKey,
     * drawTitleScreen and drawSplashImage all test it.
     */
    public int dialogKind = -1;
    /**
     * Shared between loadResources, which waits on it, and updateFrame, which notifies it from
     * state 3.
     */
    public Object animationLock = new Object();
    public SceneTransition splashScreen;
    /**
     * Auto resume option. When true and a saved game exists, the language choice and the sound
     * question lead to the pause menu instead of the main menu.
     */
    public boolean resumeGameEnabled;
    /**
     * 2 only when the MicroEdition-Profile property equals "MIDP-2.0" exactly; any other value, or
     * a failure while reading it, leaves 1. It decides between the operator logo screen and
     * platformRequest.
     */
    public static int midpVersion = 1;
    /**
     * With true, the operator menu item first asks through dialog 18 and the app shuts down after
     * the request; with false it calls platformRequest straight away and keeps running.
     */
    public static boolean platformRequestSupported = true;
    public int difficultyIndex;
    /**
     * Start levels for difficultyIndex 0, 1 and 2, so choosing index 1 makes a new game begin at
     * level 3.
     */
    private static final int[] difficultyStartLevels = {0, 3, 7};
    /**
     * Difficulty as it was when the options screen opened; leaveState(7) compares it with
     * difficultyIndex to decide on dialog 15.
     */
    public int lastDifficulty;
    /**
     * When false, pressing select on the title screen leaves it at once; when true, the "Press any
     * key" prompt appears instead and the next different key leaves.
     */
    public static boolean anyKeyPromptEnabled = false;
    /**
     * selectSeen records that select was pressed at least once on the title or the splash image;
     * selectHeld stays true from that press until the next other key and gates the prompt in
     * drawTitleScreen.
     */
    public boolean selectHeld = false;
    public boolean selectSeen = false;
    /**
     * Sound prompt mode, stored as one byte in the options record: 0 before the player has
     * answered, 1 to ask about sound at each start, 2 never to ask. enterState(0) plays the menu
     * tune only when it is not 0.
     */
    private byte soundPromptMode;
    /**
     * updateFrame advances the game in state 4 only while this is true; enterState(4) sets it, and
     * leaveState(4) and pauseGame clear it.
     */
    public boolean gameRunning = false;
    /**
     * Soft key codes put aside while a dialog is open, and restored by showDialog(-1).
     */
    public int savedLeftSoftKey = -1;
    public int savedRightSoftKey = -1;
    /**
     * Text last chosen by showDialog and shown in messagePanel.
     */
    private String dialogMessage = null;
    /**
     * Splash image for state 20, loaded by enterState(20) and dropped again by leaveState(20).
     */
    public static Image splashImage = null;
    /**
     * Operator logo, loaded in the constructor only on MIDP 1 when both Operator-Menu and
     * Operator-Logo are present.
     */
    public static Image operatorLogo = null;
    /**
     * Application properties read in the constructor; getAppProperty gives null for each one that
     * is absent.
     */
    public static String operatorUrl, operatorMenu, operatorLogoUrl, midpProfile, cheatsProperty;
    /**
     * Masks indexed by entry % 4 in markVisibleRows and ORed with the entry number plus 2, so four
     * consecutive table rows each get a different mask.
     */
    public int[] cellFlagMasks = {32, 64, 256, 128};
    /**
     * Index of the first high score entry in the four-row window.
     */
    public int scrollOffset = 0;
    /**
     * Column offset added to cell 0 to place the current game's name; setupHighScores sets it to 1
     * when the table has entries.
     */
    public int scoreColumn;
    /**
     * Statistic column on show, from 0 to ScoreEntry.statLabels.length - 1.
     */
    public int selectedColumn = 0;
    /**
     * Number of entries, copied from the table by setupHighScores; it bounds the rows drawn and
     * marked.
     */
    public int entryCount = 0;
    private NameEntry nameEntryWidget;
    /**
     * True once the finished game qualifies and the name widget takes keys; enterState(8) clears
     * it together with nameConfirmed, which turns true when a name is accepted.
     */
    private boolean nameEntryActive = false;
    private boolean nameConfirmed = false;
    private String scoreMessage;
    /**
     * Entry built from the finished game by handleNameEntryKey; while it is set drawHighScores
     * adds a row for the current game.
     */
    private ScoreEntry pendingScore;
    /**
     * Help list topic names, replaced when a language is chosen.
     */
    public static String[][] helpTopicNames = {{"Tutorial"}, {"Rules"}, {"Tips"}, {"Controls"}};
    
    public static boolean menuVisible;
    public static boolean menuActive;
    /**
     * Set by startTicker; it makes runGameLoop start another inner loop instead of parking, and
     * runGameLoop clears it.
     */
    private boolean wakeRequested = false;
    
    /**
     * Soft key captions that softKeyLabel returns for codes 0–9; handleLanguageKey replaces them.
     */
    public String okLabel = "OK";
    public String backLabel = "BACK";
    public String exitLabel = "EXIT";
    public String yesLabel = "YES";
    public String noLabel = "NO";
    public String cancelLabel = "CANCEL";
    public String pauseLabel = "PAUSE";
    public String resumeLabel = "RESUME";
    public String detailsLabel = "DETAILS";
    public String clearLabel = "CLEAR";
    /**
     * Replaced by the MIDlet-Version property in the constructor and appended to the About text.
     */
    private String versionText = "1.0";
    /**
     * High score table, loaded from "FFHighScores" by resetOptions and saved when dialog 14
     * accepts a new score.
     */
    public HighScoreTable highScoreTable = new HighScoreTable();

    /**
     * Reads the application properties, picks the MIDP version and enters the splash state. A
     * missing MicroEdition-Profile makes equals throw; the catch only logs it, leaving midpVersion
     * at 1 and no operator logo, while the properties read before it are kept.
     */
    public FreeFallCanvas(MIDlet midlet) {
        super(midlet);
        this.midlet = midlet;
        try {            
            operatorUrl = midlet.getAppProperty("Operator-Url");
            operatorMenu = midlet.getAppProperty("Operator-Menu");
            operatorLogoUrl = midlet.getAppProperty("Operator-Logo");            
            midpProfile = midlet.getAppProperty("MicroEdition-Profile");
            cheatsProperty = midlet.getAppProperty("Cheats");
            if(midpProfile.equals("MIDP-2.0")) {
                midpVersion = 2;
            } else {
                midpVersion = 1;
            }
            // The logo is loaded only for MIDP 1, where state 22 draws it; MIDP 2 opens
            // operatorUrl through platformRequest instead.
            if (operatorMenu != null && operatorLogoUrl != null && midpVersion == 1) {                
                operatorLogo = Image.createImage(operatorLogoUrl);                
            }
        } catch (Exception e) {            
            System.out.println("exception " + e);
        }
        try {
            versionText = midlet.getAppProperty("MIDlet-Version");
        } catch(Exception e) {}
        // Created before changeState(2), whose setup starts the ticker thread, and that thread
        // parks on this lock.
        this.threadLock = new Object();
        // State 2 builds the splash scene and starts the ticker; once the scene is done,
        // updateFrame starts the type-3 thread.
        changeState(2, false);               
        System.out.println("[ = " + BaseCanvas.charCode("["));
        System.out.println("] = " + BaseCanvas.charCode("]"));
    }

    /**
     * Loads everything once the splash is up. The two title images come first because states 20
     * and 3 draw them. The thread then blocks on animationLock until state 3 has counted 17 ticks.
     * Each later group of images bumps loadProgress and calls flush(true) so the progress bar in
     * drawTitleScreen repaints. Any exception ends loading silently and leaves the later fields null.
     */
    public final void loadResources() throws Throwable {
        try {
            MenuStrings.enabled = true;
            MenuList.enabled = true;
            TextPanel.enabled = true;
            NameEntry.enabled = true;
            MenuList.lastIndex = -1;
            if (!MenuStrings.enabled || !MenuList.enabled || !TextPanel.enabled || !NameEntry.enabled) {
                return;
            }
            this.titleBanner = ImageLoader.load(7, 2);
            this.titleBadge = ImageLoader.load(7, 4);
            // loadSteps is the denominator of the progress bar in drawTitleScreen, which fills 140
            // * loadProgress / 20 pixels. The increments in this method add up to 8, so by
            // themselves they fill 140 * 8 / 20 = 56 of the 140 pixels.
            super.loadSteps = 20;
            BaseCanvas.loadProgress = 0;
            // changeState and wait run while holding the lock that updateFrame must take to
            // notify, so the notify from state 3 cannot arrive before this thread waits; wait
            // releases the lock while blocked.
            synchronized (this.animationLock) {
                changeState(20, false);
                this.animationLock.wait();
            }
            flush(true);                   
            this.panelSheet = ImageLoader.load(7, 1);
            this.pauseIcon = ImageLoader.load(7, 3);
            this.buttonBackground = ImageLoader.load(7, 0);
            // gameState has to exist before enterState(4) or (9), or a key in play, reaches it;
            // both objects get this canvas.
            this.boardRenderer = new BoardRenderer(this);
            this.gameState = new GameState(this);
            BaseCanvas.loadProgress++;
            flush(true);
            this.boardRenderer.spriteSheet = ImageLoader.load(0, 0);
            BaseCanvas.loadProgress++;
            flush(true);
            this.boardRenderer.tileImage = ImageLoader.load(0, 1);
            this.boardRenderer.digitsImage = ImageLoader.load(1, 7);
            BaseCanvas.loadProgress++;
            flush(true);            
            // Only one font is created. Every menu, panel and text call uses fonts[0], and
            // createPanels needs it.
            super.fonts = new BitmapFont[1];
            for (int i = 0; i < 1; i++) {
                super.fonts[i] = new BitmapFont(2, i);
            }
            super.textRenderer = new TextRenderer(getWidth(), getHeight(), getWidth(), 32);
            this.boardRenderer.chainsImage = ImageLoader.load(1, 2);
            this.boardRenderer.gameOverImage = ImageLoader.load(1, 10);
            BaseCanvas.loadProgress++;
            flush(true);
            this.boardRenderer.chainLabelImage = ImageLoader.load(1, 1);
            this.pausedTitle = ImageLoader.load(1, 8);
            BaseCanvas.loadProgress++;
            flush(true);
            this.boardRenderer.bonusImage = ImageLoader.load(1, 0);
            BaseCanvas.loadProgress++;
            flush(true);
            this.boardRenderer.clockDigitsImage = ImageLoader.load(1, 9);
            this.highScoreTitle = ImageLoader.load(1, 3);
            BaseCanvas.loadProgress++;
            flush(true);
            this.boardRenderer.rowsLabelImage = ImageLoader.load(1, 5);
            this.boardRenderer.levelLabelImage = ImageLoader.load(1, 4);
            this.boardRenderer.scoreLabelImage = ImageLoader.load(1, 6);
            // The sprite strips are built only after their source images have loaded above, and
            // boardRenderer.initTables runs after both strips exist.
            this.boardRenderer.clockRenderer = new NumberRenderer(this.boardRenderer.clockDigitsImage, 17, 17, 0);
            this.panelPainter = new PanelPainter(this.panelSheet, 9, -242, -1);
            this.boardRenderer.numberRenderer = new NumberRenderer(this.boardRenderer.digitsImage, 6, 8, 1);
            this.boardRenderer.initTables();
            BaseCanvas.loadProgress++;
            flush(true);            
            loadMusic(6, 12, ".mid");
            flush(true);
            // resetOptions sets the defaults and loads the high scores first, so the defaults stay
            // in force when no "FreeFallOptions" store exists; when it does, loadStore overwrites
            // them.
            resetOptions();
            if (BaseCanvas.storeExists("FreeFallOptions")) {
                loadStore("FreeFallOptions");
            }
            // The panels are created last because they need fonts[0] and textRenderer.
            createPanels();            
        } catch (Exception ex) {
        }
    }

    /**
     * Per-state setup on entry. The soft key codes given to requestSoftKeys are those in
     * softKeyLabel, for example 0 OK, 1 BACK, 2 EXIT, 6 PAUSE and -1 for none.
     */
    public final void enterState(int stateVal) {
        switch (stateVal) {
            case 0: {
                int[] ids;
                String[][] labels;
                // && binds tighter than ||, so the operator menu appears on MIDP 2 with
                // Operator-Url and Operator-Menu set, or on MIDP 1 with Operator-Logo and
                // Operator-Menu set and the logo image loaded.
                if (this.operatorUrl != null && this.operatorMenu != null && this.midpVersion == 2 || this.operatorLogoUrl != null && this.operatorMenu != null && this.midpVersion == 1 && this.operatorLogo != null) {
                    ids = MenuStrings.operatorMenuIds;
                    labels = MenuStrings.operatorMenuLabels;
                } else {
                    ids = MenuStrings.mainMenuIds;
                    labels = MenuStrings.mainMenuLabels;
                }
                // Cleared so that the next entry to state 4 loads the saved record or starts a
                // level instead of carrying on with the game in memory.
                resumeInMemory = false;
                menuActive = false;
                this.currentMenu = new MenuList(labels, ids, super.fonts[0], super.textRenderer, 64, 149, 112, 149, true, 0, -1, -7237231, -16777216);
                this.currentMenu.setHighlightBar(true, -3314);                
                this.currentMenu.setIconStyle(4);                
                this.currentMenu.cyclic = true;
                if (stateVal == 0) {
                    // The item with id 1 is enabled only when a saved game exists or a pause is
                    // pending, and then becomes the selection through the static
                    // MenuList.selectedIndex. handleMainMenuKey answers it by entering play, where
                    // enterState(4) loads the record.
                    int index = this.currentMenu.indexOf(1);
                    this.currentMenu.enabledItems[index] = BaseCanvas.storeExists(this.recordStoreName) || this.pauseRequested;
                    if (this.currentMenu.enabledItems[index]) {
                        MenuList.selectedIndex = index;
                    }
                }
                MenuList.wrap = false;
                menuVisible = false;
                // OK on the left and EXIT on the right, by softKeyLabel's codes.
                this.requestSoftKeys(0, 2, false);
                // The menu tune plays only once the sound question has been answered at least
                // once.
                if (this.soundPromptMode != 0) {
                    this.playTune(9, 1);
                    return;
                }
                break;
            }
            case 1: {
                return;
            }
            case 2: {
                try {
                    // If either image fails to load, splashScreen stays null and renderFrame shows
                    // a plain "Loading..." screen instead.
                    Image sceneImage = ImageLoader.load(3, 0);
                    Image rollerImage = ImageLoader.load(3, 1);
                    splashScreen = new SceneTransition(sceneImage, rollerImage, 240, 320);
                } catch (Exception exc) {}
                this.startTicker(100);
                return;
            }
            case 3: {
                // ticks restart at 0 so that the banner slides in from the top and updateFrame's
                // tick-17 check releases loadResources.
                super.ticks = 0;
                this.startTicker(100);
                return;
            }
            case 4: {
                SoundCanvas.stopMusic();
                // dirty and needsRedraw force a full repaint of the board on the first frame after
                // entering play or coming back from a pause.
                gameState.dirty = true;
                this.needsRedraw = true;
                this.pauseRequested = false;
                this.gameRunning = true;
                // resumeInMemory is set by pauseGame. Coming back from a pause keeps the game in
                // memory instead of reloading or restarting it.
                if (!this.resumeInMemory) {
                    // A saved record is loaded only for a normal game. Practice, tutorial, or a
                    // missing record sets the start level and calls setupLevel, then one update,
                    // so the first painted frame already shows a level.
                    if (!this.gameState.practiceMode && !this.gameState.tutorialMode && BaseCanvas.storeExists(this.recordStoreName)) {
                        this.loadStore(this.recordStoreName);
                    } else {
                        if (this.gameState.practiceMode) {
                            this.gameState.startLevel = this.startLevel;
                        } else {
                            // For example, difficultyIndex 2 starts the game at level 7.
                            this.gameState.startLevel = difficultyStartLevels[this.difficultyIndex];
                        }
                        this.gameState.setupLevel();
                        this.resumeInMemory = false;
                        this.gameState.update();
                    }
                }
                // Right soft key 6 is PAUSE, which drawSoftKeys draws as the pause icon.
                this.requestSoftKeys(-1, 6, false);
                this.startTicker(100);
                break;
            }
            case 5: {
                if (SoundCanvas.soundEnabled) {
                    // The sound row (id 1) is set to the current level each time the pause menu
                    // opens, so a level changed in the options screen shows here.
                    int index = this.pauseMenu.indexOf(1);
                    this.pauseMenu.values[index] = SoundCanvas.soundLevel;
                }
                // The selection starts on the first row, Resume, with OK on the left and CANCEL on
                // the right.
                MenuList.selectedIndex = 0;
                this.pauseMenu.highlightColor = -1;
                this.requestSoftKeys(0, 5, false);
                super.ticks = 0;
                menuVisible = true;
                return;
            }
            case 7: {
                // Item ids 0 (sound level) and 1 (sound prompt) exist only when sound is
                // available. Ids 2 (auto resume) and 3 (difficulty) always follow, so itemCount is 2 or
                // 4.
                int itemCount = 2;
                if (SoundCanvas.soundEnabled) {
                    itemCount += 2;
                }
                int[] ids = new int[itemCount];
                String[][] labels = new String[itemCount][];
                int n = 0;
                if (SoundCanvas.soundEnabled) {
                    ids[0] = 0;
                    // n counts the rows filled so far. With sound the ids become 0, 1, 2, 3;
                    // without it they are 2, 3. Either way id 2 sits at n and the difficulty row
                    // at n + 1.
                    switch(languageIndex) {
                        case 0: labels[0] = soundLabelsEn; break;
                        case 1: labels[0] = soundLabelsFr; break;
                        case 2: labels[0] = soundLabelsIt; break;
                        case 3: labels[0] = soundLabelsDe; break;
                        case 4: labels[0] = soundLabelsEs; break;
                        case 5: labels[0] = soundLabelsPt; break;
                        default: break;
                    }
                    n++;
                    ids[1] = 1;
                    switch(languageIndex) {
                        case 0: labels[1] = promptOptionsEn; break;
                        case 1: labels[1] = promptOptionsFr; break;
                        case 2: labels[1] = promptOptionsIt; break;
                        case 3: labels[1] = promptOptionsDe; break;
                        case 4: labels[1] = promptOptionsEs; break;
                        case 5: labels[1] = promptOptionsPt; break;
                        default: break;
                    }
                    n++;
                }
                ids[n] = 2;
                switch (languageIndex) {
                    case 0: {
                        labels[n++] = resumeOptionsEn;
                        ids[n] = 3;
                        labels[n] = MenuStrings.difficultyLabelsEn;
                        break;                                    
                    }
                    case 1: {
                        labels[n++] = resumeOptionsFr;
                        ids[n] = 3;
                        labels[n] = MenuStrings.difficultyLabelsFr;
                        break;
                    }                    
                    case 2: {
                        labels[n++] = resumeOptionsIt;
                        ids[n] = 3;
                        labels[n] = MenuStrings.difficultyLabelsIt;
                        break;
                    }                    
                    case 3: {
                        labels[n++] = resumeOptionsDe;
                        ids[n] = 3;
                        labels[n] = MenuStrings.difficultyLabelsDe;
                        break;
                    }                    
                    case 4: {
                        labels[n++] = resumeOptionsEs;
                        ids[n] = 3;
                        labels[n] = MenuStrings.difficultyLabelsEs;
                        break;
                    }                    
                    case 5: {
                        labels[n++] = resumeOptionsPt;
                        ids[n] = 3;
                        labels[n] = MenuStrings.difficultyLabelsPt;
                        break;
                    }
                    default:
                        break;
                }
                menuActive = true;
                this.currentMenu = new MenuList(labels, ids, super.fonts[0], super.textRenderer, 64, 149, 112, 149, true, 0, -1, -7237231, -16777216);
                this.currentMenu.setHighlightBar(true, -3314);
                this.currentMenu.setIconStyle(4);
                this.currentMenu.cyclic = true;
                MenuList.wrap = true;
                menuVisible = false;
                this.requestSoftKeys(0, 5, false);
                if (SoundCanvas.soundEnabled) {
                    SoundCanvas.stopMusic();
                    n = this.currentMenu.indexOf(0);
                    // The menu starts from the live settings: the sound level, the prompt mode
                    // minus one (mode 1 shows entry 0, mode 2 entry 1), auto resume as 0 for on,
                    // and the difficulty index.
                    this.currentMenu.values[n] = SoundCanvas.soundLevel;
                    n = this.currentMenu.indexOf(1);
                    this.currentMenu.values[n] = this.soundPromptMode - 1;
                }
                n = this.currentMenu.indexOf(2);
                this.currentMenu.values[n] = this.resumeGameEnabled ? 0 : 1;
                n = this.currentMenu.indexOf(3);
                this.currentMenu.values[n] = this.difficultyIndex;
                this.lastDifficulty = this.difficultyIndex;
                this.currentMenu.offsetY = -11;
                return;
            }
            case 8: {
                // The game is saved on entering game over, and the record stays until
                // handleNameEntryKey or dialog 14 deletes it.
                this.saveStore(this.recordStoreName);
                this.needsRedraw = true;
                this.requestSoftKeys(0, -1, false);
                this.nameEntryActive = false;
                this.nameConfirmed = false;
                this.pendingScore = null;
                // A new widget for each game over, filled in with the name of the table's best
                // entry.
                this.nameEntryWidget = new NameEntry(2, 4, 6, super.fonts[0], super.textRenderer, 80, 80 + super.fonts[0].height * 3, 80, 12);
                this.nameEntryWidget.nameChars = this.highScoreTable.best.nameChars;
                this.nameEntryWidget.editable = true;
                this.playTune(1, 1);
                return;
            }
            case 9: {
                // setupHighScores reuses gameState's board as the table background, which is why
                // saveState refuses to write the game record while in state 9.
                this.setupHighScores(this.highScoreTable);
                this.requestSoftKeys(-1, 6, false);
                return;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 15: {
                return;
            }
            case 16: {
                menuActive = true;
                this.currentMenu = new MenuList(helpTopicNames, MenuStrings.helpMenuIds, super.fonts[0], super.textRenderer, 64, 149, 112, 149, true, 0, -1, -7237231, -16777216);
                this.currentMenu.setHighlightBar(true, -3314);
                this.currentMenu.setIconStyle(4);
                this.currentMenu.cyclic = true;
                MenuList.wrap = false;
                menuVisible = false;
                this.requestSoftKeys(0, 1, false);
                return;
            }
            case 17: {
                this.textPanel.centered = false;
                this.textPanel.setText(this.textBody);
                int textHeight;
                // textBody comes from handleHelpListKey. For example, a text 200 pixels tall gives
                // pageTop 15 + (268 - 200) / 2 = 49, and any text of 268 or more starts at 15.
                if ((textHeight = this.textPanel.getTextHeight()) < 268) {
                    this.pageTop = 15 + (268 - textHeight) / 2;
                } else {
                    this.pageTop = 15;
                }
                this.requestSoftKeys(0, -1, false);
                return;
            }
            case 18: {
                // The About page has its own title and centred text, with "V: " and the version
                // appended.
                this.pageTitle = MenuStrings.aboutTitles[languageIndex];
                this.textPanel.centered = true;
                this.textPanel.setText(MenuStrings.aboutBodies[languageIndex] + "\nV: " + this.versionText);

                int textHeight;
                if ((textHeight = this.textPanel.getTextHeight()) < 268) {
                    this.pageTop = 15 + (268 - textHeight) / 2;
                } else {
                    this.pageTop = 15;
                }
                this.requestSoftKeys(0, -1, false);
                return;
            }
            case 19: {
                // OK on the left, EXIT on the right; renderFrame then swaps both captions to match
                // the highlighted language.
                this.currentMenu = new MenuList(MenuStrings.languageNames, MenuStrings.languageIds, super.fonts[0], super.textRenderer, 64, 149, 112, 149, true, 0, -1, -7237231, -16777216);
                this.currentMenu.setHighlightBar(true, -3314);
                this.currentMenu.setIconStyle(4);
                this.currentMenu.cyclic = true;
                MenuList.wrap = false;
                menuVisible = false;
                this.requestSoftKeys(0, 2, false);
                return;
            }
            case 20: {
                try {
                    // A missing image leaves splashImage null; drawSplashImage catches the failure
                    // and still moves on to the title after tick 17.
                    this.splashImage = Image.createImage("/efigsp/PX.png");
                } catch (Exception e) {}
                super.ticks = 0;
                startTicker(100);
                return;
            }
            case 21: {
                // The same language list as state 19, but with BACK on the right.
                this.currentMenu = new MenuList(MenuStrings.languageNames, MenuStrings.languageIds, super.fonts[0], super.textRenderer, 64, 149, 112, 149, true, 0, -1, -7237231, -16777216);
                this.currentMenu.setHighlightBar(true, -3314);
                this.currentMenu.setIconStyle(4);
                this.currentMenu.cyclic = true;
                MenuList.wrap = false;
                menuVisible = false;
                this.requestSoftKeys(0, 1, false);
                return;
            }
            case 22: {
                // The language list again, with no left key and BACK on the right;
                // handleOperatorLogoKey uses it for navigation.
                this.currentMenu = new MenuList(MenuStrings.languageNames, MenuStrings.languageIds, super.fonts[0], super.textRenderer, 64, 149, 112, 149, true, 0, -1, -7237231, -16777216);
                this.currentMenu.setHighlightBar(true, -3314);
                this.currentMenu.setIconStyle(4);
                this.currentMenu.cyclic = true;
                MenuList.wrap = false;
                menuVisible = false;
                this.requestSoftKeys(-1, 1, false);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Teardown for the state being left; states with no case need none.
     */
    public final void leaveState(int stateVal) {
        switch (stateVal) {
            case 2: {
                this.splashScreen.release();
                return;
            }
            case 3: {
                // The badge is needed only by the title animation, and drawTitleScreen checks it for
                // null.
                this.titleBadge = null;                
                return;
            }
            case 4: {
                // Stops updateFrame from advancing the game once play is left.
                this.gameRunning = false;
                return;
            }
            case 7: {
                // Dialog 15 tells the player that a changed difficulty applies to the next new
                // game; it appears only when a saved game exists that would go on at the old
                // difficulty.
                if (BaseCanvas.storeExists(this.recordStoreName) && this.lastDifficulty != this.difficultyIndex) {
                    this.showDialog(15, null);
                }
                break;
            }
            case 11: {
                return;
            }
            case 17: 
            case 18: {
                // The page text is dropped so the next page starts empty.
                this.textBody = null;
                this.textPanel.setText("");
                return;
            }
            case 20: {
                this.splashImage = null;
                return;
            }
            default:
                break;
        }
    }

    /**
     * Starts a normal new game. The saved record is deleted before changeState(4) because
     * enterState(4) loads the record whenever one exists for a normal game.
     */
    private void startGame() {
        this.gameState.practiceMode = false;
        this.gameState.tutorialMode = false;
        this.gameState.newGame = true;
        BaseCanvas.deleteStore(this.recordStoreName);
        this.gameState.reset();
        this.changeState(4, false);
    }

    // While a dialog is shown the soft keys are only remembered, unless forced.
    private void requestSoftKeys(int leftKey, int rightKey, boolean force) {
        if (force || this.dialogKind == -1) {
            this.setSoftKeys(leftKey, rightKey);
        } else {
            this.savedLeftSoftKey = leftKey;
            this.savedRightSoftKey = rightKey;
        }
    }

    /**
     * Opens a modal message, or closes the current one with kind -1. While a dialog is up,
     * handleKey sends every key to handleDialogKey and renderFrame draws the dialog on top. Kinds
     * 13 and 14 show the message argument; the others pick a text by languageIndex. A kind with no
     * case keeps the previous dialogMessage.
     */
    private void showDialog(int kind, String message) {
        if (kind == -1) {
            // Closing restores the soft keys remembered when the dialog opened, forcing them past
            // the deferral in requestSoftKeys.
            if (this.dialogKind != -1) {
                this.requestSoftKeys(this.savedLeftSoftKey, this.savedRightSoftKey, true);
            }
            this.dialogKind = -1;
            return;
        }
        // Keys are remembered only when a dialog opens over no dialog, so a chain such as dialog 0
        // followed by dialog 3 restores the keys from before the first one.
        if (this.dialogKind == -1) {
            this.savedLeftSoftKey = super.leftSoftKey;
            this.savedRightSoftKey = super.rightSoftKey;
        }               
        switch (kind) {
            case 0: {
                switch(languageIndex) {
                    case 0: this.dialogMessage = "Do you want sounds on?"; break; 
                    case 1: this.dialogMessage = "Activer le son ?"; break;
                    case 2: this.dialogMessage = "Vuoi il sonoro?"; break;
                    case 3: this.dialogMessage = "Möchtest du Ton?"; break;
                    case 4: this.dialogMessage = "¿Activar sonido?"; break;
                    case 5: this.dialogMessage = "Activar sons?"; break;
                    default: break;
                }
                // YES on the left and NO on the right, forced past the deferral while a dialog may
                // already be open.
                this.requestSoftKeys(3, 4, true);
                break;
            }
            case 1: {
                switch(languageIndex) {
                    case 0: this.dialogMessage = "Are you sure you want to exit?"; break; 
                    case 1: this.dialogMessage = "Voulez-vous vraiment quitter?"; break;
                    case 2: this.dialogMessage = "Vuoi davvero uscire?"; break;
                    case 3: this.dialogMessage = "Möchtest du wirklich beenden?"; break;
                    case 4: this.dialogMessage = "¿Seguro que quieres salir?"; break;
                    case 5: this.dialogMessage = "Queres mesmo sair?"; break;
                    default: break;
                }
                this.requestSoftKeys(3, 4, true);
                break;
            }
            case 2: {
                switch(languageIndex) {
                    case 0: this.dialogMessage = "Starting a new game will overwrite your current game. Continue?"; break; 
                    case 1: this.dialogMessage = "Si vous démarrez un nouveau jeu, celui en cours sera perdu. Ok ?"; break;
                    case 2: this.dialogMessage = "Una nuova partita sovrascriverà quella attuale. Vuoi continuare?"; break;
                    case 3: this.dialogMessage = "Start eines neuen Spiels überschreibt das aktuelle Spiel. Weiter?"; break;
                    case 4: this.dialogMessage = "Si empiezas una partida nueva, sobrescribirás la actual. ¿Seguir?"; break;
                    case 5: this.dialogMessage = "Se começares um novo jogo eliminas o anterior. Continuar?"; break;
                    default: break;
                }
                this.requestSoftKeys(3, 4, true);
                break;
            }
            case 3: {
                switch(languageIndex) {
                    case 0: this.dialogMessage = "Ask every time?"; break; 
                    case 1: this.dialogMessage = "Toujours demander?"; break;
                    case 2: this.dialogMessage = "Chiedere sempre?"; break;
                    case 3: this.dialogMessage = "Jedes Mal fragen?"; break;
                    case 4: this.dialogMessage = "¿Preguntar siempre?"; break;
                    case 5: this.dialogMessage = "Perguntar sempre?"; break;
                    default: break;
                }
                this.requestSoftKeys(3, 4, true);
                break;
            }
            case 13: {
                this.dialogMessage = message;
                // OK and CANCEL, used for the name length message.
                this.requestSoftKeys(0, 5, true);
                break;
            }
            case 14: {
                this.needsRedraw = true;
                this.dialogMessage = message;
                // OK only, used for the score message.
                this.requestSoftKeys(0, -1, true);
                break;
            }
            case 15: {                
                switch(languageIndex) {
                    case 0: this.dialogMessage = "New difficulty setting will be applied to your next new game."; break; 
                    case 1: this.dialogMessage = "La nouvelle difficulté sera appliquée au prochain lancement du jeu."; break;
                    case 2: this.dialogMessage = "La nuova impostazione della difficoltà verrà applicata alla prossima partita."; break;
                    case 3: this.dialogMessage = "Der neue Schwier.-Grad gilt für das nächste neue Spiel."; break;
                    case 4: this.dialogMessage = "Se aplicará el nuevo nivel de dificultad a tu próxima partida."; break;
                    case 5: this.dialogMessage = "A nova opção de dificuldade será aplicada no próximo jogo."; break;
                    default: break;
                }
                this.requestSoftKeys(0, -1, true);
                break;
            }
            case 18: {
                switch(languageIndex) {
                    case 0: this.dialogMessage = "The game will close while you look for more games. Continue?"; break; 
                    case 1: this.dialogMessage = "La partie s'arrêtera pendant que vous chercherez d'autres jeux. Voulez-vous vraiment continuer?"; break;
                    case 2: this.dialogMessage = "Avviando la ricerca di altri giochi, la partita si chiuderà. Continuare?"; break;
                    case 3: this.dialogMessage = "Das Spiel wird beendet, während du nach weiteren Spielen suchst. Fortsetzen?"; break;
                    case 4: this.dialogMessage = "Es necesario salir del juego para consultar la lista de títulos disponibles. ¿Continuar?"; break;
                    case 5: this.dialogMessage = "O jogo vai ser encerrado enquanto procuras mais jogos. Continuar?"; break;
                    default: break;
                }
                this.requestSoftKeys(3, 4, true);
                break;
            }
            default:
                break;
        }
        // Set after the switch. The requestSoftKeys calls inside the switch use force, so they are
        // not deferred by the new kind.
        this.dialogKind = kind;        
        // For a kind with no case the panel shows the previous dialogMessage again.
        this.messagePanel.setText(this.dialogMessage);
    }

    /**
     * The 138×68 frame at (51, 126) surrounds messagePanel's 100×50 box at (70, 135), leaving 19
     * pixels at each side and 9 above and below.
     */
    private void drawDialog() {
        panelPainter.paint(super.graphics, 51, 126, 138, 68);
        this.messagePanel.paint(super.graphics);
    }

    /**
     * Handles keys while a dialog is shown. Accept is -1 or -24 (37 maps to -24); cancel is -2 or
     * -3. The scroll keys go to the message panel. Any other key returns false and leaves the
     * dialog open. A false return also follows shutDown(true).
     */
    private boolean handleDialogKey(int key) {
        if (key == 37) {
            key = -24;
        }
        // Every key except the four scroll keys is tested for accept or cancel.
        if (key != -23 && key != -20 && key != 34 && key != 40) {
            int accept = (key == -1 || key == -24) ? 1 : 0;
            int cancel = (key == -2 || key == -3) ? 1 : 0;
            if (cancel != 0 || accept != 0) {
                switch (this.dialogKind) {
                    case 0: {
                        // Accept turns sound fully on at level 5, and cancel turns it off at level
                        // 0.
                        if (accept != 0) {
                            SoundCanvas.soundLevel = 5;
                        } else {
                            SoundCanvas.soundLevel = 0;
                        }
                        // The first time (mode 0), the player is also asked whether to be asked
                        // every time. After that, the answer is stored and the app moves on, to
                        // the pause menu when auto resume is on and a game is saved.
                        if (this.soundPromptMode == 0) {
                            this.showDialog(3, null);
                        } else {
                            this.saveStore("FreeFallOptions");
                            this.showDialog(-1, null);
                            if (this.resumeGameEnabled && BaseCanvas.storeExists(this.recordStoreName)) {
                                this.changeState(5, false);
                            } else {
                                this.checkStateAdvance();
                            }
                        }
                        return true;
                    }
                    case 1: {
                        if (accept != 0) {
                            // Options are written before shutting down.
                            this.saveStore("FreeFallOptions");
                            // From the pause menu of a game paused in play, that game is written as
                            // well before exiting; the one auto resume opens at start keeps the record.
                            if (BaseCanvas.state == 5 && this.resumeInMemory) {
                                this.saveStore(this.recordStoreName);
                            }
                            this.shutDown(true);
                            return false;
                        }
                        // Declining an exit from the pause menu shows that menu again.
                        if (BaseCanvas.state == 5) {
                            menuVisible = true;
                        }
                        this.showDialog(-1, null);
                        return true;
                    }
                    case 2: {
                        if (accept != 0) {
                            this.showDialog(-1, null);
                            // The dialog closes before startGame, so the soft keys that
                            // enterState(4) requests are applied rather than set aside as saved
                            // keys.
                            this.startGame();
                        } else {
                            // Declining a new game leaves the selection on row 1.
                            MenuList.selectedIndex = 1;
                            this.showDialog(-1, null);
                        }
                        return true;
                    }
                    case 3: {
                        // Yes means ask every time (mode 1). No means never ask again (mode 2),
                        // which handleLanguageKey checks before showing the sound question.
                        if (accept != 0) {
                            this.soundPromptMode = 1;
                        } else {
                            this.soundPromptMode = 2;
                        }
                        this.saveStore("FreeFallOptions");
                        this.showDialog(-1, null);
                        this.checkStateAdvance();
                        return true;
                    }
                    case 13: {
                        // Accept on the length message returns to name entry; cancel abandons it
                        // for the main menu.
                        if (accept != 0) {
                            this.showDialog(-1, null);
                            this.needsRedraw = true;
                        } else {
                            this.changeState(0, false);
                            this.showDialog(-1, null);
                        }
                        return true;
                    }
                    case 14: {
                        if (accept != 0) {
                            // The pending score is submitted again. A null result means it was
                            // stored, so the table is saved, the finished game's record deleted
                            // and the high scores shown; any other result opens a new dialog 14
                            // with that text. Cancel does nothing and the dialog stays.
                            this.scoreMessage = this.highScoreTable.submit(this.pendingScore, true);
                            if (this.scoreMessage == null) {
                                this.saveStore("FFHighScores");
                                BaseCanvas.deleteStore(this.recordStoreName);
                                this.changeState(9, false);
                                this.showDialog(-1, null);
                            } else {
                                this.showDialog(14, this.scoreMessage);
                            }
                        }
                        return true;
                    }                    
                    case 15: {
                        // Only accept closes this message; cancel breaks out and the method
                        // returns false.
                        if (accept == 0) {
                            break;
                        }
                        this.showDialog(-1, null);
                        return true;
                    }
                    case 18: {
                        if (accept != 0) {
                            try {
                                // Any exception from platformRequest is ignored. With
                                // platformRequestSupported the app saves a paused game and shuts
                                // down; otherwise it closes the dialog and shows the menu again.
                                this.midlet.platformRequest(operatorUrl);
                            } catch (Exception ex) {}
                            if (platformRequestSupported) {
                                if (BaseCanvas.state == 5) {
                                    this.saveStore(this.recordStoreName);
                                }
                                this.shutDown(true);
                                return false;
                            }
                            menuVisible = true;
                            this.showDialog(-1, null);
                            return true;
                        }
                        menuVisible = true;
                        this.showDialog(-1, null);
                        return true;
                    }
                }
            }
            return false;
        }
        this.messagePanel.handleKey(key);
        return true;
    }

    public final void renderFrame() {
        // The 240×320 frame is centred horizontally and put at the bottom of a taller canvas: a
        // 320×360 canvas gives translate(40, 40), and a 240×300 one gives (0, 0).
        if (super.canvasHeight - 320 > 0) {
            super.graphics.translate((super.canvasWidth - 240) >> 1, super.canvasHeight - 320);
        } else {
            super.graphics.translate((super.canvasWidth - 240) >> 1, 0);
        }
        if (this.needsRedraw) {
            // Clip and fill use the negative translation so that the whole canvas, borders
            // included, is cleared.
            super.graphics.setClip(-super.graphics.getTranslateX(), -super.graphics.getTranslateY(), super.canvasWidth, super.canvasHeight);
            super.graphics.setColor(0, 0, 0);
            super.graphics.fillRect(-super.graphics.getTranslateX(), -super.graphics.getTranslateY(), super.canvasWidth, super.canvasHeight);
        }
        // The clip goes back to the 240×320 frame for the state's own drawing.
        super.graphics.setClip(0, 0, 240, 320);
        switch (BaseCanvas.state) {
            case 0:
            case 1:
            case 7:
            case 10:
            case 12:
            case 13:
            case 15:
            case 16: {
                menuVisible = false;
                this.drawCurrentMenu();
                break;
            }
            case 2: {
                if (this.splashScreen != null) {
                    this.splashScreen.paint(super.graphics);
                } else {
                    super.graphics.setColor(0, 0, 0);
                    super.graphics.fillRect(0, 0, super.canvasWidth, super.canvasHeight);
                    super.graphics.setColor(255, 255, 255);
                    super.graphics.drawString("Loading...", super.canvasWidth >> 1, super.canvasHeight >> 1, 0);
                }
                break;
            }
            case 3: {
                this.drawTitleScreen();
                break;
            }
            case 4: {
                this.drawGameScreen();
                break;
            }
            case 5: {
                this.drawPauseMenu();
                break;
            }
            case 8: {
                this.drawNameEntry();
                break;
            }
            case 9: {
                this.drawHighScores();
                break;
            }
            case 18:
            case 17: {
                this.drawTextPage();
                break;
            }
            case 19: {
                this.drawCurrentMenu();
                // The soft key captions follow the highlighted language: English uses OK and EXIT,
                // the others use codes 15–19 (OK) and 20–24, whose fixed captions come from
                // softKeyLabel. While a dialog is open they are only remembered.
                switch (this.currentMenu.getSelected()) {
                    case 0: {
                        this.requestSoftKeys(0, 2, false);
                        break;
                    }
                    case 1: {
                        this.requestSoftKeys(15, 20, false);
                        break;
                    }
                    case 2: {
                        this.requestSoftKeys(16, 21, false);
                        break;
                    }
                    case 3: {
                        this.requestSoftKeys(17, 22, false);
                        break;
                    }
                    case 4: {
                        this.requestSoftKeys(18, 23, false);
                        break;
                    }
                    case 5: {
                        this.requestSoftKeys(19, 24, false);
                        break;
                    }
                }
                break;
            }
            case 20: {
                super.graphics.setColor(255, 255, 255);
                super.graphics.fillRect(0, 0, super.canvasWidth, super.canvasHeight);
                super.graphics.setColor(255, 255, 255);
                try {
                    this.drawSplashImage();
                    break;
                } catch (Exception ex) {}
                break;
            }
            case 21: {
                super.graphics.setColor(255, 255, 255);
                super.graphics.fillRect(0, 0, super.canvasWidth, super.canvasHeight);
                super.graphics.setColor(255, 255, 255);
                break;
            }
            case 22: {
                super.graphics.setColor(255, 255, 255);
                super.graphics.fillRect(0, 0, super.canvasWidth, super.canvasHeight);
                super.graphics.setColor(255, 255, 255);
                try {
                    this.drawLogo();
                    break;
                } catch (Exception ex) {}
                break;
            }
        }
        // The dialog is drawn after the state, on top of it, and the soft keys come last of all.
        if (this.dialogKind != -1) {
            this.drawDialog();
        }
        this.needsRedraw = false;
        this.drawSoftKeys();
    }

    private void drawTitleScreen() {
        super.graphics.setColor(-2810318);        
        super.graphics.fillRect(0, 0,240, 320);
        int tick = super.ticks;
        int bannerY = 0;
        // With a dialog open, tick 1000 puts the banner and the badge at rest and hides the bar
        // and the prompt.
        if (this.dialogKind != -1) {
            tick = 1000;
        }
        if (tick <= 9) {
            // The banner slides from y -125 to 20 over ticks 0–9: tick 3 gives -125 + 435 / 9 =
            // -77, and tick 9 gives 20.
            bannerY = -125 + 145 * tick / 9;
        } else {
            bannerY = 20;
        }
        drawImageClipped(super.graphics, this.titleBanner, 0, 0, 145, 125, 47, bannerY, true);
        if (tick > 9 && this.titleBadge != null) {
            int badgeX = 0;
            int badgeDy = 0;
            // From tick 10 to 16 sinceRest is negative, so the badge comes in from the lower left:
            // tick 10 gives x = -518 / 8 = -64 and y = 268 + 364 / 8 = 313, tick 13 gives x -37
            // and y 294, and from tick 17 it rests at (0, 268).
            int sinceRest = tick - 17;
            if (tick < 17) {
                badgeX = 74 * sinceRest / 8;
                badgeDy = -(52 * sinceRest) / 8;
            }
            drawImageClipped(super.graphics, this.titleBadge, 0, 0, 74, 52, badgeX, 268 + badgeDy, true);
        }
        if (this.dialogKind == -1) {
            if (tick > 17) {
                super.graphics.setColor(268435214);
                super.graphics.drawRect(50, 196, 140, 20);                
                // The bar is drawn from tick 18 on, filled 140 * loadProgress / loadSteps pixels
                // wide.
                super.graphics.fillRect(50, 196, (140 * BaseCanvas.loadProgress) / super.loadSteps, 20);
            }
            // The prompt alternates in blocks of five ticks: it is drawn while (tick - 17) / 5 is
            // even, so ticks 17–21 show it and 22–26 do not.
            if (this.selectHeld && anyKeyPromptEnabled && (tick - 17) / 5 % 2 == 0) {
                super.fonts[0].color = -16777216;
                super.textRenderer.drawCentredText(super.graphics, super.fonts[0], "Press any key to continue", 120, 198, 0);
            }
        }
    }
    
    /**
     * Operator logo screen (state 22), centred on (120, 160) and one pixel left.
     */
    private void drawLogo() {        
        super.graphics.setColor(255, 255, 255);
        super.graphics.fillRect(0, 0,240, 320);
        try {
            if (this.operatorLogo != null) {
                super.graphics.drawImage(this.operatorLogo, 120 - this.operatorLogo.getWidth() / 2 - 1, 160 - this.operatorLogo.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                super.graphics.setClip(120 - this.operatorLogo.getWidth() / 2 - 1, 160 - this.operatorLogo.getHeight() / 2, this.operatorLogo.getWidth(), this.operatorLogo.getHeight());                
            }
        } catch (Exception e) {}
        super.graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Draws the splash image centred one pixel left of (120, 160), then hands over to the title.
     */
    private void drawSplashImage() {
        super.graphics.setColor(255, 255, 255);        
        super.graphics.fillRect(0, 0, 240, 320);
        int tick = super.ticks;
        if (this.dialogKind != -1) {
            tick = 1000;
        }
        try {
            super.graphics.setClip(120 - this.splashImage.getWidth() / 2 - 1, 160 - this.splashImage.getHeight() / 2, this.splashImage.getWidth(), this.splashImage.getHeight());
            super.graphics.drawImage(this.splashImage, 120 - this.splashImage.getWidth() / 2 - 1, 160 - this.splashImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            System.out.println("exce " + e);
        }
        // After tick 17, with no dialog open, the title state follows.
        if (this.dialogKind == -1 && tick > 17 && BaseCanvas.state == 20) {
            this.changeState(3, false);
        }
    }

    public final boolean handleKey(int key) {
        // 37 becomes -24 except while a name is being entered, where the widget gets 37 as it is;
        // in the tutorial the second check maps it anyway.
        if (key == 37 && !this.nameEntryActive) {
            key = -24;
        }
        if (key == 37 && this.gameState.tutorialMode) {
            key = -24;
        }
        // An open dialog takes every key.
        if (this.dialogKind != -1) {
            return this.handleDialogKey(key);
        }
        switch (BaseCanvas.state) {            
            case 0: {
                return this.handleMainMenuKey(key);
            }
            case 1: {
                return false;
            }
            case 2: {
                return false;
            }
            case 3: {
                // Once loading has built the panels, pressing select leaves the title screen at
                // once without the prompt. With it, the next different key after a select does.
                if (key == -5 && this.messagePanel != null) {
                    if (!anyKeyPromptEnabled) {
                        this.changeState(19, false);
                    }
                    this.selectSeen = true;
                    this.selectHeld = true;
                } else if (this.selectSeen) {
                    if (anyKeyPromptEnabled) {
                        this.changeState(19, false);
                    }
                    this.selectHeld = false;
                }
                return true;
            }
            case 4: {
                // Keys in play go to GameState.
                return this.gameState.handleKey(key);
            }
            case 5: {
                return this.handlePauseKey(key);
            }
            case 7: {
                return this.handleOptionsKey(key);
            }
            case 8: {
                return this.handleNameEntryKey(key);
            }
            case 9: {
                return this.handleHighScoresKey(key);
            }
            case 16: {
                return this.handleHelpListKey(key);
            }
            case 17:
            case 18: {
                return this.handleTextPageKey(key);
            }            
            case 19: {
                return this.handleLanguageKey(key);
            }
            // On the splash image, select and then any other key skips ahead through
            // checkStateAdvance; the method returns false either way.
            case 20: {
                if (key == -5) {
                    this.selectSeen = true;
                    this.selectHeld = true;
                } else if (this.selectSeen) {
                    this.selectHeld = false;
                    this.checkStateAdvance();
                }
                return false;
            }
            case 21: {
                return this.handleNameEntryKey(key);
            }
            case 22: {
                return handleOperatorLogoKey(key);
            }
            default:
                return true;
        }
    }
    
    /**
     * The banner is drawn at its resting place (47, 20), where the title animation ends.
     */
    private void drawBackground() {
        super.graphics.setColor(-2810318);        
        super.graphics.fillRect(0, 0, 240, 320);
        drawImageClipped(super.graphics, this.titleBanner, 0, 0, 145, 125, 47, 20, true);        
    }
    
    private void drawCurrentMenu() {
        drawBackground();
        this.currentMenu.paint(super.graphics);
    }

    private boolean handleMainMenuKey(int key) {
        if (key == 37) {
            key = -24;
        }
        // A -3 result means the list used the key itself, for example to move the highlight.
        if (this.currentMenu.handleKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -24:
            case -1: {
                switch (this.currentMenu.getSelected()) {
                    case 0: {
                        // New game asks before overwriting a saved game; without one it starts at
                        // once and returns false.
                        if (BaseCanvas.storeExists(this.recordStoreName)) {
                            this.showDialog(2, null);
                        } else {
                            this.startGame();
                            return false;
                        }
                        break;
                    }
                    case 1: {
                        // Normal mode and a reset, then enterState(4) loads the saved record.
                        this.gameState.practiceMode = false;
                        this.gameState.tutorialMode = false;
                        this.gameState.reset();
                        this.changeState(4, false);
                        return false;
                    }
                    case 2: {
                        // BACK on the right is requested before the help list is built.
                        this.requestSoftKeys(0, 1, false);
                        this.changeState(16, false);
                        break;
                    }
                    case 3: {
                        this.changeState(9, false);
                        break;
                    }
                    case 4: {
                        this.changeState(7, false);
                        break;
                    }
                    case 5: {
                        this.changeState(18, false);
                        break;
                    }
                    case 6: {
                        this.showDialog(1, null);
                        break;
                    }
                    case 7: {
                        return false;
                    }
                    case 8: {
                        this.changeState(19, false);
                        break;
                    }
                    case 9: {
                        // Music stops before the operator link. MIDP 1 shows the logo screen; MIDP
                        // 2 asks first through dialog 18, or opens operatorUrl directly.
                        SoundCanvas.stopMusic();
                        if (midpVersion == 1) {
                            this.changeState(22, false);
                        } else {
                            if (platformRequestSupported) {
                                this.showDialog(18, null);
                            } else {
                                try {
                                    this.midlet.platformRequest(operatorUrl);
                                } catch (Exception e) {}
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // The back keys ask to exit.
            case -3:
            case -2: {
                this.showDialog(1, null);
                break;
            }
        }
        return true;
    }

    private boolean handleOptionsKey(int key) {
        if (key == 37) {
            key = -24;
        }
        int action;
        // -4 and -5 mean a row's value changed. Every setting is then copied from the menu at
        // once, so the change takes effect immediately.
        if ((action = this.currentMenu.handleKey(key)) == -3) {
            return true;
        }
        if (action == -4 || action == -5) {
            if (SoundCanvas.soundEnabled) {
                int soundIndex = this.currentMenu.indexOf(0);
                SoundCanvas.soundLevel = this.currentMenu.values[soundIndex];
                int modeIndex = this.currentMenu.indexOf(1);
                // Value 0 gives mode 1 and value 1 gives mode 2.
                this.soundPromptMode = (byte) (this.currentMenu.values[modeIndex] + 1);
            }
            int resumeIndex = this.currentMenu.indexOf(2);
            this.resumeGameEnabled = (this.currentMenu.values[resumeIndex] == 0);
            int difficultyIdx = this.currentMenu.indexOf(3);
            this.difficultyIndex = this.currentMenu.values[difficultyIdx];
            return true;
        }
        switch (key) {
            case -24:
            case -1: {                
                // Accept keeps the settings by saving them; cancel reloads the stored ones,
                // throwing away the live changes.
                this.saveStore("FreeFallOptions");
                this.changeState(0, false);
                break;
            }
            case -3:
            case -2: {
                this.loadStore("FreeFallOptions");
                this.changeState(0, false);
                break;
            }
        }
        return true;
    }

    private boolean handleHighScoresKey(int key) {
        switch (key) {
            case -3:
            case -2: {
                this.changeState(0, false);
                break;
            }
            case -20:
            case 40: {
                // The four-row window stops at count - 4: with 10 entries the offset cannot pass
                // 6, and with 3 entries the result -1 is clamped to 0. markVisibleRows then
                // rewrites the board cells for the new window.
                ++this.scrollOffset;
                if (this.scrollOffset + 4 >= this.highScoreTable.count) {
                    this.scrollOffset = this.highScoreTable.count - 4;
                }
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                this.markVisibleRows();
                break;
            }
            case -23:
            case 34: {
                --this.scrollOffset;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                this.markVisibleRows();
                break;
            }
            case -22:
            case 38: {
                // Columns stop at both ends rather than wrapping; with seven labels the range is
                // 0–6.
                ++this.selectedColumn;
                if (this.selectedColumn >= ScoreEntry.statLabels.length) {
                    this.selectedColumn = ScoreEntry.statLabels.length - 1;
                }
                this.markVisibleRows();
                break;
            }
            case -21:
            case 36: {
                --this.selectedColumn;
                if (this.selectedColumn < 0) {
                    this.selectedColumn = 0;
                }
                this.markVisibleRows();
                break;
            }
        }
        return true;
    }

    // Draws a value kept in hundredths as "whole.fraction"; 10100 means no value.
    private void drawHundredths(int x, int y, int hundredths) {
        if (hundredths == 10100) {
            super.textRenderer.drawText(super.graphics, super.fonts[0], "--", x, y, 0, -1);
            return;
        }
        // For example 1234 draws "12" at x, sets wholeWidth to 12 for two digits and draws "34" at
        // x + 17, with two 2×2 squares at x + 15 and x + 14 as the point.
        this.boardRenderer.numberRenderer.drawNumber(super.graphics, x, y, hundredths / 100);
        int wholeWidth = 6;
        // One digit is 6 pixels wide, so a whole part above 9 adds another 6.
        if (hundredths / 100 > 9) {
            wholeWidth += 6;
        }
        this.boardRenderer.numberRenderer.drawNumber(super.graphics, x + wholeWidth + 5, y, hundredths % 100);
        super.graphics.setColor(-16777216);
        super.graphics.fillRect(x + wholeWidth + 3, y + 8 - 1, 2, 2);
        super.graphics.setColor(-1);
        super.graphics.fillRect(x + wholeWidth + 2, y + 8 - 2, 2, 2);
    }

    /**
     * Draws the table over the board that setupHighScores reset for this screen. Visible row i
     * (0–3) takes its y from cellPositions[72 - 10 * i], the same rows markVisibleRows marks.
     */
    private void drawHighScores() {
        this.boardRenderer.paintGame(super.graphics, this.gameState, true);
        super.graphics.drawImage(this.highScoreTitle, 20, 25, 0);
        drawImageClipped(super.graphics, this.boardRenderer.spriteSheet, 0, 269, 240, 51, 0, 269, true);

        int bold = 0x1000000;
        // n2 is the caption row's y, taken from board cell 92.
        int n2 = BoardRenderer.cellPositions[92][1] + 2;
        int n3 = super.fonts[0].stringWidth(ScoreEntry.statLabels[this.selectedColumn], bold, true);
        // The left and right arrows appear only where another column exists on that side.
        if (this.selectedColumn > 0) {
            ArrowIcon.draw(super.graphics, -21, 120 - n3 / 2 - 8, n2 + super.fonts[0].height / 2 + ArrowIcon.size / 2, -1);
        }
        if (this.selectedColumn < ScoreEntry.statLabels.length - 1) {
            ArrowIcon.draw(super.graphics, -22, 120 + n3 / 2 + 8, n2 + super.fonts[0].height / 2 + ArrowIcon.size / 2, -1);
        }
        n3 = BoardRenderer.cellPositions[80][0] + 20;
        // The up arrow shows while rows are scrolled off the top, and the down arrow while more
        // than four rows remain from the window start.
        if (this.scrollOffset > 0) {
            ArrowIcon.draw(super.graphics, -23, n3, BoardRenderer.cellPositions[80][1] + 22 - ArrowIcon.size - 2, -1);
        }
        if (this.scrollOffset < this.entryCount - 4) {
            ArrowIcon.draw(super.graphics, -20, n3, BoardRenderer.cellPositions[30][1] + 4, -1);
        }
        super.fonts[0].color = -1;
        super.textRenderer.drawText(super.graphics, super.fonts[0], ScoreEntry.statLabels[this.selectedColumn], 120, n2, 240, 0, 2, 65536 | bold | 33554432);
        // n2 is reused as the end of the window, min(scrollOffset + 4, entryCount).
        if ((n2 = this.scrollOffset + 4) > this.entryCount) {
            n2 = this.entryCount;
        }
        // With an empty table a message replaces the rows, and the best and current game rows are
        // skipped.
        if (n2 == 0) {
            n3 = 0;
            int n4 = BoardRenderer.cellPositions[62][1];
            switch (languageIndex) {
                case 0: super.textRenderer.drawText(super.graphics, super.fonts[0], "No High Scores Recorded", 120, (n4 + 2), 200, 320, 0, 65536, false); break;
                case 1: super.textRenderer.drawText(super.graphics, super.fonts[0], "Aucun record enregistré", 120, (n4 + 2), 200, 320, 0, 65536, false); break;
                case 2: super.textRenderer.drawText(super.graphics, super.fonts[0], "Nessun record registrato", 120, (n4 + 2), 200, 320, 0, 65536, false); break;
                case 3: super.textRenderer.drawText(super.graphics, super.fonts[0], "Keine Rekorde", 120, (n4 + 2), 200, 320, 0, 65536, false); break;
                case 4: super.textRenderer.drawText(super.graphics, super.fonts[0], "No hay p. máximas", 120, (n4 + 2), 200, 320, 0, 65536, false); break;
                case 5: super.textRenderer.drawText(super.graphics, super.fonts[0], "Sem recordes", 120, (n4 + 2), 200, 320, 0, 65536, false); break;
                default: break;
            }
            return;
        }
        this.boardRenderer.numberRenderer.spacing = 1;
        int n4;
        int entry = this.scrollOffset;
        while (entry < n2) {
            n4 = 2 + 10 * (7 - (entry - this.scrollOffset));
            n3 = BoardRenderer.cellPositions[n4][1];
            super.textRenderer.drawText(super.graphics, super.fonts[0], this.highScoreTable.entries[entry].displayName, 62, n3 + 2, 0, -1);
            int value = this.highScoreTable.entries[entry].stats[this.selectedColumn];
            // Column 4 holds hundredths and goes through drawHundredths; the other columns are whole
            // numbers.
            if (this.selectedColumn == 4) {
                drawHundredths(170, n3 += 7, value);
            } else {
                this.boardRenderer.numberRenderer.drawNumber(super.graphics, 170, n3 + 7, value);
            }
            ++entry;
        }
        // English, French and Italian share "Record".
        String title = "Record";
        if (languageIndex == 5) title = "Recorde";
        if (languageIndex == 4) title = "Récord";
        if (languageIndex == 3) title = "Rekord";
        // The best entry sits at cell 20, under its title at cell 30.
        n4 = BoardRenderer.cellPositions[30][1];
        super.textRenderer.drawText(super.graphics, super.fonts[0], title, (120), n4 + 2, 50397184, -1);
        n4 = BoardRenderer.cellPositions[20][1];
        if (this.selectedColumn == 4) {
            drawHundredths(170, n4 += 7, this.highScoreTable.best.stats[this.selectedColumn]);
        } else {
            this.boardRenderer.numberRenderer.drawNumber(super.graphics, 170, n4 + 7, this.highScoreTable.best.stats[this.selectedColumn]);
        }
        // The current game's row appears at cells 10 and 0 while pendingScore is set.
        if (this.pendingScore != null) {
            n4 = BoardRenderer.cellPositions[10][1];
            super.textRenderer.drawText(super.graphics, super.fonts[0], currentGameLabel, 120, n4 + 2, 50397184, -1);
            n4 = BoardRenderer.cellPositions[0][1];
            super.textRenderer.drawText(super.graphics, super.fonts[0], this.pendingScore.displayName, BoardRenderer.cellPositions[0 + this.scoreColumn][0] + 2, n4 + 2, 0, -1);
            if (this.selectedColumn == 4) {
                drawHundredths(170, n4 += 7, this.pendingScore.stats[this.selectedColumn]);
            } else {
                this.boardRenderer.numberRenderer.drawNumber(super.graphics, 170, n4 + 7, this.pendingScore.stats[this.selectedColumn]);
            }
        }
    }

    /**
     * Marks the visible rows on the board: cells 71, 61, 51 and 41 for window rows 0–3. Each cell
     * gets the mask for entry % 4 combined with entry + 2. The tenth entry (entry == 9) uses both
     * cells 40 and 41; any other entry in row 3 clears cell 40.
     */
    private void markVisibleRows() {
        int entry = this.scrollOffset;
        if (entry < this.entryCount) {
            // + binds tighter than |, so each cell gets mask | (entry + 2) before entry advances.
            // For example scrollOffset 2 with 10 entries gives cell 71 256 | 4, 61 128 | 5, 51 32
            // | 6, 41 64 | 7, and clears cell 40.
            this.gameState.boardCells[71] = cellFlagMasks[entry % 4] | entry++ + 2;
        }
        if (entry < this.entryCount) {
            this.gameState.boardCells[61] = cellFlagMasks[entry % 4] | entry++ + 2;
        }
        if (entry < this.entryCount) {
            this.gameState.boardCells[51] = cellFlagMasks[entry % 4] | entry++ + 2;
        }
        if (entry < this.entryCount) {
            int cell = cellFlagMasks[entry % 4];
            if (entry == 9) {
                this.gameState.boardCells[40] = cell | 2;
                this.gameState.boardCells[41] = cell | 1;
            } else {
                this.gameState.boardCells[40] = 0;
                this.gameState.boardCells[41] = cell | entry + 2;
            }
            return;
        }
    }

    private void setupHighScores(HighScoreTable table) {
        // The board is reset for display as the table background.
        this.gameState.reset();
        this.gameState.mode = 11;
        this.gameState.boardStyle = 1;
        this.scrollOffset = 0;
        this.entryCount = table.count;
        this.selectedColumn = 0;
        this.markVisibleRows();
        for (int i = 0; i < table.count; ++i) {
            // Names are cut to 106 pixels for the rows and the best entry's to 126.
            table.entries[i].displayName = truncateText(table.entries[i].nameChars, 106, super.fonts[0], 0);
        }
        if (table.count > 0) {
            this.scoreColumn = 1;
            table.best.displayName = truncateText(table.best.nameChars, 126, super.fonts[0], 0);
        }
    }

    private void drawNameEntry() {
        this.boardRenderer.paintGame(super.graphics, this.gameState, this.needsRedraw);
        // Before name entry starts only the game-over text shows; after a name is confirmed only
        // the board is drawn, with dialog 14 above it.
        if (!this.nameEntryActive) {
            this.drawGameOverText();
            return;
        }
        if (!this.nameConfirmed) {
            // The box is five text lines plus 18 pixels tall.
            this.panelPainter.paint(super.graphics, 1, 71, 238, 5 * super.fonts[0].height + 18);
            super.fonts[0].color = -16777216;
            super.textRenderer.drawText(super.graphics, super.fonts[0], newRecordMessage, 128, 80, 238, 320, 0, 65536, false);
            super.textRenderer.drawText(super.graphics, super.fonts[0], nameEntryPrompt, this.nameEntryWidget.originX - 6, this.nameEntryWidget.originY - super.fonts[0].height, 0);
            this.nameEntryWidget.paint(super.graphics);
        }
    }

    private boolean handleNameEntryKey(int key) {
        if (key == 37 && !this.nameEntryActive) {
            key = -24;
        }
        // While a name is being edited the widget gets each key. A -3 result with an accept key
        // confirms the name; an accept key the widget does not take brings up the length message,
        // dialog 13.
        if (this.nameEntryActive && !this.nameConfirmed) {
            if (this.nameEntryWidget.handleKey(key) == -3) {
                if (key == -24 || key == -1) {
                    this.nameConfirmed = true;
                    this.pendingScore.nameChars = this.nameEntryWidget.nameChars;
                    this.scoreMessage = this.highScoreTable.submit(this.pendingScore, true);
                    this.needsRedraw = true;
                    this.showDialog(14, this.scoreMessage);
                }
            } else if (key == -24 || key == -1) {
                this.showDialog(13, nameLengthError);
            }
            return true;
        }
        switch (key) {
            case -24:
            case -1: {
                if (!this.nameEntryActive) {
                    // The first accept after game over builds an entry from the finished game. A
                    // trial submit(false) with a non-null result opens name entry; a null one
                    // deletes the saved game and goes to the main menu.
                    this.pendingScore = HighScoreTable.createEntry(this.gameState);
                    if (this.highScoreTable.submit(this.pendingScore, false) != null) {                        
                        this.nameEntryActive = true;
                        this.nameEntryWidget.active = true;
                        this.needsRedraw = true;
                    } else {                        
                        BaseCanvas.deleteStore(this.recordStoreName);
                        this.changeState(0, false);
                    }
                }
                break;
            }
        }
        return true;
    }

    private boolean handlePauseKey(int key) {
        if (key == 37) {
            key = -24;
        }
        int action;
        if ((action = this.pauseMenu.handleKey(key)) == -3) {
            return true;
        }
        // Value changes skip the switch and go to the lines below, where the sound row sets the
        // live level.
        if (action != -4 && action != -5) {
            switch (key) {
                case -24:
                case -1: {
                    // The cases are the ids given in buildPauseMenu: 0 resume, 3 main menu, 4
                    // exit.
                    switch (this.pauseMenu.getSelected()) {
                        case 0: {
                            this.saveStore("FreeFallOptions");
                            this.exitPause();
                            menuVisible = false;
                            return false;
                        }
                        case 3: {
                            this.saveStore("FreeFallOptions");
                            this.changeState(0, false);
                            menuVisible = false;
                            return true;
                        }
                        case 4: {
                            menuVisible = false;
                            this.showDialog(1, null);
                            return true;
                        }
                        default:
                            return true;
                    }
                }
                case -3:
                case -2: {
                    // Cancel throws away changes by reloading the options, puts the restored level
                    // back into the sound row and resumes play.
                    this.loadStore("FreeFallOptions");
                    if (SoundCanvas.soundEnabled) {
                        int soundIndex = this.pauseMenu.indexOf(1);
                        this.pauseMenu.values[soundIndex] = SoundCanvas.soundLevel;
                    }
                    this.exitPause();
                    menuVisible = true;
                    return false;
                }
                default:
                    break;
            }
            return true;
        }
        int soundIndex = this.pauseMenu.indexOf(1);
        SoundCanvas.soundLevel = this.pauseMenu.values[soundIndex];
        return true;
    }

    /**
     * The 70×17 title is drawn at (85, 93) over the board background.
     */
    private void drawPauseMenu() {
        this.boardRenderer.drawBackground(super.graphics);
        drawImageClipped(super.graphics, this.pausedTitle, 0, 0, 70, 17, 85, 93, true);
        this.pauseMenu.paint(super.graphics);
    }

    /**
     * The title is centred 14 pixels above pageTop and the panel starts 10 pixels below it.
     */
    private void drawTextPage() {
        super.graphics.setColor(-2810318);
        super.graphics.fillRect(0, 0, 240, 320);
        super.fonts[0].color = -1;
        super.textRenderer.drawCentredText(super.graphics, super.fonts[0], this.pageTitle, 120, this.pageTop - 14, 50331648);
        this.textPanel.paint(super.graphics, 3, this.pageTop + 10);
    }

    private boolean handleTextPageKey(int key) {
        if (key == 37) {
            key = -24;
        }
        if (this.textPanel.handleKey(key) == -3) {
            return true;
        }
        // Accept or -3 leaves the page: About returns to the main menu and a help page to the help
        // list. Any other key returns false.
        switch (key) {
            case -24:
            case -3:
            case -1: {
                if (BaseCanvas.state == 18) {
                    this.changeState(0, false);
                } else {
                    this.changeState(16, false);
                }
                return true;
            }
            default:
                return false;
        }
    }

    private boolean handleHelpListKey(int key) {
        if (key == 37) {
            key = -24;
        }
        if (this.currentMenu.handleKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -24:
            case -1: {
                switch (this.currentMenu.getSelected()) {
                    case 0: {
                        // The tutorial runs as a game in tutorialMode from step 0, which saveState
                        // refuses to store.
                        this.gameState.practiceMode = false;
                        this.gameState.tutorialMode = true;
                        this.gameState.tutorialStep = 0;
                        this.gameState.dirty = true;
                        this.gameState.reset();
                        this.changeState(4, false);
                        break;
                    }                    
                    case 1: {
                        // Each page takes its title and body for the current language;
                        // enterState(17) lays it out.
                        this.pageTitle = MenuStrings.ruleTitles[languageIndex];
                        this.textBody = MenuStrings.ruleBodies[languageIndex];
                        this.changeState(17, false);
                        break;
                    }
                    case 2: {
                        this.pageTitle = MenuStrings.tipTitles[languageIndex];
                        this.textBody = MenuStrings.tipBodies[languageIndex];
                        this.changeState(17, false);
                        break;
                    }
                    case 3: {
                        this.pageTitle = MenuStrings.controlTitles[languageIndex];
                        this.textBody = MenuStrings.controlBodies[languageIndex];                        
                        this.changeState(17, false);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
            case -3:
            case -2: {
                this.changeState(0, false);
                return true;
            }
            default:
                return false;
        }
    }

    private boolean handleOperatorLogoKey(int key) {
        // currentMenu is the list built by enterState(22); only the back keys leave, to the main
        // menu.
        if (this.currentMenu.handleKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -3:
            case -2: {
                this.changeState(0, false);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Language choice (state 19). Selecting a language sets languageIndex and every localized
     * string and swaps in that language's captioned images; non-English choices run System.gc to
     * reclaim the old ones. The app then asks about sound unless the player chose
     * never to be asked (mode 2). Otherwise it goes to the pause menu when auto resume is on and a
     * game is saved, and to the main menu if not.
     */
    private boolean handleLanguageKey(int key) {
        if (this.currentMenu.handleKey(key) == -3) {
            return true;
        }
        switch (key) {
            case -24:
            case -1: {
                switch (this.currentMenu.getSelected()) {
                    case 0: {
                        // English images come from ImageLoader as at load time, and are reloaded
                        // only when another language's images have replaced them.
                        if (languageIndex != 0) {
                            try {
                                this.boardRenderer.bonusImage = ImageLoader.load(1, 0);
                                this.highScoreTitle = ImageLoader.load(1, 3);
                                this.boardRenderer.levelLabelImage = ImageLoader.load(1, 4);
                                this.boardRenderer.rowsLabelImage = ImageLoader.load(1, 5);
                                this.boardRenderer.scoreLabelImage = ImageLoader.load(1, 6);
                                this.boardRenderer.chainsImage = ImageLoader.load(1, 2);
                                this.boardRenderer.chainLabelImage = ImageLoader.load(1, 1);
                                this.pausedTitle = ImageLoader.load(1, 8);
                            } catch (IOException e) {}
                        }
                        languageIndex = 0;
                        // Every localized field is assigned here, so the chosen language shows
                        // everywhere without a restart.
                        helpTopicNames = helpTopicNamesEn;
                        ScoreEntry.statLabels = statLabelsEn;
                        newRecordMessage = "You have a new record!";
                        currentGameLabel = "This Game";
                        nameEntryPrompt = "Name: (4-6 chars)";
                        nameLengthError = "Name needs to be between 4-6 characters in length.";
                        HighScoreTable.defaultName = "Player";
                        this.okLabel = "OK";
                        this.backLabel = "BACK";
                        this.exitLabel = "EXIT";
                        this.yesLabel = "YES";
                        this.noLabel = "NO";
                        this.cancelLabel = "CANCEL";
                        this.pauseLabel = "PAUSE";
                        this.resumeLabel = "RESUME";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        if (SoundCanvas.soundEnabled && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.resumeGameEnabled && BaseCanvas.storeExists(this.recordStoreName)) {
                            // The pause menu is built before state 5 is entered, because
                            // enterState(5) reads pauseMenu.
                            this.buildPauseMenu();
                            this.changeState(5, false);
                            break;
                        }
                        this.changeState(0, false);
                        break;
                    }
                    case 1: {
                        languageIndex = 1;
                        helpTopicNames = helpTopicNamesFr;
                        ScoreEntry.statLabels = statLabelsFr;
                        newRecordMessage = "Nouveau record!";
                        currentGameLabel = "Ce jeu";
                        nameEntryPrompt = "Nom : (4-6 caract.)";
                        nameLengthError = "Le nom doit contenir entre 4 et 6 caract\u00e8res.";
                        HighScoreTable.defaultName = "Joueur";
                        this.okLabel = "OK";
                        this.backLabel = "RETOUR";
                        this.exitLabel = "SORTIE";
                        this.yesLabel = "OUI";
                        this.noLabel = "NON";
                        this.cancelLabel = "ANNUL.";
                        this.pauseLabel = "PAUSE";
                        this.resumeLabel = "Reprendre";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        try {
                            this.boardRenderer.bonusImage = Image.createImage("/efigsp/awesomeFR.png");
                            this.highScoreTitle = Image.createImage("/efigsp/highscoreFR.png");
                            this.boardRenderer.levelLabelImage = Image.createImage("/efigsp/levelFR.png");
                            this.boardRenderer.rowsLabelImage = Image.createImage("/efigsp/rowsFR.png");
                            this.boardRenderer.scoreLabelImage = Image.createImage("/efigsp/scoreFR.png");
                            this.boardRenderer.chainsImage = Image.createImage("/efigsp/chainsFR.png");
                            this.boardRenderer.chainLabelImage = Image.createImage("/efigsp/chainLabelFR.png");
                            this.pausedTitle = Image.createImage("/efigsp/pausedFR.png");
                            System.gc();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (SoundCanvas.soundEnabled && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.resumeGameEnabled && BaseCanvas.storeExists(this.recordStoreName)) {
                            this.buildPauseMenu();
                            this.changeState(5, false);
                            break;
                        }
                        this.changeState(0, false);
                        break;
                    }
                    case 2: {
                        languageIndex = 2;
                        helpTopicNames = helpTopicNamesIt;
                        ScoreEntry.statLabels = statLabelsIt;
                        newRecordMessage = "Hai un nuovo record!";
                        currentGameLabel = "Partita";
                        nameEntryPrompt = "Nome: (4-6 lettere)";
                        nameLengthError = "Il nome deve essere lungo da 4 a 6 caratteri.";
                        HighScoreTable.defaultName = "Giocatore";
                        this.okLabel = "OK";
                        this.backLabel = "TORNA";
                        this.exitLabel = "ESCI";
                        this.yesLabel = "S\u00cc";
                        this.noLabel = "NO";
                        this.cancelLabel = "ANN.";
                        this.pauseLabel = "PAUSA";
                        this.resumeLabel = "Recupero";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        try {
                            this.boardRenderer.bonusImage = Image.createImage("/efigsp/awesomeIT.png");
                            this.highScoreTitle = Image.createImage("/efigsp/highscoreIT.png");
                            this.boardRenderer.levelLabelImage = Image.createImage("/efigsp/levelIT.png");
                            this.boardRenderer.rowsLabelImage = Image.createImage("/efigsp/rowsIT.png");
                            this.boardRenderer.scoreLabelImage = Image.createImage("/efigsp/scoreIT.png");
                            this.boardRenderer.chainsImage = Image.createImage("/efigsp/chainsIT.png");
                            this.boardRenderer.chainLabelImage = Image.createImage("/efigsp/chainLabelIT.png");
                            this.pausedTitle = Image.createImage("/efigsp/pausedIT.png");
                            System.gc();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (SoundCanvas.soundEnabled && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.resumeGameEnabled && BaseCanvas.storeExists(this.recordStoreName)) {
                            this.buildPauseMenu();
                            this.changeState(5, false);
                            break;
                        }
                        this.changeState(0, false);
                        break;
                    }
                    case 3: {
                        languageIndex = 3;
                        helpTopicNames = helpTopicNamesDe;
                        ScoreEntry.statLabels = statLabelsDe;
                        newRecordMessage = "Neuer Rekord!";
                        currentGameLabel = "Akt. Spiel";
                        nameEntryPrompt = "Name: (4-6 Zeichen)";
                        nameLengthError = "Name muss zwischen 4 und 6 Zeichen lang sein.";
                        HighScoreTable.defaultName = "Spieler";
                        this.okLabel = "OK";
                        this.backLabel = "ZUR\u00dcCK";
                        this.exitLabel = "ENDE";
                        this.yesLabel = "JA";
                        this.noLabel = "NEIN";
                        this.cancelLabel = "ABBR.";
                        this.pauseLabel = "PAUSE";
                        this.resumeLabel = "Fortsetzen";
                        this.detailsLabel = "DETAILS";
                        this.clearLabel = "CLEAR";
                        try {
                            this.boardRenderer.bonusImage = Image.createImage("/efigsp/awesomeDE.png");
                            this.highScoreTitle = Image.createImage("/efigsp/highscoreDE.png");
                            this.boardRenderer.levelLabelImage = Image.createImage("/efigsp/levelDE.png");
                            this.boardRenderer.rowsLabelImage = Image.createImage("/efigsp/rowsDE.png");
                            this.boardRenderer.scoreLabelImage = Image.createImage("/efigsp/scoreDE.png");
                            this.boardRenderer.chainsImage = Image.createImage("/efigsp/chainsDE.png");
                            this.boardRenderer.chainLabelImage = Image.createImage("/efigsp/chainLabelDE.png");
                            this.pausedTitle = Image.createImage("/efigsp/pausedDE.png");
                            System.gc();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (SoundCanvas.soundEnabled && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.resumeGameEnabled && BaseCanvas.storeExists(this.recordStoreName)) {
                            this.buildPauseMenu();
                            this.changeState(5, false);
                            break;
                        }
                        this.changeState(0, false);
                        break;
                    }
                    case 4: {
                        languageIndex = 4;
                        helpTopicNames = helpTopicNamesEs;
                        ScoreEntry.statLabels = statLabelsEs;
                        newRecordMessage = "\u00a1Tienes un r\u00e9cord nuevo!";
                        currentGameLabel = "Partida";
                        nameEntryPrompt = "Nombre: (4-6 let.)";
                        nameLengthError = "El nombre debe tener entre 4 y 6 letras.";
                        HighScoreTable.defaultName = "Jugador";
                        this.okLabel = "OK";
                        this.backLabel = "ATR\u00c1S";
                        this.exitLabel = "SALIR";
                        this.yesLabel = "S\u00cd";
                        this.noLabel = "NO";
                        this.cancelLabel = "ANULAR";
                        this.pauseLabel = "PAUSA";
                        this.resumeLabel = "Retomar";
                        this.detailsLabel = "DETAILSES";
                        this.clearLabel = "CLEARES";
                        try {
                            this.boardRenderer.bonusImage = Image.createImage("/efigsp/awesomeES.png");
                            this.highScoreTitle = Image.createImage("/efigsp/highscoreES.png");
                            this.boardRenderer.levelLabelImage = Image.createImage("/efigsp/levelES.png");
                            this.boardRenderer.rowsLabelImage = Image.createImage("/efigsp/rowsES.png");
                            this.boardRenderer.scoreLabelImage = Image.createImage("/efigsp/scoreES.png");
                            this.boardRenderer.chainsImage = Image.createImage("/efigsp/chainsES.png");
                            this.boardRenderer.chainLabelImage = Image.createImage("/efigsp/chainLabelES.png");
                            this.pausedTitle = Image.createImage("/efigsp/pausedES.png");
                            System.gc();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (SoundCanvas.soundEnabled && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.resumeGameEnabled && BaseCanvas.storeExists(this.recordStoreName)) {
                            this.buildPauseMenu();
                            this.changeState(5, false);
                            break;
                        }
                        this.changeState(0, false);
                        break;
                    }
                    case 5: {
                        languageIndex = 5;
                        helpTopicNames = helpTopicNamesPt;
                        ScoreEntry.statLabels = statLabelsPt;
                        newRecordMessage = "Tens um novo recorde!";
                        currentGameLabel = "Este Jogo";
                        nameEntryPrompt = "Nome: (4-6 car.)";
                        nameLengthError = "O nome tem de ter entre 4 a 6 caracteres.";
                        HighScoreTable.defaultName = "Jogador";
                        this.okLabel = "OK";
                        this.backLabel = "VOLTAR";
                        this.exitLabel = "SAIR";
                        this.yesLabel = "SIM";
                        this.noLabel = "N\u00c3O";
                        this.cancelLabel = "CANCE.";
                        this.pauseLabel = "PAUSA";
                        this.resumeLabel = "Continuar";
                        this.detailsLabel = "DETAILSDE";
                        this.clearLabel = "CLEARDE";
                        try {
                            this.boardRenderer.bonusImage = Image.createImage("/efigsp/awesomePO.png");
                            this.highScoreTitle = Image.createImage("/efigsp/highscorePO.png");
                            this.boardRenderer.levelLabelImage = Image.createImage("/efigsp/levelPO.png");
                            this.boardRenderer.rowsLabelImage = Image.createImage("/efigsp/rowsPO.png");
                            this.boardRenderer.scoreLabelImage = Image.createImage("/efigsp/scorePO.png");
                            this.boardRenderer.chainsImage = Image.createImage("/efigsp/chainsPO.png");
                            this.boardRenderer.chainLabelImage = Image.createImage("/efigsp/chainLabelPO.png");
                            this.pausedTitle = Image.createImage("/efigsp/pausedPO.png");
                            System.gc();
                        } catch (Exception e) {
                            System.out.println("error---" + e);
                            e.printStackTrace();
                        }
                        if (SoundCanvas.soundEnabled && this.soundPromptMode != 2) {
                            this.showDialog(0, null);
                            break;
                        }
                        if (this.resumeGameEnabled && BaseCanvas.storeExists(this.recordStoreName)) {
                            this.buildPauseMenu();
                            this.changeState(5, false);
                            break;
                        }
                        this.changeState(0, false);
                        break;
                    }
                    default:
                        break;
                }
                // After any choice the pause menu is rebuilt in the new language, replacing the
                // one enterState(5) may have just set up, so the options are reloaded and the
                // sound row is set again.
                this.buildPauseMenu();
                this.loadStore("FreeFallOptions");
                if (SoundCanvas.soundEnabled) {
                    int soundIndex = this.pauseMenu.indexOf(1);
                    this.pauseMenu.values[soundIndex] = SoundCanvas.soundLevel;
                }
                if (this.resumeGameEnabled) {
                    MenuList.wrap = false;
                    if (this.soundPromptMode == 2) {
                        menuVisible = true;
                    }
                }
                return true;
            }
            case -3:
            case -2: {
                // The back keys ask to exit.
                this.showDialog(1, null);
                return true;
            }
            default:
                return false;
        }
    }

    private void createPanels() {
        // messagePanel sits inside the frame that drawDialog paints.
        this.messagePanel = new TextPanel("0", super.fonts[0], super.textRenderer, 70, 135, 100, 50, false);
        this.messagePanel.textColor = -16777216;
        this.messagePanel.wrapText = true;
        this.messagePanel.padding = 3;
        // textPanel covers the text pages, 234×268 at (3, 15), the height that enterState(17) and
        // (18) centre against.
        this.textPanel = new TextPanel("0", super.fonts[0], super.textRenderer, 3, 15, 234, 268, false);
        this.textPanel.textColor = -1;           
        this.textPanel.wrapText = true;           
        this.textPanel.backColor = -1;
        this.textPanel.gap = 3;
        // hintPanel holds tutorial hints; drawHintPanel sizes its frame to the text.
        this.hintPanel = new TextPanel("0", super.fonts[0], super.textRenderer, 20, 58, 200, 320, false);
        this.hintPanel.textColor = -16777216;
        MenuList.wrap = false;
        menuVisible = true;
    }

    private void buildPauseMenu() {
        // Rows are Resume (id 0), Sound (id 1, only with sound), Main Menu (id 3) and Exit (id 4),
        // so there are 3 or 4 rows and id 2 is not used; i counts the rows filled.
        int itemCount = 3;
        if (SoundCanvas.soundEnabled) {
            ++itemCount;
        }
        int[] ids = new int[itemCount];
        String[][] labels = new String[itemCount][];
        int i = 0;
        ids[0] = 0;
        switch (languageIndex) {
            case 0: i++; labels[0] = resumeLabelEn; break;
            case 1: i++; labels[0] = resumeLabelFr; break;
            case 2: i++; labels[0] = resumeLabelIt; break;
            case 3: i++; labels[0] = resumeLabelDe; break;
            case 4: i++; labels[0] = resumeLabelEs; break;
            case 5: i++; labels[0] = resumeLabelPt; break;
            default: break;
        }
        if (SoundCanvas.soundEnabled) {
            ids[i] = 1;
            switch (languageIndex) {
                case 0: labels[i] = soundLabelsEn; break;
                case 1: labels[i] = soundLabelsFr; break;
                case 2: labels[i] = soundLabelsIt; break;
                case 3: labels[i] = soundLabelsDe; break;
                case 4: labels[i] = soundLabelsEs; break;
                case 5: labels[i] = soundLabelsPt; break;
                default: break;
            }
            ++i;
        }
        ids[i] = 3;   
        switch (languageIndex) {
            case 0: {
                labels[i++] = mainMenuEn;
                ids[i] = 4;
                labels[i] = exitLabelEn;
                break;
            }
            case 1: {
                labels[i++] = mainMenuFr;
                ids[i] = 4;
                labels[i] = exitLabelFr;
                break;
            }
            case 2: {
                labels[i++] = mainMenuIt;
                ids[i] = 4;
                labels[i] = exitLabelIt;
                break;
            }
            case 3: {
                labels[i++] = mainMenuDe;
                ids[i] = 4;
                labels[i] = exitLabelDe;
                break;
            }
            case 4: {
                labels[i++] = mainMenuEs;
                ids[i] = 4;
                labels[i] = exitLabelEs;
                break;
            }
            case 5: {
                labels[i++] = mainMenuPt;
                ids[i] = 4;
                labels[i] = exitLabelPt;
                break;
            }
            default:
                break;
        }
        menuActive = true;
        this.pauseMenu = new MenuList(labels, ids, super.fonts[0], super.textRenderer, 64, 115, 112, 56, true, 0, -1, -7237231, -1);            
        this.pauseMenu.setHighlightBar(true, -59854);
        this.pauseMenu.setIconStyle(4);            
        this.pauseMenu.highlightColor = -16777216;
        this.pauseMenu.offsetY = 10;
        MenuList.wrap = false;
        menuVisible = false;
    }

    private void drawGameOverText() {
        // The same box as the name entry screen, holding gameState's message.
        this.panelPainter.paint(super.graphics, 1, 71, 238, 5 * super.fonts[0].height + 18);
        super.fonts[0].color = -16777216;        
        super.textRenderer.drawText(super.graphics, super.fonts[0], this.gameState.getMessage(), 120, 80, 238, 320, 0, 65536, false);
    }

    /**
     * Tutorial hint box. Its height is the text height plus 18, at least 66, so a 30-pixel text
     * still gets 66. The background side strips are redrawn, and the box passed to
     * boardRenderer.markForRedraw, before it is painted over.
     */
    private void drawHintPanel() {
        if (this.gameState.hintText != null) {            
            this.hintPanel.setText(this.gameState.hintText);            
            int panelY;            
            if ((panelY = this.hintPanel.getTextHeight() + 18) < 66) {
                panelY = 66;
            }            
            this.boardRenderer.markForRedraw(1, 49, 238, panelY);            
            drawImageClipped(super.graphics, this.boardRenderer.spriteSheet, 0, 0, 20, 269, 0, 0, true);            
            drawImageClipped(super.graphics, this.boardRenderer.spriteSheet, 220, 0, 20, 269, 220, 0, true);            
            this.panelPainter.paint(super.graphics, 1, 49, 238, panelY);            
            this.hintPanel.paint(super.graphics);            
        }
    }

    private void drawGameScreen() {        
        this.boardRenderer.paintGame(super.graphics, this.gameState, this.needsRedraw);
        // The game-over message shows only while subMode 3's timer is still running.
        if (this.gameState.subMode == 3 && this.gameState.phaseTimer > 0) {
            this.drawGameOverText();
        }
        if (this.gameState.tutorialMode && this.gameState.hintText != null) {
            this.drawHintPanel();
        }
    }
    
    /**
     * Thread body. Type 4 is the ticker loop, type 5 does nothing, and type 6 writes the saved
     * game.
     */
    public final void runGameLoop(int loopType) {
        if (loopType == 4) {
            long startTime = 0L;
            // The outer loop lasts until stopRequested or stopped. Each pass runs frames until
            // updateFrame returns false, a pause is requested or an error occurs, and then parks.
            while (!this.stopRequested && !super.stopped) {
                this.threadRunning = true;
                boolean loopActive = true;
                while (loopActive && !super.stopped) {
                    try {
                        startTime = System.currentTimeMillis();                        
                        loopActive = this.updateFrame();   
                        this.flush(true);
                        // The frame budget is framePeriodMs milliseconds, not framesPerSecond. With
                        // framePeriodMs 100, a frame whose update and flush took 30 ms sleeps 70 ms.
                        // One that took 120 ms gets a negative remainder and does not sleep.
                        startTime = framePeriodMs - (System.currentTimeMillis() - startTime);
                        // A remainder of 2 * framePeriodMs or more can only come from the clock
                        // stepping back. It is not slept, so such a jump cannot hold the thread
                        // for long.
                        if (startTime > 0 && startTime < framePeriodMs << 1) {
                            try {
                                Thread.sleep(startTime);
                            } catch (Exception ex) {}
                        }
                    } catch (Throwable t) {
                        loopActive = false;
                        this.changeState(5, false);
                    }
                    // A pause breaks out even while updateFrame still returns true.
                    if (this.pauseRequested) {
                        break;
                    }
                }
                // The save runs on this thread after the current frame, and clearing
                // pauseRequested tells hideNotify it is done.
                if (this.pauseRequested) {
                    this.saveStore(this.recordStoreName);
                    this.pauseRequested = false;
                }
                // A wake from startTicker that came during the inner loop skips parking and starts
                // another run.
                if (this.wakeRequested) {
                    this.wakeRequested = false;
                    continue;
                }
                // threadRunning is false only inside this block, that is while the thread is
                // parked or about to park. startTicker and hideNotify read it to tell a parked
                // thread from a running one.
                synchronized (this.threadLock) {
                    this.threadRunning = false;
                    // Checked again under the lock, so a stop or a wake that arrived after the inner
                    // loop ended does not leave the thread waiting.
                    if (!this.stopRequested && !super.stopped && !this.wakeRequested) {
                        try {
                            this.threadLock.wait();
                        } catch (Exception ex) {
                        }
                    }
                    this.threadRunning = true;
                }
            }
            // Cleared on exit so that startTicker creates a new thread next time.
            this.tickerThread = null;            
        } else {
            if (loopType == 5) {
                return;
            }
            if (loopType == 6) {
                this.saveStore(this.recordStoreName);
            }
        }
    }

    /**
     * Sets the tick rate and makes sure the ticker runs: starts the thread the first time,
     * otherwise wakes the parked one. periodMs is the divisor for framesPerSecond and also the per-frame
     * budget in runGameLoop. 100 gives a framesPerSecond of 10 and a 100 ms frame.
     */
    private void startTicker(int periodMs) {
        framePeriodMs = periodMs;
        framesPerSecond = 1000 / framePeriodMs;
        this.stopRequested = false;
        // Set before notifying, so a ticker between its inner loop and its wait sees it under the
        // lock and does not park.
        this.wakeRequested = true;
        if (this.tickerThread == null) {
            this.tickerThread = this.startThread(4);
        } else {
            // notifyAll repeats until the ticker reports running, which covers a ticker that has
            // not yet reached its wait; if it is already running the loop does not execute.
            while (!this.threadRunning) {
                synchronized (this.threadLock) {
                    this.threadLock.notifyAll();
                }
            }
        }
    }

    /**
     * Only from play. pauseRequested makes the ticker save and stop; resumeInMemory makes the next
     * entry to state 4 continue the game in memory.
     */
    public final void pauseGame() {
        if (BaseCanvas.state == 4) {
            this.pauseRequested = true;
            this.resumeInMemory = true;
            this.gameRunning = false;
            this.changeState(5, false);
        }
    }

    private void exitPause() {
        // Play resumes only from the pause menu and only while the canvas is not hidden.
        if (BaseCanvas.state == 5 && !BaseCanvas.paused) {
            this.pauseRequested = false;
            this.changeState(4, false);
        } else {
            return;
        }
    }

    /**
     * Returns true to keep the ticker running and false to park it; states with no case park at
     * once.
     */
    private boolean updateFrame() {
        if (BaseCanvas.paused) {
            return false;
        }
        switch (BaseCanvas.state) {
            default: {
                return false;
            }
            case 2: {
                // The loaderThread check keeps the type-3 thread from being started more than once
                // while the scene stays finished in state 2.
                if (this.splashScreen.done && super.loaderThread == null) {
                    super.loaderThread = this.startThread(3);
                }                
                return true;
            }
            case 3: {
                // ticks advances once per frame. When it was 17, loadResources is released and the
                // ticker parks with ticks at 18.
                if (super.ticks++ == 17) {
                    synchronized (this.animationLock) {
                        this.animationLock.notify();
                    }                                       
                    return false;
                }
                return true;
            }
            case 4: {
                // The game updates only while gameRunning; otherwise the ticker parks.
                if (this.gameRunning) {
                    this.gameState.update();
                    return true;
                }
                return false;
            }
            case 20: {
                // State 20 counts 17 frames and then parks; drawSplashImage then changes to state
                // 3.
                if (super.ticks++ == 17) {                    
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * The left key is not drawn in the pause menu while index 1 is highlighted. Right key 6 is
     * drawn as the pause icon instead of a labelled button.
     */
    private void drawSoftKeys() {
        // No soft keys are drawn before loadResources creates the fonts.
        if (super.fonts != null && super.fonts[0] != null) {
            super.fonts[0].color = -16777216;
            if (super.leftSoftKey != -1 && (BaseCanvas.state != 5 || MenuList.selectedIndex != 1)) {
                // The left button is 62×22 at (0, 298) with its caption centred at x 31; the right
                // one sits at (178, 298), centred at 209.
                drawImageClipped(super.graphics, this.buttonBackground, 0, 0, 62, 22, 0, 298, true);
                super.textRenderer.drawText(super.graphics, super.fonts[0], softKeyLabel(super.leftSoftKey), 31, 302, 16842752);
            }
            if (super.rightSoftKey != -1) {
                if (super.rightSoftKey == 6) {
                    // The 15×13 pause icon at (225, 307) replaces the right button.
                    drawImageClipped(super.graphics, this.pauseIcon, 0, 0, 15, 13, 225, 307, true);
                    return;
                }
                drawImageClipped(super.graphics, this.buttonBackground, 0, 0, 62, 22, 178, 298, true);
                super.textRenderer.drawText(super.graphics, super.fonts[0], softKeyLabel(super.rightSoftKey), 209, 302, 16842752);
            }
        }
    }

    /**
     * Codes 0–9 map to the localized caption fields, and 15–24 have fixed captions for the
     * language list; any other code gives a blank.
     */
    private String softKeyLabel(int key) {
        switch (key) {
            case 0:
                return this.okLabel;
            case 1:
                return this.backLabel;
            case 2:
                return this.exitLabel;
            case 3:
                return this.yesLabel;
            case 4:
                return this.noLabel;
            case 5:
                return this.cancelLabel;
            case 6:
                return this.pauseLabel;
            case 7:
                return this.resumeLabel;
            case 8:
                return this.detailsLabel;
            case 9:
                return this.clearLabel;
            case 15:
                return "OK";
            case 16:
                return "OK";
            case 17:
                return "OK";
            case 18:
                return "OK";
            case 19:
                return "OK";
            case 20:
                return "SORTIE";
            case 21:
                return "ESCI";
            case 22:
                return "ENDE";
            case 23:
                return "SALIR";
            case 24:
                return "SAIR";
            default:
                return " ";
        }
    }

    // Shortens the text with a trailing ".." so it fits into maxWidth pixels.
    private static String truncateText(String text, int maxWidth, BitmapFont font, int style) {
        // Text that fits is returned as it is. Otherwise characters are added while their widths
        // stay under maxWidth minus the width of "..": with maxWidth 106 and ".." 6 pixels wide
        // the limit is 100, and a character that would reach 100 exactly is left out.
        if (font.stringWidth(text, style) > maxWidth) {
            int dotsWidth = font.stringWidth("..", style);
            int used = 0;
            int index = 0;
            int limit = maxWidth - dotsWidth;
            StringBuffer buffer = new StringBuffer(10);
            while (true) {
                int charWidth = font.charWidth(text.charAt(index), style);
                if (used + charWidth >= limit) {
                    break;
                }
                buffer.append(text.charAt(index++));
                used += charWidth;
            }
            return buffer.append("..").toString();
        }
        return text;
    }

    public final void exitApplication() {
        // Notifies threadLock so that a parked ticker wakes before the midlet quits.
        synchronized (this.threadLock) {
            try {
                this.threadLock.notifyAll();
            } catch (Exception e) {}
        }
        ((FreeFall) this.midlet).quit();
    }

    /**
     * Moves on from the splash image to the title, or from the language choice to the pause menu
     * when auto resume and a saved game apply and otherwise to the main menu; other states are
     * left as they are.
     */
    private void checkStateAdvance() {
        if (BaseCanvas.state == 20) {
            this.changeState(3, false);
        } else {
            if (BaseCanvas.storeExists(this.recordStoreName) && this.resumeGameEnabled && BaseCanvas.state == 19) {
                this.changeState(5, false);
            } else {
                if (BaseCanvas.state == 19) {
                    this.changeState(0, false);
                }
            }
        }
    }

    private void resetOptions() {
        // Defaults are sound off, auto resume off, difficulty 0 and the sound question not yet
        // answered; the high scores then load.
        SoundCanvas.soundLevel = 0;
        this.resumeGameEnabled = false;
        this.difficultyIndex = 0;
        this.soundPromptMode = 0;
        this.loadStore("FFHighScores");
    }

    /**
     * Writes the record named by id, and returns false for an unknown name or a game that is not
     * to be saved.
     */
    public final boolean saveState(String id, DataOutputStream output) throws Exception {
        if ("FreeFallOptions".equals(id)) {
            // Options layout: int sound level, boolean auto resume, int difficulty, byte prompt
            // mode. loadState reads them in the same order, so both must change together.
            output.writeInt(SoundCanvas.soundLevel);
            output.writeBoolean(this.resumeGameEnabled);
            output.writeInt(this.difficultyIndex);
            output.writeByte(this.soundPromptMode);
            return true;
        }
        if (this.recordStoreName.equals(id)) {
            // Practice and tutorial games are not kept, and in state 9 gameState holds the high
            // score board instead of a game.
            if (this.gameState.practiceMode || this.gameState.tutorialMode || BaseCanvas.state == 9) {
                return false;
            }
            this.gameState.save(output);
            return true;
        }
        if ("FFHighScores".equals(id)) {
            this.highScoreTable.save(output);
            return true;
        }
        return false;
    }

    public final boolean loadState(String id, DataInputStream input) throws Exception {
        // Reads the options in the order saveState writes them.
        if ("FreeFallOptions".equals(id)) {
            SoundCanvas.soundLevel = input.readInt();            
            this.resumeGameEnabled = input.readBoolean();
            this.difficultyIndex = input.readInt();
            this.soundPromptMode = input.readByte();
            return true;
        }
        if (this.recordStoreName.equals(id)) {
            this.gameState.load(input);
            return true;
        }
        if ("FFHighScores".equals(id)) {
            this.highScoreTable.load(input);
            return true;
        }
        return false;
    }

    public final void hideNotify() {
        // Only the first hide during play acts; paused blocks repeats.
        if (!BaseCanvas.paused && BaseCanvas.state == 4) {
            BaseCanvas.paused = true;
            // With the ticker running, the save is left to it, and this waits up to four rounds of
            // a yield and 50 ms for pauseRequested to clear. With the ticker parked, the game is
            // saved here.
            if (this.threadRunning) {
                this.pauseGame();                
                int waits = 0;
                while (this.pauseRequested && waits++ < 4) {
                    Thread.yield();                     
                    BaseCanvas.sleepMs(50);
                }
            } else {
                this.saveStore(this.recordStoreName);                
            }
        }
        super.hideNotify();
    }

    public final void showNotify() {
        this.needsRedraw = true;
        // Acts only after a hide; resume is captured before super.showNotify runs.
        if (BaseCanvas.paused) {
            boolean resume = BaseCanvas.paused;
            super.showNotify();
            // The animated states 2, 3 and 20 need the ticker restarted.
            if (BaseCanvas.state == 3) {
                this.startTicker(100);
            } else if (BaseCanvas.state == 20) {
                this.startTicker(100);
            } else if (BaseCanvas.state == 2) {
                this.startTicker(100);
            }
            // The menu tune starts again on return to the main menu.
            if (resume && BaseCanvas.state == 0) {
                this.playTune(9, 1);
            }
        }
    }
    
    /**
     * Draws the w×h region at (imgX, imgY) of image at (drawX, drawY) by clipping. The clip is
     * trimmed to the 240×320 frame, but the image offset uses the original position: the title
     * badge at x -37 with w 74 gets a clip 37 wide from x 0, while the image is drawn at -37.
     */
    public static void drawImageClipped(Graphics g, Image image, int imgX, int imgY, int w, int h, int drawX, int drawY, boolean resetClip) {
        int origX = drawX; 
        int origY = drawY;
        if (drawX < 0) {
            w += drawX;
            drawX = 0;
        }
        if (drawY < 0) {
            h += drawY;
            drawY = 0;
        }
        if (drawX + w > 240) {
            w = 240 - drawX;
        }
        if (drawY + h > 320) {
            h = 320 - drawY;
        }         
        g.setClip(drawX, drawY, w, h);
        g.drawImage(image, origX - imgX, origY - imgY, 0);
        // resetClip restores the full frame clip for the next draw.
        if (resetClip) {
            g.setClip(0, 0, 240, 320);
        }
    }
}
