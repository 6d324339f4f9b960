/*
 * Opens the in-game menu from play and works each of its pages by touch: store buying and
 * refusals, bag paging and quick-slot equipping, weapon upgrades, settings with music, help and
 * quit, free coin and close. launch resets the shop and hero statics, builds the activity and
 * presses start, so every test begins in play with only the starter pack. openMenu then taps the
 * HUD menu button and waits out the 40-frame slide to state 17. The tab row at y 36 switches
 * pages: x 72 store, 196 bag, 320 upgrade, 444 settings and 568 close. A yellow mark above the
 * active tab shows which one is open.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import standin.offerwall.Offerwall;

/** The in-game menu, opened from play with the HUD's menu button: store, bag, upgrade, settings. */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopScreenTest extends AppDriver {
   private static final int MARK_YELLOW = 0xFFFFFF00;
   private static final int MENU_BLUE = 0xFF1F6FEB;

   @Before
   public void launch() {
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      MusicManager.musicEnabled = true;
      Arrays.fill(ShopScreen.slotLevels, -1);
      Arrays.fill(Hero.equipSlots, null);
      Arrays.fill(Hero.quickSlots, null);
      Hero.currentWeapon = null;
      // Clearing the grant flag makes start hand out the starter pack again. That is why equip
      // slot 0 always holds the starter weapon and the gold begins at 1000.
      Hero.bootstrapDone = Billing.starterPackGranted = false;
      ShopScreen.tabIndex = 0;
      controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
      frames(45);
      tap(170, 254);
      frames(10);
      assertEquals(4, Game.state);
   }

   @After
   public void close() {
      // No test here ends the app, so teardown runs unconditionally.
      controller.pause().stop().destroy();
   }

   private void tap(int x, int y) {
      touch(x, y);
      frames(2);
   }

   private void openMenu() {
      tap(570, 28);
      frames(40);
      assertEquals(17, Game.state);
   }

   @Test
   public void theMenuButtonOpensTheMenuOnTheStoreAndPlayStops() {
      assertEquals(MENU_BLUE, pixel(520, 14));
      // A tap in the middle of play must not open the menu; only the HUD button does.
      tap(300, 200);
      assertEquals(4, Game.state);
      openMenu();
      assertEquals(7, ShopScreen.sceneState);
      assertEquals(MARK_YELLOW, pixel(72, 13));
      long tick = Game.tick;
      // The timer is set running at a known value. Five frames later the tick has moved but the
      // timer has not, so the open menu holds play's timer while frames keep running.
      int timer = Game.timerValue = 100;
      Game.timerRunning = true;
      frames(5);
      assertTrue(Game.tick > tick);
      assertEquals(timer, Game.timerValue);
   }

   @Test
   public void theTabsSwitchPagesAndMarkTheActiveOne() {
      openMenu();
      tap(444, 36);
      frames(40);
      assertEquals(8, ShopScreen.sceneState);
      assertEquals(MARK_YELLOW, pixel(444, 13));
      assertTrue(pixel(72, 13) != MARK_YELLOW);
      tap(72, 36);
      frames(40);
      assertEquals(7, ShopScreen.sceneState);
      assertEquals(MARK_YELLOW, pixel(72, 13));
   }

   @Test
   public void theStoreSellsTheChosenItemAfterTheConfirm() {
      openMenu();
      Game.gold = 1000;
      // (440, 348) is the store's buy button; with no slot selected it only shows a message and
      // opens no dialog.
      tap(440, 348);
      assertEquals("Please choose to exchange goods!", Game.message);
      assertNull(Game.dialogOptions);
      tap(200, 330);
      assertEquals(1, ShopScreen.storePage);
      tap(76, 330);
      assertEquals(0, ShopScreen.storePage);
      tap(134, 108);
      assertEquals(1, ShopScreen.selectedStoreSlot);
      tap(440, 348);
      assertNotNull(Game.dialogOptions);
      // In the confirm dialog (480, 250) cancels and leaves gold and slot level untouched; (160,
      // 250) confirms.
      tap(480, 250);
      frames(2);
      assertNull(Game.dialogOptions);
      assertEquals(1000, Game.gold);
      assertEquals(-1, ShopScreen.slotLevels[1]);
      // The slot's icon pixel is kept before buying, so the test can see it redrawn once owned.
      int notOwned = pixel(104, 76);
      tap(440, 348);
      tap(160, 250);
      frames(2);
      // The item in store slot 1 costs 200: gold goes from 1000 to 800, slotLevels[1] from -1 to
      // 0, and an item of kind 1 joins the equip slots.
      assertEquals(1000 - 200, Game.gold);
      assertEquals(0, ShopScreen.slotLevels[1]);
      assertTrue(Arrays.stream(Hero.equipSlots).anyMatch(item -> item != null && item.getKind() == 1));
      assertTrue(pixel(104, 76) != notOwned);
   }

   @Test
   public void theStoreRefusesWhatTheBagHoldsAndWhatTheGoldCannotPay() {
      buyHeavyRifle();
      tap(440, 348);
      tap(160, 250);
      frames(2);
      assertEquals("You have it already!", Game.message);
      assertEquals(800, Game.gold);
      Game.gold = 399;
      // (56, 186) selects store slot 3, which costs more than the 399 gold left, so the purchase
      // is refused and slot 3 stays -1.
      tap(56, 186);
      tap(440, 348);
      tap(160, 250);
      frames(2);
      assertEquals("Gold not enough!", Game.message);
      assertEquals(399, Game.gold);
      assertEquals(-1, ShopScreen.slotLevels[3]);
   }

   /** Buys the Heavy Rifle (200 gold, quick slot 1) with 1000 gold; the bag holds the starter weapon before it. */
   private Item buyHeavyRifle() {
      openMenu();
      Game.gold = 1000;
      tap(134, 108);
      tap(440, 348);
      tap(160, 250);
      frames(2);
      assertEquals(800, Game.gold);
      // Equip slot 0 already holds the starter weapon, so the bought rifle lands in equip slot 1.
      return Hero.equipSlots[1];
   }

   @Test
   public void theBagPagesSelectsEquipsToAQuickSlotAndSwitchesTheWeapon() {
      Item heavy = buyHeavyRifle();
      Item starter = Hero.quickSlots[0];
      tap(196, 36);
      frames(40);
      assertEquals(5, ShopScreen.sceneState);
      // (200, 252) and (76, 252) page the bag forward and back; (134, 108) then selects bag slot
      // 1.
      tap(200, 252);
      assertEquals(1, ShopScreen.curPage);
      tap(76, 252);
      assertEquals(0, ShopScreen.curPage);
      tap(134, 108);
      assertEquals(1, ShopScreen.slotIndex);
      // (444, 92) equips the selection into quick slot 1 and makes it the current weapon; the mark
      // at y 175 moves to that quick slot at x 388.
      tap(444, 92);
      assertSame(heavy, Hero.quickSlots[1]);
      assertSame(heavy, Hero.currentWeapon);
      assertEquals(MARK_YELLOW, pixel(388, 175));
      // Tapping quick slot 0 at (308, 214) switches back to the starter weapon, and the mark
      // follows to x 308.
      tap(308, 214);
      assertSame(starter, Hero.currentWeapon);
      assertEquals(MARK_YELLOW, pixel(308, 175));
      assertTrue(pixel(388, 175) != MARK_YELLOW);
   }

   @Test
   public void upgradeSpendsGoldUpToTheTopLevel() {
      openMenu();
      // These 1000 gold come from the starter pack granted at start.
      assertEquals(1000, Game.gold);
      tap(320, 36);
      frames(40);
      assertEquals(6, ShopScreen.sceneState);
      tap(56, 108);
      Item starter = Hero.equipSlots[0];
      int power = starter.stats[4];
      // (568, 348) upgrades the selected starter weapon for 500 gold a level and raises stats[4]
      // by 30% with integer division, so 100 would become 130.
      tap(568, 348);
      assertEquals(500, Game.gold);
      assertEquals(1, ShopScreen.slotLevels[starter.getKind()]);
      assertEquals(power + power * 30 / 100, starter.stats[4]);
      tap(568, 348);
      assertEquals(0, Game.gold);
      assertEquals(2, ShopScreen.slotLevels[starter.getKind()]);
      // At level 2 the message is the top-level one even though gold is now 0, so the top-level
      // check comes before the gold check.
      tap(568, 348);
      assertEquals("Top level now!", Game.message);
      assertEquals(2, ShopScreen.slotLevels[starter.getKind()]);
   }

   @Test
   public void settingsTurnTheMusicOffAndOnOpenHelpAndQuitToTheTitle() {
      openMenu();
      tap(444, 36);
      frames(40);
      // Adding 77 gives a gold value that the round trip through help must leave unchanged.
      Game.gold += 77;
      int gold = Game.gold;
      assertTrue(MusicManager.stageMusic.isPlaying());
      tap(395, 174);
      assertFalse(MusicManager.musicEnabled);
      assertFalse(MusicManager.stageMusic.isPlaying());
      assertEquals(MARK_YELLOW, pixel(395, 148));
      tap(245, 174);
      assertTrue(MusicManager.musicEnabled);
      assertTrue(MusicManager.stageMusic.isPlaying());
      assertEquals(MARK_YELLOW, pixel(245, 148));
      // The sprites array is held so the test can show that coming back from help keeps the same
      // play rather than building a new one.
      CompositeSprite[] playSprites = Game.sprites;
      // (320, 244) opens the title's help screen (state 2, screenState 4). Its Back at (545, 344)
      // returns to the settings page with the stage music playing, not the title music.
      tap(320, 244);
      frames(2);
      assertEquals(2, Game.state);
      assertEquals(4, MainMenu.screenState);
      tap(545, 344);
      frames(2);
      assertEquals(17, Game.state);
      assertEquals(8, ShopScreen.sceneState);
      assertSame(playSprites, Game.sprites);
      assertEquals(gold, Game.gold);
      assertTrue(MusicManager.stageMusic.isPlaying());
      assertFalse(MusicManager.titleMusic.isPlaying());
      // (320, 304) quits from settings to the title.
      tap(320, 304);
      frames(2);
      assertEquals(2, Game.state);
      assertEquals(0, MainMenu.screenState);
   }

   @Test
   public void freeCoinFromTheStoreAndTheBag() {
      openMenu();
      Offerwall.calls.clear();
      // On the store page (568, 348) is free coin, while on the upgrade page the same point
      // upgrades.
      tap(568, 348);
      // remove rather than contains, so the later check sees only the call made from the bag page
      // at (444, 140).
      assertTrue(Offerwall.calls.remove("show"));
      tap(196, 36);
      frames(40);
      tap(444, 140);
      assertTrue(Offerwall.calls.contains("show"));
   }

   @Test
   public void closeReturnsToPlayAndPlayGoesOn() {
      openMenu();
      Game.timerValue = 100;
      Game.timerRunning = true;
      tap(568, 36);
      frames(40);
      assertEquals(4, Game.state);
      // A timer below 100 after closing shows that play's timer runs again.
      assertTrue(Game.timerValue < 100);
      assertEquals(MENU_BLUE, pixel(520, 14));
   }
}
