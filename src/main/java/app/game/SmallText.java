/*
 * Draws strings in the small UI font, mapping VCENTER to a baseline position and adding an
 * optional one-pixel outline.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/** Text drawing in the small UI font; VCENTER is allowed (the text is centred on y). */
public final class SmallText {
    /**
     * Half of UiTheme.wideCharWidth, taken once when the class loads.
     */
    public static int charWidth = UiTheme.wideCharWidth >> 1;

    public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
        if (s == null) {
            return;
        }
        g.setFont(UiTheme.smallFont);
        g.setColor(color);
        // MIDP's drawString rejects VCENTER, so it is swapped for BASELINE and y is moved by
        // UiTheme.centerOffset.
        if ((anchor & Graphics.VCENTER) != 0) {
            g.drawString(s, x, y + UiTheme.centerOffset, (anchor & ~Graphics.VCENTER) | Graphics.BASELINE);
        } else {
            // Anchor 0 falls back to TOP | LEFT.
            g.drawString(s, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    /** Text in colour c1 with a one-pixel outline in c2 (none when c2 is negative). */
    public static void drawString(Graphics g, String s, int x, int y, int anchor, int c1, int c2) {
        // The outline copies go first so that the c1 text is drawn over them.
        if (c2 >= 0) {
            drawString(g, s, x + 1, y, anchor, c2);
            drawString(g, s, x - 1, y, anchor, c2);
            drawString(g, s, x, y + 1, anchor, c2);
            drawString(g, s, x, y - 1, anchor, c2);
        }
        drawString(g, s, x, y, anchor, c1);
    }
}
