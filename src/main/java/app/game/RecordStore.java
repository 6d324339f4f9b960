/*
 * Maps each record name to a file "name_slot" in the app's files folder. load and save branch on
 * the name and must read and write the same fields in the same order, because data streams carry
 * no tags. Slot is 1-based and indexes per-slot arrays as slot - 1. Items are stored by id and
 * rebuilt on load, while quick slots and the item in hand are stored as indexes into equipSlots.
 * For a name matching no branch, load returns true after reading nothing and save leaves an empty
 * file.
 */
package app.game;

import app.billing.Billing;

import com.yc.framework.core.YiCaiGameActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Named save records per slot (1-based), one file each in the app's files folder. SHOOT_GAME_DB
 * holds what a new start resets (level flags, stage, counters); RMS_SJL_ROL_HD2 the role (the level
 * to continue at, gold, play time), and its presence means a saved game; RMS_SJL_SEN_HD2 the
 * cleared levels; RMS_SJL_PUB_HD2 the hints already shown; RMS_SJF_PEIYANG the upgrade levels;
 * RMS_SJF_BATTLE the kill totals; RMS_SJF_SMS the starter pack and item settings; RMS_SJF_HEROSMS
 * the hero's items (owned, quick slots, the one in hand). save writes one record, saveRecord the
 * whole game.
 */
public final class RecordStore {
    public static boolean menuInitialized;
    public static int currentSlot = 1;
    public static int[] slotCounters = new int[3];
    /**
     * The order saveRecord writes them in.
     */
    static final String[] RECORDS = {"SHOOT_GAME_DB", "RMS_SJL_ROL_HD2", "RMS_SJL_SEN_HD2", "RMS_SJL_PUB_HD2",
        "RMS_SJF_PEIYANG", "RMS_SJF_BATTLE", "RMS_SJF_SMS", "RMS_SJF_HEROSMS"};
    /** The item stats an upgrade raises: rate, critical, power. */
    private static final int[] ITEM_STATS = {1, 2, 4};

    /**
     * ("RMS_SJF_BATTLE", 2) names the file RMS_SJF_BATTLE_2.
     */
    private static File file(String name, int slot) {
        return new File(YiCaiGameActivity.instance.getFilesDir(), name + "_" + slot);
    }

