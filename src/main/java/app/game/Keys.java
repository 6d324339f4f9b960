/*
 * Tracks keys as bitmasks. press sets a bit in both held and seen, and release clears it only in
 * held. A tap is still reported until frameDone copies held into seen, so frameDone must run once
 * per frame after the input is read.
 */
package app.game;

/**
 * Keys held down, as bits: 1 up, 2 down, 4 left, 8 right, 16 << n digit n, 16384 '*', 32768 '#',
 * 262144 fire. A key pressed and let go between two frames still counts as down in the next one.
 */
public final class Keys {
    private static int held;
    private static int seen;

    public static int bit(int keyCode) {
        // A digit shifts 16 by its value: '3' gives 128.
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
            // Unmapped codes give 0, so press and release leave the state unchanged.
            default: return 0;
        }
    }

    public static void press(int keyCode) {
        held |= bit(keyCode);
        seen |= bit(keyCode);
    }

    public static void release(int keyCode) {
        // seen keeps the bit, so a key let go before the frame is read still counts.
        held &= ~bit(keyCode);
    }

    /** Any of the keys in the mask is down. */
    public static boolean isPressed(int mask) {
        return ((held | seen) & mask) != 0;
    }

    public static boolean anyPressed() {
        return (held | seen) != 0;
    }

    /** After a frame: from now on only the keys still held are down. */
    public static void frameDone() {
        seen = held;
    }
}
