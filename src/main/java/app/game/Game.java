/*
 * Runs the whole game on one canvas. run() advances tick, draws the current state into a fixed 640
 * x 384 buffer, lets Keys close the frame and repaints. Input callbacks record pointer data,
 * answer dialogs and switch states, but drawing happens only inside run(). Play keeps every actor
 * in a 300-slot table indexed by its attrs[1]: loadLevel fills it from the level file, spawnCopy
 * and spawnActor put copies in free slots, and updateActors rebuilds the live list, frees dead
 * spawned slots and decides how the level ends. Most state is static and shared with MainMenu,
 * ShopScreen and the actor classes.
 */
package app.game;

import app.config.ResourcePaths;
import app.image.ImageHolder;
import app.sound.MusicManager;
import com.h.a.z.u.Facade;
import com.yc.framework.core.YiCaiGameActivity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. The framework calls run() once per frame: it updates the current state and
 * draws it into an off-screen buffer, which paint() shows. States: 0 loading, 2 title (MainMenu),
 * 3 enter level levelIndex, 4 play, 17 in-game menu (ShopScreen), 18 level result, 31 ending.
 * scrollX and scrollY carry the camera's cameraX and cameraY (setCamera sets both), except that a
 * shell outside the collision map zeroes the scroll pair alone until the next setCamera.
 */
public final class Game extends MainCanvas implements Runnable {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 384;

    // ---- state and loop ----
    public static byte state;
    /**
     * The state to return to after the in-game menu; it starts at 4 (play).
     */
    public static byte returnPhase = 4;
    /**
     * Frames since the last setState: run() increments it and setState zeroes it.
     */
    public static int stateTimer;
    public static int stateCounter;
    public static long tick;
    /**
     * Milliseconds per frame, used to turn times into frame counts: the combo lasts 3000 / 50 = 60
     * frames, and triggerEvent divides its duration by 50.
     */
    public static int frameDuration = 50;
    public static boolean menuLoaded;
    public static int gameMode;
    public static boolean pickupEnabled = true;
    public static int timerValue;
    public static boolean timerRunning;
    public static boolean timerPaused;
    public static boolean restartPending;

    // ---- camera ----
    public static int scrollX;
    public static int scrollY;
    public static int cameraX;
    public static int cameraY;
    /**
     * The only Level; loadLevel resets its mode, completion and bounds rather than replacing it.
     */
    public static Level level = new Level();
    public static boolean pathLocked;
    public static int layer;
    private static Actor followed;
    /**
     * Divisor of the camera's catch-up: each frame the camera covers 1/followLag of the gap, and
     * follow keeps this at least 1.
     */
    private static int followLag = 1;

    // ---- actors ----
    public static Hero hero;
    /**
     * Indexed by each actor's attrs[1]. Blueprints stay here dead so spawnCopy can copy them.
     */
    public static Actor[] actors = new Actor[300];
    public static int activeCount;
    /**
     * Rebuilt every frame by updateActors; only the first activeCount entries are valid, and the
     * hero comes last.
     */
    public static int[] activeIds = new int[300];
    public static Vector scene = new Vector();
    public static Actor[] anchors = new Actor[4];
    public static Actor focusActor;
    public static Actor leader;
    public static Actor target;
    public static short[] hitBox = new short[4];
    public static Squad currentSquad;
    public static byte[] kinds = new byte[300];
    public static short[] searchArea = new short[4];
    /**
     * loadLevel makes entry 0 the hero's record array itself, so it follows the hero's live
     * position.
     */
    public static short[][] spawnPoints = {new short[17]};
    public static short savedLayer;

    // ---- level ----
    public static int levelIndex;
    public static int stageIndex;
    public static boolean[] levelCleared = new boolean[12];
    public static boolean[][] levelFlags = new boolean[3][30];
    /**
     * The view rectangle {x1, y1, x2, y2} in world coordinates; setCamera replaces it with a new
     * array on each call.
     */
    public static short[] zone = {0, 0, WIDTH, HEIGHT};
    public static short[] collisionMap = {-32768, -32768, 32767, 32767};
    public static Vector entries = new Vector();
    public static Beacon activeBeacon;
    public static short[] checkpointInfo;

