package game;
import Builds.CardData;
import GameUtil.GameCanvas;
import GameUtil.ScreenElement;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Runs a four-seat card game as a staged loop on a background thread and sends each state change
 * as a message built in outBuffer.
 */
public final class UnoGame extends GameCanvas {
  public int cardCount;
  public Object lock = new Object();
  public int menuSelection = 0;
  public RecordStore recordStore;
  public RecordStore settingsStore;
  public String recordName;
  public String settingsName;
  public String statusMessage = "";
  public String[] menuItems;
  public boolean optionsLoaded;
  public boolean[] optionFlags;
  public byte[] recordData;
  public int selectedItem = -1;
  public int highlightedItem = -1;
  public Image backgroundImage;
  public Image overlayImage;
  public boolean imagesLoaded;
  public Thread gameThread = null;
  public boolean waitingForInput;
  public String[] textLines;
  public String[] playerNames = new String[4];
  String titleText;
  String messageText;
  String promptText;
  int cursorX;
  int cursorY;
  public boolean dialogOpen;
  public ScreenElement screenElement;
  public int frameCounter;
  public boolean exitRequested;
  public int lastStateCode;
  public static int lastStateArg;
  public String labelText;
  public PlayerSlot[] players;
  public int activeIndex;
  public byte drawnCount;
  public int countA;
  public int countB;
  public boolean aiEnabled;
  public boolean hintsEnabled;
  public boolean animating;
  public boolean gameOver2;
  public byte lastPlayer;
  public int cursorIndex;
  public int codeType;
  public byte colorHint;
  public int pointsA;
  public int pointsB;
  public byte activePlayer;
  public int[] playerLevels;
  public int cursorX3;
  public int cursorY3;
  public int drawPileSize;
  public int handSizeA;
  public int handSizeB;
  public int handSizeC;
  public int errorTerm;
  public int cardsLeft;
  public int minorLength;
  public int animX;
  public int animY;
  public boolean animating2;
  public int animPlayer;
  public int animValue;
  public int animQueuePos;
  public int[] cardA;
  public int[] cardB;
  public int[] cardC;
  public int[] cardD;
  public byte[] cardColors;
  public byte[] cardColors2;
  public byte[] cardIds;
  public byte[] cardCounts;
  public byte[] cardBuffer;
  public int lastAction;
  public int roundPoints;
  public ByteArrayOutputStream outBuffer;
  public DataOutputStream outStream;
  public DataInputStream input;
  public int activeCount;
  private static Random random = new Random();
  public byte lastAction2;
  public boolean exitRequested2;
  public boolean menuOpen;
  public PlayerSlot[] aiSlots;
  public byte[] deck;
  public int deckPos;
  public byte drawn;
  public byte discardCard;
  public byte deckCursor;
  public int passCount;
  public int roundCount;
  public int gameRound;
  public int activePlayer2;
  public int actionKind;
  public byte colorA;
  public byte actionArgA;
  public byte actionArgB;
  public int[] pendingEffects = { 0, 0, 0, 0 };
  public int[] actionCounts = { 0, 0 };
  public int direction2;
  public boolean aiEnabled2;
  boolean pauseRequested = false;
  boolean drawnThisTurn = false;
  /**
   * Scratch space for sorting the hand, sized to hold every card.
   */
  byte[] cardFlags = new byte[108];
  public boolean inAction = false;
  int actionCount = 0;

  private void drawButtons() {
    // The buttons are laid out at y 241 in shifted coordinates. The shift is undone after the try,
    // so it is restored even when drawing throws.
    graphics.translate(0, 59);
    try {
      int opt0 = lastStateCode;
      int opt1 = lastStateArg;
      // While a dialog is open, the labels come from cursorX and cursorY, but whether each button
      // shows still follows lastStateCode and lastStateArg.
      if (dialogOpen) {
        opt0 = cursorX;
        opt1 = cursorY;
      }

      if (lastStateCode >= 0) {
        graphics.setColor(0xffde00);
        graphics.fillRoundRect(1, 241, 97, 19, 10, 10);
        graphics.setColor(0x000000);
        graphics.drawRoundRect(1, 241, 97, 19, 10, 10);
        setLabel(opt0);
        if (fonts[4] == null)
          System.out.println("Font Not Created");
        textRenderer.drawText(graphics, fonts[0], labelText, 49, 244, 65536, -16777216);
      }

      if (lastStateArg >= 0) {
        graphics.setColor(0xffde00);
        graphics.fillRoundRect(141, 241, 97, 19, 10, 10);
        graphics.setColor(0x000000);
        graphics.drawRoundRect(141, 241, 97, 19, 10, 10);
        setLabel(opt1);
        textRenderer.drawText(graphics, fonts[1], labelText, 190, 244, 65536, -16777216);
      }
    } catch (Exception e) {
    }
    graphics.translate(0, -59);
  }

