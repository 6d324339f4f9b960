/*
 * Data for one floating text. The numeric constructor builds the text and leaves source null.
 */
package app.game;

/**
 * A floating text over the play field (type 0 heal, 1 mana, 3 gold, 4 item picked up, 5 item
 * added) at world x, y; it rises for LIFE frames.
 */
public final class Message {
    public static final int LIFE = 20;
    public int type;
    public String text;
    public int x;
    public int y;
    public int age;
    public Object source;

    public Message(int type, int value, int x, int y) {
        // A value of 25 becomes the text "+25"; negative values keep their own sign, as in "+-5".
        this(type, "+" + value, x, y, null);
    }

    public Message(int type, String text, int x, int y, Object source) {
        this.type = type;
        this.text = text;
        this.x = x;
        this.y = y;
        this.source = source;
    }
}
