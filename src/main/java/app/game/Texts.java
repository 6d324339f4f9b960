/*
 * An empty line table, so any loop over it draws nothing.
 */
package app.game;

/** Text lines of the in-game menu (none are shown). */
public final class Texts {
    public static String[] lines = new String[0];
}
