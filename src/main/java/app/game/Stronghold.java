/*
 * A destructible base that acts only while Game.state is 4. Each update it checks every active,
 * targetable actor overlapping its area. Depending on that actor's state and attrs[6], it forces
 * state 3 and/or shifts attrs[8] by -15, and outside game modes 0 and 1 combat units also cut its
 * hit points by their damage. The remaining share of stats[2] out of stats[3] then picks a stage
 * from 0 to 4. updateSprite turns the stage into an animation or, at stage 4, records the
 * stronghold in the static destroyed list and flags it. spawn creates one from a template id.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Stronghold extends Actor
{
    /** Run-time values: the record is attrs. */
    public short[] stats;
    public static boolean damaged;
    public static short[] stageAnimations;
    public static short[] destroyedIds;
    public short templateId;
    public static short destroyedCount;
    public static final short[][] ANIMATIONS;

    static {
        Stronghold.damaged = false;
        Stronghold.stageAnimations = new short[4];
        Stronghold.destroyedIds = new short[4];
    }

    public Stronghold() {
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
    public final boolean update() {
        if (Game.state != 4) {
            return false;
        }
        // The sprite follows the stage set on the previous update, since the stage is chosen only
        // after the collision pass.
        this.updateSprite();
        if (Game.state == 4) {
            for (int i = 0; i < Game.activeCount; ++i) {
                final Actor actor = Game.actors[Game.activeIds[i]];
                if (actor != null) {
                    if (actor.isTargetable() && ImageLoader.overlaps(this.getArea(), actor.getArea())) {
                        // The reaction depends on the other actor's state in attrs[3]. States
                        // other than 1, 2 and 4 get neither a push nor a state change, though
                        // combat units still deal damage.
                        switch (actor.attrs[3]) {
                            case 1: {
                                if (actor.attrs[6] != 21 && actor.attrs[6] != 23) {
                                    actor.setState((short)3);
                                    actor.attrs[8] -= 15;
                                    break;
                                }
                                actor.setState((short)3);
                                System.out.println("21111111312312312312312");
                                break;
                            }
                            case 2: {
                                // In state 2, attrs[6] of 18, 21 or 23 only forces state 3; any
                                // other value only pushes back and leaves the state.
                                if (actor.attrs[6] != 18 && actor.attrs[6] != 21 && actor.attrs[6] != 23) {
                                    actor.attrs[8] -= 15;
                                    break;
                                }
                                actor.setState((short)3);
                                break;
                            }
                            case 4: {
                                // State 4 always becomes state 3; as in state 1, the push is
                                // skipped for attrs[6] 21 and 23.
                                if (actor.attrs[6] == 21 || actor.attrs[6] == 23) {
                                    actor.setState((short)3);
                                }
                                else {
                                    actor.setState((short)3);
                                    actor.attrs[8] -= 15;
                                }
                                break;
                            }
                        }
                        if (actor instanceof CombatUnit) {
                            // Game modes 0 and 1 leave the stronghold's hit points unchanged.
                            if (Game.gameMode == 1 || Game.gameMode == 0) {
                                this.stats[2] += 0;
                            }
                            else {
                                this.stats[2] -= actor.damage;
                            }
                        }
                    }
                }
            }
        }
        // Pick the damage stage from the remaining share of hit points
        if (this.stats[2] <= this.stats[3] && this.stats[2] > this.stats[3] * 75 / 100) {
            this.setState((short)0);
        }
        else if (this.stats[2] > this.stats[3] * 50 / 100 && this.stats[2] <= this.stats[3] * 75 / 100) {
            this.setState((short)1);
        }
        else if (this.stats[2] <= this.stats[3] * 50 / 100 && this.stats[2] > this.stats[3] * 25 / 100) {
            Stronghold.damaged = true;
            this.setState((short)2);
        }
        else if (this.stats[2] > 0 && this.stats[2] <= this.stats[3] * 25 / 100) {
            Stronghold.damaged = true;
            this.setState((short)3);
        }
        else if (this.stats[2] <= 0) {
            Stronghold.damaged = true;
            this.setState((short)4);
        }
        return false;
    }

    @Override
    public final void updateSprite() {
        // Stages 0 to 3 pick the matching consecutive animation set up in load.
        if (this.attrs[3] == 0) {
            super.setAnimation(Stronghold.ANIMATIONS[Stronghold.stageAnimations[0]][0]);
        }
        if (this.attrs[3] == 1) {
            super.setAnimation(Stronghold.ANIMATIONS[Stronghold.stageAnimations[1]][0]);
        }
        if (this.attrs[3] == 2) {
            super.setAnimation(Stronghold.ANIMATIONS[Stronghold.stageAnimations[2]][0]);
        }
        if (this.attrs[3] == 3) {
            super.setAnimation(Stronghold.ANIMATIONS[Stronghold.stageAnimations[3]][0]);
        }
        if (this.attrs[3] == 4) {
            // Stage 4 appends the template id to the shared destroyedIds, which has room for four
            // entries, then sets flag 8192 and clears 16 and 8.
            Stronghold.destroyedIds[Stronghold.destroyedCount++] = this.templateId;
            this.setFlag(8192);
            this.clearFlag(16);
            this.clearFlag(8);
        }
    }

    @Override
    public final void render(final Graphics graphics, final int x, final int y) {
        super.render(graphics, x, y);
        graphics.setColor(16774656);
    }

    @Override
    public final void load() {
        // Only slots 2 (current hit points) and 3 (maximum) are used here; both start at 1000.
        this.stats = new short[14];
        final short maxHp = 1000;
        this.stats[3] = maxHp;
        this.stats[2] = maxHp;
        // The four stage animations are consecutive from attrs[7], so attrs[7] may be at most 16.
        // They are static, so the last stronghold loaded sets them for all.
        Stronghold.stageAnimations[0] = this.attrs[7];
        Stronghold.stageAnimations[1] = (short)(this.attrs[7] + 1);
        Stronghold.stageAnimations[2] = (short)(this.attrs[7] + 2);
        Stronghold.stageAnimations[3] = (short)(this.attrs[7] + 3);
    }

    public static void spawn(final int id) {
        final Actor template = Game.getActor(id);
        if (template instanceof Stronghold) {
            // Only ids whose template is a Stronghold spawn; anything else is ignored. The copy
            // keeps the id for destroyedIds and gets flags 16 and 8. Its load resets its hit
            // points and the shared stage animations.
            final Stronghold stronghold = (Stronghold)Game.spawnCopy(template, false);
            if (stronghold != null) {
                stronghold.templateId = (short)id;
                stronghold.setFlag(16);
                stronghold.setFlag(8);
                stronghold.load();
            }
        }
    }
    static {
        Stronghold.destroyedCount = 0;
        // Entry i holds just the value i, so the animation passed to setAnimation equals the
        // index.
        ANIMATIONS = new short[][] { new short[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 }, { 8 }, { 9 }, { 10 }, { 11 }, { 12 }, { 13 }, { 14 }, { 15 }, { 16 }, { 17 }, { 18 }, { 19 } };
    }
}
