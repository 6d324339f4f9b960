package app.image;

import app.config.FeatureFlags;
import app.game.ImageLoader;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds an image either as an lcdui Image or, with binary assets enabled, as a JPEG bitmap.
 */
public final class ImageHolder {
    public Bitmap bitmap;
    public Image image;
    public boolean isJpg;

    /**
     * With binary assets on, the holder never gets an lcdui image and its bitmap stays null. Such
     * a holder reports width 0 and draws nothing.
     */
    public static ImageHolder loadImage(String name) {
        ImageHolder holder = new ImageHolder();
        if (FeatureFlags.useBinaryAssets) {
            holder.isJpg = true;
            // JPEG decoding is not implemented; the bitmap stays empty.
            holder.bitmap = null;
        } else {
            holder.isJpg = false;
            holder.image = ImageLoader.loadImage(name);
        }
        return holder;
    }

    public final int getWidth() {
        if (FeatureFlags.useBinaryAssets && isJpg) {
            return 0;
        }
        if (image != null) {
            return image.getWidth();
        }
        return 0;
    }

    public static void drawImage(Graphics g, ImageHolder holder, int x) {
        if (holder == null) return;
        // The flag is read again here rather than trusting isJpg alone. Turning the flag off later
        // sends a JPEG holder to the image branch, which then skips the null image.
        if (FeatureFlags.useBinaryAssets && holder.isJpg) {
            // Bitmaps are not drawn.
            return;
        }
        if (holder.image != null) {
            // Anchor 0 means TOP|LEFT in MIDP. The image's top-left corner lands at (x, 0).
            g.drawImage(holder.image, x, 0, 0);
        }
    }
}
