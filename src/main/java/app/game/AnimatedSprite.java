/*
 * Draws a SpriteBase animation at a stored x, y position, starting on action 0 and mirroring the
 * frame whenever direction is -1.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends SpriteBase {

	private int x = 0;
	private int y = 0;

	public AnimatedSprite(MapData data) {
		super(data);
		setAction(0);
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void draw(Graphics graphics) {
		boolean mirrored = direction == -1;
		drawAnimation(graphics, action, frame, x, y, mirrored);
	}

	public final void setY(int y) {
		this.y = y;
	}
}
