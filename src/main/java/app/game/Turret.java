/*
 * Drives a heavier enemy with thirteen states in attrs[3]: patrol (1), shell volleys (5, 6),
 * missile lobs at columns across the view (2, 10), both together (11), hit reactions (4, 12) and
 * death (7). update() runs the current state's handler first, then re-aims at the hero and may
 * send it walking. Last, it rolls a new attack after every ten finished-animation ticks. shotIndex
 * is written before each Missile.launch(), which reads it to space targets 64 units apart. Death
 * awards score from attrs[11] and may spawn a creature and a pickup.
 */
package app.game;

import app.sound.MusicManager;
import app.sound.SoundIds;
import javax.microedition.lcdui.Graphics;

public final class Turret extends Actor {
	public int maxHealth;
	public int ticks;
	public short facing;
	public short lastFacing;
	public short frame;
	public short spriteSet;
	public int health;
	public int shotIndex;
	public int patrolTicks;
	/**
	 * Rows 0, 1 and 4..6 hold one frame per facing 0..4; every other row, including states 8..12,
	 * holds a single frame.
	 */
	public static final short[][] frameTable = new short[][] { { 10, 12, 14, 16, 18 }, { 20, 22, 24, 26, 28 },
			{ 2 }, { 3 }, { 4, 5, 6, 7, 8 }, { 9, 11, 13, 15, 17 }, { 19, 21, 23, 25, 27 }, { 29 }, { 30 }, { 31 },
			{ 32 }, { 33 }, { 34 } };

	public Turret() {
		this.ticks = 0;
		this.facing = 0;
		this.lastFacing = 0;
		this.frame = 0;
		this.spriteSet = 0;
		this.shotIndex = 0;
		this.patrolTicks = 0;
	}

	private void chooseRandomAttack() {
		// randomRange(0, 6): 1 or 6 enter state 6 and 3, 4 or 5 enter state 5, both with the same
		// sound; 0 enters state 8 and 2 enters missile state 2.
		switch (ImageLoader.randomRange(0, 6)) {
		case 1:
		case 6: {
			this.setState((short) 6);
			MusicManager.soundPlayer.play(SoundIds.SOUND_ID_19);
			break;
		}
		case 3:
		case 4:
		case 5: {
			this.setState((short) 5);
			MusicManager.soundPlayer.play(SoundIds.SOUND_ID_19);
			break;
		}
		case 0: {
			this.setState((short) 8);
			break;
		}
		case 2: {
			this.setState((short) 2);
			break;
		}
		}
	}

	@Override
	public final void updateFrame() {
		// States 0, 1, 4, 5 and 6 use the facing column; all others use column 0.
		if (this.attrs[3] == 4 || this.attrs[3] == 5 || this.attrs[3] == 6 || this.attrs[3] == 0 || this.attrs[3] == 1) {
			this.frame = this.facing;
		} else {
			this.frame = 0;
		}
		if (this.attrs[3] < frameTable.length) {
			super.setAnimation(frameTable[this.attrs[3]][this.frame]);
		}
	}

	@Override
	public final void render(final Graphics g, final int cameraX, final int cameraY) {
		super.render(g, cameraX, cameraY);
		// Same right-aligned health bar as Crawler, so maxHealth from params[9] must be nonzero
		// while health is positive.
		if (this.health > 0) {
			final int hbx = this.attrs[8] - Game.scrollX - 50;
			final int hby = this.attrs[9] - 100;
			g.setColor(49915);
			g.drawRoundRect(hbx, hby, 101, 5, 2, 2);
			g.setColor(16711680);
			g.fillRoundRect(hbx + 1 + 100 - this.health * 100 / this.maxHealth, hby + 1,
					this.health * 100 / this.maxHealth, 4, 2, 2);
		}
	}

	@Override
	public final void setState(final short newState) {
		super.prevState = this.attrs[3];
		this.attrs[3] = newState;
		this.updateFrame();
	}

	@Override
	public final boolean takeDamage(final Actor attacker, final int damage) {
		// Damage applies unless the turret is both retired by flag 8192 and out of health; there
		// is no hit-state guard, so each hit re-enters state 4.
		if (!this.hasFlag(8192) || this.health > 0) {
			this.health -= damage;
			if (this.health <= 0) {
				this.setState((short) 7);
			} else if (this.attrs[3] == 8 || this.attrs[3] == 10 || this.attrs[3] == 11) {
				if (attacker instanceof Missile) {
					this.setState((short) 12);
				}
			} else {
				this.setState((short) 4);
			}
			return true;
		}
		return false;
	}

