/*
 * Actor with empty onEnter and load, no collision data, and isTargetable returning false, so it
 * adds no behaviour.
 */
package app.game;

public final class IdleUnit extends Actor {
    public static int counter;

    @Override
    public final void onEnter() {
    }

    @Override
    public final void load() {
    }

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final boolean isTargetable() {
        return false;
    }
}