    /** Reads the record into the game; false when it is absent or unreadable. */
    public static boolean load(String name, int slot) {
        File f = file(name, slot);
        // A missing file returns false with game state untouched. A short file ends in
        // EOFException, an IOException, so load returns false, but fields read before that point
        // stay changed.
        if (!f.exists()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            if (name.equals("SHOOT_GAME_DB")) {
                // Slot 1 reads into index 0 of the per-slot arrays.
                for (int i = 0; i < Game.levelFlags[slot - 1].length; i++) {
                    Game.levelFlags[slot - 1][i] = in.readBoolean();
                }
                Game.stageIndex = in.readInt();
                slotCounters[slot - 1] = in.readInt();
                Game.slotUsed[slot - 1] = in.readBoolean();
            } else if (name.equals("RMS_SJL_ROL_HD2")) {
                // Order is level, gold, play time, the same as the write at 537.
                Game.levelIndex = in.readInt();
                Game.gold = in.readInt();
                SaveData.playTimes[slot - 1] = in.readInt();
            } else if (name.equals("RMS_SJL_SEN_HD2")) {
                for (int i = 0; i < Game.levelCleared.length; i++) {
                    Game.levelCleared[i] = in.readBoolean();
                }
            } else if (name.equals("RMS_SJL_PUB_HD2")) {
                for (int i = 0; i < Game.tutorialFlags.length; i++) {
                    Game.tutorialFlags[i] = in.readShort();
                }
            } else if (name.equals("RMS_SJF_PEIYANG")) {
                for (int i = 0; i < ShopScreen.slotLevels.length; i++) {
                    ShopScreen.slotLevels[i] = in.readInt();
                }
            } else if (name.equals("RMS_SJF_BATTLE")) {
                // The loop length comes from statsB; statsA and statsB are read in turn for each
                // index.
                for (int i = 0; i < ShopScreen.statsB.length; i++) {
                    ShopScreen.statsA[i] = in.readInt();
                    ShopScreen.statsB[i] = in.readInt();
                }
            } else if (name.equals("RMS_SJF_HEROSMS")) {
                for (int i = 0; i < Hero.equipSlots.length; i++) {
                    // -1 marks an empty slot. Any other id is rebuilt with Item.create(1, id),
                    // which gives a fresh uid and the default stats for its kind.
                    short id = in.readShort();
                    Item item = Hero.equipSlots[i] = id < 0 ? null : Item.create(1, id);
                    for (int k = 0; k < ITEM_STATS.length; k++) {
                        short v = in.readShort();
                        // The three shorts are read even for an empty slot, which keeps the stream
                        // aligned with save, which writes zeros there.
                        if (item != null) {
                            item.stats[ITEM_STATS[k]] = v;
                        }
                    }
                }
                // Runs after equipSlots is filled, because itemAt looks items up there; an index
                // of -1 gives null.
                for (int i = 0; i < Hero.quickSlots.length; i++) {
                    Hero.quickSlots[i] = itemAt(in.readShort());
                }
                Hero.currentWeapon = itemAt(in.readShort());
            } else if (name.equals("RMS_SJF_SMS")) {
                Billing.starterPackGranted = in.readBoolean();
                Hero.bootstrapDone = in.readBoolean();
                // Each index carries a short and two ints, in the same order as the write at 572.
                for (int i = 0; i < Settings.unlockFlags.length; i++) {
                    Settings.unlockFlags[i] = in.readShort();
                    Settings.limits[i] = in.readInt();
                    Settings.upgradeLevels[i] = in.readInt();
                }
            }
            // Also reached for a name that matches no branch.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void save(String name, int slot) {
        // Opening the stream truncates any existing file. An IOException is only printed, so the
        // file can be left holding part of the record.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(name, slot)))) {
            if (name.equals("SHOOT_GAME_DB")) {
                for (int i = 0; i < Game.levelFlags[slot - 1].length; i++) {
                    out.writeBoolean(Game.levelFlags[slot - 1][i]);
                }
                out.writeInt(Game.stageIndex);
                out.writeInt(slotCounters[slot - 1]);
                out.writeBoolean(Game.slotUsed[slot - 1]);
            } else if (name.equals("RMS_SJL_ROL_HD2")) {
                out.writeInt(Game.levelIndex);
                out.writeInt(Game.gold);
                out.writeInt(SaveData.playTimes[slot - 1]);
            } else if (name.equals("RMS_SJL_SEN_HD2")) {
                for (int i = 0; i < Game.levelCleared.length; i++) {
                    out.writeBoolean(Game.levelCleared[i]);
                }
            } else if (name.equals("RMS_SJL_PUB_HD2")) {
                for (int i = 0; i < Game.tutorialFlags.length; i++) {
                    out.writeShort(Game.tutorialFlags[i]);
                }
            } else if (name.equals("RMS_SJF_PEIYANG")) {
                for (int i = 0; i < ShopScreen.slotLevels.length; i++) {
                    out.writeInt(ShopScreen.slotLevels[i]);
                }
            } else if (name.equals("RMS_SJF_BATTLE")) {
                for (int i = 0; i < ShopScreen.statsB.length; i++) {
                    out.writeInt(ShopScreen.statsA[i]);
                    out.writeInt(ShopScreen.statsB[i]);
                }
            } else if (name.equals("RMS_SJF_HEROSMS")) {
                for (int i = 0; i < Hero.equipSlots.length; i++) {
                    Item item = Hero.equipSlots[i];
                    // writeShort keeps only the low 16 bits of the int id; -1 marks an empty slot.
                    out.writeShort(item == null ? -1 : item.getId());
                    for (int k = 0; k < ITEM_STATS.length; k++) {
                        // Zeros for an empty slot keep every entry at four shorts.
                        out.writeShort(item == null ? 0 : item.stats[ITEM_STATS[k]]);
                    }
                }
                for (int i = 0; i < Hero.quickSlots.length; i++) {
                    // Stored as an index into equipSlots, so after a load the quick slot refers to
                    // the same instance as the owned slot. An item not found there is written as
                    // -1 and loads as null.
                    out.writeShort(indexOf(Hero.quickSlots[i]));
                }
                out.writeShort(indexOf(Hero.currentWeapon));
            } else if (name.equals("RMS_SJF_SMS")) {
                out.writeBoolean(Billing.starterPackGranted);
                out.writeBoolean(Hero.bootstrapDone);
                for (int i = 0; i < Settings.unlockFlags.length; i++) {
                    out.writeShort(Settings.unlockFlags[i]);
                    out.writeInt(Settings.limits[i]);
                    out.writeInt(Settings.upgradeLevels[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Saves the game: every record of the slot (name is the record the caller has changed). */
    public static void saveRecord(String name, int slot) {
        // Rewrites all eight records in RECORDS order, whatever name is passed.
        for (int i = 0; i < RECORDS.length; i++) {
            save(RECORDS[i], slot);
        }
    }

    private static Item itemAt(int index) {
        return index < 0 ? null : Hero.equipSlots[index];
    }

    /** The owned-item slot holding this item, -1 for none. */
    private static short indexOf(Item item) {
        // Compares references, not isSame, so a separate but equal instance gives -1. A null item
        // ends the loop at once.
        for (short i = 0; item != null && i < Hero.equipSlots.length; i++) {
            if (Hero.equipSlots[i] == item) {
                return i;
            }
        }
        return -1;
    }
}