    // ---- HUD, text and dialogs ----
    public static String message;
    public static boolean messageVisible;
    private static int messageTimer;
    public static String dialogTitle;
    public static String dialogText;
    public static String[] dialogOptions;
    /** Answer of the last yes/no dialog: 1 yes, 0 no, -1 none yet. */
    public static int dialogAnswer = -1;
    public static Image dialogFrame;
    public static Image dialogCover;
    public static Vector floatingTexts = new Vector();
    public static int hudValue;
    public static int hudMax;
    public static String hudText = "";
    public static int targetHp;
    public static int targetMaxHp;
    public static String targetName = "";
    public static int hudState;
    public static int eventId = -1;
    public static int eventTimer;
    public static int levelUpTimer;
    public static short[] tutorialFlags = new short[100];
    public static boolean showOverlay;
    public static Image overlayImage;

    // ---- score and money ----
    public static int gold;
    public static int money;
    public static int crystals;
    public static int score;
    public static int killCount;
    public static int comboLevel;
    public static int comboTimer;
    public static boolean comboActive;
    public static int levelScore;
    public static int bonusScore;
    public static boolean bonusUnlocked;
    public static int lastHit;

    // ---- sprites and images ----
    public static CompositeSprite[] sprites = new CompositeSprite[35];
    public static Sprite[] spriteFrames = new Sprite[35];
    public static short spriteIndex;
    public static boolean prepareSpritesOnLoad = true;
    public static Image fontImage;
    public static Image gaugeImage;
    public static ImageHolder sceneImage;

    // ---- save and flags ----
    public static short[] flags = new short[100];
    public static boolean[] slotUsed = new boolean[3];
    public static boolean confirmOnStart;

    /**
     * Every state draws into this buffer, so paint only copies it to the screen.
     */
    private final Image buffer = Image.createImage(WIDTH, HEIGHT);
    private final Graphics bufferGraphics = buffer.getGraphics();

    public Game() {
        instance = this;
        setFullScreenMode(true);
        menuLoaded = false;
        // Starting in state 0 makes the first run() load the shared resources.
        setState((byte) 0);
    }

    /** One frame: update the current state, draw it into the buffer, show it. */
    @Override
    public void run() {
        tick++;
        // The clip is reset to the whole buffer so a clip left by the previous frame's drawing
        // cannot hide any of this one.
        bufferGraphics.setClip(0, 0, WIDTH, HEIGHT);
        frame(bufferGraphics);
        // Called after frame(), so this frame's logic has already read the keys.
        Keys.frameDone();
        stateTimer++;
        repaint();
    }

