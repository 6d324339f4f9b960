/*
 * Runs a fixed gun that sweeps its barrel through five positions, aims at the hero and fires
 * volleys through Shell.spawnVolley. attrs[3] holds the state, and update dispatches on its group
 * each tick. patrol steps the sweep and, after a run of finished animations, clears canAct. The
 * aiming block in update then turns the barrel toward the hero's direction until it matches and
 * switches to the firing state for that position. engage waits for the firing animation, returns
 * to the sweep and spawns volley 0.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Artillery extends Actor {

	public short phase = 0;

	public short delay = 0;

	/**
	 * Frame for each state, indexed by attrs[3]. States 0–9 use frames 0–9, state 10 uses frame
	 * 16, and states 11–15 use frames 10–14.
	 */
	public static final short[][] FRAME_TABLE = {
			new short[1],
			{1},
			{2},
			{3},
			{4},
			{5},
			{6},
			{7},
			{8},
			{9},
			{16},
			{10},
			{11},
			{12},
			{13},
			{14},
			{15},
	};

	/**
	 * When true, patrol steps the barrel toward offset 4; when false, toward offset 0.
	 */
	public boolean facingLeft = false;

	/**
	 * patrol clears this to start aiming, and update sets it again once the barrel matches the
	 * hero's direction.
	 */
	public boolean canAct = true;

	public int timer = 0;

	/**
	 * Acts only on finished animations. When timer had already reached 5 and canAct is set, it
	 * resets timer and clears canAct instead of stepping. Otherwise the offset moves one toward
	 * the end that facingLeft picks, reverses at 0 and 4, and lands in the 0–4 group.
	 */
	private void  patrol(){
		if (isAnimationDone()) {
			if (timer++ >= 5 && canAct) {
				timer = 0;
				canAct = false;
			} else if (isAnimationDone()) {
				switch (attrs[3]) {
					case 0, 5, 11 -> {
						setState((short) 1);
						facingLeft = true;
					}
					case 1, 6, 12 -> {
						if (facingLeft) {
							setState((short) 2);
						} else {
							setState((short) 0);
						}
					}
					case 2, 7, 13 -> {
						if (facingLeft) {
							setState((short) 3);
						} else {
							setState((short) 1);
						}
					}
					case 3, 8, 14 -> {
						if (facingLeft) {
							setState((short) 4);
						} else {
							setState((short) 2);
						}
					}
					case 4, 9, 15 -> {
						setState((short) 3);
						facingLeft = false;
					}
				}
			}
		}
	}

	@Override
	public final void engage() {
		// After the firing animation, drop to the sweep state with the same offset (11 → 0 … 15 →
		// 4), then spawn volley 0 with this gun as shooter.
		if (isAnimationDone()) {
			switch (attrs[3]) {
				case 11:
					setState((short) 0);
					break;
				case 12:
					setState((short) 1);
					break;
				case 13:
					setState((short) 2);
					break;
				case 14:
					setState((short) 3);
					break;
				case 15:
					setState((short) 4);
					break;
			}
			Shell.spawnVolley((short) 0, this);
		}
	}

	@Override
	public final void updateFrame() {
		if (attrs[3] < FRAME_TABLE.length) {
			super.setAnimation(FRAME_TABLE[attrs[3]][0]);
		}
	}

	@Override
	public final void render(Graphics g, int ox, int oy) {
		super.render(g, ox, oy);
	}

	@Override
	public final void setState(short state) {
		// Every state change goes through here, so prevState and the frame stay in step with
		// attrs[3].
		prevState = attrs[3];
		attrs[3] = state;
		updateFrame();
	}

	@Override
	public final boolean takeDamage(Actor src, int dmg) {
		// Each hit subtracts from attrs[24], and once it is 0 or less later hits are ignored. A
		// surviving hit moves to the 5–9 group and a fatal one to state 10. Always returns false.
		if (attrs[24] > 0) {
			attrs[24] -= dmg;
			if (attrs[24] > 0) {
				prepareAttack();
			} else {
				setState((short) 10);
			}
		}
		return false;
	}

	@Override
	public final void load() {
		setState((short) 0);
		facingLeft = true;
		canAct = true;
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
		// States 0–4 sweep, 5–9 sweep after a hit, 10 is set when attrs[24] runs out, and 11–15
		// fire. In every group, offset 0–4 is the same barrel position.
		switch (attrs[3]) {
			case 10:
				idle();
				break;
			case 0, 1, 2, 3, 4:
				patrol();
				break;
			case 5, 6, 7, 8, 9:
				prepareAttack();
				break;
			case 11, 12, 13, 14, 15:
				engage();
				break;
		}
		// dy/dx is int division, compared with tan 45° (1) and tan 75° (about 3.73) to pick one of
		// three bands. Example: a hero with x 3 greater and y 5 greater gives 5/3 = 1, the shallow
		// band, whose target offset is 4. A smaller hero y gives a negative quotient, which is
		// also shallow.
		if (!canAct) {
			if (Game.hero.attrs[8] > this.attrs[8]) {
				if ((Game.hero.attrs[9] - this.attrs[9]) / (Game.hero.attrs[8] - this.attrs[8])
						<= Math.tan(Math.PI / 4)) {
					switch (this.attrs[3]) {
						case 4, 9 -> canAct = true;
						default -> facingLeft = true;
					}
				} else if ((Game.hero.attrs[9] - this.attrs[9]) / (Game.hero.attrs[8] - this.attrs[8])
						<= Math.tan(1.3089969389957472)) {
					switch (this.attrs[3]) {
						case 3, 8 -> canAct = true;
						case 4, 9 -> facingLeft = false;
						default -> facingLeft = true;
					}
				} else {
					switch (this.attrs[3]) {
						case 0, 1, 5, 6 -> facingLeft = true;
						case 2, 7 -> canAct = true;
						case 3, 4, 8, 9 -> facingLeft = false;
					}
				}
			} else {
				//炮台在玩家右侧，同一列时挪开玩家避免除零
				if (this.attrs[8] - Game.hero.attrs[8] == 0) {
					Game.hero.attrs[8]--;
				}
				// With the gun to the right, the bands mirror: the target offsets are 0, 1 and 2
				// from shallow to steep.
				if ((Game.hero.attrs[9] - this.attrs[9]) / (this.attrs[8] - Game.hero.attrs[8])
						<= Math.tan(Math.PI / 4)) {
					switch (this.attrs[3]) {
						case 0, 5 -> canAct = true;
						default -> facingLeft = false;
					}
				} else if ((Game.hero.attrs[9] - this.attrs[9]) / (this.attrs[8] - Game.hero.attrs[8])
						<= Math.tan(1.3089969389957472)) {
					switch (this.attrs[3]) {
						case 0, 5 -> facingLeft = true;
						case 1, 6 -> canAct = true;
						case 2, 3, 4, 7, 8, 9 -> facingLeft = false;
					}
				} else {
					switch (this.attrs[3]) {
						case 0, 1, 5, 6 -> facingLeft = true;
						case 2, 7 -> canAct = true;
						case 3, 4, 8, 9 -> facingLeft = false;
					}
				}
			}
			// The barrel matches, so switch to the firing state for its offset; engage fires once
			// that animation finishes.
			if (canAct) {
				switch (attrs[3]) {
					case 0, 5 -> setState((short) 11);
					case 1, 6 -> setState((short) 12);
					case 2, 7 -> setState((short) 13);
					case 3, 8 -> setState((short) 14);
					case 4, 9 -> {
						setState((short) 15);
					}
				}
				canAct = true;
			}
		}
		return false;
	}

	@Override
	public final void prepareAttack() {
		// Keeps the sweep in the 5–9 group. patrol may step into 0–4, and the switch moves it back
		// to 5–9 at the same offset, also pulling a firing state 11–15 there.
		if (isAnimationDone()) {
			patrol();
		}
		switch (attrs[3]){
			case 0, 11 -> setState((short) 5);
			case 1, 12 -> setState((short) 6);
			case 2, 13 -> setState((short) 7);
			case 3, 14 -> setState((short) 8);
			case 4, 15 -> setState((short) 9);
		}
	}

	@Override
	public final void idle() {
		// Same flag change as die().
		if (isAnimationDone()) {
			clearFlag(16);
			clearFlag(8);
			setFlag(8192);
		}
	}
}
