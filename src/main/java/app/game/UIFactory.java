package app.game;

/** Font measures of the UI. */
public final class UIFactory {
    public static final int WIDE_CHAR_WIDTH = UiTheme.wideCharWidth;
    public static final int FONT2_HEIGHT = UiTheme.fontHeight;
}