  private static int randomBelow(int maxVal) {
    int val;
    if ((val = random.nextInt()) < 0) {
      val *= -1;
    }
    // maxVal must be positive, since a modulus of zero throws.
    return val %= maxVal;
  }

  private void startAnimation(int animParam1, int animParam2, int animParam3, int animParam4, int animParam5, int animParam6) {
    // The flag is cleared while the fields are rewritten so stepAnimation does nothing until the
    // setup is complete.
    animating2 = false;
    int deltaX;
    if ((deltaX = animParam3 - animParam1) < 0) {
      deltaX *= -1;
    }

    int deltaY;
    if ((deltaY = animParam4 - animParam2) < 0) {
      deltaY *= -1;
    }

    int startX = animParam1;
    int startY = animParam2;
    int overflowX;
    int stepX;
    if (animParam3 >= animParam1) {
      overflowX = 1;
      stepX = 1;
    } else {
      overflowX = -1;
      stepX = -1;
    }

    int overflowY;
    int stepY;
    if (animParam4 >= animParam2) {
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
    // For 0,0 to 10,4: X is the major axis, the error starts at 5 and grows by 4 each step. Y
    // moves on steps 2, 4, 7 and 9 and ends at 4. A zero-length move finishes on the first call.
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

    cursorX3 = startX;
    cursorY3 = startY;
    drawPileSize = overflowX;
    handSizeA = overflowY;
    handSizeB = stepX;
    handSizeC = stepY;
    errorTerm = halfMajor;
    cardsLeft = majorLength;
    minorLength = minor;
    animX = remaining;
    animPlayer = animParam5;
    animValue = animParam6;

    // This is the number of steps taken per stepAnimation call, chosen by the speed of the moving
    // seat.
    switch (speedFor((byte) animParam5)) {
      case 0:
        animY = 16;
        break;
      case 1:
        animY = 16;
        break;
      case 2:
        animY = 24;
        break;
      default:
        animY = 24;
        break;
    }

    animating2 = true;
  }

  private void stepAnimation() {
    if (!animating2) {
      return;
    }

    int step = 0;
    int steps = animY;
    for (step = 0; step < steps; ++step) {
      errorTerm += minorLength;
      if (errorTerm >= cardsLeft) {
        errorTerm -= cardsLeft;
        cursorX3 += drawPileSize;
        cursorY3 += handSizeA;
      }
      cursorX3 += handSizeB;
      cursorY3 += handSizeC;
      --animX;
    }

    animating2 = false;
    if (animX > 0) {
      animating2 = true;
      return;
    }

    players[animPlayer].count = animValue;
    // Queued moves are taken from the highest index down to 0. When the queue is empty,
    // finishRound runs.
    --animQueuePos;
    if (animQueuePos >= 0) {
      countA = cardIds[animQueuePos];
      startAnimation(cardA[animQueuePos], cardB[animQueuePos], cardC[animQueuePos], cardD[animQueuePos],
          cardColors[animQueuePos], cardColors2[animQueuePos]);
      return;
    }
    finishRound();
  }

  private void clearSkip() {
    setState(5);
    gameOver2 = false;
  }

  private void finishRound() {
    setState(2);
    animating2 = false;
    players[0].count = cardCounts[0];
    players[1].count = cardCounts[1];
    players[2].count = cardCounts[2];
    players[3].count = cardCounts[3];

    sortCards(players[activePlayer].count, cardBuffer, playerLevels[activePlayer] == 0);
    // The copy holds the hand array's lock, so code locking the same array never sees a
    // half-copied hand.
    synchronized (players[activePlayer].cards) {
      System.arraycopy(cardBuffer, 0, players[activePlayer].cards, 0, players[activePlayer].count);
    }

    countB = lastAction;
    setCardInfo((byte) lastAction);
    // lastPlayer holds a card id to put the cursor on. It is cleared so the cursor is placed only
    // once.
    if (lastPlayer > 0) {
      findCardSlot(lastPlayer);
      lastPlayer = 0;
    }
  }

  private void writeString(String text) {
    // Lengths above 32767 wrap when cast to short. readString reads a negative length as an empty
    // string.
    short len = (short) text.length();
    try {
      outStream.writeShort(len);
      outStream.writeChars(text);
    } catch (Exception e) {
    }
  }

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

  private void setActionState(int option, int ATTR1, int ATTR2) {
    // An action is recorded only while cardCount is 0; any other value drops it.
    switch (cardCount) {
      case 0:
        actionKind = option;
        actionArgA = (byte) ATTR1;
        actionArgB = (byte) ATTR2;
        lastAction2 = drawnCount;
        // Zeroing passCount makes the next loop tick run the waiting stage, which ends the hold of
        // 20000 set for a human turn.
        passCount = 0;
        drawnCount = 0;
        activeIndex = -1;
        return;
      default:
        return;
    }
  }

  private void setCardInfo(byte cardId) {
    // Ids outside 1..116 leave pointsA and pointsB at the previous top card.
    if (cardId < 1 || cardId > 116) {
      return;
    }
    byte value;
    byte type = CardData.cardTypes[cardId];
    value = CardData.cardValues[cardId];
    pointsA = type;
    pointsB = value;
  }

  private int isPlayable(byte cardId) {
    if (cardId > 0 && cardId <= 100) {
      byte value;
      byte type = CardData.cardTypes[cardId];
      value = CardData.cardValues[cardId];
      if ((type == pointsA || value == pointsB) && (colorHint == 0 || cardId == colorHint)) {
        return 1;
      }
    }

    // Ids 101..104 are playable only when no card in the hand has a value equal to pointsB.
    if (cardId >= 101 && cardId <= 104) {
      int matchFound = 0;
      for (int i = 0; i < players[activePlayer].count; ++i) {
        byte handValue;
        if ((handValue = CardData.cardValues[players[activePlayer].cards[i]]) == pointsB) {
          matchFound = 1;
          break;
        }
      }

      if (matchFound == 0 && (colorHint == 0 || cardId == colorHint)) {
        return 1;
      }
    }

    // Card 0 and ids above 108 are never playable.
    return cardId >= 105 && cardId <= 108 && (colorHint == 0 || cardId == colorHint) ? 1 : 0;
  }

  private void findCardSlot(byte cardId) {
    int handCount = players[activePlayer].count;
    // If the card appears more than once the last match wins. With no match, cursorIndex and
    // codeType keep their old values.
    for (int i = 0; i < handCount; ++i) {
      byte c;
      if ((c = players[activePlayer].cards[i]) == cardId) {
        cursorIndex = i;
        codeType = isPlayable(c);
      }
    }
  }

  private static void sortCards(int count, byte[] cardList, boolean based) {
    int[] sortKeys;
    sortKeys = new int[count];
    byte[] cardsOut;
    cardsOut = new byte[count];
    for (int i = 0; i < count; i++) {
      byte card;
      byte type = CardData.cardTypes[card = cardList[i]];
      byte value = CardData.cardValues[card];
      cardsOut[i] = card;
      if (based) {
        // Keys assume type and value fit in 0..255. Type 3 and value 2 give 770 when sorting by
        // type first, and 515 otherwise.
        sortKeys[i] = (type << 8) + value;
      } else {
        sortKeys[i] = type + (value << 8);
      }
    }

    sortByKey(sortKeys, cardsOut);
    for (int i = 0; i < count; ++i) {
      cardList[i] = cardsOut[i];
    }
  }

  private static void sortByKey(int[] keys, byte[] data) {
    quickSort(keys, 0, keys.length - 1, data);
  }

  private static void swapEntries(int[] keys, int first, int second, byte[] data) {
    int temp = keys[first];
    keys[first] = keys[second];
    keys[second] = temp;
    byte byteTemp = data[first];
    data[first] = data[second];
    data[second] = byteTemp;
  }

  private static void quickSort(int[] keys, int low, int high, byte[] data) {
    int i = low;
    int j = high;
    if (high > low) {
      // Any pivot value gives a correct sort. After the swap, the middle slot holds what was at
      // low. Keys and cards move together, but equal keys may end up in any order.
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
    boolean sortColors = playerLevels[activePlayer] == 0;
    byte[] dummyHand = players[activePlayer].cards;
    int n = players[activePlayer].count;
    for (int i = 0; i < n; i++) {
      cardFlags[i] = dummyHand[i];
    }
    // cardFlags has 108 slots, so the hand count must not exceed 108.
    for (int i = n; i < 108; i++) {
      cardFlags[i] = 0;
    }
    sortCards(n, cardFlags, sortColors);
    synchronized (players[activePlayer].cards) {
      System.arraycopy(cardFlags, 0, players[activePlayer].cards, 0, n);
    }
  }

  private void startGame2() {
    int i;
    for (i = 0; i < 4; ++i) {
      aiSlots[i].reset(1, players[i].ids, players[i].seat, players[i].human);
    }
    gameRound = 0;
    passCount = 0;
    roundCount = 1;
    if (exitRequested) {
      loadGame();
      passCount = 1;
    }
    resumeThread();
  }

  private void resumeThread() {
    if (gameThread == null) {
      // menuOpen is set before the notify, so the waiting loop exits when it checks the flag
      // again.
      menuOpen = true;
      exitRequested2 = true;
      gameThread = startThread(4);
    } else {
      menuOpen = true;
      synchronized (lock) {
        menuSelection = 0;
        lock.notify(); // wake the game loop waiting on the lock
      }
    }
  }

  private void gameLoop() {
    while (exitRequested2) {
      long startTime;
      if (menuOpen) {
        try {
          startTime = System.currentTimeMillis();
          // This tick only counts passCount down while aiEnabled or aiEnabled2 is off and nothing
          // is animating. At 19995 or more it holds, so a human turn (20000) waits until passCount
          // is reset, for example to 0 by setActionState.
          if ((!aiEnabled || !aiEnabled2) && !animating && passCount < 19995) {
            --passCount;
          }
          // A stage runs once passCount reaches zero. It is preset to 1 so that a stage which sets
          // no delay of its own is run again on the next tick.
          if (passCount <= 0) {
            passCount = 1;
            // Stage order is 1 send, 2 deal, then 3 and 4 alternating for each turn. checkRoundEnd
            // returns to 2.
            switch (roundCount) {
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
            // Each pass takes at least one second, so passCount delays are counted in whole
            // seconds.
            Thread.sleep(1000 - elapsed);
          }
        } catch (Exception e) {
        }
      } else {
        while (!menuOpen) {
          synchronized (lock) {
            try {
              if (menuSelection == 0) {
                lock.wait(); // sleep until resumeThread() notifies
              }
            } catch (InterruptedException err) {
            }
            menuSelection = 0;
          }
        }
      }
    }
    // Clearing the reference lets resumeThread start a new thread later.
    gameThread = null;
  }

  private void sendState() {
    try {
      outBuffer.reset();
      outStream.writeByte(1);
      writeString(aiSlots[0].ids);
      writeString(aiSlots[1].ids);
      writeString(aiSlots[2].ids);
      writeString(aiSlots[3].ids);
      outStream.writeByte(aiSlots[0].seat);
      outStream.writeByte(aiSlots[1].seat);
      outStream.writeByte(aiSlots[2].seat);
      outStream.writeByte(aiSlots[3].seat);
      outStream.writeInt(aiSlots[0].points);
      outStream.writeInt(aiSlots[1].points);
      outStream.writeInt(aiSlots[2].points);
      outStream.writeInt(aiSlots[3].points);
      writeStateHeader();
      outStream.flush();
      sendData(outBuffer.toByteArray());
    } catch (Exception e) {
    }
  }

  private void stageSendDeal() {
    passCount = 2;
    roundCount = 2;
    for (int s = 0; s < 4; ++s) {
      aiSlots[s].points = 0;
    }
    sendState();
    // With no active count, the gate that stagePlayTurn opens after a short pause opens at once.
    if (activeCount == 0) {
      aiEnabled2 = true;
    }
  }

  private void stageDealCards() {
    if (checkGameOver()) {
      return;
    }
    direction2 = 0;
    passCount = 4;
    // With animation off, the first turn follows after one tick instead of four.
    if (animationSetting == 0) {
      passCount = 1;
    }
    prepareDeck();
    for (int j = 0; j < 108; ++j) {
      aiSlots[0].cards[j] = 0;
      aiSlots[1].cards[j] = 0;
      aiSlots[2].cards[j] = 0;
      aiSlots[3].cards[j] = 0;
    }
    // Seven cards are dealt to each seat in turn, one to each seat per pass.
    for (int k = 0; k < 7; ++k) {
      aiSlots[0].cards[k] = drawCard();
      aiSlots[1].cards[k] = drawCard();
      aiSlots[2].cards[k] = drawCard();
      aiSlots[3].cards[k] = drawCard();
    }
    aiSlots[0].count = 7;
    aiSlots[1].count = 7;
    aiSlots[2].count = 7;
    aiSlots[3].count = 7;
    drawn = deck[deckPos];
    byte t;
    int move_pos;
    // an action card may not open the pile: swap it with the next number card
    if ((t = CardData.cardTypes[drawn]) > 9) {
      for (move_pos = 1; move_pos < 100; ++move_pos) {
        byte ex = deck[deckPos + move_pos];
        if ((t = CardData.cardTypes[ex]) < 10) {
          deck[deckPos + move_pos] = drawn;
          deck[deckPos] = ex;
          break;
        }
      }
    }
    discardCard = drawCard();
    deckCursor = 1;
    setActiveCard(drawn);
    int m;
    for (m = 0; m < 4; ++m) {
      pendingEffects[m] = 0;
    }
    activePlayer2 = randomBelow(4);
    actionCounts[0] = chooseNextState();
    actionCounts[1] = 4;
    colorA = 0;
    roundCount = 3;
    try {
      outBuffer.reset();
      outStream.writeByte(2);
      outStream.writeInt(aiSlots[0].points);
      outStream.writeInt(aiSlots[1].points);
      outStream.writeInt(aiSlots[2].points);
      outStream.writeInt(aiSlots[3].points);
      writeStateHeader();
      outStream.flush();
      sendData(outBuffer.toByteArray());
    } catch (Exception e) {
    }
  }

  private void writeStateHeader() {
    try {
      outStream.writeByte((byte) direction2);
      outStream.writeByte((byte) deckPos);
      outStream.writeByte(discardCard);
      outStream.writeByte(deckCursor);
      outStream.writeByte((byte) aiSlots[0].count);
      outStream.writeByte((byte) aiSlots[1].count);
      outStream.writeByte((byte) aiSlots[2].count);
      outStream.writeByte((byte) aiSlots[3].count);
      outStream.writeByte((byte) gameRound);
      // Only the hand of seat gameRound is sent. stagePlayTurn points it at a human seat for that
      // seat's turn.
      int n = aiSlots[gameRound].count;
      for (int p = 0; p < n; ++p) {
        outStream.writeByte(aiSlots[gameRound].cards[p]);
      }
    } catch (Exception e) {
    }
  }

  private void stagePlayTurn() {
    // inAction is set only on the first turn and is cleared at the end of any turn not paused.
    actionCount++;
    if (actionCount == 1) {
      inAction = true;
    }
    // When resuming a loaded game, the top card is rebuilt and the full state is sent again before
    // play continues.
    if (exitRequested && !aiEnabled2) {
      countB = lastAction = discardCard;
      roundPoints = deckCursor;
      setCardInfo((byte) countB);
      sendState();
    }
    saveGame();
    byte player = (byte) activePlayer2;
    roundCount = 4;
    passCount = 1;
    int actionDelay = 10;
    // A human seat holds the loop at 20000 and reports a delay of 10000, while other seats wait
    // one tick.
    if (aiSlots[player].human) {
      gameRound = activePlayer2;
      passCount = 20000;
      actionDelay = passCount / 2;
    }
    if (checkRoundEnd()) {
      return;
    }
    if (pendingEffects[player] > 0) {
      sendPenalty();
      return;
    }

    if (!drawnThisTurn) {
      try {
        outBuffer.reset();
        outStream.writeByte(100);
        outStream.flush();
        sendData(outBuffer.toByteArray());
      } catch (Exception exc) {
      }
    }
    if (!pauseRequested) {
      try {
        outBuffer.reset();
        outStream.writeByte(3);
        outStream.writeByte(player);
        outStream.writeByte(actionCounts[0]);
        outStream.writeByte(actionCounts[1]);
        outStream.writeInt(actionDelay);
        writeStateHeader();
        outStream.flush();
        sendData(outBuffer.toByteArray());
      } catch (Exception exc) {
      }
      // The gate opens after the first turn message. Clearing exitRequested means the resend above
      // happens only once.
      if (!aiEnabled2 && (exitRequested || activeCount > 1)) {
        try {
          Thread.sleep(200L);
        } catch (Exception exc) {
        }
        aiEnabled2 = true;
        exitRequested = false;
        refresh();
      }
      if (!aiSlots[player].human) {
        decideTurn();
      }
      inAction = false;
    }
  }

  private void sendPenalty() {
    int m = 0;
    byte[] penaltyCards = { 0, 0, 0, 0 };
    byte player = (byte) activePlayer2;
    int numCards = 0;
    // Effect 2 gives two cards, 3 gives four and 4 gives two. Any other value, such as the 1 left
    // by a type 10 card, sends message 7 with no cards drawn.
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
    int idx2 = aiSlots[player].count;
    for (int i = 0; i < numCards; ++i) {
      drawCard();
      // A draw that yields 0 is not added to the hand but is still reported as 0 in its slot.
      if (drawn > 0) {
        int slot = idx2;
        idx2 = idx2 + 1;
        aiSlots[player].cards[slot] = drawn;
        aiSlots[player].count = idx2;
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
      sendData(outBuffer.toByteArray());
    } catch (Exception exc) {
    }
    actionCounts[0] = chooseNextState();
    actionCounts[1] = 4;
    colorA = 0;
    roundCount = 3;
    pendingEffects[player] = 0;
    passCount = 3;
    advanceSeatRight();
  }

  private void stageResolve() {
    byte player = (byte) activePlayer2;
    // The next seat is taken before a type 11 card can flip direction2, so effects land on the
    // seat after the player in the old direction.
    byte nextPlayer = nextSeat(player);
    byte action2 = 0;
    switch (actionKind) {
      case 4:
        action2 = actionArgA;
        if (checkAction(player, action2) == 0) {
          actionKind = 6;
        }
        break;
      default:
        break;
    }

    if (actionKind == 13) {
      passCount = 0;
      advanceSeatLeft();
      // This indexes the seat chosen by advanceSeatLeft. sendPenalty turns effect 4 into message
      // 13 with two cards.
      pendingEffects[activePlayer2] = 4;
      actionCounts[0] = chooseNextState();
      actionCounts[1] = 4;
      colorA = 0;
      roundCount = 3;
      return;
    }
    if (actionKind == 4) {
      int cardPos = 0;
      while (cardPos < aiSlots[player].count) {
        // If action2 is not in the hand, nothing is removed and discardCard is unchanged, but the
        // type effects below still apply.
        if (aiSlots[player].cards[cardPos] == action2) {
          aiSlots[player].cards[cardPos] = 0;
          removeZeroCards(player);
          discardCard = action2;
          ++deckCursor;
          break;
        }

        ++cardPos;
      }

      byte type;
      if ((type = CardData.cardTypes[action2]) == 12) {
        pendingEffects[nextPlayer] = 2;
      } else if (type == 10) {
        pendingEffects[nextPlayer] = 1;
      } else if (type == 11) {
        // Addition binds tighter than the mask, so this is (direction2 + 1) & 1: 0 becomes 1 and 1
        // becomes 0.
        direction2 = direction2 + 1 & 1;
      }

      // Ids 101..104 are put on the pile as 109..112 plus the chosen index 0..3, and 105..108 as
      // 113..116. Any other choice is replaced by a random one. This is why setCardInfo accepts
      // ids up to 116.
      if (action2 >= 101 && action2 <= 104) {
        if (actionArgB >= 0 && actionArgB <= 3) {
          action2 = (byte) (109 + actionArgB);
          discardCard = action2;
        } else {
          action2 = (byte) (109 + randomBelow(4));
          discardCard = action2;
        }

        pendingEffects[nextPlayer] = 3;
      }

      if (action2 >= 105 && action2 <= 108) {
        if (actionArgB >= 0 && actionArgB <= 3) {
          action2 = (byte) (113 + actionArgB);
          discardCard = action2;
        } else {
          action2 = (byte) (113 + randomBelow(4));
          discardCard = action2;
        }
      }
    }

    if (actionKind == 5 || actionKind == 12) {
      if ((action2 = drawCard()) > 0) {
        aiSlots[player].cards[aiSlots[player].count++] = action2;
      }
      colorA = action2;
    }
    byte handSize = (byte) aiSlots[player].count;
    setActiveCard(discardCard);

    try {
      outBuffer.reset();
      outStream.writeByte(actionKind);
      outStream.writeByte(player);
      outStream.writeByte(action2);
      outStream.writeByte(handSize);
      if (actionKind == 4) {
        // The extra byte is written only for kind 4, so a reader must expect it only then.
        outStream.writeByte(lastAction2);
      }
      writeStateHeader();
      outStream.flush();
      sendData(outBuffer.toByteArray());
    } catch (Exception exc) {
    }
    if (actionKind == 4 || actionKind == 6 || actionKind == 12) {
      passCount = 2;
      advanceSeatRight();
      actionCounts[0] = chooseNextState();
      actionCounts[1] = 4;
      colorA = 0;
      roundCount = 3;
    } else if (actionKind == 5) {
      // A drawn card that checkAction accepts keeps the same seat in stage 3. Otherwise the draw
      // is resolved again as kind 6, which passes the turn on the next tick.
      if (colorA > 0) {
        if (checkAction(player, colorA) != 0) {
          passCount = 2;
          actionCounts[0] = 6;
          actionCounts[1] = 4;
          roundCount = 3;
          return;
        }
      }

      actionKind = 6;
      roundCount = 4;
      passCount = 1;
    }
  }

  private boolean checkRoundEnd() {
    int result = 0;
    for (int p = 0; p < 4; ++p) {
      if (aiSlots[p].count == 0) {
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
                  aiSlots[pp].cards[aiSlots[pp].count++] = drawn;
                }
              }
            }
          }
        }

        // The winner gets the point total of every hand. For example, hands worth 20, 0, 35 and 5
        // score 60.
        for (int ap = 0; ap < 4; ++ap) {
          int count = 0;
          aiSlots[ap].roundScore = 0;
          int n = aiSlots[ap].count;
          for (int cIdx = 0; cIdx < n; ++cIdx) {
            byte card = aiSlots[ap].cards[cIdx];
            byte type = CardData.cardTypes[card];
            count += CardData.cardPoints[type];
          }
          result += count;
        }

        aiSlots[p].roundScore = result;
        aiSlots[p].points += result;

        try {
          outBuffer.reset();
          outStream.writeByte(10);
          outStream.writeByte(p);
          outStream.writeInt(result);
          outStream.writeInt(aiSlots[0].points);
          outStream.writeInt(aiSlots[1].points);
          outStream.writeInt(aiSlots[2].points);
          outStream.writeInt(aiSlots[3].points);
          outStream.writeInt(aiSlots[0].roundScore);
          outStream.writeInt(aiSlots[1].roundScore);
          outStream.writeInt(aiSlots[2].roundScore);
          outStream.writeInt(aiSlots[3].roundScore);
          outStream.writeInt(10000);
          writeStateHeader();
          outStream.flush();
          sendData(outBuffer.toByteArray());
        } catch (Exception exc) {
        }
        // The long countdown holds the round result before roundCount 2 deals the next round.
        passCount = 10001;
        roundCount = 2;
        saveGame();
        return true;
      }
    }

    return false;
  }
}
