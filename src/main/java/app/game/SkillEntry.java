/*
 * A plain pair of skill speed and row index, both public and mutable.
 */
package app.game;

/** One of the hero's skills: its speed and its row. */
public final class SkillEntry {
    public int speed;
    public int index;

    public SkillEntry(int speed, int index) {
        this.speed = speed;
        this.index = index;
    }
}
