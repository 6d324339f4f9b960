package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Menu image loading and boxed text. */
public final class Loader {
    public static Image loadImage(String name) {
        return ImageLoader.loadImage(name);
    }

    /** Text in a screen rect {x, y, w, h}; '|' breaks a line. */
    public static void drawText(Graphics g, String text, short[] r, int color) {
        UiController.drawTextBox(g, text, new Rect(r[0], r[1], r[2], r[3]), color, -1);
    }
}
