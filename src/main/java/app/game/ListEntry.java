/*
 * Keeps the menu's tasks in one shared array, empty at start.
 */
package app.game;

/** A task of the menu list: status 1..98 active, 99 not submitted, 100 done. */
public final class ListEntry {
    public static ListEntry[] entries = new ListEntry[0];
    public int status;
    public String title = "";
}
