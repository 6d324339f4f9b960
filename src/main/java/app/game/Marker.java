/*
 * Draws a static marker sprite with a label and an overlay, and on load picks the frame of kind-16
 * markers from a game flag; update never acts and always returns false.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Marker extends Actor {
    boolean hidden = false;

    public Marker() {
    }

    public Marker(byte type) {
        hidden = false;
    }

    @Override
    public final byte[][] getCollision() {
        return null;
    }

    @Override
    public final boolean isTargetable() {
        return false;
    }

    @Override
    public final void applyFrame() {
    }

    @Override
    public final boolean update() {
        return false;
    }

    @Override
    public final void render(Graphics g, int x, int y) {
        // Kind-12 markers draw nothing while Game.state is 8 or 9.
        if (12 == Game.kinds[attrs[0]] &&
                (Game.state == 8 || Game.state == 9))
            return;

        // 標記物件
        CompositeSprite sprite = getSprite();

        if (sprite != null) {
            // attrs[7] picks the animation, and flag 1 is passed as the last drawLayers argument.
            sprite.drawLayers(g, attrs[7], frameInfo[0], x, y, hasFlag(1));

            if (!hasFlag(8192)) {
                // The label sits 50 px above y and is skipped once flag 8192 is set.
                drawLabel(g, x, y - 50);
            }

            // The overlay is drawn only when neither flag 8 nor flag 4 is set.
            if (!hasFlag(8) && !hasFlag(4))
                drawOverlay();
        }
    }

    @Override
    public final void syncState() {
    }

    @Override
    public final void load() {
        // Kind 16 picks its frame by comparing flags[8] with attrs[15]: 0 when below, 1 when
        // equal, 2 when above.
        if (16 == Game.kinds[attrs[0]]) {
            short guyY = Game.flags[8];
            short markerY = attrs[15];
            if (guyY == markerY)
                attrs[7] = 1;
            else if (guyY > markerY) {
                attrs[7] = 2;
            } else {
                attrs[7] = 0;
            }
        }
    }

    @Override
    public final void setLevel(short level) {
    }

}
