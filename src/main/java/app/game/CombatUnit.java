/*
 * An enemy actor run as a state machine on attrs[3]. load copies the level record from attrs into
 * vars, computes stats from Data.statTable and health from attrs[24], and then chooses path mode
 * (vars[37] = 0) when attrs[21] names a path, or free mode otherwise. In path mode, each update
 * steps the unit along offsets from LevelData.offsetTable. In free mode, it orients the unit from
 * its distance to the hero and from moveDir, then runs the current state: idling in 0, patrolling
 * in 1, missiles and volleys in 3 and 6–10, and rewards in the death states 11–13. takeDamage and
 * changeHealth push the unit into hit or death states, setState resets its frame counter and
 * timers on every call, and render draws it and fills the shared HUD fields in Game.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.sound.MusicManager;
import app.sound.SoundIds;

/**
 * Enemy actor whose behaviour is driven by attrs[3] as a state id. It either walks a scripted
 * path or roams freely and fires at the hero.
 */
public class CombatUnit extends Actor
{
    /**
     * Eight rows, where row i holds only the value i.
     */
    public static final short[][] frameTable = {
            { 0 },
            { 1 },
            { 2 },
            { 3 },
            { 4 },
            { 5 },
            { 6 },
            { 7 },
    };

    /**
     * Shared by every CombatUnit. Each walking tick of any unit adds one, so with several walkers
     * the count reaches moveInterval sooner than 50 ticks of a single unit.
     */
    public static int moveTimer = 0;
    /**
     * When the shared moveTimer reaches this value, the unit that is ticking at that moment picks
     * a random walking direction and the timer goes back to 0.
     */
    public static int moveInterval = 50;
    /**
     * getUnitLabel reads this at index type - 15 for types 15 to 22, so only entries 0 to 7 are
     * reached through it.
     */
    public static String[] unitNames = {"恶狼", "士兵", "法师", "天使", "术士", "僵尸", "强盗", "天使长", "暗天使长"};

    /**
     * Static, so it is shared by all units. render sets it to false when a unit's fadeTimer
     * reaches 0.
     */
    public static boolean infoShown = false;

    public static boolean paused = false;

    /**
     * When true, changeHealth adds 10 to each digit glyph index, which selects the second set of
     * ten glyphs in Game.fontImage.
     */
    boolean facingLeft;
    /**
     * While this is false, update adds getScore() to frameInfo[1] on every key frame in free mode.
     */
    boolean wasHit;

    /**
     * The landing height for a fall. update copies the current y here on every tick without a
     * fall, so a fall ends where it started.
     */
    public short groundY;
    /**
     * Set by changeHealth on death. update then applies fallSpeed each tick, grows fallSpeed by
     * fallAccel, and clears this flag when y reaches groundY.
     */
    public boolean falling;
    public short fallSpeed;
    public short fallAccel;
    /**
     * update and updateMove both read this value. Values 1–8 and 9–16 map to the same facings, but
     * updateMove moves for 1–8 and switches to walking for 9–16.
     */
    private int moveDir;
    /**
     * Recomputed on every free-mode tick. updateMove returns the unit to state 0 whenever it is
     * true.
     */
    private boolean inRange;
    /**
     * setState resets this to 0 whenever the unit leaves state 0.
     */
    private int attackCount;
    /**
     * A per-unit copy of the path table, built by startPath. update advances column 3 (step) and
     * column 2 (repeats done) and resets them when the path loops.
     */
    private short[][] pathPoints;
    /**
     * render draws this only when it is non-null and vars[2], which holds stats[1] after
     * loadStats, is at or below 0.
     */
    BarSprite sprite;
    BarSprite effect;
    public int moves;
    /**
     * changeHealth keeps this within 0..maxHealth. takeDamage subtracts from it without clamping,
     * so it can go below 0 there.
     */
    public int health;
    public int maxHealth;
    /**
     * Counts the whole-path replays already made when vars[36] is a positive repeat total.
     */
    int loops;
    private BarSprite healthBar;
    private BarSprite buffBar;
    private BarSprite debuffBar;
    /**
     * The index fields hold -1 as the "none" value. Both the constructor and load set them to -1.
     */
    public int targetId;
    public int pathIndex;
    public int waitIndex;
    public int hitIndex;
    public int lastIndex;
    public int nextIndex;
    public int spawnIndex;
    private boolean dead;
    /**
     * load sets this when flag 1024 is present. A scripted unit skips startPath, so it never
     * enters path mode unless vars[37] is changed elsewhere.
     */
    public boolean scripted;
    /**
     * Holds attrs[7] for scripted units.
     */
    private short startScript;
    /**
     * Twelve derived values, one per row of Data.statTable[vars[44]], written by loadStats.
     */
    public final short[] stats;
    /** Run-time values (params): the record is attrs. */
    public short[] vars;
    final int baseY;
    private boolean blocked;
    /**
     * hitCount and subCount drive the burst fire of attrs[26] = 4 units in states 6–10. Both
     * return to 0 when that animation ends.
     */
    public int hitCount;
    public int subCount;
    /**
     * tryCast's counter. It is reset only after an attack is tried.
     */
    public short idleTimer;
    public short speed;
    public int moveStep;
    public int turnCount;
    public int phase;
    public short stance;
    float angle;
    private int castCount;
    /**
     * Mirrors the 0/1 walking direction in attrs[16]. It changes on a random re-pick or when the
     * unit bounces off a level bound.
     */
    public int dirIndex;
    /**
     * The walking state's attack counter, compared with attrs[31]. It is reset after each check,
     * whether or not the unit was inside Game.zone.
     */
    public int actTimer;
    public int tmpA;
    public int tmpB;
    public int tmpC;
    /**
     * Chosen once, on the first call to getUnitLabel, and kept for the life of the unit.
     */
    public String rankLabel;
    public short[] spawnPos;
    /**
     * render counts this down. A positive value shows this unit's health and label on the HUD, 0
     * clears the HUD, and a negative value leaves the HUD as it is.
     */
    public int fadeTimer;
    public int lastState;

