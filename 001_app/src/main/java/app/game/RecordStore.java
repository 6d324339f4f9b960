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
 * holds the progress (level flags, stage, counters, gold, levels, upgrades); RMS_SJF_SMS the
 * starter pack and item settings; the other records hold no fields of their own.
 */
public final class RecordStore {
    public static boolean menuInitialized;
    public static int currentSlot = 1;
    public static int saveSlot = 1;
    public static int[] slotCounters = new int[3];

    private static File file(String name, int slot) {
        return new File(YiCaiGameActivity.instance.getFilesDir(), name + "_" + slot);
    }

    /** Reads the record into the game; false when it is absent or unreadable. */
    public static boolean load(String name, int slot) {
        File f = file(name, slot);
        if (!f.exists()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            if (name.equals("SHOOT_GAME_DB")) {
                for (int i = 0; i < Game.levelFlags[slot - 1].length; i++) {
                    Game.levelFlags[slot - 1][i] = in.readBoolean();
                }
                Game.stageIndex = in.readInt();
                slotCounters[slot - 1] = in.readInt();
                Game.slotUsed[slot - 1] = in.readBoolean();
                Game.gold = in.readInt();
                Game.levelId = Game.levelIndex = in.readInt();
                for (int i = 0; i < Game.levelCleared.length; i++) {
                    Game.levelCleared[i] = in.readBoolean();
                }
                for (int i = 0; i < ShopScreen.slotLevels.length; i++) {
                    ShopScreen.slotLevels[i] = in.readInt();
                }
            } else if (name.equals("RMS_SJF_SMS")) {
                Billing.starterPackGranted = in.readBoolean();
                Hero.bootstrapDone = in.readBoolean();
                for (int i = 0; i < Settings.unlockFlags.length; i++) {
                    Settings.unlockFlags[i] = in.readShort();
                    Settings.limits[i] = in.readInt();
                    Settings.upgradeLevels[i] = in.readInt();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void save(String name, int slot) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(name, slot)))) {
            if (name.equals("SHOOT_GAME_DB")) {
                for (int i = 0; i < Game.levelFlags[slot - 1].length; i++) {
                    out.writeBoolean(Game.levelFlags[slot - 1][i]);
                }
                out.writeInt(Game.stageIndex);
                out.writeInt(slotCounters[slot - 1]);
                out.writeBoolean(Game.slotUsed[slot - 1]);
                out.writeInt(Game.gold);
                out.writeInt(Game.levelIndex);
                for (int i = 0; i < Game.levelCleared.length; i++) {
                    out.writeBoolean(Game.levelCleared[i]);
                }
                for (int i = 0; i < ShopScreen.slotLevels.length; i++) {
                    out.writeInt(ShopScreen.slotLevels[i]);
                }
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

    public static void saveRecord(String name, int slot) {
        save(name, slot);
    }
}
