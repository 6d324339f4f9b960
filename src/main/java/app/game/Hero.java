/*
 * Drives the player character. Each update reads key presses and matches them against per-row key
 * sequences in skillSlotTable and skillKeyCodes. It reduces the result to one actionState code,
 * which sets facing and mirroring and feeds the action-state switch in update and updateIdle,
 * which calls setState. Stats come from level growth polynomials plus equipped item stats, flat
 * bonuses and active StatusEffects in recalcStats, and level-ups are detected while rendering.
 * Equipment lives in the inventory table and stackable items in backpack, both keyed by the String
 * form of an item id, beside the static equipSlots and quickSlots arrays. load replaces params and
 * must run before recalcStats or any other stat read; the static fields are shared by every Hero
 * instance.
 */
package app.game;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.billing.Billing;

public final class Hero extends Actor
{
  static int hitCount;
  static int stepCount;
  /**
   * While positive, render eases the second HUD anchor (hudX2, hudY2) toward the camera each
   * frame.
   */
  public static int effectTimer;
  static boolean isBusy;
  /**
   * One-shot request: render clears it and draws the digits of attackPower / 50 once, skipping the
   * draw when that value is 0.
   */
  static boolean showLevel;
  /**
   * Held until the ScreenEffect in slot 5 has finished; render then calls Game.triggerEvent(2,
   * 400) and clears it.
   */
  static boolean pendingPopup;
  static boolean isLocked;
  /**
   * Counts rendered frames since the last level-up check; levelUpFlag is cleared only after at
   * least one frame has passed and no dialog effect is running.
   */
  static int framesSinceRespawn;
  static int tickCount;
  public static int killCount;
  public static final int[] EMPTY_INTS = new int[0];
  public static Item currentWeapon = null;
  /**
   * Animation ids chosen by applySkillEffect: the row is attrs[3] plus seven times the weapon
   * group, and the column is animFrames for that action. The five-entry rows sit at positions 5
   * and 6 of each group of seven, matching actions 5 and 6, whose animFrames entry holds an aim
   * index 0..4.
   */
  public static final short[][] skillSlots = {{15}, {16}, {17}, {18}, {19}, {21, 23, 25, 27, 29}, {20, 22, 24, 26, 28},
      new short[1], {1}, {2}, {3}, {4}, {6, 8, 10, 12, 14}, {5, 7, 9, 11, 13}, {30}, {31}, {32}, {33}, {34},
      {36, 38, 40, 42, 44}, {35, 37, 39, 41, 43}, {45}, {46}, {47}, {48}, {49}, {51, 53, 55, 57, 59},
      {50, 52, 54, 56, 58}};
  public static short stage = 3;
  /** The bag of owned items, and the quick slots, one per weapon class (Item stats[3]). */
  public static Item[] equipSlots = new Item[18];
  public static Item[] quickSlots = new Item[4];
  public static int nextDropId = 0;
  public static int itemCount = 0;
  public static int lastRoll = 0;
  /**
   * Flat additions applied by recalcStats to params[3], [5], [6] and [7], after the
   * growth-percentage scaling but before the status-effect scaling.
   */
  public static int[] bonusStats = new int[4];
  public static short defaultSpeed = 10;
  public static short defaultLevel = 0;
  /**
   * Only entries 3, 5, 6 and 7 are read, by recalcStats, as extra flat or percentage amounts.
   */
  public static short[] baseStats = new short[12];
  public static int tempCount = 0;
  public static short maxLevel = 99;
  public static boolean skipUpdate = false;
  public static boolean pauseMenu = false;
  public static boolean canMove = true;
  public static byte mode = 0;
  public static boolean initialized = false;
  public static boolean dead = false;
  private static final int HIT_BOX_SIZE = UiTheme.wideCharWidth * 3;
  // column indices into skillSlotTable
  public static int STEP_INDEX = 0;
  /**
   * Higher values win when two completed rows compete in updateSkills; ties keep the earlier row.
   */
  public static int PRIORITY_INDEX = 1;
  /**
   * Frames counted since a row last advanced; updateSkills resets the row when it reaches a
   * multiple of the period column.
   */
  public static int COUNTER_INDEX = 2;
  /**
   * 1 marks a hold row that stays fired while its last key still tests pressed; other rows fire
   * for one frame and reset.
   */
  public static int TYPE_INDEX = 3;
  /**
   * The actionState value produced when the row's whole key sequence has been matched.
   */
  public static int RESULT_INDEX = 4;
  /**
   * Timeout in frames for a partly entered sequence; must be non-zero, since it is used as a
   * modulus.
   */
  public static int PERIOD_INDEX = 5;
  /**
   * While set, setState ignores new actions and only spawns volleys on key frames until the
   * current animation ends.
   */
  public static boolean inSkillMode = false;
  public static boolean inMenuMode = false;
  public static int gaugeSteps = 50;
  public static final String[] EQUIP_MESSAGES = {"\u88c5\u5907\u6210\u529f!", "\u7b49\u7ea7\u4e0d\u591f!",
      "\u8fd9\u662f\u5176\u5b83\u804c\u4e1a\u7684\u88c5\u5907!",
      "\u8fd9\u4ef6\u88c5\u5907\u4f60\u5df2\u7ecf\u7a7f\u4e0a\u4e86!"};
  public static final String[] USE_MESSAGES = {"\u4f7f\u7528\u6210\u529f!", "\u6ca1\u6709\u6b64\u7269\u54c1!",
      "\u9b54\u6cd5\u503c\u5df2\u6ee1!", "\u751f\u547d\u503c\u5df2\u6ee1!", "\u4f53\u529b\u503c\u5df2\u6ee1"};
  public static boolean bonusGranted = false;
  public static boolean bootstrapDone = false;
  int lastSlot;
  int prevSlot;
  public int experience;
  public int nextLevelExperience;
  public short posX;
  public short posY;
  int targetX;
  int targetY;
  int targetIndex;
  public int attackTick;
  int prevActionState;
  public short groundY;
  public boolean isJumping;
  public short jumpVelocity;
  public short jumpAccel;
  boolean levelUpFlag;
  public String nameText;
  public int hudX;
  public int hudY;
  public int hudX2;
  public int hudY2;
  boolean hasMonsterPanel;
  boolean hasNpcPanel;
  boolean hasDialog;
  boolean isTeleporting;
  public int startGold;
  public int elapsedTime;
  public boolean inShop;
  public short[] statSnapshot;
  public int actionState;
  public boolean isReversing;
  public int subState;
  public int attackPower;
  public int targetId = -1;
  /**
   * Separate from params[2]: takeDamage and the regeneration in action 3 work on hp, and load sets
   * both hp and maxHp from statSnapshot[6].
   */
  public int hp = 0;
  public int maxHp = 0;
  public int[] passiveLevels = new int[5];
  public boolean[] unlockedFlags = new boolean[30];
  /**
   * Item id per equipment position, -1 for empty; recalcStats looks each non-empty id up in
   * inventory.
   */
  public int[] equippedIds = new int[6];
  /**
   * Added to skillBonus to form the action requested by actionState 19..22 in updateIdle.
   */
  public short[] skillLevels = {-1, -1, -1, -1};
  public short[] skillBonus = new short[4];
  public final int maxSlots;
  public int cooldown;
  /**
   * Title ids stored as Strings; addTitle keeps each id at most once.
   */
  public Vector messages;
  public SkillEntry[] skillEntries;
  short[] baseSpeeds;
  /**
   * Rebuilt as a new array on every recalcStats; growth entry 11 is not stored here but goes to
   * nextLevelExperience.
   */
  public short[] derivedStats;
  /**
   * recalcStats adds only entries 0 and 1 of this array.
   */
  public short[] statBonuses;
  public short facingDirection;
  /**
   * Current animation column per action, one entry for each of the 7 actions; entries 5 and 6 hold
   * the aim index picked in setState.
   */
  public short[] animFrames;
  int frameCount;
  int idleCounter;
  int waitTimer;
  public boolean isMoving;
  boolean useLastAttack;
  boolean invincible;
  int comboCount;
  public short[] equipStats;
  public short[] weaponStats;
  public short[] armorStats;
  /**
   * render advances and draws the gauge only while gaugeFill % 50 is below 49, so the starting
   * value 49 keeps it hidden until something lowers it.
   */
  public int gaugeFill;
  /**
   * One key sequence per row of skillSlotTable; update advances a row when the key at its current
   * step tests pressed.
   */
  public int[][] skillKeyCodes;
  /**
   * Six columns per row, named by the *_INDEX fields; the step column is -2 for an untracked row,
   * -1 once the sequence is complete, and otherwise the index of the next expected key.
   */
  public int[][] skillSlotTable;
  int lastSkill;
  public boolean isGameOver;
  /**
   * inventory holds equipment and backpack holds stacked items, each keyed by the String form of
   * the item id; quickSlotMap starts with capacity 2.
   */
  public Hashtable inventory;
  public Hashtable backpack;
  public Hashtable quickSlotMap;
  public Companion companion;
  public int jobLevel;
  boolean canHit;
  public int targetSlot;
  public int lastTarget;
  public int lastState;
  private int counter;

