package game;
import GameUtil.FontUtil;
import GameUtil.GameCanvas;
import GameUtil.Globals;
import GameUtil.ListView;
import GameUtil.MenuView;
import GameUtil.PanelView;
import Builds.CardTable;
import Devices.DeviceState;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas. It reads game messages from input, updates turn, score and notice state, and paints
 * the screen chosen by GameCanvas.screen.
 */
public final class UnoGame extends GameCanvas {
    public int cardCount;
    public Image backImage;
    public MenuView menu;
    public int pendingValue;
    public int pendingIndex;
    public boolean pendingFlag;
    public PanelView cardPanel;
    public PanelView bottomPanel;
    public Object lock = new Object();
    public ListView overlay;
    public RecordStore settingsStore;
    public RecordStore statsStore;
    public RecordStore profileStore;
    public String lastName;
    public byte[] recordData;
    public Image backgroundImage2;
    public Image buttonImage2;
    public String[] playerNames = new String[4];
    String messageHeader;
    String headerText;
    String helpText;
    String detailText;
    int cursorX;
    int cursorY;
    public boolean dialogOpen;
    public boolean optionFlag;
    public ListView dialog;
    public int lastStateCode;
    public static int lastStateArg;
    public Image backgroundImage;
    public Image messageBackground;
    public Image faceImage;
    public Image blankCard;
    public Image buttonUp;
    public Image buttonDown;
    public Image arrowImage;
    public Image buttonDisabled;
    public Image arrowImage2;
    public Image buttonImage;
    public Image cardTile3;
    public Image cardTile4;
    public Image[] avatarImages = new Image[4];
    public Image[] avatarImages2 = new Image[13];
    public PlayerSlot[] players;
    public int activeIndex;
    public boolean challengeAllowed;
    public int lastCardId;
    public boolean effectOne;
    public boolean canUno;
    public boolean effectThree;
    public boolean gameOverShown;
    public boolean effectFive;
    public boolean effectSix;
    public boolean effectSeven;
    public boolean noticeActive;
    public int delayTicks;
    public byte direction;
    public byte cardType;
    public int scrollOffset;
    public int roundPoints;
    public int cursorY2;
    public int rankValue;
    public byte colorHint;
    public byte lastPlayer;
    public byte activePlayer;
    public int playerWins;
    public int lossesTotal;
    public int bestScore;
    public int gamesPlayed;
    public int draws;
    public int dealtCount;
    public int animTick;
    public int animFrame;
    public byte[] cmdBuffer;
    public int animIndex;
    public int[] cardA, cardB, cardC, cardD;
    public byte[] cardColors, cardColors2, cardIds;
    public int gameState;
    public DataInputStream input;
    public int activeCount;
    public byte startFlag;
    private static Runtime runtime = Runtime.getRuntime();
    private static long[] memorySamples;
    public boolean cheatEnabled2 = false;
    public static boolean debugMode = false;
    int frameCount = 0;
    int actionCount = 0;

    /**
     * Handles a turn-opening message of four bytes: player, card, flag and startFlag.
     */
    private void readStartMessage() {
        byte player = 0;
        byte flag = 0;
        gameState = 0;
        byte card = 0;
        // Fields keep their defaults of 0 if a read fails. startFlag is a field, so it keeps its
        // previous value when the failure comes before its read.
        try {
            player = input.readByte();
            card = input.readByte();
            flag = input.readByte();
            startFlag = input.readByte();
        } catch (Exception ex) {}
        endTurn(true);
        challengeAllowed = false;
        // A challenge is offered only when flag is 1 on a message whose startFlag is 0.
        if (flag == 1 && startFlag == 0) {
            challengeAllowed = true;
        }
        byte playerId = player;
        byte seat = seatOf(player);
        // startFlag 1 raises a notice with cardType 3 at the sender's seat.
        if (startFlag == 1) {
            clearEffects();
            delayTicks = 2;
            direction = seat;
            cardType = 3;
            noticeActive = true;
            startTimer(4, 1000);
        }
        placeCard(playerId, seat, flag);
        applyState((byte) gameState);
        byte type;
        // card is a raw byte used as an index into CardTable.cardTypes, so it must be 0 or more
        // and below the table length. Bytes above 127 arrive negative. Type 11 goes to screen 14
        // and returns before the turn screen is chosen.
        if ((type = CardTable.cardTypes[card]) == 11) {
            setScreen(14, 1);
            return;
        }
        if (playerId != activePlayer) {
            setScreen(3, 1);
        }
    }

