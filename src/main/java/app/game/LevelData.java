/*
 * Static movement and shot tables, each seeded with one default entry.
 */
package app.game;

/**
 * Movement and shot tables. frameSets: paths, rows {offsetTable segment, repeats, state};
 * offsetTable: (dx, dy) pairs of a path segment, pair 0 unused; volleyTable: per volley id, its
 * emissions, [0] the shellTable row; shellTable rows {_, dx, dy, mode, angle, speed, p27, ax, ay,
 * _, _, flags, p29, special}.
 */
public final class LevelData {
    public static short[][][] frameSets = {{{0, 1, 0}}};
    public static short[][] offsetTable = {{0, 0, -4, 0}};
    public static short[][][] volleyTable = new short[64][][];
    public static short[][][] shellTable = {{{0, 4, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 100}}};

    static {
        // Every volley id 0..63 gets the single emission {0}, so any id points at shellTable row
        // 0.
        for (int i = 0; i < volleyTable.length; i++) {
            volleyTable[i] = new short[][]{{0}};
        }
    }
}
