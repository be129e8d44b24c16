package game;

/**
 * One seat at the card table: its hand, name, avatar and scores.
 */
public final class PlayerSlot {
    public int state;
    public String name;
    public byte avatarId;
    public boolean human;
    /** The hand; never reallocated, as it is also the lock for readers and writers. */
    public final byte[] cards = new byte[117];
    public int cardCount;
    public int totalScore;
    public int roundScore;

    public PlayerSlot(int state, String name, int avatarId, boolean human) {
        setup(state, name, avatarId, human);
    }

    public final void setup(int state, String name, int avatarId, boolean human) {
        this.state = state;
        this.name = name;
        this.avatarId = (byte) avatarId;
        this.human = human;
    }
}
