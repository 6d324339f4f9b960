/*
 * Draws one 15-pixel-wide cell of a horizontal strip image at (x, y) by its top-left corner. Cell
 * frame starts at frame * 15 in the image and uses the image's full height.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A bar over a unit: cell 'frame' (15 px wide) of a strip image. */
public final class BarSprite {
    private final Image image;
    public short action;
    public int frame;

    public BarSprite(Image image, short action, int frame) {
        this.image = image;
        this.action = action;
        this.frame = frame;
    }

    public void render(Graphics g, int x, int y) {
        // A null image draws nothing.
        if (image != null) {
            g.drawRegion(image, frame * 15, 0, 15, image.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
