/*
 * Keeps the per-actor state that Game's loop drives through bit flags. Flag 8 puts an actor in the
 * drawn list, 16 makes it animate and update each frame, and 8192 marks it dead; die() and
 * remove() swap between these. Animation queries take the sprite bank attrs[6] from Game.sprites
 * and decode the packed frame table of CompositeSprite. There, frame n of animation attrs[7] sits
 * at lookup[attrs[7]] + 2n, with the image frame in its low 10 bits and the tick count in bits 10
 * to 14. setState and every box or animation query need the record attached first; most other
 * members are no-op defaults that subclasses replace.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every level actor. The state-to-animation hook is a chain of names: the head
 * applyFrame calls the next name, so an override under any name is reached from the head.
 * The record attrs holds kind [0], id [1], state [3], bank [6], animation [7], x [8], y [9];
 * params is built from it by load; frameInfo is {frame, tick}.
 */
public class Actor {
    public static byte[] defaultHitbox = new byte[0];

    /**
     * The array given to setRecord, not a copy: writes here change the caller's array. Game's
     * loaders pass clones, while spawnActor passes the caller's own record.
     */
    public short[] attrs;
    /**
     * Stats array: [1] speed, [2] current hp, [3] max hp. It stays null until a subclass fills it;
     * move, getStartSpeed and drawLabel check it before reading, and changeHealth does not.
     */
    public short[] params;
    /**
     * Final, so CompositeSprite.advanceFrame and setAnimation update this same two-element cursor
     * in place.
     */
    public final short[] frameInfo = new short[2];
    public short[] palette, tint;
    /**
     * Bit set behind setFlag, clearFlag and hasFlag; several flags can be on at once.
     */
    private int flagBits;
    public short facing, prevState, previousAction, originalAction, requestedAction, aimSpeed, spawnX, spawnY;
    public int stateTime, frameCounter, actionTimer, elapsedFrames, damage, marker;
    public short mirror, desiredDirection, facingDir;
    public short targetX, targetY, destX, destY, curX, curY, nextX, nextY, nextDir, savedDirection, returnDirection;
    public int blockedTicks, stuckCount, blockedCount, pendingMoves;
    public boolean invulnerable, marked, fromAirstrike, stateRequest;

    /** Attaches the level record. */
    public final void setRecord(short[] r) {
        attrs = r;
        // Records shorter than 26 shorts carry no damage value, so damage starts at 0.
        damage = r.length > 25 ? r[25] : 0;
    }

    public void setFlag(int f) { flagBits |= f; }
    public void clearFlag(int f) { flagBits &= ~f; }
    /**
     * True when any bit of f is on, so a mask of several flags asks whether at least one is set.
     */
    public boolean hasFlag(int f) { return (flagBits & f) != 0; }

    /** One frame of behaviour; the level loop calls it for every live actor. */
    public boolean update() { return false; }

    /** Shared per-frame check: true while the level is not being played, so the actor waits. */
    public final boolean isPaused() { return Game.state != 4; }

    /** Advances the animation cursor once; the level loop calls it before update. */
    public final void animate() {
        CompositeSprite s = getSprite();
        // The cursor moves only when the bank exists and holds animation attrs[7]; otherwise
        // frameInfo stays as it is.
        if (hasAnimation(s)) s.advanceFrame(attrs[7], frameInfo);
    }

    // collision data
    public byte[][] getCollision() { return null; }

    // hittable / solid
    public boolean isTargetable() { return hasFlag(8) && !hasFlag(8192); }

    // state to animation, called by setState
    public void applyFrame() { updateFrame(); }
    public void updateFrame() { updateSprite(); }
    public void updateSprite() { onEnter(); }
    public void onEnter() { setFrame(); }
    public void setFrame() { applySkillEffect(); }
    /**
     * End of the chain. An override of any earlier name cuts off the names after it unless it
     * calls them itself.
     */
    public void applySkillEffect() { }

    // init from the record
    public void load() { }

    // drawing at screen coordinates
    public void render(Graphics g, int x, int y) {
        CompositeSprite s = getSprite();
        // The final argument is true when the record has no slot 16 or its value is 0, the same
        // test box() uses to pick its orientation.
        if (hasAnimation(s)) s.drawLayers(g, attrs[7], frameInfo[0], x, y, attrs.length <= 16 || attrs[16] == 0);
    }

    // damage
    public boolean takeDamage(Actor a, int d) { return false; }

    // state
    public void setState(short s) {
        prevState = attrs[3];
        attrs[3] = s;
        stateTime = 0;
        // The flip is copied and the timers reset before the hook chain runs, so applyFrame
        // already sees the new state, stateTime 0 and attrs[16] set.
        syncState();
        resetTimers();
        applyFrame();
    }

