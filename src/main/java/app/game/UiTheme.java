/*
 * Shared fonts, font metrics and color tables, all built once in the static initializer. The
 * metrics are all taken from smallFont, so they describe that font only.
 */
package app.game;

import javax.microedition.lcdui.Font;

public final class UiTheme
{
    public static final Font smallFont;
    public static final Font mediumFont;
    public static final Font boldFont;
    public static final Font titleFont;
    public static final int fontHeight;
    public static final int wideCharWidth;
    private static final int baseline;
    public static final int centerOffset;
    public static final int[] tabWidths;
    public static final int[] colorPalette;
    public static final int[][] rowColors;
    public static final String[] labels;

    static {
        // MIDP getFont(face, style, size): system face, plain style, small size (8); medium is
        // size 0. Bold is system, bold, medium, and title is proportional, bold, large.
        smallFont = Font.getFont(0, 0, 8);
        mediumFont = Font.getFont(0, 0, 0);
        boldFont = Font.getFont(0, 1, 0);
        titleFont = Font.getFont(64, 1, 16);
        fontHeight = UiTheme.smallFont.getHeight();
        // Width of one wide character in smallFont; Dialogue estimates text width as half of this
        // per character.
        wideCharWidth = UiTheme.smallFont.stringWidth("\u5bbd");
        baseline = UiTheme.smallFont.getBaselinePosition();
        // Baseline position minus half the line height: height 12 and baseline 10 give 4.
        centerOffset = UiTheme.baseline - (UiTheme.fontHeight >> 1);
        tabWidths = new int[] { 20, 33, 17 };
        // Sixteen color ints.
        colorPalette = new int[] { 65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960 };
        // Five rows of five; in rows 1 to 4, slots 1 to 4 repeat one value.
        rowColors = new int[][] { { 16050422, 14930918, 15790560, 15790809, 15790809 }, { 2924860, 9755550, 9755550, 9755550, 9755550 }, { 9255340, 12744925, 12744925, 12744925, 12744925 }, { 12857416, 14960995, 14960995, 14960995, 14960995 }, { 14268945, 14075241, 14075241, 14075241, 14075241 } };
        // An empty array, so any index into labels throws ArrayIndexOutOfBoundsException.
        labels = new String[0];
    }
}
