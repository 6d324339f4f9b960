/*
 * Drives the launcher activity through its title screen by touching screen points, stepping frames
 * and reading painted pixels, then checks the MainMenu and MusicManager statics those touches
 * change. Each test builds a fresh activity in launch and usually waits out the intro with title.
 * The tap helper gives every touch two frames before any assertion runs. Button positions are
 * fixed coordinates on the configured 640 by 384 landscape screen, and one point can mean
 * different buttons on different screens.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.sound.MusicManager;
import com.yc.framework.core.YiCaiGameActivity;

import host.AppDriver;
import host.MidpTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.offerwall.Offerwall;

/** The title screen, driven through the launcher activity: frames, taps and the painted screen. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest extends AppDriver {
   private static final int BUTTON_BLUE = 0xFF1F6FEB;
   private static final int MARK_YELLOW = 0xFFFFFF00;

   @Before
   public void launch() {
      // Every data source gets media info of 1000 ms with no preparation delay, so the shadowed
      // players can load and play the music.
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      // Both are set before the activity is built, so whether title music exists and plays never
      // depends on what an earlier test left in these statics.
      MusicManager.titleMusic = null;
      MusicManager.musicEnabled = true;
      controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
   }

   @After
   public void close() {
      // A test that exits leaves the activity finishing, so the lifecycle teardown runs only for
      // one still alive.
      if (!controller.get().isFinishing()) {
         controller.pause().stop().destroy();
      }
   }

   private void tap(int x, int y) {
      touch(x, y);
      frames(2);
   }

   private void title() {
      // 45 frames cover the intro; the assertion fails here at once if it runs longer, instead of
      // letting later taps land on a screen with no buttons.
      frames(45);
      assertTrue(MainMenu.introFinished);
   }

   @Test
   public void launchPlaysTheIntroThenShowsTheButtonsWithTheTitleMusic() {
      // Three frames in, the intro is still running: no button is painted yet, but the title music
      // has already started.
      frames(3);
      assertFalse(MainMenu.introFinished);
      assertTrue(pixel(100, 236) != BUTTON_BLUE);
      assertTrue(MusicManager.titleMusic.isPlaying());
      title();
      assertEquals(BUTTON_BLUE, pixel(100, 236));
      assertEquals(BUTTON_BLUE, pixel(540, 236));
   }

   @Test
   public void helpHasTwoPagesAndBackReturnsToTheTitle() {
      title();
      tap(320, 254);
      assertEquals(4, MainMenu.screenState);
      assertEquals(0xFF223355, pixel(10, 10));
      // The left arrow on page 0 and the right arrow on page 1 both leave the page unchanged, so
      // paging stops at both ends.
      tap(95, 344);
      assertEquals(0, MainMenu.helpPage);
      tap(255, 344);
      assertEquals(1, MainMenu.helpPage);
      assertEquals(0xFF224433, pixel(10, 10));
      tap(255, 344);
      assertEquals(1, MainMenu.helpPage);
      tap(95, 344);
      assertEquals(0, MainMenu.helpPage);
      assertEquals(0xFF223355, pixel(10, 10));
      // (545, 344) is Back on the help screen and restores the title's buttons.
      tap(545, 344);
      assertEquals(0, MainMenu.screenState);
      assertEquals(BUTTON_BLUE, pixel(100, 236));
   }

   @Test
   public void aboutShowsAndBackReturnsToTheTitle() {
      title();
      tap(470, 254);
      assertEquals(3, MainMenu.screenState);
      assertEquals(0xFF223355, pixel(130, 110));
      // The same point (320, 324) is Back here and on the sound screen, but Exit on the title
      // itself.
      tap(320, 324);
      assertEquals(0, MainMenu.screenState);
   }

   @Test
   public void soundTurnsTheMusicOffAndOnAndTheMarkFollows() {
      title();
      tap(170, 324);
      assertEquals(2, MainMenu.screenState);
      // With music on, the mark sits over the left option at x 245; turning music off at x 395
      // moves it there and stops the title music.
      assertEquals(MARK_YELLOW, pixel(245, 178));
      tap(395, 204);
      assertFalse(MusicManager.musicEnabled);
      assertFalse(MusicManager.titleMusic.isPlaying());
      assertEquals(MARK_YELLOW, pixel(395, 178));
      assertTrue(pixel(245, 178) != MARK_YELLOW);
      tap(245, 204);
      assertTrue(MusicManager.musicEnabled);
      assertTrue(MusicManager.titleMusic.isPlaying());
      assertEquals(MARK_YELLOW, pixel(245, 178));
      tap(320, 324);
      assertEquals(0, MainMenu.screenState);
   }

   @Test
   public void exitEndsTheApp() {
      title();
      tap(320, 324);
      assertTrue(controller.get().isFinishing());
   }

   @Test
   public void moreGamesBannerOpensTheMoreGamesPageAndFreeCoinTheOfferwall() {
      title();
      tap(60, 180);
      Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, opened.getAction());
      assertTrue(opened.getDataString().startsWith("market:"));
      // Cleared after the banner tap, so any "show" entry can only come from the free coin button
      // at (470, 324).
      Offerwall.calls.clear();
      tap(470, 324);
      assertTrue(Offerwall.calls.contains("show"));
   }

   @Test
   public void aTapOnNoButtonChangesNothing() {
      title();
      Offerwall.calls.clear();
      // Both points lie outside every title button; the checks that follow cover each effect some
      // button could have had, with state 2 being the title.
      tap(600, 30);
      tap(20, 300);
      assertEquals(0, MainMenu.screenState);
      assertEquals(2, Game.state);
      assertFalse(controller.get().isFinishing());
      assertTrue(MusicManager.titleMusic.isPlaying());
      assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
      assertFalse(Offerwall.calls.contains("show"));
      assertEquals(BUTTON_BLUE, pixel(100, 236));
   }
}
