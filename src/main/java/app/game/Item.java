/*
 * Builds an item whose stats derive from its id: kind is id modulo the 19 names, and it picks the
 * name, the weapon class and linear rate, critical and power values. A shared counter gives every
 * instance its own uid, but isSame compares only type and id. Callers may overwrite stats after
 * create, as loading does.
 */
package app.game;

/**
 * An item. Type 1 is a store item (kind 0..18: weapons, then supplies); type 0 a bag item.
 * stats: [1] rate, [2] critical, [3] weapon class (quick slot 0..3), [4] power, [5] price in yuan
 * (0: bought with gold). values: [1] id, [2] count, [3] uid offset.
 */
public final class Item {
    private static final String[] NAMES = {"Rifle", "Heavy Rifle", "Riot Shotgun", "Special Shotgun", "Bazooka",
        "Helicopter", "Ammo", "Grenades", "Armor", "Pistol", "Air Support", "SMG", "Carbine", "Sniper Rifle",
        "Machine Gun", "Flamethrower", "Laser Gun", "Railgun", "Mini Gun"};
    /**
     * Class per kind, parallel to NAMES. Class 4 marks a supply in getCategory.
     */
    private static final short[] CLASSES = {0, 1, 2, 2, 3, 3, 4, 4, 4, 0, 4, 0, 1, 1, 1, 2, 3, 3, 1};
    /**
     * Never reset, so uids keep growing for the whole run.
     */
    private static long nextUid = 1;

    public short[] values = new short[4];
    public short[] stats = new short[12];
    public short[] flags = new short[4];
    public short[] bonuses = new short[12];
    private final int type;
    private final int id;
    private final long uid;

    private Item(int type, int id) {
        this.type = type;
        this.id = id;
        uid = nextUid++;
        values[1] = (short) id;
        values[2] = 0;
        // id 20 gives kind 1, Heavy Rifle: rate 44, critical 6, class 1, quick slot 1, power 120.
        int kind = id % NAMES.length;
        stats[1] = (short) (40 + kind * 4);
        stats[2] = (short) (5 + kind);
        stats[3] = CLASSES[kind];
        // Capped at 3, so class-4 supplies share quick slot 3.
        flags[3] = (short) Math.min(CLASSES[kind], 3);
        stats[4] = (short) (100 + kind * 20);
        stats[5] = 0;
    }

    public static Item create(int type, int id) {
        return new Item(type, id);
    }

    /**
     * Two separate instances with the same type and id count as the same, although their uids
     * differ.
     */
    public static boolean isSame(Item a, Item b) {
        return a != null && b != null && a.type == b.type && a.id == b.id;
    }

    public int getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public int getKind() {
        return id % NAMES.length;
    }

    /** Icon action of the UI pack: 64 px; the action before it is the 96 px icon, the one after the 48 px. */
    public int getSlotId() {
        // Kind 0 gives action 15 and kind 18 gives action 69.
        return 15 + 3 * getKind();
    }

    public int getPrice() {
        // Depends only on kind, not on stats[5]; kind 4 costs 500.
        return 100 * (getKind() + 1);
    }

    public String getName() {
        return NAMES[getKind()];
    }

    public String getDetails() {
        return "Power " + stats[4] + ", rate " + stats[1] + ", critical " + stats[2] + ". ";
    }

    /** 2 weapons and 3 supplies do not stack. */
    public int getCategory() {
        // Bag items are category 0; store items are 2 below class 4 and 3 otherwise.
        return type == 1 ? (CLASSES[getKind()] < 4 ? 2 : 3) : 0;
    }

    public short[] getStats() {
        return stats;
    }
}
