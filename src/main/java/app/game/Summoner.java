/*
 * A spawner with its own hit points and an optional countdown. load copies its settings from attrs
 * into stats and starts in state 1. update then cycles between state 0, which waits for the next
 * spawn second, and state 1, which rolls once when its animation ends, spawns a copy of a chosen
 * template at its own x and returns to 0. takeHit drains hit points and plays state 2, after which
 * update restores the earlier state. render draws it, turns the frame count into an mm:ss timer
 * and publishes hit points to Game while hit info is up.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Summoner extends Actor
{
    /** Run-time values: the record is attrs. */
    public short[] stats;
    /**
     * Frames remaining, decremented once per update.
     */
    long framesLeft;
    boolean timerVisible;
    public long lastSpawnSecond;
    long secondsLeft;
    public short[] spawnedIds;
    public short lastY;
    public static final short[][] STATE_ANIMATIONS;
    public short spawnedCount;
    public static int counter;
    /**
     * Renders left that show this summoner's hit points: 24 after a hit, counted down to -1 in
     * render.
     */
    private int hitDisplayTimer;
    byte stage;
    boolean enabled;

    public Summoner() {
        stage = 3;
        enabled = true;
        // Room for 127 spawn ids; later spawns are not recorded, so allMembersDead does not wait
        // for them.
        spawnedIds = new short[127];
    }

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final void load() {
        int index = 0;
        this.enabled = true;
        this.facing = this.attrs[16];
        final short spawnTypes = this.attrs[18];
        // stats: 0 spawns left, 1 spawn interval, 2 max hp, 3 hp, 4 damage per hit,
        // 5 time limit, 6 invulnerable flag, 7 spawn type count, then template/chance pairs
        this.stats = new short[spawnTypes * 2 + 8];
        this.stats[0] = this.attrs[23];
        this.stats[1] = this.attrs[24];
        final short hp = this.attrs[25];
        this.stats[3] = hp;
        this.stats[2] = hp;
        this.stats[4] = this.attrs[26];
        this.stats[5] = this.attrs[27];
        this.stats[6] = this.attrs[28];
        // Any value other than 1 leaves the inherited invulnerable field unchanged.
        if (this.stats[6] == 1) {
            this.invulnerable = true;
        }
        this.stats[7] = spawnTypes;
        // With attrs[18] = 2, stats has 12 slots, and the pairs attrs[29..32] land in
        // stats[8..11].
        while (index < spawnTypes) {
            this.stats[index * 2 + 8] = this.attrs[index * 2 + 29];
            this.stats[index * 2 + 9] = this.attrs[index * 2 + 30];
            ++index;
        }
        // With frameDuration 50, a limit of 60 gives 1200 frames and secondsLeft 60.
        this.framesLeft = this.stats[5] * 1000 / Game.frameDuration;
        this.secondsLeft = this.framesLeft * Game.frameDuration / 1000L;
        if (this.stats[5] > 0) {
            this.timerVisible = true;
        }
        else {
            // With no positive limit the timer stays hidden, and secondsLeft starts near 9999
            // (exactly 9999 for frameDuration 50), which also seeds lastSpawnSecond.
            this.secondsLeft = 9999000L / Game.frameDuration * Game.frameDuration / 1000L;
        }
        this.lastSpawnSecond = this.secondsLeft;
        // Starting in state 1 makes the first spawn happen as soon as the spawn animation
        // finishes.
        this.setState((short)1);
    }

    @Override
    public final boolean isTargetable() {
        return !this.invulnerable && this.hasFlag(16) && this.hasFlag(8);
    }

    @Override
    public final boolean allMembersDead() {
        // True only after at least one spawn, and when none of the recorded ids is still an actor
        // without flag 8192 and with flag 512; a missing actor counts as done. With no spawns yet
        // it returns false.
        boolean done = false;
        if (this.spawnedCount != 0) {
            for (int i = 0; i < this.spawnedCount; ++i) {
                final Actor spawned = Game.getActor(this.spawnedIds[i]);
                if (spawned != null && !spawned.hasFlag(8192) && spawned.hasFlag(512)) {
                    return done;
                }
            }
            done = true;
        }
        return done;
    }

    @Override
    public final boolean update() {
        short facingRight = 1;
        if (!this.hasFlag(8)) {
            return false;
        }
        // secondsLeft is recomputed only in render, so spawn timing depends on render running too.
        --this.framesLeft;
        // Only a limit of -1 disables this check. A limit of 0 gives framesLeft 0, which drops to
        // -1 here and ends the summoner on its first update.
        if (this.stats[5] != -1 && this.framesLeft <= 0L) {
            this.setFlag(8192);
            this.clearFlag(16);
            this.clearFlag(8);
            return false;
        }
        // With no time limit, an invulnerable summoner ends when its spawns run out; with a limit
        // it stays until the time is up.
        if (this.invulnerable && this.stats[5] == -1 && this.stats[0] <= 0) {
            this.setFlag(8192);
            this.clearFlag(16);
            this.clearFlag(8);
            return false;
        }
        // A vulnerable summoner ends as soon as stats[0] reaches 0, whatever time is left.
        if (!this.invulnerable && this.stats[0] <= 0) {
            this.setFlag(8192);
            this.clearFlag(16);
            this.clearFlag(8);
            return false;
        }
        this.lastY = this.attrs[9];
        ++this.stateTime;
        // While paused, framesLeft and stateTime still advance, but no state logic runs.
        if (!this.isPaused()) {
            switch (this.attrs[3]) {
                case 0: {
                    // Spawn seconds are multiples of stats[1], which must be nonzero for the
                    // remainder. With interval 5 and 60 seconds at load, the next spawn starts at
                    // 55. The one-second gap check keeps a second trigger from firing while
                    // secondsLeft stays at 55 over several frames.
                    if (this.secondsLeft % this.stats[1] == 0L && this.secondsLeft != 0L && this.lastSpawnSecond - this.secondsLeft >= 1L) {
                        this.lastSpawnSecond = this.secondsLeft;
                        this.setState((short)1);
                        break;
                    }
                    break;
                }
                case 1: {
                    if (this.isAnimationDone()) {
                        Actor template = null;
                        // The type count comes from the attrs length, so attrs must end with exactly
                        // the template/chance pairs counted in stats[7].
                        final int typeCount = (this.attrs.length - 29) / 2;
                        // One roll serves all types, tried in order, and the first whose
                        // rollChance passes is used. If none passes, nothing spawns and stats[0]
                        // is kept, but the cycle still returns to state 0.
                        final int roll = ImageLoader.randomRange(0, 100);
                        for (int i = 0; i < typeCount; ++i) {
                            if (ImageLoader.rollChance(this.stats[i * 2 + 9], roll)) {
                                template = Game.getActor(this.stats[i * 2 + 8]);
                                break;
                            }
                        }
                        if (template != null && this.stats[0] > 0) {
                            final Actor spawned = Game.spawnCopy(template, true);
                            if (spawned != null) {
                                spawned.load();
                                // The spawn is placed at this summoner's attrs[8], with y from
                                // randomRange(200, 340).
                                final int spawnY = ImageLoader.randomRange(200, 340);
                                spawned.setPosition(this.attrs[8], (short)spawnY);
                                spawned.clearFlag(8192);
                                spawned.clearFlag(16384);
                                spawned.setFlag(16);
                                spawned.setFlag(8);
                                // The spawn's attrs[16] is the opposite of this facing: facing 0
                                // gives 1, and any other facing gives 0.
                                if (this.facing != 0) {
                                    facingRight = 0;
                                }
                                spawned.attrs[16] = facingRight;
                                Game.scene.add(spawned);
                                --this.stats[0];
                                // Kept for allMembersDead.
                                if (this.spawnedCount < this.spawnedIds.length) {
                                    this.spawnedIds[this.spawnedCount++] = spawned.attrs[1];
                                }
                            }
                        }
                        this.setState((short)0);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (this.isAnimationDone()) {
                        // prevState holds the state from before the hit, because takeHit does not
                        // re-enter state 2.
                        this.setState(this.prevState);
                        break;
                    }
                    break;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final void render(final Graphics graphics, final int x, final int y) {
        final CompositeSprite sprite = this.getSprite();
        if (sprite == null) {
            return;
        }
        sprite.drawLayers(graphics, this.attrs[7], this.frameInfo[0], x, y, this.attrs[16] == 0);
        // secondsLeft is refreshed here from framesLeft, so the spawn checks in update see the
        // value from the last render.
        this.secondsLeft = this.framesLeft * Game.frameDuration / 1000L;
        if (this.timerVisible) {
            final long minutes = this.secondsLeft / 60L;
            final long seconds = this.secondsLeft % 60L;
            String minuteText = minutes + ":";
            String secondText = String.valueOf(seconds);
            // Zero padding shows 65 seconds as 01:05; minutes of 100 or more print in full.
            if (minutes < 10L) {
                minuteText = "0" + minutes + ":";
            }
            if (seconds < 10L) {
                secondText = "0" + seconds;
            }
            final String timeText = minuteText + secondText;
            if (this.facing == 0) {
                TextRenderer.drawText(graphics, timeText, x - 30, y - 130);
            }
            else {
                TextRenderer.drawText(graphics, timeText, x - 34, y - 130);
            }
        }
        // After a hit, hit points show for 24 renders and the 25th clears Game's target info; the
        // timer then rests at -1. The field starts at 0, so the first render also clears the
        // target info once.
        if (!this.hasFlag(8192) && this.hitDisplayTimer >= 0) {
            if (this.hitDisplayTimer == 0) {
                Game.targetHp = 0;
                Game.targetMaxHp = 0;
                Game.targetName = "";
                CombatUnit.infoShown = false;
            }
            else {
                Game.targetName = "\u53ec\u5524\u95e8";
                Game.targetHp = this.stats[3];
                Game.targetMaxHp = this.stats[2];
            }
            --this.hitDisplayTimer;
        }
        if (Game.messageVisible) {
            Painter.drawNotice(graphics, Game.message);
        }
    }

    @Override
    public final void updateSprite() {
        // States past the end of the table keep the current animation.
        if (this.attrs[3] < Summoner.STATE_ANIMATIONS.length) {
            super.setAnimation(Summoner.STATE_ANIMATIONS[this.attrs[3]][0]);
        }
    }

    @Override
    public final void setState(final short state) {
        // prevState is stored before every change, so state 2 can return to it.
        this.prevState = this.attrs[3];
        this.attrs[3] = state;
        this.stateTime = 0;
        this.updateSprite();
    }

    /**
     * Each hit removes the fixed stats[4]. Returns true only when the hit lands and leaves hit
     * points above 0. A killing hit flags the summoner ended and returns false, as does any hit
     * while invulnerable.
     */
    public final boolean takeHit() {
        boolean accepted = false;
        if (!this.invulnerable) {
            this.hitDisplayTimer = 24;
            CombatUnit.infoShown = true;
            this.stats[3] -= this.stats[4];
            if (this.stats[3] <= 0) {
                this.setFlag(8192);
                this.clearFlag(16);
                this.clearFlag(8);
            }
            else {
                // Not re-entering state 2 during a hit reaction keeps prevState as the state from
                // before the first hit. Otherwise update would set state 2 again after the
                // animation and stay there.
                if (this.attrs[3] != 2) {
                    this.setState((short)2);
                }
                accepted = true;
            }
        }
        return accepted;
    }
    static {
        Summoner.counter = 0;
        // Animation id equals the state index for states 0 to 2.
        STATE_ANIMATIONS = new short[][] { new short[1], { 1 }, { 2 } };
    }
}