  /**
   * Sets per-instance defaults only; the static fields keep whatever values earlier instances
   * left.
   */
  public Hero() {
    maxSlots = 2;
    cooldown = -1;
    messages = new Vector();
    skillEntries = null;
    baseSpeeds = null;
    derivedStats = new short[12];
    statBonuses = new short[12];
    facingDirection = 0;
    animFrames = new short[7];
    // Starts one behind the current game tick, so the first update brings it level with Game.tick.
    frameCount = (int)(Game.tick - 1L);
    idleCounter = 0;
    waitTimer = 0;
    isMoving = false;
    useLastAttack = false;
    invincible = false;
    comboCount = 0;
    equipStats = new short[2];
    weaponStats = new short[2];
    armorStats = new short[2];
    gaugeFill = 49;

    // Row 0 has no keys. Rows 1 to 8 need a single key, and rows 9 to 12 need the same key matched
    // twice. Rows 7 and 8 share a key and differ only in the type column.
    skillKeyCodes = new int[13][];
    skillKeyCodes[0] = new int[0];
    skillKeyCodes[1] = new int[] { 32 };
    skillKeyCodes[2] = new int[] { 128 };
    skillKeyCodes[3] = new int[] { 2048 };
    skillKeyCodes[4] = new int[] { 8192 };
    skillKeyCodes[5] = new int[] { 16384 };
    skillKeyCodes[6] = new int[] { 32768 };
    skillKeyCodes[7] = new int[] { 262656 };
    skillKeyCodes[8] = new int[] { 262656 };
    skillKeyCodes[9] = new int[] { 260, 260 };
    skillKeyCodes[10] = new int[] { 1032, 1032 };
    skillKeyCodes[11] = new int[] { 65, 65 };
    skillKeyCodes[12] = new int[] { 4098, 4098 };

    skillSlotTable = new int[13][];
    // Step -2 keeps row 0 out of matching and resetting; its priority -1 is what any fired row is
    // compared against first.
    skillSlotTable[0] = new int[] { -2, -1, 0, 1, 0, 1 };
    skillSlotTable[1] = new int[] { 0, 1, 0, 0, 19, 6 };
    skillSlotTable[2] = new int[] { 0, 1, 0, 0, 20, 6 };
    skillSlotTable[3] = new int[] { 0, 1, 0, 0, 21, 6 };
    skillSlotTable[4] = new int[] { 0, 1, 0, 0, 22, 6 };
    skillSlotTable[5] = new int[] { 0, 1, 0, 0, 30, 6 };
    skillSlotTable[6] = new int[] { 0, 1, 0, 0, 31, 6 };
    // Rows 7 and 8 have priority 2, above every other row, and both yield action 18; row 8 is the
    // hold variant that updateSkills gates on Game.pickupEnabled.
    skillSlotTable[7] = new int[] { 0, 2, 0, 0, 18, 1 };
    skillSlotTable[8] = new int[] { 0, 2, 0, 1, 18, 1 };
    skillSlotTable[9] = new int[] { 0, 1, 0, 1, 11, 6 };
    skillSlotTable[10] = new int[] { 0, 1, 0, 1, 12, 6 };
    skillSlotTable[11] = new int[] { 0, 1, 0, 1, 9, 6 };
    skillSlotTable[12] = new int[] { 0, 1, 0, 1, 10, 6 };

    lastSkill = -1;
    isGameOver = false;
    inventory = new Hashtable();
    backpack = new Hashtable();
    quickSlotMap = new Hashtable(2);
    companion = null;
    jobLevel = 1;
    canHit = true;
    targetSlot = -1;
    lastTarget = -1;
    lastState = -2;
    counter = 0;
  }

  /**
   * Collects at most one drop per call, the first in Companion.drops that touches the hero, and
   * stops right after removing it so the loop index never runs past a shifted element.
   */
  private boolean collectDrop()
  {
    boolean consumed = false;
    for (int i = 0; i < Companion.drops.size(); i++) {
      Creature item = (Creature)Companion.drops.elementAt(i);
      if ((item != null) && (item.isTouching(this))) {
        item.collect(Game.hero);
        Companion.drops.removeElementAt(i);
        consumed = true;
        break;
      }
    }
    return consumed;
  }

  /**
   * Computes this frame's actionState. Direct keys give codes 1..4. Completed sequences then
   * override: the first fired row replaces a zero code, and a later fired row replaces it only
   * with a strictly higher priority. Unfinished rows count toward their timeout.
   */
  private void updateSkills()
  {
    prevActionState = actionState;
    // Outside game state 4 no input is read and no sequence times out.
    if (Game.state != 4) {
      actionState = 0;
    }
    else {
      actionState = 0;
      // A positive waitTimer swallows input one frame at a time.
      if (waitTimer > 0) {
        waitTimer -= 1;
      }
      else {
        if (Keys.isPressed(65)) {
          actionState = 1;
        }
        else if (Keys.isPressed(4098)) {
          actionState = 2;
        }
        else if (Keys.isPressed(260)) {
          actionState = 3;
        }
        else if (Keys.isPressed(1032)) {
          actionState = 4;
        }
        // Starts at row 0, whose priority of -1 lets the first fired row always win.
        int highestPriorityIdx = 0;
        for (int i = 0; i < skillSlotTable.length; i++) {
          if (skillSlotTable[i][STEP_INDEX] == -1) {
            if (actionState == 0) {
              actionState = skillSlotTable[i][RESULT_INDEX];
              // A one-shot row, or a hold row whose last key is released, gives its result for
              // this frame and is reset so it must be entered again.
              if ((skillSlotTable[i][TYPE_INDEX] != 1) || (!Keys.isPressed(skillKeyCodes[i][(skillKeyCodes[i].length - 1)]))) {
                // Result 18 from a hold row is dropped to 0 when Game.pickupEnabled is false; the
                // one-shot row 7 is not gated.
                if ((!Game.pickupEnabled) && (skillSlotTable[i][TYPE_INDEX] == 1) && (skillSlotTable[i][RESULT_INDEX] == 18)) {
                  actionState = 0;
                }
                resetSkill(i);
                highestPriorityIdx = i;
                continue;
              }
              // A hold row still held keeps its -1 step and keeps firing on later frames, except
              // for result 18 while pickup is disabled, which is cleared and reset.
              if ((!Game.pickupEnabled) && (skillSlotTable[i][RESULT_INDEX] == 18)) {
                actionState = 0;
                resetSkill(i);
                highestPriorityIdx = i;
                continue;
              }
            }
            else {
              if (skillSlotTable[i][PRIORITY_INDEX] <= skillSlotTable[highestPriorityIdx][PRIORITY_INDEX]) {
                continue;
              }
              // The losing row is reset so it does not fire again next frame.
              resetSkill(highestPriorityIdx);
              actionState = skillSlotTable[i][RESULT_INDEX];
              if ((skillSlotTable[i][TYPE_INDEX] != 1) || (!Keys.isPressed(skillKeyCodes[i][(skillKeyCodes[i].length - 1)]))) {
                if ((!Game.pickupEnabled) && (skillSlotTable[i][TYPE_INDEX] == 1) && (skillSlotTable[i][RESULT_INDEX] == 18)) {
                  actionState = 0;
                }
                resetSkill(i);
                highestPriorityIdx = i;
                continue;
              }
              if ((!Game.pickupEnabled) && (skillSlotTable[i][RESULT_INDEX] == 18)) {
                actionState = 0;
                resetSkill(i);
                highestPriorityIdx = i;
                continue;
              }
            }
            highestPriorityIdx = i;
          }
          else if (skillSlotTable[i][STEP_INDEX] >= 0) {
            skillSlotTable[i][COUNTER_INDEX] += 1;
            if (skillSlotTable[i][COUNTER_INDEX] % skillSlotTable[i][PERIOD_INDEX] == 0)
              resetSkill(i);
          }
        }
      }
    }
  }

