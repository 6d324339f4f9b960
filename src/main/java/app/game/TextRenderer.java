package app.game;

import javax.microedition.lcdui.Graphics;

/** One-line texts: at a point, or a message centred on the screen. */
public final class TextRenderer {
    public static void drawText(Graphics g, String s, int x, int y) {
        SmallText.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
    }

    public static void drawMessage(Graphics g, String s) {
        Painter.drawNotice(g, s);
    }
}
