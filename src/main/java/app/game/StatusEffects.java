/*
 * Parallel four-entry buff tables indexed by buff number; refresh only switches buffs off, never
 * on.
 */
package app.game;

/** The hero's four timed buffs: on/off, strength, and one icon each. */
public final class StatusEffects {
    public static boolean[] active = new boolean[4];
    public static int[] values = new int[4];
    public static Object[] icons = new Object[4];

    /** Called after the hero's stats are recomputed: a buff with no strength left goes off. */
    public static void refresh() {
        for (int i = 0; i < active.length; i++) {
            // Zero or a negative strength turns the buff off.
            if (values[i] <= 0) {
                active[i] = false;
            }
        }
    }
}