    @Override
    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, 0);
    }

    private static void frame(Graphics g) {
        switch (state) {
            // Loads, switches to the title and draws it in the same call, so the first shown frame
            // is already the menu.
            case 0:
                load();
                setState((byte) 2);
                frame(g);
                return;
            case 2:
                // MainMenu.init runs on the first title frame only, guarded by menuLoaded.
                if (!menuLoaded) {
                    MainMenu.init();
                    menuLoaded = true;
                }
                MainMenu.paint(g);
                break;
            case 3:
                // enterLevel switches to state 4 itself; this frame draws nothing new, so the
                // buffer keeps its previous picture.
                enterLevel(levelIndex);
                break;
            case 4:
                updatePlay();
                drawPlay(g);
                break;
            case 17:
            // The menu and result screens draw the play view under ShopScreen without calling
            // updatePlay, so the actors stand still.
            case 18:
                drawPlay(g);
                ShopScreen.render(g);
                break;
            case 31:
                clearScreen(g, 0);
                SmallText.drawString(g, "THE END", WIDTH / 2, HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF);
                break;
            default:
                clearScreen(g, 0);
                break;
        }
        // The yes/no dialog and the notice draw on top in every state.
        if (dialogOptions != null) {
            drawDialog(g);
        }
        if (messageVisible) {
            Painter.drawNotice(g, message);
            // showMessage sets 40, so a notice stays for 40 frames.
            if (--messageTimer <= 0) {
                messageVisible = false;
            }
        }
    }

    /** Loads what every state shares: the SDK, the UI layout and its animations, sounds, common images. */
    private static void load() {
        Facade.Instance().onCreate(YiCaiGameActivity.instance, null, null, false);
        new UiLayout(ResourcePaths.uiFormFile, ResourcePaths.uiResFile);
        MusicManager.loadSounds();
        dialogFrame = ImageLoader.loadImage("tupian/dialog");
        fontImage = ImageLoader.loadImage("tupian/font");
        gaugeImage = ImageLoader.loadImage("tupian/gauge");
        MainMenu.loadDialogCover();
    }

    public static void setState(byte s) {
        // Leaving the title releases its resources, except when going to the ending.
        if (state == 2 && s != 2 && menuLoaded && s != 31) {
            MainMenu.release();
        }
        if (s == 2) {
            // A request from the in-game menu (help, or the title itself) picks the title screen.
            MainMenu.screenState = (byte) MainMenu.pendingAction;
            MainMenu.resetState();
        }
        if (s == 18) {
            // Entering 18 opens the result page itself; pointerReleased opens state 17's tab after
            // the state change.
            ShopScreen.enterScreen(18);
        }
        // Only the first entry into 17 from a state other than the title saves where to return, so
        // re-entering from the menu keeps the saved value: play (4) to 17 stores 4.
        if (s == 17 && state != 17 && state != 2) {
            returnPhase = state;
        }
        state = s;
        // Only state 17 sets the shop's visible flag; state 18 draws ShopScreen without it.
        ShopScreen.visible = s == 17;
        stateTimer = 0;
        stateCounter = 0;
    }

    public static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, WIDTH, HEIGHT);
    }

    /**
     * r is {x, y, width, height}, with left and top inclusive and right and bottom exclusive: {10,
     * 10, 20, 20} holds (29, 29) but not (30, 10).
     */
    public static boolean hitRect(int x, int y, short[] r) {
        return x >= r[0] && y >= r[1] && x < r[0] + r[2] && y < r[1] + r[3];
    }

    // ---- input ----

    @Override
    protected void pointerPressed(int x, int y) {
        // A press is handled as a drag to the same point, so the pointer and aim update the same
        // way.
        ShopScreen.pointerPressed = true;
        pointerDragged(x, y);
    }

    @Override
    protected void pointerDragged(int x, int y) {
        ShopScreen.pointerX = x;
        ShopScreen.pointerY = y;
        if (state == 4) {
            // During play the touch point becomes Shell.targetPos, the aim of the hero's shots,
            // with cameraY added to y.
            Shell.targetPos[0] = (short) x;
            Shell.targetPos[1] = (short) (y + cameraY);
        }
    }

    @Override
    protected void pointerReleased(int x, int y) {
        ShopScreen.pointerX = x;
        ShopScreen.pointerY = y;
        // An open dialog takes the release first, whatever the state: the left half answers yes
        // (1), the right half no (0), and the dialog closes. The else-if chain lets one release
        // act on only one screen.
        if (dialogOptions != null) {
            dialogAnswer = x < WIDTH / 2 ? 1 : 0;
            dialogOptions = null;
            ShopScreen.popupVisible = false;
        } else if (state == 2) {
            MainMenu.handlePress(x, y);
        } else if (state == 17 || state == 18) {
            ShopScreen.handleTouch(x, y);
        } else if (state == 4 && Painter.hitTest(1, 2, x, y)) {
            // The HUD's menu button opens the in-game menu on its last tab.
            setState((byte) 17);
            ShopScreen.enterScreen(ShopScreen.tabScenes[ShopScreen.tabIndex]);
        } else if (state == 31) {
            setState((byte) 2);
        } else if (state == 4) {
            touchPlay();
        }
        ShopScreen.pointerPressed = false;
    }

    @Override
    public void keyPressed(int keyCode) {
        if (keyCode == -7) {
            // Back ends the app, as the title's exit button does.
            YiCaiGameActivity.a();
            return;
        }
        Keys.press(keyCode);
    }

    @Override
    protected void keyReleased(int keyCode) {
        Keys.release(keyCode);
    }

    // ---- play ----

    public static void enterLevel(int id) {
        levelIndex = id;
        loadLevel(id);
        score = levelScore = bonusScore = killCount = 0;
        comboLevel = comboTimer = 0;
        comboActive = false;
        bonusUnlocked = false;
        // The camera goes back to the level's left edge before play starts.
        setCamera(0, 0);
        MusicManager.pauseMusic();
        // Tracks cycle every five stages: stage 7 plays track 2.
        MusicManager.playMusic(stageIndex % 5);
        // Switching to 4 last means the next run() plays with all counters already cleared.
        setState((byte) 4);
    }

    private static void updatePlay() {
        updateActors();
        if (followed != null) {
            // The camera eases toward centring the followed actor horizontally while y stays put.
            // With followLag 4, a gap of 100 px moves it 25 px this frame, and integer division
            // leaves gaps under followLag px as they are.
            int dx = followed.attrs[8] - WIDTH / 2 - cameraX;
            setCamera(cameraX + dx / followLag, cameraY);
        }
        if (timerRunning && !timerPaused && timerValue > 0) {
            timerValue--;
        }
        // A kill restarts the combo timer at 0; a combo ends 3 seconds after its last kill.
        if (comboActive && ++comboTimer >= 3000 / frameDuration) {
            comboActive = false;
            comboLevel = 0;
        }
        if (eventTimer > 0) {
            eventTimer--;
        }
    }

    private static void drawPlay(Graphics g) {
        clearScreen(g, 0);
        if (sceneImage != null) {
            ImageHolder.drawImage(g, sceneImage, -cameraX);
        }
        // Actors draw through CompositeSprite.activeFrames, so it must point at this level's
        // frames before the loop.
        CompositeSprite.activeFrames = spriteFrames;
        // Drawn in live-list order; updateActors puts the hero last, so it is drawn over the other
        // actors.
        for (int i = 0; i < activeCount; i++) {
            Actor a = actors[activeIds[i]];
            if (a != null) {
                a.render(g, a.attrs[8] - cameraX, a.attrs[9] - cameraY);
            }
        }
        // Walks backwards so removeElementAt does not skip the next text.
        for (int i = floatingTexts.size() - 1; i >= 0; i--) {
            Message m = (Message) floatingTexts.elementAt(i);
            // Each text starts 60 px above its point and rises 2 px per frame; type 3 draws gold,
            // every other type green.
            SmallText.drawString(g, m.text, m.x - cameraX, m.y - cameraY - 60 - m.age * 2, Graphics.HCENTER | Graphics.VCENTER,
                    m.type == 3 ? 0xFFD700 : 0x80FF80, 0);
            if (++m.age >= Message.LIFE) {
                floatingTexts.removeElementAt(i);
            }
        }
        ScreenEffect.drawAll(g);
        if (showOverlay && overlayImage != null) {
            Painter.draw(g, overlayImage);
        }
        // The HUD and tutorial draw only in play; in states 17 and 18 ShopScreen draws over the
        // view instead.
        if (state == 4) {
            ShopScreen.drawHudLayer(g);
            drawLevelHud(g);
            if (Dialogue.dialogueActive) {
                Dialogue.instance.render(g);
            }
        }
    }

    public static void setCamera(int x, int y) {
        short[] b = level.getBounds();
        // Keeps the view inside the level: bounds {0, 0, 1600, 384} allow x 0..960 and y exactly
        // 0. A level narrower than WIDTH pins x to b[0], because max is applied last.
        x = Math.max(b[0], Math.min(x, b[2] - WIDTH));
        y = Math.max(b[1], Math.min(y, b[3] - HEIGHT));
        scrollX = cameraX = x;
        scrollY = cameraY = y;
        zone = new short[] {(short) x, (short) y, (short) (x + WIDTH), (short) (y + HEIGHT)};
    }

    public static void follow(Actor a, int lag) {
        followed = a;
        // A lag below 1 becomes 1, so the camera division in updatePlay never divides by zero.
        followLag = Math.max(1, lag);
    }

    public static void setBounds(short[] b) {
        level.setBounds(b);
    }

    public static void setLayer(int l) {
        layer = l;
    }

    // ---- actor table ----

    public static int findFreeSlot() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** An actor (or blueprint) by its id, null when the id is out of range. */
    public static Actor getActor(int id) {
        return id >= 0 && id < actors.length ? actors[id] : null;
    }

    /** Makes an actor from a raw record ([0] kind) in a free slot of the table, and spawns it. */
    public static Actor spawnActor(short[] rec) {
        // Unlike spawnCopy, it sets no flags and runs no load. The record is used as given, not
        // copied, and its id [1] is overwritten with the slot.
        int slot = findFreeSlot();
        if (slot < 0) {
            return null;
        }
        rec[1] = (short) slot;
        Actor a = create(rec);
        actors[slot] = a;
        spawned[slot] = true;
        return a;
    }

    public static short[] getCheckpointInfo(short id) {
        // Unknown ids fall back to entry 0, the hero's record.
        return id >= 0 && id < spawnPoints.length ? spawnPoints[id] : spawnPoints[0];
    }

    // ---- HUD, text and dialogs ----

    public static void showMessage(String text) {
        message = text;
        messageVisible = true;
        messageTimer = 40;
    }

    public static void showDialog(String title, String text) {
        dialogTitle = title;
        dialogText = text;
        dialogOptions = new String[]{"Yes", "No"};
        dialogAnswer = -1;
        ShopScreen.popupVisible = true;
        MainMenu.dialogExpand = 8;
    }

    /** The store's yes/no dialog: ShopScreen acts on its answer. */
    public static void showConfirm(String title, String text) {
        showDialog(title, text);
        ShopScreen.showConfirm = true;
    }

    private static void drawDialog(Graphics g) {
        MainMenu.drawDialogAt(g, 327683);
        // y is 167: the title sits at 151, the text at 173 and the options at 197.
        int y = 168 - 40 + 39;
        SmallText.drawString(g, dialogTitle, WIDTH / 2, y - 16, Graphics.HCENTER | Graphics.VCENTER, 0xFFFF00);
        SmallText.drawString(g, dialogText, WIDTH / 2, y + 6, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF);
        // Options sit at a quarter and three quarters of the width, inside the halves
        // pointerReleased maps to yes and no.
        SmallText.drawString(g, dialogOptions[0], WIDTH / 4, y + 30, Graphics.HCENTER | Graphics.VCENTER, 0x00FF00);
        SmallText.drawString(g, dialogOptions[1], WIDTH * 3 / 4, y + 30, Graphics.HCENTER | Graphics.VCENTER, 0xFF4040);
    }

    public static void refreshHud() {
        hudState = 0;
    }

    public static void triggerEvent(int id, int duration) {
        eventId = id;
        // Converts a duration in ms to frames: 1000 ms at 50 ms per frame is 20 frames.
        eventTimer = duration / frameDuration;
    }

    /** The text block with this id, or an empty block. */
    public static String[] getTextBlock(String[][] blocks, int id) {
        // An out-of-range id gets a new one-element block holding an empty string.
        return id >= 0 && id < blocks.length ? blocks[id] : new String[]{""};
    }

    // ---- sprites ----

    /** Loads the animation pack: the wanted blocks as CompositeSprites, and their image modules. */
    public static void loadSprites(String path, int[] indices, CompositeSprite[] sets, Sprite[] frames) {
        // Entries whose map did not load keep their previous sprite, so a bank from an earlier
        // level can remain.
        MapData[] maps = MapData.load(path, indices, new MapData[sets.length], frames);
        for (int i = 0; i < sets.length; i++) {
            if (maps[i] != null) {
                sets[i] = maps[i].toComposite();
            }
        }
    }

    // ---- save ----

    /** Clears the run state for a new game. */
    public static void resetGame() {
        // gold, money, crystals and slotUsed are left as they are.
        score = killCount = levelScore = bonusScore = 0;
        levelIndex = stageIndex = 0;
        levelCleared = new boolean[12];
        flags = new short[100];
        tutorialFlags = new short[100];
        activeCount = 0;
    }

    /** Leaving a game for the title: the run is dropped, what was saved stays. */
    public static void resetSave() {
        activeCount = 0;
        MusicManager.pauseMusic();
    }

    public static boolean confirmNewGame() {
        return false;
    }

    // ---- actors ----

    /** Records of every level (scenes.bin), read on the first level entered. */
    private static short[][][] levelRecords;
    /**
     * Width and game mode per level, read with levelRecords and indexed by level id.
     */
    private static short[] levelWidths, levelModes;
    /** The level's base, whose hp the HUD shows. */
    private static Stronghold base;
    /** Slots that spawning filled: freed again when their actor is done. */
    private static final boolean[] spawned = new boolean[300];

    /**
     * The actor for a record: [0] is its kind, the index of its class in this switch (13 is the
     * Shell that Shell.spawnVolley asks for).
     */
    public static Actor create(short[] rec) {
        Actor a;
        // Kinds 12 and 16 both make a Marker, and any unknown kind makes an Idle, so create never
        // returns null.
        switch (rec[0]) {
            case 0: a = new Hero(); break;
            case 1: a = new CombatUnit(); break;
            case 2: a = new Monster(); break;
            case 3: a = new Crawler(); break;
            case 4: a = new Guardian(); break;
            case 5: a = new Turret(); break;
            case 6: a = new Tower(); break;
            case 7: a = new Artillery(); break;
            case 8: a = new Squad(); break;
            case 9: a = new TimedTrap(); break;
            case 10: a = new Summoner(); break;
            case 11: a = new Stronghold(); break;
            case 12: case 16: a = new Marker(); break;
            case 13: a = new Shell(); break;
            case 14: a = new Structure(); break;
            case 15: a = new Beacon(); break;
            case 17: a = new Missile(); break;
            case 18: a = new Bomb(); break;
            case 19: a = new Bomber(); break;
            case 20: a = new Pickup(); break;
            case 21: a = new Patroller(); break;
            case 22: a = new Enemy(); break;
            case 23: a = new LootRoll(); break;
            case 24: a = new Idle(); break;
            case 25: a = new IdleUnit(); break;
            case 26: a = new Dialogue(); break;
            case 27: a = new Creature(); break;
            case 28: a = new SceneLoader(); break;
            default: a = new Idle(); break;
        }
        // Attaching the record here gives every actor its attrs before load or setState can run.
        a.setRecord(rec);
        return a;
    }

    /**
     * Sets up level id from its records (scenes.bin: level count; per level its width, game mode
     * and record count; per record its length and shorts). Record [5] says how an actor starts: 0 in play, 1 waiting
     * to be released (by the Squad whose id is in [2], if any), 2 a blueprint that spawning copies.
     * The hero's [29..32] are the actions of its four skill keys.
     */
    static void loadLevel(int id) {
        // The level file is read once, on the first level entered, and kept for the levels after
        // it.
        if (levelRecords == null) {
            readLevels();
        }
        // Clearing the whole table drops everything from the previous level, including spawned
        // copies, so every slot below comes fresh from the records.
        java.util.Arrays.fill(actors, null);
        java.util.Arrays.fill(spawned, false);
        activeCount = 0;
        Companion.drops.removeAllElements();
        floatingTexts.removeAllElements();
        hero = null;
        activeBeacon = null;
        currentSquad = null;
        focusActor = target = null;
        timerRunning = false;
        dialogAnswer = -1;
        dialogOptions = null;
        Dialogue.dialogueActive = false;
        Hero.dead = false;
        Stronghold.destroyedCount = 0;
        level.mode = 0;
        level.completed = false;
        // The height is always the screen height, so while these bounds hold setCamera keeps y at
        // 0 and never scrolls vertically.
        level.setBounds(new short[]{0, 0, levelWidths[id], HEIGHT});
        gameMode = levelModes[id];
        sceneImage = null;
        base = null;
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = (byte) i;
        }
        loadSprites(ResourcePaths.animationFile, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, sprites, spriteFrames);
        short[][] recs = levelRecords[id];
        // The first pass only creates actors and places them by record id [1]. The second pass can
        // then link a member to its Squad by id, whatever the record order.
        for (int i = 0; i < recs.length; i++) {
            Actor a = create(recs[i].clone());
            actors[a.attrs[1]] = a;
        }
        for (int i = 0; i < recs.length; i++) {
            Actor a = actors[recs[i][1]];
            short start = a.attrs[5];
            short actorId = a.attrs[1];
            // Blueprints register their id for their class's spawner and are marked dead but left
            // in the table. With neither 8 nor 16 they never draw or update, and because they are
            // not spawned, updateActors never frees their slot.
            if (start == 2) {
                if (a instanceof Missile) {
                    Missile.templateId = actorId;
                } else if (a instanceof Bomb) {
                    Bomb.templateId = actorId;
                } else if (a instanceof Pickup) {
                    Pickup.templateId = actorId;
                } else if (a instanceof Bomber) {
                    Bomber.templateId = actorId;
                } else if (a instanceof Enemy) {
                    Creature.creatureType = actorId;
                } else if (a instanceof Creature) {
                    Creature.mainId = actorId;
                }
                a.setFlag(8192);
                continue;
            }
            if (a instanceof Hero) {
                hero = (Hero) a;
                anchors[0] = leader = a;
                spawnPoints[0] = a.attrs;
            } else if (a instanceof TimedTrap) {
                ((TimedTrap) a).owner = level;
            } else if (a instanceof Stronghold) {
                base = (Stronghold) a;
            }
            // Start 0 goes into play now. Any other non-blueprint start waits with no flags,
            // joining its Squad when [2] names one.
            if (start == 0) {
                a.setFlag(16);
                a.setFlag(8);
            } else if (a.attrs[2] > 0 && actors[a.attrs[2]] instanceof Squad) {
                ((Squad) actors[a.attrs[2]]).addMember(a);
            }
            // load runs for every non-blueprint actor, waiting ones included.
            a.load();
            if (a instanceof Dialogue && start == 0) {
                ((Dialogue) a).attach(a);
            }
        }
        // Skill levels come from record [29..32]; with lag 4 the camera then covers a quarter of
        // its gap to the hero each frame.
        if (hero != null) {
            for (int i = 0; i < 4; i++) {
                hero.skillLevels[i] = hero.attrs[29 + i];
            }
            follow(hero, 4);
        }
    }

    private static void readLevels() {
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(ImageLoader.openStream(ResourcePaths.sceneFile));
            // Every count is a signed short, so the file holds at most 32767 levels, records or
            // values per record.
            int n = in.readShort();
            levelRecords = new short[n][][];
            levelWidths = new short[n];
            levelModes = new short[n];
            for (int l = 0; l < n; l++) {
                levelWidths[l] = in.readShort();
                levelModes[l] = in.readShort();
                levelRecords[l] = new short[in.readShort()][];
                for (int r = 0; r < levelRecords[l].length; r++) {
                    short[] rec = levelRecords[l][r] = new short[in.readShort()];
                    for (int k = 0; k < rec.length; k++) {
                        rec[k] = in.readShort();
                    }
                }
            }
            in.close();
        } catch (java.io.IOException e) {
            // An IO failure becomes an unchecked exception, raised from the frame that first
            // enters a level.
            throw new RuntimeException(e);
        }
    }

    /** A live copy of blueprint a in a free slot, in play; fresh means the caller runs its init hook. */
    static Actor spawnCopy(Actor a, boolean fresh) {
        int slot = findFreeSlot();
        if (a == null || slot < 0) {
            return null;
        }
        // Copies the blueprint's record, so the blueprint itself is unchanged; only the copy's id
        // [1] becomes the new slot.
        Actor c = create(a.attrs.clone());
        c.attrs[1] = (short) slot;
        actors[slot] = c;
        spawned[slot] = true;
        c.setFlag(16);
        c.setFlag(8);
        // counts as alive for the group that released it (Squad, TimedTrap, Summoner) until it dies;
        // a drop belongs to no group, even when it takes the slot of a member that died
        if (!(c instanceof Pickup)) {
            c.setFlag(512);
        }
        // With fresh false, load runs here. With true, the caller must run it; Bomb.launch passes
        // false and calls load again after setting its owner.
        if (!fresh) {
            c.load();
        }
        return c;
    }

    /**
     * One frame of the actors: the live list is those in play (flag 8); those updating (flag 16)
     * advance their animation and run. Then the revive answer, and the end of the level.
     */
    private static void updateActors() {
        int n = 0;
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            // Only spawned slots are freed, and only once dead with both 8 and 16 cleared; actors
            // loaded with the level stay in the table after death.
            if (a != null && spawned[i] && a.hasFlag(8192) && !a.hasFlag(8) && !a.hasFlag(16)) {
                actors[i] = null;
                spawned[i] = false;
            } else if (a != null && a.hasFlag(8) && a != hero) {
                activeIds[n++] = i;
            }
        }
        if (hero != null && hero.hasFlag(8)) {
            activeIds[n++] = hero.attrs[1];
        }
        activeCount = n;
        // Updates run over the whole table, not the live list, so an actor with 16 but not 8
        // updates without being drawn. A copy spawned during this loop into a later slot also
        // updates in the same frame.
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (a != null && a.hasFlag(16)) {
                a.animate();
                a.update();
                // A drop the hero walks up to starts homing in on it.
                if (a instanceof Pickup && hero != null && Math.abs(a.attrs[8] - hero.attrs[8]) <= 75) {
                    ((Pickup) a).active = true;
                }
            }
        }
        // Revive waits for an answer: a closed dialog with dialogAnswer other than -1. Yes with at
        // least 500 gold revives at full hp, at the active beacon's x if there is one, in state 5;
        // anything else loses the level.
        if (Hero.dead && dialogOptions == null && dialogAnswer != -1) {
            if (dialogAnswer == 1 && gold >= 500) {
                gold -= 500;
                Hero.dead = false;
                hero.hp = hero.maxHp;
                if (activeBeacon != null) {
                    hero.attrs[8] = activeBeacon.attrs[8];
                }
                hero.setState((short) 5);
            } else {
                if (dialogAnswer == 1) {
                    showMessage("Not enough gold");
                }
                endLevel(false);
            }
            // The answer is consumed, so it acts only once.
            dialogAnswer = -1;
        } else if (hero != null && !Hero.dead && (level.completed || hero.attrs[8] >= level.getBounds()[2] - 60)) {
            endLevel(true);
        } else if (Stronghold.destroyedCount > 0 || (timerRunning && timerValue == 0)) {
            endLevel(false);
        }
    }

    /** The result page: the score and kills of the level, and whether the next level opens. */
    static void endLevel(boolean won) {
        levelScore = score;
        // Each kill adds 100 to the bonus: 12 kills give 1200.
        bonusScore = killCount * 100;
        bonusUnlocked = won;
        timerRunning = false;
        // Closes any open dialog, so an unanswered revive prompt cannot act on the result page.
        dialogOptions = null;
        ShopScreen.popupVisible = false;
        setState((byte) 18);
    }

    /**
     * A tap in play moves an open tutorial on to its next page; with none open, the hero shoots at
     * the point (the press set Shell.targetPos): action 6, then the skill mode that fires its volley.
     */
    private static void touchPlay() {
        Dialogue d = Dialogue.instance;
        // A tap while the page is still scrolling does nothing.
        if (Dialogue.dialogueActive && !d.scrolling) {
            d.pageIndex++;
            d.scrolling = true;
        } else if (!Dialogue.dialogueActive && hero != null && !Hero.dead && hero.hp > 0) {
            hero.setState((short) 6);
            Hero.inSkillMode = true;
        }
    }

    /** The hero's hp, score, gold, combo and timer over the play field. */
    private static void drawLevelHud(Graphics g) {
        if (hero == null) {
            return;
        }
        g.setColor(0x400000);
        g.fillRect(10, 10, 150, 10);
        g.setColor(0x20E020);
        // The hp bar is 150 px, so hp 40 of 100 fills 60 px; a maxHp below 1 counts as 1, so there
        // is no division by zero.
        g.fillRect(10, 10, Math.max(0, hero.hp) * 150 / Math.max(1, hero.maxHp), 10);
        String text = "SCORE " + score + "  GOLD " + gold + (comboActive ? "  COMBO x" + comboLevel : "")
                + (base != null ? "  BASE " + base.stats[2] : "");
        if (timerRunning) {
            // timerValue counts frames: 1300 frames at 50 ms is 65 s, shown as 1:05.
            int seconds = timerValue * frameDuration / 1000;
            text += "  TIME " + seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
        }
        SmallText.drawString(g, text, 170, 15, Graphics.LEFT | Graphics.VCENTER, 0xFFFFFF);
    }
}
