/*
 * Runs a guided dialogue overlay. load parses a text block into pages, each with a two-number
 * position passed to UiLayout.getBoundsOffset, a face index and a line of text. attach makes the
 * actor the shared instance and starts scrolling. render then eases the cursor sprite toward the
 * current page's area; once the cursor arrives, it dims the rest of the screen, outlines the area
 * and prints the line beside it. The static dialogueActive flag is cleared, and the actor flagged,
 * either by skip or when render finds pageIndex equal to the page count.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Dialogue extends Actor
{
    public static boolean dialogueActive;
    public static Dialogue instance;
    public int[][] pageRects;
    public int speakerId;
    public int blinkTimer;
    public boolean scrolling;
    public short[] cursorPos;
    public short[] currentRect;
    public int stepCount;
    public short[] faces;
    public int pageIndex;
    public String[] lines;
    private int maxLines;
    public static int bgColor;
    public static int textOffset;
    public static boolean skipRequested;
    int currentFace;
    static int pendingCount;

    static {
        Dialogue.instance = new Dialogue();
        Dialogue.bgColor = 3143407;
        Dialogue.textOffset = 0;
        Dialogue.skipRequested = false;
        Dialogue.pendingCount = 0;
    }

    public Dialogue() {
        this.currentFace = 0;
        this.cursorPos = new short[4];
    }

    static boolean isLocked() {
        return false;
    }

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    /**
     * The actor must be a Dialogue or the cast throws ClassCastException. State is reset only when
     * no dialogue is running, so attaching during one swaps instance without restarting scrolling
     * or the page.
     */
    public final void attach(final Actor actor) {
        Dialogue.instance = (Dialogue)actor;
        if (!Dialogue.dialogueActive) {
            Dialogue.instance.scrolling = true;
            Dialogue.dialogueActive = true;
            this.blinkTimer = 0;
            this.pageIndex = 0;
        }
    }

    @Override
    public final boolean isTargetable() {
        return false;
    }

    @Override
    public final void updateSprite() {
    }

    /**
     * Ends the dialogue at once, with the same flag changes render makes after the last page.
     */
    public final void skip() {
        Dialogue.dialogueActive = false;
        this.setFlag(8192);
        this.clearFlag(8);
    }

    public final void render(final Graphics graphics) {
        // pageIndex equal to the page count means every page is done; checking it first keeps
        // pageRects from being indexed past its end.
        if (this.pageIndex == this.pageRects.length) {
            Dialogue.dialogueActive = false;
            this.setFlag(8192);
            this.clearFlag(8);
            return;
        }
        // While a shop screen or popup is up, nothing is drawn and the cursor does not move.
        if (ShopScreen.visible || ShopScreen.popupVisible) {
            return;
        }
        this.currentRect = UiLayout.getBoundsOffset(this.pageRects[this.pageIndex][0], this.pageRects[this.pageIndex][1]);
        if (!this.scrolling) {
            // Dim everything around the highlighted area
            ImageLoader.fillTranslucentRect(graphics, 0, 0, Game.WIDTH, this.currentRect[1], 1325400064);
            ImageLoader.fillTranslucentRect(graphics, 0, this.currentRect[1] + this.currentRect[3], Game.WIDTH, Game.HEIGHT, 1325400064);
            ImageLoader.fillTranslucentRect(graphics, 0, this.currentRect[1], this.currentRect[0], this.currentRect[3], 1325400064);
            ImageLoader.fillTranslucentRect(graphics, this.currentRect[0] + this.currentRect[2], this.currentRect[1], Game.WIDTH, this.currentRect[3], 1325400064);
            graphics.setColor(16711680);
            // blinkTimer counts highlighted frames; every fifth one adds a third, outer outline,
            // which makes the frame blink. Arrival resets it to zero.
            ++this.blinkTimer;
            graphics.drawRect(this.currentRect[0], this.currentRect[1], this.currentRect[2], this.currentRect[3]);
            graphics.drawRect(this.currentRect[0] - 1, this.currentRect[1] - 1, this.currentRect[2] + 2, this.currentRect[3] + 2);
            if (this.blinkTimer % 5 == 0) {
                graphics.drawRect(this.currentRect[0] - 2, this.currentRect[1] - 2, this.currentRect[2] + 4, this.currentRect[3] + 4);
            }
            this.currentRect[1] += 3;
            byte anchor = 20;
            // Place the text right of, above or below the highlighted area depending on free space
            if (this.currentRect[0] < Game.WIDTH - this.lines[this.pageIndex].length() * (UiTheme.wideCharWidth >> 1)) {
                anchor = 20;
                this.currentRect[0] += this.currentRect[2];
            }
            else if (this.currentRect[0] >= this.lines[this.pageIndex].length() * (UiTheme.wideCharWidth >> 1)) {
                anchor = 24;
                this.currentRect[1] += this.currentRect[3] - 20;
            }
            else {
                this.currentRect[1] += this.currentRect[3];
            }
            SmallText.drawString(graphics, this.lines[this.pageIndex], this.currentRect[0], this.currentRect[1], anchor, -1, 255);
        }
        else {
            // While the cursor is still moving, the whole screen is dimmed instead of only the
            // outside of the area.
            ImageLoader.fillTranslucentRect(graphics, 0, 0, Game.WIDTH, Game.HEIGHT, -1895825408);
        }
        if (this.scrolling && !ShopScreen.visible && !ShopScreen.popupVisible) {
            // Move the cursor a quarter of the remaining distance toward the target's center
            final short[] target = UiLayout.getBoundsOffset(this.pageRects[this.pageIndex][0], this.pageRects[this.pageIndex][1]);
            target[0] += target[2] / 2;
            target[1] += target[3] / 2;
            final int dx = target[0] - this.cursorPos[0];
            final int dy = target[1] - this.cursorPos[1];
            int stepX;
            // Adding or subtracting 3 before the arithmetic shift rounds the quarter away from
            // zero, so any nonzero distance moves at least 1: dx 40 gives 10, dx -40 gives -11. dx
            // 0 takes the else branch and steps -1, which the snap below undoes in the same frame.
            if (dx > 0) {
                stepX = dx + 3 >> 2;
            }
            else {
                stepX = dx - 3 >> 2;
            }
            this.cursorPos[0] += stepX;
            int stepY;
            if (dy > 0) {
                stepY = dy + 3 >> 2;
            }
            else {
                stepY = dy - 3 >> 2;
            }
            this.cursorPos[1] += stepY;
            // Within 5 the axis snaps to the target: dx 20 moves by 5, 4, 3 and 2, leaving 6, then
            // a step of 2 leaves 4 and snaps in that frame.
            if (Math.abs(target[0] - this.cursorPos[0]) <= 5) {
                this.cursorPos[0] = target[0];
            }
            if (Math.abs(target[1] - this.cursorPos[1]) <= 5) {
                this.cursorPos[1] = target[1];
            }
            // On arrival the face switches to the current page's, and the target array itself
            // becomes cursorPos. Clearing scrolling makes later frames draw the highlight and
            // text.
            if (this.cursorPos[0] == target[0] && this.cursorPos[1] == target[1]) {
                this.currentFace = this.pageIndex;
                this.cursorPos = target;
                this.scrolling = false;
                this.blinkTimer = 0;
            }
        }
        final CompositeSprite sprite = this.getSprite();
        if (sprite == null) {
            return;
        }
        // faces[currentFace] changes only on arrival, so the previous page's face shows while the
        // cursor moves. setPosition keeps the actor at the cursor.
        sprite.drawLayers(graphics, this.faces[this.currentFace], this.frameInfo[0], this.cursorPos[0], this.cursorPos[1], false);
        sprite.advanceFrame(this.faces[this.currentFace], this.frameInfo);
        this.setPosition(this.cursorPos[0], this.cursorPos[1]);
    }

    @Override
    public final void load() {
        // attrs[15] is the page capacity and attrs[16] selects the text block.
        this.maxLines = this.attrs[15];
        this.stepCount = this.attrs[16];
        this.speakerId = this.attrs[6];
        // The arrays are sized by attrs[15], so the block must have no more lines than that, or
        // the parse loop indexes past them.
        this.pageRects = new int[this.maxLines][2];
        this.faces = new short[this.maxLines];
        this.lines = new String[this.maxLines];
        final String[] texts = Game.getTextBlock(Strings.dialogueTexts, this.stepCount);
        int count = 0;
        // count ends as the number of lines before the first null or empty entry, so the block
        // needs such an entry inside the array.
        while (true) {
            if (texts[count] == null && texts[count].equals("")) {
                break;
            }
            ++count;
            if (texts[count] == null) {
                break;
            }
            if (texts[count].equals("")) {
                break;
            }
        }
        final String[][] fields = new String[count][4];
        final String lastLine = texts[count - 1];
        final String[] labels = new String[lastLine.length() / 3];
        int labelCount = 0;
        for (int i = 0; i < lastLine.length(); ++i) {
            if (lastLine.charAt(i) == ',') {
                labels[labelCount] = lastLine.substring(i - 2, i);
                ++labelCount;
            }
        }
        // Each line: 2-digit x, 2-digit y, 1-digit face, then the text
        for (int j = 0; j < count && texts[j] != null && !texts[j].equals(""); ++j) {
            fields[j][0] = texts[j].substring(0, 2);
            fields[j][1] = texts[j].substring(2, 4);
            fields[j][2] = texts[j].substring(4, 5);
            fields[j][3] = texts[j].substring(5, texts[j].length());
            this.lines[j] = fields[j][3];
            // Fields are fixed width: "03120Hello" gives position 3, 12, face 0 and text Hello.
            // Non-digit fields make parseInt or parseShort throw NumberFormatException.
            this.pageRects[j][0] = Integer.parseInt(fields[j][0]);
            this.pageRects[j][1] = Integer.parseInt(fields[j][1]);
            this.faces[j] = Short.parseShort(fields[j][2]);
        }
        // Only the block's own lines are pages, however many attrs[15] makes room for.
        this.pageRects = java.util.Arrays.copyOf(this.pageRects, count);
    }
}
