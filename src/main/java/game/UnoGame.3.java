package game;

import Builds.CardTable;
import Devices.DeviceState;
import GameUtil.GameCanvas;
import GameUtil.MessageBox;
import GameUtil.OptionsMenu;
import summus.blf.SpriteLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas for a four-seat card game driven by byte messages; handleKey routes key input and
 * readMessage applies each message to the table state.
 */
public final class UnoGame extends GameCanvas
{

    public int cardCount;
    public OptionsMenu optionsMenu;
    public byte gameType;
    public RecordStore recordStore;
    public String infoText;
    public String titleText;
    public String inputText = "";
    public String menuItems[];
    public boolean gameOver;
    public String displayNames[];
    public boolean dialogShown;
    public boolean autoCloseDialog;
    public MessageBox dialog;
    public int dialogType;
    public int lastStateCode;
    public static int lastStateArg;
    public Image buildImages[];
    public int buildImageIndex[];
    public Image blankCard;
    public Player players[];
    public int activeIndex;
    public boolean busy2;
    public byte drawCount;
    public boolean challengeEnabled;
    public int countA;
    public int countB;
    public byte extraBytes[] = {
        0, 0
    };
    public byte reserved;
    public boolean repaintNeeded;
    public boolean aiEnabled;
    public boolean gameOver3;
    public boolean effectOne;
    public boolean canUno;
    public boolean effectThree;
    public boolean challengeAllowed;
    public boolean effectFive;
    public boolean animating;
    public boolean awaitingInput;
    public boolean effectSix;
    public boolean effectSeven;
    public boolean exitMode;
    public byte deckOrder[];
    public boolean gameOver2;
    public int barCount;
    public int maxScore;
    public int barStyle;
    public String currentLabel;
    public boolean bonusPending;
    public int delayTicks;
    public byte bonusStage;
    public byte curValue;
    public byte lastPlayer;
    public int cursorIndex;
    public int codeType;
    public byte colorHint;
    public byte activePlayer;
    public int displayMode;
    public int playerLevels[];
    public int dealtCount;
    public int animX;
    public int animY;
    public boolean animating2;
    public byte cmdBuffer[];
    public int animIndex;
    public int cardA[];
    public int cardB[];
    public int cardC[];
    public int cardD[];
    public byte cardColors[];
    public byte cardColors2[];
    public byte cardIds[];
    public byte cardCounts[];
    public byte cardBuffer[];
    public int lastAction;
    public int roundPoints;
    public ByteArrayInputStream recordIn;
    public DataInputStream input;
    public DataInputStream backupInput;
    public byte command;
    public int lastSlot;
    public int passCount;
    public int roundCount;
    public boolean aiEnabled2;
    boolean cheatEnabled;
    String cheatCode;
    int cheatLevel;
    boolean pauseRequested = false;
    public boolean inAction = false;

