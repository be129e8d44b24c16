package game;

import GameUtil.Dialog;
import GameUtil.GameCanvas;
import GameUtil.Menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class UnoGame extends GameCanvas {
    public Menu menu;
    public int messageIndex;

    public RecordStore statsStore;
    public boolean guestNamed;
    public boolean[] keyStates;
    public int lastCardIndex = -1;
    public int lastSelection = -1;
    public Thread gameThread = null;

    public String[] playerNames = new String[4];

    String messageHeader;
    String headerText;
    String helpText;
    String detailText;
    int dialogArgA;
    int dialogArgB;

    public boolean dialogOpen;
    public boolean dialogActive;
    public Dialog dialog;
    public int dialogState;

    public boolean exitRequested;

    public int lastStateCode;
    public static int lastStateArg;

    public PlayerSlot[] players;

    public byte drawCount;
    public boolean challengeEnabled;
    public int moveCardId;
    public int countB;

    public boolean aiEnabled;
    public boolean challengeAllowed;

    public int targetScore;
    public int difficulty;
    /**
     * Indexed by difficulty to give targetScore.
     */
    public int[] scoreThresholds = {100, 250, 500, 750, 1000, 2500, 5000};

    public byte curValue;
    public int cursorIndex;
    public int codeType;
    public byte cname;

    public byte activePlayer;
    public byte humanColor;

    public int animX;
    public int animY;
    public int cardCount;
    public int[] cardA;
    public int[] cardB;
    public int[] cardC;
    public int[] cardD;
    public byte[] cardColors;
    public byte[] cardColors2;
    public byte[] cardIds;
    public byte[] cardCounts;
    public int lastAction;

    TextBundle textBundle;

    public byte[] receiveBuffer;

    public ByteArrayOutputStream outBuffer;
    public DataOutputStream outStream;

    public int activeCount;

    public byte lastAction2;
    public boolean running;

    public PlayerSlot[] aiSlots;

    public byte[] deck;
    public byte[] fullDeck;
    public byte[] discardPile;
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
    public int activeGroup;
    public int activeKind;
    public int[] pendingEffects = {0, 0, 0, 0};

    public int[] actionCounts = {0, 0};

    public int direction2;
    public byte[] colorCounts = {0, 0, 0, 0, 0};
    public byte[] dealtHands = {0, 0, 0, 0, 0};
    public byte[] minCards = {0, 0, 0, 0, 0};
    public byte[] maxValues = {0, 0, 0, 0, 0};
    public byte[] drawFlags = {0, 0, 0, 0, 0};

    public byte drawCountA;
    public byte drawCountB;
    public byte colorSlot;
    public byte valueSlot;

    public boolean soundReady = false;
    public boolean isHidden = false;

    /**
     * Ties keep the lower seat because of the strict comparison. When the leader reaches
     * targetScore, a result message is sent and passCount and roundCount are set.
     */
    private boolean checkGameOver() {
        int highScore = 0;
        byte leader = 0;
        for (int i = 0; i < 4; i++) {
            if (this.aiSlots[i].score > highScore) {
                highScore = this.aiSlots[i].score;
                leader = (byte) i;
            }
        }

        if (highScore >= this.targetScore) {
            int firstSeatWon = 0;
            if (leader == 0)
                firstSeatWon = 1;
            try {
                this.outBuffer.reset();
                // Layout: type byte, leader byte, four seat scores, the high score, the constant
                // 10000, then 1 if seat 0 leads.
                this.outStream.writeByte('\013');
                this.outStream.writeByte(leader);
                this.outStream.writeInt(this.aiSlots[0].score);
                this.outStream.writeInt(this.aiSlots[1].score);
                this.outStream.writeInt(this.aiSlots[2].score);
                this.outStream.writeInt(this.aiSlots[3].score);
                this.outStream.writeInt(highScore);
                this.outStream.writeInt(10000);
                this.outStream.writeByte(firstSeatWon);
                this.outStream.flush();
                sendMessage(this.outBuffer.toByteArray());
            } catch (Exception ex) {
            }
            this.passCount = 10000;
            this.roundCount = 1;
            return true;
        }
        return false;
    }

    private void advanceSeatLeft() {
        if (this.direction2 == 0) {
            // & 3 wraps the seat into 0..3, so seat 0 minus 1 becomes 3.
            this.activePlayer2 = this.activePlayer2 - 1 & 3;
            return;
        }
        this.activePlayer2 = this.activePlayer2 + 1 & 3;
    }

    private void advanceSeatRight() {
        if (this.direction2 == 0) {
            this.activePlayer2 = this.activePlayer2 + 1 & 3;
            return;
        }
        this.activePlayer2 = this.activePlayer2 - 1 & 3;
    }

    /**
     * direction2 of 0 moves to the next higher seat, any other value to the next lower one.
     */
    private byte nextSeat(byte seatIndex) {
        byte next;
        if (this.direction2 == 0)
            next = (byte) (seatIndex + 1 & 3);
        else
            next = (byte) (seatIndex - 1 & 3);
        return next;

    }

    private void prepareDeck() {
        for (int i = 0; i < 108; i++) {
            this.deck[i] = this.fullDeck[i];
        }

        // shuffle eight times by scattering each card into a random free slot
        for (int pass = 0; pass < 8; pass++) {
            for (int j = 0; j < 108; j++) {
                this.discardPile[j] = this.deck[j];
                this.deck[j] = 0;
            }
            for (int j = 0; j < 108; j++) {
                byte card = this.discardPile[j];
                int slot = randomBelow(108);
                // Linear probing with wrap-around always finds a free slot, since at most 107
                // slots are filled before the last card goes in. A zero code would read as an
                // empty slot, so card codes must be nonzero.
                while (this.deck[slot] != 0) {
                    if (++slot >= 108)
                        slot = 0;
                }
                this.deck[slot] = card;
            }
            this.deckPos = 0;
        }
        this.discardCard = 0;
        this.deckCursor = 0;
        // The shuffled order is copied back into fullDeck, which saveGame writes out.
        for (int i = 0; i < 108; i++) {
            this.fullDeck[i] = this.deck[i];
        }
    }

    /**
     * Rebuilds the draw pile from every code 1..108 not held in a hand and not on the discard
     * pile. Any exception abandons the rebuild with deckPos unchanged, so callers re-check deckPos
     * afterwards.
     */
    private void rebuildDeck() {
        try {
            this.cname = 0;
            for (int i = 0; i < 108; i++) {
                this.deck[i] = (byte) (i + 1);
            }

            // take out the cards still held by the players
            for (int seat = 0; seat < 4; seat++) {
                for (int j = 0; j < (this.aiSlots[seat].handSize); j++) {
                    byte card = (this.aiSlots[seat].hand[j]);
                    this.deck[card - 1] = 0;
                }
            }

            byte topCard;
            // Codes above 108 are brought back into 1..108 by subtracting 8 before the slot is
            // cleared.
            if ((topCard = this.discardCard) > 108)
                topCard -= 8;
            if (topCard > 0 && topCard <= 108)
                this.deck[topCard - 1] = 0;

            for (int pass = 0; pass < 8; pass++) {
                for (int j = 0; j < 108; j++) {
                    this.discardPile[j] = this.deck[j];
                    this.deck[j] = 0;
                }

                for (int j = 0; j < 108; j++) {
                    byte card = this.discardPile[j];
                    int slot = randomBelow(108);
                    while (this.deck[slot] != 0) {
                        if (++slot >= 108)
                            slot = 0;
                    }
                    this.deck[slot] = card;
                }
            }

            for (int i = 0; i < 108; i++) {
                (this.discardPile[i]) = (this.deck[i]);
                this.deck[i] = 0;
            }

            // pack the remaining cards at the end of the deck
            int start = 108;
            for (int i = 0; i < 108; i++) {
                if ((this.discardPile[i]) > 0) {
                    start--;
                    this.deck[start] = (this.discardPile[i]);
                }
            }

            this.deckPos = start;
            this.deckCursor = 1;
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns 0 when the pile is empty even after a rebuild. Otherwise it skips zero entries and
     * advances deckPos past the card returned.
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

    private void setActiveCard(byte cardCode) {
        byte group = Builds.CardTable.values[cardCode];
        byte kind = Builds.CardTable.colors[cardCode];
        this.activeGroup = group;
        this.activeKind = kind;
    }

    /**
     * Returns 1 when the seat may play cardCode, 0 otherwise. Codes 1..100 need the same group or
     * the same kind as the active card. Codes 101..104 are allowed only while the seat holds no
     * card of the active kind. Codes 105..108 are always allowed, and any other code, 0 included,
     * is refused.
     */
    private int canPlayCard(byte seatIndex, byte cardCode) {
        if (cardCode > 0 && cardCode <= 100) {
            byte group = Builds.CardTable.values[cardCode];
            byte kind = Builds.CardTable.colors[cardCode];
            if (group == this.activeGroup || kind == this.activeKind)
                return 1;
        }
        if (cardCode >= 101 && cardCode <= 104) {
            boolean flag = false;
            for (int i = 0; i < (this.aiSlots[seatIndex].handSize); i++) {
                byte kind;
                if ((kind = Builds.CardTable.colors[this.aiSlots[seatIndex].hand[i]]) == this.activeKind) {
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
        // Compacts the hand in order over all 108 slots, not just handSize, and sets handSize to
        // the number of nonzero entries. The hand array must hold at least 108 entries.
        byte[] cardTmp = new byte[108];
        int count = 0;
        for (int i = 0; i < 108; i++) {
            cardTmp[i] = this.aiSlots[seatIndex].hand[i];
            this.aiSlots[seatIndex].hand[i] = 0;
        }

        for (int i = 0; i < 108; i++) {
            if ((cardTmp[i]) > 0) {
                this.aiSlots[seatIndex].hand[count] = (cardTmp[i]);
                count++;
            }
        }

        this.aiSlots[seatIndex].handSize = count;
        return;
    }

    /**
     * The message must fit in receiveBuffer. It is copied to offset 0 and event -100 posted.
     */
    private void sendMessage(byte[] bytes) {
        System.arraycopy(bytes, 0, this.receiveBuffer, 0, bytes.length);
        postEvent(-100);
    }

    /**
     * Sets actionKind for the seat in activePlayer2. When challengeEnabled is set it picks 13
     * unless randomBelow(4) returns 0. After a play it picks 4, otherwise chooseNextState's result
     * when actionCounts[0] is 5, otherwise 6.
     */
    private void decideTurn() {
        int seat = this.activePlayer2;
        this.actionArgA = 0;
        this.actionArgB = 0;
        int value;
        if (this.challengeEnabled && (value = randomBelow(4)) != 0) {
            this.actionKind = 13;
            return;
        }
        evaluateTurn(seat);
        if (this.actionArgA > 0) {
            // A colour is chosen at random only when evaluateTurn left actionArgB at 0.
            if (this.actionArgA >= 101 && this.actionArgB == 0)
                this.actionArgB = (byte) randomBelow(4);

            this.actionKind = 4;
            int flag = 0;
            // The flag is 1 only when two cards remain, and is cleared again when randomBelow(20)
            // returns 0.
            if (this.aiSlots[seat].handSize == 2) {
                flag = 1;
                int value1;
                if ((value1 = randomBelow(20)) == 0)
                    flag = 0;
            }
            this.drawCount = (byte) flag;
            this.lastAction2 = (byte) flag;
            return;
        }
        if (this.actionCounts[0] == 5) {
            this.actionKind = chooseNextState();
            return;
        }
        this.actionKind = '\006';
    }

    /**
     * Fills actionArgA with the card to play, or leaves it 0 to mean no play. this.drawn is used
     * as scratch and holds the last card examined on return.
     */
    private void evaluateTurn(int seatIndex) {
        byte bestColor = -1;
        byte bestColorCount = 0;
        // Indices 0..4 are cleared because colour lookups may yield 4. Only colours 0..3 feed the
        // per-colour best cards and bestColor.
        for (byte c = 0; c <= 4; c++) {
            this.colorCounts[c] = 0;
            this.dealtHands[c] = 0;
            this.minCards[c] = 0;
            this.maxValues[c] = 0;
            this.drawFlags[c] = 0;
        }

        this.drawCountA = 0;
        this.drawCountB = 0;
        this.colorSlot = 0;
        this.valueSlot = 0;
        for (int i = 0; i < (this.aiSlots[seatIndex].handSize); i++) {
            this.drawn = (this.aiSlots[seatIndex].hand[i]);
            if (this.drawn > 0) {
                byte value = Builds.CardTable.values[(this.drawn)];
                byte color = Builds.CardTable.colors[(this.drawn)];

                this.colorCounts[color]++;
                if (color >= 0 && color <= 3) {
                    if (value >= 0 && value <= 14) {
                        // The >= comparisons make later cards win ties. drawFlags[c] ends up as
                        // the highest-valued card (value 0..14) of colour c.
                        if (value >= (this.maxValues[color])) {
                            this.maxValues[color] = value;
                            this.drawFlags[color] = (this.drawn);
                        }
                    }
                    // bestColor is the colour with most cards, later colours winning ties. It
                    // stays -1 when the hand has no card of colour 0..3.
                    if ((this.colorCounts[color]) >= bestColorCount) {
                        bestColorCount = (this.colorCounts[color]);
                        bestColor = color;
                    }
                }
                if (value >= 0 && value <= 9) {
                    if (value >= this.dealtHands[color]) {
                        this.dealtHands[color] = value;
                        this.minCards[color] = (this.drawn);
                    }
                }
                switch (value) {
                case 10:
                    if (color == this.activeKind)
                        this.drawCountA = (this.drawn);
                    break;

                case 11:
                    if (color == this.activeKind)
                        this.drawCountB = (this.drawn);
                    break;

                case 12:
                    if (color == this.activeKind)
                        this.colorSlot = (this.drawn);
                    break;

                // A value-13 card counts only when no card in hand matches the active kind, the
                // same rule canPlayCard applies to codes 101..104.
                case 13:
                    boolean flag = false;
                    for (int j = 0; j < (this.aiSlots[seatIndex].handSize); j++) {
                        byte handColor;
                        if ((handColor = Builds.CardTable.colors[this.aiSlots[seatIndex].hand[j]]) == this.activeKind)
                            flag = true;
                    }

                    if (!flag)
                        this.valueSlot = (this.drawn);
                    break;
                }
            }
        }

        byte nextSeatIndex, prevSeatIndex;
        if (this.direction2 == 0) {
            nextSeatIndex = (byte) (seatIndex + 1 & 3);
            prevSeatIndex = (byte) (seatIndex - 1 & 3);
        } else {
            nextSeatIndex = (byte) (seatIndex - 1 & 3);
            prevSeatIndex = (byte) (seatIndex + 1 & 3);
        }

        // When the next seat is down to two cards, the preferred order is value 12, then value 10,
        // then value 13 with bestColor. Value 11 comes last, and only if the next seat holds fewer
        // cards than the previous seat.
        if (this.aiSlots[nextSeatIndex].handSize < 3) {
            if (this.colorSlot > 0) {
                this.actionArgA = this.colorSlot;
                return;
            }
            if (this.drawCountA > 0) {
                this.actionArgA = this.drawCountA;
                return;
            }
            if (this.valueSlot > 0) {
                this.actionArgA = this.valueSlot;
                this.actionArgB = bestColor;
                return;
            }
            if (this.drawCountB > 0 && this.aiSlots[nextSeatIndex].handSize < this.aiSlots[prevSeatIndex].handSize) {
                this.actionArgA = this.drawCountB;
                return;
            }
        }
        boolean flag1 = false;
        for (int k = 0; k < 4; k++) {
            if (k != seatIndex && this.aiSlots[k].handSize <= 2)
                flag1 = true;
        }

        // When any other seat holds two cards or fewer, values 14 down to 11 are tried first.
        if (flag1) {
            for (int v = 14; v > 10; v--) {
                int playable;
                if ((playable = findPlayable((byte) seatIndex, (byte) v)) == 1) {
                    this.actionArgA = this.drawn;
                    if (this.drawn >= 101) {
                        if (bestColor >= 0)
                            this.actionArgB = bestColor;
                        else
                            this.actionArgB = (byte) randomBelow(4);
                    }
                    return;
                }
            }

        }
        if (this.colorCounts[this.activeKind] > 0) {
            this.actionArgA = this.drawFlags[this.activeKind];
            return;
        }
        for (int i = 0; i < (this.aiSlots[seatIndex].handSize); i++) {
            this.drawn = (this.aiSlots[seatIndex].hand[i]);
            if (this.drawn > 0) {
                byte value = Builds.CardTable.values[(this.drawn)];
                byte color;
                if ((color = Builds.CardTable.colors[(this.drawn)]) != this.activeKind) {
                    // This changes colour by matching the active group, but only into a colour the
                    // hand holds more than two of.
                    if (value == this.activeGroup && (this.colorCounts[color]) > 2) {
                        this.actionArgA = this.drawn;
                        return;
                    }
                }
            }
        }

        if (this.colorCounts[this.activeKind] > 0) {
            this.actionArgA = this.drawFlags[this.activeKind];
            return;
        }
        // The last resort is the first playable card in hand order. If none is found, actionArgA
        // stays 0 and decideTurn takes its non-play path.
        for (int i = 0; i < (this.aiSlots[seatIndex].handSize); i++) {
            this.drawn = (this.aiSlots[seatIndex].hand[i]);
            int playable;
            if ((playable = canPlayCard((byte) seatIndex, this.drawn)) == 1) {
                this.actionArgA = this.drawn;
                if (this.drawn >= 101) {
                    if (bestColor >= 0)
                        this.actionArgB = bestColor;
                    else
                        this.actionArgB = (byte) randomBelow(4);

                }

                this.actionKind = 4;
                return;
            }
        }

    }

    /**
     * Returns 1 for the first card in hand order whose value equals i and that canPlayCard
     * accepts. That card is left in this.drawn and actionArgA, and the caller reads this.drawn
     * afterwards, so the scan must stop right on it.
     */
    private int findPlayable(byte seatIndex, byte i) {
        for (int k = 0; k < (this.aiSlots[seatIndex].handSize); k++) {
            this.drawn = (this.aiSlots[seatIndex].hand[k]);
            byte value;
            if ((value = Builds.CardTable.values[(this.drawn)]) == i) {
                int played;
                if ((played = tryPlayCard(seatIndex, this.drawn)) == 1)
                    return 1;
            }
        }

        return 0;
    }

    /**
     * Stores this.drawn, not cardCode, into actionArgA, so callers must pass this.drawn as
     * cardCode. For codes 101 and up it also picks a random colour, which callers may overwrite.
     */
    private int tryPlayCard(byte seatIndex, byte cardCode) {
        int result;
        if ((result = canPlayCard(seatIndex, cardCode)) == 1) {
            this.actionArgA = this.drawn;
            if (this.drawn >= 101)
                this.actionArgB = (byte) randomBelow(4);
        }
        return result;
    }

    /**
     * True only when record 1 exists and is not one byte long. The one-byte record written by
     * markRecordStore therefore reads as no saved game.
     */
    private boolean recordStoreExists() {
        boolean flag = false;
        try {
            this.statsStore = RecordStore.openRecordStore(TextBundle.storeName, false);
            if (this.statsStore == null)
                return false;
            if (this.statsStore.getNumRecords() == 0)
                return false;
            byte[] record = this.statsStore.getRecord(1);
            if (record.length != 1) {
                this.statsStore.closeRecordStore();
                flag = true;
            }
        } catch (Exception exception) {
            try {
                if (this.statsStore != null)
                    this.statsStore.closeRecordStore();
            } catch (Exception exception1) {
            }
        }
        return flag;
    }

    /**
     * Writes the single byte 1 into record 1, adding the record when the store is empty. A
     * RecordStoreException still returns true; only other exceptions return false.
     */
    private boolean markRecordStore() {
        boolean flag = true;
        try {
            this.statsStore = RecordStore.openRecordStore(TextBundle.storeName, false);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream;
            (dataStream = new DataOutputStream(byteStream)).writeByte(1);
            dataStream.close();
            byte[] record = byteStream.toByteArray();
            if (this.statsStore.getNumRecords() == 0)
                this.statsStore.addRecord(record, 0, record.length);
            else
                this.statsStore.setRecord(1, record, 0, record.length);
            this.statsStore.closeRecordStore();
            return flag;
        } catch (RecordStoreException recordstoreexception) {
        } catch (Exception exception) {
            flag = false;
        }
        try {
            this.statsStore.closeRecordStore();
        } catch (Exception exception1) {
        }
        return flag;
    }

    /**
     * Record 1 is overwritten with the whole game. The field order here must match loadGame
     * exactly. A name length above 127 wraps when cast to a byte.
     */
    private boolean saveGame() {
        if (this.guestNamed)
            return false;
        try {
            this.statsStore = RecordStore.openRecordStore(TextBundle.storeName, true);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outStream);
            for (int i = 0; i < 4; i++) {
                byte nameLength = (byte) (this.aiSlots[i].name.length());
                dataOutputStream.writeByte(nameLength);
                for (int j = 0; j < nameLength; j++)
                    dataOutputStream.writeChar(this.aiSlots[i].name.charAt(j));

                dataOutputStream.writeByte(this.aiSlots[i].color);
                dataOutputStream.writeBoolean(this.aiSlots[i].active);
                dataOutputStream.writeInt(this.aiSlots[i].score);
                dataOutputStream.writeInt(this.aiSlots[i].tally);
                dataOutputStream.writeInt(this.aiSlots[i].handSize);
                for (int j = 0; j < (this.aiSlots[i].handSize); j++) {
                    dataOutputStream.writeByte(this.aiSlots[i].hand[j]);
                }

            }

            for (int i = 0; i < 108; i++) {
                dataOutputStream.writeByte((this.fullDeck[i]));
                dataOutputStream.writeByte((this.deck[i]));
            }

            dataOutputStream.writeInt(this.deckPos);
            dataOutputStream.writeByte(this.discardCard);
            dataOutputStream.writeByte(this.deckCursor);
            dataOutputStream.writeInt(this.passCount);
            dataOutputStream.writeInt(this.roundCount);
            dataOutputStream.writeInt(this.gameRound);
            dataOutputStream.writeInt(this.activePlayer2);
            dataOutputStream.writeInt(this.actionKind);
            dataOutputStream.writeByte(this.colorA);
            dataOutputStream.writeByte(this.actionArgA);
            dataOutputStream.writeByte(this.actionArgB);
            dataOutputStream.writeInt(this.activeGroup);
            dataOutputStream.writeInt(this.activeKind);
            for (int i = 0; i < 4; i++)
                dataOutputStream.writeInt(this.pendingEffects[i]);

            for (int i = 0; i < 2; i++)
                dataOutputStream.writeInt(this.actionCounts[i]);

            dataOutputStream.writeInt(this.direction2);
            dataOutputStream.writeByte((byte) this.difficulty);
            dataOutputStream.close();
            byte[] record = outStream.toByteArray();
            if (this.statsStore.getNumRecords() == 0)
                this.statsStore.addRecord(record, 0, record.length);
            else
                this.statsStore.setRecord(1, record, 0, record.length);
            this.statsStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            try {
                this.statsStore.closeRecordStore();
            } catch (Exception exception1) {
            }
            return false;
        }
    }

    /**
     * Reads fields in exactly the order saveGame writes them. Any exception returns false, with
     * the fields already read left replaced.
     */
    private boolean loadGame() {
        if (!recordStoreExists())
            return false;
        try {
            this.statsStore = RecordStore.openRecordStore(TextBundle.storeName, false);
            byte[] record = this.statsStore.getRecord(1);
            this.statsStore.closeRecordStore();
            DataInputStream dataInputStream = new DataInputStream(
                    (new ByteArrayInputStream(record, 0, record.length)));
            this.activeCount = 0;
            for (int i = 0; i < 4; i++) {
                byte nameLength = dataInputStream.readByte();
                this.aiSlots[i].name = "";
                for (int j = 0; j < nameLength; j++) {
                    this.aiSlots[i].name = new StringBuffer().append(this.aiSlots[i].name)
                            .append(dataInputStream.readChar()).toString();
                }

                this.aiSlots[i].color = dataInputStream.readByte();
                this.aiSlots[i].active = dataInputStream.readBoolean();
                if (this.aiSlots[i].active)
                    this.activeCount++;
                this.aiSlots[i].score = dataInputStream.readInt();
                this.aiSlots[i].tally = dataInputStream.readInt();
                this.aiSlots[i].handSize = dataInputStream.readInt();
                for (int j = 0; j < (this.aiSlots[i].handSize); j++) {
                    this.aiSlots[i].hand[j] = dataInputStream.readByte();
                }

            }

            // With one active seat or none, seat 0 takes humanColor instead of its saved colour.
            if (this.activeCount > 1)
                this.aiEnabled = true;
            else
                this.aiSlots[0].color = this.humanColor;
            for (int i = 0; i < 108; i++) {
                this.fullDeck[i] = dataInputStream.readByte();
                this.deck[i] = dataInputStream.readByte();
            }

            this.deckPos = dataInputStream.readInt();
            this.discardCard = dataInputStream.readByte();
            this.deckCursor = dataInputStream.readByte();
            this.passCount = dataInputStream.readInt();
            this.roundCount = dataInputStream.readInt();
            this.gameRound = dataInputStream.readInt();
            this.activePlayer2 = dataInputStream.readInt();
            this.actionKind = dataInputStream.readInt();
            this.colorA = dataInputStream.readByte();
            this.actionArgA = dataInputStream.readByte();
            this.actionArgB = dataInputStream.readByte();
            this.activeGroup = dataInputStream.readInt();
            this.activeKind = dataInputStream.readInt();
            for (int i = 0; i < 4; i++)
                this.pendingEffects[i] = dataInputStream.readInt();

            for (int i = 0; i < 2; i++)
                this.actionCounts[i] = dataInputStream.readInt();

            this.direction2 = dataInputStream.readInt();
            this.difficulty = dataInputStream.readByte();
            // difficulty indexes scoreThresholds, so 2 gives a target of 500. A value outside 0..6
            // throws and the load returns false.
            this.targetScore = this.scoreThresholds[this.difficulty];
            dataInputStream.close();
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    /**
     * dialogTexts rows hold title, header, help and detail text in columns 0..3. The current state
     * code and argument are kept for restoring later.
     */
    private void openStaticMenu() {
        int index = this.messageIndex;
        this.headerText = dialogTexts[index][1];
        this.helpText = dialogTexts[index][2];
        this.detailText = dialogTexts[index][3];
        this.messageHeader = dialogTexts[index][0];
        this.lastCardIndex = this.lastStateCode;
        this.lastSelection = lastStateArg;
        setDialogArgs(3, 4);
        this.dialog = null;
        this.dialogOpen = true;
        this.dialogState = 10;
    }

    private void openDynamicMenu() {
        // Without a textBundle, the row of menuLabels for the selected item supplies columns 2..5.
        if (textBundle != null) {
            headerText = TextBundle.header;
            helpText = TextBundle.help;
            detailText = TextBundle.detail;
            messageHeader = TextBundle.title;
        } else {
            int menuType = menu.selectedIndex();
            headerText = menuLabels[menuType][3];
            helpText = menuLabels[menuType][4];
            detailText = menuLabels[menuType][5];
            messageHeader = menuLabels[menuType][2];
        }
        lastCardIndex = lastStateCode;
        lastSelection = lastStateArg;
        setState(3, 4);
        setDialogArgs(3, 4);
        dialog = null;
        dialogOpen = true;
        dialogState = 2;
    }

    /**
     * Returns 5 normally, or 6 when the pile stays empty after a rebuild.
     */
    private int chooseNextState() {
        int state = 5;
        if (this.deckPos >= 108) {
            rebuildDeck();
            if (this.deckPos >= 108)
                state = 6;
        }
        return state;
    }

    /**
     * Cuts from the first "(" onward unless it is at index 0, so "Player(2)" becomes "Player".
     */
    private static String baseName(String s1) {
        int num;
        if ((num = s1.indexOf("(")) > 0)
            s1 = s1.substring(0, num);
        return s1;
    }

    private void startCardMove(byte seatIndex, byte cardCode, byte moveType) {
        // The active player's own seat gets no animation. Only slot 0 of the card arrays is used,
        // and the target is fixed at (138, 118).
        if (seatIndex == this.activePlayer)
            return;
        this.cardCount = 0;
        this.cardA[this.cardCount] = Builds.CardTable.posX[cardCode];
        this.cardB[this.cardCount] = Builds.CardTable.posY[cardCode];
        this.cardC[this.cardCount] = 138;
        this.cardD[this.cardCount] = 118;
        this.cardColors[this.cardCount] = seatIndex;
        this.cardColors2[this.cardCount] = moveType;
        this.cardIds[this.cardCount] = (byte) this.moveCardId;
        playAnimation(this.cardA[this.cardCount], this.cardB[this.cardCount], this.cardC[this.cardCount],
                this.cardD[this.cardCount], this.cardColors[this.cardCount], this.cardColors2[this.cardCount]);
        // With animationMode 0 the move completes at once through stepAnimation; otherwise event 2
        // is scheduled after 50.
        if (super.animationMode != 0 && seatIndex != this.activePlayer)
            scheduleEvent(2, 50);
        else {
            this.cardCount = 0;
            this.animY = 0;
            this.animX = 0;
            stepAnimation();
            return;
        }
    }

    private void removeCardFromHand(byte cardCode) {
        synchronized (this.players[this.activePlayer].hand) {
            for (int i = 0; i < (this.players[this.activePlayer].handSize); i++) {
                if ((this.players[this.activePlayer].hand[i]) != cardCode)
                    continue;
                (this.players[this.activePlayer].hand[i]) = 0;
                // The shift reads hand[handSize], so the hand array needs one slot beyond the
                // current hand size.
                for (int j = i; j < this.players[this.activePlayer].handSize; j++) {
                    (this.players[this.activePlayer].hand[j]) = (this.players[this.activePlayer].hand[j + 1]);
                }
                this.players[this.activePlayer].handSize--;
                this.cardCounts[this.activePlayer]--;
                this.countB = cardCode;
                this.lastAction = cardCode;
                break;
            }

            int remaining;
            // If the cursor now lies past the last card, it is moved onto the last card and its
            // cached value and playability are refreshed. An empty hand resets the cursor to 0.
            if ((remaining = this.players[this.activePlayer].handSize) > 0) {
                if (this.cursorIndex >= remaining) {
                    this.cursorIndex = remaining - 1;
                    this.curValue = (this.players[this.activePlayer].hand[this.cursorIndex]);
                    this.codeType = isPlayable(this.curValue);
                }
            } else {
                this.cursorIndex = 0;
            }
        }
        refresh(3, 1);
    }

    /**
     * width selects the font. Characters are dropped from the end until text plus ".." fits, so
     * maxWidth must be at least the width of "..".
     */
    private String truncateText(int width, String text, int maxWidth, int k) {
        int text_half = super.fonts[width].stringWidth("..", k);

        int cWidth;

        if ((cWidth = super.fonts[width].stringWidth(text, k)) > maxWidth) {
            while ((cWidth = super.fonts[width].stringWidth(text, k)) + text_half > maxWidth)
                text = text.substring(0, text.length() - 1);
            text = new StringBuffer().append(text).append("..").toString();
        }

        return text;
    }

    public final void hideNotify() {
        // running is saved only on the first hide, so repeated hide calls cannot overwrite it with
        // false.
        if (!this.isHidden) {
            this.soundReady = this.running;
            this.isHidden = true;
        }
        this.running = false;
        super.hideNotify();
    }

    public final void showNotify() {
        this.isHidden = false;
        // The thread resumes only if one exists and was running before the hide.
        if (this.gameThread != null) {
            this.running = this.soundReady;
            if (this.running)
                resumeThread();
        }
        super.showNotify();
    }
}