  /**
   * Returns 1 when stored, 0 when an earlier entry has the same id, and -1 when all 18 slots are
   * full. The scan stops at the first empty slot, so ids after a gap are not checked.
   */
  public static int registerItem(Item item) {
    int result = 0;
    for (int i = 0; i < equipSlots.length; i++) {
      if (equipSlots[i] == null) {
        equipSlots[i] = item;
        result = 1;
        return result;
      }
      if (item.getId() == equipSlots[i].getId()) {
        return result;
      }
    }
    result = -1;
    return result;
  }

  public static Hero notNull(Hero hero)
  {
    if (hero != null) {
      return hero;
    }
    return null;
  }

  /**
   * Evaluates the level polynomial for stat i of class params[20] at level params[0]. Each term is
   * divided by 100 and truncated separately; for example, coefficients 2, 0, 150, 1000 at level 10
   * give 20 + 0 + 15 + 10 = 45.
   */
  private int calcStat(int i)
  {
    short v = params[0];
    short cubic = Data.growthTable[params[20]][i][0];
    short square = Data.growthTable[params[20]][i][1];
    short linear = Data.growthTable[params[20]][i][2];
    short constant = Data.growthTable[params[20]][i][3];

    return cubic * (v * v * v) / 100 + square * (v * v) / 100 + v * linear / 100 + constant / 100;
  }

  /**
   * Index -1 resets every row. Rows marked -2 are never touched, so row 0 never enters matching.
   */
  private void resetSkill(int i)
  {
    if (i == -1) {
      for (int j = 0; j < skillSlotTable.length; j++) {
        if (skillSlotTable[j][STEP_INDEX] != -2) {
          skillSlotTable[j][STEP_INDEX] = 0;
          skillSlotTable[j][COUNTER_INDEX] = 0;
        }
      }
      return;
    }

    if (skillSlotTable[i][STEP_INDEX] != -2) {
      skillSlotTable[i][STEP_INDEX] = 0;
      skillSlotTable[i][COUNTER_INDEX] = 0;
    }
  }

  /** The quick slot holding an item of this kind, or -1. */
  public final int findItemSlot(short kind)
  {
    for (int i = 0; i < quickSlots.length; i++) {
      if ((quickSlots[i] != null) && (quickSlots[i].getKind() == kind)) return i;
    }
    return -1;
  }

  public static void onInit() {
  }

  public static void onPause() {
  }

  public static void onResume() {
  }

  @Override
  public final void applySkillEffect()
  {
    if (skillSlots[attrs[3]][0] >= 0) {
      // Rows come in groups of 7 actions, and currentWeapon.flags[3] picks the group. The column is
      // the current animation frame of that action. currentWeapon must be set whenever this branch
      // runs.
      super.setAnimation(skillSlots[(attrs[3] + currentWeapon.flags[3] * 7)][animFrames[attrs[3]]]);
    }
  }

  /**
   * Recomputes stats from scratch: growth values, equipped item stats with their bonus pairs,
   * statBonuses, then the derived params, flat bonuses and status effects. Modes 0 and 7 also
   * refill params[2] and params[4] to their new caps, while other modes keep the current values.
   */
  public final void recalcStats(byte mode)
  {
    derivedStats = new short[12];

    short level = params[0];

    for (int i = 0; i < 12; i++) {
      short cubic = Data.growthTable[params[20]][i][0];
      short square = Data.growthTable[params[20]][i][1];
      short linear = Data.growthTable[params[20]][i][2];
      short constant = Data.growthTable[params[20]][i][3];

      int value = cubic * (level * level * level) / 100 + square * (level * level) / 100 + level * linear / 100 + constant / 100;

      // Growth entry 11 is the experience needed for the next level, not a stat.
      if (i == 11) nextLevelExperience = value; else {
        derivedStats[i] = (short)value;
      }
    }

    // params[22..27] map equipment positions to equippedIds slots; load sets them to 0..5.
    // Each equipped id must be present in inventory and its stats array must have at least 12
    // entries.
    for (int i = 0; i < 6; i++) {
      short index = params[(22 + i)];
      int id = equippedIds[index];
      if (id != -1) {
        Item piece = (Item)inventory.get(String.valueOf(id));

        short[] base = piece.getStats();
        // The item's stats are copied so that adding bonuses never changes the item itself.
        short[] res = new short[base.length];

        for (int j = 0; j < res.length; j++) {
          res[j] = base[j];
        }
        // Bonuses are (stat index, amount) pairs; {4, 10, 9, 5} adds 10 to entry 4 and 5 to entry
        // 9.
        short[] plus = piece.bonuses;
        if (plus != null) {
          for (int j = 0; j < plus.length; j += 2) {
            short slot = plus[j];

            res[slot] = ((short)(plus[(j + 1)] + res[slot]));
          }
        }

        for (int j = 0; j < 12; j++) {
          derivedStats[j] += res[j];
        }
      }
    }

    // Only entries 0 and 1 receive statBonuses.
    for (int i = 0; 2 != i; i++) {
      derivedStats[i] += statBonuses[i];
    }

    // params[2] and params[4] are the current values paired with the caps params[3] and params[5];
    // changeHealth and addMana change the current ones.
    params[3] = ((short)(derivedStats[1] + baseStats[3]));
    params[5] = ((short)(derivedStats[3] + baseStats[5]));

    if ((mode == 0) || (mode == 7)) {
      params[2] = params[3];
    }

    params[6] = derivedStats[4];
    params[7] = derivedStats[5];

    // Percentage scaling by derivedStats[9]; for example, 200 with 15 becomes 200 + 30 = 230.
    params[6] += params[6] * derivedStats[9] / 100;

    params[7] += params[7] * (derivedStats[10] + baseStats[7]) / 100;

    params[8] = ((short)(derivedStats[6] + baseStats[6]));

    // params[13] is rebuilt from zero on each call, so an active effect does not pile up across
    // recalculations.
    params[13] = 0;

    // The flat bonuses come after the growth percentages, so they are not scaled by them, but they
    // are scaled by status effects 0 and 3 below.
    params[3] += bonusStats[0];
    params[5] += bonusStats[1];
    params[6] += bonusStats[2];
    params[7] += bonusStats[3];

    if (StatusEffects.active[0]) {
      params[6] = (short)(params[6] + StatusEffects.values[0] * params[6] / 100);
    }
    if (StatusEffects.active[1]) {
      params[13] += StatusEffects.values[1];
    }
    if (StatusEffects.active[2]) {
      params[8] += StatusEffects.values[2];
    }
    if (StatusEffects.active[3]) {
      params[7] += params[7] * StatusEffects.values[3] / 100;
    }
    // The refill is repeated after bonuses and effects so the current values match the final caps.
    if ((mode == 0) || (mode == 7)) {
      params[2] = params[3];
      params[4] = params[5];
    }

    // updateStatus runs before StatusEffects.refresh, on the freshly written params.
    updateStatus();
    StatusEffects.refresh();
  }