    /**
     * Sets every index field to -1, moveStep to 2 and phase to 1. The three bars share
     * Game.fontImage at glyph 66. load resets the index fields again.
     */
    public CombatUnit()
    {
        healthBar = new BarSprite(Game.fontImage, (short) 66, 0);
        buffBar = new BarSprite(Game.fontImage, (short) 66, 0);
        debuffBar = new BarSprite(Game.fontImage, (short) 66, 0);
        targetId = -1;
        pathIndex = -1;
        waitIndex = -1;
        hitIndex = -1;
        lastIndex = -1;
        nextIndex = -1;
        spawnIndex = -1;
        dead = false;
        scripted = false;
        startScript = 0;
        stats = new short[12];
        baseY = 50;
        blocked = false;
        hitCount = 0;
        subCount = 0;
        idleTimer = 0;
        speed = 0;
        moveStep = 2;
        turnCount = 0;
        phase = 1;
        stance = 0;
        angle = 0.0f;
        castCount = 0;
        dirIndex = -1;
        actTimer = 0;
        tmpA = 0;
        tmpB = 0;
        tmpC = 0;
        rankLabel = null;
        spawnPos = new short[2];
        fadeTimer = 0;
        lastState = -1;
    }

    // 按权重随机选取一个值(两个数组会按权重降序重排)
    public static int pickWeighted(final short[] values, final short[] weights)
    {
        // The sum is taken before sorting, so it equals the total of all weights in any order.
        final int count = weights.length;
        int total = 0;
        for (int i = 0;i < count;i++)
        {
            total = weights[i] + total;
        }
        // A selection sort into descending weight that swaps values in step, which leaves the
        // caller's arrays reordered. Ties keep their order because the comparison is strict.
        for (int i = 0;i < weights.length - 1;i++)
        {
            int maxIndex = i;
            for (int j = i + 1;j < weights.length;j++)
            {
                if (weights[maxIndex] < weights[j])
                {
                    maxIndex = j;
                }
            }
            if (maxIndex != i)
            {
                final short weight = weights[i];
                weights[i] = weights[maxIndex];
                weights[maxIndex] = weight;
                final short value = values[i];
                values[i] = values[maxIndex];
                values[maxIndex] = value;
            }
        }
        // The roll is drawn once from 1..total and is then matched against suffix sums of the
        // sorted weights.
        final int roll = ImageLoader.randomRange(1, total);
        // cumulative is the sum of weights[i..count-1]. Example: values {1,2,3} with weights
        // {30,20,50} sort to {3,1,2}/{50,30,20}. Then i = 2 gives 20, so rolls 1–20 return 2. i =
        // 1 gives 50, so rolls 21–50 return 1. i = 0 gives 100, so rolls 51–100 return 3.
        for (int i = count - 1;i >= 0;i--)
        {
            int cumulative = 0;
            for (int j = 0;j < count - i;j++)
            {
                cumulative += weights[count - 1 - j];
            }
            if (roll <= cumulative)
            {
                return values[i];
            }
        }
        // Reached only when the roll is greater than the sum of every weight.
        return -1;
    }
    private void applyStartState()
    {
        // attrs[23] is the walking speed. A unit with speed 0 goes to state 0, and any other unit
        // goes to the walking state 1.
        if (this.attrs[23] == 0)
        {
            this.setState((short)0);
            return;
        }
        this.setState((short)1);
    }