    public boolean allMembersDead() { return false; }

    /**
     * Clearing 16 and 8 and setting 8192 is exactly the test Game.updateActors uses to free a
     * spawned slot; actors loaded with the level stay in the table dead.
     */
    public void die() { clearFlag(16); clearFlag(8); setFlag(8192); }
    public void explode() { }
    public void onDeath() { }
    public void idle() { }
    public void onIdle() { }
    public void updateIdle() { }
    public void updateMove() { }
    public void updateAttack() { }
    public void engage() { }
    public void prepareAttack() { }
    public void step() { }
    public void checkCollision() { }
    public void onDestroy() { }
    public void setLevel(short l) { }

    /** Copies the pending flip into the record. */
    public void syncState() { if (attrs.length > 16) attrs[16] = mirror; }
    public void resetTimers() { }
    /** Applies the pending facing to the record. */
    public void applyDirection() { attrs[15] = desiredDirection; }

    /** Adds to current hp params[2], kept within 0 and the maximum params[3]. */
    public void changeHealth(int d) { params[2] = (short)Math.max(0, Math.min(params[3], params[2] + d)); }
    /**
     * Adds to Game.gold, the amount the revive check and the HUD read, not to Game.money.
     */
    public void addMoney(int v) { Game.gold += v; }

    /** The current frame's value: its movement step. */
    public int currentFrameOffset() {
        CompositeSprite s = getSprite();
        return hasAnimation(s) ? s.getPriority(attrs[7], frameInfo[0]) : 0;
    }

    /** Starts animation a from its first frame; the animation already playing goes on. */
    public void setAnimation(short a) {
        if (attrs[7] != a) {
            attrs[7] = a;
            frameInfo[0] = frameInfo[1] = 0;
        }
    }

    /** True on the last tick of the animation's last frame. */
    public boolean isAnimationDone() {
        CompositeSprite s = getSprite();
        // With no usable animation it reports done at once, so an actor that dies when done, such
        // as Bomb, ends on its first update.
        if (!hasAnimation(s)) return true;
        // Bits 10 to 14 of the frame entry give how many ticks the frame lasts (0 to 31). An entry
        // of 0x0C05 is image frame 5 lasting 3 ticks.
        int ticks = s.frames[s.lookup[attrs[7]] + (frameInfo[0] << 1)] >> 10 & 0x1F;
        // Done once the frame index reaches the animation length minus one and the tick reaches
        // ticks - 1. With repeats 4 and 3 ticks, that is frame 3 at tick 2.
        return frameInfo[0] >= s.repeats[attrs[7]] - 1 && frameInfo[1] >= ticks - 1;
    }

    /** True on the first tick of a frame that carries a tag (layer bits). */
    public boolean isKeyFrame() {
        CompositeSprite s = getSprite();
        // Testing tick 0 makes the tag fire once per frame, however many ticks the frame lasts.
        return hasAnimation(s) && frameInfo[1] == 0 && s.getLayer(attrs[7], frameInfo[0]) != 0;
    }

    public int getScore() { return 0; }
    public int getStartY() { return attrs[9]; }
    public int getStartSpeed() { return params == null ? 0 : params[1]; }
    public boolean isDead() { return hasFlag(8192); }

    /** True when the sprite s holds the record's animation attrs[7]. */
    private boolean hasAnimation(CompositeSprite s) {
        // A negative animation index, or one past the bank's animation count, counts as no
        // animation.
        return s != null && attrs[7] >= 0 && attrs[7] < s.repeats.length;
    }

    public CompositeSprite getSprite() {
        CompositeSprite[] s = Game.sprites;
        // Null when no banks are loaded, no record is attached, or attrs[6] is out of range, so
        // the null check in hasAnimation covers every case.
        return s == null || attrs == null || attrs[6] < 0 || attrs[6] >= s.length ? null : s[attrs[6]];
    }

    /** Label above the sprite: a small hp bar when the actor has hp. */
    public void drawLabel(Graphics g, int x, int y) {
        // The bar reads [2] and [3], so params needs at least four entries.
        if (params != null && params.length > 3) {
            drawBar(g, x, y, params[2], params[3]);
        }
    }
    private static void drawBar(Graphics g, int x, int y, int hp, int max) {
        // A max of 0 draws nothing, which also keeps the division below from dividing by zero.
        if (max > 0) {
            g.setColor(0x400000);
            g.fillRect(x - 20, y, 40, 4);
            g.setColor(0xFF2020);
            // The fill is hp/max of 40 px: hp 30 of max 120 fills 10 px; negative hp fills
            // nothing.
            g.fillRect(x - 20, y, Math.max(0, hp) * 40 / max, 4);
        }
    }
    /** Only CombatUnit draws its bar through this name; its hp is health out of maxHealth, which damage lowers. */
    public final void renderBackground(Graphics g, int x, int y) {
        drawBar(g, x, y, ((CombatUnit) this).health, ((CombatUnit) this).maxHealth);
    }
    public void drawOverlay() { }

