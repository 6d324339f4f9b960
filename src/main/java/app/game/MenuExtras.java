/*
 * Resets MainMenu's intro progress, intro and title animation counters and help page to zero, so
 * the intro plays again from the start.
 */
package app.game;

/** Title extras: the intro starts over each time the title is set up. */
public final class MenuExtras {
    public static void init() {
        MainMenu.introFinished = false;
        MainMenu.introPhase = 0;
        MainMenu.introY = 0;
        MainMenu.introAnim[0] = MainMenu.introAnim[1] = 0;
        MainMenu.titleAnim[0] = MainMenu.titleAnim[1] = 0;
        MainMenu.helpPage = 0;
    }
}
