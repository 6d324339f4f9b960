package app.game;

/**
 * Keys held down, as bits: 1 up, 2 down, 4 left, 8 right, 16 << n digit n, 16384 '*', 32768 '#',
 * 262144 fire.
 */
public final class Keys {
    private static int held;

    public static int bit(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 16 << (keyCode - '0');
        }
        switch (keyCode) {
            case -1: return 1;
            case -2: return 2;
            case -3: return 4;
            case -4: return 8;
            case -5: return 262144;
            case '*': return 16384;
            case '#': return 32768;
            default: return 0;
        }
    }

    public static void press(int keyCode) {
        held |= bit(keyCode);
    }

    public static void release(int keyCode) {
        held &= ~bit(keyCode);
    }

    /** Any of the keys in the mask is down. */
    public static boolean isPressed(int mask) {
        return (held & mask) != 0;
    }

    public static boolean anyPressed() {
        return held != 0;
    }
}
