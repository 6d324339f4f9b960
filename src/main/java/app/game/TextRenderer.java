/*
 * Draws one line top-left in white with a black one-pixel outline.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/** One line of text at a point. */
public final class TextRenderer {
    public static void drawText(Graphics g, String s, int x, int y) {
        SmallText.drawString(g, s, x, y, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
    }
}
