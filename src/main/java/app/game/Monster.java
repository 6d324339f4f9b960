/*
 * Runs an enemy that waits a random number of ticks while the hero is inside a box around it, then
 * picks one of five actions. Each update chooses the action first, then applies key-frame hits and
 * events, then advances the state machine, so tryCast in state 0 sees the action chosen in the
 * same tick. Stats come from Data.statTable by row params[14] and level params[15]. Damage drains
 * params[2], draws the numbers and shows a HUD bar for 30 renders, and state 7 ends the unit.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * attrs[3] holds the state. 0 picks an action, 1 to 5 play it and return to 0, 6 idles, and 7
 * dies. stateTable maps each state to its frame.
 */
public final class Monster extends CombatUnit {
    public static final short[][] stateTable;
    private boolean stunned;
    private int waitTicks;
    private int waitTarget;
    /**
     * Set in update and read by tryCast; it is cleared at the start of every unpaused update, so
     * it is nonzero only in the tick the wait ends.
     */
    private int pendingAction;

    public Monster() {
        stunned = false;
        waitTicks = 0;
        waitTarget = 0;
    }

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final boolean isTargetable() {
        return attrs[3] != 7;
    }

    @Override
    public final void load() {
        // load resets the state to 0. It copies the stat row (params[14]) and level (params[15])
        // first, because loadStats reads both.
        attrs[3] = 0;
        params = vars = new short[52];
        params[14] = attrs[45];
        params[15] = attrs[46];
        params[43] = attrs[51];
        params[51] = attrs[52];
        loadStats();
    }

    @Override
    public final boolean update() {
        if (!isPaused()) {
            pendingAction = 0;
            // An 800 by 400 box centred on attrs[8] and attrs[9].
            final short[] withinRange = new short[] { (short) (attrs[8] - 400), (short) (attrs[9] - 200),
                    (short) (attrs[8] + 400), (short) (attrs[9] + 200) };

            if (ImageLoader.overlaps(Game.hero.getArea(), withinRange)) {
                if (waitTarget == 0) {
                    // A fresh wait length is drawn only when none is pending, and it is cleared
                    // again once reached.
                    waitTarget = ImageLoader.randomInt(50);
                }
                if (waitTicks < waitTarget) {
                    waitTicks++;
                } else {
                    // A 15 percent chance gives action 1; otherwise the action is randomInt(5)
                    // plus one.
                    if (ImageLoader.chance(15)) {
                        pendingAction = 1;
                    } else {
                        pendingAction = ImageLoader.randomInt(5) + 1;
                    }

                    waitTicks = 0;
                    waitTarget = 0;
                }
            }

            if (isKeyFrame()) {
                // Every key frame deals attrs[25] to the hero without checking where the hero is.
                Game.hero.takeDamage(this, attrs[25]);
            }

            if (Game.sprites[attrs[6]].getLayer(attrs[7], frameInfo[0]) > 1) {
                Game.triggerEvent(1, 400);
            }

            wasHit = true;

            switch (attrs[3]) {
                case 0:
                    tryCast();
                    break;
                case 1:
                    if (isAnimationDone()) {
                        if (ImageLoader.chance(50))
                            setState((byte) 2);
                        else
                            setState((byte) 3);
                    }

                    break;
                case 2:
                    if (isAnimationDone()) {
                        setState((byte) 0);
                    }

                    break;
                case 3:
                    if (isAnimationDone()) {
                        setState((byte) 0);
                    }

                    break;
                case 4:
                    if (isAnimationDone()) {
                        setState((byte) 0);
                    }

                    break;
                case 5:
                    if (isAnimationDone()) {
                        setState((byte) 0);
                    }

                    break;
                case 6:
                    idle();
                    break;
                case 7:
                    die();
            }

            if (isKeyFrame()) {
                if (Game.sprites[attrs[6]].getLayer(attrs[7], frameInfo[0]) == 7) {
                    // A key frame whose layer is 7 fires a volley of type 32 plus that frame's
                    // priority.
                    Shell.spawnVolley((short) (32 + Game.sprites[attrs[6]].getPriority(attrs[7], frameInfo[0])),
                            this);
                }
            }

            if (isKeyFrame() && !stunned) {
                frameInfo[1] += getScore();
            }

        }

        return false;
    }

