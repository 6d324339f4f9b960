/*
 * A projectile copied from the blueprint whose id loadLevel stores in templateId. launch places
 * the copy on its launcher, records the owner and runs load, which picks animation 2 and a fall
 * speed for a Crawler owner, or animation 0 otherwise. Each update ends the bomb on its
 * animation's last tick and deals damage on tagged key frames. A Crawler's bomb hits only the
 * hero, for 200; any other bomb, including a Bomber's, hits every listed actor for 300.
 */
package app.game;

/**
 * Projectile. When launched by a Crawler it drops toward the hero; otherwise it hits any actor it touches.
 */
public final class Bomb extends Actor {

    public static short templateId;
    Actor owner;
    public static int speed;
    public static int iSpeedSlowdown;

    static {
        // The divisor in load: the fall toward the hero is spread over about this many frames.
        Bomb.iSpeedSlowdown = 6;
    }

    public static void launch(final Actor launcher) {
        // Game.spawnCopy may return null, and then nothing is fired. The bomb starts at the
        // launcher's position.
        final Bomb bomb = (Bomb)Game.spawnCopy(Game.getActor(Bomb.templateId), false);
        if (bomb != null) {
            bomb.setPosition(launcher.attrs[8], launcher.attrs[9]);
            // owner must be set before load, which tests it to choose the Crawler behaviour.
            bomb.owner = launcher;
            bomb.setFlag(16);
            bomb.setFlag(8);
            // spawnCopy with false already ran load once while owner was null, so this second call
            // is the one that applies the owner's animation and fall speed.
            bomb.load();
        }
    }

    @Override
    public final boolean update() {
        if (this.owner instanceof Crawler) {
            // die() does not return, so the bomb still moves and can hit on the frame it ends.
            if (this.isAnimationDone()) {
                this.die();
            }
            // It falls only while more than 20 px above the hero, so it stops near the height the
            // speed was aimed at.
            if (this.attrs[9] < Game.hero.attrs[9] - 20) {
                this.attrs[9] = (short)(this.attrs[9] + Bomb.speed);
            }
            // The hero is hit again on every tagged frame it overlaps, 200 each time.
            if (this.isKeyFrame() && ImageLoader.overlaps(this.getAttackBox(), Game.hero.getArea())) {
                Game.hero.takeDamage(this, 200);
            }
        }
        else {
            if (this.isAnimationDone()) {
                this.die();
            }
            if (this.isKeyFrame()) {
                // Walks Game's live list, which holds the hero while it is in play. A non-Crawler
                // bomb can therefore damage the hero as well, and overlapping actors are hit on
                // every tagged frame.
                for (int i = 0; i < Game.activeCount; ++i) {
                    final Actor actor = Game.actors[Game.activeIds[i]];
                    if (actor != null && actor != this && ImageLoader.overlaps(this.getAttackBox(), actor.getArea())) {
                        actor.takeDamage(this, 300);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final void load() {
        // speed is static, so every falling bomb uses the step set by the latest load. Example:
        // hero y 300, launcher y 100 gives (300 - 20 - 100) / 6 = 30 px per frame, about six
        // frames to arrive.
        if (this.owner instanceof Crawler) {
            this.attrs[7] = 2;
            // Vertical step so that the bomb reaches the hero's height
            Bomb.speed = (short)((Game.hero.attrs[9] - 20 - this.owner.attrs[9]) / Bomb.iSpeedSlowdown);
            // attrs[16] is 0 when the bomb is right of the hero and 1 when at or left of it;
            // render and box() use it for orientation.
            if (this.attrs[8] - Game.hero.attrs[8] > 0) {
                this.attrs[16] = 0;
            }
            else {
                this.attrs[16] = 1;
            }
        }
        else {
            this.attrs[7] = 0;
        }
    }

    @Override
    public final void die() {
        this.clearFlag(16);
        this.clearFlag(8);
        this.setFlag(8192);
    }

    @Override
    public final boolean isTargetable() {
        return false;
    }

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    /**
     * An empty updateSprite cuts the hook chain there, so setState on a bomb runs only applyFrame
     * and updateFrame.
     */
    @Override
    public final void updateSprite() {
    }
}