  @Override
  public final void changeHealth(int amount)
  {
    // The result is not capped at params[3] here.
    if (amount != 0) {
      params[2] += amount;

      Game.floatingTexts.addElement(new Message(0, amount, attrs[8], attrs[9]));
      updateStatus();
    }
  }

  /**
   * Negative amounts are applied to the gold total too, but only gains show a floating text.
   */
  public final void gainGoldAndNotify(int amount, Creature killer)
  {
    addMoney(amount);

    if (amount > 0)
      Game.floatingTexts.addElement(new Message(3, "+ " + amount + "gold", attrs[8], attrs[9], killer));
  }

  @Override
  public final void render(Graphics g, int cameraX, int cameraY)
  {
    // attrs[16] is passed to drawWith as the attrs[16] == 0 flag below.
    if ((Game.focusActor != null) && (Game.focusActor.attrs[18] == 1)) {
      attrs[16] = 1;
    }

    if (params[40] <= 0)
    {
      ScreenEffect.slots[1] = null;
    }

    // Play time goes both to elapsedTime and to the current save slot's total;
    // SaveData.currentSlot counts from 1.
    int frameTime = Game.frameDuration;
    elapsedTime += frameTime;
    int[] playTimes = SaveData.playTimes;
    int slot = SaveData.currentSlot - 1;
    playTimes[slot] = frameTime + playTimes[slot];

    // When not inShop the hero is drawn here and the method returns; in the shop the parent render
    // runs instead.
    if (!inShop) {
      if ((equippedIds[5] != -1) &&
        (inventory.get(String.valueOf(equippedIds[5])) != null)) {
        // No drawing at all happens this frame while the current sprite slot is empty.
        if (Game.sprites[Game.spriteIndex] == null) return;

        int offset = attrs[15] == 0 ? 40 : -40;

        // Because + binds tighter than >>, the whole sum is shifted, so the anchor closes about a
        // quarter of the gap to a point offset beside the camera; from hudX 0 with cameraX 100 and
        // offset 40 it moves (143) >> 2 = 35.
        hudX += (hudX < cameraX ? offset + (cameraX - hudX + 3) >> 2 : offset + (cameraX - hudX - 3) >> 2);
        hudY += (hudY < cameraY ? cameraY - hudY + 3 - 10 >> 2 : cameraY - hudY - 3 - 10 >> 2);
      }

      // Same easing for the second anchor, aimed 30 above the camera instead of 10.
      if (effectTimer > 0) {
        int offset = attrs[15] == 0 ? 40 : -40;

        hudX2 += (hudX2 < cameraX ? offset + (cameraX - hudX2 + 3) >> 2 : offset + (cameraX - hudX2 - 3) >> 2);
        hudY2 += (hudY2 < cameraY ? cameraY - hudY2 + 3 - 30 >> 2 : cameraY - hudY2 - 3 - 30 >> 2);
      }

      CompositeSprite sprite = getSprite();
      if (sprite != null) {
        sprite.drawWith(g, attrs[7], frameInfo[0], cameraX, cameraY, attrs[16] == 0, tint);

        // Flag 8192 hides the label; the same flag also blocks takeDamage and isTargetable.
        if (!hasFlag(8192)) {
          drawLabel(g, cameraX, cameraY - 50);
        }

        // Level-up is handled while rendering. Stats are computed at the old and the new level,
        // and only the difference is added. This keeps equipment and bonus contributions already
        // in params.
        if (experience >= nextLevelExperience) {
          // One level per check, capped at 100: level 99 gives 1 and reaches 100, and level 100
          // gives 0 and shows the top-level message.
          int ups = params[0] + 1 > 100 ? 100 - params[0] : 1;
          if (ups != 0) {
            short[] before = new short[12];
            for (int i = 0; i < 12; i++) {
              // Entry 11 is the experience threshold, so it has no "before" value.
              if (i != 11) {
                before[i] = ((short)calcStat(i));
              }
            }
            params[0] += ups;

            short[] after = new short[12];
            for (int i = 0; i < 12; i++) {
              int value = calcStat(i);
              if (i == 11) {
                nextLevelExperience = value;
              }
              else {
                after[i] = ((short)value);
              }
            }

            // Each stat gains only the growth difference between the two levels.
            params[34] += after[8] - before[8];
            params[3] += after[1] - before[1];
            params[5] += after[3] - before[3];
            params[6] += after[4] - before[4];
            params[7] += after[5] - before[5];

            // The growth percentage difference scales the already-raised value; a gain of 2 on 300
            // adds 6.
            params[6] += params[6] * (after[9] - before[9]) / 100;

            params[7] += params[7] * (after[10] - before[10]) / 100;

            params[8] += after[6] - before[6];

            params[41] = ((short)(after[7] - before[7] + params[41]));

            // Experience restarts at 0, so any excess over the threshold is not carried to the
            // next level.
            experience = 0;
            params[11] = ((short)(ups + params[11]));
            Game.levelUpTimer = 0;
            levelUpFlag = true;

            // Mode 0 also refills params[2] and params[4] to their caps at the new level.
            recalcStats((byte)0);
          }
          else {
            Game.showMessage("Top level");
          }

          framesSinceRespawn = 0;
        }

        hasDialog = ((ScreenEffect.slots[0] != null) && (!ScreenEffect.slots[0].isFinished()));

        // levelUpFlag stays set while the slot 0 dialog effect runs and is cleared on the first
        // later frame without one.
        if ((levelUpFlag) && (!hasDialog) && (framesSinceRespawn != 0)) {
          levelUpFlag = false;
        }
        framesSinceRespawn += 1;

        if (showLevel) {
          showLevel = false;

          // Each digit is drawn as glyph digit + 20, right-aligned at 615 with 15 pixels per
          // digit; "12" puts glyph 21 at 585 and glyph 22 at 600.
          String text = String.valueOf(attackPower / 50);

          if (attackPower / 50 != 0)
            for (int i = 0; i < text.length(); i++)
              ScreenEffect.show(Game.spriteIndex, (short)(text.charAt(i) + 20 - 48), 615 - (text.length() - i) * 15);
        }
        hasNpcPanel = ((ScreenEffect.slots[5] != null) && (!ScreenEffect.slots[5].isFinished()));

        // The event fires once, only after the slot 5 effect has finished.
        if ((pendingPopup) && (!hasNpcPanel)) {
          Game.triggerEvent(2, 400);
          pendingPopup = false;
        }

        hasMonsterPanel = ((ScreenEffect.slots[2] != null) && (!ScreenEffect.slots[2].isFinished()));

        // Advances one step per frame up to 49. The red and yellow lines start at 553 + fill * 71
        // / 50 and shrink from 71 pixels; fill 25 gives x 588 and width 36.
        if (gaugeFill % 50 < 49) {
          gaugeFill += 1;
          g.drawImage(Game.gaugeImage, 628, 93, 10);
          g.setColor(16769536);
          g.fillRect(gaugeFill * 71 / 50 + 553, 92, 71 - gaugeFill * 71 / 50, 1);
          g.setColor(16719360);
          g.fillRect(gaugeFill * 71 / 50 + 553, 93, 71 - gaugeFill * 71 / 50, 1);
        }
        // Tier from attackPower / 50: 200 or more gives 100, 150 gives 50, 100 gives 30, 50 gives
        // 10, 20 gives 5, below that 0; attackPower 5000 gives 100, hence 30.
        int m = attackPower / 50;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u653b\u51fb\u529b+");
        int damageInt = 0;
        if (m >= 200)
          damageInt = 100;
        else if (m >= 150)
          damageInt = 50;
        else if (m >= 100)
          damageInt = 30;
        else if (m >= 50)
          damageInt = 10;
        else if (m >= 20)
          damageInt = 5;

        if (damageInt != 0) buffer.append(damageInt);
        buffer.append("%");
        // The prefix and "%" make five characters, so the panel is drawn only when a tier value
        // was appended.
        if (buffer.length() != 5) {
          int w = buffer.length() * SmallText.charWidth;
          int defX = 635 - w;
          Painter.drawPanel(g, defX, w, UiTheme.fontHeight);
          SmallText.drawString(g, buffer.toString(), defX + w / 2, UiTheme.fontHeight / 2 + 98, 3, 7729884);
        }
        // The game-over notice is drawn over the hero; both paths return here.
        if (isGameOver) {
          Painter.drawNotice(g, nameText);
          return;
        }
      }
      return;
    }
    super.render(g, cameraX, cameraY);
  }