    private void readPlayCardMessage() {
        byte player = 0;
        byte flag = 0;
        byte card = 0;
        try {
            player = input.readByte();
            card = input.readByte();
            flag = input.readByte();
        } catch (Exception ex) {}
        endTurn(false);
        byte playerId = player;
        byte seat = seatOf(player);
        lastPlayer = 0;
        // Only the local player's own card is kept in colorHint and lastPlayer. For anyone else
        // lastPlayer stays 0.
        if (playerId == activePlayer) {
            colorHint = card;
            lastPlayer = card;
        }
        // Only slot 0 of the animation arrays is used, so each array must hold at least one entry.
        // The card moves from the fixed point 74,118 to the sender's seat position.
        animIndex = 0;
        cardA[0] = 74;
        cardB[0] = 118;
        cardC[0] = CardTable.seatX[seat];
        cardD[0] = CardTable.seatY[seat];
        cardColors[0] = playerId;
        cardColors2[0] = flag;
        // The byte cast keeps lastCardId inside byte range after this round trip. A value of 200
        // comes back as -56.
        cardIds[0] = (byte) lastCardId;
        lastCardId = cardIds[animIndex];
        startCardAnimation(cardA[animIndex], cardB[animIndex], cardC[animIndex], cardD[animIndex], cardColors[animIndex], cardColors2[animIndex]);
        // With animationMode 0 the animation is stepped at once from frame 0. Otherwise it is left
        // to timer 2 at 50 ms.
        if (super.animationMode == 0) {
            animIndex = 0;
            animFrame = 0;
            animTick = 0;
            stepAnimation();
        } else {
            startTimer(2, 50);
        }
        setScreen(2, 1);
    }

