/*
 * Loads PNG assets through AssetLoader, draws translucent rectangles, makes random rolls and tests
 * boxes and points. All helpers are static and share two pieces of state: one Random for every
 * roll and one row buffer reused by every translucent fill.
 */
package app.game;

import app.resource.AssetLoader;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: assets (images are PNGs under assets/, named without the extension), random
 * rolls, and tests on boxes. Boxes are corners {x1, y1, x2, y2}; a 2-element array is a point.
 */
public final class ImageLoader {
    /**
     * One generator serves every random helper, so all callers draw from the same sequence.
     */
    private static final Random random = new Random();
    /** Row buffer of fillTranslucentRect, released with the menu. */
    public static int[] cached;

    /**
     * Strips a single leading slash, so "/ui/x.png" and "ui/x.png" name the same asset.
     */
    public static InputStream openStream(String path) {
        return AssetLoader.loadStream(path.startsWith("/") ? path.substring(1) : path);
    }

    /** The image, or null when it is missing. */
    public static Image loadImage(String name) {
        try {
            InputStream in = openStream(name + ".png");
            if (in == null) {
                return null;
            }
            // The stream is closed in finally even when createImage throws; that exception then
            // reaches the outer catch, which returns null.
            try {
                return Image.createImage(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads only when old is null, so an image already held is returned unchanged and never loaded
     * again.
     */
    public static Image reloadImage(String name, Image old) {
        return old != null ? old : loadImage(name);
    }

    public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The buffer grows to at least Game.WIDTH. A first call with w 40 allocates Game.WIDTH
        // entries, so later rows up to screen width reuse it.
        if (cached == null || cached.length < w) {
            cached = new int[Math.max(w, Game.WIDTH)];
        }
        // Only the first w entries are refilled; entries past w may keep an older colour, but
        // drawRGB reads just w of them.
        java.util.Arrays.fill(cached, 0, w, argb);
        // Draws one row per call with height 1, so a single row buffer covers any h; alpha
        // processing makes the argb high byte blend with what is below.
        for (int j = 0; j < h; j++) {
            g.drawRGB(cached, 0, w, x, y + j, w, 1, true);
        }
    }

    // ---- random ----

    public static int randomInt(int n) {
        // n of zero or less yields 0 instead of letting nextInt throw.
        return n <= 0 ? 0 : random.nextInt(n);
    }

    public static int randomRange(int lo, int hi) {
        // Both ends are inclusive: randomRange(3, 5) gives 3, 4 or 5. When hi is below lo it
        // returns lo.
        return hi < lo ? lo : lo + random.nextInt(hi - lo + 1);
    }

    public static boolean chance(int percent) {
        // chance(30) is true for rolls 0..29; a percent of 0 is never true and 100 or more is
        // always true.
        return randomInt(100) < percent;
    }

    public static boolean rollChance(int threshold, int roll) {
        return roll < threshold;
    }

    // ---- geometry ----

    public static boolean overlaps(short[] a, short[] b) {
        if (a == null || b == null) {
            return false;
        }
        // A 2-element point is treated as a box whose two corners are that point.
        int ax2 = a.length > 2 ? a[2] : a[0];
        int ay2 = a.length > 2 ? a[3] : a[1];
        int bx2 = b.length > 2 ? b[2] : b[0];
        int by2 = b.length > 2 ? b[3] : b[1];
        // Edges are inclusive, so {0,0,10,10} and {10,5,20,20} overlap because 10 <= 10.
        return a[0] <= bx2 && b[0] <= ax2 && a[1] <= by2 && b[1] <= ay2;
    }

    public static boolean contains(int x, int y, short[] box) {
        // All four sides are inclusive; box must have four entries.
        return box != null && x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
    }

    public static int distance(int dx, int dy) {
        // The root is truncated: (3, 4) gives 5, and (1, 1) gives 1 because sqrt 2 is 1.41.
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /** r times the cosine of a 256-step angle. */
    public static int cosFixed(int r, int a) {
        // 256 steps make a full turn. cosFixed(10, 64) is 0 and sinFixed(10, 64) is 10 at the
        // quarter turn.
        return (int) Math.round(r * Math.cos(a * Math.PI / 128));
    }

    public static int sinFixed(int r, int a) {
        return (int) Math.round(r * Math.sin(a * Math.PI / 128));
    }
}
