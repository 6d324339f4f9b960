/*
 * Keeps the player's rank as one shared static value.
 */
package app.game;

/** The player's rank; enemies scale with it. */
public final class PlayerState {
    public static int rankLevel;
}
