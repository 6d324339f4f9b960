/*
 * Holds the level's mutable bounds, which start at the screen size, and its completion state;
 * getMaxX and getMaxY read the right and bottom edges.
 */
package app.game;

/**
 * The level's extents: the camera and the units stay inside bounds {left, top, right, bottom}.
 * A TimedTrap group reports to its level: mode 1 marks the level completed when the group is done.
 */
public final class Level {
    public int mode;
    public boolean completed;
    private final short[] bounds = {0, 0, Game.WIDTH, Game.HEIGHT};

    public short[] getBounds() {
        // Returns the live array, so writes by callers move the level's bounds.
        return bounds;
    }

    public void setBounds(short[] b) {
        // Copies the first four values; b needs at least four entries.
        System.arraycopy(b, 0, bounds, 0, 4);
    }

    public int getSpriteWidth() {
        return 32;
    }

    public int getSpriteHeight() {
        return 32;
    }

    public int getMaxX() {
        return bounds[2];
    }

    public int getMaxY() {
        return bounds[3];
    }
}
