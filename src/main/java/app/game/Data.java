/*
 * Static balance tables with no methods, read only through their fields. growthTable holds one
 * type of 12 rows, skillTable one row of seven pairs, and each loot and type table a single row
 * holding item 0.
 */
package app.game;

/**
 * Stat tables. growthTable/statTable rows: 12 stats, each {cubic, square, linear, constant} of the
 * level, /100 per term (row 11 of the hero: experience to the next level). skillTable: pairs of
 * (speed, unused) per skill. loot and type rows are item indexes.
 */
public final class Data {
    public static short[][][] growthTable = {{
        {0, 0, 500, 1000}, {0, 0, 2000, 10000}, {0, 0, 2000, 10000}, {0, 0, 1000, 5000},
        {0, 0, 100, 500}, {0, 0, 100, 500}, {0, 0, 500, 2000}, {0, 0, 100, 1000},
        {0, 0, 100, 1000}, {0, 0, 100, 500}, {0, 0, 100, 500}, {0, 500, 5000, 10000}}};
    public static short[][][] statTable = new short[64][][];
    public static short[][] skillTable = {{4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0}};
    public static short[][] lootA = {{0}};
    public static short[][] lootB = {{0}};
    public static short[][] typeIdsA = {{0}};
    public static short[][] typeIdsB = {{0}};

    static {
        // Every unit type grows like row 0: hp (row 1) and attack (row 3) rise with the level.
        for (int i = 0; i < statTable.length; i++) {
            // Assigns the reference rather than a copy, so all 64 entries are one array and a
            // change to one type's stats changes every type's.
            statTable[i] = growthTable[0];
        }
    }
}
