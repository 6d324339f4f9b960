package app.game;

/** The hero's side of the save: slot, play time per slot; records go through RecordStore. */
public final class SaveData {
    public static int currentSlot = 1;
    public static int[] playTimes = new int[3];

    public static void save(String name, int slot) {
        RecordStore.save(name, slot);
    }
}
