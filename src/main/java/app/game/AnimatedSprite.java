package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * A single-frame animated sprite that starts on action 0.
 */
public final class AnimatedSprite extends SpriteBase {

	private int frameIndex = 0;
	private int offsetX = 0;

	public AnimatedSprite(MapData data) {
		super(data);
		setAction(0);
	}

	public final void setFrameIndex(int frame) {
		frameIndex = frame;
	}

	public final void draw(Graphics graphics) {
		// A direction of -1 draws the animation mirrored.
		boolean mirrored = direction == -1;
		drawAnimation(graphics, action, frame, frameIndex, offsetX, mirrored);
	}

	public final void setOffsetX(int offset) {
		offsetX = offset;
	}
}
