/*
 * A checkpoint actor that becomes the game's single active beacon when the hero's point (attrs[8],
 * attrs[9]) lies inside its area, or after select() is called. Activating it retires the previous
 * beacon and loads the checkpoint info keyed by this beacon's attrs[1].
 */
package app.game;

public final class Beacon extends Actor
{
    private boolean selected;

    @Override
    public final byte[][] getCollision() {
        return new byte[][] { Actor.defaultHitbox, new byte[0] };
    }

    public final void select() {
        this.selected = true;
    }

    @Override
    public final void updateSprite() {
    }

    @Override
    public final void load() {
    }

    @Override
    public final boolean isTargetable() {
        return false;
    }

    @Override
    public final boolean update() {
        final Hero hero = Game.hero;
        if (Game.activeBeacon != this) {
            final short[] area = this.getArea();
            // selected skips the position test, so after select() the next update activates this
            // beacon wherever the hero is.
            if (this.selected || ImageLoader.contains(hero.attrs[8], hero.attrs[9], area)) {
                // Deactivate the previously active beacon
                if (Game.activeBeacon != null && Game.activeBeacon != this) {
                    Game.activeBeacon.marker = -1;
                    Game.activeBeacon.setFlag(8192);
                    Game.activeBeacon.clearFlag(8);
                    Game.activeBeacon.clearFlag(16);
                }
                Game.checkpointInfo = Game.getCheckpointInfo(this.attrs[1]);
                Game.activeBeacon = this;
                // Returns true only on the update that switches beacons; the already active beacon
                // returns false.
                return true;
            }
            return false;
        }
        return false;
    }
}
