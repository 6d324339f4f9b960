/*
 * Queues short-lived drawings in one shared list: show adds a frame of a Game sprite set at the
 * fixed HUD row, and drawChar adds one 15-pixel-wide glyph cut from a strip image. drawAll, called
 * once per frame, draws each entry, ages it by one and drops it after LIFE frames.
 */
package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Short-lived screen effects: digits that float up (damage numbers, glyphs of a digit strip image
 * 15 px wide), HUD digits (frames of a sprite set), and the popup slots. Game draws them each frame.
 */
public final class ScreenEffect {
    public static ScreenEffect[] slots = new ScreenEffect[6];
    private static final Vector effects = new Vector();
    /**
     * Number of drawAll calls an effect lasts; isFinished compares its age against this.
     */
    private static final int LIFE = 16;
    private static final int HUD_Y = 20;

    private Image image;
    /**
     * -1 marks an image effect; show stores a set of 0 or more, which picks the sprite path in
     * drawAll.
     */
    private short set = -1;
    private short glyph;
    private int x;
    private int y;
    private int age;

    public boolean isFinished() {
        return age >= LIFE;
    }

    public static void show(short spriteSet, short frame, int x) {
        ScreenEffect f = new ScreenEffect();
        f.set = spriteSet;
        f.glyph = frame;
        f.x = x;
        f.y = HUD_Y;
        effects.addElement(f);
    }

    public static void drawChar(Image image, short glyph, int x, int y) {
        ScreenEffect f = new ScreenEffect();
        f.image = image;
        f.glyph = glyph;
        f.x = x;
        f.y = y;
        effects.addElement(f);
    }

    /** Draws every effect and drops the finished ones. */
    public static void drawAll(Graphics g) {
        // Walks backwards so that removing entry i does not shift an entry that has not been
        // visited yet.
        for (int i = effects.size() - 1; i >= 0; i--) {
            ScreenEffect f = (ScreenEffect) effects.elementAt(i);
            if (f.set >= 0) {
                CompositeSprite s = Game.sprites[f.set];
                if (s != null) {
                    CompositeSprite.activeFrames = Game.spriteFrames;
                    s.draw(g, f.glyph, 0, f.x, f.y, false);
                }
            } else if (f.image != null) {
                // Glyph 3 is cut from x 45 to 60; the glyph rises 2 pixels per frame, so at age 10
                // it is 20 pixels above y. Anchor 20 is TOP | LEFT.
                g.drawRegion(f.image, f.glyph * 15, 0, 15, f.image.getHeight(), 0, f.x, f.y - f.age * 2, 20);
            }
            if (++f.age >= LIFE) {
                effects.removeElementAt(i);
            }
        }
    }
}
