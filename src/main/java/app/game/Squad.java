/*
 * Groups actors by id and releases them by per-member rules while the squad is active (flag 8).
 * update counts elapsed frames, runs releaseMembers and keeps the camera bounds pinned to the
 * squad's area. dispatch starts the squad: it releases every rule-0 member at once, removes the
 * squad and makes it Game.currentSquad. When pendingGroup names another squad, dispatch hands off
 * to that one. allMembersDead reports completion from members carrying flag 512.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Holds up to 300 member ids. Each member is released by the rule in its attrs[17].
 */
public final class Squad extends Actor {
    public byte kind;
    /**
     * Shared by all squads; dispatch resets it to 0 and rule 0 compares it with limit.
     */
    static int tick;
    /**
     * Actor index of a squad to start instead; dispatch clears it before and after the handoff.
     */
    public static int pendingGroup;
    public short[] memberIds;
    public short memberCount;
    byte limit;
    boolean active;
    {
        memberIds = new short[300];
        limit = 3;
        active = true;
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
        // limit is 10 when attrs[34] is 1. Otherwise it keeps the initializer's 3.
        if (attrs[34] == 1) {
            limit = 10;
        } else if (attrs[34] == 1) {
            limit = 3;
        }
        active = true;

        params = new short[42];
        params[14] = attrs[15];
        params[15] = attrs[16];
        params[16] = attrs[17];
        // Durations are scaled by 1000 / frameDuration. At frameDuration 50, a value of 100 becomes
        // 2000, cast to short.
        params[17] = (short) (attrs[18] * 1000 / Game.frameDuration);
        params[18] = (short) (attrs[19] * 1000 / Game.frameDuration);
        params[19] = attrs[20];
        params[22] = (short) (attrs[21] * 1000 / Game.frameDuration);
        params[38] = attrs[37];
        params[39] = attrs[39];
        params[40] = attrs[40];
        params[41] = attrs[38];

        for (int i = 0; i < 12; i++) {
            // params[24] to params[35] copy attrs[22] to attrs[33].
            params[i + 24] = attrs[i + 22];
        }

        // params[39] minutes become ticks: 2 minutes at frameDuration 50 is 2*60000/50 = 2400. The
        // timer runs only when params[39] is positive.
        Game.timerValue = params[39] * 1000 * 60 / Game.frameDuration;
        if (params[39] > 0) {
            Game.timerRunning = true;
            Game.timerPaused = false;
        } else {
            Game.timerRunning = false;
            Game.timerPaused = true;
        }
    }

    @Override
    public final boolean update() {
        if (hasFlag(8)) {
            // Counts every frame while the squad is active, paused or not; rule 3 reads this
            // count.
            elapsedFrames++;

            if (!isPaused()) {
                releaseMembers(false);

                final short[] bounds = getArea();
                // Once the camera reaches the squad's left edge, the bounds become the squad's
                // area and the path unlocks. Before that, the left and top edges follow the camera
                // so it can still approach.
                if (Game.cameraX >= bounds[0]) {
                    Game.setBounds(bounds);
                    Game.pathLocked = false;
                }

                if (Game.cameraX < bounds[0]) {
                    Game.setBounds(new short[] { (short) Game.cameraX, (short) Game.cameraY, bounds[2], bounds[3] });
                }
            }
        }

        return false;
    }

    @Override
    public final void render(Graphics g, int frameDelta, int windowX) {
        if (Game.showOverlay)
            Painter.draw(g, Game.overlayImage);
    }

    public final void addMember(Actor actor) {
        short id = actor.attrs[1];
        // Ids past the 300th are dropped without any error.
        if (memberCount < 300) {
            memberIds[memberCount++] = id;
        }
    }

