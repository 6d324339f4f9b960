package app.game;

import app.image.ImageHolder;

public final class SceneLoader extends Actor
{
    /** Run-time values: the record is attrs. */
    private short[] vars;
    @Override
    public final void onEnter() {
    }
    @Override
    public final void load()
    {
        // Copies attrs[15..22] into vars[14..21]. vars[21] names the scene image, loaded from
        // "scene/" followed by that number.
        vars = new short[24];
        vars[14] = attrs[15];
        vars[15] = attrs[16];
        vars[16] = attrs[17];
        vars[17] = attrs[18];
        vars[18] = attrs[19];
        vars[19] = attrs[20];
        vars[20] = attrs[21];
        vars[21] = attrs[22];
        clearFlag(16);
        Game.sceneImage = ImageHolder.loadImage("scene/" + vars[21]);
    }
    @Override
    public final byte[][] getCollision()
    {
        return null;
    }
    @Override
    public final boolean isTargetable()
    {
        return false;
    }
    /**
     * Does no per-tick work. Its only effect is the image loaded in load.
     */
    @Override
    public final boolean update()
    {
        return false;
    }
}
