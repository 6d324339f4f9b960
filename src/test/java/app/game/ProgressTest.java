/*
 * Plays levels through the launcher activity and checks what follows their end: the result page
 * with its counting stats and Menu, Retry and Next buttons, the ending after the last level, the
 * starter pack, progress kept across a rebuilt activity, and pause, resume and Back. Progress
 * lives in statics on Game, ShopScreen, Hero and Billing. newProcess wipes them, so after a
 * destroy and rebuild only what the app saved can bring them back. start leads from the title into
 * play and end into the result page, so tests chain start, end and a result button, repeating end
 * for each further round.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.billing.Billing;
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

import java.util.Arrays;

/** The level's end into the result page, the ending, saving and continuing, pause and Back, through the activity. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressTest extends AppDriver {
   private static final int PANEL = 0xFF223355;

   @Before
   public void launch() {
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      MusicManager.titleMusic = null;
      MusicManager.musicEnabled = true;
      // Runs before the first build as well, so every test begins with no gold, no items and the
      // starter pack not yet granted.
      newProcess();
      controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
   }

   @After
   public void close() {
      if (!controller.get().isFinishing()) {
         controller.pause().stop().destroy();
      }
   }

   /** What a new process of the app starts with: the statics that the saved records restore. */
   private static void newProcess() {
      Game.gold = 0;
      Game.levelIndex = 0;
      Game.levelCleared = new boolean[12];
      // -1 marks a slot not owned, the same value the store tests expect before anything is
      // bought.
      Arrays.fill(ShopScreen.slotLevels, -1);
      Arrays.fill(Hero.equipSlots, null);
      Arrays.fill(Hero.quickSlots, null);
      Hero.currentWeapon = null;
      Hero.bootstrapDone = Billing.starterPackGranted = false;
   }

   private void tap(int x, int y) {
      touch(x, y);
      frames(2);
   }

   /** From the title's start button into play. */
   private void start() {
      frames(45);
      // (170, 254) is the title's start button; state 4 is play.
      tap(170, 254);
      assertEquals(4, Game.state);
   }

   /** The hero reaches the level's end, or dies and declines the revive; the result page slides in. */
   private void end(boolean won, int score, int kills) {
      Game.score = score;
      Game.killCount = kills;
      if (won) {
         // A win is forced by setting the hero's attrs[8] to 60 less than the level bounds' index
         // 2. The game then detects the level's end during the frames below.
         Game.hero.attrs[8] = (short) (Game.level.getBounds()[2] - 60);
      } else {
         Game.hero.takeDamage(null, 100000);
         frames(12);
         // After the death, 12 frames let the revive offer appear; (480, 200) declines it.
         tap(480, 200);
      }
      // Both branches wait 12 more frames for the result page to slide in as state 18.
      frames(12);
      assertEquals(18, Game.state);
   }

   @Test
   public void aWonLevelCountsUpTheResultThenRetryNextAndMenuGoWhereTheySay() {
      start();
      Game.gold = 2000;
      end(true, 10000, 30);
      assertEquals(PANEL, pixel(80, 260));
      // While counting up, the shown values lie strictly between zero and their targets; 100 more
      // frames bring them to the end values.
      assertTrue(ShopScreen.statPowerA > 0 && ShopScreen.statPowerA < 10000);
      assertTrue(ShopScreen.statGold > 0 && ShopScreen.statGold < 2000);
      frames(100);
      assertEquals(10000, ShopScreen.statPowerA);
      // Score 10000 and 30 kills end at A 10000, B 3000 and Sum 13000, so by these numbers B is
      // 100 per kill and Sum is A plus B. The gold shown is the 2000 held.
      assertEquals(3000, ShopScreen.statPowerB);
      assertEquals(13000, ShopScreen.statPowerSum);
      assertEquals(2000, ShopScreen.statGold);
      // On a won page (160, 314) is Menu, (320, 314) Retry and (480, 314) Next. Retry replays
      // level 0; Next moves to level 1 and marks it cleared.
      tap(320, 314);
      // One frame lets the chosen level start before the state is checked.
      frames(1);
      assertEquals(4, Game.state);
      assertEquals(0, Game.levelIndex);
      end(true, 500, 1);
      tap(480, 314);
      frames(1);
      assertEquals(4, Game.state);
      assertEquals(1, Game.levelIndex);
      assertTrue(Game.levelCleared[1]);
      end(true, 500, 1);
      tap(160, 314);
      assertEquals(2, Game.state);
      assertEquals(0, MainMenu.screenState);
      assertTrue(MusicManager.titleMusic.isPlaying());
   }

   @Test
   public void aLostLevelOffersMenuAndRetryButNoNext() {
      start();
      end(false, 300, 2);
      // On a lost page Menu is at (230, 314) and Retry at (410, 314); nothing answers at (545,
      // 314), so the page stays and level 1 is not marked cleared.
      tap(545, 314);
      assertEquals(18, Game.state);
      assertFalse(Game.levelCleared[1]);
      tap(410, 314);
      frames(1);
      assertEquals(4, Game.state);
      assertEquals(0, Game.levelIndex);
      end(false, 300, 2);
      tap(230, 314);
      assertEquals(2, Game.state);
   }

   @Test
   public void nextAfterTheLastLevelShowsTheEnding() {
      start();
      // Index 11 is the last of the 12 levels that levelCleared holds, so Next leads to the
      // ending, state 31, instead of a new level.
      Game.levelIndex = 11;
      end(true, 100, 1);
      tap(480, 314);
      assertEquals(31, Game.state);
      assertEquals("Congrats! All levels completed!", Game.message);
      assertEquals(0xFF000000, pixel(20, 20));
      tap(320, 200);
      assertEquals(2, Game.state);
   }

   @Test
   public void theFirstGameGrantsTheStarterPackAndSavesIt() {
      start();
      // The first start grants 1000 gold and a weapon of id 9; one object fills quick slot 0,
      // equip slot 0 and the current weapon.
      assertTrue(Billing.starterPackGranted);
      assertEquals(1000, Game.gold);
      Item starter = Hero.quickSlots[0];
      assertEquals(9, starter.getId());
      assertSame(starter, Hero.equipSlots[0]);
      assertSame(starter, Hero.currentWeapon);

      // Destroying the activity, wiping the statics and building a new one imitates a restart of
      // the app.
      controller.pause().stop().destroy();
      newProcess();
      controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
      start();
      // continueFlag 1 shows start resumed saved progress; the empty equip slot 1 shows the
      // starter pack was not granted a second time.
      assertEquals(1, MainMenu.continueFlag);
      assertTrue(Billing.starterPackGranted);
      assertEquals(1000, Game.gold);
      assertEquals(9, Hero.quickSlots[0].getId());
      assertSame(Hero.equipSlots[0], Hero.currentWeapon);
      assertNull(Hero.equipSlots[1]);
   }

   @Test
   public void progressSurvivesARestartAndStartContinuesIntoTheSavedLevel() {
      start();
      Item rifle = Item.create(1, 1);
      Hero.registerItem(rifle);
      // The rifle gets quick slot 1, slot level 2 and a changed stats[4], so each of those fields
      // must come back from the save.
      Hero.quickSlots[1] = Hero.currentWeapon = rifle;
      ShopScreen.slotLevels[1] = 2;
      rifle.stats[4] = 300;
      Game.gold = 1234;
      end(true, 100, 1);
      tap(480, 314);
      assertEquals(1, Game.levelIndex);

      controller.pause().stop().destroy();
      // newProcess leaves screenState alone, so it is set back to the title's 0 by hand.
      MainMenu.screenState = 0;
      newProcess();
      controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
      // Gold is still 0 after the build and 1234 only after start, so the records come back when
      // start is pressed.
      assertEquals(0, Game.gold);
      start();
      assertEquals(1, Game.levelIndex);
      assertEquals(1234, Game.gold);
      assertTrue(Game.levelCleared[1]);
      assertEquals(2, ShopScreen.slotLevels[1]);
      // slot 0 holds the starter pack's weapon of the first play
      Item saved = Hero.equipSlots[1];
      assertEquals(1, saved.getId());
      assertEquals(300, saved.stats[4]);
      assertSame(saved, Hero.quickSlots[1]);
      assertSame(saved, Hero.currentWeapon);
      // Restored items keep one identity across lists: the same object fills the equip slot, the
      // quick slot and the current weapon.
      assertSame(Hero.equipSlots[0], Hero.quickSlots[0]);
   }

   @Test
   public void pausingTheActivityPausesTheMusicAndTheGameAndResumingGoesOn() {
      start();
      assertTrue(MusicManager.stageMusic.isPlaying());
      controller.pause();
      // While paused, 20 frames leave Game.tick unchanged; after resume it advances again and play
      // stays in state 4.
      long tick = Game.tick;
      frames(20);
      assertEquals(tick, Game.tick);
      assertFalse(MusicManager.stageMusic.isPlaying());
      controller.resume();
      frames(5);
      assertTrue(Game.tick > tick);
      assertEquals(4, Game.state);
      assertTrue(MusicManager.stageMusic.isPlaying());

      // With music disabled, a pause and resume must not restart the stage music.
      MusicManager.musicEnabled = false;
      controller.pause().resume();
      assertFalse(MusicManager.stageMusic.isPlaying());
   }

   @Test
   public void backEndsTheApp() {
      start();
      controller.get().onBackPressed();
      assertTrue(controller.get().isFinishing());
   }
}