    public final void releaseMembers(boolean triggeredOnly) {
        for (int index = 0; index < memberCount; index++) {
            Actor member = Game.getActor(memberIds[index]);
            // Members flagged 8192, 8 or 16 are skipped; with triggeredOnly set, only rule-1
            // members are checked.
            if (member != null && !member.hasFlag(8192) && !member.hasFlag(8) && !member.hasFlag(16)) {
                if (!triggeredOnly || member.attrs[17] == 1) {
                    switch (member.attrs[17]) {
                        case 0:
                            if (attrs[34] == 1) {
                                // Rule 0 releases here only when attrs[34] is 1 and the shared
                                // tick is below limit.
                                if (tick < limit) {
                                    member.remove();
                                }
                            }

                            break;
                        case 1:
                            // Rule 1: released when its bounds meet Game.searchArea.
                            if (ImageLoader.overlaps(Game.searchArea, member.getArea())) {
                                member.remove();
                                break;
                            }

                            break;
                        case 2:
                            Actor linked = Game.getActor(member.attrs[19]);
                            if (linked != null && linked.hasFlag(8192)) {
                                member.remove();
                                // Rule 2: once the linked actor has flag 8192, the member is
                                // released at that actor's position.
                                member.setPosition(linked.attrs[8], linked.attrs[9]);
                            }

                            break;
                        case 3:
                            // Rule 3 divides by a fixed 50, not frameDuration: 100 means 2000 elapsed
                            // frames.
                            if (elapsedFrames >= member.attrs[18] * 1000 / 50) {
                                member.remove();
                            }

                            break;
                        case 4:
                            linked = Game.getActor(member.attrs[19]);
                            if (linked != null) {
                                // Rule 4: released once the linked actor's params[2] drops below
                                // attrs[18].
                                if (linked.params[2] < member.attrs[18]) {
                                    member.remove();
                                }
                            }

                            break;
                    }
                }
            }
        }

    }

    @Override
    public final boolean allMembersDead() {
        // An empty squad never counts as finished.
        if (memberCount == 0) {
            return false;
        } else {
            for (int index = 0; index < memberCount; index++) {
                Actor member = Game.getActor(memberIds[index]);
                // Only members with flag 512 and without 8192 hold completion back; members
                // without 512 are ignored.
                if (member != null && !member.hasFlag(8192) && member.hasFlag(512)) {
                    return false;
                }
            }

            return true;
        }
    }

    public final void dispatch() {
        if (pendingGroup == 0) {
            tick = 0;
            elapsedFrames = 0;

            // The working timers params[20] and params[21] restart from the scaled durations in
            // params[17] and params[18].
            params[20] = params[17];
            params[21] = params[18];

            Game.setBounds(getArea());
            // Layer 15 when params[15] is 1, otherwise 14.
            Game.setLayer(params[15] != 1 ? 14 : 15);
            for (int index = 0; index < memberCount; index++) {
                Actor member = Game.getActor(memberIds[index]);
                // Every live rule-0 member is released at once; a CombatUnit also starts its path
                // and leaves scripted mode with flag 1024 cleared.
                if (member != null && !member.hasFlag(8192) && member.attrs[17] == 0) {
                    if (member instanceof CombatUnit) {
                        CombatUnit unit = (CombatUnit) member;
                        unit.startPath();

                        unit.scripted = false;
                        unit.clearFlag(1024);
                    }

                    member.remove();
                }
            }

            remove();

            Game.currentSquad = this;
            if (Game.restartPending) {
                Game.hero.targetX = 0;
                Game.hero.targetY = 0;
                Game.hero.targetIndex = 0;
                Game.hero.gaugeFill = '1';
                Game.restartPending = false;
            }
        } else {
            Actor squad = Game.actors[pendingGroup];
            if (squad != null && squad instanceof Squad) {
                // Cleared before the call so the target squad's dispatch takes the first branch
                // instead of handing off again.
                pendingGroup = 0;
                ((Squad) squad).dispatch();
            }

            pendingGroup = 0;
            if (Game.hero != null) {
                // After a handoff the hero returns to level 0 and state 0, with both slot fields
                // set from findItemSlot(0), even when the pending index held no squad.
                Game.hero.setLevel((short) 0);
                Game.hero.lastSlot = Game.hero.findItemSlot((short) 0);
                Game.hero.prevSlot = Game.hero.findItemSlot((short) 0);
                Game.hero.setState((short) 0);
            }
        }
    }
}
