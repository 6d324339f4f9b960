/*
 * Static item tables: a volley id base of 32 and parallel 19-entry arrays of flags, limits and
 * levels.
 */
package app.game;

/** Item settings: volley id base of the hero's weapons, lock flags, limits, upgrade levels. */
public final class Settings {
    public static short shellBase = 32;
    public static short[] unlockFlags = new short[19];
    public static int[] limits = new int[19];
    public static int[] upgradeLevels = new int[19];
}
