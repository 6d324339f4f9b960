/*
 * Drives the shop, equipment, settings and result pages as one static state machine. handleTouch
 * turns taps on layout zones into actions or page requests, and render draws one frame per call. A
 * page change goes through enterScreen or requestScene, which set nextPage and isTransitioning.
 * render then closes the old page's layers, calls enterScene to load the new page's images and
 * prime its layers with UiController.setLayer, opens those layers and finally makes nextPage the
 * sceneState. Touch and drawing share only static fields, such as curPage and slotIndex for the
 * equipment list and storePage and selectedStoreSlot for the store.
 */
package app.game;

import app.sound.MusicManager;
import app.sound.SoundIds;
import com.h.a.z.u.Facade;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static shop and pause screen that switches between pages by scene id: 5 and 6 share the
 * inventory and equipment panels, 7 is the store, 8 is the settings menu and 18 is the level
 * result. Each page is built from UiLayout layers that UiController slides in and out. render()
 * runs one of three phases: steady, closing the current page (isTransitioning and !loaded), or
 * opening nextPage.
 */
public final class ShopScreen {
    /**
     * Position of nextPage within tabScenes, written by requestScene. It stays unchanged when the
     * requested scene is not one of the tabs.
     */
    public static int tabIndex;
    /**
     * Set by enterScreen and requestScene, and cleared by render only when the opening of nextPage
     * finishes. While it is set, render runs the closing or opening phase instead of the steady
     * one.
     */
    public static boolean isTransitioning;
    /**
     * During a transition, this is true once the old page's layers have finished closing, so the
     * following frames open nextPage. enterScreen sets it at once because there is no old page to
     * close. In the exitDelay path it marks that the page 5 transition has played.
     */
    public static boolean loaded;
    /**
     * Recomputed on each opening frame. When it comes out true, render makes nextPage current and
     * clears this flag again.
     */
    public static boolean opened;
    /**
     * Set by the close zones of the inventory, store and settings pages. render then closes the
     * current page even though isTransitioning is false. After the exit delay it switches Game to
     * state 4 and clears this flag.
     */
    public static boolean exitRequested;
    /**
     * Frame counter for the waits in transitions. An exit waits while it reads 0 to 5 before the
     * frame layer is checked, and tickWaitCounter holds back the openings of pages 7 and 8. It is
     * reset to 0 when a closing hands over to an opening and when an opening finishes.
     */
    public static int waitCounter;
    /**
     * Percent of the result figures shown during the count-up, from 0 to 100 with one step per
     * frame. It returns to 0 when the count-up ends.
     */
    public static int resultStep;
    /**
     * Frame phase of the upgrade preview blink, cycling from 0 to 9.
     */
    public static int blinkTimer;
    /**
     * Percent of the stat bar width shown while the bars grow. It rises by 10 each frame from 0 to
     * 100, so the growth takes 11 frames.
     */
    public static int animStep;
    /**
     * Set when going from page 6 to page 5. The closing of page 6 then checks the shared list and
     * equipment layers with false, and enterScene(5) skips re-priming them and clears the flag.
     */
    public static boolean invScrollIn;
    /**
     * The mirror of invScrollIn for going from page 5 to page 6. renderTransition checks the
     * shared layers with false, and enterScene(6) skips re-priming them and clears this flag.
     */
    public static boolean top;
    public static int mode;
    /**
     * True once drawStatBars has grown the bars to full width. It is cleared whenever a different
     * list cell is picked or page 5 or 6 is entered, which restarts the growth. renderUpgrade
     * shows the green preview only after it is set.
     */
    public static boolean animDone;
    /**
     * Equipment list page, from 0 to 2, with six cells each. Hero.equipSlots is indexed as curPage
     * * 6 + slotIndex, and only indices below 15 are shown or equipped, so page 2 has three usable
     * cells.
     */
    public static int curPage;
    /**
     * Pointer state, read only to draw pressed markers on buttons. Nothing in this class writes
     * these three fields.
     */
    public static boolean pointerPressed;
    public static int pointerX;
    public static int pointerY;
    /**
     * Bar image of the result page, loaded by enterScene(18). Its width is the full-scale width of
     * every result bar.
     */
    public static Image statBar;
    /**
     * Store page, from 0 to 2, with nine cells each. The store index is storePage * 9 +
     * selectedStoreSlot and must stay below 19, so page 2 holds only index 18.
     */
    public static int storePage;
    /**
     * Store images loaded by loadStore: the owned mark, and the icons for stats[5] values 1 and 2.
     */
    public static Image ownedIcon;
    public static Image coinOneIcon;
    public static Image coinTwoIcon;
    /**
     * Bar images loaded by loadBarImages. The width of redBar is the full scale of the stat bars
     * and of the green preview.
     */
    public static Image redBar;
    public static Image yellowBar;
    public static Image greenBar;
    /**
     * Overlay drawn on list cells whose item kind sits in a quick slot. It is loaded by page 5, or
     * by page 6 while it is still null.
     */
    public static Image slotFrame;
    public static byte modeFlag;
    /**
     * One item per store index from 0 to 18, created by loadStore when first needed and kept
     * across visits.
     */
    public static Item[] storeItems;
    /**
     * Page now shown, or -1 before any page has been shown. It stays the old page until the
     * opening of nextPage completes, so handleTouch and renderTabs act on the old page during a
     * transition.
     */
    public static int sceneState = -1;
    public static int prevState = -1;
    /**
     * Page being opened. It is left set after the opening completes.
     */
    public static int nextPage = -1;
    private static int lastState = -1;
    /**
     * One icon per upgrade level from 0 to 2, drawn side by side by renderEquipSlots.
     */
    public static Image[] levelIcons = new Image[3];
    private static int itemsOnPage = 0;
    private static boolean ready = false;
    /**
     * Entries in display order, rebuilt from ListEntry.entries by buildItemList.
     */
    public static Vector itemList = null;
    /**
     * Number of five-entry pages needed for itemList, rounded up.
     */
    private static byte pageCount = 0;
    /**
     * listPage and listOffset are reset to 0 whenever buildItemList runs.
     */
    private static byte listPage = 0;
    private static int listOffset = 0;
    private static byte lastListPage = -1;
    private static int listIndex = 0;
    private static final String[] actionLabels = {
        "买入", "卖出", "存入", "取出"
    };
    public static int optionIndex = -1;
    public static int maxTime = 15;
    public static Item selectedItem = null;
    private static short stepSize = 1;
    private static short[][] slotTable = new short[6][];
    static boolean isItemShopNow = false;
    static boolean isItemShopBefore = false;
    static boolean isEnemyShopNow = false;
    static boolean isEnemyShopBefore = false;
    public static int cursorX = -1;
    public static int cursorY = -1;
    public static int cursorIndex = -1;
    public static int dragIndex = -1;
    public static int dropIndex = -1;
    public static int[][] levelTable = new int[3][];
    private static int[] cachedValues = null;
    static boolean showHint = false;
    static boolean showArrow = false;
    static boolean showPopup = false;
    static boolean showConfirm = false;
    static boolean showTip = false;
    public static short currentGroup = 0;
    public static int exitDelay = 0;
    public static boolean statsSettled = false;
    public static int statPowerA = 0;
    public static int statPowerB = 0;
    public static int statPowerSum = 0;
    public static int statGold = 0;
    /**
     * Cell from 0 to 8 picked on the store page, or -1. It is cleared whenever the store page
     * changes.
     */
    public static int selectedStoreSlot = -1;
    /**
     * Widths in pixels last computed by drawStatBars. renderUpgrade reads them for the green
     * preview before drawStatBars recomputes them in the same frame, so the preview lags the red
     * bars by one frame.
     */
    public static int powerBarWidth = 0;
    public static int criticalBarWidth = 0;
    public static int rateBarWidth = 0;
    /**
     * Cell from 0 to 5 picked in the equipment list, or -1. It is not cleared when curPage
     * changes, so the same cell position stays picked on the new page.
     */
    public static int slotIndex = -1;
    public static int[] levelCounts = new int[4];
    private static int frameCounter = 0;
    public static byte selectedTab = 0;
    public static byte endByte = -1;
    public static int selSlotIndex = -1;
    public static int weaponSlot = 0;
    public static final int[] priceSteps = {0, 100, 1500};
    public static byte selectedRow = -1;
    public static boolean hasDisplayText = false;
    public static byte[] rowStates = {-1, -1, -1, -1, -1};
    private static byte firstRow = -1;
    private static byte secondRow = -1;
    private static byte thirdRow = -1;
    public static byte rowCount = 4;
    public static byte rowOffset = 0;
    public static int visibleRows = 5;
    public static int rowStart = -1;
    public static int rowEnd = -1;
    public static int[] rowHeights = {25};
    public static boolean scrollOut = false;
    private static String promptText = null;
    private static String buyItemPrompt = "\u662f\u5426\u8d2d\u4e70\u6b64\u5546\u54c1\uff0c\u6d88\u8d392\u5143\u4eba\u6c11\u5e01?";
    private static String buyGamePrompt = "\u662f\u5426\u5f00\u8d2d\u4e70\u6b64\u6e38\u620f\uff0c\u53ea\u9700\u4e00\u6b21\u6027\u4ed8\u8d39\uff0c\u6d88\u8d392\u5143\u4eba\u6c11\u5e01?";
    private static String buyGamePromptAlt = "\u662f\u5426\u5f00\u8d2d\u4e70\u6b64\u6e38\u620f\uff0c\u53ea\u9700\u4e00\u6b21\u6027\u4ed8\u8d39\uff0c\u6d88\u8d392\u5143\u4eba\u6c11\u5e01?";
    public static int lastLevel = -1;
    // scene id of each tab, in tab order
    public static final int[] tabScenes = {7, 5, 6, 8};
    static short[] cursorPair = new short[2];
    public static short[] menuIds = {3, 5, 6, 7, 8, 13};
    public static int quickSlotIndex = -1;
    public static boolean musicChanged = false;
    public static int statusCode = 0;
    static Image backGround = null;
    public static String statusText = "";
    public static int statusTimer = 0;
    private static int partialPage = 1;
    private static int scrollX = 0;
    private static int scrollY = 0;
    public static boolean showPromotion = false;
    private static boolean leftPressed = false;
    private static boolean rightPressed = false;
    private static int columnTotal = 0;
    private static int columnIndex = 0;
    /**
     * Upgrade level per item kind from 0 to 18. An entry is -1 until the item is bought, then
     * ranges from 0 to 2. answerConfirm sets it to 0 on purchase, and the upgrade button in
     * handleTouch raises it by one.
     */
    public static int[] slotLevels = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * renderStats shows entries 1 and 0 of statsA and entries 1 to 3 of statsB.
     */
    public static int[] statsA = new int[4];
    /**
     * Tally per quick slot index from 0 to 3. The quick slot path of selectSlot adds to an entry
     * only while it is not -1, so entry 0 is skipped there.
     */
    public static int[] statsB = {-1, 0, 0, 0};
    /**
     * Set when help is opened from the settings page.
     */
    public static boolean pendingReturn = false;
    /** Play's sprite sets and frames while help, opened from the settings, is on the title. */
    private static CompositeSprite[] playSprites;
    private static Sprite[] playFrames;
    public static final String[] textLines = Texts.lines;
    public static short focusedSlot = -1;
    public static boolean[] slotUnlocked = new boolean[19];
    public static short[] slotCooldowns = new short[19];
    private static boolean locked = false;
    public static int bonusCount = 0;
    public static int levelLimit = 31;
    public static int[][] waveTable = {{9, 12, 15}, {18, 21, 24}, {28, 34, 35}};
    public static int[] spawnTable = {6, 5, 16, 8, 5, 16, 11, 5, 16, 16, 5, 16, 18, 5, 16, 22, 11, 18, 26, 5, 16, 30, 5, 16, 33, 5, 16};
    public static short[] bonusIds = {7, 8, 9};
    public static int bonusIndex = 0;

