/*
 * Decides up to two loot slots when the actor loads. load scans attrs[15] to attrs[52] for
 * positive entries and sorts their indexes into kind lists. It then turns the last three attrs
 * into cumulative percentage thresholds and rolls twice. Each result lands at index 0 or 1 of the
 * shared static arrays rolledSlots and rolledItems, so a later load of any LootRoll overwrites
 * them.
 */
package app.game;

public final class LootRoll extends Actor {

    /**
     * One value per roll: 0 for nothing, 1 for a kind-1 item, 2 for the attrs[53] entry.
     */
    public static int[] rolledSlots = new int[2];
    public static int[] rolledItems = new int[2];

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final boolean isTargetable() {
        return false;
    }

    @Override
    public final void applyFrame() {
    }

    @Override
    public final void load() {
        params = new short[42];

        short[][] tempLoots = new short[3][params.length];
        short[] createdItems = new short[3];
        // A positive attrs[index + 15] marks index as present; indexes 0 to 29 go to kind 0 and 30
        // to 37 to kind 1.
        for (int index = 0; index < 38; index++) {
            if (attrs[index + 15] > 0) {
                short id = (short) index;
                int kind = -1;

                if (index < 30) {
                    kind = 0;
                }
                if (index >= 30 && index < 38) {
                    kind = 1;
                }
                if (index == 38) {
                    kind = 2;
                }
                tempLoots[kind][createdItems[kind]++] = id;
            }
        }
        // 掉落物品
        short[][] loots = new short[3][];
        for (int index = 0; index < 3; index++) {
            loots[index] = new short[createdItems[index]];
            // Each list is cut to its count, so loots[1].length is the number of kind-1 indexes
            // present.
            System.arraycopy(tempLoots[index], 0, loots[index], 0,
                    createdItems[index]);
        }

        // The kind-2 list is replaced by the single entry in attrs[53].
        loots[2] = new short[1];
        loots[2][0] = attrs[53];

        // 產生各類物品的機率
        short[] perc = new short[3];
        // Thresholds are running sums: last three attrs of 50, 30 and 20 give perc values of 50,
        // 80 and 100.
        perc[0] = attrs[attrs.length - 3];
        perc[1] = (short) (perc[0] + attrs[attrs.length - 2]);
        perc[2] = (short) (perc[1] + attrs[attrs.length - 1]);

        for (int index = 0; index < 2; index++) {
            int roll = ImageLoader.randomRange(0, 100);

            // The arrays are static, so a roll past every threshold sets slot 0 (nothing) rather
            // than keeping the previous roll's value.
            if (ImageLoader.rollChance(perc[0], roll)) {
                rolledSlots[index] = 0;
            }
            else if (ImageLoader.rollChance(perc[1], roll)) {
                rolledSlots[index] = 1;
            }
            else if (ImageLoader.rollChance(perc[2], roll)) {
                rolledSlots[index] = 2;
            }
            else {
                rolledSlots[index] = 0;
            }

            switch (rolledSlots[index]) {
                case 0:
                    break;
                case 1:
                    // With no kind-1 item present there is nothing to pick: the slot stays empty.
                    if (loots[1].length == 0) {
                        rolledSlots[index] = 0;
                        break;
                    }
                    roll = ImageLoader
                            .randomRange(0, loots[1].length - 1);
                    // Stored relative to 30, so a present index 33 yields 3. When a slot ends as
                    // 0, rolledItems at that index keeps whatever was written there before.
                    rolledItems[index] = loots[1][roll] - 30;
                    break;
                case 2:
                    rolledItems[index] = loots[2][0];
                    break;
            }
        }
    }
}
