package app.game;

/** Small static helpers of the actors. */
public final class Util {
    public static int random(int n) {
        return ImageLoader.randomInt(n);
    }
}
