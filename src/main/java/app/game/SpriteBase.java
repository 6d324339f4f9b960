/*
 * Holds an animation cursor (action, frame, tick, direction) over one MapData and steps or draws
 * it through that MapData's CompositeSprite.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

/** Plays the actions of one animation block (a MapData), drawn as its CompositeSprite. */
public class SpriteBase {
    protected final MapData data;
    public int action;
    public int frame;
    public int tick;
    public int direction;

    public SpriteBase(MapData data) {
        this.data = data;
    }

    public final void setAction(int a) {
        action = a;
        // A new action always starts from its first frame.
        frame = tick = 0;
    }

    /** One tick; after the last frame the action starts again at frame 0, tick 0. */
    public void update() {
        // advanceFrame writes the new frame and tick back into this two-entry array, which is then
        // copied back to the fields.
        short[] s = {(short) frame, (short) tick};
        data.toComposite().advanceFrame((short) action, s);
        frame = s[0];
        tick = s[1];
    }

    public final void drawAnimation(Graphics g, int action, int frame, int x, int y, boolean mirrored) {
        // MapData and CompositeSprite keep their own frame tables: borrow MapData's for this draw.
        Sprite[] frames = CompositeSprite.activeFrames;
        CompositeSprite.activeFrames = MapData.activeFrames;
        data.toComposite().draw(g, action, frame, x, y, mirrored);
        // Restoring the previous table keeps later CompositeSprite draws free of this swap.
        CompositeSprite.activeFrames = frames;
    }
}
