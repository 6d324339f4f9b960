package app.game;

/**
 * Per-cell shift that UiLayout.getBounds adds to x and y.
 */
final class OffsetInfo {
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
    public int flags;
}