    static {
        // Slots 0 and 15 start unlocked, and every other entry starts false.
        slotUnlocked[0] = true;
        slotUnlocked[15] = true;
    }

    /**
     * Primes layer 23 with code 3 through UiController.
     */
    public static void onEnter() {
        UiController.setLayer(23, 3);
    }

    /**
     * Opens a page with no closing step. Frame layer 9 is primed with code 3, the code the
     * openings of pages 5 to 8 check it with, and enterScene loads the page. Setting loaded
     * together with isTransitioning makes the next render go straight to the opening of scene. For
     * example, enterScreen(18) primes layers 9, 19, 20, 21 and 22 and then opens the result page.
     */
    public static void enterScreen(int scene) {
        prevState = sceneState;
        sceneState = scene;
        UiController.setLayer(9, 3);
        enterScene(sceneState);
        isTransitioning = true;
        loaded = true;
        nextPage = scene;
    }

    /**
     * Dispatches a tap by sceneState, not by nextPage, so during a transition taps reach the zones
     * of the page being left. Each zone is a pair of layer and cell index tested with
     * Painter.hitTest, and the zones of the page are tested in turn.
     */
    public static void handleTouch(int x, int y) {
        switch (sceneState) {
            case 5:
                ShopScreen.selectTab(x, y);
                ShopScreen.selectInventory(x, y);
                ShopScreen.selectSlot(x, y);
                break;

            case 6:
                ShopScreen.selectTab(x, y);
                ShopScreen.selectInventory(x, y);
                ShopScreen.selectSlot(x, y);
                if (Painter.hitTest(16, 7, x, y) && slotIndex != -1
                        && Hero.equipSlots[curPage * 6 + slotIndex] != null) {
                    // Upgrade levels run from 0 to 2. renderEquipSlots draws level+1 icons from
                    // the three levelIcons, so a level above 2 would index past the array.
                    if (slotLevels[Hero.equipSlots[curPage * 6 + slotIndex].getKind()] >= 2) {
                        Game.showMessage("Top level now!");
                        break;
                    }
                    // The upgrade costs half the item price, rounded down, so a price of 301 costs
                    // 150 gold. Without enough gold nothing changes and a message is shown.
                    if (Game.gold >= Hero.equipSlots[curPage * 6 + slotIndex].getPrice() / 2) {
                        Game.gold -= Hero.equipSlots[curPage * 6 + slotIndex].getPrice() / 2;
                        slotLevels[Hero.equipSlots[curPage * 6 + slotIndex].getKind()]++;
                        // Each upgrade adds 30% to stats 4, 2 and 1, rounded down. The results are
                        // then clamped to 500, 30 and 120, the same maxima drawStatBars divides by,
                        // so a bar never exceeds full width. For example, 400 becomes 520, which
                        // is clamped to 500.
                        Hero.equipSlots[curPage * 6 + slotIndex].stats[4] += Hero.equipSlots[curPage * 6 + slotIndex].stats[4] * 30 / 100;
                        Hero.equipSlots[curPage * 6 + slotIndex].stats[2] += Hero.equipSlots[curPage * 6 + slotIndex].stats[2] * 30 / 100;
                        Hero.equipSlots[curPage * 6 + slotIndex].stats[1] += Hero.equipSlots[curPage * 6 + slotIndex].stats[1] * 30 / 100;
                        if (Hero.equipSlots[curPage * 6 + slotIndex].stats[4] > 500.0) {
                            Hero.equipSlots[curPage * 6 + slotIndex].stats[4] = 500;
                        }
                        if (Hero.equipSlots[curPage * 6 + slotIndex].stats[2] > 30.0) {
                            Hero.equipSlots[curPage * 6 + slotIndex].stats[2] = 30;
                        }
                        if (Hero.equipSlots[curPage * 6 + slotIndex].stats[1] > 120.0) {
                            Hero.equipSlots[curPage * 6 + slotIndex].stats[1] = 120;
                        }
                        // The break after the sound skips the gold message below, which is reached
                        // only when the gold check has failed.
                        MusicManager.soundPlayer.play(SoundIds.SOUND_ID_22);
                        break;
                    }
                    Game.showMessage("Gold not enough, You can go to the store to buy!");
                }
                break;

            case 7:
                ShopScreen.selectTab(x, y);
                // Cells 0 to 8 are zones 2 to 10 of layer 14, and the last cell hit wins.
                for (int i = 0; i < 9; i++) {
                    if (Painter.hitTest(14, i + 2, x, y)) {
                        selectedStoreSlot = i;
                    }
                }
                // Zones 11 and 12 turn the page within the range 0 to 2. They drop the selection
                // because the same cell on another page is a different item.
                if (Painter.hitTest(14, 11, x, y) && storePage > 0) {
                    selectedStoreSlot = -1;
                    storePage--;
                }
                if (Painter.hitTest(14, 12, x, y) && storePage < 2) {
                    selectedStoreSlot = -1;
                    storePage++;
                }
                if (Painter.hitTest(14, 13, x, y)) {
                    exitRequested = true;
                }
                if (Painter.hitTest(14, 16, x, y)) {
                    Facade.Instance().showFreeCoin();
                }
                // The buy button sits on the details layer 15. A missing selection or a store
                // index above 18 is refused; for example, page 2 cell 1 gives index 19.
                if (Painter.hitTest(15, 4, x, y)) {
                    if (selectedStoreSlot == -1 || storePage * 9 + selectedStoreSlot > 18) {
                        Game.showMessage("Please choose to exchange goods!");
                        break;
                    }
                    // This only opens the confirm. Nothing is paid at this point.
                    Game.showConfirm(storeItems[storePage * 9 + selectedStoreSlot].getName(),
                            storeItems[storePage * 9 + selectedStoreSlot].getDetails() + "Pay "
                            + storeItems[storePage * 9 + selectedStoreSlot].getPrice()
                            + " gold.Do you willing to proceed?");
                }
                // The save record is written on every store tap, whether or not a zone was hit.
                RecordStore.saveRecord("SHOOT_GAME_DB", RecordStore.currentSlot);
                break;

            case 8:
                ShopScreen.selectTab(x, y);

                // Zone 6 wipes the save and switches Game to state 2 with pending action 0.
                if (Painter.hitTest(17, 6, x, y)) {
                    Game.resetSave();
                    MainMenu.pendingAction = 0;
                    Game.setState((byte) 2);
                }
                if (Painter.hitTest(17, 7, x, y)) {
                    ShopScreen.exitRequested = true;
                }
                // Zone 5 switches to state 2 with pending action 4. The play sprites are kept in
                // playSprites so that render can restore them and the music when this screen draws
                // again.
                if (Painter.hitTest(17, 5, x, y)) {
                    ShopScreen.pendingReturn = true;
                    playSprites = Game.sprites;
                    playFrames = Game.spriteFrames;
                    // The title reads the saved role (gold, level) again, so it is saved first.
                    RecordStore.saveRecord("SHOOT_GAME_DB", RecordStore.currentSlot);
                    MainMenu.pendingAction = 4;
                    Game.setState((byte) 2);
                }
                // Only the button for the other setting reacts. With music on, only zone 4 acts
                // and turns it off; with music off, only zone 3 acts and turns it on. renderMenu
                // highlights zone 3 while music is on and zone 4 while it is off.
                if (MusicManager.musicEnabled) {
                    if (Painter.hitTest(17, 4, x, y)) {
                        if (MusicManager.musicEnabled) {
                            MusicManager.musicEnabled = false;
                            MusicManager.pauseMusic();
                        }
                    }
                } else if (Painter.hitTest(17, 3, x, y)) {
                    if (!MusicManager.musicEnabled) {
                        MusicManager.musicEnabled = true;
                        MusicManager.resumeMusic();
                    }
                }
                break;

            case 18:
                // Layer 21 holds the three result buttons drawn when Game.bonusUnlocked is set,
                // and layer 22 holds the two drawn otherwise.
                if (Painter.hitTest(21, 2, x, y)) {
                    Game.setState((byte) 2);
                    MusicManager.pauseMusic();
                }
                if (Painter.hitTest(21, 3, x, y)) {
                    Game.setState((byte) 3);
                    MusicManager.pauseMusic();
                }
                // Next level: up to levelIndex 10, the next level is marked cleared and started,
                // so 10 becomes 11. From 11 on, state 31 is entered instead.
                if (Painter.hitTest(21, 4, x, y)) {
                    if (Game.levelIndex <= 10) {
                        Game.levelCleared[Game.levelIndex + 1] = true;
                        Game.levelIndex++;
                        Game.setState((byte) 3);
                        MusicManager.pauseMusic();
                    } else if (Game.levelIndex >= 11) {
                        Game.showMessage("Congrats! All levels completed!");
                        Game.setState((byte) 31);
                        MusicManager.pauseMusic();
                    }
                }
                if (Painter.hitTest(22, 2, x, y)) {
                    Game.setState((byte) 2);
                }
                if (Painter.hitTest(22, 3, x, y)) {
                    Game.setState((byte) 3);
                }
                // Every tap on the result page writes the save record.
                RecordStore.saveRecord("SHOOT_GAME_DB", RecordStore.currentSlot);
                break;

            default:
                break;
        }
    }