  @Override
  public final void setState(short action)
  {
    // Negative actions, such as an unlearned skill slot, leave the state unchanged.
    if (action < 0) {
      return;
    }
    // Volleys spawn on key frames whose layer is 7, using the frame priority plus
    // Settings.shellBase as the id. When the animation ends, attrs[3] is set to 0 directly,
    // without the rest of setState.
    if (inSkillMode) {
      if ((isKeyFrame()) && (Game.sprites[attrs[6]].getLayer(attrs[7], frameInfo[0]) == 7))
      {
        Shell.spawnVolley((short)(Game.sprites[attrs[6]].getPriority(attrs[7],
          frameInfo[0]) + Settings.shellBase), this);
      }

      if (isAnimationDone()) {
        inSkillMode = false;
        attrs[3] = 0;
      }

      return;
    }

    // onActionChange runs while attrs[3] still holds the old action; previousAction is then taken
    // from it before the new action is written.
    requestedAction = action;
    originalAction = attrs[3];
    onActionChange();
    previousAction = attrs[3];
    attrs[3] = action;
    actionTimer = 0;
    syncState();
    applyDirection();

    // Leaving action 0 or 1 clears subState.
    switch (previousAction) {
    case 0:
      subState = 0;
      break;
    case 1:
      subState = 0;
      break;
    default:
      break;
    }

    // Entering action 5 or 6 clears combo progress and lastSkill.
    switch (attrs[3]) {
    case 5:
      comboCount = 0;
      subState = 0;
      lastSkill = -1;
      break;
    case 6:
      comboCount = 0;
      subState = 0;
      lastSkill = -1;
      break;
    default:
      break;
    }

    isTeleporting = false;

    // Action 6 aims at Shell.targetPos, shifted by Game.scrollX. The truncated integer ratio dy /
    // dx is compared with tan 45 degrees (1) and tan 75 degrees (about 3.73) to pick index 0, 1 or
    // 2, and attrs[15] decides which side maps to 0/1 versus 4/3.
    if (attrs[3] == 6)
    {
      if (attrs[8] > Shell.targetPos[0] + Game.scrollX)
      {
        // Integer division truncates: dy 30 with dx 20 gives 1, which is within the first band,
        // while dy 50 with dx 20 gives 2, which falls in the second.
        if ((attrs[9] - Shell.targetPos[1]) / (attrs[8] -
          Shell.targetPos[0] - Game.scrollX) <= Math.tan(0.7853981633974483D))
        {
          if (attrs[15] == 1) {
            animFrames[6] = 4;
            facingDirection = 4;
          } else {
            animFrames[6] = 0;
            facingDirection = 0;
          }
        }
        else if ((attrs[9] - Shell.targetPos[1]) / (attrs[8] -
          Shell.targetPos[0] - Game.scrollX) <= Math.tan(1.3089969389957472D)) {
          if (attrs[15] == 1) {
            animFrames[6] = 3;
            facingDirection = 3;
          } else {
            animFrames[6] = 1;
            facingDirection = 1;
          }
        }
        else {
          animFrames[6] = 2;
          facingDirection = 2;
        }
      }
      else {
        // Nudges the target one unit when it is directly above or below, so the divisor below is
        // never 0.
        if (Shell.targetPos[0] + Game.scrollX - attrs[8] == 0) {
          Shell.targetPos[0] += 1;
        }
        if ((attrs[9] - Shell.targetPos[1]) / (Shell.targetPos[0] + Game.scrollX -
          attrs[8]) <= Math.tan(0.7853981633974483D)) {
          if (attrs[15] == 1) {
            animFrames[6] = 0;
            facingDirection = 0;
          } else {
            animFrames[6] = 4;
            facingDirection = 4;
          }
        }
        else if ((attrs[9] - Shell.targetPos[1]) / (Shell.targetPos[0] + Game.scrollX -
          attrs[8]) <= Math.tan(1.3089969389957472D)) {
          if (attrs[15] == 1) {
            animFrames[6] = 1;
            facingDirection = 1;
          } else {
            animFrames[6] = 3;
            facingDirection = 3;
          }
        }
        else {
          animFrames[6] = 2;
          facingDirection = 2;
        }
      }
    }
    else if (attrs[3] == 5) {
      // Action 5 keeps the aim from action 6, or restarts at column 0 when coming from idle.
      switch (previousAction) {
      case 0:
        animFrames[5] = 0;
        break;
      case 6:
        animFrames[5] = animFrames[6];
        break;
      default:
        break;
      }
    }
    else {
      animFrames[attrs[3]] = 0;
    }

    // Picks the animation for the new action and its current column.
    applySkillEffect();
  }

  public final void setMounted(boolean mounted)
  {
    // Mounting raises attrs[4], sets flags 16 and 8 that isTargetable needs, switches to sprite
    // layer 2, and centres the camera with the hero 320 by 192 from its corner.
    if (mounted) {
      attrs[4] = 100;

      inShop = true;
      setFlag(16);
      setFlag(8);

      attrs[6] = 2;
      setState((short)0);

      applySkillEffect();
      attrs[7] = 0;

      Game.follow(this, 15);

      Game.setCamera(attrs[8] - 320, attrs[9] - 192);
    } else {
      inShop = false;
      attrs[4] = 0;
      // The saved layer is restored only when positive; otherwise layer 0 is used.
      if (Game.savedLayer > 0) Game.hero.attrs[6] = Game.savedLayer; else {
        attrs[6] = 0;
      }
      setState((short)0);

      // The respawn point is reset to the first entry of Game.spawnPoints.
      spawnX = Game.spawnPoints[0][8];
      spawnY = Game.spawnPoints[0][9];

      System.out.println("111111:" + (int)spawnX);
    }
  }