    @Override
    public final void render(Graphics g, int frameDelta, int windowX) {
        attrs[15] = 1;
        CompositeSprite sprite = getSprite();
        sprite.drawLayers(g, attrs[7], frameInfo[0], frameDelta, windowX, attrs[16] == 1);

        if (!hasFlag(8192)) {
            drawLabel(g, frameDelta, windowX - 50);
        }

        // takeDamage sets fadeTimer to 30. Each render shows current and max health (params[2],
        // params[3]) until the count reaches 0, clears the HUD on that render, then decrements to
        // -1 and stops touching the HUD.
        if (fadeTimer >= 0) {
            if (fadeTimer == 0) {
                Game.hudValue = 0;
                Game.hudMax = 0;
                Game.hudText = "";
            } else {
                Game.hudValue = params[2];
                Game.hudMax = params[3];
                Game.hudText = getUnitLabel(attrs[6]);
            }

            fadeTimer--;
        }
    }

    @Override
    public final void tryCast() {
        // A pendingAction of 0 or outside 1 to 5 leaves the state at 0.
        switch (pendingAction) {
            case 1:
                setState((byte) 1);
                break;
            case 2:
                setState((byte) 2);

                break;
            case 3:
                setState((byte) 3);
                break;
            case 4:
                setState((byte) 4);
                break;
            case 5:
                setState((byte) 5);
        }
    }

    @Override
    public final void idle() {
        if (isAnimationDone()) {
            setState((byte) 0);
        }
    }

    @Override
    public final void die() {
        // Runs once the death animation ends: it advances the hero's target index, sets flag 8192,
        // clears flags 16 and 8, and clears the HUD.
        if (isAnimationDone()) {
            Game.hero.targetIndex++;
            setFlag(8192);
            clearFlag(16);
            clearFlag(8);

            Game.hudValue = 0;
            Game.hudMax = 0;
            Game.hudText = "";
        }
    }

    /**
     * prevState is saved before the overwrite. After that come syncState, resetTimers and applyFrame,
     * in that order.
     */
    private void setState(byte state) {
        prevState = attrs[3];
        attrs[3] = state;
        syncState();
        resetTimers();
        applyFrame();
    }

    @Override
    public final void applyFrame() {
        // A state with no row in stateTable keeps the current animation.
        if (attrs[3] < stateTable.length) {
            super.setAnimation(stateTable[attrs[3]][0]);
        }

    }

    @Override
    public final void loadStats() {
        short level = params[15];

        for (int statIdx = 0; statIdx < 12; statIdx++) {
            short a = Data.statTable[params[14]][statIdx][0];
            short b = Data.statTable[params[14]][statIdx][1];
            short c = Data.statTable[params[14]][statIdx][2];
            short d = Data.statTable[params[14]][statIdx][3];
            // Each term is divided by 100 separately in integer math: level 10 with a=1, b=0, c=0
            // and d=500 gives 1000/100 + 0 + 0 + 500/100 = 15.
            int stat = a * (level * level * level) / 100 + b * (level * level) / 100 + c * level / 100 + d / 100;
            stats[statIdx] = (short) stat;
        }

        // Current and max health both start at stats[1], and params[4] and params[5] at stats[3].
        // params[7] comes from stats[5] and is subtracted from each hit in takeDamage.
        params[2] = (params[3] = stats[1]);
        params[4] = (params[5] = stats[3]);
        params[6] = stats[4];
        params[7] = stats[5];
        params[8] = stats[6];
        params[1] = stats[7];
    }

    @Override
    public final boolean takeDamage(Actor attacker, int damage) {
        // When params[7] reaches the damage, the hit takes nothing; it never heals.
        int dmg = Math.max(0, damage - params[7]);
        fadeTimer = 30;
        infoShown = true;
        // Health falls by the net damage: a hit of 20 against a params[7] of 5 takes 15.
        params[2] -= dmg;
        String dmgStr = String.valueOf(Math.abs(dmg));

        for (int i = 0; i != dmgStr.length(); i++) {
            // Digits are drawn 15 px apart, 90 px above the unit, in screen coordinates;
            // subtracting 48 turns each ASCII digit into a glyph index.
            ScreenEffect.drawChar(Game.fontImage, (short) (dmgStr.charAt(i) - 48),
                    attrs[8] + i * 15 - Game.cameraX, attrs[9] - 90 - Game.cameraY);
        }

        Hero.showLevel = true;
        // Returns false when the hit brings health to 0 or below, after switching to state 7.
        if (params[2] <= 0) {
            setState((byte) 7);
            return false;
        } else {
            return true;
        }
    }

    static {
        stateTable = new short[][] { new short[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 }, { 7 } };
    }
}
