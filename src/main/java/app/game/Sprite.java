/*
 * Reads one sprite module's frame rectangles from a pack stream, loads its image on first draw,
 * and draws a frame region with a pack transform mapped to a MIDP one. Frame f owns four shorts in
 * rects, starting at index f * 4.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image module of an animation pack: an image (named, loaded from assets) cut into frames.
 * Record layout: UTF image name, short frame count, then x, y, w, h (shorts) per frame.
 */
public final class Sprite {
    /** Pack transform codes (0 none, 1 rot90, 2 rot180, 3 rot270, 4 mirror, 5 flip, 6, 7 mirrored 1, 3) as MIDP ones. */
    private static final int[] MIDP_TRANSFORM = {0, 5, 3, 6, 2, 1, 4, 7};

    private String name;
    private short[] rects;
    private Image image;

    public static Sprite read(DataInputStream in) throws IOException {
        Sprite s = new Sprite();
        s.name = in.readUTF();
        // The stored count is of frames and each frame needs four shorts, so 3 frames allocate 12
        // entries.
        s.rects = new short[in.readShort() * 4];
        for (int i = 0; i < s.rects.length; i++) {
            s.rects[i] = in.readShort();
        }
        return s;
    }

    public void prepare() {
        // Loads once; later calls keep the first image.
        if (image == null) {
            image = ImageLoader.loadImage(name);
        }
    }

    /** An alternate part draws with the frame geometry of its base part. */
    public void applyFrom(Sprite base, int frame) {
        // Only a different base with more frame entries replaces the table, and the two sprites
        // then share the same array.
        if (base != this && base.rects.length > rects.length) {
            rects = base.rects;
        }
    }

    public int frameWidth(int f) {
        return rects[f * 4 + 2];
    }

    public int frameHeight(int f) {
        return rects[f * 4 + 3];
    }

    public void drawFrame(Graphics g, int f, int x, int y, int transform) {
        prepare();
        // transform & 7 keeps the index inside the eight-entry table; frame 2 reads entries 8 to
        // 11.
        g.drawRegion(image, rects[f * 4], rects[f * 4 + 1], rects[f * 4 + 2], rects[f * 4 + 3],
                MIDP_TRANSFORM[transform & 7], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
