package app.game;

/** Small static helpers of the actors. */
public final class Util {
    public static int random(int n) {
        return ImageLoader.randomInt(n);
    }

    public static boolean intersects(short[] a, short[] b) {
        return ImageLoader.intersects(a, b);
    }
}
