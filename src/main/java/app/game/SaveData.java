/*
 * Static save state: the current slot, starting at 1, and three play-time entries; save passes the
 * name and slot on to RecordStore.
 */
package app.game;

/** The hero's side of the save: slot, play time per slot; records go through RecordStore. */
public final class SaveData {
    public static int currentSlot = 1;
    public static int[] playTimes = new int[3];

    /** Saves the game, with the record the hero changed (the starter pack). */
    public static void save(String name, int slot) {
        RecordStore.saveRecord(name, slot);
    }
}