    /**
     * Returns true when the key is consumed. The layers are checked in a fixed order (debug
     * states, leaving automatic play, awaitingInput, exit confirmation, pause, options menu,
     * dialogs, then game keys), and the first layer that matches decides.
     */
    private boolean handleKey(int key)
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
            // While debug mode is on every key is consumed here, so no key reaches the checks
            // below.
            if (cheatEnabled)
            {
                switch (key)
                {
                case -23: // '\uFFE9'
                    // cheatLevel wraps within 0..10 in both directions.
                    if (cheatLevel < 10)
                        cheatLevel++;
                    else
                        cheatLevel = 0;
                    break;

                case -20: // '\uFFEC'
                    if (cheatLevel > 0)
                        cheatLevel--;
                    else
                        cheatLevel = 10;
                    break;
                }
                // Effects are cleared first, so only the flags of the chosen level end up set.
                clearEffects();
                switch (cheatLevel)
                {
                case 0: // '\0'
                    gameOver3 = true;
                    break;

                case 1: // '\001'
                    effectOne = true;
                    cmdBuffer[0] = 1;
                    cmdBuffer[1] = 3;
                    cmdBuffer[2] = 2;
                    cmdBuffer[3] = 2;
                    break;

                case 2: // '\002'
                    effectOne = true;
                    cmdBuffer[0] = 0;
                    cmdBuffer[1] = 0;
                    cmdBuffer[2] = 0;
                    cmdBuffer[3] = 0;
                    break;

                case 3: // '\003'
                    canUno = true;
                    break;

                case 4: // '\004'
                    effectThree = true;
                    cmdBuffer[0] = 1;
                    cmdBuffer[1] = 3;
                    cmdBuffer[2] = 2;
                    cmdBuffer[3] = 2;
                    break;

                case 5: // '\005'
                    cmdBuffer[0] = 0;
                    cmdBuffer[1] = 0;
                    cmdBuffer[2] = 0;
                    cmdBuffer[3] = 0;
                    effectThree = true;
                    break;

                case 6: // '\006'
                    challengeAllowed = true;
                    break;

                case 7: // '\007'
                    effectFive = true;
                    break;

                case 8: // '\b'
                    effectSeven = true;
                    cmdBuffer[0] = 0;
                    cmdBuffer[1] = 0;
                    cmdBuffer[2] = 0;
                    cmdBuffer[3] = 0;
                    break;

                case 9: // '\t'
                    effectSeven = true;
                    cmdBuffer[0] = 1;
                    cmdBuffer[1] = 3;
                    cmdBuffer[2] = 2;
                    cmdBuffer[3] = 2;
                    break;

                case 10: // '\n'
                    effectSix = true;
                    cmdBuffer[0] = 1;
                    cmdBuffer[1] = 3;
                    cmdBuffer[2] = 2;
                    cmdBuffer[3] = 2;
                    break;
                }
                return true;
            }
        }
        // During automatic play the first press of any listed key only turns it off, and that
        // press is consumed.
        if (aiEnabled && aiEnabled2 && (!dialogShown || dialogType <= 0))
            switch (key)
            {
            case -24: // '\uFFE8'
            case -23: // '\uFFE9'
            case -22: // '\uFFEA'
            case -21: // '\uFFEB'
            case -20: // '\uFFEC'
            case -3: // '\uFFFD'
            case -2: // '\uFFFE'
            case -1: // '\uFFFF'
            case 30: // '\036'
            case 31: // '\037'
            case 32: // ' '
            case 33: // '!'
            case 34: // '"'
            case 35: // '#'
            case 36: // '$'
            case 37: // '%'
            case 38: // '&'
            case 39: // '\''
            case 40: // '('
            case 41: // ')'
                aiEnabled = false;
                return true;
            }
        // In awaitingInput these keys return to the options menu; every other key is reported as
        // unhandled.
        if (animating && awaitingInput)
        {
            switch (key)
            {
            case -24: // '\uFFE8'
            case -3: // '\uFFFD'
            case -1: // '\uFFFF'
            case 30: // '\036'
                optionsMenu.visible = true;
                awaitingInput = false;
                return true;

            case -2: // '\uFFFE'
                optionsMenu.visible = true;
                awaitingInput = false;
                return true;

            default:
                return false;
            }
        }
        // At the exit prompt, -24 and -1 send action -2 and switch to screen 5, while -3 and -2
        // only close the prompt.
        if (exitMode)
        {
            switch (key)
            {
            case -24: // '\uFFE8'
            case -1: // '\uFFFF'
                dialogType = 0;
                exitMode = false;
                animating = false;
                sendAction(-2, 0, 0);
                setScreen(5, true);
                return true;

            case -3: // '\uFFFD'
            case -2: // '\uFFFE'
                dialogType = 0;
                exitMode = false;
                animating = false;
                return true;

            case 37: // '%'
                return true;

            default:
                return false;
            }
        }
        // During a pause only key -4, the timer tick, gets past this check.
        if (pauseRequested)
            switch (key)
            {
            case -4: // '\uFFFC'
                break;

            default:
                return false;
            }
        if (animating && !awaitingInput)
        {
            int action = optionsMenu.handleKey(key);
            int row = optionsMenu.getSelectedIndex();
            int valueIndex = optionsMenu.getValueIndex(row);
            int value = optionsMenu.values[valueIndex];
menuKeys:
            switch (action)
            {
            // A change of value in the menu takes effect at once, then falls through to return
            // true.
            case -5: // '\uFFFB'
            case -4: // '\uFFFC'
                switch (row)
                {
                default:
                    break;

                case 0: // '\0'
                    DeviceState.volume = value;
                    DeviceState.applyVolume();
                    // A nonzero volume is confirmed with a test sound.
                    if (DeviceState.volume > 0)
                        playSound(12, 1);
                    break;

                case 1: // '\001'
                    super.animationSpeed = value;
                    break;
                }
            // fall through

            case -3: // '\uFFFD'
                return true;

            default:
                int selected = optionsMenu.getSelectedIndex();
                switch (key)
                {
                default:
                    break;

                case -24: // '\uFFE8'
                case -1: // '\uFFFF'
                    // Row 3 opens the exit prompt, row 2 enters awaitingInput, and any other row
                    // saves the options and closes the menu.
                    if (selected == 3)
                    {
                        animating = false;
                        exitMode = true;
                    } else
                    if (selected == 2)
                        awaitingInput = true;
                    else
                    {
                        animating = false;
                        saveOptions(true);
                    }
                    optionsMenu.visible = false;
                    return true;

                case -4: // '\uFFFC'
                    // in this mode the key goes on to the checks below
                    if (cardCount == 1)
                        break menuKeys;
                    break;

                case -3: // '\uFFFD'
                case -2: // '\uFFFE'
                case 30: // '\036'
                    // Cancel reloads the saved options and copies speed, and volume when sound is
                    // available, back into the menu so discarded edits are not shown next time.
                    loadOptions();
                    optionsMenu.visible = false;
                    animating = false;
                    int volumeIndex = optionsMenu.getValueIndex(0);
                    if (DeviceState.soundAvailable)
                        optionsMenu.values[volumeIndex] = DeviceState.volume;
                    int speedIndex = optionsMenu.getValueIndex(1);
                    optionsMenu.values[speedIndex] = super.animationSpeed;
                    return true;

                case 37: // '%'
                    return false;
                }
                return false;
            }
        }
        // With a dialog open, only key -4 passes on to the game keys below.
        if (dialogShown && dialogType > 0)
            switch (key)
            {
            case -100: 
                readMessage(null);
                return true;

            case -24: // '\uFFE8'
            case -1: // '\uFFFF'
                dialogShown = false;
                // A type 3 dialog that is also busy2 runs both branches below.
                if (dialogType == 3)
                {
                    repaintNeeded = false;
                    setScreen(5, true);
                }
                if (dialogType == 2 || busy2)
                {
                    repaintNeeded = true;
                    sendAction(-2, 0, 0);
                    setScreen(5, true);
                }
                dialogType = 0;
                dialog = null;
                closeDialog();
                return true;

            case -23: // '\uFFE9'
            case -22: // '\uFFEA'
            case -21: // '\uFFEB'
            case -20: // '\uFFEC'
                if (dialog != null)
                    dialog.handleKey(key);
                return true;

            case 30: // '\036'
                return false;

            case 34: // '"'
            case 36: // '$'
            case 38: // '&'
            case 40: // '('
                return false;

            case 37: // '%'
                return false;

            default:
                if (key != -4)
                    return false;
                break;
            }
        if (!canUno && !effectThree && !effectOne && !effectSeven && !effectSix)
        {
            // Inside this block every flag in this expression except challengeAllowed is already
            // false, so effectActive is 1 exactly when a challenge is pending; the cursor and sort
            // keys are ignored then.
            int effectActive = !challengeAllowed && !canUno && !effectThree && !effectOne && !effectSix && !effectSeven ? 0 : 1;
            switch (key)
            {
            case -100: 
                readMessage(null);
                return true;

            case -24: // '\uFFE8'
            case -1: // '\uFFFF'
                if (busy2)
                    return true;
                if (challengeAllowed)
                {
                    challengeAllowed = false;
                    passCount = 0;
                }
                if (gameOver3)
                    return true;
                // In state 9, a card id of 101 or more waits in gameOver3 for a direction key
                // before it is played; a lower id is played at once. Keys -23, -22, -21 and -20
                // then pass 0, 1, 3 and 2 as the last sendAction argument.
                if (lastStateCode == 9)
                    if (players[activePlayer].cards[cursorIndex] >= 101)
                    {
                        gameOver3 = true;
                    } else
                    {
                        clearSkip();
                        activeIndex = -1;
                        resetSelection(-1, -1);
                        // The card is read before it is removed, so the id sent is the selected
                        // one.
                        byte card = players[activePlayer].cards[cursorIndex];
                        removeCardFromHand(card);
                        sendAction(4, card, 0);
                    }
                if (effectFive && lastStateCode == 3)
                {
                    resetSelection(-1, -1);
                    activeIndex = -1;
                    effectFive = false;
                    resetRound();
                    passCount = 0;
                }
                return true;

            case -23: // '\uFFE9'
                if (gameOver3)
                {
                    clearSkip();
                    activeIndex = -1;
                    resetSelection(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    sendAction(4, card, 0);
                    gameOver3 = false;
                }
                return true;

            case -22: // '\uFFEA'
                if (gameOver3)
                {
                    clearSkip();
                    activeIndex = -1;
                    resetSelection(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    sendAction(4, card, 1);
                    gameOver3 = false;
                } else
                if (effectActive == 0 && cursorIndex < players[activePlayer].cardCount - 1)
                {
                    // Left and right keep the cursor within 0..cardCount-1 and refresh curValue
                    // and codeType; both are blocked during a challenge or a pending choice.
                    cursorIndex++;
                    curValue = players[activePlayer].cards[cursorIndex];
                    codeType = isPlayable(curValue);
                }
                return true;

            case -21: // '\uFFEB'
                if (gameOver3)
                {
                    clearSkip();
                    activeIndex = -1;
                    resetSelection(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    sendAction(4, card, 3);
                    gameOver3 = false;
                } else
                if (effectActive == 0 && cursorIndex > 0)
                {
                    cursorIndex--;
                    curValue = players[activePlayer].cards[cursorIndex];
                    codeType = isPlayable(curValue);
                }
                return true;

            case -20: // '\uFFEC'
                if (gameOver3)
                {
                    clearSkip();
                    activeIndex = -1;
                    resetSelection(-1, -1);
                    byte card = players[activePlayer].cards[cursorIndex];
                    removeCardFromHand(card);
                    sendAction(4, card, 2);
                    gameOver3 = false;
                }
                return true;

            case -4: // '\uFFFC'
                if (super.timerId == 2)
                {
                    stepAnimation();
                    return true;
                }
                if (super.timerId == 5)
                {
                    // barCount counts down only while aiEnabled is false.
                    if (!aiEnabled)
                        barCount--;
                    if (barCount == -1)
                    {
                        resetSelection(-1, -1);
                        activeIndex = -1;
                        clearSkip();
                    }
                    return true;
                }
                if (super.timerId == 4)
                {
                    // All the flags below share delayTicks; the first one whose count reaches zero
                    // ends and clears every effect.
                    if (pauseRequested && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            pauseRequested = false;
                            clearEffects();
                            passCount = 0;
                            roundCount = 3;
                            return true;
                        }
                    }
                    if (effectFive && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            effectFive = false;
                            resetSelection(-1, -1);
                            clearEffects();
                            return true;
                        }
                    }
                    if (challengeAllowed && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            resetRound();
                            challengeAllowed = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (canUno && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            canUno = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (effectThree && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            effectThree = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (effectSix && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            effectSix = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (effectSeven && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            stopTimer(4);
                            effectSeven = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (effectOne && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            effectOne = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (bonusPending && !aiEnabled)
                    {
                        delayTicks--;
                        if (delayTicks <= 0)
                        {
                            // Stage 1 or 2 gets one extra tick, with bonusStage set to 0, before
                            // the bonus ends.
                            if (bonusStage == 2 || bonusStage == 1)
                            {
                                delayTicks = 1;
                                bonusStage = 0;
                                return true;
                            }
                            stopTimer(4);
                            bonusPending = false;
                            clearEffects();
                            return true;
                        }
                    }
                    if (autoCloseDialog)
                    {
                        autoCloseDialog = false;
                        dialogShown = false;
                        return true;
                    }
                }
                return false;

            case -2: // '\uFFFE'
                if (busy2)
                    return true;
                if (gameOver3)
                    return true;
                // lastStateArg is static, so every instance shares its value.
                if (lastStateArg == 8)
                {
                    resetSelection(-1, -1);
                    activeIndex = -1;
                    clearSkip();
                    sendAction(5, 0, 0);
                }
                if (lastStateArg == 10)
                {
                    resetSelection(-1, -1);
                    activeIndex = -1;
                    clearSkip();
                    sendAction(6, 0, 0);
                }
                if (effectFive && lastStateArg == 4)
                    setScreen(5, true);
                return true;

            case 30: // '\036'
                if (!inAction)
                {
                    animating = true;
                    optionsMenu.visible = true;
                }
                // Without aiEnabled2 during automatic play, the menu is made visible but animating
                // is dropped again at once.
                if (aiEnabled && !aiEnabled2)
                    animating = false;
                return true;

            case 31: // '\037'
                if (effectActive == 0 && !gameOver3)
                    displayMode = displayMode + 1 & 1;
                return true;

            case 32: // ' '
                if (effectActive == 0 && !gameOver3)
                {
                    // This toggles the sort order of the local hand; only seat 0's choice is
                    // saved.
                    if (playerLevels[activePlayer] == 0)
                        playerLevels[activePlayer] = 1;
                    else
                        playerLevels[activePlayer] = 0;
                    if (activePlayer == 0)
                        saveOptions(true);
                    sortCurrentHand();
                }
                return true;

            case 33: // '!'
                if (challengeEnabled)
                {
                    sendAction(13, 0, 0);
                    playSound(4, 1);
                }
                // Calling the last card works only with two cards left, after a turn-start message
                // (dealtCount 3), on the local player's own turn.
                if (players[activePlayer].cardCount == 2 && dealtCount == 3 && activeIndex == activePlayer)
                {
                    drawCount = 1;
                    playSound(13, 1);
                }
                return true;

            case 34: // '"'
                return false;

            case 36: // '$'
                return false;

            case 37: // '%'
                return false;

            case 38: // '&'
                return false;

            case 39: // '\''
                if (effectActive == 0 && !gameOver3)
                {
                    cursorIndex = 0;
                    curValue = players[activePlayer].cards[cursorIndex];
                    codeType = isPlayable(curValue);
                }
                return true;

            case 40: // '('
                return false;

            case 41: // ')'
                if (effectActive == 0 && !gameOver3)
                {
                    cursorIndex = players[activePlayer].cardCount - 1;
                    curValue = players[activePlayer].cards[cursorIndex];
                    codeType = isPlayable(curValue);
                }
                return true;

            default:
                return false;
            }
        }
        // While an effect is showing, confirm dismisses all effects and resets the delay and the
        // pass count.
        if (key == -1 || key == -24)
        {
            clearEffects();
            delayTicks = 0;
            passCount = 0;
            return true;
        } else
        {
            return false;
        }
    }

    // a null stream replays the buffered message
    private void readMessage(DataInputStream dataInputStream)
    {
        try
        {
            // Messages are ignored unless gameOver is true.
            if (!gameOver)
                return;
            // If the read fails, command stays 0 and no case below handles it.
            command = 0;
            try
            {
                if (dataInputStream == null)
                {
                    input = backupInput;
                    // On replay the record stream is rewound, so the buffered message is read
                    // again from its first byte.
                    recordIn.reset();
                } else
                {
                    input = dataInputStream;
                }
                command = input.readByte();
            }
            catch (Exception _ex) { }
            boolean flag = true;
            prepareForMessage();
            repaintNeeded = false;
            // dealtCount holds the code of the latest message. The previous code goes to the
            // challenge reader and is put back for command 1.
            int previousState = dealtCount;
            dealtCount = command;
            // challengeEnabled carries over only into commands 3 and 4.
            if (command != 4 && command != 3)
                challengeEnabled = false;
            busy2 = false;
            switch (command)
            {
            case 2: // '\002'
                beginRound();
                break;

            case 4: // '\004'
                readStartMessage();
                break;

            case 5: // '\005'
            case 12: // '\f'
                readPlayCardMessage();
                break;

            case 6: // '\006'
                readRoundEndMessage();
                break;

            case 7: // '\007'
                readDrawMessage();
                break;

            case 8: // '\b'
                readReverseMessage();
                break;

            case 9: // '\t'
                readSkipMessage();
                break;

            case 10: // '\n'
                readScoreboard();
                break;

            case 11: // '\013'
                readRoundSummary();
                break;

            case 13: // '\r'
                flag = readChallengeMessage(previousState);
                break;

            case 3: // '\003'
                flag = false;
                startTurn();
                break;

            case 1: // '\001'
                // Command 1 only refreshes names, scores and images, so the previous message code
                // is restored.
                dealtCount = previousState;
                flag = false;
                loadSlotImages();
                break;

            case 100: 
                if (!aiEnabled)
                {
                    pauseRequested = true;
                    // With delayTicks at 1, the first timer-4 tick ends the pause, clears
                    // passCount and sets roundCount to 3.
                    startTimer(4, 3000);
                    delayTicks = 1;
                }
                break;
            }
            // Commands 1 and 3, and a challenge reader that returns false, leave the skip state in
            // place.
            if (flag)
                clearSkip();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void updateSlotOrder()
    {
        // The local seat always takes slot 3 and the others follow in turn, wrapping with & 3. For
        // activePlayer 2 the order is {3, 0, 1, 2}.
        deckOrder[3] = activePlayer;
        deckOrder[0] = (byte)(activePlayer + 1 & 3);
        deckOrder[1] = (byte)(activePlayer + 2 & 3);
        deckOrder[2] = (byte)(activePlayer + 3 & 3);
    }

    private byte findCardSlot(byte player)
    {
        for (int i = 0; i < 4; i++)
            if (deckOrder[i] == player)
                return (byte)i;

        // A player not found in deckOrder maps to slot 0.
        return 0;
    }

    private void loadSlotImages()
    {
        try
        {
            currentLabel = readString();
            players[0].name = decodeString(currentLabel);
            currentLabel = readString();
            players[1].name = decodeString(currentLabel);
            currentLabel = readString();
            players[2].name = decodeString(currentLabel);
            currentLabel = readString();
            players[3].name = decodeString(currentLabel);
            players[0].avatarId = input.readByte();
            players[1].avatarId = input.readByte();
            players[2].avatarId = input.readByte();
            players[3].avatarId = input.readByte();
            players[0].score = input.readInt();
            players[1].score = input.readInt();
            players[2].score = input.readInt();
            players[3].score = input.readInt();
            // A failed read anywhere above skips the remaining fields silently; names, images and
            // scores then use whatever was read.
            readState(true);
        }
        catch (Exception _ex) { }
        int slot = super.fonts[0].stringWidth("..", 0);
        for (int i = 0; i < 4; i++)
        {
            displayNames[i] = players[i].name;
            int w;
            if ((w = super.fonts[0].stringWidth(displayNames[i], 0)) <= 58)
                continue;
            // A name wider than 58 pixels loses one character at a time until the text plus ".."
            // fits in 58, and then ".." is appended.
            while ((w = super.fonts[0].stringWidth(displayNames[i], 0)) + slot > 58)
            {
                int path = displayNames[i].length();
                displayNames[i] = displayNames[i].substring(0, path - 1);
            }
            displayNames[i] = (new StringBuffer()).append(displayNames[i]).append("..").toString();
        }

        // Images whose avatar changed are released first, so the gc below can free them before any
        // new image is loaded.
        for (int i = 0; i < 4; i++)
        {
            int cardId;
            // Avatar ids outside 0..12 fall back to 0, which uses blankCard.
            if ((cardId = players[i].avatarId) < 0 || cardId > 12)
                cardId = 0;
            if (buildImageIndex[i] != cardId)
                buildImages[i] = null;
        }

        System.gc();
        int i = 0;
        try
        {
            // i is declared outside the loop, so after a failure the seats already loaded keep
            // their images and only the rest fall back.
            for (; i < 4; i++)
            {
                int cardId;
                if ((cardId = players[i].avatarId) < 0 || cardId > 12)
                    cardId = 0;
                // A seat whose cached index already matches keeps its image without a reload.
                if (cardId != buildImageIndex[i])
                {
                    if (cardId == 0)
                    {
                        buildImages[i] = blankCard;
                        buildImageIndex[i] = 0;
                    } else
                    {
                        buildImages[i] = SpriteLoader.loadImage(0, cardId);
                        buildImageIndex[i] = cardId;
                    }
                }
            }
        }
        catch (Throwable _ex)
        {
            // Any Throwable, including running out of memory during a load, gives the remaining
            // seats blankCard with index 0.
            for (; i < 4; i++)
            {
                buildImages[i] = blankCard;
                buildImageIndex[i] = 0;
            }

        }
        System.gc();
    }

    /**
     * Each hand has 108 entries, and all four seats are cleared.
     */
    private void resetRound()
    {
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 108; j++)
                players[i].cards[j] = 0;

            players[i].cardCount = 0;
            cardCounts[i] = 0;
        }

        for (int i = 0; i < 108; i++)
            cardBuffer[i] = 0;

        countA = 0;
        countB = 0;
        reserved = 0;
        cursorIndex = 0;
        lastAction = 0;
        roundPoints = 0;
    }

    private void clearInput()
    {
        animating2 = false;
        animating = false;
        clearEffects();
    }

    private void clearEffects()
    {
        gameOver3 = false;
        effectOne = false;
        canUno = false;
        effectThree = false;
        challengeAllowed = false;
        effectFive = false;
        effectSix = false;
        effectSeven = false;
        bonusPending = false;
    }

    /**
     * Command 2 reads four scores and the card counts, then builds and starts the deal animation.
     */
    private void beginRound()
    {
        resetRound();
        busy2 = false;
        clearInput();
        lastPlayer = 0;
        try
        {
            // A failed score read keeps the earlier scores, and the state is still read
            // afterwards.
            players[0].score = input.readInt();
            players[1].score = input.readInt();
            players[2].score = input.readInt();
            players[3].score = input.readInt();
        }
        catch (Exception _ex) { }
        readState(false);
        // The deal queue holds four entries per card in the local hand, filled from the end
        // backwards so the first card dealt sits at the highest index. With 7 cards there are 28
        // entries, offset starts at 27, and cardIds run 1 to 28 in deal order.
        int offset = cardCounts[activePlayer] * 4 - 1;
        animIndex = offset;
        for (int i = 0; i < cardCounts[activePlayer]; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                byte slotIdx = findCardSlot((byte)j);
                cardA[offset] = CardTable.seatX[slotIdx];
                cardB[offset] = CardTable.seatY[slotIdx];
                cardC[offset] = CardTable.seatX[slotIdx];
                cardD[offset] = CardTable.seatY[slotIdx];
                cardColors[offset] = (byte)j;
                cardColors2[offset] = (byte)(i + 1);
                cardIds[offset] = (byte)(1 + i * 4 + j);
                offset--;
            }

        }

        // The animation starts at animIndex, the first card dealt, at the highest index.
        setAnimation(cardA[animIndex], cardB[animIndex], cardC[animIndex], cardD[animIndex], cardColors[animIndex], cardColors2[animIndex]);
        if (super.animationSpeed == 0)
        {
            // With speed 0 timer 2 is never started; animIndex goes to 0, the lowest entry, and
            // stepAnimation runs once directly.
            animIndex = 0;
            animY = 0;
            animX = 0;
            stepAnimation();
        } else
        {
            // Timer 2 ticks arrive as key -4, and handleKey passes each one to stepAnimation.
            startTimer(2, 50);
        }
    }

    private void startTurn()
    {
        try
        {
            byte player = 0;
            int i = 0;
            // These defaults stay in place if the read fails partway.
            extraBytes[0] = 0;
            extraBytes[1] = 0;
            try
            {
                player = input.readByte();
                extraBytes[0] = input.readByte();
                extraBytes[1] = input.readByte();
                i = input.readInt();
            }
            catch (Exception _ex) { }
            readState(true);
            // A 5 in either extra byte clears colorHint.
            if (extraBytes[0] == 5 || extraBytes[1] == 5)
                colorHint = 0;
            drawCount = 0;
            activeIndex = player;
            // barCount drops by one per timer-5 tick, and the turn selection is cleared when it
            // reaches -1.
            barCount = 12;
            // An opponent's turn gets 5 more units in its countdown than the local player's turn.
            if (player != activePlayer)
                i += 5;
            // Integer division spreads i thousand timer units over the 12 bar steps. The local i =
            // 10 gives 833 per tick; an opponent's i = 7 becomes 12 and gives 1000.
            maxScore = (i * 1000) / 12;
            if (player == activePlayer)
            {
                barStyle = 0;
                if (cardCount == 1)
                    ;
            } else
            {
                barStyle = 1;
            }
            gameOver2 = true;
            startTimer(5, maxScore);
            // The turn alert fires only on the local seat's own turn and only when that player's
            // alertOnTurn is set; vibration also needs vibrationEnabled.
            if (!players[player].alertOnTurn)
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

    private void readState(boolean flag)
    {
        // lastAction is reset first, so a failed read leaves no action from the previous message.
        lastAction = 0;
        try
        {
            // The message layout is, in order: reserved, countA, lastAction, roundPoints, four
            // per-seat card counts, the local seat index, and then that many card bytes for the
            // local hand.
            reserved = input.readByte();
            byte countValue = input.readByte();
            byte actionValue = input.readByte();
            byte pointsValue = input.readByte();
            countA = countValue;
            lastAction = actionValue;
            roundPoints = pointsValue;
            byte readValue = input.readByte();
            cardCounts[0] = readValue;
            readValue = input.readByte();
            cardCounts[1] = readValue;
            readValue = input.readByte();
            cardCounts[2] = readValue;
            readValue = input.readByte();
            cardCounts[3] = readValue;
            activePlayer = input.readByte();
            // The buffer is cleared so bytes past the new count are zero, not left over from a
            // longer hand.
            for (int i = 0; i < 108; i++)
                cardBuffer[i] = 0;

            byte count = cardCounts[activePlayer];
            for (int k = 0; k < count; k++)
            {
                readValue = input.readByte();
                cardBuffer[k] = readValue;
            }

            // The hand in players changes only when flag is set; beginRound passes false, so the
            // hands stay as resetRound left them.
            if (flag)
            {
                players[activePlayer].cardCount = (byte)count;
                orderCards(players[activePlayer].cardCount, cardBuffer, playerLevels[activePlayer] == 0);
                // The copy holds the hand array's monitor, so any block synchronized on the same
                // array never sees a half-copied hand.
                synchronized (players[activePlayer].cards)
                {
                    System.arraycopy(cardBuffer, 0, players[activePlayer].cards, 0, players[activePlayer].cardCount);
                }
            }
            // After the hand shrinks the cursor is clamped to the last card; with count 3 and
            // cursor 5 it moves to 2.
            if (count > 0 && cursorIndex >= count)
            {
                cursorIndex = count - 1;
                curValue = players[activePlayer].cards[cursorIndex];
                codeType = isPlayable(curValue);
            }
            // A change of local seat sets aiEnabled, restarts the cursor at the first card and
            // rotates the seat order; this is skipped when cardCount is 1.
            if (activePlayer != lastSlot && cardCount != 1)
            {
                aiEnabled = true;
                bonusPending = false;
                lastSlot = activePlayer;
                cursorIndex = 0;
                curValue = players[activePlayer].cards[cursorIndex];
                codeType = isPlayable(curValue);
                updateSlotOrder();
            }
        }
        catch (Exception _ex)
        {
            return;
        }
    }

}
