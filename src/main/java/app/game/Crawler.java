/*
 * Drives a walking enemy on each update. update() first re-aims at the hero when an animation has
 * finished, and may turn it around or send it back to walking. It then runs the handler for the
 * state in attrs[3], and starts a fresh attack through chooseAttack() once params[16] ticks have
 * passed. setState() records prevState and refreshes the animation through updateFrame(), so the
 * frameTable entry follows both state and facing. Hits move it into state 4 or death state 7, and
 * die() pays out score, spawns and pickups before setting flag 8192, which update() and
 * takeDamage() both check.
 */
package app.game;

import app.sound.MusicManager;
import app.sound.SoundIds;
import javax.microedition.lcdui.Graphics;

/**
 * Enemy that walks along x, aims one of five facings at the hero and moves through attack states
 * kept in attrs[3] (0..7, one frameTable row each). attrs[16] is the walk direction: 0 moves left, 1
 * moves right.
 */
public class Crawler extends Actor {
	/**
	 * Taken from params[9] by load() and used as the divisor of the health bar width, so it must
	 * be nonzero while health is positive.
	 */
	public int maxHealth;
	public int ticks;
	public int shotIndex;
	public int idleTicks;
	public short facing;
	public short lastFacing;
	public int shotsFired;
	public int burstShots;
	/**
	 * Column into the current frameTable row: the facing for rows with five entries, and 0 for the
	 * single-entry rows 2, 3 and 7.
	 */
	public short frame;
	public short spriteSet;
	public int health;
	public short fireTimer;
	public int burstIndex;
	/**
	 * One row per state 0..7; five-entry rows hold one animation per facing 0..4, and single-entry
	 * rows are used whatever the facing.
	 */
	public static final short[][] frameTable = new short[][] { { 10, 12, 14, 16, 18 }, { 20, 22, 24, 26, 28 },
			{ 2 }, { 3 }, { 4, 5, 6, 7, 8 }, { 9, 11, 13, 15, 17 }, { 19, 21, 23, 25, 27 }, { 29 } };

	public Crawler() {
		this.ticks = 0;
		this.shotIndex = 0;
		this.idleTicks = 0;
		this.facing = 0;
		this.lastFacing = 0;
		this.shotsFired = 0;
		this.burstShots = 0;
		this.frame = 0;
		this.spriteSet = 0;
		this.fireTimer = 0;
		this.burstIndex = 0;
	}

