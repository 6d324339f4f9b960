/*
 * Drives the real game activity under Robolectric with native graphics. Each test launches
 * YiCaiGameActivity, advances it frame by frame through AppDriver, sends key events and taps, then
 * checks the game's static state or the drawn pixels. The tests share that static state, so most
 * start with enter(level). Actors are reached by fixed slot indices of the shipped levels. In
 * attrs, index 8 is world x and index 9 is the y of the feet, turned into screen coordinates by
 * subtracting cameraX and cameraY.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.sound.MusicManager;
import com.yc.framework.core.YiCaiGameActivity;

import host.AppDriver;
import host.MidpTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Level play through the launcher activity: frames, keys and taps on the shipped levels. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelPlayTest extends AppDriver {
   /**
    * ARGB values compared with pixel(): the first at the hero in the title test, the second on a
    * soldier's hp bar.
    */
   private static final int HERO_BLUE = 0xFF285AFF;
   private static final int BAR_RED = 0xFFFF2020;

   @Before
   public void launch() {
      // Gives every media source a 1000 ms length and no preparation delay, so preparing sounds
      // under the shadow succeeds.
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      // Set before setup, so music is already off while the activity starts.
      MusicManager.musicEnabled = false;
      controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
      // Two frames run before any test acts on the launched activity.
      frames(2);
   }

   @After
   public void close() {
      // Takes the activity down through pause, stop and destroy after every test.
      controller.pause().stop().destroy();
   }

   private void tap(int x, int y) {
      // Running one frame after the touch lets the game handle it before the caller checks
      // anything.
      touch(x, y);
      frames(1);
   }

   /** Holds a key for n frames, then lets it go. */
   private void hold(int code, int n) {
      // The key stays down across n frames, so its effect builds up, and one frame after the
      // release lets the game see the key come up.
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      frames(n);
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      frames(1);
   }

   private void enter(int level) {
      // Every call starts from Game.resetGame and then level 0, so enter(3) first enters level 0
      // and then level 3.
      Game.resetGame();
      // a new game starts in level 0, which hands out the starter weapon
      Game.enterLevel(0);
      if (level > 0) {
         Game.enterLevel(level);
      }
      frames(1);
   }

   private static int count(Class<?> kind) {
      int n = 0;
      // Only the first activeCount entries of activeIds are live, so slots outside that range are
      // not counted.
      for (int i = 0; i < Game.activeCount; i++) {
         if (kind.isInstance(Game.actors[Game.activeIds[i]])) {
            n++;
         }
      }
      return n;
   }

   @Test
   public void newGameFromTheTitleEntersLevelZeroAndTheHeroAppears() {
      // After 45 title frames, the tap at (100, 236) is where this test starts a new game on the
      // 640x384 screen.
      frames(45);
      tap(100, 236);
      frames(1);
      // State 4 is the same state that the retry test expects when play resumes.
      assertEquals(4, Game.state);
      assertEquals(0, Game.levelIndex);
      Hero hero = Game.hero;
      assertNotNull(hero);
      // The hero must be the last entry of the active list.
      assertSame(hero, Game.actors[Game.activeIds[Game.activeCount - 1]]);
      // The sample point is 35 px above the hero's feet, in screen coordinates.
      assertEquals(HERO_BLUE, pixel(hero.attrs[8] - Game.cameraX, hero.attrs[9] - Game.cameraY - 35));
   }

   @Test
   public void theHeroMovesAimsShootsDashesAndRests() {
      enter(0);
      Hero hero = Game.hero;
      int x = hero.attrs[8];
      // Six frames of holding right must increase the hero's world x.
      hold(KeyEvent.KEYCODE_DPAD_RIGHT, 6);
      assertTrue(hero.attrs[8] > x);
      // a key pressed and let go between two frames still turns the hero
      frames(2);
      // Both events arrive within one frame, yet attrs[15] must read 0 afterwards, while y stays
      // at 334.
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
      frames(2);
      assertEquals(0, hero.attrs[15]);
      assertEquals(334, hero.attrs[9]);

      // aim at a tapped point (the tap shoots there), then throw (key 1): the grenade flies to that point
      tap(500, 300);
      // The tap's x is kept as given, in screen pixels.
      assertEquals(500, Shell.targetPos[0]);
      frames(6);
      // Right is held down while key 1 is pressed and released, so the throw happens mid-move;
      // attrs[3] must then read 1.
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
      frames(2);
      hold(KeyEvent.KEYCODE_1, 1);
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
      assertEquals(1, hero.attrs[3]);
      frames(6);
      Missile grenade = null;
      // Every slot is scanned, not just the active list, and the last missile owned by the hero is
      // kept.
      for (Actor a : Game.actors) {
         if (a instanceof Missile && ((Missile) a).owner == hero) {
            grenade = (Missile) a;
         }
      }
      assertNotNull(grenade);
      // The grenade's target is in world x, the tapped 500 plus scrollX, within 40.
      assertEquals(500 + Game.scrollX, grenade.targetX, 40);

      // dash: 6 twice in quick succession
      hold(KeyEvent.KEYCODE_6, 1);
      // A second press one frame after the first press and release is the double press, and
      // actionState must read 12 while it is held.
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
      frames(1);
      assertEquals(12, hero.actionState);
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6));
      frames(3);

      // rest (down): hp comes back one a frame
      hero.hp = hero.maxHp - 100;
      // With hp 100 below the maximum, ten frames of holding down must leave attrs[3] at 3 and
      // raise hp.
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
      frames(10);
      assertEquals(3, hero.attrs[3]);
      assertTrue(hero.hp > hero.maxHp - 100);
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
   }

   /** The shells in play that the given actor fired. */
   private static List<Shell> shellsOf(Actor source) {
      List<Shell> shells = new ArrayList<>();
      // Scans every slot of Game.actors, so shells outside the active list are found too, and null
      // slots fail instanceof.
      for (Actor a : Game.actors) {
         if (a instanceof Shell && ((Shell) a).source == source) {
            shells.add((Shell) a);
         }
      }
      return shells;
   }

   /** Runs frames, at most max, until done holds. */
   private void framesUntil(BooleanSupplier done, int max) {
      // The condition is checked before each frame, so a condition that is already true runs no
      // frames; reaching max just stops, and the assert that follows decides.
      for (int i = 0; i < max && !done.getAsBoolean(); i++) {
         frames(1);
      }
   }

   @Test
   public void aTapShootsThereAndTheShotHurtsWhatItLandsOn() {
      enter(0);
      // In level 0, slots 10 and 11 hold a soldier and a crawler, which the shooting tests below
      // also use.
      CombatUnit soldier = (CombatUnit) Game.actors[10];
      Crawler crawler = (Crawler) Game.actors[11];
      int score = Game.score;

      // a tap on the empty sky: the shot lands there and hurts nobody
      tap(300, 100);
      // The shot may take a few frames to appear, so the test waits up to 10.
      framesUntil(() -> !shellsOf(Game.hero).isEmpty(), 10);
      Shell shot = shellsOf(Game.hero).get(0);
      // (the equipped weapon scatters its shots by up to 20)
      assertEquals(300 + Game.cameraX, shot.attrs[8], 20);
      // Screen x 300 becomes world x by adding cameraX, while y is compared without cameraY.
      assertEquals(100, shot.attrs[9], 20);
      assertEquals(soldier.maxHealth, soldier.health);
      assertEquals(crawler.maxHealth, crawler.health);
      frames(10);
      // Ten frames later, the hero has no shell left in play.
      assertTrue(shellsOf(Game.hero).isEmpty());

      // a tap on the soldier, the crawler beside him: both take the weapon's power; the kills score
      tap(soldier.attrs[8] - Game.cameraX, 300);
      // Tapping at the soldier's screen x, at y 300, hits both him and the crawler beside him.
      frames(6);
      // Each target loses exactly stats[4] of the current weapon from the one shot.
      assertEquals(soldier.maxHealth - Hero.currentWeapon.stats[4], soldier.health);
      assertEquals(crawler.maxHealth - Hero.currentWeapon.stats[4], crawler.health);
      // (a dying crawler may take a few random steps first)
      framesUntil(() -> soldier.hasFlag(8192) && crawler.hasFlag(8192), 200);
      // Both must reach flag 8192 within 200 frames, and the score must have risen.
      assertTrue(soldier.hasFlag(8192) && crawler.hasFlag(8192));
      assertTrue(Game.score > score);

      // a hero killed while he shoots still dies
      tap(300, 100);
      // The damage lands right after the tap, while the shot is still under way.
      Game.hero.takeDamage(null, 100000);
      frames(12);
      assertTrue(Hero.dead);
   }

   @Test
   public void killsAddScoreGoldAndComboAndDropsArePickedUp() {
      enter(0);
      CombatUnit unit = (CombatUnit) Game.actors[10];
      int gold = Game.gold;
      // 10000 damage credited to the hero must bring the unit to flag 8192 within 20 frames.
      unit.takeDamage(Game.hero, 10000);
      frames(20);
      assertTrue(unit.hasFlag(8192));
      // One kill gives combo level 1, which falls back to 0 within the next 60 frames.
      assertEquals(1, Game.comboLevel);
      assertTrue(Game.gold > gold);
      assertEquals(1, Game.killCount);
      frames(60);
      assertEquals(0, Game.comboLevel);

      // a drop beside the hero homes in and is picked up
      // (the kill itself drops one far from the hero one time in ten; that one stays)
      int before = ShopScreen.statsA[0];
      // A kind-1 pickup spawned at the hero must add 2 to statsA[0] and leave play, so the count
      // returns to its earlier value.
      int drops = count(Pickup.class);
      Pickup.spawn(Game.hero, (short) 1);
      frames(6);
      assertEquals(before + 2, ShopScreen.statsA[0]);
      assertEquals(drops, count(Pickup.class));
   }

   @Test
   public void enemiesComeTheTimerRunsTheBaseLosesHpAndACheckpointIsReached() {
      enter(1);
      // In level 1, slot 6 holds the base; its stats[2] drops below stats[3] when it is hit.
      Stronghold base = (Stronghold) Game.actors[6];
      assertTrue(Game.timerRunning);
      int timer = Game.timerValue;
      frames(10);
      // The level timer runs as soon as level 1 is entered and counts down.
      assertTrue(Game.timerValue < timer);
      CombatUnit unit = (CombatUnit) Game.actors[21];
      // The unit in slot 21 must carry flag 16, as spawned copies do below.
      assertTrue(unit.hasFlag(16));
      int x = unit.attrs[8];
      frames(5);
      assertTrue(unit.attrs[8] != x);
      // The unit is moved onto the base's x so that it reaches the base within five frames.
      unit.attrs[8] = base.attrs[8];
      frames(5);
      assertTrue(base.stats[2] < base.stats[3]);
      assertNull(Game.activeBeacon);
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
      // Holding right for up to 60 frames must activate the beacon in slot 12.
      for (int i = 0; i < 60 && Game.activeBeacon == null; i++) {
         frames(1);
      }
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
      assertSame(Game.actors[12], Game.activeBeacon);
   }

   /**
    * Runs frames, the shooter kept where it stands (on the screen, within reach), until a shell of its own lands
    * on the hero, and one frame more: the hp the hero lost meanwhile.
    */
   private int hpLostToTheFirstHitBy(Actor shooter) {
      // The shooter's x is restored before every frame, so it neither walks away nor goes out of
      // reach; after 600 frames the answer is 0.
      short x = shooter.attrs[8];
      for (int i = 0; i < 600; i++) {
         int hp = Game.hero.hp;
         shooter.attrs[8] = x;
         frames(1);
         for (Shell shell : shellsOf(shooter)) {
            // A hit is a shell of the shooter's whose attack box overlaps the hero's area, and the
            // extra frame lets the damage apply.
            if (ImageLoader.overlaps(shell.getAttackBox(), Game.hero.getArea())) {
               frames(1);
               return hp - Game.hero.hp;
            }
         }
      }
      return 0;
   }

   @Test
   public void enemiesShootOnTheirOwnAndTheirShotsTakeHp() {
      // level 0: a soldier (10) and a crawler (11)
      enter(0);
      // Calling enter(0) again gives the crawler's check a fresh hero and a fresh level.
      assertTrue(hpLostToTheFirstHitBy(Game.actors[10]) > 0);
      enter(0);
      assertTrue(hpLostToTheFirstHitBy(Game.actors[11]) > 0);
   }

   /** Runs frames, at most max, the shooter kept where it stands: whether a shell or grenade of its own came into play. */
   private boolean fires(Actor shooter, int max) {
      short x = shooter.attrs[8];
      // Owned missiles count as well as shells, so a grenade thrown instead of a shot still counts
      // as firing.
      BooleanSupplier fired = () -> !shellsOf(shooter).isEmpty()
            || Arrays.stream(Game.actors).anyMatch(a -> a instanceof Missile && ((Missile) a).owner == shooter);
      framesUntil(() -> {
         shooter.attrs[8] = x;
         return fired.getAsBoolean();
      }, max);
      return fired.getAsBoolean();
   }

   @Test
   public void onlyASoldierOnTheScreenAttacksWhereverTheCameraIs() {
      // level 1: a soldier (21) at world x 896, past the first screen
      enter(1);
      // Slot 21 is the soldier at world x 896.
      CombatUnit soldier = (CombatUnit) Game.actors[21];
      // (a soldier decides every 30 frames or so; the base may fall to the others in 600, and their
      // grenades, which hit other enemies too, must not kill this one first)
      soldier.health = soldier.maxHealth = 1000000;
      // With the camera still at the start, the soldier must not fire in 200 frames.
      assertFalse(fires(soldier, 200));
      // the hero walks there and the camera follows him
      Game.hero.attrs[8] = 1000;
      // At x 1000 the camera passes 600, which puts the soldier at screen x 296, inside the 640 px
      // screen.
      framesUntil(() -> Game.cameraX > 600, 120);
      assertTrue(fires(soldier, 600));
   }

   @Test
   public void aSoldierLevelWithTheHeroStillTakesAimedShots() {
      enter(0);
      CombatUnit soldier = (CombatUnit) Game.actors[10];
      // only aimed shots, from the hero's own height
      soldier.attrs[27] = 1;
      // Setting attrs[28] and attrs[29] to 0 leaves attrs[27] as the only choice of attack.
      soldier.attrs[28] = soldier.attrs[29] = 0;
      soldier.attrs[9] = Game.hero.attrs[9];
      assertTrue(fires(soldier, 200));
   }

   @Test
   public void aSoldiersHpBarShortensAsItTakesDamage() {
      enter(0);
      CombatUnit soldier = (CombatUnit) Game.actors[10];
      // the bar: 40 px centred 48 px above the soldier's feet, red for the hp left over dark red
      int y = soldier.attrs[9] - Game.cameraY - 48;
      // Before any damage, the point 15 px right of the soldier's x is red.
      assertEquals(BAR_RED, pixel(soldier.attrs[8] - Game.cameraX + 15, y));
      soldier.takeDamage(Game.hero, soldier.maxHealth / 3);
      frames(1);
      int x = soldier.attrs[8] - Game.cameraX;
      // The bar runs from x-20 to x+20; after a third of the hp is lost, red reaches about x+7, so
      // x-15 stays red and x+15 shows the dark background.
      assertEquals(BAR_RED, pixel(x - 15, y));
      assertEquals(0xFF400000, pixel(x + 15, y));
   }

   @Test
   public void aCrawlersBurstRainsShellsAcrossTheScreen() {
      enter(0);
      Crawler crawler = (Crawler) Game.actors[11];
      // State 2 starts the burst, and the loop runs until the crawler leaves that state or 30
      // frames pass.
      crawler.setState((short) 2);
      int onScreen = 0;
      for (int i = 0; i < 30 && crawler.attrs[3] == 2; i++) {
         frames(1);
         for (Shell shell : shellsOf(crawler)) {
            // On screen means a world x in [cameraX, cameraX + 640), the screen width set by the
            // test's qualifiers.
            if (shell.attrs[8] >= Game.cameraX && shell.attrs[8] < Game.cameraX + 640) {
               onScreen++;
            }
         }
      }
      assertTrue(onScreen > 0);
   }

   @Test
   public void spawningCopiesABlueprintIntoAFreeSlotAndFreesItWhenDone() {
      enter(0);
      // Slot 203 holds a blueprint; spawnCopy puts a separate actor into a free slot, whose index
      // the copy keeps in attrs[1].
      Actor blueprint = Game.actors[203];
      Enemy enemy = (Enemy) Game.spawnCopy(blueprint, false);
      assertTrue(enemy != blueprint);
      assertSame(enemy, Game.actors[enemy.attrs[1]]);
      assertEquals(5, enemy.params[14]);
      assertTrue(enemy.hasFlag(16) && enemy.hasFlag(8));
      assertTrue(blueprint.hasFlag(8192) && !blueprint.hasFlag(16));
      enemy.die();
      frames(1);
      // One frame after die(), the copy's slot is null, while the blueprint is still in slot 203.
      assertNull(Game.actors[enemy.attrs[1]]);
      assertSame(blueprint, Game.actors[203]);
   }

   @Test
   public void aChaserHoppingAtTheTopOfTheScreenLandsAgain() {
      enter(0);
      Enemy enemy = (Enemy) Game.spawnCopy(Game.actors[203], false);
      // every hop from y 20 would take it above the screen's top
      enemy.attrs[9] = 20;
      // State 1 starts the hop, and the enemy must return to state 0 at the same y of 20 within
      // 100 frames.
      enemy.setState((short) 1);
      framesUntil(() -> enemy.attrs[3] != 1, 100);
      assertEquals(0, enemy.attrs[3]);
      assertEquals(20, enemy.attrs[9]);
   }

   @Test
   public void aLootRollWithNoKindOneItemLeavesThoseSlotsEmpty() {
      enter(5);
      LootRoll roll = (LootRoll) Game.actors[64];
      // its only kind-1 item goes; kind 1 still has a 30 % share of each roll
      roll.attrs[45] = 0;
      // The roll is random, so it is repeated 20 times, and neither slot may ever hold kind 1.
      for (int i = 0; i < 20; i++) {
         roll.load();
         assertTrue(LootRoll.rolledSlots[0] != 1 && LootRoll.rolledSlots[1] != 1);
      }
   }

   @Test
   public void aHitWeakerThanAMonstersArmourTakesNothingAndHealsNothing() {
      enter(4);
      Monster monster = (Monster) Game.actors[51];
      // With params[7] at 5, a hit of 2 leaves params[2] unchanged even though takeDamage answers
      // true, and a hit of 15 takes 15 - 5 = 10.
      monster.params[7] = 5;
      short hp = monster.params[2];
      assertTrue(monster.takeDamage(Game.hero, 2));
      assertEquals(hp, monster.params[2]);
      monster.takeDamage(Game.hero, 15);
      assertEquals(hp - 10, monster.params[2]);
   }

   @Test
   public void aTimedTrapWithAnEmptySlotEndsWhenWhatItReleasedIsDead() {
      enter(2);
      TimedTrap trap = (TimedTrap) Game.actors[32];
      // slot 1 of its three is empty
      trap.params[4] = -1;
      // After two triggers and two more frames, the trap must not have flag 8192 yet.
      framesUntil(() -> trap.triggerCount == 2, 200);
      frames(2);
      assertFalse(trap.hasFlag(8192));
      for (int i = 0; i < trap.triggerCount; i++) {
         // Killing every actor it released must let the trap reach flag 8192 within 200 frames.
         Game.actors[trap.triggeredIds[i]].takeDamage(Game.hero, 10000);
      }
      framesUntil(() -> trap.hasFlag(8192), 200);
      assertTrue(trap.hasFlag(8192));
   }

   @Test
   public void aSummonersSpawnsAreDoneOnceTheyAreDead() {
      enter(3);
      Summoner summoner = (Summoner) Game.actors[41];
      // Members spawned by the time stats[0] drops below 3 must count as alive.
      framesUntil(() -> summoner.stats[0] < 3, 200);
      assertFalse(summoner.allMembersDead());
      for (int i = 0; i < summoner.spawnedCount; i++) {
         // die() alone, with no frame run, must make allMembersDead true.
         Game.actors[summoner.spawnedIds[i]].die();
      }
      assertTrue(summoner.allMembersDead());
   }

   @Test
   public void aSquadHoldsThreeHundredMembers() {
      enter(1);
      Squad squad = (Squad) Game.actors[20];
      // 301 adds of the same actor stop at 300, and the extra add is dropped without an error.
      for (int i = 0; i < 301; i++) {
         squad.addMember(Game.actors[21]);
      }
      assertEquals(300, squad.memberCount);
   }

   @Test
   public void damageKillsAndMovesStopAtTheLevelEdge() {
      enter(0);
      Crawler crawler = (Crawler) Game.actors[11];
      int score = Game.score;
      // The first hit of 10 answers true and puts the crawler in state 4, and an immediate second
      // hit answers false.
      assertTrue(crawler.takeDamage(Game.hero, 10));
      assertEquals(4, crawler.attrs[3]);
      assertFalse(crawler.takeDamage(Game.hero, 10));
      frames(8);
      crawler.takeDamage(Game.hero, 10000);
      // the death animation may restart when the crawler turns to walk on its last tick
      framesUntil(() -> crawler.hasFlag(8192), 200);
      assertTrue(crawler.hasFlag(8192));
      // The crawler's kill must add exactly 500 to the score.
      assertEquals(score + 500, Game.score);

      Hero hero = Game.hero;
      // From x 5, a move of 20 with first argument 0 stops at 0 and answers false, while first
      // argument 1 moves the full 20.
      hero.attrs[8] = 5;
      assertFalse(hero.move((short) 0, 0, 20));
      assertEquals(0, hero.attrs[8]);
      assertTrue(hero.move((short) 1, 0, 20));
      assertEquals(20, hero.attrs[8]);
   }

   @Test
   public void theTutorialShowsAndAdvancesOnATap() {
      enter(2);
      assertTrue(Dialogue.dialogueActive);
      frames(20);
      assertFalse(Dialogue.instance.scrolling);
      // each page's box lies inside the screen below the HUD (its menu button), and the HUD is dimmed under it
      short[] menu = UiLayout.getBoundsOffset(1, 2);
      // Each page box must start below the bottom (y + height) of the menu button's bounds and fit
      // inside the 640x384 screen.
      for (int[] cell : Dialogue.instance.pageRects) {
         short[] r = UiLayout.getBoundsOffset(cell[0], cell[1]);
         assertTrue(r[0] >= 0 && r[1] >= menu[1] + menu[3] && r[2] > 0 && r[3] > 0 && r[0] + r[2] <= 640 && r[1] + r[3] <= 384);
      }
      // While the dialogue shows, the HUD pixel at (80, 15) must differ from that undimmed colour.
      assertNotEquals(0xFF20E020, pixel(80, 15));
      // After the 20-frame scroll, each tap advances one page, and the second tap closes the
      // two-page tutorial.
      tap(320, 200);
      assertEquals(1, Dialogue.instance.pageIndex);
      frames(20);
      tap(320, 200);
      frames(1);
      assertFalse(Dialogue.dialogueActive);
   }

   @Test
   public void aTutorialWithRoomForMorePagesEndsAfterItsLastLine() {
      enter(2);
      // With attrs[15] raised to 5 and the dialogue reloaded, two taps must still end it.
      Dialogue.instance.attrs[15] = 5;
      Dialogue.instance.load();
      for (int page = 0; page < 2; page++) {
         frames(20);
         tap(320, 200);
      }
      frames(1);
      assertFalse(Dialogue.dialogueActive);
   }

   @Test
   public void theHeroDiesAndTheReviveOfferTakes500GoldOrEndsTheLevel() {
      enter(0);
      // 800 gold covers the 500-gold revive and leaves 300.
      Game.gold = 800;
      Game.hero.takeDamage(null, 100000);
      frames(12);
      assertTrue(Hero.dead);
      assertTrue(Game.dialogText.contains("500 gold"));
      // The left choice at x 160 takes the revive; later the right choice at x 480 declines it and
      // ends the level in state 18.
      tap(160, 200);
      frames(1);
      assertFalse(Hero.dead);
      assertEquals(300, Game.gold);
      assertEquals(Game.hero.maxHp, Game.hero.hp);

      Game.hero.takeDamage(null, 100000);
      frames(12);
      tap(480, 200);
      frames(1);
      assertFalse(Game.bonusUnlocked);
      assertEquals(18, Game.state);
   }

   @Test
   public void theBaseFallingWhileTheOfferIsOpenClosesItAndTheFirstTapReachesTheResultPage() {
      enter(1);
      Game.hero.takeDamage(null, 100000);
      frames(12);
      assertNotNull(Game.dialogOptions);
      ((Stronghold) Game.actors[6]).stats[2] = 0;
      // Forcing the base's hp to 0 while the offer is open must reach state 18 and clear
      // dialogOptions within two frames.
      frames(2);
      assertEquals(18, Game.state);
      assertNull(Game.dialogOptions);
      // the loss page's retry button, once the page has come in
      frames(30);
      // After 30 frames for the page to come in, a tap at (360, 314) is the retry button; it must
      // return to play in level 1 with the hero alive.
      tap(360, 314);
      frames(1);
      assertEquals(4, Game.state);
      assertEquals(1, Game.levelIndex);
      assertFalse(Hero.dead);
   }
}