    /**
     * Runs one frame. The phase is chosen from isTransitioning, exitRequested, loaded and
     * nextPage. A finished phase only sets flags, so the next phase starts on the following call.
     */
    public static void render(Graphics g) {
        boolean done = true;
        // Once the dialog has closed, meaning Game.dialogOptions is null, its answer is passed on
        // once. dialogAnswer is then reset to -1 so it is not read again.
        if (showConfirm && Game.dialogOptions == null) {
            showConfirm = false;
            answerConfirm(Game.dialogAnswer == 1);
            Game.dialogAnswer = -1;
        }
        if (playSprites != null) {
            // Back from help, which the title showed with its own sprites and music.
            Game.sprites = playSprites;
            Game.spriteFrames = playFrames;
            // Clearing playSprites makes this restore run once per return from help.
            playSprites = null;
            MusicManager.pauseMusic();
            MusicManager.playMusic(MusicManager.currentMusicId);
        }

        // Steady phase. An exit request also skips this branch: with isTransitioning false and
        // loaded false, exitRequested sends the frame to the closing branch below.
        if (!isTransitioning && !exitRequested) {
            // A nonzero exitDelay replaces the page. Page 5 plays renderTransition until it
            // reports done, then exitDelay counts down once per frame and Game returns to
            // Game.returnPhase. With exitDelay 3, the switch happens on the third frame, counting
            // the one where the transition finishes.
            if (exitDelay != 0) {
                if (!loaded) {
                    switch (sceneState) {
                        case 5:
                            loaded = renderTransition(g);
                            break;
                        default:
                            break;
                    }
                }
                if (loaded && --exitDelay <= 0) {
                    loaded = false;
                    exitDelay = 0;
                    Game.setState(Game.returnPhase);
                }
            } else {
                // Pages 5 and 6 share the frame, tabs, list and equipment panels. They differ only
                // in the last panel: stats on page 5 and upgrade on page 6.
                switch (sceneState) {
                    case 5:
                        drawLayer(g, 9);
                        renderTabs(g);
                        renderInventory(g);
                        renderEquipSlots(g);
                        renderStats(g);
                        break;
                    case 6:
                        drawLayer(g, 9);
                        renderTabs(g);
                        renderInventory(g);
                        renderEquipSlots(g);
                        renderUpgrade(g);
                        break;
                    case 7:
                        drawLayer(g, 9);
                        renderTabs(g);
                        renderStoreGrid(g);
                        renderStoreDetails(g);
                        break;
                    case 8:
                        drawLayer(g, 9);
                        renderTabs(g);
                        renderMenu(g);
                        break;
                    case 18: {
                        drawLayer(g, 20);
                        // The final values are set first and replaced by scaled ones while
                        // counting. After statsSettled is set, the real figures show on every
                        // frame.
                        statPowerA = Game.levelScore;
                        statPowerB = Game.bonusScore;
                        statPowerSum = Game.levelScore + Game.bonusScore;
                        statGold = Game.gold;
                        // count the results up from zero until the step reaches 100
                        if (!statsSettled && resultStep <= 100) {
                            // For example, a levelScore of 2000 at step 25 shows 500. The count-up
                            // takes 101 frames, for steps 0 to 100.
                            statPowerA = Game.levelScore * resultStep / 100;
                            statPowerB = Game.bonusScore * resultStep / 100;
                            statPowerSum = (Game.levelScore + Game.bonusScore) * resultStep / 100;
                            statGold = Game.gold * resultStep / 100;
                            if (resultStep == 100) {
                                statsSettled = true;
                                resultStep = 0;
                            } else {
                                resultStep++;
                            }
                        }
                        short[] powerAPos = UiLayout.getBounds(20, 4);
                        powerAPos[0] -= UiLayout.offsetX;
                        powerAPos[1] -= UiLayout.offsetY;
                        UiController.drawNumber(g, String.valueOf(statPowerA), powerAPos, 3, 3);
                        short[] powerBPos = UiLayout.getBounds(20, 5);
                        powerBPos[0] -= UiLayout.offsetX;
                        powerBPos[1] -= UiLayout.offsetY;
                        UiController.drawNumber(g, String.valueOf(statPowerB), powerBPos, 3, 3);
                        short[] sumPos = UiLayout.getBounds(20, 6);
                        sumPos[0] -= UiLayout.offsetX;
                        sumPos[1] -= UiLayout.offsetY;
                        UiController.drawNumber(g, String.valueOf(statPowerSum), sumPos, 3, 3);
                        short[] goldPos = UiLayout.getBounds(20, 7);
                        goldPos[0] -= UiLayout.offsetX;
                        goldPos[1] -= UiLayout.offsetY;
                        UiController.drawNumber(g, String.valueOf(statGold), goldPos, 3, 3);
                        drawLayer(g, 19);
                        // Each bar is its value over 50000, times the bar image width, capped at
                        // full width. With a width of 100, a value of 12500 gives 25 and a value
                        // of 60000 gives 100.
                        int barA = (int) (statPowerA / 50000.0 * statBar.getWidth() > statBar.getWidth() ? statBar.getWidth()
                                : statPowerA / 50000.0 * statBar.getWidth());
                        int barB = (int) (statPowerB / 50000.0 * statBar.getWidth() > statBar.getWidth() ? statBar.getWidth()
                                : statPowerB / 50000.0 * statBar.getWidth());
                        int barSum = (int) (statPowerSum / 50000.0 * statBar.getWidth() > statBar.getWidth() ? statBar.getWidth()
                                : statPowerSum / 50000.0 * statBar.getWidth());
                        int barGold = (int) (statGold / 50000.0 * statBar.getWidth() > statBar.getWidth() ? statBar.getWidth()
                                : statGold / 50000.0 * statBar.getWidth());
                        short[] barAPos = UiLayout.getBounds(19, 4);
                        barAPos[0] -= UiLayout.offsetX;
                        barAPos[1] -= UiLayout.offsetY;
                        int widthA = barA > statBar.getWidth() ? statBar.getWidth() : barA;
                        // drawRegion copies the leftmost widthA pixels of the image with no
                        // transform. Anchor 20 is Graphics.TOP | Graphics.LEFT.
                        g.drawRegion(statBar, 0, 0, widthA, statBar.getHeight(), 0, barAPos[0], barAPos[1], 20);
                        short[] barBPos = UiLayout.getBounds(19, 5);
                        barBPos[0] -= UiLayout.offsetX;
                        barBPos[1] -= UiLayout.offsetY;
                        int widthB = barB > statBar.getWidth() ? statBar.getWidth() : barB;
                        g.drawRegion(statBar, 0, 0, widthB, statBar.getHeight(), 0, barBPos[0], barBPos[1], 20);
                        short[] barSumPos = UiLayout.getBounds(19, 6);
                        barSumPos[0] -= UiLayout.offsetX;
                        barSumPos[1] -= UiLayout.offsetY;
                        int widthSum = barSum > statBar.getWidth() ? statBar.getWidth() : barSum;
                        g.drawRegion(statBar, 0, 0, widthSum, statBar.getHeight(), 0, barSumPos[0], barSumPos[1], 20);
                        short[] barGoldPos = UiLayout.getBounds(19, 7);
                        barGoldPos[0] -= UiLayout.offsetX;
                        barGoldPos[1] -= UiLayout.offsetY;
                        int widthGold = barGold > statBar.getWidth() ? statBar.getWidth() : barGold;
                        g.drawRegion(statBar, 0, 0, widthGold, statBar.getHeight(), 0, barGoldPos[0], barGoldPos[1], 20);
                        if (Game.bonusUnlocked) {
                            drawLayer(g, 21);
                            break;
                        }
                        drawLayer(g, 22);
                        break;
                    }
                    default:
                        break;
                }
            }
        } else if (!loaded) {
            // closing animation of the current page
            if (sceneState == -1) {
                loaded = true;
            }

            switch (sceneState) {
                case 5:
                    done = renderTransition(g);
                    loaded = done;
                    break;

                case 6: {
                    boolean frameReady;

                    // An exit checks frame layer 9 with true, but only after waiting while
                    // waitCounter reads 0 to 5, which is six frames. A tab switch keeps the frame
                    // and checks it with false.
                    if (exitRequested) {
                        if (waitCounter++ <= 5) {
                            frameReady = false;
                        } else {
                            frameReady = UiController.checkReady(9, 2, true);
                        }
                    } else {
                        frameReady = UiController.checkReady(9, 2, false);
                    }

                    drawLayer(g, 9);
                    renderTabs(g);
                    boolean tabsReady = UiController.checkReady(10, 2, true);
                    renderInventory(g);
                    // selectTab sets invScrollIn when going from 6 to 5. The shared inventory
                    // and equipment panels are then checked with false, and enterScene(5) leaves
                    // their layers in place.
                    boolean listReady = UiController.checkReady(11, 0, !invScrollIn);
                    renderEquipSlots(g);
                    boolean equipReady = UiController.checkReady(12, 3, !invScrollIn);
                    renderUpgrade(g);
                    // The upgrade panel belongs to page 6 alone and is always checked with true.
                    boolean upgradeReady = UiController.checkReady(16, 1, true);

                    // The page counts as closed only on a frame where every layer reports ready
                    // together.
                    loaded = frameReady && tabsReady && listReady && equipReady && upgradeReady && done;
                    break;
                }

                case 7: {
                    boolean frameReady;

                    if (exitRequested) {
                        if (waitCounter++ <= 5) {
                            frameReady = false;
                        } else {
                            frameReady = UiController.checkReady(9, 2, true);
                        }
                    } else {
                        frameReady = UiController.checkReady(9, 2, false);
                    }

                    drawLayer(g, 9);
                    renderTabs(g);
                    boolean tabsReady = UiController.checkReady(10, 2, true);
                    renderStoreGrid(g);
                    // The grid and details layers are always checked with true when the store
                    // closes.
                    boolean gridReady = UiController.checkReady(14, 0, true);
                    renderStoreDetails(g);
                    boolean detailsReady = UiController.checkReady(15, 1, true);

                    loaded = frameReady && tabsReady && gridReady && detailsReady && done;
                    break;
                }

                case 8: {
                    boolean frameReady;

                    if (exitRequested) {
                        if (waitCounter++ <= 5) {
                            frameReady = false;
                        } else {
                            frameReady = UiController.checkReady(9, 2, true);
                        }
                    } else {
                        frameReady = UiController.checkReady(9, 2, false);
                    }

                    drawLayer(g, 9);
                    renderTabs(g);
                    boolean tabsReady = UiController.checkReady(10, 2, true);
                    renderMenu(g);
                    boolean menuReady = UiController.checkReady(17, 3, true);

                    // The settings page has no item panels, so only the frame, tabs and menu are
                    // waited for.
                    loaded = frameReady && menuReady && tabsReady;
                    break;
                }

                case 18: {
                    drawLayer(g, 19);
                    boolean barsReady = UiController.checkReady(19, 0, true);
                    drawLayer(g, 20);
                    boolean numbersReady = UiController.checkReady(18, 1, true);
                    boolean buttonsReady;

                    if (Game.bonusUnlocked) {
                        drawLayer(g, 21);
                        buttonsReady = UiController.checkReady(18, 3, true);
                    } else {
                        drawLayer(g, 22);
                        buttonsReady = UiController.checkReady(18, 3, true);
                    }

                    if (barsReady && numbersReady && buttonsReady) {
                        loaded = done;
                        break;
                    }
                    done = false;
                    loaded = done;
                    break;
                }

                default:
                    break;
            }

            // After an exit, exitDelay is counted down once the closing is done. With exitDelay 0
            // the decrement gives -1, so Game switches to state 4 on that same frame. Sound 20
            // plays when a closing finishes, on exit and on tab switch alike.
            if (exitRequested) {
                if (loaded && --exitDelay <= 0) {
                    MusicManager.soundPlayer.play(SoundIds.SOUND_ID_20);
                    loaded = false;
                    exitDelay = 0;
                    Game.setState((byte) 4);
                    exitRequested = false;
                }
            } else if (loaded) {
                MusicManager.soundPlayer.play(SoundIds.SOUND_ID_20);
                waitCounter = 0;
                enterScene(nextPage);
            }
        } else if (nextPage != -1) {
            // opening animation of the requested page
            switch (nextPage) {
                // Each layer is checked with the code enterScene primed it with. opened needs
                // every layer ready on the same frame.
                case 5: {
                    drawLayer(g, 9);
                    boolean frameReady = UiController.checkReady(9, 3, false);
                    renderTabs(g);
                    boolean tabsReady = UiController.checkReady(10, 3, false);
                    renderInventory(g);
                    boolean listReady = UiController.checkReady(11, 1, false);
                    renderEquipSlots(g);
                    boolean equipReady = UiController.checkReady(12, 2, false);
                    renderStats(g);
                    boolean statsReady = UiController.checkReady(13, 0, false);
                    opened = frameReady && tabsReady && listReady && equipReady && statsReady && done;
                    break;
                }

                case 6: {
                    drawLayer(g, 9);
                    boolean frameReady = UiController.checkReady(9, 3, false);
                    renderTabs(g);
                    boolean tabsReady = UiController.checkReady(10, 3, false);
                    renderInventory(g);
                    boolean listReady = UiController.checkReady(11, 1, false);
                    renderEquipSlots(g);
                    boolean equipReady = UiController.checkReady(12, 2, false);
                    renderUpgrade(g);
                    boolean upgradeReady = UiController.checkReady(16, 0, false);
                    opened = frameReady && tabsReady && listReady && equipReady && upgradeReady && done;
                    break;
                }

                case 7: {
                    drawLayer(g, 9);
                    boolean frameReady = UiController.checkReady(9, 3, false);

                    // The store draws only the frame until it is ready. It then waits while
                    // tickWaitCounter counts 0 to 4 before drawing and checking the other layers.
                    // Because of &&, tickWaitCounter runs only once frameReady is true.
                    if (frameReady && tickWaitCounter()) {
                        renderTabs(g);
                        boolean tabsReady = UiController.checkReady(10, 3, false);
                        renderStoreGrid(g);
                        boolean gridReady = UiController.checkReady(14, 1, false);
                        renderStoreDetails(g);
                        boolean detailsReady = UiController.checkReady(15, 0, false);
                        if (!frameReady || !tabsReady || !gridReady || !detailsReady) {
                            done = false;
                        }
                    } else {
                        done = false;
                    }
                    opened = done;
                    break;
                }

                case 8: {
                    drawLayer(g, 9);
                    boolean frameReady = UiController.checkReady(9, 3, false);

                    // Same wait as page 7. Here the menu layer is drawn before the tabs.
                    if (frameReady && tickWaitCounter()) {
                        renderMenu(g);
                        boolean menuReady = UiController.checkReady(17, 2, false);
                        renderTabs(g);
                        boolean tabsReady = UiController.checkReady(10, 3, false);
                        if (!frameReady || !menuReady || !tabsReady) {
                            done = false;
                        }
                    } else {
                        done = false;
                    }
                    opened = done;
                    break;
                }

                // The result page opens without a wait. Its button layer is 21 or 22, depending on
                // Game.bonusUnlocked.
                case 18: {
                    drawLayer(g, 19);
                    boolean barsReady = UiController.checkReady(19, 1, false);
                    drawLayer(g, 20);
                    boolean numbersReady = UiController.checkReady(20, 0, false);
                    boolean buttonsReady;

                    if (Game.bonusUnlocked) {
                        drawLayer(g, 21);
                        buttonsReady = UiController.checkReady(21, 2, false);
                    } else {
                        drawLayer(g, 22);
                        buttonsReady = UiController.checkReady(22, 2, false);
                    }

                    opened = barsReady && numbersReady && buttonsReady && done;
                    break;
                }

                default:
                    break;
            }

            // Completion: sceneState takes nextPage and the flags return to the steady state.
            // nextPage keeps its value.
            if (opened) {
                waitCounter = 0;
                isTransitioning = false;
                loaded = false;
                opened = false;
                sceneState = nextPage;
            }
        }
    }

