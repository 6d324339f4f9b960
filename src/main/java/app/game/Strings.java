/*
 * Static UI data: the layout file path and the tutorial dialogue blocks.
 */
package app.game;

import app.config.ResourcePaths;

/**
 * Data the UI reads: the layout file, and the tutorial dialogue blocks. A block's lines are
 * "PPCCF text" (2-digit layout page, 2-digit cell, 1-digit face); it ends with an empty line.
 */
public final class Strings {
    public static String uiDataFile = ResourcePaths.uiFormFile;
    /**
     * The block's first line splits into page 01, cell 00 and face 0; its empty last line ends the
     * block.
     */
    public static String[][] dialogueTexts = {
        {"01000Tap the screen to shoot at that point.", "01000Press 4 and 6 to move.", ""},
    };
}
