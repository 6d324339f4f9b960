/*
 * launch copies the Bomber blueprint at the view's left edge with y 80 and records its owner; load
 * does nothing for it. Each update moves it 20 px right, then checkCollision calls Bomb.launch on
 * every tagged key frame, so bombs drop along its path with the Bomber as owner. Once past the
 * view's right edge it dies.
 */
package app.game;

/**
 * Carrier that crosses the view from the scroll position at y 80, releasing a Bomb on each
 * fire tick.
 */
public final class Bomber extends Actor {
	Actor owner;
	public static short templateId;

	public static void launch(final Actor source) {
		final Bomber bomber = (Bomber) Game.spawnCopy(Game.getActor(Bomber.templateId), false);
		if (bomber != null) {
			// Starts at x = scrollX, the view's left edge, in world coordinates.
			bomber.setPosition((short) Game.scrollX, (short) 80);
			bomber.owner = source;
			bomber.setFlag(16);
			bomber.setFlag(8);
		}
	}

	@Override
	public final void checkCollision() {
		if (this.isKeyFrame()) {
			Bomb.launch(this);
		}
	}

	/**
	 * An empty updateFrame cuts the hook chain after applyFrame.
	 */
	@Override
	public final void updateFrame() {
	}

	@Override
	public final void load() {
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
	public final boolean update() {
		this.attrs[8] += 20;
		this.checkCollision();
		// Moving 20 per update from scrollX with no scrolling, it is removed on the 34th update,
		// at x = scrollX + 680.
		if (this.attrs[8] > Game.scrollX + Game.WIDTH + 20) {
			this.die();
		}
		return false;
	}

	@Override
	public final void die() {
		this.clearFlag(16);
		this.clearFlag(8);
		this.setFlag(8192);
	}
}
