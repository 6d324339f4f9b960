/*
 * Spawns copies of listed actors at timed delays during Game.state 4 and tracks them until all are
 * down. update counts its calls in elapsed and fires each due slot. Firing copies the slot's actor
 * with Game.spawnCopy, places the copy at a screen edge, sets flags, loads it and records its id.
 * Once allMembersDead holds, it sets owner.completed, sets Game.flags[80] when owner.mode is 1,
 * and marks itself finished with flag 8192, so owner must be set by then.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Releases up to params[0] other actors on a timer while Game.state is 4. Slot i keeps an actor id
 * in params[i*2+2] and a delay in params[i*2+3]. fired has 10 entries, so params[0] must stay at
 * or below 10.
 */
public final class TimedTrap extends Actor {
    public boolean[] fired;
    public Level owner;
    /**
     * Counts update calls while active, not time; each slot's delay is multiplied by 10 before the
     * comparison.
     */
    public long elapsed;
    public short triggerCount;
    /**
     * Ids of spawned copies, up to 127; later spawns are not recorded.
     */
    public short[] triggeredIds;
    public static short sharedCount = 0;
    public static boolean enabled = false;

    public TimedTrap() {
        fired = new boolean[10];
        elapsed = 0;
        triggeredIds = new short[127];
    }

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
        // params[k] mirrors attrs[k + 15], covering attrs 15 through 42.
        params = new short[28];
        for (int i = 0; i < params.length; i++) {
            params[i] = attrs[i + 15];
        }
    }

    @Override
    public final boolean update() {
        if (Game.state == 4 && params[0] > 0) {

            elapsed++;

            for (int i = 0; i < params[0]; i++) {
                // A delay of 5 fires its slot on the 50th active update.
                if (elapsed >= params[i * 2 + 3] * 10 && params[i * 2 + 2] != -1 &&
                        !fired[i]) {
                    // If the actor is null or of none of the four handled types, the slot stays
                    // unfired and the trap keeps waiting for it.
                    Actor actor = Game.getActor(params[i * 2 + 2]);

                    if (actor instanceof CombatUnit) {
                        // When spawnCopy returns null, fired stays false, so the slot is tried again
                        // on the next update.
                        CombatUnit unit = (CombatUnit) Game.spawnCopy(actor, true);

                        if (unit != null) {
                            fired[i] = true;
                            // A CombatUnit enters at the left or the right screen edge at random.
                            // The other kinds always enter at cameraX + Game.WIDTH. All of them use
                            // params[1] as the second coordinate.
                            unit.setPosition(
                                    (short) (ImageLoader.randomRange(0, 1) == 0 ? Game.cameraX : Game.cameraX + Game.WIDTH),
                                    params[1]);
                            // Flags 16 and 8 are set after placement and before load.
                            unit.setFlag(16);
                            unit.setFlag(8);
                            unit.load();
                            recordTarget(unit);
                        }
                    } else if (actor instanceof Crawler) {
                        Crawler bat = (Crawler) Game.spawnCopy(actor, true);

                        if (bat != null) {
                            fired[i] = true;
                            bat.setFlag(16);
                            bat.setFlag(8);
                            bat.setPosition(
                                    (short) (Game.cameraX + Game.WIDTH),
                                    params[1]);
                            bat.load();
                            recordTarget(bat);
                        }
                    } else if (actor instanceof Turret) {
                        Turret ghost = (Turret) Game.spawnCopy(actor, true);

                        if (ghost != null) {
                            fired[i] = true;
                            ghost.setFlag(16);
                            ghost.setFlag(8);
                            ghost.setPosition(
                                    (short) (Game.cameraX + Game.WIDTH),
                                    params[1]);
                            ghost.load();
                            recordTarget(ghost);
                        }
                    } else if (actor instanceof Guardian) {
                        Guardian knight = (Guardian) Game.spawnCopy(actor, true);

                        if (knight != null) {
                            fired[i] = true;
                            knight.setFlag(16);
                            knight.setFlag(8);
                            knight.setPosition(
                                    (short) (Game.cameraX + Game.WIDTH),
                                    params[1]);
                            knight.load();
                            recordTarget(knight);
                        }
                    }
                }
            }

            if (allMembersDead()) {
                if (owner.mode == 1) {
                    if (Game.flags[80] == 0) {
                        Game.flags[80] = 1;
                    }
                }
                // After this the trap clears flags 16 and 8 and sets 8192, so it stops taking
                // part.
                owner.completed = true;
                clearFlag(16);
                clearFlag(8);
                setFlag(8192);
            }
        }

        return false;
    }

    @Override
    public final void render(Graphics g, int frameDelta, int windowX) {
    }

    private void recordTarget(Actor target) {
        short id = target.attrs[1];
        if (triggerCount < 127) {
            triggeredIds[triggerCount++] = id;
        }
    }

    @Override
    public final boolean allMembersDead() {

        // Nothing spawned yet means not finished.
        if (triggerCount == 0) {
            return false;
        }

        for (int i = 0; i < params[0]; i++) {
            // An empty slot (id -1) never fires, and waits for nothing.
            if (!fired[i] && params[i * 2 + 2] != -1) {
                return false;
            }

            for (int j = 0; j < triggerCount; j++) {
                Actor actor = Game.getActor(triggeredIds[j]);
                // A recorded actor still alive with flag 512 keeps the trap running; this scan
                // repeats for each slot over the same ids.
                if (actor != null && !actor.hasFlag(8192) && actor.hasFlag(512)) {
                    return false;
                }
            }
        }

        return true;
    }
}