    /** The in-game menu is showing; a popup is open over it. Dialogue hides behind either. */
    public static boolean visible;
    public static boolean popupVisible;

    /**
     * Draws every cell of one layer, reloading UiLayout first.
     */
    public static void drawLayer(Graphics g, int layerIndex) {
        UiLayout.reload();
        int total = UiLayout.cellData[layerIndex].length;
        for (int i = 0; i < total; i++) {
            UiLayout.drawLabel(g, layerIndex, i);
        }
    }

    /**
     * Layer bounds are in layout coordinates and are shifted by UiLayout's offset to reach
     * screen position. MIDP treats anchor 0 as top-left.
     */
    private static void drawOverlay(Graphics g, Image sprite, int layerIndex, int zoneIndex) {
        short[] rect = UiLayout.getBounds(layerIndex, zoneIndex);

        g.drawImage(sprite, rect[0] - UiLayout.offsetX, rect[1] -
            UiLayout.offsetY, 0);
    }

    /**
     * Rebuilds itemList in display order: entries with status 1 to 98, then status 99, then
     * status 100. Null entries and other statuses are left out.
     */
    public static void buildItemList() {
        ShopScreen.partialPage = 0;
        ShopScreen.listIndex = 0;
        ShopScreen.itemsOnPage = 0;
        ListEntry[] items = ListEntry.entries;

        // A new Vector is made on each call, so earlier references to itemList keep the old list.
        itemList = new Vector();
        for (int j = 0; j < items.length; ++j) {
            if ((items[j] != null) && (items[j].status > 0) && (items[j].status < 99)) {
                itemList.addElement(items[j]);
            }
        }

        for (int j = 0; j < items.length; ++j) {
            if ((items[j] != null) && (items[j].status == 99)) {
                // A status 99 entry gets the first suffix only if its title holds no '(' yet, so
                // rebuilding does not append it twice. The title is changed in the shared entry
                // itself.
                if (items[j].title.indexOf("(") == -1) {
                    items[j].title += "(未提交)";
                }
                itemList.addElement(items[j]);
            }
        }

        for (int j = 0; j < items.length; ++j) {
            if ((items[j] != null) && (items[j].status == 100)) {
                // A finished entry that still carries the first suffix has everything from its
                // first '(' replaced by the second suffix. Titles without '(' get the second
                // suffix appended.
                if (items[j].title.indexOf("(未提交)") != -1) {
                    String sub = items[j].title;
                    int cut = sub.indexOf("(");

                    sub = new StringBuffer().append(sub.substring(0, cut)).append("(已完成)")
                            .toString();
                    items[j].title = sub;
                }

                if (items[j].title.indexOf("(") == -1) {
                    items[j].title += "(已完成)";
                }
                itemList.addElement(items[j]);
            }
        }

        // pageCount is the entry count over 5, rounded up: 12 entries give 3 pages, 10 give 2 and
        // 0 give 0.
        ShopScreen.pageCount = (byte) ((itemList.size() % 5 == 0) ? itemList.size() / 5
                                       : (itemList.size() / 5 + 1));
        // partialPage is 0 only when the count is a nonzero multiple of 3. For example, 9 entries
        // give 0, 10 give 1, and 0 entries give 1 because pageCount is then 0.
        if (itemList.size() % 3 == 0 && ShopScreen.pageCount != 0) {
            ShopScreen.partialPage = 0;
        } else {
            ShopScreen.partialPage = 1;
        }
        ShopScreen.listPage = 0;
        ShopScreen.listOffset = 0;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /**
     * Equip button. Items with stats[3] from 0 to 3 go into the quick slot of that index and
     * become the current weapon. Only the first 15 equipment slots can be equipped.
     */
    private static void selectSlot(int x, int y) {
        if (Painter.hitTest(12, 3, x, y)) {
            // Equipping needs a picked cell whose index is below 15. The item's stats[3] chooses
            // its quick slot and must be below 4.
            if ((ShopScreen.slotIndex != -1) && (ShopScreen.curPage * 6 + ShopScreen.slotIndex < 15)) {
                if ((Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex] != null) &&
                        (Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex]
                             .stats[3] < 4)) {
                    Hero.quickSlots[Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex]
                        .stats[3]] = Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex];
                    Hero.currentWeapon = Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex];

