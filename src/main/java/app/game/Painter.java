/*
 * Works on UI cells whose bounds come from UiLayout.getBoundsOffset as {x, y, width, height}. One
 * lazily made sprite is moved and reused for every cell, and the panels are translucent fills
 * through ImageLoader.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Hit tests on UI cells and small drawing helpers. */
public final class Painter {
    private static AnimatedSprite painter;

    /** (x, y) lies in the cell, in screen coordinates. */
    public static boolean hitTest(int page, int cell, int x, int y) {
        short[] b = UiLayout.getBoundsOffset(page, cell);
        // Right and bottom edges are exclusive: a cell at x 10 with width 20 covers x 10..29.
        return x >= b[0] && y >= b[1] && x < b[0] + b[2] && y < b[1] + b[3];
    }

    /** UI animation action, centred in the cell. */
    public static void drawSprite(Graphics g, int page, int cell, int action) {
        if (painter == null) {
            // Made on first use from the first UI sprite set, then shared by every later call.
            painter = new AnimatedSprite(UiLayout.sprites[0]);
        }
        short[] b = UiLayout.getBoundsOffset(page, cell);
        painter.setX(b[0] + b[2] / 2);
        painter.setY(b[1] + b[3] / 2);
        if (painter.action != action) {
            painter.setAction(action);
        }
        // Points the shared MapData.activeFrames at the UI frames before drawing; it stays that
        // way after return.
        MapData.activeFrames = UiLayout.frames;
        painter.draw(g);
        // Advances the shared sprite one step after each draw, so every cell drawn in a frame
        // moves its animation.
        painter.update();
    }

    public static void draw(Graphics g, Image img) {
        if (img != null) {
            g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Panel behind one line of text at y 98. */
    public static void drawPanel(Graphics g, int x, int w, int h) {
        // Pads 4 px on each side: the fill starts at x - 4 and is w + 8 wide.
        ImageLoader.fillTranslucentRect(g, x - 4, 98, w + 8, h, 0x8F000000);
    }

    public static void drawNotice(Graphics g, String text) {
        if (text == null) {
            return;
        }
        int w = UiTheme.smallFont.stringWidth(text) + 24;
        // The box is 24 px wider than the text and 40 px high, centred on the screen.
        ImageLoader.fillTranslucentRect(g, (Game.WIDTH - w) / 2, Game.HEIGHT / 2 - 20, w, 40, 0xAF000000);
        SmallText.drawString(g, text, Game.WIDTH / 2, Game.HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF);
    }
}