    private void readRoundEndMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            input.readByte();
            input.readByte();
        } catch (Exception ex) {}
        endTurn(true);
        clearEffects();
        byte seat = seatOf(player);
        delayTicks = 2;
        direction = seat;
        cardType = 4;
        noticeActive = true;
        startTimer(4, 1000);
        setScreen(10, 1);
    }

    private void readDrawMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            cmdBuffer[0] = input.readByte();
            cmdBuffer[1] = input.readByte();
            cmdBuffer[2] = input.readByte();
            cmdBuffer[3] = input.readByte();
        } catch (Exception ex) {}
        endTurn(true);
        // A remote player's draw raises a seat-based notice with cardType 0. The local player gets
        // canUno instead, and noticeActive is not set.
        if (player != activePlayer) {
            clearEffects();
            byte seat = seatOf(player);
            delayTicks = 2;
            direction = seat;
            cardType = 0;
            noticeActive = true;
            startTimer(4, 1000);
        } else {
            clearEffects();
            canUno = true;
            delayTicks = 2;
            startTimer(4, 1000);
        }
        setScreen(12, 1);
    }

    private void readReverseMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            cmdBuffer[0] = input.readByte();
            cmdBuffer[1] = input.readByte();
            cmdBuffer[2] = input.readByte();
            cmdBuffer[3] = input.readByte();
        } catch (Exception ex) {}
        endTurn(true);
        // Same shape as the draw handler, with cardType 1 for others and effectThree for the local
        // player.
        if (player != activePlayer) {
            clearEffects();
            byte seat = seatOf(player);
            delayTicks = 2;
            direction = seat;
            cardType = 1;
            noticeActive = true;
            startTimer(4, 1000);
        } else {
            clearEffects();
            effectThree = true;
            delayTicks = 2;
            startTimer(4, 1000);
        }
        setScreen(11, 1);
    }

    private void readSkipMessage() {
        byte player = 0;
        try {
            player = input.readByte();
            cmdBuffer[0] = input.readByte();
            cmdBuffer[1] = input.readByte();
            cmdBuffer[2] = input.readByte();
            cmdBuffer[3] = input.readByte();
        } catch (Exception ex) {}
        endTurn(true);
        // Same shape again, with cardType 2 for others and effectOne for the local player.
        if (player != activePlayer) {
            clearEffects();
            byte seat = seatOf(player);
            delayTicks = 2;
            direction = seat;
            cardType = 2;
            noticeActive = true;
            startTimer(4, 1000);
        } else {
            clearEffects();
            effectOne = true;
            delayTicks = 2;
            startTimer(4, 1000);
        }
        setScreen(11, 1);
    }

    private boolean readChallengeMessage(int dealt) {
        byte player = 0;
        try {
            player = input.readByte();
            cmdBuffer[0] = input.readByte();
            cmdBuffer[1] = input.readByte();
            cmdBuffer[2] = input.readByte();
            cmdBuffer[3] = input.readByte();
        } catch (Exception ex) {}
        endTurn(true);
        clearEffects();
        delayTicks = 2;
        // Unlike the other handlers, direction takes the raw player id here, not seatOf(player).
        direction = player;
        startTimer(4, 1000);
        // With more than one active, effectSix is set whoever sent the message. dealtCount is
        // recorded only for a remote sender when at most one is active.
        if (activeCount > 1) {
            effectSix = true;
        } else if (player != activePlayer) {
            effectSix = true;
            this.dealtCount = dealt;
        } else {
            effectSeven = true;
        }
        setScreen(11, 1);
        // Always returns false.
        return false;
    }

    private void readScoreboard() {
        int delay = 0;
        scrollOffset = 0;
        this.roundPoints = 0;
        try {
            // The wire order is a winner byte, the round points, four total scores, four round
            // scores, then the value for delayTicks.
            scrollOffset = input.readByte();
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
            // endTurn and the stat updates below sit inside the try, so a short or failed read
            // skips them. savePlayers and the screen change after the catch still run with
            // whatever fields were read.
            endTurn(true);
            int won = 0;
            int points;
            // The winner adds roundPoints to draws and counts one in gamesPlayed. Anyone else
            // subtracts their own round score, so a roundScore of 35 takes 35 off draws. bestScore
            // rises once per scoreboard either way. activePlayer must be 0 to 3 to index players.
            if (scrollOffset == activePlayer) {
                points = this.roundPoints;
                won = 1;
            } else {
                points = -players[activePlayer].roundScore;
            }
            draws += points;
            bestScore++;
            gamesPlayed += won;
        } catch (Exception ex) {}
        savePlayers();
        clearEffects();
        int count = 0;
        int dotsWidth = super.fonts[0].stringWidth("..", 0);
        // Shorten long names so that they fit 78 pixels with a trailing ".."
        for (int slot = 0; slot < 4; slot++) {
            playerNames[slot] = players[slot].name;
            int nameWidth;
            if ((nameWidth = super.fonts[0].stringWidth(playerNames[slot], 0)) > 78) {
                int trimmedWidth;
                // Trims one character at a time until the text plus ".." fits in 78 pixels. If
                // ".." is 6 pixels wide, a 90-pixel name is cut until it measures 72 or less. A
                // name exactly 78 pixels wide is kept whole and gets no dots.
                while ((trimmedWidth = super.fonts[0].stringWidth(playerNames[slot], 0)) + dotsWidth > 78) {
                    int length = playerNames[slot].length();
                    playerNames[slot] = playerNames[slot].substring(0, length - 1);
                }
                playerNames[slot] = new StringBuffer().append(playerNames[slot]).append("..").toString();
            }
        }
        gameOverShown = true;
        delayTicks = delay;
        startTimer(4, 1000);
        // A local win shows screen 16; any other result shows screen 7.
        if (scrollOffset == activePlayer) {
            setScreen(16, 1);
            return;
        }
        setScreen(7, 1);
    }

    private void readRoundSummary() {
        int delay = 0;
        cursorY2 = 0;
        rankValue = 0;
        try {
            // The wire order is one byte, four total scores, rankValue, the value for delayTicks,
            // then a bonus byte.
            cursorY2 = input.readByte();
            players[0].totalScore = input.readInt();
            players[1].totalScore = input.readInt();
            players[2].totalScore = input.readInt();
            players[3].totalScore = input.readInt();
            rankValue = input.readInt();
            delay = input.readInt();
            byte bonus = input.readByte();
            // playerWins and lossesTotal change only when at most one is active, and only if every
            // read before succeeded.
            if (activeCount <= 1) {
                playerWins++;
                lossesTotal += bonus;
            }
        } catch (Exception ex) {}
        savePlayers();
        markRecordStore();
        clearEffects();
        effectFive = true;
        activeIndex = activePlayer;
        // This handler sets soft keys 3 and 4 instead of changing the screen.
        setSoftKeys(3, 4);
        delayTicks = delay;
        startTimer(4, 1000);
    }

    public final void handleCommand(int command) {
        // Only command 4 is handled; it hides the notice.
        switch (command) {
            case 4:
                hideNotice();
                break;
            default:
                break;
        }
    }

    public final void loadAssets() throws Throwable {
        try {
            memorySamples[1] = runtime.freeMemory();
            System.gc();
            Thread.yield();
            // The progress total is 9 plus one per resource id, or 9 plus 18 when
            // DeviceState.resourceIds is null.
            this.loadingTotal = 9 + (DeviceState.resourceIds == null ? 18 : DeviceState.resourceIds.length);
            GameCanvas.loadingStep = 0;
            MenuView.defaultStyle = 1;
            Globals.canvas = this;
            ++GameCanvas.loadingStep;
            this.refresh();

            this.backgroundImage = summus.blf.a.Code(2, 0);
            this.faceImage = summus.blf.a.Code(2, 6);
            ++GameCanvas.loadingStep;
            this.refresh();

            this.arrowImage2 = Image.createImage(TextBundle.arrowImagePath);
            ++GameCanvas.loadingStep;
            this.refresh();
            this.buttonImage = Image.createImage(TextBundle.buttonImagePath);
            ++GameCanvas.loadingStep;
            this.refresh();
            this.cardTile3 = Image.createImage(TextBundle.cardTile3Path);
            ++GameCanvas.loadingStep;
            this.refresh();
            this.cardTile4 = Image.createImage(TextBundle.cardTile4Path);
            ++GameCanvas.loadingStep;
            this.refresh();

            // Thirteen files, P0 to PC, fill all 13 slots of avatarImages2.
            this.avatarImages2[0] = Image.createImage("/Avatars/HL/P0.png");
            this.avatarImages2[1] = Image.createImage("/Avatars/HL/P1.png");
            this.avatarImages2[2] = Image.createImage("/Avatars/HL/P2.png");
            this.avatarImages2[3] = Image.createImage("/Avatars/HL/P3.png");
            this.avatarImages2[4] = Image.createImage("/Avatars/HL/P4.png");
            this.avatarImages2[5] = Image.createImage("/Avatars/HL/P5.png");
            this.avatarImages2[6] = Image.createImage("/Avatars/HL/P6.png");
            this.avatarImages2[7] = Image.createImage("/Avatars/HL/P7.png");
            this.avatarImages2[8] = Image.createImage("/Avatars/HL/P8.png");
            this.avatarImages2[9] = Image.createImage("/Avatars/HL/P9.png");
            this.avatarImages2[10] = Image.createImage("/Avatars/HL/PA.png");
            this.avatarImages2[11] = Image.createImage("/Avatars/HL/PB.png");
            this.avatarImages2[12] = Image.createImage("/Avatars/HL/PC.png");
            ++GameCanvas.loadingStep;
            this.refresh();

            this.buttonUp = summus.blf.a.Code(2, 2);
            ++GameCanvas.loadingStep;
            this.refresh();
            this.buttonDown = summus.blf.a.Code(2, 1);
            ++GameCanvas.loadingStep;
            this.refresh();
            this.arrowImage = summus.blf.a.Code(2, 7);
            ++GameCanvas.loadingStep;
            this.refresh();
            this.buttonDisabled = summus.blf.a.Code(2, 5);
            ++GameCanvas.loadingStep;
            this.refresh();
            ++GameCanvas.loadingStep;
            this.refresh();

            this.loadImages(3, 18);
            this.blankCard = summus.blf.a.Code(0, 0);
            ++GameCanvas.loadingStep;
            this.refresh();
        } catch (Exception e) {
            System.out.println("AAAAAAA" + e);
        }
    }

    public final void reset() {
        // The flag is cleared before the shared reset runs.
        this.cheatEnabled2 = false;
        super.reset();
    }

    public final void paintState() {
        try {
            switch (GameCanvas.screen) {
                case 0: {
                    // debugMode is true only while the loading screen paints. The title and table
                    // screens and drawBackground clear it.
                    debugMode = true;
                    this.paintLoading();
                    break;
                }
                case 1: {
                    debugMode = false;
                    this.paintTitle();
                    break;
                }
                case 2: {
                    this.paintHand();
                    break;
                }
                case 3: {
                    this.paintOpponentTurn();
                    break;
                }
                case 4: {
                    this.paintPlayerTurn();
                    break;
                }
                case 5: {
                    debugMode = false;
                    this.paintTable();
                    break;
                }
                case 7: {
                    this.paintGameBoard();
                    break;
                }
                case 8: {
                    this.paintScores();
                    break;
                }
                case 9: {
                    this.paintPanels();
                    break;
                }
                case 10: {
                    this.paintPlayerPicker();
                    break;
                }
                case 11: {
                    this.paintNotice();
                    break;
                }
                case 12: {
                    this.paintDrawScreen();
                    break;
                }
                case 13: {
                    this.paintStatusScreen();
                    break;
                }
                case 14: {
                    this.paintColorPicker();
                    break;
                }
                case 15: {
                    this.paintInfo();
                    break;
                }
                case 16: {
                    this.paintWinner();
                    break;
                }
                case 23: {
                    this.paintSignIn();
                    break;
                }
                case 26: {
                    this.paintCards();
                    break;
                }
                case 27: {
                    this.paintEndScreen();
                    break;
                }
                default:
                    break;
            }
            // The dialog is painted after the screen so it lies on top of it.
            if (this.dialogOpen) {
                this.paintMessages();
            }
        }
        catch (Exception ex) {}
    }

    private void paintTable() {
        System.gc();
        this.actionCount = 0;
        this.drawBackground();
        this.drawCardBacks();
        // Each translate is undone before drawButtons, so the buttons are drawn without the
        // offset.
        this.graphics.translate(0, 20);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        // Soft keys 0 and 2 are set only when both lastStateCode and lastStateArg are -1.
        if (lastStateArg == -1 && this.lastStateCode == -1) {
            this.setSoftKeys(0, 2);
        }
        this.graphics.translate(0, -20);
        this.drawButtons();
    }

    private void paintCards() {
        this.drawBackground();
        this.drawCardBacks();
        this.graphics.translate(0, 26);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        this.graphics.translate(0, -26);
        this.drawButtons();
    }

    private void paintPanels() {
        this.drawBackground();
        this.drawCardBacks();
        this.graphics.translate(0, 20);
        System.out.println("PaintOptions   ----------------PaintOptions ");
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        if (this.overlay != null) {
            this.overlay.paint(this.graphics);
        }
        if (this.cardPanel != null) {
            this.cardPanel.paint(this.graphics);
        }
        if (this.bottomPanel != null) {
            this.bottomPanel.paint(this.graphics);
        }
        this.graphics.translate(0, -20);
        this.drawButtons();
    }

    private void paintInfo() {
        this.drawBackground();
        this.drawCardBacks();
        this.graphics.translate(0, 27);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        this.graphics.translate(0, -27);
        this.drawButtons();
    }

    private void paintMessageBox() {
        GameCanvas.drawImagePart(this.graphics, this.messageBackground, 0, 0, 236, 130, 0, 2, 70, 20);
    }

    private void paintMessages() {
        try {
            this.paintMessageBox();
            FontUtil.configure(this.fonts[3], this.messageHeader, 16777216);
            FontUtil.configure(this.fonts[3], this.messageHeader, 0);
            this.textRenderer.drawString(this.graphics, this.fonts[3], this.messageHeader, 120, 73, 16842752, -1);
            // A dialog takes the place of the three text lines; the header is drawn either way.
            if (this.dialog != null) {
                this.dialog.paint(this.graphics);
            } else {
                if (this.headerText != null) {
                    this.textRenderer.drawString(this.graphics, this.fonts[3], this.headerText, 120, 106, 65536, -1);
                }
                if (this.helpText != null) {
                    this.textRenderer.drawString(this.graphics, this.fonts[3], this.helpText, 120, 121, 65536, -1);
                }
                if (this.detailText != null) {
                    this.textRenderer.drawString(this.graphics, this.fonts[3], this.detailText, 120, 136, 65536, -1);
                }
            }
            this.drawButtons();
            // Soft keys are restored with cursorY first, then cursorX.
            this.setSoftKeys(this.cursorY, this.cursorX);
        }
        catch (Exception ex) {}
    }

    private void paintGameBoard() {
        this.drawBackground();
        this.drawCardBacks();
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        if (this.overlay != null) {
            this.overlay.paint(this.graphics);
        }
        if (this.cardPanel != null) {
            this.cardPanel.paint(this.graphics);
        }
        if (this.bottomPanel != null) {
            this.bottomPanel.paint(this.graphics);
        }
        this.drawButtons();
    }

    private void paintNotice() {
        this.drawBackground();
        // overlay must be set before screen 11 is painted, since this line runs ahead of the null
        // check below.
        this.overlay.selectedIndex = -1;
        this.graphics.translate(0, 25);
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        if (this.overlay != null) {
            this.overlay.paint(this.graphics);
        }
        if (this.cardPanel != null) {
            this.cardPanel.paint(this.graphics);
        }
        if (this.bottomPanel != null) {
            this.bottomPanel.paint(this.graphics);
        }
        this.graphics.translate(0, -25);
        this.drawButtons();
    }

    private void paintPlayerPicker() {
        this.drawBackground();
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.helpLines[0], 120, 50, 16842752, -1);
        // Each line's own offset is undone right after it. The first 25 is undone by the final
        // -25, so drawButtons sees no net shift.
        this.graphics.translate(0, 25);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.helpLines[1], 120, 46, 65536, -1);
        this.graphics.translate(0, 7);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.helpLines[2], 120, 60, 65536, -1);
        this.graphics.translate(0, -7);
        this.graphics.translate(0, 10);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.helpLines[3], 120, 74, 65536, -1);
        this.graphics.translate(0, -10);
        this.graphics.translate(0, 15);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.helpLines[4], 120, 88, 65536, -1);
        this.graphics.translate(0, -15);
        this.graphics.translate(0, 15);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.helpLines[5], 120, 118, 65536, -1);
        this.graphics.translate(0, -15);
        this.graphics.translate(0, 20);
        this.textRenderer.drawString(this.graphics, this.fonts[3], this.lastName, 120, 134, 65536, -1);
        this.graphics.translate(0, -20);
        this.graphics.translate(0, 20);
        this.textRenderer.drawString(this.graphics, this.fonts[2], TextBundle.helpLines[7], 120, 170, 65536, -1);
        this.graphics.translate(0, -20);
        this.graphics.translate(0, 20);
        this.textRenderer.drawString(this.graphics, this.fonts[2], TextBundle.helpLines[8], 120, 185, 65536, -1);
        this.graphics.translate(0, -20);
        this.graphics.translate(0, 23);
        this.textRenderer.drawString(this.graphics, this.fonts[2], TextBundle.helpLines[9], 120, 200, 65536, -1);
        this.graphics.translate(0, -23);
        this.graphics.translate(0, -25);
        this.drawButtons();
    }

    private void paintScores() {
        this.drawBackground();
        this.drawCardBacks();
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.statLabels[3], 40, 70, 0, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], Integer.toString(this.playerWins), 190, 70, 524288, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.statLabels[4], 40, 90, 0, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], Integer.toString(this.lossesTotal), 190, 90, 524288, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.statLabels[2], 40, 110, 0, -1);
        this.textRenderer.drawString(this.graphics, this.fonts[3], Integer.toString(this.draws), 190, 110, 524288, -1);
        this.drawButtons();
    }

    private void paintEndScreen() {
        try {
            // Screen 27 paints nothing until buttonImage2 exists.
            if (this.buttonImage2 != null) {
                this.graphics.setColor(0, 0, 0);
                this.graphics.fillRect(0, 0, this.width, this.height);
                this.graphics.drawImage(this.buttonImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.drawButtons();
            }
        }
        catch (Exception ex) {}
    }

    private void paintLoading() {
        try {
            if (!this.isShown()) {
                // If the canvas is not shown yet, nothing is drawn and timer 3 is started for 400
                // ms.
                this.startTimer(3, 400);
                return;
            }
            if (this.backgroundImage2 != null) {
                this.graphics.setColor(-1238227);
                this.graphics.fillRect(0, 0, this.width, this.height);
                this.graphics.drawImage(this.backgroundImage2, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                this.graphics.setColor(-1238227);
                this.graphics.fillRect(0, 0, this.width, this.height);
                this.graphics.setColor(255, 255, 255);
                this.graphics.drawString("Loading...", this.width / 2, this.height / 2, Graphics.TOP | Graphics.HCENTER);
                System.out.println("i am here at loding ");
            }
            // With this shift the bar lands at 50,160 on screen.
            this.graphics.translate(25, 30);
            if (this.loadingTotal > 0) {
                // The fill reaches 120 pixels when loadingStep equals loadingTotal. For example,
                // step 9 of 27 gives 40. The 137-pixel track stays wider than a full fill.
                int n2 = 120 * GameCanvas.loadingStep / this.loadingTotal;
                this.graphics.setColor(-12303292);
                this.graphics.fillRect(25, 130, 137, 12);
                this.graphics.setColor(-327851);
                this.graphics.fillRect(25, 130, n2, 12);
            }
            this.graphics.translate(-25, -30);
        }
        catch (Exception ex) {
        }
    }

    private void paintTitle() {
        this.drawBackground();
        this.drawCardBacks();
        this.textRenderer.drawString(this.graphics, this.fonts[3], TextBundle.titleText, 120, 80, 65536, -1);
        this.drawButtons();
    }

    private void paintHand() {
        this.drawBackground();
        this.drawCardBacks();
        if (this.menu != null) {
            this.menu.paint(this.graphics);
        }
        this.drawButtons();
    }

    private void runLoadingDelay() {
        this.refresh();
        // Each call raises frameCount by three, with refreshes 50 ms apart, so drawCardBacks draws
        // more images. Interruptions of the sleep are ignored.
        ++this.frameCount;
        this.refresh();
        try {
            Thread.sleep(50L);
        }
        catch (InterruptedException ex) {
        }
        ++this.frameCount;
        this.refresh();
        try {
            Thread.sleep(50L);
        }
        catch (InterruptedException ex) {
        }
        ++this.frameCount;
        this.refresh();
    }

    private void drawCardBacks() {
        // Draws avatarImages[0] through [frameCount+1] at the same spot, so frameCount 2 draws
        // indices 0 to 3. Each index past 3 throws, and each throw is caught and printed alone, so
        // earlier images stay drawn.
        for (int i2 = 0; i2 <= this.frameCount + 1; ++i2) {
            try {
                this.graphics.drawImage(this.avatarImages[i2], 183, 231, Graphics.TOP | Graphics.LEFT);
            }
            catch (Exception ex) {
                System.out.println("DrawBachgroundCardsImage" + ex);
            }
        }
    }

    private void drawBackground() {
        debugMode = false;
        if (this.backImage != null) {
            this.graphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // setColor(int) uses only the low 24 bits, so this gives RGB 214, 24, 49.
        this.graphics.setColor(-16777216 + (214 << 16) + 6144 + 49);
        this.graphics.fillRect(0, 47, this.width, 273);
        this.graphics.setColor(-2746319);
        this.graphics.fillRect(0, 340, this.width, 12);
    }
}
