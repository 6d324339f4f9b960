package app.game;

/** Title touch tests on UI cells (page, cell) in screen coordinates. */
public final class TouchArea {
    public static boolean isHit(int page, int cell, int x, int y) {
        return Painter.hitTest(page, cell, x, y);
    }

    public static boolean isClicked(int page, int cell, int x, int y) {
        return Painter.hitTest(page, cell, x, y);
    }
}
