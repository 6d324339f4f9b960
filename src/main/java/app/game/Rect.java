/*
 * Holds a mutable screen rectangle as public x, y, w and h, set once by the constructor.
 */
package app.game;

/** A screen rectangle {x, y, w, h}. */
public final class Rect {
    public int x;
    public int y;
    public int w;
    public int h;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }
}