	/**
	 * Maps randomRange(0, 6) to the next state: 1, 4, 5 or 6 start firing state 5 with a sound
	 * chosen by params[17] (values other than 1 or 2 stay silent), 2 starts burst state 2, 0
	 * returns to state 0, and any other value such as 3 leaves the state unchanged.
	 */
	private void chooseAttack() {
		switch (ImageLoader.randomRange(0, 6)) {
		case 1:
		case 4:
		case 5:
		case 6: {
			this.setState((short) 5);
			if (this.params[17] == 1) {
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_14);
				break;
			}
			if (this.params[17] == 2) {
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_17);
				break;
			}
			break;
		}
		case 2: {
			this.setState((short) 2);
			break;
		}
		case 0: {
			this.setState((short) 0);
			break;
		}
		}
	}

	@Override
	public final void updateFrame() {
		// States 2, 3 and 7 have one-entry rows, so indexing them by facing would run past the
		// row.
		if (this.attrs[3] == 2 || this.attrs[3] == 3 || this.attrs[3] == 7) {
			this.frame = 0;
		} else {
			this.frame = this.facing;
		}
		if (frameTable[this.attrs[3]][0] >= 0) {
			super.setAnimation(frameTable[this.attrs[3]][this.frame]);
		}
	}

	@Override
	public final void render(final Graphics g, final int cameraX, final int cameraY) {
		final CompositeSprite sprite = this.getSprite();
		if (sprite != null) {
			// Flag 4 selects the palette draw; the mirror argument is true when walking left
			// (attrs[16] == 0) or when attrs has no index 16.
			if (this.hasFlag(4)) {
				sprite.drawWith(g, this.attrs[7], super.frameInfo[0], cameraX, cameraY,
						this.attrs.length <= 16 || this.attrs[16] == 0, palette);
			} else {
				sprite.drawLayers(g, this.attrs[7], super.frameInfo[0], cameraX, cameraY,
						this.attrs.length <= 16 || this.attrs[16] == 0);
			}
			if (!this.hasFlag(8192)) {
				this.drawLabel(g, cameraX, cameraY - 50);
			}
			// The health fill is health * 100 / maxHealth wide and right-aligned inside a 101-wide
			// outline, so it shrinks from the left; for health 30 of 120 it is 25 wide and starts
			// 76 pixels into the bar.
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
	}

	@Override
	public final void setState(final short newState) {
		// Every state change goes through here, so prevState always lags one step and the
		// animation is refreshed at once.
		super.prevState = this.attrs[3];
		this.attrs[3] = newState;
		// Entering walk state 1 rolls a new fireTimer from randomRange(20, 40).
		if (this.attrs[3] == 1) {
			this.fireTimer = (short) ImageLoader.randomRange(20, 40);
		}
		this.updateFrame();
	}

	@Override
	public final boolean takeDamage(final Actor attacker, final int damage) {
		// Hits are ignored once retired by flag 8192, after health has run out, and during hit
		// state 4, which holds off further damage until idle() returns to state 0.
		if (this.hasFlag(8192) || this.health <= 0 || this.attrs[3] == 4) {
			return false;
		}
		this.health -= damage;
		// A lethal hit plays the death sound and enters state 7; any other hit enters state 4;
		// true tells the caller the damage was applied.
		if (this.health <= 0) {
			MusicManager.soundPlayer.play(SoundIds.SOUND_ID_4);
			this.setState((short) 7);
		} else {
			this.setState((short) 4);
		}
		return true;
	}

	@Override
	public void load() {
		// params mirrors attrs[15..56], so attrs needs at least 57 entries.
		super.params = new short[42];
		for (int i = 0; i < 42; ++i) {
			super.params[i] = super.attrs[15 + i];
		}
		// Spawns one screen width to the right of the current scroll position.
		super.attrs[8] = (short) (Game.scrollX + Game.WIDTH);
		this.setState((short) 1);
		// maxHealth comes from params[9], which is attrs[24].
		this.maxHealth = super.params[9];
		this.health = this.maxHealth;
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
	public boolean update() {
		// Aiming and turning happen only at animation boundaries, so an attack animation is not
		// re-aimed halfway through.
		if (this.isAnimationDone()) {
			// Pick an aiming direction from the slope towards the hero (45 and 75 degree steps)
			if (Game.hero.attrs[8] > this.attrs[8]) {
				// The integer quotient dy / dx is compared with tan 45 and tan 75 degrees; with
				// the hero 100 to the right and 250 greater in y the quotient 2 falls between
				// them, giving facing 1, while a hero with smaller y gives a negative quotient and
				// facing 0.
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
				// When both x values match, the hero is moved one unit left so the divisor below
				// is never zero; this changes the hero's real position.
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
			// When not walking right the facings are mirrored: 0 and 4 swap, 1 and 3 swap, and 2
			// stays.
			if (this.attrs[16] != 1) {
				this.facing = (short) (4 - this.facing);
			}
			if (this.isAnimationDone() || this.lastFacing != this.facing) {
				this.updateFrame();
			}
			// Beyond 200 units the enemy turns towards the hero and walks when randomRange(0, 5)
			// returns 0; within 200 units a passing chance(5) sends it walking instead.
			boolean near = Math.abs(this.attrs[8] - Game.hero.attrs[8]) < 200;
			if (!near) {
				if (Game.hero != null && ImageLoader.randomRange(0, 5) == 0) {
					if (this.attrs[8] > Game.hero.attrs[8]) {
						this.attrs[16] = 0;
						this.setState((short) 1);
					} else if (this.attrs[8] < Game.hero.attrs[8]) {
						this.attrs[16] = 1;
						this.setState((short) 1);
					}
				}
			} else if (ImageLoader.chance(5)) {
				this.setState((short) 1);
			}
		}
		// Death is forced by writing attrs[3] directly, bypassing setState(), so prevState and the
		// animation are not refreshed on this tick.
		if (this.hasFlag(8192) || this.health <= 0) {
			this.attrs[3] = 7;
		}
		// Handlers: 0 waits and then rolls an attack, 1 walks, 4 walks out its hit animation, 5
		// fires, 6 fires while walking, 3 leads into 5, 2 is a burst, and 7 dies.
		switch (this.attrs[3]) {
		case 0: {
			if (this.isAnimationDone()) {
				this.chooseAttack();
				break;
			}
			break;
		}
		case 1: {
			this.walk();
			break;
		}
		case 7: {
			this.die();
			break;
		}
		case 4: {
			this.idle();
			break;
		}
		case 5: {
			if (this.isAnimationDone()) {
				this.setState((short) 0);
			}
			// Shells spawn only on key frames, so one firing animation can emit several volleys.
			if (this.isKeyFrame()) {
				Shell.spawnVolley((short) 0, this);
				break;
			}
			break;
		}
		case 6: {
			this.walk();
			if (this.isAnimationDone()) {
				this.setState((short) 0);
			}
			if (this.isKeyFrame()) {
				Shell.spawnVolley((short) 0, this);
				break;
			}
			break;
		}
		case 3: {
			if (this.isAnimationDone()) {
				this.setState((short) 5);
				break;
			}
			break;
		}
		case 2: {
			if (this.isAnimationDone()) {
				this.burstIndex = 0;
				this.burstShots = 0;
				this.setState((short) 0);
			}
			// With params[17] == 2 the burst turns towards the hero only before its first key
			// frame (burstIndex 0), then walks and throws one bomb per key frame.
			if (super.params[17] == 2) {
				if (this.burstIndex == 0) {
					if (Game.hero.attrs[8] - this.attrs[8] > 0) {
						this.attrs[16] = 1;
					} else {
						this.attrs[16] = 0;
					}
				}
				this.walk();
				if (this.isKeyFrame()) {
					++this.burstIndex;
					Bomb.launch(this);
				}
			} else if (this.isKeyFrame()) {
				++this.burstIndex;
				this.burstShots = 0;
				if (this.burstIndex > 0 && this.burstIndex <= 5) {
					for (int i = 0; i < 5; ++i) {
						++this.burstShots;
						Shell.spawnVolley((short) 0, this);
					}
				}
			}
			break;
		}
		}
		// ticks counts every update; once it reaches params[16] and the animation has finished, a
		// new attack roll overrides whatever the handler chose.
		++this.ticks;
		if (this.isAnimationDone() && this.ticks >= super.params[16]) {
			this.ticks = 0;
			this.chooseAttack();
		}
		return false;
	}

	@Override
	public final void idle() {
		// Hit reaction keeps the enemy walking during the state 4 animation, then returns it to
		// state 0.
		this.walk();
		if (this.isAnimationDone()) {
			this.setState((short) 0);
		}
	}

	@Override
	public final void die() {
		// Until the death animation finishes, die() returns here on every update.
		if (!this.isAnimationDone()) {
			return;
		}
		// Three independent rolls, each spawning a creature at the death position with chance
		// attrs[41].
		for (int i = 0; i < 3; ++i) {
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
		}
		// Each kill is worth a fixed 500 points.
		Game.score += 500;
		++Game.killCount;
		// Three pickup rolls at chance(50), each picking subtype 1, 2 or 3 with weights 30, 20 and
		// 50.
		for (int i = 0; i < 3; ++i) {
			if (ImageLoader.chance(50)) {
				final short subType = (short) CombatUnit.pickWeighted(new short[] { 1, 2, 3 },
						new short[] { 30, 20, 50 });
				Pickup.spawn(this, subType);
			}
		}
		// Flag 8192 is the retired mark read by update() and takeDamage().
		this.setFlag(8192);
		this.clearFlag(16);
		this.clearFlag(8);
	}

	public void walk() {
		// The step sound, chosen by params[17], plays on every twelfth call, when the
		// pre-increment value of idleTicks reaches 11.
		if (this.idleTicks++ > 10) {
			if (this.params[17] == 1) {
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_13);
			} else if (this.params[17] == 2) {
				MusicManager.soundPlayer.play(SoundIds.SOUND_ID_16);
			}
			this.idleTicks = 0;
		}
		// Moves params[8] units in the direction in attrs[16]; any other value leaves x unchanged.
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
		this.clampToBounds();
	}

	public void clampToBounds() {
		// Keeps x at least 50 inside both level bounds and turns the direction away from the edge
		// it touched; with bounds[0] = 0 and x = 40, x becomes 50 and attrs[16] becomes 1.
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
		}
	}
}
