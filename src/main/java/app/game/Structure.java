/*
 * Runs a destructible object whose state follows its health. takeDamage picks a hit, warning,
 * heavy-damage or destroyed state from the share of maxHealth left, and update moves on when
 * animations finish. Destroyed (state 5), it may damage the hero or overlapping actors, then moves
 * to state 6. There it releases rule-2 members of Game.currentSquad that are linked to it. With
 * params[8] of 1 and params[12] of 0 it reaches state 6 by itself after a countdown.
 */
package app.game;

import app.sound.MusicManager;
import app.sound.SoundIds;

public final class Structure extends Actor {
    public static final short[][] stateFrames;
    public short ticks;
    public short health;
    public short maxHealth;
    public boolean warned;
    public static short sharedCount;

    public Structure() {
        warned = false;
    }

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final boolean isTargetable() {
        return true;
    }

    @Override
    public final void applyFrame() {
        if (attrs[3] < stateFrames.length) {
            super.setAnimation(stateFrames[attrs[3]][0]);
        }

    }

    @Override
    public final void setState(short state) {
        // Unlike Monster.setState, this only updates the frame; there is no syncState or timer
        // reset.
        prevState = attrs[3];
        attrs[3] = state;
        applyFrame();
    }

    @Override
    public final void load() {
        params = new short[24];
        for (int i = 0; i < 24; i++) {
            // params[k] mirrors attrs[k + 15] for k from 0 to 23; params[9] is both the starting
            // and the max health.
            params[i] = attrs[i + 15];
        }

        health = (maxHealth = params[9]);
        setState((short) 0);
        ticks = 0;
    }

    @Override
    public final boolean update() {
        if (params[8] == 1 && params[12] == 0) {
            ticks++;
            // The countdown is in update calls: a params[3] of 5 gives state 6 after 50 updates,
            // without passing through state 5.
            if (ticks >= params[3] * 10) {
                setState((short) 6);
                ticks = 0;
            }
        }

        switch (attrs[3]) {
            case 1:
                if (isAnimationDone()) {
                    setState((short) 0);
                }

                break;
            case 2:
                if (isAnimationDone()) {
                    setState((short) 3);
                }

                break;
            case 3:
            default:
                break;
            case 4:
                if (isAnimationDone()) {
                    setState((short) 3);
                }

                break;
            case 5:
                if (isAnimationDone()) {
                    Actor target;
                    // Only params[8] of 0 deals params[10] damage: params[11] of 0 hits just the
                    // hero, and 1 hits every active actor except itself that overlaps its area.
                    if (params[8] == 0) {
                        if (params[11] == 0) {
                            if (ImageLoader.overlaps(getArea(), Game.hero.getArea())) {
                                Game.hero.takeDamage(this, params[10]);
                            }
                        } else if (params[11] == 1) {
                            for (int i = 0; i < Game.activeCount; i++) {
                                target = Game.actors[Game.activeIds[i]];
                                if (target != null && target != this &&
                                        ImageLoader.overlaps(this.getArea(), target.getArea())) {
                                    target.takeDamage(this, params[10]);
                                }
                            }
                        }
                    }

                    setState((short) 6);
                }
                break;
            case 6:
                // Needs Game.currentSquad to be non-null. Rule-2 members linked to this structure
                // are released 112 px (96+16) below the linked actor.
                if (params[8] > 0) {
                    for (int i = 0; i < Game.currentSquad.memberCount; ++i) {
                        Actor member = Game.getActor(Game.currentSquad.memberIds[i]);
                        if (member != null && member.attrs[17] == 2) {
                            if (!member.hasFlag(8192) && !member.hasFlag(8) && !member.hasFlag(16) &&
                                    attrs[1] == member.attrs[19]) {
                                Actor linked = Game.getActor(member.attrs[19]);
                                member.remove();
                                member.setPosition(linked.attrs[8], (short) (linked.attrs[9] + 96 + 16));
                            }
                        }
                    }
                }
        }

        return false;
    }

    @Override
    public final boolean takeDamage(Actor attacker, int damage) {
        // Hits are ignored in state 6 or once health is 0 or below.
        if (attrs[3] != 6 && health > 0) {
            health -= damage;
            if (health <= 0) {
                setState((short) 5);
                if (params[8] == 0) {
                    // The sound depends on params[8]: 0, 2 and any other value each play their own
                    // sound id.
                    MusicManager.soundPlayer.play(SoundIds.SOUND_ID_7);
                } else if (params[8] == 2) {
                    MusicManager.soundPlayer.play(SoundIds.SOUND_ID_9);
                } else {
                    MusicManager.soundPlayer.play(SoundIds.SOUND_ID_8);
                }
            } else if (health <= maxHealth * 25 / 100) {
                setState((short) 4);
            } else if (health <= maxHealth * 50 / 100) {
                if (!warned) {
                    setState((short) 2);
                    warned = true;
                } else {
                    setState((short) 4);
                }
            } else {
                setState((short) 1);
            }
        }
        // Always returns false.
        return false;
    }

    @Override
    public final void die() {
        clearFlag(16);
        clearFlag(8);
        setFlag(8192);
    }

    static {
        stateFrames = new short[][] { new short[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 } };
    }
}
