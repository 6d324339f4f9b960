/*
 * Two static counters that reset() zeroes together; nothing here advances them.
 */
package app.game;

/** The play clock: time in ms since the start, and the difficulty round (ticks). */
public final class Clock {
    public static long time;
    public static int ticks;

    public static void reset() {
        time = 0;
        ticks = 0;
    }
}