	@Override
	public final void load() {
		super.params = new short[42];
		for (int i = 0; i < 42; ++i) {
			super.params[i] = super.attrs[15 + i];
		}
		super.attrs[8] = (short) (Game.scrollX + Game.WIDTH);
		this.maxHealth = super.params[9];
		this.health = this.maxHealth;
		// health is set here before setState(1), unlike Crawler.load().
		this.setState((short) 1);
	}

	@Override
	public final byte[][] getCollision() {
		return null;
	}

	@Override
	public final boolean isTargetable() {
		return true;
	}

	@Override
	public final boolean update() {
		switch (this.attrs[3]) {
		case 0: {
			if (this.isAnimationDone()) {
				this.chooseRandomAttack();
				break;
			}
			break;
		}
		case 1: {
			// Patrol plays its sound every twelfth tick, then moves and clamps 50 units inside the
			// bounds like Crawler.walk().
			if (this.patrolTicks++ > 10) {
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_18);
				this.patrolTicks = 0;
			}
			switch (this.attrs[16]) {
			case 0: {
				this.attrs[8] -= this.params[8];
				break;
			}
			case 1: {
				this.attrs[8] += this.params[8];
				break;
			}
			}
			if (this.attrs[8] - 50 <= Game.level.getBounds()[0]) {
				this.attrs[8] = (short) (Game.level.getBounds()[0] + 50);
				if (this.attrs[16] == 0) {
					this.attrs[16] = 1;
				}
			}
			if (this.attrs[8] + 50 >= Game.level.getBounds()[2]) {
				this.attrs[8] = (short) (Game.level.getBounds()[2] - 50);
				if (this.attrs[16] == 1) {
					this.attrs[16] = 0;
				}
				break;
			}
			break;
		}
		case 6: {
			if (this.isAnimationDone()) {
				this.setState((short) 3);
			}
			// Each key frame fires eight volleys at once; state 3 follows when the animation ends.
			if (this.isKeyFrame()) {
				for (int i = 0; i < 8; ++i) {
					Shell.spawnVolley((short) 0, this);
				}
				break;
			}
			break;
		}
		case 5: {
			if (this.isAnimationDone()) {
				this.setState((short) 3);
			}
			if (this.isKeyFrame()) {
				for (int i = 0; i < 8; ++i) {
					Shell.spawnVolley((short) 0, this);
				}
				break;
			}
			break;
		}
		case 10: {
			if (this.isAnimationDone()) {
				this.setState((short) 9);
			}
			// Ten missiles with shotIndex 0..9 spread targets from scrollX to scrollX + 576 in
			// 64-unit steps; state 9 follows.
			if (this.isKeyFrame()) {
				for (int i = 0; i < 10; ++i) {
					this.shotIndex = i;
					Missile.launch(this);
				}
				break;
			}
			break;
		}
		case 9: {
			if (this.isAnimationDone()) {
				this.setState((short) 3);
				break;
			}
			break;
		}
		case 2: {
			if (this.isAnimationDone()) {
				this.setState((short) 3);
			}
			if (this.isKeyFrame()) {
				// Missile.launch() aims a state-2 Turret's missiles near the hero, so these four
				// shotIndex values do not move the targets.
				for (int i = 0; i < 4; ++i) {
					this.shotIndex = i;
					Missile.launch(this);
				}
				break;
			}
			break;
		}
		case 11: {
			if (this.isAnimationDone()) {
				this.setState((short) 9);
			}
			// Ten volleys plus ten column missiles per key frame, then state 9.
			if (this.isKeyFrame()) {
				for (int i = 0; i < 10; ++i) {
					Shell.spawnVolley((short) 0, this);
				}
				for (int i = 0; i < 10; ++i) {
					this.shotIndex = i;
					Missile.launch(this);
				}
				break;
			}
			break;
		}
		case 8: {
			if (this.isAnimationDone()) {
				// State 8 leads to 11 or 10 at random; both return through 9 to 3.
				if (ImageLoader.randomRange(0, 1) == 0) {
					this.setState((short) 11);
				} else {
					this.setState((short) 10);
				}
				break;
			}
			break;
		}
		case 7: {
			this.die();
			break;
		}
		case 3: {
			if (this.isAnimationDone()) {
				// State 3 picks patrol (1) or state 0, which rolls an attack once its animation
				// ends.
				if (ImageLoader.randomRange(0, 1) == 1) {
					this.setState((short) 1);
				} else {
					this.setState((short) 0);
				}
				break;
			}
			break;
		}
		case 4: {
			this.idle();
			break;
		}
		case 12: {
			if (this.isAnimationDone()) {
				this.setState((short) 1);
				break;
			}
			break;
		}
		}
		// Aiming runs after the handler, so a state set above can be replaced at once by walking;
		// within 150 units a passing chance(5) calls setState(1) even if already walking.
		if (this.isAnimationDone()) {
			// Pick an aiming direction from the slope towards the hero (45 and 75 degree steps)
			if (Game.hero.attrs[8] > this.attrs[8]) {
				if ((Game.hero.attrs[9] - this.attrs[9]) / (Game.hero.attrs[8] - this.attrs[8]) <= Math
						.tan(0.7853981633974483)) {
					this.lastFacing = this.facing;
					this.facing = 0;
				} else if ((Game.hero.attrs[9] - this.attrs[9]) / (Game.hero.attrs[8] - this.attrs[8]) <= Math
						.tan(1.3089969389957472)) {
					this.lastFacing = this.facing;
					this.facing = 1;
				} else {
					this.lastFacing = this.facing;
					this.facing = 2;
				}
			} else {
				if (this.attrs[8] - Game.hero.attrs[8] == 0) {
					--Game.hero.attrs[8];
				}
				if ((Game.hero.attrs[9] - this.attrs[9]) / (this.attrs[8] - Game.hero.attrs[8]) <= Math
						.tan(0.7853981633974483)) {
					this.lastFacing = this.facing;
					this.facing = 4;
				} else if ((Game.hero.attrs[9] - this.attrs[9]) / (this.attrs[8] - Game.hero.attrs[8]) <= Math
						.tan(1.3089969389957472)) {
					this.lastFacing = this.facing;
					this.facing = 3;
				} else {
					this.lastFacing = this.facing;
					this.facing = 2;
				}
			}
			if (this.attrs[16] != 1) {
				this.facing = (short) (4 - this.facing);
			}
			// The frame is refreshed only when the facing actually changed.
			if (this.lastFacing != this.facing) {
				this.updateFrame();
			}
			boolean near = Math.abs(this.attrs[8] - Game.hero.attrs[8]) < 150;
			if (!near) {
				if (Game.hero != null && ImageLoader.randomRange(0, 5) == 0) {
					if (this.attrs[8] > Game.hero.attrs[8]) {
						this.attrs[16] = 0;
						if (this.attrs[3] != 1) {
							this.setState((short) 1);
						}
					} else if (this.attrs[8] < Game.hero.attrs[8]) {
						this.attrs[16] = 1;
						if (this.attrs[3] != 1) {
							this.setState((short) 1);
						}
					}
				}
			} else if (ImageLoader.chance(5)) {
				this.setState((short) 1);
			}
		}
		if (this.isAnimationDone()) {
			++this.ticks;
			// params[16] is overwritten with 10, so an attack is rolled after every ten updates
			// that end on a finished animation.
			this.params[16] = 10;
			if (this.ticks >= this.params[16]) {
				this.ticks = 0;
				this.chooseRandomAttack();
			}
		}
		return true;
	}

	@Override
	public final void idle() {
		// After the hit animation, a passing chance(20) enters state 8; otherwise a random attack
		// is rolled.
		if (this.isAnimationDone()) {
			if (ImageLoader.chance(20)) {
				this.setState((short) 8);
			} else {
				this.chooseRandomAttack();
			}
		}
	}

	@Override
	public final void die() {
		if (!this.isAnimationDone()) {
			return;
		}
		// A single creature roll at chance attrs[41].
		if (ImageLoader.chance(this.attrs[41])) {
			final Actor template = Game.getActor(Creature.creatureType);
			if (template instanceof Enemy) {
				final Enemy enemy = (Enemy) Game.spawnCopy(template, false);
				if (enemy != null) {
					enemy.setPosition(this.attrs[8], this.attrs[9]);
				}
			} else {
				System.out.println(">>ERROR: XDestructible \u7269\u54c1\u84dd\u672c\u4e3a\u65e0\u6548\u84dd\u672c!!");
			}
		}
		// The score scales with attrs[11]: a value of 40 gives 400.
		Game.score += this.attrs[11] * 10;
		++Game.killCount;
		// A single pickup roll at chance(50), weighted 30, 20 and 50 for subtypes 1, 2 and 3.
		if (ImageLoader.chance(50)) {
			final short subType = (short) CombatUnit.pickWeighted(new short[] { 1, 2, 3 },
					new short[] { 30, 20, 50 });
			Pickup.spawn(this, subType);
		}
		// Flag 8192 is the retired mark read by takeDamage().
		this.setFlag(8192);
		this.clearFlag(16);
		this.clearFlag(8);
	}
}
