/*
 * Runs the title menu: its startup loading, touch handling and per-frame drawing all work through
 * the shared static `screenState`. `init` loads the sprite set, the title and help images and the
 * save flag, and starts the title music. `paint` and `handlePress` then branch on `screenState`: 0
 * is the animated title with six buttons, 2 the sound toggle, 3 a single page with a back button,
 * and 4 two help pages. Leaving through a menu button either changes `screenState` or starts a
 * level. `release` drops the images afterwards. `drawDialog` draws an expanding framed panel from
 * one of four fixed layouts.
 */
package app.game;

import app.config.ResourcePaths;
import app.gift.GiftManager;
import app.sound.MusicManager;
import com.h.a.z.u.Facade;
import com.yc.framework.core.YiCaiGameActivity;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu {
    /**
     * Selects the page that `paint` and `handlePress` show: 0 (and 5, in `paint` only) is the
     * title, 2 is sound, 3 is the layer 26 page and 4 is help; 1 draws nothing.
     */
    public static byte screenState;
    public static int cursor;
    public static int savedCursor;

    public static Image background;
    public static Image moreBanner;
    public static Image helpImage1;
    public static Image helpImage2;
    /**
     * Help page shown in state 4; the buttons only move it between 0 and 1.
     */
    public static int helpPage;

    public static String[] menuLabels = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e",
            "\u5e2e\u52a9", "\u5173\u4e8e"};

    /**
     * While non-zero, `paint` counts `keyCountdown` down once per frame and then sends key 7 to
     * the canvas, whatever value this holds.
     */
    public static int pendingKey = 0;
    public static int keyCountdown = 0;
    public static byte menuIndex = 0;

    public static int pendingAction;
    private static Image[] images = new Image[2];

    public static boolean bannerShown = false;
    public static boolean loaded = false;
    public static boolean drawDone;

    static int frameA = 0;
    static int frameB = 0;
    static int frameC = 0;
    static int frameD = 0;
    static int frameE = 0;
    static int frameF = 0;

    static boolean introDone = true;
    static int introTimer = 0;

    private static int titleOffset = 21;

    public static boolean soundToggle = false;

    static byte lastKey = 0;
    public static int selectedItem = 0;

    private static final String[] soundLabels = new String[]{"\u58f0\u97f3\u5f00\u542f", "\u58f0\u97f3\u5173\u95ed"};
    private static int soundIndex = 0;

    public static short dialogStep = 0;
    static boolean dialogOpen = true;
    static int animCounter = 0;

    static short[] spareAnim = new short[2];
    static short[] introAnim = new short[2];
    static short[] titleAnim = new short[2];

    public static boolean hasSaveData = false;
    public static boolean introFinished = false;
    public static int introPhase = 0;
    public static int introY = 0;

    public static byte continueFlag = 0;

    /**
     * Current half-height of the dialog panel; `drawDialog` grows it by 8 per call until it
     * reaches half of the layout height.
     */
    public static int dialogExpand = 8;
    public static int dialogColor = 0xAF0D002C;
    public static int whiteColor = 0xFFFFFF;
    public static int shadowColor = 0x252437;
    public static byte keyMode = 0;
    public static byte volume = 100;

    /**
     * Each row is read by `drawDialog` as {unused, x, y, width, height}; only row 0 of an entry is
     * drawn. For entry 3, x is (640 - 624) / 2 = 8 and y is 128.
     */
    private static int[][][] layouts = new int[][][]{
        new int[][]{new int[]{-1, 150, 219, 480, 60}, new int[]{-1, 2, 318, 103, 16}},
        new int[][]{new int[]{-1, 150, 219, 480, 60}, new int[]{-1, 523, 318, 103, 16}},
        new int[][]{new int[]{-1, 0, 326, 640, 58}, new int[]{-1, 0, 310, 16, 16}},
        new int[][]{new int[]{-1, (640 - 624) / 2, 168 - 40, 624, 78}
        }};

    static short[] sharedAnim = new short[2];
    private static short limitA = 255;
    private static short limitB = 255;
    private static byte phase = 0;

    public static Hashtable cacheTable = new Hashtable();
    public static Hashtable pageCache = new Hashtable();

    /**
     * `Game.sprites` must be filled here before `drawIntro` runs, because it draws
     * `Game.sprites[0]` on every title frame.
     */
    public static void init() {
        cursor = 0;
        RecordStore.menuInitialized = true;
        animCounter = 0;
        Game.sprites = new CompositeSprite[35];
        Game.spriteFrames = new Sprite[35];
        Game.loadSprites(ResourcePaths.resFile, new int[1], Game.sprites, Game.spriteFrames);
        Game.flags[44] = 0;
        moreBanner = ImageLoader.reloadImage("tupian/more", moreBanner);
        background = ImageLoader.loadImage("tupian/fengmian");
        helpImage1 = ImageLoader.loadImage("tupian/help1");
        helpImage2 = ImageLoader.loadImage("tupian/help2");
        // The result of this load becomes `hasSaveData`; `handlePress` repeats the same load when
        // starting a game.
        hasSaveData = RecordStore.load("RMS_SJL_ROL_HD2", RecordStore.currentSlot);
        MusicManager.playTitleMusic();
        Game.stateTimer = 0;
        Game.stateCounter = 0;
        MenuExtras.init();
    }

    /**
     * Handles only the first button that matches, because a hit on the title returns right after
     * its action. State 5 and any unknown state ignore presses.
     */
    public static void handlePress(int x, int y) {
        switch(screenState) {
            case 0:
                if(ShopScreen.pointerPressed) {
                    // The area {0, 155, 155, 50} lies over the spot where `drawIntro` draws
                    // `moreBanner` (at -40, 155), so it is checked before the six menu buttons.
                    if(Game.hitRect(x, y, new short[]{0, 155, 155, 50}))
                    {
                        GiftManager.showMoreGames();
                        break;
                    }
                    // The six buttons are cells 2 to 7 of layer 3, the same cells that `drawIntro`
                    // draws and marks.
                    for(int btn = 0; btn < 6; btn++) {
                        if(Painter.hitTest(3, 2 + btn, x, y)) {
                            // The banner is closed before any button's action, including the
                            // new-game button when the confirmation stops it.
                            Facade.Instance().closeBanner();
                            switch(btn) {
                                case 0:
                                // When confirmation is enabled and `confirmNewGame` returns true,
                                // the press does nothing more and the menu stays open.
                                if(Game.confirmOnStart && Game.confirmNewGame()) {
                                    break;
                                }
                                Clock.time = 0;
                                Game.resetGame();
                                Clock.reset();
                                // Slots are numbered from 1, so slot 1 uses index 0 of the
                                // per-slot arrays; `currentSlot` must be at least 1.
                                Game.levelFlags[RecordStore.currentSlot - 1] = new boolean[30];
                                Game.stageIndex = 0;
                                RecordStore.slotCounters[RecordStore.currentSlot - 1] = 0;
                                Game.slotUsed[RecordStore.currentSlot - 1] = false;
                                // The cleared progress is saved first, so the reload in the
                                // fresh-start branch reads back the reset data.
                                RecordStore.save("SHOOT_GAME_DB", RecordStore.currentSlot);
                                // A failed load means no role record exists for the slot: the game
                                // starts fresh at level 0 with a 50 frame duration. Otherwise
                                // every record is reloaded and `continueFlag` is set to 1 before
                                // the saved `levelIndex` is entered.
                                if(!RecordStore.load("RMS_SJL_ROL_HD2", RecordStore.currentSlot)) {
                                    restoreScreen();
                                    Game.levelIndex = 0;
                                    continueFlag = 0;
                                    Game.stageIndex = 0;
                                    Game.levelFlags[RecordStore.currentSlot - 1] = new boolean[30];
                                    RecordStore.load("SHOOT_GAME_DB", RecordStore.currentSlot);
                                    Game.frameDuration = 50;
                                    Game.enterLevel(Game.levelIndex);
                                    break;
                                } else {
                                    restoreScreen();
                                    continueFlag = 1;
                                    RecordStore.load("RMS_SJL_SEN_HD2", RecordStore.currentSlot);
                                    RecordStore.load("RMS_SJL_ROL_HD2", RecordStore.currentSlot);
                                    RecordStore.load("RMS_SJL_PUB_HD2", RecordStore.currentSlot);
                                    RecordStore.load("RMS_SJF_PEIYANG", RecordStore.currentSlot);
                                    RecordStore.load("RMS_SJF_BATTLE", RecordStore.currentSlot);
                                    RecordStore.load("RMS_SJF_SMS", RecordStore.currentSlot);
                                    RecordStore.load("RMS_SJF_HEROSMS", RecordStore.currentSlot);
                                    RecordStore.load("SHOOT_GAME_DB", RecordStore.currentSlot);
                                    Game.enterLevel(Game.levelIndex);
                                    break;
                                }
                                case 1:
                                // Button 1 opens the help pages, not `menuLabels[1]`; the buttons
                                // map to states 4, 3 and 2 by their cell index alone.
                                screenState = 4;
                                break;
                                case 2:
                                screenState = 3;
                                break;
                                case 3:
                                screenState = 2;
                                // The cursor starts on item 1 when music is off and on item 0 when
                                // it is on.
                                cursor = !MusicManager.musicEnabled ? 1 : 0;
                                break;
                                case 4: {
                                YiCaiGameActivity.a();
                                break;
                                }
                                case 5:
                                Facade.Instance().showFreeCoin();
                                break;
                                default:
                                break;
                            }

                            // Returning here skips any later button that overlaps the same point.
                            return;
                        }
                    }

                }
                break;
                case 2:
                if(Painter.hitTest(27, 6, x, y)) {
                    screenState = 0;
                }
                // Only the button for the opposite setting responds: with music on, cell 5 turns
                // it off; with music off, cell 4 turns it on.
                if(MusicManager.musicEnabled) {
                    if(Painter.hitTest(27, 5, x, y) && MusicManager.musicEnabled) {
                        MusicManager.musicEnabled = false;
                        MusicManager.pauseMusic();
                    }
                } else if(Painter.hitTest(27, 4, x, y) && !MusicManager.musicEnabled) {
                    MusicManager.musicEnabled = true;
                    MusicManager.resumeMusic();
                }
                break;
                case 3:
                if(Painter.hitTest(26, 4, x, y)) {
                    screenState = 0;
                }
                break;
                case 4:
                if(Painter.hitTest(25, 4, x, y)) {
                    // When the help was opened from elsewhere, `pendingReturn` sends the game back
                    // to state 17 instead of the title, and the flag is cleared so it is used
                    // once.
                    if(ShopScreen.pendingReturn) {
                        Game.setState((byte) 17);
                        ShopScreen.pendingReturn = false;
                    } else {
                        screenState = 0;
                    }
                }
                if(Painter.hitTest(25, 6, x, y)) {
                    // Cell 6 only goes back from page 1 and cell 7 only goes forward from page 0,
                    // so the page stays 0 or 1.
                    if(helpPage == 1) {
                        helpPage = 0;
                    }
                }
                if(Painter.hitTest(25, 7, x, y)) {
                    if(helpPage == 0) {
                        helpPage = 1;
                    }
                }
                break;

        }
    }

    /**
     * The pressed-button highlight is drawn from the stored pointer position while the pointer is
     * down, using the same cells that `handlePress` tests, so what is marked matches what will be
     * hit.
     */
    public static void paint(Graphics g) {
        switch(screenState) {
            // State 5 draws the title like state 0, but `handlePress` gives it no input handling.
            case 5:
            case 0:
                drawIntro(g);
            break;
            case 1:
            break;
            case 2:
            Game.clearScreen(g, 0);
            ShopScreen.drawLayer(g, 27);
            if(ShopScreen.pointerPressed && Painter.hitTest(27, 6, ShopScreen.pointerX, ShopScreen.pointerY)) {
                UiLayout.drawMarker(g, 27, 6);
            }
            if(MusicManager.musicEnabled) {
                UiLayout.drawMarker(g, 27, 4);
            } else {
                UiLayout.drawMarker(g, 27, 5);
            }
            break;
            case 3:
            Game.clearScreen(g, 0);
            ShopScreen.drawLayer(g, 26);
            if(ShopScreen.pointerPressed && Painter.hitTest(26, 4, ShopScreen.pointerX, ShopScreen.pointerY)) {
                UiLayout.drawMarker(g, 26, 4);
            }
            break;
            case 4:
            Game.clearScreen(g, 0);
            if(helpPage == 0) {
                g.drawImage(helpImage1, 0, 0, 0);
            } else if(helpPage == 1) {
                g.drawImage(helpImage2, 0, 0, 0);
            }
            ShopScreen.drawLayer(g, 25);
            if(ShopScreen.pointerPressed && Painter.hitTest(25, 4, ShopScreen.pointerX, ShopScreen.pointerY)) {
                UiLayout.drawMarker(g, 25, 4);
            }
            break;
        }
        // The countdown runs once per painted frame, so `keyCountdown` = 3 fires the key on the
        // third paint after it is set.
        if(pendingKey != 0) {
            if(--keyCountdown <= 0) {
                pendingKey = 0;
                keyCountdown = 0;
                MainCanvas.instance.keyPressed(7);
            }
        }
    }

    /**
     * `type` must be one of the four codes that `getLayout` accepts, because any other code yields
     * null and the indexing fails.
     */
    public static final void drawDialogAt(Graphics g, int type) {
        drawDialog(g, getLayout(type)[0]);
    }

    /**
     * Grows open over several frames. With layout 0 (height 60, half 30), `dialogExpand` goes from
     * 8 to 16, 24 and then 32, and the next call clamps it to 30. The corners and edges are
     * regions of `Game.dialogFrame`; transform 2 mirrors the right-hand pieces.
     */
    public static final void drawDialog(Graphics g, final int[] layout) {
        // The comparison runs before drawing, so one frame can draw up to 7 pixels past the final
        // half-height before the clamp.
        if(dialogExpand < layout[4] >> 1) {
            dialogExpand += 8;
        } else {
            dialogExpand = layout[4] >> 1;
            drawDone = true;
        }
        // The fill is 4 pixels wider on each side than the layout. For layout 0 it starts at x
        // 146, is 488 wide, and once open starts at y = 219 + 30 - 30 + 28 = 247.
        int posX = layout[1] - 4;
        int posY = layout[2] + layout[4] / 2 - dialogExpand + 28;
        int gap = 4;
        int w = layout[3] + gap * 2;
        // Fill height is `dialogExpand` plus this, so for layout 0, once open, it is 30 + 25 = 55.
        int h = layout[4] / 2 - gap - 1;
        ImageLoader.fillTranslucentRect(g, posX, posY, w, dialogExpand + h, dialogColor);
        g.drawRegion(Game.dialogFrame, 0, 0, 30, 27, 0, layout[1] - 8, layout[2] + layout[4] / 2 - dialogExpand + 28, 0);
        // The right corners and edges are placed from x + 640, not from the layout width, so they
        // assume a full-width panel.
        g.drawRegion(Game.dialogFrame, 0, 0, 30, 27, 2, layout[1] - 8 + 640 - 30, layout[2] + layout[4] / 2 - dialogExpand - 4 + 32, 0);
        g.drawRegion(Game.dialogFrame, 29, 0, 31, 21, 0, layout[1] - 9, layout[2] + layout[4] / 2 + dialogExpand + 6, 0);
        g.drawRegion(Game.dialogFrame, 29, 0, 31, 21, 2, layout[1] - 8 + 640 - 30, layout[2] + layout[4] / 2 + dialogExpand + 6, 0);
        int num = 16;
        for(int i = 0; i < num; i++) {
            g.drawRegion(Game.dialogFrame, 30, 20, 37, 3, 0, i * 37 + (layout[1] - 8 + 26), layout[2] + layout[4] / 2 - dialogExpand - 5 + 32, 0);
        }
        // Side pieces: two for no options or two options and four for three; any other length
        // keeps 16 from the top border loop.
        if(Game.dialogOptions != null) {
            switch(Game.dialogOptions.length) {
                case 2:
                num = 2;
                break;
                case 3:
                num = 4;
                break;
            }
        } else {
            num = 2;
        }
        for(int i = 0; i < num; i++) {
            g.drawRegion(Game.dialogFrame, 60, 0, 6, 15, 0, layout[1] - 7, i * 15 + (layout[2] + layout[4] / 2 - dialogExpand - 4 + 59), 0);
        }
        for(int i = 0; i < num; i++) {
            g.drawRegion(Game.dialogFrame, 60, 0, 6, 15, 2, layout[1] - 8 + 640 - 7, i * 15 + (layout[2] + layout[4] / 2 - dialogExpand - 4 + 59), 0);
        }
        for(int i = 0; i < 14; i++) {
            g.drawRegion(Game.dialogFrame, 65, 0, 32, 9, 0, layout[1] - 8 + 640 - 61 - i * 31, layout[2] + layout[4] / 2 + dialogExpand + 17, 0);
        }
        for(int i = 0; i < 5; i++) {
            g.drawRegion(Game.dialogFrame, 65, 0, 32, 9, 0, i * 31 + (layout[1] + 20), layout[2] + layout[4] / 2 + dialogExpand + 17, 0);
        }
        g.drawRegion(Game.dialogFrame, 65, 10, 38, 10, 0, layout[1] + 288, layout[2] + layout[4] / 2 + dialogExpand + 16, 0);
        g.drawRegion(Game.dialogFrame, 65, 10, 38, 10, 2, layout[1] + 320, layout[2] + layout[4] / 2 + dialogExpand + 16, 0);
        drawDone = true;
    }

    /**
     * Maps the four type codes to `layouts` 0 to 3 in order and returns null for every other
     * value.
     */
    public static final int[][] getLayout(int type) {
        switch(type) {
            case 327680:
            return layouts[0];

            case 327681:
            return layouts[1];

            case 327682:
            return layouts[2];

            case 327683:
            return layouts[3];
        }
        return null;
    }

    /**
     * Must be called before `init` loads again, because `init` reloads all four images; clearing
     * `ImageLoader.cached` also drops its shared image.
     */
    public static void release() {
        background = null;
        moreBanner = null;
        helpImage1 = null;
        helpImage2 = null;
        cursor = 0;
        Game.menuLoaded = false;
        animCounter = 0;
        ImageLoader.cached = null;
    }

    /**
     * Plays two sprite animations in sequence, then slides the title down to y 92 and shows the
     * menu layer. From 0, `introY` goes 20, 40, 60, 80, then 100 clamped to 92, so it settles on
     * the fifth frame.
     */
    private static void drawIntro(Graphics g) {
        Game.clearScreen(g, 0);
        // `CompositeSprite` draws from this frame table, so it is pointed at the menu's frames
        // before any sprite is drawn.
        CompositeSprite.activeFrames = Game.spriteFrames;
        g.drawImage(background, 0, 0, 0);
        if(!introFinished) {
            if(introPhase == 0) {
                Game.sprites[0].draw(g, 0, introAnim[0], 515, 215, false);
                Game.sprites[0].advanceFrame((short) 0, introAnim);
                // Phase 0 ends when `advanceFrame` leaves both the frame and the counter of
                // `introAnim` at zero.
                if(introAnim[1] == 0 && introAnim[0] == 0) {
                    introPhase = 1;
                }
            }
            if(introPhase == 1) {
                Game.sprites[0].draw(g, 2, introAnim[0], 515, 215, false);
                Game.sprites[0].draw(g, 1, titleAnim[0], 130, 230, false);
                Game.sprites[0].advanceFrame((short) 1, titleAnim);
                if(moreBanner != null) {
                    g.drawImage(moreBanner, -40, 155, 0);
                }
                // Phase 3 has no branch of its own; `introFinished` makes the slide-in below take
                // over and stops both animations from running again.
                if(titleAnim[1] == 0 && titleAnim[0] == 0) {
                    introPhase = 3;
                    introFinished = true;
                }
            }
        }
        if(introFinished) {
            // The step is added before the clamp, so only the clamped value is drawn.
            introY += 20;
            ShopScreen.drawLayer(g, 3);
            if(introY > 132 - 40) {
                introY = 132 - 40;
            }
            Game.sprites[0].draw(g, 4, introAnim[0], 320, introY, false);
            if(moreBanner != null) {
                g.drawImage(moreBanner, -40, 155, 0);
            }
        }
        // The highlight is drawn over every matching button cell, so overlapping cells can all
        // light up, though `handlePress` acts on only the first.
        if(ShopScreen.pointerPressed) {
            for(int i = 0; i < 6; i++) {
                if(Painter.hitTest(3, 2 + i, ShopScreen.pointerX, ShopScreen.pointerY)) {
                    UiLayout.drawMarker(g, 3, 2 + i);
                }
            }
        }
    }

    public static void resetState() {
        pendingAction = 0;
    }

    public static void loadDialogCover() {
        Game.dialogCover = ImageLoader.loadImage("dialogCover");
    }

    /**
     * Called before entering a level, so the title comes back at the cursor position stored in
     * `savedCursor`.
     */
    private static void restoreScreen() {
        cursor = savedCursor;
        screenState = 0;
    }
}
