package app.game;

import javax.microedition.lcdui.Graphics;

<<<<<<< HEAD
/** Plays the actions of one animation block (a MapData), drawn as its CompositeSprite. */
public class SpriteBase {
    protected final MapData data;
    public int action;
    public int actionId;
    public int frame;
    public int tick;
    public int direction;
=======
/**
 * Plays the actions of one MapData block, read in the same layout as a CompositeSprite: per action
 * a frame count and a frame list, per frame its cells, per cell a sprite frame at an offset.
 */
public class SpriteBase {
    protected final MapData data;
    public int action, actionId, frame, tick, direction;
>>>>>>> 1347b8d (Actor base classes (Actor, Creature, Companion, SpriteBase); actor files join them)

    public SpriteBase(MapData data) {
        this.data = data;
    }

    public final void setAction(int a) {
        action = actionId = a;
        frame = tick = 0;
    }

<<<<<<< HEAD
    /** One tick; after the last frame the action starts again at frame 0, tick 0. */
    public void update() {
        short[] s = {(short) frame, (short) tick};
        data.toComposite().advanceFrame((short) action, s);
        frame = s[0];
        tick = s[1];
    }

    public final void drawAnimation(Graphics g, int action, int frame, int x, int y, boolean mirrored) {
        CompositeSprite.activeFrames = MapData.activeFrames;
        data.toComposite().draw(g, action, frame, x, y, mirrored);
=======
    /** Advances one tick; at the end of the last frame the action starts again at 0, 0. */
    public void update() {
        if (data == null || action >= data.nameCount) return;
        if (++tick >= (data.pairs[data.byteOffsets[action] + (frame << 1)] >> 10 & 0x1F)) {
            tick = 0;
            if (++frame >= data.dataBytes[action]) frame = 0;
        }
    }

    public final void drawAnimation(Graphics g, int action, int frame, int x, int y, boolean mirrored) {
        if (data == null || action < 0 || action >= data.nameCount) return;
        int f = data.pairs[data.byteOffsets[action] + (frame << 1)] & 0x3FF;
        for (int c = 0; c < data.flagBytes[f]; c++) {
            int cell = data.indexes[data.offsets[f] + c];
            int pack = data.intValues[cell >> 18 & 0x3FF];
            int cx = cell >> 9 & 0x1FF, cy = cell & 0x1FF, transform = cell >> 28 & 0x7;
            if ((cx & 0x100) != 0) cx |= -512;
            if ((cy & 0x100) != 0) cy |= -512;
            Sprite sprite = MapData.activeFrames[0xFFFF & pack >> 16];
            int sf = 0xFFFF & pack;
            if (sprite == null) continue;
            if (mirrored) {
                transform = transform == 0 ? 4 : transform == 4 ? 0 : transform == 2 ? 5 : transform == 5 ? 2
                        : transform == 1 ? 6 : transform == 3 ? 7 : transform;
                cx = -cx - (transform >= 6 ? sprite.frameHeight(sf) : sprite.frameWidth(sf));
            }
            sprite.drawFrame(g, sf, x + cx, y + cy, transform);
        }
>>>>>>> 1347b8d (Actor base classes (Actor, Creature, Companion, SpriteBase); actor files join them)
    }
}