                    // The current weapon's slot is credited with the kills counted so far, and the
                    // kill count restarts at 0.
                    ShopScreen.statsB[Hero.currentWeapon.stats[3]] += Hero.killCount;
                    Hero.killCount = 0;
                    ShopScreen.focusedSlot = Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex]
                        .stats[3];
                }
            }
        }
        // Zone 9 takes priority: when it is hit, the quick slot buttons are not tested for that
        // tap.
        if (Painter.hitTest(12, 9, x, y)) {
            Facade.Instance().showFreeCoin();
        } else {
            // Quick slot buttons are zones 4 to 7. Tapping one focuses it even when it is empty,
            // but only a filled slot becomes the current weapon.
            for (short i = 0; i < 4; ++i) {
                if (Painter.hitTest(12, i + 4, x, y)) {
                    ShopScreen.focusedSlot = i;
                    if (Hero.quickSlots[i] == null) {
                        continue;
                    }

                    Hero.currentWeapon = Hero.quickSlots[i];
                    if (ShopScreen.statsB[Hero.currentWeapon.stats[3]] != -1) {
                        ShopScreen.statsB[Hero.currentWeapon.stats[3]] += Hero.killCount;
                    }

                    Hero.killCount = 0;
                }
            }
        }
    }

    /**
     * Draws HUD layer 1 the way drawLayer does, except for two cells that depend on Game.hudState.
     */
    public static void drawHudLayer(Graphics g) {
        UiLayout.reload();
        int total = UiLayout.cellData[1].length;
        for (int i = 0; i < total; i++) {
            // cells 17 and 18 are only drawn while the HUD state is 0
            if (Game.hudState == 0 || i != 17 && i != 18) {
                UiLayout.drawLabel(g, 1, i);
            }
        }
    }

    /**
     * Needs a picked cell that holds an item, and both callers check this. Each width is the stat
     * over its maximum, times the red bar width: stats[4] over 500, stats[2] over 30 and stats[1]
     * over 120. For example, stats[4] of 250 with an 80-pixel bar gives 40.
     */
    private static void drawStatBars(Graphics g, int layerIndex) {
        powerBarWidth = (int) (Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex]
            .stats[4] / 500.0 * redBar.getWidth());
        criticalBarWidth = (int) (Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex]
            .stats[2] / 30.0 * redBar.getWidth());
        rateBarWidth = (int) (Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex]
            .stats[1] / 120.0 * redBar.getWidth());
        // While the growth runs, the widths are scaled by animStep and the step advances once per
        // call. After step 100 the bars stay at their full computed width.
        if (!ShopScreen.animDone && ShopScreen.animStep <= 100) {
            // For example, width 80 at step 30 gives 24.
            powerBarWidth = powerBarWidth * ShopScreen.animStep / 100;
            criticalBarWidth = criticalBarWidth * ShopScreen.animStep / 100;
            rateBarWidth = rateBarWidth * ShopScreen.animStep / 100;
            if (ShopScreen.animStep == 100) {
                ShopScreen.animDone = true;
                ShopScreen.animStep = 0;
            } else {
                ShopScreen.animStep += 10;
            }
        }
        short[] barPos = UiLayout.getBounds(layerIndex, 4);

        barPos[0] -= UiLayout.offsetX;
        barPos[1] -= UiLayout.offsetY;
        g.drawRegion(redBar, 0, 0, powerBarWidth, redBar.getHeight(), 0, barPos[0],
                barPos[1], 20);
        barPos = UiLayout.getBounds(layerIndex, 5);
        barPos[0] -= UiLayout.offsetX;
        barPos[1] -= UiLayout.offsetY;
        g.drawRegion(redBar, 0, 0, criticalBarWidth, redBar.getHeight(), 0, barPos[0],
                barPos[1], 20);
        barPos = UiLayout.getBounds(layerIndex, 6);
        barPos[0] -= UiLayout.offsetX;
        barPos[1] -= UiLayout.offsetY;
        g.drawRegion(redBar, 0, 0, rateBarWidth, redBar.getHeight(), 0, barPos[0],
                barPos[1], 20);
    }

    public static void clearScene() {
    }

    /**
     * Loads the images of sceneId and primes its layers with setLayer. Each code given here is the
     * one the opening phase later checks that layer with. It runs after the old page has closed,
     * or at once from enterScreen.
     */
    private static void enterScene(int sceneId) {
        switch (sceneId) {
            case 5:
                ShopScreen.slotFrame = ImageLoader.loadImage("tupian/yzb");
                for (int level = 0; level < ShopScreen.levelIcons.length; ++level) {
                    ShopScreen.levelIcons[level] = ImageLoader.loadImage(
                            "tupian/xun" + (level + 1));
                }
                ShopScreen.loadBarImages();
                // Page 5 always opens on the first list page, while page 6 keeps curPage.
                ShopScreen.curPage = 0;
                ShopScreen.animDone = false;
                UiController.setLayer(10, 3);
                if (!ShopScreen.invScrollIn) {
                    UiController.setLayer(11, 1);
                    UiController.setLayer(12, 2);
                }
                ShopScreen.invScrollIn = false;
                UiController.setLayer(13, 0);
                break;

            case 6:
                // The slot frame and the level icons may already be loaded by page 5.
                if (null == ShopScreen.slotFrame) {
                    ShopScreen.slotFrame = ImageLoader.loadImage("tupian/yzb");
                    for (int level = 0; level < ShopScreen.levelIcons.length; ++level) {
                        ShopScreen.levelIcons[level] = ImageLoader.loadImage("tupian/xun" + (level + 1));
                    }
                }
                ShopScreen.loadBarImages();
                ShopScreen.animDone = false;
                UiController.setLayer(10, 3);
                if (!ShopScreen.top) {
                    UiController.setLayer(11, 1);
                    UiController.setLayer(12, 2);
                }
                ShopScreen.top = false;
                UiController.setLayer(16, 0);
                break;

            case 7:
                ShopScreen.loadStore();
                break;

            case 8:
                UiController.setLayer(10, 3);
                UiController.setLayer(17, 2);
                break;

            // The result figures restart from 0 so the count-up runs again. Both button layers are
            // primed because which one is drawn depends on Game.bonusUnlocked.
            case 18:
                ShopScreen.statPowerA = 0;
                ShopScreen.statPowerB = 0;
                ShopScreen.statPowerSum = 0;
                ShopScreen.statGold = 0;
                ShopScreen.statBar = ImageLoader.loadImage("tupian/tjkk2");
                ShopScreen.statsSettled = false;
                UiController.setLayer(19, 1);
                UiController.setLayer(20, 0);
                UiController.setLayer(21, 2);
                UiController.setLayer(22, 2);
                break;

            default:
                break;
        }
    }

    /**
     * Zones 3 to 8 of layer 11 pick cells 0 to 5, and picking a new cell restarts the bar growth.
     * Tapping the cell already picked returns at once, so no later zone is tested for that tap.
     */
    private static void selectInventory(int x, int y) {
        if (Painter.hitTest(11, 3, x, y)) {
            if (ShopScreen.slotIndex == 0) {
                return;
            }
            ShopScreen.animDone = false;
            ShopScreen.slotIndex = 0;
        }
        if (Painter.hitTest(11, 4, x, y)) {
            if (ShopScreen.slotIndex == 1) {
                return;
            }
            ShopScreen.animDone = false;
            ShopScreen.slotIndex = 1;
        }
        if (Painter.hitTest(11, 5, x, y)) {
            if (ShopScreen.slotIndex == 2) {
                return;
            }
            ShopScreen.animDone = false;
            ShopScreen.slotIndex = 2;
        }
        if (Painter.hitTest(11, 6, x, y)) {
            if (ShopScreen.slotIndex == 3) {
                return;
            }
            ShopScreen.animDone = false;
            ShopScreen.slotIndex = 3;
        }
        if (Painter.hitTest(11, 7, x, y)) {
            if (ShopScreen.slotIndex == 4) {
                return;
            }
            ShopScreen.animDone = false;
            ShopScreen.slotIndex = 4;
        }
        if (Painter.hitTest(11, 8, x, y)) {
            if (ShopScreen.slotIndex == 5) {
                return;
            }
            ShopScreen.animDone = false;
            ShopScreen.slotIndex = 5;
        }
        // Zones 9 and 10 turn the list page within the range 0 to 2, and zone 11 requests the
        // exit.
        if (Painter.hitTest(11, 9, x, y)) {
            if (ShopScreen.curPage > 0) {
                --ShopScreen.curPage;
            }
        }
        if (Painter.hitTest(11, 10, x, y)) {
            if (ShopScreen.curPage < 2) {
                ++ShopScreen.curPage;
            }
        }
        if (Painter.hitTest(11, 11, x, y)) {
            ShopScreen.exitRequested = true;
        }
    }

    /**
     * Draws the upgrade panel for the picked item. It draws the green preview bars first, then the
     * red bars over them, then the level numbers and the cost.
     */
    private static void renderUpgrade(Graphics g) {
        drawLayer(g, 16);
        if (slotIndex != -1) {
            if (Hero.equipSlots[curPage * 6 + slotIndex] != null) {
                // The preview shows only after the growth finishes and while the item can still be
                // upgraded, that is, below level 2.
                if ((animDone) && (slotLevels[Hero.equipSlots[curPage * 6 + slotIndex]
                                                  .getKind()] < 2)) {
                    short[] powerBarPos = UiLayout.getBounds(16, 4);
                    powerBarPos[0] -= UiLayout.offsetX;
                    powerBarPos[1] -= UiLayout.offsetY;

                    short[] criticalBarPos = UiLayout.getBounds(16, 5);
                    criticalBarPos[0] -= UiLayout.offsetX;
                    criticalBarPos[1] -= UiLayout.offsetY;

                    short[] rateBarPos = UiLayout.getBounds(16, 6);
                    rateBarPos[0] -= UiLayout.offsetX;
                    rateBarPos[1] -= UiLayout.offsetY;
                    // blink the upgraded bars: visible for 8 of every 10 frames
                    if (blinkTimer < 8) {
                        // Each green bar is 30% longer than the red one, rounded down, and capped
                        // at the red bar width. For example, 60 becomes 78, and with an 80-pixel
                        // bar 70 becomes 80.
                        g.drawRegion(greenBar, 0, 0,
                                (powerBarWidth + powerBarWidth * 30 / 100 > redBar.getWidth()) ? redBar.getWidth()
                                : (powerBarWidth + powerBarWidth * 30 / 100),
                                redBar.getHeight(), 0, powerBarPos[0], powerBarPos[1], 20);

                        g.drawRegion(greenBar, 0, 0,
                                (criticalBarWidth + criticalBarWidth * 30 / 100 > redBar.getWidth()) ? redBar.getWidth()
                                : (criticalBarWidth + criticalBarWidth * 30 / 100),
                                redBar.getHeight(), 0, criticalBarPos[0], criticalBarPos[1],
                                20);

                        g.drawRegion(greenBar, 0, 0,
                                (rateBarWidth + rateBarWidth * 30 / 100 > redBar.getWidth()) ? redBar.getWidth()
                                : (rateBarWidth + rateBarWidth * 30 / 100),
                                redBar.getHeight(), 0, rateBarPos[0], rateBarPos[1],
                                20);
                    }

                    // blinkTimer cycles from 0 to 9.
                    if (++blinkTimer == 10) {
                        blinkTimer = 0;
                    }
                }
                drawStatBars(g, 16);
                short[] numberPos = UiLayout.getBounds(16, 11);
                numberPos[0] -= UiLayout.offsetX;
                numberPos[1] -= UiLayout.offsetY;
                // The current level shows as level + 1 and the next as level + 2, so level 0 shows
                // 1 and 2.
                UiController.drawNumber(g,
                        String.valueOf(slotLevels[Hero.equipSlots[curPage * 6 + slotIndex]
                                  .getKind()] + 1), numberPos, 3, 3);

                numberPos = UiLayout.getBounds(16, 12);
                numberPos[0] -= UiLayout.offsetX;
                numberPos[1] -= UiLayout.offsetY;
                UiController.drawNumber(g,
                        String.valueOf(slotLevels[Hero.equipSlots[curPage * 6 + slotIndex]
                                  .getKind()] + 2), numberPos, 3, 3);

                numberPos = UiLayout.getBounds(16, 13);
                numberPos[0] -= UiLayout.offsetX;
                numberPos[1] -= UiLayout.offsetY;
                // The cost shown is the same half price the upgrade button charges.
                UiController.drawNumber(g,
                        String.valueOf(Hero.equipSlots[curPage * 6 + slotIndex]
                                  .getPrice() / 2), numberPos, 3, 3);
            }
        }
        if ((pointerPressed) && (Painter.hitTest(16, 7, pointerX, pointerY))) {
            UiLayout.drawMarker(g, 16, 7);
        }
    }

    public static void releaseScene() {
    }

    /**
     * Starts a switch to targetScene. loaded is false after the last completed phase, so render
     * first closes the current page. A scene not in tabScenes leaves tabIndex unchanged.
     */
    private static void requestScene(int targetScene) {
        ShopScreen.nextPage = targetScene;
        ShopScreen.isTransitioning = true;
        for (int tab = 0; tab < ShopScreen.tabScenes.length; ++tab) {
            if (ShopScreen.tabScenes[tab] == targetScene) {
                ShopScreen.tabIndex = tab;
            }
        }
    }

    /**
     * Tab zones 2 to 5 of layer 10 request scenes 7, 5, 6 and 8, in tabScenes order. A tap on the
     * current page's tab does nothing.
     */
    private static void selectTab(int x, int y) {
        if (Painter.hitTest(10, 2, x, y)) {
            if (ShopScreen.sceneState == 7) {
                return;
            }
            requestScene(7);
        }
        if (Painter.hitTest(10, 3, x, y)) {
            if (ShopScreen.sceneState == 5) {
                return;
            }
            // Going from page 6 to page 5 sets invScrollIn before the request, so both the closing
            // of page 6 and enterScene(5) see it.
            if (ShopScreen.sceneState == 6) {
                ShopScreen.invScrollIn = true;
            }
            requestScene(5);
        }
        if (Painter.hitTest(10, 4, x, y)) {
            if (ShopScreen.sceneState == 6) {
                return;
            }
            // Going from page 5 to page 6 sets top before the request, so both renderTransition
            // and enterScene(6) see it.
            if (ShopScreen.sceneState == 5) {
                ShopScreen.top = true;
            }
            requestScene(6);
        }
        if (Painter.hitTest(10, 5, x, y)) {
            if (ShopScreen.sceneState == 8) {
                return;
            }
            requestScene(8);
        }
    }

    /**
     * Draws the settings layer. The music marker follows MusicManager.musicEnabled: zone 3 while
     * music is on and zone 4 while it is off.
     */
    private static void renderMenu(Graphics g) {
        drawLayer(g, 17);
        if (pointerPressed) {
            for (int i = 0; i < 4; ++i) {
                if (Painter.hitTest(17, 3, pointerX, pointerY)) {
                    UiLayout.drawMarker(g, 17, 3);
                }
            }
        }
        if (MusicManager.musicEnabled) {
            UiLayout.drawMarker(g, 17, 3);
        } else {
            UiLayout.drawMarker(g, 17, 4);
        }
    }

    public static void onExit() {
    }

    /**
     * Shows the picked store item's text and sprite. Items with a positive stats[5] show that
     * value as the price, plus the coin icon when it is 1 or 2. Other items show their gold
     * exchange price instead.
     */
    private static void renderStoreDetails(Graphics g) {
        drawLayer(g, 15);
        // The details need a pick whose store index is below 19 and holds an item.
        if ((ShopScreen.selectedStoreSlot != -1) && (ShopScreen.storePage * 9 + ShopScreen.selectedStoreSlot < 19) &&
                (ShopScreen.storeItems[ShopScreen.storePage * 9 + ShopScreen.selectedStoreSlot] != null)) {
            short[] source = UiLayout.getBounds(15, 6);
            source[0] -= UiLayout.offsetX;
            source[1] -= UiLayout.offsetY;
            if (ShopScreen.storeItems[ShopScreen.storePage * 9 + ShopScreen.selectedStoreSlot].stats[5] > 0) {
                TextBox.drawText(g, new StringBuffer().append("Title:")
                        .append(ShopScreen.storeItems[ShopScreen.storePage * 9 +
                        ShopScreen.selectedStoreSlot].getName())
                        .append("|Price:")
                        .append(ShopScreen.storeItems[ShopScreen.storePage * 9 +
                        ShopScreen.selectedStoreSlot].stats[5])
                        .append("yuan")
                        .append("|Details:")
                        .append(ShopScreen.storeItems[ShopScreen.storePage * 9 +
                        ShopScreen.selectedStoreSlot].getDetails()).toString(),
                        source, 8947848);
            } else {
                TextBox.drawText(g, new StringBuffer().append("Title:")
                        .append(ShopScreen.storeItems[ShopScreen.storePage * 9 +
                        ShopScreen.selectedStoreSlot].getName())
                        .append("|Exchange:")
                        .append(ShopScreen.storeItems[ShopScreen.storePage * 9 +
                        ShopScreen.selectedStoreSlot].getPrice())
                        .append("gold")
                        .append("|Details:")
                        .append(ShopScreen.storeItems[ShopScreen.storePage * 9 +
                        ShopScreen.selectedStoreSlot].getDetails()).toString(),
                        source, 8947848);
            }

            // The details sprite uses getSlotId() - 1, while the grid draws getSlotId() itself.
            Painter.drawSprite(g, 15, 3,
                    ShopScreen.storeItems[ShopScreen.storePage * 9 + ShopScreen.selectedStoreSlot]
                .getSlotId() - 1);
            if (ShopScreen.storeItems[ShopScreen.storePage * 9 + ShopScreen.selectedStoreSlot].stats[5] > 0) {
                switch (ShopScreen.storeItems[ShopScreen.storePage * 9 +
                        ShopScreen.selectedStoreSlot].stats[5]) {
                    case 1:
                        drawOverlay(g, ShopScreen.coinOneIcon, 15, 7);
                        break;
                    case 2:
                        drawOverlay(g, ShopScreen.coinTwoIcon, 15, 7);
                        break;
                    default:
                        break;
                }
            }
        }
        if (ShopScreen.pointerPressed) {
            if (Painter.hitTest(15, 4, ShopScreen.pointerX, ShopScreen.pointerY)) {
                UiLayout.drawMarker(g, 15, 4);
            }
        }
    }

    /**
     * The answer to the store's confirm (Game.showConfirm). Yes buys the selected item when the
     * gold is enough and the bag has room and none of it: the price is paid, a new one goes into
     * the bag and it is owned (upgrade level 0).
     */
    private static void answerConfirm(boolean yes) {
        if (!yes || selectedStoreSlot == -1) {
            return;
        }
        Item item = storeItems[storePage * 9 + selectedStoreSlot];
        // -2 stands for lack of gold, so registerItem is not called in that case. From
        // registerItem, 1 means stored, 0 means already owned and -1 means the bag is full, as the
        // messages below read. Gold is paid only after the item is stored.
        int stored = Game.gold < item.getPrice() ? -2 : Hero.registerItem(Item.create((short) 1, (short) item.getKind()));
        if (stored == 1) {
            Game.gold -= item.getPrice();
            slotLevels[item.getKind()] = 0;
            MusicManager.soundPlayer.play(SoundIds.SOUND_ID_22);
            RecordStore.saveRecord("SHOOT_GAME_DB", RecordStore.currentSlot);
        } else {
            // Each failure code shows its own message, and nothing is paid or saved.
            Game.showMessage(stored == 0 ? "You have it already!" : stored == -1 ? "The bag is full!" : "Gold not enough!");
        }
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Draws the store grid with a marker on the picked cell, then the gold total and pressed
     * markers for the exit and page buttons.
     */
    private static void renderStoreGrid(Graphics g) {
        drawLayer(g, 14);
        if (ShopScreen.selectedStoreSlot != -1) {
            UiLayout.drawMarker(g, 14, ShopScreen.selectedStoreSlot + 2);
        }
        for (int cell = 0; cell < 9; ++cell) {
            if ((ShopScreen.storePage * 9 + cell < 19) && (ShopScreen.storeItems[ShopScreen.storePage * 9 + cell] != null)) {
                Painter.drawSprite(g, 14, cell + 2, ShopScreen.storeItems[ShopScreen.storePage * 9 + cell].getSlotId());
                // The owned icon goes only on indices 0 to 14 whose slotLevels entry is not -1.
                // Indices 15 to 18 never get it.
                if ((ShopScreen.storePage * 9 + cell > 14) || (ShopScreen.slotLevels[ShopScreen.storePage * 9 + cell] == -1)) {
                    continue;
                }
                ShopScreen.drawOverlay(g, ShopScreen.ownedIcon, 14, cell + 2);
            }
        }
        short[] coinPos = UiLayout.getBounds(14, 15);
        coinPos[0] -= UiLayout.offsetX;
        coinPos[1] -= UiLayout.offsetY;
        // The gold total uses zone 15 of the grid layer and is drawn the same way as on the list
        // page.
        UiController.drawNumber(g, String.valueOf(Game.gold), coinPos, 20, 2);
        if (ShopScreen.pointerPressed) {
            if (Painter.hitTest(14, 13, ShopScreen.pointerX, ShopScreen.pointerY)) {
                UiLayout.drawMarker(g, 14, 13);
            }
            if (Painter.hitTest(14, 11, ShopScreen.pointerX, ShopScreen.pointerY)) {
                UiLayout.drawMarker(g, 14, 11);
            }
            if (Painter.hitTest(14, 12, ShopScreen.pointerX, ShopScreen.pointerY)) {
                UiLayout.drawMarker(g, 14, 12);
            }
        }
    }

    /**
     * Resets the store to page 0 with nothing picked, and primes tabs 10, grid 14 and details 15.
     * Items are created only for null entries, so the item created for each index is kept across
     * visits.
     */
    private static void loadStore() {
        ShopScreen.ownedIcon = ImageLoader.loadImage("tupian/ygm");
        ShopScreen.coinOneIcon = ImageLoader.loadImage("tupian/1yuan");
        ShopScreen.coinTwoIcon = ImageLoader.loadImage("tupian/2yuan");
        ShopScreen.storePage = 0;
        ShopScreen.selectedStoreSlot = -1;
        UiController.setLayer(10, 3);
        UiController.setLayer(14, 1);
        UiController.setLayer(15, 0);
        if (ShopScreen.storeItems == null) {
            ShopScreen.storeItems = new Item[19];
        }
        for (int kind = 0; kind < 19; ++kind) {
            if (ShopScreen.storeItems[kind] == null) {
                ShopScreen.storeItems[kind] = Item.create(1, kind);
            }
        }
    }

    /**
     * Highlights the tab of sceneState. During a transition that is still the page being left.
     */
    private static void renderTabs(Graphics g) {
        drawLayer(g, 10);
        switch (ShopScreen.sceneState) {
            case 5:
                UiLayout.drawMarker(g, 10, 3);
                break;
            case 6:
                UiLayout.drawMarker(g, 10, 4);
                break;
            case 7:
                UiLayout.drawMarker(g, 10, 2);
                break;
            case 8:
                UiLayout.drawMarker(g, 10, 5);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the three bar images each time page 5 or page 6 is entered.
     */
    private static void loadBarImages() {
        ShopScreen.redBar = ImageLoader.loadImage("tupian/hong");
        ShopScreen.yellowBar = ImageLoader.loadImage("tupian/huang");
        ShopScreen.greenBar = ImageLoader.loadImage("tupian/lv");
    }

    /**
     * Draws the stats panel: the growing bars for a valid picked item, then statsA[1], statsA[0]
     * and statsB[1] to statsB[3] in zones 7 to 11.
     */
    private static void renderStats(Graphics g) {
        drawLayer(g, 13);
        if ((ShopScreen.slotIndex != -1) && (ShopScreen.curPage * 6 + ShopScreen.slotIndex < 15) &&
                (Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex] != null)) {
            drawStatBars(g, 13);
        }
        short[] counterPos = UiLayout.getBounds(13, 7);
        counterPos[0] -= UiLayout.offsetX;
        counterPos[1] -= UiLayout.offsetY;
        UiController.drawNumber(g, String.valueOf(ShopScreen.statsA[1]), counterPos, 3, 3);

        counterPos = UiLayout.getBounds(13, 8);
        counterPos[0] -= UiLayout.offsetX;
        counterPos[1] -= UiLayout.offsetY;
        UiController.drawNumber(g, String.valueOf(ShopScreen.statsA[0]), counterPos, 3, 3);
        for (int i = 0; i < 3; ++i) {
            counterPos = UiLayout.getBounds(13, i + 9);
            counterPos[0] -= UiLayout.offsetX;
            counterPos[1] -= UiLayout.offsetY;
            UiController.drawNumber(g, String.valueOf(ShopScreen.statsB[i + 1]), counterPos, 3, 3);
        }
    }

    private static void renderEquipSlots(Graphics g) {
        drawLayer(g, 12);
        // Hero.currentWeapon must be non-null here, because its slot marker is drawn
        // unconditionally.
        UiLayout.drawMarker(g, 12, Hero.currentWeapon.stats[3] + 4);
        // The picked item's sprite and level icons are drawn only for a valid pick below index 15.
        if ((ShopScreen.slotIndex != -1) && (ShopScreen.curPage * 6 + ShopScreen.slotIndex < 15) &&
                (Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex] != null)) {
            Painter.drawSprite(g, 12, 8,
                    Hero.equipSlots[ShopScreen.curPage * 6 + ShopScreen.slotIndex]
                    .getSlotId() - 1);

            // Draws one icon per level up to the kind's level, side by side. Level 1 draws icons 0
            // and 1, with the second shifted right by one icon width. A kind at -1 draws none
            // because the loop condition fails at once.
            for (int level = 0; level <= ShopScreen.slotLevels[Hero.equipSlots[ShopScreen.curPage *
                    6 +
                    ShopScreen.slotIndex]
                    .getKind()]; ++level) {
                short[] iconPos = UiLayout.getBounds(12, 8);
                int x = iconPos[0] - UiLayout.offsetX;
                int y = iconPos[1] - UiLayout.offsetY;

                g.drawImage(
                        ShopScreen.levelIcons[level],
                        x + ShopScreen.levelIcons[level].getWidth() * level,
                        iconPos[3] + y - ShopScreen.levelIcons[level].getHeight(),
                        0);
            }
        }
        // Quick slot sprites use getSlotId() + 1.
        for (int slot = 0; slot < 4; ++slot) {
            if (Hero.quickSlots[slot] != null) {
                Painter.drawSprite(g, 12, slot + 4, Hero.quickSlots[slot].getSlotId() + 1);
            }
        }
        if ((pointerPressed) && (Painter.hitTest(12, 3, pointerX, pointerY))) {
            UiLayout.drawMarker(g, 12, 3);
        }
    }

    /**
     * Returns false while waitCounter reads 0 to 4 and true from 5 on, so the first true comes on
     * the sixth call. It increments on every call.
     */
    private static boolean tickWaitCounter() {
        return waitCounter++ >= 5;
    }

    /**
     * Draws the list page's items in cell order and stops at the first empty slot on the page, so
     * items after a gap on the same page are not drawn. An item whose kind matches any quick slot
     * gets the slotFrame overlay.
     */
    private static void renderInventory(Graphics g) {
        drawLayer(g, 11);
        if (ShopScreen.slotIndex != -1) {
            // The marker is drawn before the items, so item sprites paint over it.
            UiLayout.drawMarker(g, 11, ShopScreen.slotIndex + 3);
        }
        for (int cell = 0; cell < 6; ++cell) {
            if (ShopScreen.curPage * 6 + cell < 15) {
                if (Hero.equipSlots[ShopScreen.curPage * 6 + cell] != null) {
                    Painter.drawSprite(g, 11, cell + 3,
                            Hero.equipSlots[ShopScreen.curPage * 6 + cell].getSlotId());
                    for (int slot = 0; slot < 4; ++slot) {
                        if ((Hero.quickSlots[slot] != null) &&
                                (Hero.equipSlots[ShopScreen.curPage * 6 + cell].getKind() == Hero.quickSlots[slot]
                                 .getKind())) {
                            ShopScreen.drawOverlay(g, ShopScreen.slotFrame, 11, cell + 3);
                        }
                    }
                    continue;
                }
                break;
            }
        }
        short[] coinPos = UiLayout.getBounds(11, 13);
        coinPos[0] -= UiLayout.offsetX;
        coinPos[1] -= UiLayout.offsetY;
        UiController.drawNumber(g, String.valueOf(Game.gold), coinPos, 20, 2);
        if (pointerPressed) {
            for (int i = 0; i < 3; ++i) {
                if (Painter.hitTest(11, i + 9, pointerX, pointerY)) {
                    UiLayout.drawMarker(g, 11, i + 9);
                }
            }
        }
    }

    /**
     * Closing animation of page 5, also used by the exitDelay path of the steady phase. Its exit
     * wait and frame check follow the same rule as pages 6 to 8, and top keeps the shared list and
     * equipment layers when page 6 is next.
     */
    private static boolean renderTransition(Graphics g) {
        boolean tabsReady;

        boolean frameReady;

        if (exitRequested) {
            if (waitCounter++ <= 5) {
                frameReady = false;
            } else {
                frameReady = UiController.checkReady(9, 2, true);
            }
        } else {
            frameReady = UiController.checkReady(9, 2, false);
        }

        ShopScreen.drawLayer(g, 9);
        ShopScreen.renderTabs(g);
        tabsReady = UiController.checkReady(10, 2, true);
        ShopScreen.renderInventory(g);
        boolean listReady = UiController.checkReady(11, 0, !ShopScreen.top);

        ShopScreen.renderEquipSlots(g);
        boolean equipReady = UiController.checkReady(12, 3, !ShopScreen.top);

        ShopScreen.renderStats(g);
        boolean statsReady = UiController.checkReady(13, 1, true);

        return frameReady && tabsReady && listReady && equipReady && statsReady;
    }
}
