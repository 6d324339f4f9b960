/*
 * Moves UiLayout page cells between their places and off-screen parking spots, and draws numbers
 * and wrapped text into UI rectangles. setLayer parks a page, and checkReady is then called once
 * per frame until it returns true. drawScrollingText wraps through wrap and wrapLine and returns
 * the full text height, which UiLayout uses to decide whether to scroll.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Slides UiLayout pages in and out, and draws numbers and wrapped text in UI cells. Sides:
 * 0 left, 1 right, 2 top, 3 bottom; a page slides STEP pixels a frame.
 */
public final class UiController {
    private static final int STEP = 64;

    /** Parks every cell of the page off-screen on the side dir. */
    public static void setLayer(int page, int dir) {
        OffsetInfo[] cells = UiLayout.offsets[page];
        for (int i = 0; i < cells.length; i++) {
            // Any side other than 0 to 3 leaves the cell at offset zero, in its place.
            cells[i].offsetX = dir == 0 ? -Game.WIDTH : dir == 1 ? Game.WIDTH : 0;
            cells[i].offsetY = dir == 2 ? -Game.HEIGHT : dir == 3 ? Game.HEIGHT : 0;
        }
    }

    /**
     * Moves the page one step: in to its place (out false) or out to the side dir (out true).
     * True once it has arrived.
     */
    public static boolean checkReady(int page, int dir, boolean out) {
        OffsetInfo[] cells = UiLayout.offsets[page];
        int tx = out ? (dir == 0 ? -Game.WIDTH : dir == 1 ? Game.WIDTH : 0) : 0;
        int ty = out ? (dir == 2 ? -Game.HEIGHT : dir == 3 ? Game.HEIGHT : 0) : 0;
        boolean done = true;
        // Every cell moves on each call; an empty page is reported ready at once.
        for (int i = 0; i < cells.length; i++) {
            cells[i].offsetX = approach(cells[i].offsetX, tx);
            cells[i].offsetY = approach(cells[i].offsetY, ty);
            done &= cells[i].offsetX == tx && cells[i].offsetY == ty;
        }
        return done;
    }

    private static int approach(int v, int t) {
        // Moves at most STEP without passing the target: from -240 toward 0 it goes -176, -112,
        // -48, 0, taking four frames.
        return v < t ? Math.min(t, v + STEP) : Math.max(t, v - STEP);
    }

    /** A number in a screen rect {x, y, w, h}; style 2 is gold, others white. */
    public static void drawNumber(Graphics g, String digits, short[] r, int anchor, int style) {
        // HCENTER and VCENTER anchors take the rect's centre, and SmallText then turns VCENTER
        // into a baseline.
        int x = (anchor & Graphics.HCENTER) != 0 ? r[0] + r[2] / 2 : r[0];
        int y = (anchor & Graphics.VCENTER) != 0 ? r[1] + r[3] / 2 : r[1];
        SmallText.drawString(g, digits, x, y, anchor, style == 2 ? 0xFFD700 : 0xFFFFFF, 0);
    }

    public static void drawTextBox(Graphics g, String text, Rect r, int fg, int bg) {
        drawScrollingText(g, text, 0, r.x, r.y, r.w, r.h, Graphics.TOP | Graphics.LEFT, fg, bg);
    }

    /**
     * Text wrapped to the box width ('|' also breaks), clipped to the box and drawn from
     * y + scrollY. Returns the height of all the lines.
     */
    public static int drawScrollingText(Graphics g, String text, int scrollY, int x, int y, int w, int h,
            int anchor, int fg, int bg) {
        Vector lines = wrap(text, w);
        int lh = UiTheme.fontHeight;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the caller's clip, which is restored after drawing.
        g.clipRect(x, y, w, h);
        for (int i = 0; i < lines.size(); i++) {
            SmallText.drawString(g, (String) lines.elementAt(i), x, y + scrollY + i * lh, Graphics.TOP | Graphics.LEFT, fg, bg);
        }
        g.setClip(cx, cy, cw, ch);
        // The height counts every line, including lines clipped away, so callers can compare it
        // with h.
        return lines.size() * lh;
    }

    private static Vector wrap(String text, int w) {
        Vector lines = new Vector();
        if (text == null) {
            return lines;
        }
        int start = 0;
        // Running to text.length() lets the last segment, which ends without '|', be wrapped too;
        // 'ab||cd' yields 'ab' and 'cd', because an empty segment adds no line.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '|') {
                wrapLine(text.substring(start, i), w, lines);
                start = i + 1;
            }
        }
        return lines;
    }

    private static void wrapLine(String s, int w, Vector lines) {
        while (s.length() > 0) {
            int n = s.length();
            // Shortens the prefix one character at a time until it fits; n > 1 keeps at least one
            // character per line, so a glyph wider than w still makes progress. Lines may split
            // inside words.
            while (n > 1 && UiTheme.smallFont.stringWidth(s.substring(0, n)) > w) {
                n--;
            }
            lines.addElement(s.substring(0, n));
            s = s.substring(n);
        }
    }
}
