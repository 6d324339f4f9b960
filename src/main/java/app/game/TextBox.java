/*
 * Wraps a short[] rect into a Rect and draws unscrolled, outline-free text clipped to it.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/** Boxed text of the menus. */
public final class TextBox {
    /** Text in a screen rect {x, y, w, h}; '|' breaks a line. */
    public static void drawText(Graphics g, String text, short[] r, int color) {
        UiController.drawTextBox(g, text, new Rect(r[0], r[1], r[2], r[3]), color, -1);
    }
}