    public void setPosition(short x, short y) { attrs[8] = x; attrs[9] = y; }

    /** World box {x1, y1, x2, y2} of the current frame: its body box, or 40 x 60 above the feet. */
    public short[] getArea() { return box(1, 20, 60); }
    /** World box of the current frame's attack part, or 30 x 40 in front of the actor. */
    public short[] getAttackBox() { return box(0, 30, 40); }

    private short[] box(int part, int w, int h) {
        int x = attrs[8], y = attrs[9];
        CompositeSprite s = getSprite();
        if (hasAnimation(s)) {
            // The low 10 bits of the frame entry pick the image frame whose boxes are read.
            int f = s.frames[s.lookup[attrs[7]] + (frameInfo[0] << 1)] & 0x3FF;
            short[] src = part == 0 ? s.extrasA : s.extrasB;
            // paletteIndices holds two bytes per image frame, attack part first, then body part.
            // The byte times 4 is the offset of a {left, top, right, bottom} quad in the extras
            // table, so byte 3 reads src[12..15].
            int o = (s.paletteIndices[(f << 1) + part] & 0xFF) << 2;
            // A quad whose right equals left and bottom equals top is empty, so it falls back to
            // the default box; so does an offset past the table.
            if (o + 3 < src.length && (src[o + 2] != src[o] || src[o + 3] != src[o + 1])) {
                // When attrs[16] is 0 or missing, the quad is mirrored about x and its sides are
                // swapped so x1 stays the smaller. Quad {-10, -50, 25, 0} at x 100 gives 75..110
                // mirrored and 90..125 otherwise.
                boolean flip = attrs.length <= 16 || attrs[16] == 0;
                return new short[] {(short)(flip ? x - src[o + 2] : x + src[o]), (short)(y + src[o + 1]),
                        (short)(flip ? x - src[o] : x + src[o + 2]), (short)(y + src[o + 3])};
            }
        }
        // The fallback is centred on x whatever the facing, with y as its bottom: getArea gives
        // x-20..x+20 by y-60..y, and getAttackBox gives x-30..x+30 by y-40..y.
        return new short[] {(short)(x - w), (short)(y - h), (short)(x + w), (short)y};
    }

    public void face(short d) { attrs[15] = d; }

    /** Flip for a facing: 1 (mirrored) when facing left (0, 4, 6), else 0. */
    public short mirrorFor(short d) { return (short)(d == 0 || d == 4 || d == 6 ? 1 : 0); }

    /**
     * Steps toward facing dir (0 left, 1 right, 2 up, 3 down, 4..7 diagonals) by step, or by the
     * speed params[1] when step is 0. nextX/nextY get the new place; a step past the level bounds
     * stops at the edge and returns false.
     */
    public boolean move(short dir, int a, int step) {
        // With params missing, step stays 0, so the actor stays put yet the call still returns
        // true.
        if (step == 0 && params != null && params.length > 1) step = params[1];
        // Directions 4 to 7 move the full step on both axes: dir 7 with step 5 moves (+5, +5), and
        // dir 4 moves (-5, -5).
        int dx = dir == 0 || dir == 4 || dir == 6 ? -step : dir == 1 || dir == 5 || dir == 7 ? step : 0;
        int dy = dir == 2 || dir == 4 || dir == 5 ? -step : dir == 3 || dir == 6 || dir == 7 ? step : 0;
        int x = attrs[8] + dx, y = attrs[9] + dy;
        // Without a level or bounds the move is never clamped.
        short[] b = Game.level == null ? null : Game.level.getBounds();
        boolean free = true;
        if (b != null) {
            // A clamped axis does not cancel the other axis's move; only the return value reports
            // the hit. With bounds {0, 0, 1000, 384}, x 998 stepping 5 right ends at 1000 and
            // returns false.
            if (x < b[0] || x > b[2]) { x = Math.max(b[0], Math.min(b[2], x)); free = false; }
            if (y < b[1] || y > b[3]) { y = Math.max(b[1], Math.min(b[3], y)); free = false; }
        }
        nextX = (short)x;
        nextY = (short)y;
        // The record is written too, so the actor moves at once rather than waiting for
        // nextX/nextY to be applied.
        attrs[8] = nextX;
        attrs[9] = nextY;
        return free;
    }

    public void stopMotion() { }
    public void updateStatus() { }
    public void onActionChange() { }
    /** Releases a waiting member into play, alive (512) for its squad. */
    public void remove() { clearFlag(8192); setFlag(16); setFlag(8); setFlag(512); }
}
