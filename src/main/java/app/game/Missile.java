/*
 * Handles a lobbed projectile. launch() clones the template named by templateId above its owner
 * and picks a target point from the owner's type. update() then flies it in state 0 along a
 * 20-tick arc. On landing it plays a sound and switches to explosion state 1 for CombatUnit
 * owners, otherwise state 2. Each explosion key frame deals 150 damage to every overlapping active
 * actor, and when the animation ends the missile retires with flag 8192.
 */
package app.game;

import app.sound.MusicManager;
import app.sound.SoundIds;
import javax.microedition.lcdui.Graphics;

public final class Missile extends Actor {
	public static boolean inFlight;
	public short targetX;
	public short targetY;
	public Actor owner;
	public short startX;
	public short startY;
	float progress;
	private int tick;
	public static short templateId;

	static {
		Missile.inFlight = false;
	}

	public Missile() {
		this.progress = 0.0f;
		this.tick = 0;
	}

	/**
	 * Crawler and Turret owners set shotIndex before each call to choose a target column 64 units
	 * apart from the view's left edge, so shotIndex 3 lands near scrollX + 192; Hero owners aim at
	 * Shell.targetPos shifted from screen to world coordinates.
	 */
	public static void launch(final Actor owner) {
		final Missile missile = (Missile) Game.spawnCopy(Game.getActor(Missile.templateId), false);
		if (missile != null) {
			missile.setPosition(owner.attrs[8], (short) (owner.attrs[9] - 60));
			missile.owner = owner;
			missile.startX = owner.attrs[8];
			missile.startY = (short) (owner.attrs[9] - 50);
			if (missile.owner instanceof Hero) {
				missile.targetX = (short) (Shell.targetPos[0] + Game.scrollX);
				missile.targetY = (short) (Shell.targetPos[1] + Game.scrollY);
			} else if (missile.owner instanceof Crawler) {
				missile.targetX = (short) (Game.scrollX + ((Crawler) missile.owner).shotIndex * 64);
				missile.targetY = (short) (Game.hero.attrs[9] + ImageLoader.randomRange(-20, 0));
			} else if (missile.owner instanceof Turret) {
				// A Turret in state 2 instead aims within 100 units of the hero, ignoring
				// shotIndex.
				if (((Turret) missile.owner).attrs[3] == 2) {
					missile.targetX = (short) (Game.hero.attrs[8] + ImageLoader.randomRange(-100, 100));
				} else {
					missile.targetX = (short) (Game.scrollX + ((Turret) missile.owner).shotIndex * 64);
				}
				missile.targetY = (short) (Game.hero.attrs[9] + ImageLoader.randomRange(-20, 0));
			} else {
				// Any other owner aims within 150 units of the hero's x.
				missile.targetX = (short) (Game.hero.attrs[8] + ImageLoader.randomRange(-150, 150));
				missile.targetY = (short) (Game.hero.attrs[9] + ImageLoader.randomRange(-20, 0));
			}
			// Flags 16 and 8 are set for the flight and cleared again when the explosion ends.
			missile.setFlag(16);
			missile.setFlag(8);
		}
	}

	@Override
	public final void updateFrame() {
		if (this.attrs[3] < Missile.frameTable.length) {
			super.setAnimation(Missile.frameTable[this.attrs[3]][0]);
		}
	}

	@Override
	public final void render(final Graphics g, final int cameraX, final int cameraY) {
		super.render(g, cameraX, cameraY);
	}

	@Override
	public final void setState(final short newState) {
		super.prevState = this.attrs[3];
		this.attrs[3] = newState;
		this.updateFrame();
	}

	@Override
	public final void load() {
		this.setState((short) 0);
		Missile.inFlight = false;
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
		switch (this.attrs[3]) {
		case 1:
		case 2: {
			if (this.isAnimationDone()) {
				this.clearFlag(16);
				this.clearFlag(8);
				this.setFlag(8192);
				break;
			}
			// Damage lands only while Game.state is 4 and on key frames; the loop itself does not
			// filter targets, and the owner is passed as attacker.
			if (Game.state == 4 && this.isKeyFrame()) {
				for (int i = 0; i < Game.activeCount; ++i) {
					final Actor target = Game.actors[Game.activeIds[i]];
					if (target != null && ImageLoader.overlaps(this.getAttackBox(), target.getArea())) {
						target.takeDamage(this.owner, 150);
					}
				}
				break;
			}
			break;
		}
		case 0: {
			final short[] startPos = { this.startX, this.startY };
			final short[] endPos = { this.targetX, this.targetY };
			int avgX;
			// avgX is the midpoint of both x values measured from the smaller one: start 400 and
			// target 100 give 100 + 150 = 250.
			if (startPos[0] - endPos[0] > 0) {
				avgX = endPos[0] + (startPos[0] - endPos[0]) / 2;
			} else {
				avgX = startPos[0] + (endPos[0] - startPos[0]) / 2;
			}
			this.tick++;
			int traceLen = 20;
			// Past the end of the arc; at its end, tick 20, the check below lands it once.
			if (this.tick > traceLen) {
				if (this.owner instanceof CombatUnit) {
					this.setState((short) 1);
				} else {
					this.setState((short) 2);
				}
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_4);
			}
			// At tick 10 progress is 0.5, so x = 0.25 * 400 + 0.5 * 250 + 0.25 * 100 = 250 and y =
			// 0.25 * startY + 0.25 * targetY - 100.
			this.progress = this.tick / (float) traceLen;
			// Quadratic Bezier arc from start to target, control point raised to y = -200
			this.attrs[8] = (short) ((1.0f - this.progress) * (1.0f - this.progress) * startPos[0]
					+ this.progress * 2.0f * (1.0f - this.progress) * avgX + this.progress * this.progress * endPos[0]);
			this.attrs[9] = (short) ((1.0f - this.progress) * (1.0f - this.progress) * startPos[1]
					+ this.progress * 2.0f * (1.0f - this.progress) * -200.0f + this.progress * this.progress * endPos[1]);
			if (this.progress >= 1.0f) {
				if (this.owner instanceof CombatUnit) {
					this.setState((short) 1);
				} else {
					this.setState((short) 2);
				}
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_4);
			}
			break;
		}
		}
		return false;
	}

	public static final short[][] frameTable;

	static {
		// Rows for flight state 0 and explosion states 1 and 2, one frame each.
		frameTable = new short[][] { new short[1], { 1 }, { 2 } };
	}
}
