/*
 * Loads the UI form file once into static tables: named index entries, then pages of cells with 18
 * shorts each, along with the UI animation pack into sprites and frames. The draw methods read a
 * cell's fields, add the cell's slide offset (moved by UiController) and subtract the view offset.
 * Field 14 decides whether a text cell is drawn as a box, a scrolling box or an outlined line.
 * Animated labels share one painter whose per-cell frame and tick live in labelCache. A
 * constructor must run first, since it loads the data and creates labelCache.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class UiLayout {
	private static String[] names;
	/**
	 * Indexed [page][cell][field]; fields 2 and 3 drive labels, 9 to 12 hold the bounds, 14 the
	 * text mode and 16 the marker action.
	 */
	public static short[][][] cellData;
	public static short[][] cellIndex;

	/**
	 * Slide offsets per cell, which getBounds adds to the cell's x and y.
	 */
	public static OffsetInfo[][] offsets;

	public static EmptyHolder[] holders;

	public static String uiFormFile;
	public static String uiResFile;
	/**
	 * 300 slots each; a non-null sprites marks the layout as loaded.
	 */
	public static MapData[] sprites;
	public static Sprite[] frames;

	public static MapData mainSprite;
	public static AnimatedSprite mainFont;

	private static AnimatedSprite labelPainter;
	private static AnimatedSprite[] labelPainters;

	/**
	 * View offset subtracted from every cell position; the constructors set -200 and -32, which
	 * moves cells 200 right and 32 down.
	 */
	public static int offsetX;
	public static int offsetY;

	/**
	 * Extra shift used only by the single-line text mode.
	 */
	public static int scrollX = 0;
	public static int scrollY = 0;
	/**
	 * One scroll position shared by all scrolling cells; it restarts whenever a text other than
	 * currentText is drawn.
	 */
	public static int scrollOffset = 0;
	/**
	 * A non-zero value pauses scrolling.
	 */
	public static int scrollLocked = 0;
	/**
	 * Milliseconds a scrolling text waits before it starts to move.
	 */
	public static int scrollDelay = 1500;

	public static String currentText = "";
	public static short lastAction;

	public static Hashtable labelCache;
	public static long startTime;
	static long scrollDelayMs = 1500;

	/**
	 * Reads the layout from Strings.uiDataFile without storing it in uiFormFile; the animation
	 * pack comes from whatever uiResFile already holds.
	 */
	public UiLayout() {
		load(Strings.uiDataFile);
		initPainters();
		labelCache = new Hashtable();
		offsetX = -200;
		offsetY = -32;
	}

	/**
	 * Keeps both names so that reload can reuse them.
	 */
	public UiLayout(String name, String path) {
		uiFormFile = name;
		uiResFile = path;
		load(uiFormFile);
		initPainters();
		labelCache = new Hashtable();
		offsetX = -200;
		offsetY = -32;
	}

	/**
	 * Both steps skip when data is already loaded, so this rereads nothing while sprites and
	 * sprites[0] are set.
	 */
	public static void reload() {
		load(uiFormFile);
		initPainters();
	}

	/**
	 * Layout is a count, then for each entry a short count, that many shorts and a UTF name.
	 */
	private static void readNames(DataInputStream in) throws IOException {
		short count = in.readShort();
		names = new String[count];
		cellIndex = new short[count][];
		for (int i = 0; i < count; i++) {
			short sub = in.readShort();
			cellIndex[i] = new short[sub];
			for (int j = 0; j < sub; j++) {
				cellIndex[i][j] = in.readShort();
			}

			// The name follows its index shorts.
			names[i] = in.readUTF();
		}
	}

	/**
	 * The file is read only while sprites is null. A read that fails is printed and may leave
	 * cellData null or partly filled, yet sprites stays allocated, so later calls do not retry.
	 */
	private static void load(String file) {
		if (sprites == null) {
			sprites = new MapData[300];
			frames = new Sprite[300];
			try {
				DataInputStream in = new DataInputStream(ImageLoader.openStream(file));
				// Names come first in the file, then the pages.
				readNames(in);
				readCells(in);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final void drawText(Graphics g, String txt, int page, int idx, int anchor, int fontColor, int bgColor) {
		short[] bound = getBounds(page, idx);
		// Field 14 picks the mode: 0 draws a wrapped box, 1 a scrolling box, and any other value
		// one outlined line.
		switch (cellData[page][idx][14]) {
		case 0:
			// Mode 0 ignores anchor, scrollX and scrollY.
			UiController.drawTextBox(g, txt, new Rect(bound[0] - offsetX, bound[1] - offsetY, bound[2], bound[3]), fontColor, bgColor);
			break;
		case 1:
			if (!currentText.equals(txt)) {
				scrollOffset = 0;
				// Changing the text restarts the scroll and its delay timer.
				currentText = txt;
				startTime = System.currentTimeMillis();
			}
			int total = UiController.drawScrollingText(g, txt, scrollOffset, bound[0] - offsetX, bound[1] - offsetY, bound[2], bound[3], anchor, fontColor, bgColor);
			// Scrolling moves up 1 pixel per call, but only after scrollDelay ms, only when the
			// text is taller than the box, and only while not locked. Once it has scrolled past
			// the full height, it restarts at bound[3].
			if (System.currentTimeMillis() - startTime >= scrollDelay && total > bound[3] && scrollLocked == 0) {
				scrollOffset--;
			}
			// Example: with a box height of 40 and a text height of 60, after the delay the offset
			// goes 0, -1, ..., -61, then jumps to 40 so the text re-enters from below. startTime
			// is not reset at this point, so later rounds start without the delay.
			if (-scrollOffset > total) {
				scrollOffset = bound[3];
			}
			break;
		default:
			int x;
			int y;

			// Anchor 17 is HCENTER | TOP, so x is the horizontal centre of the cell.
			if (anchor == 17) {
				x = bound[0] + bound[2] / 2 - offsetX;
				y = bound[1] - offsetY;
			} else {
				x = bound[0] - offsetX;
				y = bound[1] - offsetY;
			}
			// A negative bgColor skips the four 1-pixel offset copies that form the outline.
			if (bgColor >= 0) {
				SmallText.drawString(g, txt, x + 1 + scrollX, y + scrollY, anchor, bgColor);
				SmallText.drawString(g, txt, x - 1 + scrollX, y + scrollY, anchor, bgColor);
				SmallText.drawString(g, txt, x + scrollX, y + 1 + scrollY, anchor, bgColor);
				SmallText.drawString(g, txt, x + scrollX, y - 1 + scrollY, anchor, bgColor);
			}
			SmallText.drawString(g, txt, x + scrollX, y + scrollY, anchor, fontColor);
			break;
		}
	}

	private static short getMarkerAction(int page, int idx) {
		return cellData[page][idx][16];
	}

	/**
	 * The action comes from field 16 of page 1. A negative value means there is no hint and
	 * nothing is drawn.
	 */
	public static boolean drawHint(Graphics g, int idx) {
		if ((lastAction = getMarkerAction(1, idx)) < 0) {
			return false;
		}
		short[] bound = getBounds(1, idx);
		int cx = bound[0] + bound[2] / 2 - offsetX;
		int cy = bound[1] + bound[3] / 2 - offsetY;
		labelPainter.setX(cx);
		labelPainter.setY(cy);
		// Action 5 at cell 3 gives the key "5|1|3".
		String key = lastAction + "|" + 1 + "|" + idx;

		// One painter is shared by every cell, so each cell's frame and tick are kept under the
		// key action|page|index. Switching cells resumes each animation where it stopped.
		if (labelPainter.action != lastAction) {
			labelPainter.setAction(lastAction);
		}
		if (labelCache.get(key) != null) {
			// Stored as frame|tick, for example "2|7".
			String[] values = ((String) labelCache.get(key)).split("\\|");
			labelPainter.frame = Integer.parseInt(values[0]);
			labelPainter.tick = Integer.parseInt(values[1]);
		}
		// MapData.activeFrames is shared static state, so the UI frames are set right before each
		// draw.
		MapData.activeFrames = frames;
		labelPainter.draw(g);
		labelPainter.update();
		// Saved after update so that the next call resumes one tick further on.
		labelCache.put(key, labelPainter.frame + "|" + labelPainter.tick);
		// Returns true when the animation has wrapped back to frame 0, tick 0.
		return 0 == labelPainter.frame && 0 == labelPainter.tick;
	}

	public static void drawLabel(Graphics g, int page, int idx) {
		// Index -1 prints a message and draws nothing.
		if (idx == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return;
		}
		// Nothing is drawn when field 2 or the action in field 3 is negative.
		if ((cellData[page][idx][2] < 0) || (lastAction = cellData[page][idx][3]) < 0) {
			return;
		}
		short[] bound = getBounds(page, idx);
		int cx = bound[0] + bound[2] / 2 - offsetX;
		int cy = bound[1] + bound[3] / 2 - offsetY;
		labelPainter.setX(cx);
		labelPainter.setY(cy);
		String key = lastAction + "|" + page + "|" + idx;
		// Unlike drawHint and drawMarker, this restores the cached frame only when the action
		// changes; when a label has the same action as the previous one, the painter continues
		// from that label's frame and tick.
		if (labelPainter.action != lastAction) {
			labelPainter.setAction(lastAction);
			if (labelCache.get(key) != null) {
				String[] values = ((String) labelCache.get(key)).split("\\|");
				labelPainter.frame = Integer.parseInt(values[0]);
				labelPainter.tick = Integer.parseInt(values[1]);
			}
		}
		MapData.activeFrames = frames;
		labelPainter.draw(g);
		labelPainter.update();
		labelCache.put(key, labelPainter.frame + "|" + labelPainter.tick);
	}

	/**
	 * Same steps as drawHint on any page, without the wrap-around result.
	 */
	public static void drawMarker(Graphics g, int page, int block) {
		if ((lastAction = getMarkerAction(page, block)) < 0) {
			return;
		}
		short[] bound = getBounds(page, block);
		int cx = bound[0] + bound[2] / 2 - offsetX;
		int cy = bound[1] + bound[3] / 2 - offsetY;
		labelPainter.setX(cx);
		labelPainter.setY(cy);

		String key = lastAction + "|" + page + "|" + block;
		if (labelPainter.action != lastAction) {
			labelPainter.setAction(lastAction);
		}
		if (labelCache.get(key) != null) {
			String[] values = ((String) labelCache.get(key)).split("\\|");
			labelPainter.frame = Integer.parseInt(values[0]);
			labelPainter.tick = Integer.parseInt(values[1]);
		}
		MapData.activeFrames = frames;
		labelPainter.draw(g);
		labelPainter.update();

		labelCache.put(key, labelPainter.frame + "|" + labelPainter.tick);
	}

	/**
	 * Fields 9 to 12 are x, y, width and height, and the per-cell offset is added to x and y. Each
	 * call returns a new array.
	 */
	public static short[] getBounds(int page, int idx) {
		short[] bound = new short[4];
		// Example: a cell x of 10 with slide offset -240 gives -230; callers such as drawText then
		// subtract offsetX.
		System.arraycopy(cellData[page][idx], 9, bound, 0, 4);
		bound[0] += offsets[page][idx].offsetX;
		bound[1] += offsets[page][idx].offsetY;
		return bound;
	}

	/**
	 * Also subtracts the view offset. With offsetX at -200, x moves right by 200.
	 */
	public static short[] getBoundsOffset(int page, int block) {
		short[] bound = new short[4];
		System.arraycopy(cellData[page][block], 9, bound, 0, 4);
		// Example: x 10, offsetX -200 and slide offset 0 give 210.
		bound[0] -= offsetX;
		bound[1] -= offsetY;
		bound[0] += offsets[page][block].offsetX;
		bound[1] += offsets[page][block].offsetY;
		return bound;
	}

	/**
	 * Runs only while sprites[0] is empty. All painters share sprites[0].
	 */
	private static void initPainters() {
		if (sprites[0] == null) {
			mainSprite = new MapData();
			// Loads the pack from uiResFile into the shared sprites and frames tables.
			MapData.load(uiResFile, new int[1], sprites, frames);
			mainFont = new AnimatedSprite(sprites[0]);
			// The painters are separate cursors over the same MapData, so each keeps its own
			// action and frame.
			labelPainter = new AnimatedSprite(sprites[0]);
			labelPainters = new AnimatedSprite[5];
			for (int i = 0; i < labelPainters.length; i++) {
				labelPainters[i] = new AnimatedSprite(sprites[0]);
			}
		}
	}

	/**
	 * Each page has a cell count followed by 18 shorts per cell. Offsets start at zero.
	 */
	private static void readCells(DataInputStream in) throws IOException {
		short count = in.readShort();
		cellData = new short[count][][];
		offsets = new OffsetInfo[count][];
		// One holder per page.
		holders = new EmptyHolder[count];
		for (int i = 0; i < count; i++) {
			short sub = in.readShort();
			cellData[i] = new short[sub][];
			offsets[i] = new OffsetInfo[sub];
			holders[i] = new EmptyHolder();
			for (int j = 0; j < sub; j++) {
				offsets[i][j] = new OffsetInfo();
				offsets[i][j].offsetX = 0;
				offsets[i][j].offsetY = 0;
				// Every cell reads exactly 18 shorts, so the file must use that cell size.
				short[] data = new short[18];
				cellData[i][j] = data;
				for (int k = 0; k < 18; k++) {
					data[k] = in.readShort();
				}
			}
		}
	}
}
