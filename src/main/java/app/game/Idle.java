/*
 * A placeholder actor that never collides, can't be targeted, and does nothing on update, load or
 * sprite update.
 */
package app.game;

public final class Idle extends Actor
{
    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final boolean update() {
        return false;
    }

    @Override
    public final boolean isTargetable() {
        return false;
    }

    @Override
    public final void updateSprite() {
    }

    @Override
    public final void load() {
    }
}