  public final boolean removeItem(int id, int count)
  {
    // Returns false only when the id is not in backpack. Otherwise the stack count values[2] drops
    // by count, and the entry is removed once it reaches 0 or below.
    Item piece = (Item)backpack.get(String.valueOf(id));
    if (piece == null) {
      System.out.println("\u4e22\u5f03\u7684\u7269\u54c1\u4e0d\u5b58\u5728\uff0cid =  " + (id & 0xFFF));
      return false;
    }

    int left = piece.values[2] - count;
    if (left > 0)
      piece.values[2] = ((short)left);
    else {
      piece.values[2] = ((short)left);
      backpack.remove(String.valueOf(id));
    }
    return true;
  }

  public final boolean canTarget(Actor actor)
  {
    // A CombatUnit passes when vars[50] is 100, when it is a Monster or an Airstrike, or when its
    // attrs[9] is within 14 of groundY.
    if (actor instanceof CombatUnit) {
      if (((CombatUnit)actor).vars[50] == 100) {
        return true;
      }
      CombatUnit unit = (CombatUnit)actor;
      if ((actor instanceof Monster) || (actor instanceof Airstrike) || (Math.abs(groundY - unit.attrs[9]) <= 14)) {
        return true;
      }
    }
    // Every Airstrike passes this branch, whatever its stats or height.
    if (actor instanceof Airstrike) {
      if (((Airstrike)actor).stats[50] == 100) {
        return true;
      }
      Airstrike strike = (Airstrike)actor;
      if ((actor instanceof Airstrike) || (Math.abs(groundY - strike.attrs[9]) <= 14)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final boolean takeDamage(Actor attacker, int damage)
  {
    // Returns false, with no change, while flag 8192 is set or hp is already 0 or below; hp may go
    // negative.
    if ((hasFlag(8192)) || (hp <= 0)) return false;
    hp -= damage;
    // The tutorial flag is set the first time hp drops to 30 percent of maxHp or below; maxHp 200
    // gives 60.
    if ((hp <= maxHp * 30 / 100) && (Game.tutorialFlags[81] == 0)) {
      Game.tutorialFlags[81] = 1;
    }
    Game.refreshHud();
    if (hp <= 0) {
      // Death ends a shot in progress, since setState takes no action in skill mode.
      inSkillMode = false;
      setState((short)4);
    }
    return true;
  }

  public final boolean addItemCount(Item item, int count)
  {
    // Categories 2 and 3 are added one unit at a time as new kind-0 items built from values[1],
    // each merged through addItemToBag.
    if ((item.getCategory() == 3) || (item.getCategory() == 2)) {
      for (int i = 0; i < count; i++) {
        addItemToBag(Item.create((short)0, item.values[1]), false, null);
      }

      return true;
    }

    // Other items join the first isSame stack found; otherwise the given item object itself is
    // stored with count added to its values[2].
    Item stack = null;
    Enumeration keys = backpack.keys();

    while (keys.hasMoreElements()) {
      String s = (String)keys.nextElement();
      stack = (Item)backpack.get(s);
      if (Item.isSame(stack, item)) {
        stack.values[2] += count;
        return true;
      }
    }
    item.values[2] += count;
    backpack.put(String.valueOf(item.getUid()), item);

    return true;
  }

  public final boolean addNewItem(Item item, boolean withMessage)
  {
    // Uses the largest getUid among inventory items of the same kind; with none, it stays 0.
    int maxId = 0;
    Enumeration elements = inventory.elements();
    while (elements.hasMoreElements()) {
      Item existing = (Item)elements.nextElement();
      if (existing.getKind() == item.getKind()) {
        maxId = existing.getUid() > maxId ? (int)existing.getUid() : maxId;
      }
    }

    // values[3] grows by that largest uid plus 100, so with a largest uid of 230 it grows by 330,
    // and the item is stored under its new getUid.
    item.values[3] += maxId + 100;

    // Equipment is never stacked: each entry has a count of 1.
    item.values[2] = 1;
    inventory.put(String.valueOf(item.getUid()), item);

    if (withMessage) {
      Game.floatingTexts.addElement(new Message(5, item.getName(), attrs[8], attrs[9], null));
    }

    return true;
  }

  public final boolean addItemToBag(Item item, boolean withMessage, Creature src)
  {
    // Adds exactly one unit: it merges into the first isSame stack, or stores the item with its
    // values[2] raised by 1, showing the same message either way.
    Enumeration keys = backpack.keys();
    Item piece = null;
    String s = null;

    while (keys.hasMoreElements()) {
      s = (String)keys.nextElement();
      piece = (Item)backpack.get(s);
      if (Item.isSame(piece, item))
      {
        piece.values[2] += 1;

        if (withMessage) {
          Game.floatingTexts.addElement(new Message(4, item.getName(), attrs[8], attrs[9], src));
        }
        return true;
      }
    }

    item.values[2] += 1;
    backpack.put(String.valueOf(item.getUid()), item);

    if (withMessage) {
      Game.floatingTexts.addElement(new Message(4, item.getName(), attrs[8], attrs[9], src));
    }
    return true;
  }

  public final boolean attachCompanion(Companion comp) {
    // A companion already attached elsewhere is refused, and any current companion is detached
    // first.
    if ((comp == null) || (comp.attached)) return false;

    if (companion != null) detachCompanion();

    companion = comp;
    attachCompanionToScene();

    return true;
  }

  @Override
  public final void load()
  {
    // Runs once per game in mode 0, guarded by both flags. It creates weapon kind 9, puts it in
    // equipSlots and quickSlots[0], and sets starting settings and 1000 gold. It then saves to the
    // current slot so the flags are stored.
    if ((Game.gameMode == 0) && (!Billing.starterPackGranted) && (!bootstrapDone))
    {
      currentWeapon = Item.create((short)1, (short)9);

      ShopScreen.slotLevels[9] = 0;
      Settings.limits[2] = 1000;

      registerItem(currentWeapon);
      quickSlots[0] = currentWeapon;
      Settings.upgradeLevels[1] = 2;
      Settings.upgradeLevels[0] = 2;
      Settings.upgradeLevels[2] = 2;
      Game.gold = 1000;
      bootstrapDone = true;
      Billing.starterPackGranted = true;
      SaveData.save("RMS_SJF_SMS", SaveData.currentSlot);
    }

    // Copies attrs[15..28]; entry 6, taken from attrs[21], becomes both hp and maxHp.
    statSnapshot = new short[14];
    for (int i = 0; i < 14; i++) {
      statSnapshot[i] = attrs[(i + 15)];
    }

    hp = (maxHp = statSnapshot[6]);
    skipUpdate = false;
    pauseMenu = false;
    // params is replaced here, so earlier values are lost. The entries set below must come before
    // recalcStats reads them.
    params = new short[48];
    params[15] = attrs[23];
    params[16] = attrs[24];
    params[12] = attrs[25];
    params[17] = attrs[26];
    params[18] = attrs[27];
    // Entries 22 to 27 map equipment positions 0..5 one to one onto equippedIds.
    params[47] = 300;

    params[20] = 0;

    params[22] = 0;
    params[23] = 1;
    params[24] = 2;
    params[25] = 3;
    params[26] = 4;
    params[27] = 5;

    // Every equipment position starts empty, so recalcStats below adds only growth values.
    for (int i = 0; i < 6; i++) {
      equippedIds[i] = -1;
    }

    // params[1] is the move speed passed to move(); the shop sets it to 6 and setWaiting to 8.
    params[1] = 20;

    startGold = Game.money;

    skillEntries = new SkillEntry[7];
    baseSpeeds = new short[7];

    // Reads even entries 0..12 of the class's skill row, so that row needs at least 13 values.
    short[] speeds = Data.skillTable[params[20]];

    for (int i = 0; i < 7; i++) {
      skillEntries[i] = new SkillEntry(speeds[(i * 2)], i);
      baseSpeeds[i] = speeds[(i * 2)];
    }

    // Level must be set before recalcStats, which reads params[0].
    params[0] = 1;
    recalcStats((byte)0);
    attrs[3] = 0;
    desiredDirection = attrs[15];
    mirror = attrs[16];

    cooldown = -1;

    params[4] = params[5];

    params[2] = params[3];

    params[4] = params[5];

    // In game modes 0 and 1 money and crystals are set to fixed amounts on every load.
    if ((Game.gameMode == 0) || (Game.gameMode == 1)) {
      Game.money = 500000;
      Game.crystals = 500;
    }

    initialized = true;
  }

  public final void addTitle(int id)
  {
    // The membership test compares Strings by equals, so the same id is never stored twice.
    if (!messages.contains(String.valueOf(id))) {
      messages.addElement(String.valueOf(id));
    }
  }

  public final void addMana(int amount)
  {
    // Mana is raised without a cap.
    params[4] += amount;

    Game.floatingTexts.addElement(new Message(1, amount, attrs[8], attrs[9]));
    updateStatus();
  }

  @Override
  public final byte[][] getCollision()
  {
    return null;
  }

  public final void addExperience(int amount)
  {
    // Only accumulates; the level-up check happens in render.
    experience += amount;
  }

  @Override
  public final boolean isTargetable()
  {
    // Being a target needs flags 16 and 8, no flag 8192, an expired cooldown, and current hp not
    // equal to -1.
    return ((params == null) || (params[2] != -1)) && (hasFlag(16)) && (hasFlag(8)) && (!hasFlag(8192)) && (cooldown <= 0);
  }

  @Override
  public final void addMoney(int val)
  {
    Game.gold += val;
  }

  @Override
  public final boolean update()
  {
    // Once onDeath sets dead, update does nothing until dead is cleared.
    if (dead) return false;

    // The vertical position is forced to 334 at the start of every update.
    if (attrs[9] != 334) {
      attrs[9] = 334;
    }
    // In the shop only the four codes 1..4 are used, at speed 6. Code 0 returns before moving, and
    // the skill matching and action switch below are skipped.
    if (inShop) {
      params[1] = 6;

      updateSkills();

      switch (actionState) {
      case 0:
        return false;
      case 1:
        attrs[7] = 0;
        desiredDirection = 2;
        break;
      case 2:
        attrs[7] = 0;
        desiredDirection = 3;
        break;
      case 3:
        attrs[7] = 0;
        desiredDirection = 0;
        // Codes 3 and 4 set mirror to the opposite of mirrorFor for the new direction.
        mirror = ((short)((mirrorFor(desiredDirection) + 1) % 2));
        syncState();
        break;
      case 4:
        attrs[7] = 0;
        desiredDirection = 1;
        mirror = ((short)((mirrorFor(desiredDirection) + 1) % 2));
        syncState();
        break;
      default:
        break;
      }

      if (attrs[15] != desiredDirection) {
        applyDirection();
      }
      move(attrs[15], params[1], params[1]);

      return false;
    }

    // While skipUpdate is set, health and mana are kept at their caps.
    if (skipUpdate) {
      params[2] = params[3];
      params[4] = params[5];
    }

    // Position changes only on even ticks: with velocity -8 and accel 2 the hero moves -8, then
    // -6, then -4, landing at groundY or at once when accel is 0.
    if (isJumping) {
      if (attackTick % 2 == 0) {
        attrs[9] += jumpVelocity;
        jumpVelocity = ((short)(jumpVelocity + jumpAccel));
      }
      if ((attrs[9] >= groundY) || (jumpAccel == 0)) {
        attrs[9] = groundY;
        attrs[4] = 0;
        isJumping = false;
      }
      attackTick += 1;
    } else {
      // When not jumping, groundY follows the current height, which canTarget compares against.
      groundY = attrs[9];
    }
    frameCount += 1;

    if (Keys.anyPressed())
    {
      // Runs only on frames with some key pressed, so idle frames leave steps alone and only the
      // counter in updateSkills times them out.
      for (int i = 0; i < skillSlotTable.length; i++) {
        int step = skillSlotTable[i][STEP_INDEX];
        // Rows already complete (-1) or untracked (-2) are skipped until updateSkills resets them.
        if (step < 0) {
          continue;
        }

        // A matching key advances the row and clears its timeout; any other pressed key restarts
        // the row.
        if (Keys.isPressed(skillKeyCodes[i][step])) {
          skillSlotTable[i][STEP_INDEX] += 1;
          skillSlotTable[i][COUNTER_INDEX] = 0;

          if (skillSlotTable[i][STEP_INDEX] >= skillKeyCodes[i].length)
            skillSlotTable[i][STEP_INDEX] = -1;
        }
        else {
          resetSkill(i);
        }
      }
    }
    updateSkills();

    // Codes 3, 5, 7 and their doubled forms 11, 13, 15 face unmirrored; the even codes 4..8 and
    // 12..16 face mirrored.
    isReversing = false;
    switch (actionState) {
    case 3:
    case 5:
    case 7:
    case 11:
    case 13:
    case 15:
      mirror = 0;
      break;
    case 4:
    case 6:
    case 8:
    case 12:
    case 14:
    case 16:
      mirror = 1;
      break;
    default:
      break;
    }

    // Codes 9..16 give the same direction as codes 1..8.
    switch (actionState)
    {
    default:

      break;
    case 1:
    case 9:
      desiredDirection = 2;

      break;
    case 2:
    case 10:
      desiredDirection = 3;

      break;
    case 3:
    case 11:
      desiredDirection = 0;

      break;
    case 4:
    case 12:
      desiredDirection = 1;

      break;
    case 5:
    case 13:
      desiredDirection = 4;

      break;
    case 6:
    case 14:
      desiredDirection = 5;

      break;
    case 7:
    case 15:
      desiredDirection = 6;

      break;
    case 8:
    case 16:
      desiredDirection = 7;
    }

    // Reversing means the desired direction is the opposite of the current one; the pairs are 2/3,
    // 0/1, 4/7 and 5/6.
    if ((desiredDirection == 2) && (attrs[15] == 3))
      isReversing = true;
    else if ((desiredDirection == 3) && (attrs[15] == 2))
      isReversing = true;
    else if ((desiredDirection == 0) && (attrs[15] == 1))
      isReversing = true;
    else if ((desiredDirection == 1) && (attrs[15] == 0))
      isReversing = true;
    else if ((desiredDirection == 4) && (attrs[15] == 7))
      isReversing = true;
    else if ((desiredDirection == 7) && (attrs[15] == 4))
      isReversing = true;
    else if ((desiredDirection == 5) && (attrs[15] == 6))
      isReversing = true;
    else if ((desiredDirection == 6) && (attrs[15] == 5)) {
      isReversing = true;
    }
    // Stops at -1. isTargetable needs 0 or below, so a cooldown of n blocks about n frames.
    if (cooldown >= 0) {
      cooldown -= 1;
    }
    // Per-action behaviour keyed on the current action attrs[3], steered by this frame's
    // actionState.
    switch (attrs[3]) {
    case 0:
      updateIdle();

      break;
    // Action 1 launches a missile on each key frame and falls back to action 5 when its animation
    // ends.
    case 1:
      if (isAnimationDone()) {
        setState((short)5);
      }
      else if (isKeyFrame()) {
        Missile.launch(this);
      }

      break;
    case 2:
      if (isAnimationDone()) {
        setState((short)5);
      }

      break;
    case 3:
      stopMotion();

      // Action 3 restores one hp per frame while hp is between 1 and maxHp - 1.
      if ((hp < maxHp) && (hp > 0)) {
        hp += 1;
      }
      // With no input action 3 returns to 5; direction codes turn the hero if needed and return to
      // idle.
      switch (actionState) {
      case 0:
        setState((short)5);

        break;
      case 1:
      case 3:
      case 4:
      case 6:
      case 13:
        if (attrs[15] != desiredDirection) {
          syncState();
          applyDirection();
        }
        setState((short)0);
        break;
      case 9:
      case 11:
      case 12:
        if (attrs[15] != desiredDirection) {
          syncState();
          applyDirection();
        }
        setState((short)0);

        break;
      default:
        break;
      }

      break;
    case 4:
      onDeath();

      break;
    case 5:
      switch (actionState) {
      // With no input action 5 restarts itself once actionTimer passes 20, that is every 21
      // frames, since setState sets actionTimer back to 0.
      case 0:
        actionTimer += 1;
        if (actionTimer > 20) {
          setState((short)5);
        }

        break;

      case 1:
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 13:
        if (attrs[15] != desiredDirection) {
          syncState();
          applyDirection();
          setState((short)0);
        } else {
          setState((short)0);
        }
        break;
      // Code 2 switches action 5 to action 3.
      case 2:
        setState((short)3);

        break;
      case 9:
      case 10:
      case 11:
      case 12:
        if (attrs[15] != desiredDirection) {
          syncState();
          applyDirection();
          setState((short)0);
        } else {
          setState((short)0);
        }
        break;
      // Drops are collected from here only while initialized is false.
      case 18:
        if (!initialized) {
          collectDrop();
        }
        break;
      default:
        break;
      }
      break;
    case 6:
      if (isAnimationDone())
        setState((short)5);
      break;
    default:
      break;
    }

    return false;
  }

  @Override
  public final int currentFrameOffset()
  {
    return Game.sprites[attrs[6]].getPriority(attrs[7], frameInfo[0]);
  }

  @Override
  public final void updateIdle()
  {
    boolean triggered = false;

    // A reversal first passes through action 5 instead of turning on the spot.
    if (isReversing) {
      setState((short)5);
    } else {
      switch (actionState)
      {
      case 0:
        setState((short)5);
        break;
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
        if (attrs[15] != desiredDirection) {
          syncState();
          applyDirection();
        }
        // Direction codes turn the hero when needed and move it at speed params[1].
        move(attrs[15], params[1], params[1]);

        break;
      case 2:
        setState((short)3);

        break;
      case 18:
        // triggered is never set, so when initialized is true this always goes to action 5;
        // otherwise the hero stays idle after collecting a drop and goes to 5 when none was
        // touching.
        if (!initialized ? !collectDrop() : !triggered) {
          setState((short)5);
        }
        break;
      // skillLevels starts at -1, so an unlearned slot with bonus 0 asks for action -1, which
      // setState ignores.
      case 19:
      {
        short level = skillLevels[0];

        setState((short)(skillBonus[0] + level));
        break;
      }
      case 20:
        setState((short)(skillLevels[1] + skillBonus[1]));
        break;
      case 21:
        setState((short)(skillLevels[2] + skillBonus[2]));
        break;
      case 22:
        setState((short)(skillLevels[3] + skillBonus[3]));
        break;
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
        if (attrs[15] != desiredDirection) {
          syncState();
          applyDirection();
        }
        move(attrs[15], params[1], params[1]);
        break;
      default:
        break;
      }
    }
  }

  @Override
  public final void updateMove()
  {
    // Horizontal distance is closed first, then vertical: 1 when x is below destX, 0 when above,
    // then 3 or 2 for y the same way.
    int dir = 1;

    if (attrs[8] < destX) {
      dir = 1;
    }
    else if (attrs[8] > destX) {
      dir = 0;
    } else if (attrs[9] < destY) {
      dir = 3;
    } else if (attrs[9] > destY)
    {
      dir = 2;
    }

    if (dir != attrs[15]) {
      face((short)dir);
    }
    mirror = mirrorFor((short)dir);

    syncState();

    // Each failed move adds to blockedCount; four failures end the walk.
    if (!move(attrs[15], 0, 0))
      blockedCount += 1;
    // If the next position passes the destination on the moving axis, the hero is snapped onto it.
    switch (attrs[15])
    {
    case 0:
      if (nextX < destX)
      {
        attrs[8] = destX;
      }
      break;
    case 1:
      if (nextX > destX)
      {
        attrs[8] = destX;
      }
      break;
    case 2:
      if (nextY < destY)
      {
        attrs[9] = destY;
      }
      break;
    case 3:
      if (nextY > destY)
      {
        attrs[9] = destY;
      }

      break;
    default:
      break;
    }
    // Arriving or being blocked four times returns to idle and restores savedDirection.
    if ((blockedCount >= 4) || ((attrs[8] == destX) && (attrs[9] == destY)))
    {
      setState((short)0);

      face(savedDirection);

      mirror = mirrorFor(savedDirection);
      syncState();

      // A move started with flag 2048 releases one pendingMoves count when it ends.
      if (hasFlag(2048)) {
        clearFlag(2048);
        pendingMoves -= 1;
      }
    }
  }

  @Override
  public final void onDeath()
  {
    // Waits for the death animation to finish before stopping and setting dead, which halts
    // update.
    if (isAnimationDone()) {
      stopMotion();
      dead = true;
      Game.showDialog("", "You are dead! Pay 500 gold." + "Do you willing to resurgenced? ");
    }
  }

  @Override
  public final void updateAttack()
  {
    if (isKeyFrame()) {
      Game.sprites[attrs[6]].getLayer(attrs[7], frameInfo[0]);
    }

    // When the attack ends, control returns to previousAction, or to previousAction - 2 when
    // useLastAttack is false.
    if (isAnimationDone()) {
      if (useLastAttack)
        setState(previousAction);
      else
        setState((short)(previousAction - 2));
    }
  }

  public final void applyDecay()
  {
    // 50000 is larger than any short, so any call without flag 8192 takes params[2] to 0; 300
    // becomes max(0, -49700) = 0, and flag 16384 is set.
    if (!hasFlag(8192)) {
      // Worked out in int, so the short cannot wrap round to a large hp.
      params[2] = (short) Math.max(0, params[2] - 50000);

      if (params[2] <= 0) {
        setFlag(16384);
      }
    }
  }

  public final boolean isAttacking()
  {
    // True in action 5 or 6.
    return (attrs[3] == 5) || (attrs[3] == 6);
  }

  public final void setWaiting()
  {
    params[1] = 8;
  }

  public final void detachCompanion()
  {
    // Undoes attachCompanionToScene: flags 16 and 8 are cleared, 8192 is set, and the reference is
    // dropped.
    if (companion != null) {
      companion.attached = false;
      companion.clearFlag(16);
      companion.clearFlag(8);

      companion.setFlag(8192);
      companion = null;
    }
  }

  public final void attachCompanionToScene()
  {
    if (companion != null) {
      // The companion keeps its recorded slot attrs[1] only when that slot exists and holds some
      // Companion; otherwise it claims a free slot.
      if ((companion.attrs[1] >= Game.actors.length) || (!(Game.actors[companion.attrs[1]] instanceof Companion)))
      {
        int id = Game.findFreeSlot();
        // With no free slot it returns early, so companion stays set while attached remains false.
        if (id == -1)
          return;
        Game.actors[id] = companion;
        companion.attrs[1] = ((short)id);
      }

      // Flags 16 and 8 are set and 8192 is cleared, the reverse of detachCompanion.
      companion.clearFlag(8192);

      companion.attached = true;

      if (!companion.hasFlag(16)) {
        companion.setFlag(16);
      }
      if (!companion.hasFlag(8)) {
        companion.setFlag(8);
      }
      companion.setState((short)0);

      // The companion starts idle, 10 above the hero's position.
      companion.setPosition(attrs[8], (short)(attrs[9] - 10));
    }
  }
}
