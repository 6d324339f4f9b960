/*
 * Base canvas whose key-press handler does nothing unless a subclass overrides it.
 */
package app.game;

import javax.microedition.lcdui.Canvas;

/**
 * The game's canvas type. instance is the running canvas (the Game), whose key handler MainMenu
 * calls directly.
 */
public abstract class MainCanvas extends Canvas {
    public static MainCanvas instance;

    @Override
    public void keyPressed(int keyCode) {
    }
}