    private void tryAttack()
    {
        // Choices are 0, 1 and 2, weighted by attrs[27..29]. 0 picks an aiming state, 1 enters
        // state 3 and 2 enters state 4. The default case also covers a -1 result from
        // pickWeighted.
        final short[] choices = new short[3];
        // choices[0] stays 0 from the array's default value, so all three ids 0, 1 and 2 are
        // present.
        choices[1] = 1;
        choices[2] = 2;
        // The weights are passed in a fresh array, so the reordering done by pickWeighted does not
        // touch attrs.
        switch (pickWeighted(choices, new short[]{this.attrs[27], this.attrs[28], this.attrs[29]}))
        {
            case 0:
                chooseMoveState();
                break;
            case 1:
                this.setState((short) 3);
                break;
            case 2:
                this.setState((short) 4);
                break;
            default:
                break;
        }
    }
    private void chooseMoveState()
    {
        final short x = this.attrs[8];
        final short y = this.attrs[9];
        final short heroX = Game.hero.attrs[8];
        final short heroY = Game.hero.attrs[9];
        // Picks one of states 6–10 from the horizontal/vertical ratio to the hero, divided as a
        // double, so dx 30 and dy 20 give 1.5. That is >= tan 45° (1.0), so this branch chooses
        // state 6. A hero level with the unit gives an infinite ratio, not a division by zero.
        if (x >= heroX)
        {
            // When the hero is above the unit (heroY < y), the ratio is negative and fails both
            // tests, so the unit enters state 8. A hero at the unit's exact position gives 0/0 =
            // NaN, which also ends in state 8.
            if ((double) (x - heroX) / (heroY - y) >= Math.tan(0.7853981633974483))
            {
                this.setState((short) 6);
            }
            else if ((double) (x - heroX) / (heroY - y) >= Math.tan(0.2617993877991494))
            {
                this.setState((short) 7);
            }
            else
            {
                this.setState((short) 8);
            }
            // The sound is gated by ImageLoader.chance(10) on each aiming choice, separately for
            // each side.
            if (ImageLoader.chance(10))
            {
                MusicManager.soundPlayer.play(SoundIds.SOUND_ID_6);
            }
        }
        else
        {
            // tan 15° ≈ 0.27 and tan 45° = 1.0 are the bounds here, as on the other side.
            if ((double) (heroX - x) / (heroY - y) <= Math.tan(0.2617993877991494))
            {
                this.setState((short) 8);
            }
            else if ((double) (heroX - x) / (heroY - y) <= Math.tan(0.7853981633974483))
            {
                this.setState((short) 9);
            }
            else
            {
                this.setState((short) 10);
            }
            if (ImageLoader.chance(10))
            {
                MusicManager.soundPlayer.play(SoundIds.SOUND_ID_6);
            }
        }
    }
    @Override
    public void onEnter()
    {
        // Sets the animation to the state id only for states 0–14. A larger id keeps the current
        // animation.
        for (int i = 0; i < 15; i++)
        {
            if (this.attrs[3] == i)
            {
                super.setAnimation((short) i);
                break;
            }
        }
    }

    @Override
    public final void changeHealth(final int delta)
    {
        // Clamps health to 0..maxHealth, so a heal past the maximum is cut off.
        health += delta;
        if (health < 0)
        {
            health = 0;
        }
        else if (health > maxHealth)
        {
            health = maxHealth;
        }
        // Draws the magnitude of delta as digit glyphs. '0' is 48, so each glyph is digit +
        // offset. Example: delta -25 draws glyphs 2 and 5 at x and x + 15, 52 pixels above the
        // unit, in screen space.
        final String digits = String.valueOf(Math.abs(delta));
        final int offset = this.facingLeft ? 10 : 0;
        for (int i = 0; i < digits.length(); ++i)
        {
            ScreenEffect.drawChar(Game.fontImage, (short)(digits.charAt(i) + offset - 48), this.attrs[8] + i * 15 - Game.cameraX, this.attrs[9] - 52 - Game.cameraY);
        }
        // Death through this path enters state 6, not one of the death states 11–13 that
        // takeDamage uses.
        if (health <= 0)
        {
            setState((short) 6);
            // The fall starts from getStartY and getStartSpeed. A unit that is already falling
            // keeps its original groundY.
            fallSpeed = (short) getStartY();
            fallAccel = (short) getStartSpeed();
            if (!falling)
            {
                falling = true;
                attrs[4] = 100;
                groundY = attrs[9];
            }
            setFlag(16384);
        }
    }

