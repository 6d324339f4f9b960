/*
 * Runs the Crawler logic for an enemy that starts 20 left of the view and only marches right.
 * update() rewrites states 0 and 5 to 6 before Crawler's handler runs, so it fires only while
 * walking. walk() holds it for 20 calls inside x 300..340, and clampToBounds() retires it once it
 * is 60 past the right bound.
 */
package app.game;

import app.sound.MusicManager;
import app.sound.SoundIds;

public final class Guardian extends Crawler {
	public boolean triggered;
	public int pauseTicks;
	public int walkTicks;

	public Guardian() {
		this.triggered = false;
		this.walkTicks = 0;
	}

	@Override
	public final void load() {
		super.params = new short[42];
		for (int i = 0; i < 42; ++i) {
			super.params[i] = super.attrs[15 + i];
		}
		super.attrs[8] = (short) (Game.scrollX - 20);
		this.setState((short) 1);
		this.maxHealth = super.params[9];
		this.health = this.maxHealth;
	}

	@Override
	public final boolean update() {
		if (this.attrs[3] == 5) {
			this.attrs[3] = 6;
		}
		if (this.attrs[3] == 0) {
			this.attrs[3] = 6;
		}
		return super.update();
	}

	@Override
	public final void walk() {
		if (this.walkTicks++ > 10) {
			if (this.params[17] == 1) {
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_13);
			} else if (this.params[17] == 2) {
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_16);
			}
			this.walkTicks = 0;
		}
		// Pause once in the 300..340 zone before moving on
		if (!this.triggered && this.attrs[8] >= 300 && this.attrs[8] <= 340) {
			if (++this.pauseTicks >= 20) {
				this.triggered = true;
				this.pauseTicks = 0;
			}
		} else {
			this.attrs[16] = 1;
			this.attrs[8] += super.params[8];
		}
		this.clampToBounds();
	}

	@Override
	public final void clampToBounds() {
		// Retirement sets flag 8192 and clears flags 16 and 8, like Crawler.die() but without
		// score or drops.
		if (this.attrs[8] - 60 >= Game.level.getBounds()[2] && this.isAnimationDone()) {
			this.setFlag(8192);
			this.clearFlag(16);
			this.clearFlag(8);
		}
	}
}