    @Override
    public void render(final Graphics graphics, final int x, final int y)
    {
        final CompositeSprite composite = getSprite();
        if (composite != null)
        {
            // The last argument flips the sprite when attrs[16] is 1, the rightward walking
            // direction.
            composite.drawLayers(graphics, this.attrs[7], frameInfo[0], x, y, this.attrs[16] == 1);
            // The HUD and background updates stop once explode has set flag 8192.
            if (!hasFlag(8192))
            {
                // fadeTimer is decremented after each HUD write, so a value of n shows the HUD for
                // n frames and clears it on the next frame.
                if (fadeTimer >= 0)
                {
                    if (fadeTimer == 0)
                    {
                        Game.hudValue = 0;
                        Game.hudMax = 0;
                        Game.hudText = "";
                        infoShown = false;
                    }
                    else
                    {
                        Game.hudValue = health;
                        Game.hudMax = maxHealth;
                        Game.hudText = getUnitLabel(this.attrs[6]);
                    }
                    fadeTimer--;
                }
                renderBackground(graphics, x, y - 50);
            }
            // vars[2] receives stats[1] in loadStats, so this sprite appears only while that value
            // is at or below 0.
            if (vars[2] <= 0 && sprite != null) {
                sprite.render(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY);
            }
            // vars[49] comes from attrs[53]. getUnitLabel uses the same value to add the elite
            // suffix to the name.
            if (vars[49] == 1) {
                effect.render(graphics, this.attrs[8] - Game.cameraX, this.attrs[9] - Game.cameraY - 16);
            }
        }
    }
    @Override
    public final void setState(final short state)
    {
        // prevState must be read before attrs[3] is overwritten, because the leave-state switch
        // below depends on it.
        this.prevState = this.attrs[3];
        this.attrs[3] = state;
        // Every state change, including a change to the same state, restarts the frame counter and
        // calls syncState and resetTimers.
        this.frameCounter = 0;
        syncState();
        resetTimers();
        // Leaving state 0 resets attackCount.
        switch (this.prevState)
        {
            case 0:
            {
                this.attackCount = 0;
                break;
            }
        }
        switch (this.attrs[3])
        {
            // Game.entries holds records of four strings. Any record whose element i+1 equals this
            // unit's stat row (vars[44]) has its count at i+3 raised by one unless the count
            // already equals element i+2. Example: count "3" and limit "5" become "4".
            case 6:
            {
                if (Game.entries != null)
                {
                    for (int i = 0; i < Game.entries.size(); i += 4)
                    {
                        if (vars[44] == Short.parseShort((String) Game.entries.elementAt(i + 1)))
                        {
                            if (Short.parseShort((String) Game.entries.elementAt(i + 3)) != Short.parseShort((String) Game.entries.elementAt(i + 2)))
                            {
                                Game.entries.setElementAt(String.valueOf(Short.parseShort((String) Game.entries.elementAt(i + 3)) + 1), i + 3);
                            }
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        // onEnter runs after attrs[3] is written, so the animation follows the new state.
        this.onEnter();
        // The frame index is kept in vars[1] because explode and updateMove later pass it to
        // move.
        vars[1] = (short)this.currentFrameOffset();
    }

    @Override
    public boolean takeDamage(final Actor actor, final int damage)
    {
        // A unit that has exploded or is already at 0 health ignores the hit and reports false.
        if (hasFlag(8192) || health <= 0)
        {
            return false;
        }
        // Damage applies only when attrs[24], the configured max health, is positive. The method
        // still returns true otherwise.
        if (attrs[24] > 0)
        {
            health -= damage;
        }
        // A surviving unit enters hit state 5. onIdle returns it to its start state once that
        // animation finishes.
        if (health > 0)
        {
            this.setState((short) 5);
        }
        // The death state is chosen from the state the unit is in at the moment it dies. States
        // 0–2 lead to 11, states 3–10 lead to 12, and a hero's weapon value 3 forces 13.
        // States 11–13 are never re-entered.
        if (health <= 0 && this.attrs[3] != 11 && this.attrs[3] != 12 && this.attrs[3] != 13)
        {
            if (actor instanceof Hero && Hero.currentWeapon.values[3] == 3)
            {
                this.setState((short) 13);
            }
            else
            {
                // States 14 and above pick no death state, but the death sound below still plays.
                switch (this.attrs[3])
                {
                    case 0:
                    case 1:
                    case 2:
                    {
                        this.setState((short) 11);
                        break;
                    }
                    case 3:
                    case 4:
                    case 5:
                    {
                        this.setState((short) 12);
                        break;
                    }
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    {
                        this.setState((short) 12);
                        break;
                    }
                    default:
                        break;
                }
            }
            // attrs[26] selects the death sound and also scales the score in explode.
            switch (this.attrs[26])
            {
                // Only attrs[26] values 1–5 play a sound. Any other value dies silently.
                case 1:
                {
                    MusicManager.soundPlayer.play(SoundIds.SOUND_ID_10);
                    break;
                }
                case 2:
                case 3:
                {
                    MusicManager.soundPlayer.play(SoundIds.SOUND_ID_11);
                    break;
                }
                case 4:
                case 5:
                {
                    MusicManager.soundPlayer.play(SoundIds.SOUND_ID_12);
                    break;
                }
            }
        }
        return true;
    }

    public void loadStats()
    {
        final short level = vars[45];
        // Rank combines PlayerState.rankLevel with the unit's own level from vars[45]. Example:
        // rankLevel 1 and level 2 give 7.
        final int rank = PlayerState.rankLevel * 5 + level;
        for (int i = 0; i < 12; ++i)
        {
            final short cubic = Data.statTable[vars[44]][i][0];
            final short square = Data.statTable[vars[44]][i][1];
            final short linear = Data.statTable[vars[44]][i][2];
            final short constant = Data.statTable[vars[44]][i][3];
            // Each term is divided by 100 separately in integer arithmetic. Example: rank 2 with
            // coefficients 0, 100, 200, 500 gives 0 + 4 + 4 + 5 = 13. A constant of 150
            // contributes only 1.
            int value = cubic * (rank * rank * rank) / 100 + square * (rank * rank) / 100 + linear * rank / 100 + constant / 100;
            if (i == 1)
            {
                maxHealth = value;
            }
            // The cast keeps only the low 16 bits, so values above 32767 wrap.
            this.stats[i] = (short)value;
        }
        // stats[1] feeds both maxHealth and vars[2..3], stats[3] feeds vars[4..5], and stats[4..6]
        // feed vars[6..8]. The other rows stay only in stats.
        vars[2] = this.vars[3] = this.stats[1];
        health = maxHealth;
        vars[4] = (vars[5] = this.stats[3]);
        vars[6] = this.stats[4];
        vars[7] = this.stats[5];
        vars[8] = this.stats[6];
    }

    public final String getUnitLabel(final int type)
    {
        // The label is drawn once from ImageLoader.randomRange(0, 5), which maps to six fixed
        // labels, and is kept afterwards.
        if (rankLabel == null)
        {
            switch (ImageLoader.randomRange(0, 5))
            {
                case 0:
                {
                    rankLabel = "甲";
                    break;
                }
                case 1:
                {
                    rankLabel = "乙";
                    break;
                }
                case 2:
                {
                    rankLabel = "丙";
                    break;
                }
                case 3:
                {
                    rankLabel = "丁";
                    break;
                }
                case 4:
                {
                    rankLabel = "戊";
                    break;
                }
                case 5:
                {
                    rankLabel = "戌";
                    break;
                }
            }
        }
        // Types 15–19 get a suffix: the elite suffix when vars[49] is 1, otherwise rankLabel.
        // Types 20–22 get the bare name, and any other type gets an empty string. Example: type 16
        // gives unitNames[1] plus its suffix.
        if (type >= 15 && type <= 22)
        {
            if (type < 20)
            {
                return (vars[49] == 1) ? CombatUnit.unitNames[type - 15] + "精英" : CombatUnit.unitNames[type - 15] + this.rankLabel;
            }
            return CombatUnit.unitNames[type - 15];
        }
        return "";
    }

    @Override
    public void load()
    {
        // params and vars share one 52-entry array, so a write through either name is seen by
        // both.
        params = vars = new short[52];
        this.facingDir = this.attrs[15];
        this.mirror = this.attrs[16];
        this.vars[16] = 800;
        this.vars[17] = 480;
        // The record fields are copied here in a fixed mapping. attrs[27..41] go to vars[18..32],
        // and attrs[23] goes to vars[13].
        this.vars[18] = this.attrs[27];
        this.vars[19] = this.attrs[28];
        this.vars[20] = this.attrs[29];
        this.vars[21] = this.attrs[30];
        this.vars[22] = this.attrs[31];
        this.vars[23] = this.attrs[32];
        this.vars[24] = this.attrs[33];
        this.vars[25] = this.attrs[34];
        this.vars[26] = this.attrs[35];
        this.vars[27] = this.attrs[36];
        this.vars[28] = this.attrs[37];
        this.vars[31] = this.attrs[40];
        this.vars[32] = this.attrs[41];
        this.vars[29] = this.attrs[38];
        this.vars[30] = this.attrs[39];
        this.vars[13] = this.attrs[23];
        this.vars[33] = this.attrs[42];
        this.vars[34] = this.attrs[43];
        this.vars[38] = this.attrs[44];
        this.vars[39] = this.attrs[47];
        this.vars[40] = this.attrs[48];
        this.vars[41] = this.attrs[49];
        this.vars[42] = this.attrs[50];
        this.vars[43] = this.attrs[51];
        this.vars[51] = this.attrs[52];
        // vars[44] (stat row) and vars[45] (level) must be set before loadStats, which reads both.
        this.vars[44] = this.attrs[45];
        this.vars[45] = this.attrs[46];
        this.vars[46] = this.attrs[55];
        this.vars[48] = this.attrs[56];
        this.vars[49] = this.attrs[53];
        this.vars[50] = this.attrs[54];
        targetId = -1;
        pathIndex = -1;
        waitIndex = -1;
        hitIndex = -1;
        lastIndex = -1;
        nextIndex = -1;
        spawnIndex = -1;
        // Fills stats and the derived vars. The next line then replaces health and maxHealth.
        loadStats();
        // Runs after loadStats, so attrs[24] overrides the health computed from the stat table.
        health = (maxHealth = this.attrs[24]);
        // Flag 1024 marks a scripted unit.
        if (hasFlag(1024))
        {
            scripted = true;
            startScript = this.attrs[7];
        }
        // Only unscripted units read a path. Scripted units keep attrs[7] as their starting
        // script.
        if (!scripted)
        {
            startPath();
        }
        speed = this.attrs[23];
        aimSpeed = this.attrs[25];
        // For a unit without a path, startPath has already entered state vars[38]. This call
        // replaces that state with 0 or 1.
        if (this.attrs[23] == 0)
        {
            setState((short)0);
        }
        else
        {
            setState((short)1);
        }
    }

    public void tryCast()
    {
        // idleTimer counts only ticks where the unit is alive and inside Game.zone. The
        // post-increment means a attrs[31] of 3 attacks on the fourth such tick.
        if (isAnimationDone() && ImageLoader.contains(this.attrs[8], this.attrs[9], Game.zone) && idleTimer++ >= this.attrs[31]) {
            tryAttack();
            idleTimer = 0;
        }
    }
    @Override
    public byte[][] getCollision()
    {
        return null;
    }
    public final void startPath()
    {
        // attrs[21] is the path id, and -1 means no path. Each waypoint row holds segment id,
        // repeat count, repeats done, step cursor (from 1) and frame set.
        if (this.attrs[21] != -1)
        {
            System.out.println(this.attrs[21]);
            // One row per waypoint of path attrs[21]. Each row starts with 0 repeats done and a
            // step cursor of 1.
            pathPoints = new short[LevelData.frameSets[this.attrs[21]].length][5];
            for (int i = 0; i < pathPoints.length; ++i)
            {
                for (int j = 0; j < pathPoints[0].length; ++j)
                {
                    pathPoints[i][0] = LevelData.frameSets[this.attrs[21]][i][0];
                    pathPoints[i][1] = LevelData.frameSets[this.attrs[21]][i][1];
                    pathPoints[i][2] = 0;
                    pathPoints[i][3] = 1;
                    pathPoints[i][4] = LevelData.frameSets[this.attrs[21]][i][2];
                }
            }
            // Path mode begins with the first waypoint's frame set. vars[35], the waypoint index,
            // is still 0 from the fresh array in load.
            setAnimation(pathPoints[0][4]);
            vars[37] = 0;
        }
        else
        {
            // Without a path, the unit goes straight to free mode in the state given by vars[38],
            // which is copied from attrs[44].
            vars[37] = 1;
            setState(vars[38]);
        }
    }
    @Override
    public boolean isTargetable()
    {
        return true;
    }

    @Override
    public boolean update()
    {
        // A unit with speed 0 that is in walking state 1 re-aims at the hero on every tick.
        if (this.attrs[23] == 0 && this.attrs[3] == 1)
        {
            chooseMoveState();
        }
        // Falls integrate fallSpeed plus fallAccel each tick and land on groundY. attrs[4] goes
        // back to 0 on landing.
        if (falling)
        {
            this.attrs[9] += fallSpeed;
            fallSpeed += fallAccel;
            if (this.attrs[9] >= groundY)
            {
                this.attrs[9] = groundY;
                this.attrs[4] = 0;
                falling = false;
            }
        }
        else
        {
            // groundY follows y here so that a fall starting later has a landing height.
            groundY = this.attrs[9];
        }
        // A pending stateRequest resets the unit to state 0, except in states 1, 4, 6 and 7.
        if (stateRequest && this.attrs[3] != 6 && this.attrs[3] != 4 && this.attrs[3] != 7 && this.attrs[3] != 1)
        {
            this.setState((short) 0);
        }
        // 沿路径移动
        if (vars[37] == 0)
        {
            if (vars[37] == 1) {
                return false;
            }
            final short[][] offsetTable = LevelData.offsetTable;
            // vars[35] is the current waypoint. Its segment selects a row of
            // LevelData.offsetTable, and its step selects an (x, y) pair inside that row.
            final short segment = pathPoints[vars[35]][0];
            final short step = pathPoints[vars[35]][3];
            // Step n reads entries 2n and 2n+1, so step 3 reads entries 6 and 7. Because steps
            // start at 1, pair 0 is skipped.
            int x = this.attrs[8] + offsetTable[segment][step << 1];
            final int y = this.attrs[9] + offsetTable[segment][(step << 1) + 1];
            // Keeps the unit inside the level: positions at or below 0 move to half a sprite size
            // from the edge, and positions at or past the maximum move to half a sprite size
            // inside it.
            if (x <= 0) {
                x = Game.level.getSpriteWidth() >> 1;
            }
            else if (x >= Game.level.getMaxX()) {
                x = Game.level.getMaxX() - (Game.level.getSpriteWidth() >> 1);
            }
            int y2 = y;
            if (y <= 0) {
                y2 = Game.level.getSpriteHeight() >> 1;
            }
            else if (y >= Game.level.getMaxY()) {
                y2 = Game.level.getMaxY() - (Game.level.getSpriteHeight() >> 1);
            }
            setPosition((short) x, (short) y2);
            ++pathPoints[vars[35]][3];
            // A row of 2n entries holds n pairs. Example: 10 entries give steps 1–4, and after
            // step 4 the cursor reaches 5 and the pass ends.
            if (pathPoints[vars[35]][3] >= offsetTable[pathPoints[vars[35]][0]].length / 2) {
                ++pathPoints[vars[35]][2];
                // Column 1 is the number of passes. A value of 2 replays the segment once more,
                // and a value of 0 or 1 gives a single pass.
                if (pathPoints[vars[35]][2] < pathPoints[vars[35]][1]) {
                    pathPoints[vars[35]][3] = 1;
                    return false;
                }
                // Moves to the next waypoint, resets its repeat count and switches to its frame
                // set.
                ++vars[35];
                if (vars[35] < pathPoints.length) {
                    pathPoints[vars[35]][2] = 0;
                    setAnimation(pathPoints[vars[35]][4]);
                    return false;
                }
                // vars[36] = -1 replays the whole path with no end by resetting every cursor.
                if (vars[36] == -1) {
                    vars[35] = 0;
                    for (int i = 0; i < pathPoints.length; ++i) {
                        for (int j = 0; j < pathPoints[0].length; ++j) {
                            pathPoints[i][2] = 0;
                            pathPoints[i][3] = 1;
                        }
                    }
                    return false;
                }
                // Example: vars[36] = 3 replays while loops is 0 and 1, then stops at loops 2, so
                // the path runs three times in all.
                if (vars[36] > loops + 1) {
                    vars[35] = 0;
                    for (int k = 0; k < pathPoints.length; ++k) {
                        for (int l = 0; l < pathPoints[0].length; ++l) {
                            pathPoints[k][2] = 0;
                            pathPoints[k][3] = 1;
                        }
                    }
                    ++loops;
                    return false;
                }
                // The path is finished: the unit switches to free mode in state vars[38].
                vars[37] = 1;
                setState(vars[38]);
                return false;
            }
        }
        else
        {
            if (isDead())
            {
                return false;
            }
            ++frameCounter;
            ++moves;
            inRange = false;
            final short heroX = Game.hero.attrs[8];
            final short heroY = Game.hero.attrs[9];
            // The distance from the unit to the hero, used only to pick a mirror sector.
            final int distance = ImageLoader.distance(heroX - this.attrs[8], heroY - this.attrs[9]);
            // The bands are 32 pixels wide, starting above 16, and map to sectors 7, 3, 6, 0, 4,
            // 2, 5. Example: distance 100 falls in (80, 112] and gives 6. A distance of 16 or
            // less, or above 240, gives 1.
            short sector;
            if (16 < distance && distance <= 48)
            {
                sector = 7;
            }
            else if (48 < distance && distance <= 80)
            {
                sector = 3;
            }
            else if (80 < distance && distance <= 112)
            {
                sector = 6;
            }
            else if (112 < distance && distance <= 144)
            {
                sector = 0;
            }
            else if (144 < distance && distance <= 176)
            {
                sector = 4;
            }
            else if (176 < distance && distance <= 208)
            {
                sector = 2;
            }
            else if (208 < distance && distance <= 240)
            {
                sector = 5;
            }
            else
            {
                sector = 1;
            }
            // Recomputed every tick from the distance band alone.
            mirror = mirrorFor(sector);
            // moveDir 1–8 and 9–16 give the same facings (2, 3, 0, 1, 4, 5, 6, 7 in order). Any
            // other value keeps the previous facingDir.
            switch (moveDir)
            {
                case 1:
                case 9:
                {
                    facingDir = 2;
                    break;
                }
                case 2:
                case 10:
                {
                    facingDir = 3;
                    break;
                }
                case 3:
                case 11:
                {
                    facingDir = 0;
                    break;
                }
                case 4:
                case 12:
                {
                    facingDir = 1;
                    break;
                }
                case 5:
                case 13:
                {
                    facingDir = 4;
                    break;
                }
                case 6:
                case 14:
                {
                    facingDir = 5;
                    break;
                }
                case 7:
                case 15:
                {
                    facingDir = 6;
                    break;
                }
                case 8:
                case 16:
                {
                    facingDir = 7;
                    break;
                }
            }
            // inRange is set only for the paired values 2/3, 0/1, 4/7 and 5/6 between the computed
            // facing and attrs[15].
            if (facingDir == 2 && this.attrs[15] == 3)
            {
                inRange = true;
            }
            else if (facingDir == 3 && this.attrs[15] == 2)
            {
                inRange = true;
            }
            else if (facingDir == 0 && this.attrs[15] == 1)
            {
                inRange = true;
            }
            else if (facingDir == 1 && this.attrs[15] == 0)
            {
                inRange = true;
            }
            else if (facingDir == 4 && this.attrs[15] == 7)
            {
                inRange = true;
            }
            else if (facingDir == 7 && this.attrs[15] == 4)
            {
                inRange = true;
            }
            else if (facingDir == 5 && this.attrs[15] == 6)
            {
                inRange = true;
            }
            else if (facingDir == 6 && this.attrs[15] == 5)
            {
                inRange = true;
            }
            // When the stored facing attrs[15] differs from the computed one, the animation timers
            // and state are resynced on this tick.
            if (this.attrs[15] != this.facingDir)
            {
                resetTimers();
                syncState();
            }
            switch (this.attrs[3])
            {
                case 0: {
                    tryCast();
                    break;
                }
                case 1: {
                    // The static timer counts walking ticks across every unit.
                    CombatUnit.moveTimer++;
                    // attrs[16] 0 moves left (x decreases) and 1 moves right, both by the speed
                    // in attrs[23].
                    switch (this.attrs[16]) {
                        case 0: {
                            this.attrs[8] -= this.attrs[23];
                            break;
                        }
                        case 1: {
                            this.attrs[8] += this.attrs[23];
                            break;
                        }
                    }
                    // When the shared timer fires, the unit ticking at that moment re-picks left
                    // or right at random.
                    if (CombatUnit.moveTimer >= CombatUnit.moveInterval) {
                        CombatUnit.moveTimer = 0;
                        this.dirIndex = ImageLoader.randomRange(0, 1);
                        if (this.dirIndex == 0) {
                            this.attrs[16] = 0;
                        }
                        else {
                            this.attrs[16] = 1;
                        }
                    }
                    // getBounds()[0] and [2] are the left and right limits. Hitting one clamps x
                    // and turns the unit back.
                    if (this.attrs[8] <= Game.level.getBounds()[0]) {
                        this.attrs[8] = Game.level.getBounds()[0];
                        if (this.attrs[16] == 0) {
                            this.attrs[16] = 1;
                            this.facingDir = 1;
                            this.dirIndex = 1;
                        }
                    }
                    if (this.attrs[8] >= Game.level.getBounds()[2]) {
                        this.attrs[8] = Game.level.getBounds()[2];
                        if (this.attrs[16] == 1) {
                            this.facingDir = 0;
                            this.attrs[16] = 0;
                            this.dirIndex = 0;
                        }
                    }
                    // The post-increment means attrs[31] = 3 fires on the fourth tick. The zone
                    // check affects only whether tryAttack runs, not the reset.
                    if (this.actTimer++ >= this.attrs[31]) {
                        if (ImageLoader.contains(this.attrs[8], this.attrs[9], Game.zone)) {
                            this.tryAttack();
                        }
                        this.actTimer = 0;
                        break;
                    }
                    break;
                }
                // State 3 launches a Missile on each key frame until its animation ends, then
                // returns to the start state.
                case 3: {
                    if (this.isAnimationDone()) {
                        this.applyStartState();
                    }
                    else if (this.isKeyFrame()) {
                        Missile.launch(this);
                    }
                    break;
                }
                case 4: {
                    if (this.isAnimationDone()) {
                        this.applyStartState();
                    }
                    break;
                }
                // The hit state lasts until its animation finishes.
                case 5: {
                    onIdle();
                    break;
                }
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    if (this.isAnimationDone()) {
                        this.applyStartState();
                        this.hitCount = 0;
                        this.subCount = 0;
                        break;
                    }
                    // For attrs[26] = 4, the first five key frames each fire five volleys, 25 in
                    // all. Later key frames in the same animation fire nothing.
                    if (this.attrs[26] == 4) {
                        if (this.isKeyFrame()) {
                            ++this.hitCount;
                            this.subCount = 0;
                            if (this.hitCount > 0 && this.hitCount <= 5) {
                                for (int shot = 0; shot < 5; ++shot) {
                                    ++this.subCount;
                                    Shell.spawnVolley((short) 0, this);
                                }
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    else if (this.isKeyFrame()) {
                        Shell.spawnVolley((short) 0, this);
                        break;
                    }
                    break;
                }
                case 11:
                case 12:
                case 13: {
                    // Explode runs every tick while in a death state. Its isAnimationDone guard and flag
                    // 8192 limit the rewards.
                    this.explode();
                    break;
                }
            }
            // While wasHit is false, the unit adds its score to frameInfo[1] on every free-mode
            // key frame.
            if (this.isKeyFrame()) {
                if (!wasHit) {
                    frameInfo[1] += getScore();
                }
            }
        }
        return false;
    }
    @Override
    public void onIdle()
    {
        if (isAnimationDone())
        {
            applyStartState();
        }
    }
    @Override
    public void explode()
    {
        // Rewards are given once the death animation finishes. Flag 8192, set below, blocks
        // further damage.
        if (isAnimationDone())
        {
            // attrs[56] is the chance of dropping the item blueprint found by Creature.creatureType.
            if (ImageLoader.chance(attrs[56]))
            {
                final Actor actor = Game.getActor(Creature.creatureType);
                // A blueprint that is not an Enemy is reported on the console and nothing drops.
                if (actor instanceof Enemy)
                {
                    final Enemy enemy = (Enemy) Game.spawnCopy(actor, false);
                    if (enemy != null)
                    {
                        enemy.setPosition(attrs[8], attrs[9]);
                    }
                }
                else
                {
                    System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
                }
            }
            if (ImageLoader.chance(10))
            {
                // The weights are passed in fresh arrays. With rolls 1–100, pickup type 3 comes
                // from 51–100, type 1 from 21–50 and type 2 from 1–20.
                Pickup.spawn(this, (short) pickWeighted(new short[]{1, 2, 3}, new short[]{30, 20, 50}));
            }
            // A running combo grows by one. Otherwise the combo starts at 1. Both branches restart
            // comboTimer.
            if (Game.comboLevel > 0)
            {
                Game.comboActive = true;
                Game.comboLevel++;
                Game.comboTimer = 0;
            }
            else
            {
                Game.comboLevel = 1;
                Game.comboTimer = 0;
                Game.comboActive = true;
            }
            // Score counts only kills beyond the first in a combo. With attrs[26] = 2 and combo
            // 3, score gains 40 and gold gains 60. The first kill adds 0 score.
            Game.score += attrs[26] * 10 * Game.comboLevel - attrs[26] * 10;
            // Gold counts every kill, including the first: attrs[26] = 2 at combo 1 gives 20.
            Game.gold += attrs[26] * 10 * Game.comboLevel;
            Game.killCount++;
            // Flag 8192 marks the unit as exploded. takeDamage and the HUD path check it.
            setFlag(8192);
            // Clears flags 16 and 8 on the unit once it has exploded.
            clearFlag(16);
            clearFlag(8);
        }
        // Runs on every call, including before the animation ends. It moves with the current frame
        // offset and the offset that setState saved in vars[1].
        move(attrs[15], currentFrameOffset(), vars[1]);
    }
    @Override
    public final void updateMove()
    {
        // When inRange is set, the unit stops any movement and returns to idle state 0.
        if (inRange)
        {
            setState((short) 0);
            return;
        }
        // moveDir 0 idles the unit, 1–8 move it along attrs[15], and 9–16 switch it to walking
        // state 1.
        switch (moveDir)
        {
            case 0: {
                setState((short) 0);
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                if (attrs[15] != facingDir) {
                    syncState();
                    resetTimers();
                }
                move(attrs[15], vars[1], vars[1]);
                break;
            }
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16: {
                setState((short) 1);
                break;
            }
        }
    }

    @Override
    public final void updateAttack() {
        // The horizontal gap is checked first, so a vertical direction (3 for below, 2 for above)
        // is chosen only once x equals targetX. When x and y both equal the target, the direction
        // is 1.
        int direction;
        if (attrs[8] < targetX) {
            direction = 1;
        } else if (attrs[8] > targetX) {
            direction = 0;
        } else if (attrs[9] < targetY) {
            direction = 3;
        } else if (attrs[9] > targetY) {
            direction = 2;
        } else {
            direction = 1;
        }
        // Turns only when the direction changes, updating the mirror and animation state at the
        // same time.
        if (direction != attrs[15]) {
            face((short) direction);
            mirror = mirrorFor((short) direction);
            syncState();
        }
        // Each failed move adds one to blockedTicks.
        if (!move(attrs[15], 0, 0)) {
            ++blockedTicks;
        }
        // Snaps to the target when the unit has passed it. Example: facing 1 with curX 105 and
        // targetX 100 sets x to 100.
        switch (attrs[15]) {
            case 0: {
                if (curX < targetX) {
                    attrs[8] = targetX;
                    break;
                }
                break;
            }
            case 1: {
                if (curX > targetX) {
                    attrs[8] = targetX;
                    break;
                }
                break;
            }
            case 2: {
                if (curY < targetY) {
                    attrs[9] = targetY;
                    break;
                }
                break;
            }
            case 3: {
                if (curY > targetY) {
                    attrs[9] = targetY;
                    break;
                }
                break;
            }
        }
        // The move ends after 4 ticks where move fails or on reaching the target. A pending
        // hit is consumed only once, because flag 2048 is cleared at the same time.
        if (blockedTicks >= 4 || (attrs[8] == targetX && attrs[9] == targetY)) {
            // On finishing, the unit idles and turns to nextDir.
            setState((short) 0);
            face(nextDir);
            mirror = mirrorFor(nextDir);
            syncState();
            if (hasFlag(2048)) {
                clearFlag(2048);
                --pendingMoves;
            }
        }
    }
}
