/*
 * Creates and runs projectile actors. spawnVolley reads a volley's emissions from LevelData and
 * builds one Shell per shell definition through Game.spawnActor. It sets velocity and acceleration
 * from the definition, places the shell at a landing point chosen by shooter type and picks its
 * flight frame. Each update runs engage until the shell reaches state 8, the impact state; engage
 * damages what the attack box overlaps, updateFrame shows the definition's impact animation, and
 * idle removes the shell when that ends. step moves the shell by params 21–22 and then adds params
 * 23–24 to them.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.sound.MusicManager;
import app.sound.SoundIds;

public final class Shell extends Actor {

	public static int shotPower;

	public static short nearRange = 10;

	public static short midRange = 5;

	public static short farRange = 50;

	public static final short[][] emptyShots = new short[0][];

	/**
	 * Aim point in screen coordinates; spawnVolley adds Game.cameraX to its x to get a world x.
	 */
	public static short[] targetPos = {100,100};

	public static boolean debugTrace = false;
	private static int tick = 0;

	public static int[][] trajectoryTable = new int[50][2];

	public static short tableIndex = 0;

	/**
	 * Euclidean distance between two [x, y] points.
	 */
	private static double distance(short[] p1,short[] p2) {
		return Math.sqrt(Math.abs(p1[0] - p2[0]) * Math.abs(p1[0] - p2[0]) +
				Math.abs(p1[1] - p2[1]) * Math.abs(p1[1] - p2[1]));
	}


	/**
	 * Each emission row names a shell index, and each row of that index's table becomes one Shell.
	 * init is the spawn record: slot 0 is 13, slots 6–7 come from el[1] and el[2], and slot 2
	 * copies the shooter's attrs[2] (0 without a shooter).
	 */
	public static void spawnVolley(short volleyId, Actor shooter) {
        short[][] emissions = LevelData.volleyTable[volleyId];
        Shell shell;
		for (int k = 0; k < emissions.length; k++) {
			short shellIndex = emissions[k][0];
			short[][] defs = LevelData.shellTable[shellIndex];
            for (byte d = 0; d < defs.length; d++) {
                short[] el = defs[d];
				short[] init = new short[17];
				init[0] = 13;
				init[5] = -1;
                init[6] = el[1];
                init[7] = el[2];
				init[2] = shooter == null ? 0 : shooter.attrs[2];
				// init[4] is -1 only when el[13] is -1; every other value gives 100.
				if (el[13] == -1) {
					init[4] = el[13];
				}else {
					init[4] = 100;
				}

				shell = (Shell) Game.spawnActor(init);
				if (el != null && el[13] == 44 && shell != null) {
					// mark shell for special handling
					shell.marked = true;
				}
				if (shell != null && el[13] == 88) {
					if (Game.hero != null) {
						shell.attrs[8] = (short) (targetPos[0] + Game.cameraX);
						shell.attrs[9] = (short) (targetPos[1]);
					}
				}
				// A failed spawn ends the whole call, so the later definitions and emissions of
				// this volley are not spawned.
				if (shell == null) {
					return;
				}
				// load replaces params, so it has to run before params are filled below.
				shell.load();
				shell.setFlag(16);
				shell.setFlag(8);
				// el[4] is in degrees and is scaled to a 256-step circle (90 → 64) for the
				// fixed-point cos and sin, with el[5] as the first argument. params 23–24 are the
				// accelerations that step adds to the velocity.
				shell.params[21] = (short) ImageLoader.cosFixed(el[5], el[4] * 256 / 360);
                shell.params[22] = (short) ImageLoader.sinFixed(el[5], el[4] * 256 / 360);
                // The y velocity is negated, so it has the opposite sign of the sine.
                shell.params[22] = (short) -shell.params[22];
				shell.params[23] = el[7];
				shell.params[24] = el[8];
				if (shooter != null) {
					// The Decoy swap replaces shooter itself, so it stays in effect for the
					// remaining defs.
					if (shooter instanceof Decoy) {
						shooter = Game.hero;
					}
					// Facing 0 sets attrs[16] to 1. Facing 1 mirrors the x velocity and x
					// acceleration and moves the shell to the targetPos x. Any other facing
					// changes neither.
					short facing = shooter.attrs[15];
					if (facing == 0) {
						shell.attrs[16] = 1;
					} else if (facing == 1) {
						shell.params[21] = (short) -shell.params[21];
						shell.params[23] = (short) -shell.params[23];
						shell.attrs[8] = (short) (targetPos[0] + Game.cameraX);
						shell.attrs[16] = 0;
					}
					shell.params[25] = shooter.attrs[1];
				}
				// params 26–31 keep the shell index and table values. params[27] is the impact
				// animation read by updateFrame, where -1 means die at once. Bit 16 of params[28]
				// selects the wall path in update.
				shell.params[26] = shellIndex;
				shell.params[27] = el[6];
				shell.params[28] = el[11];
				shell.params[29] = el[12];
				shell.params[30] = el[3];
				shell.params[31] = el[13];
				if (shooter instanceof Airstrike) {
					shell.fromAirstrike = true;
				}
				shell.source = shooter;
				// Hero shells land at targetPos plus cameraX, scattered by the weapon's stats[3]. Mode 2
				// uses ±10, widening to ±20 beyond 200 away and narrowing to ±5 within 100 (the
				// hero's distance on the screen, where targetPos is). Mode 1
				// uses ±15, and other modes land exactly.
				if (shooter instanceof Hero && shell.source instanceof Hero) {
					if (Hero.currentWeapon.stats[3] == 2) {
						// Example: a hero 250 from targetPos gives ±20, one 150 away gives ±10,
						// and one 50 away gives ±5.
						int num = 10;
						short[] heroOnScreen = {(short) (Game.hero.attrs[8] - Game.cameraX), Game.hero.attrs[9]};
						if (distance(heroOnScreen, new short[]{targetPos[0], targetPos[1]}) > 200) {
							num = 20;
						}
						if (distance(heroOnScreen, new short[]{targetPos[0], targetPos[1]}) < 100) {
							num = 5;
						}
						shell.attrs[8] = (short) (targetPos[0] + Game.cameraX + ImageLoader.randomRange(-num, num));
						shell.attrs[9] = (short) (targetPos[1] + ImageLoader.randomRange(-num, num));
					} else if (Hero.currentWeapon.stats[3] == 1) {
						shell.attrs[8] = (short) (targetPos[0] + Game.cameraX + ImageLoader.randomRange(-15, 15));
						shell.attrs[9] = (short) (targetPos[1] + ImageLoader.randomRange(-15, 15));
					}else {
						shell.attrs[8] = (short) (targetPos[0] + Game.cameraX);
						shell.attrs[9] = targetPos[1];
					}
				}
				else if (shell.source instanceof CombatUnit || shell.source instanceof Turret) {
					// Shells from CombatUnit and Turret land within 20 of the hero's x, with y
					// from the hero's y minus 30 up to the hero's y.
					shell.attrs[8] = (short) (Game.hero.attrs[8] + ImageLoader.randomRange(-20, 20));
					shell.attrs[9] = (short) (Game.hero.attrs[9] + ImageLoader.randomRange(-30, 0));
					if (shell.source instanceof CombatUnit) {
						// A CombatUnit with attrs[26] 4 lays shots in columns across the view: x =
						// cameraX + 128·(hitCount − 1) + 25·subCount. For example, hitCount 2 and
						// subCount 3 give cameraX + 203.
						if (shell.source.attrs[26] == 4) {
							shell.attrs[8] = (short) (Game.cameraX +
									128 * (((CombatUnit) shell.source).hitCount - 1) +
									25 * (((CombatUnit) shell.source).subCount));
							shell.attrs[9] = (short) (Game.hero.attrs[9] + ImageLoader.randomRange(-32, 0));
						}
					}
				}
				else if (shell.source instanceof Crawler) {
					Crawler crawler = (Crawler) shell.source;
					// A Crawler in state 2 uses the same column layout with burstIndex and
					// burstShots. In other states its shell lands within 30 of the hero's x, at
					// the hero's y.
					if (crawler.attrs[3] == 2) {
						shell.attrs[8] = (short) (Game.cameraX +
								128 * (crawler.burstIndex - 1) +
								25 * (crawler.burstShots));
						shell.attrs[9] = (short) (Game.hero.attrs[9] + ImageLoader.randomRange(-32, 0));
					}else {
						shell.attrs[8] = (short) (Game.hero.attrs[8] + ImageLoader.randomRange(-30, 30));
						shell.attrs[9] = Game.hero.attrs[9];
					}
				}

				// attrs[7] is the flight frame shown by updateFrame. These checks run in order, so
				// a later match overrides an earlier one.
				if (shell.source instanceof Crawler || shell.source instanceof Guardian) {
					if ((shell.source.params[17] == 1 || shell.source.params[17] == 2) && (shell.source.attrs[3] == 5 || shell.source.attrs[3] == 6)){
						shell.attrs[7] = 1;
					}
				}
				if (shell.source instanceof Artillery) {
					shell.attrs[7] = 1;
				}
				if (shell.source instanceof Hero) {
					if (Hero.currentWeapon.stats[3] == 3) {
						shell.attrs[7] = 6;
					}else {
						shell.attrs[7] = 0;
					}
				}
				if (shell.source instanceof CombatUnit) {
					// 该类型单位的子弹固定使用帧1
					if (shell.source.attrs[26] == 3) {
						shell.attrs[7] = 1;
					}
				}
			}
		}
	}

	public Actor source;
	public double aimX;
	public double aimY;
	private int startX = 0;
	private int startY = 0;

	float angle = 0;

	/**
	 * Does nothing for a null or untargetable actor and leaves the shell's state unchanged. Hero
	 * shells deal computePower. Other shells first move to the top of the target's area minus 0–5
	 * and then deal the source's attrs[25]. Both paths switch to impact state 8 and set the impact
	 * frame.
	 */
	private void hit(Actor actor){
		if (actor == null || !actor.isTargetable()) {
			return;
		}
		if (source instanceof Hero) {
			int harm = computePower();
			actor.takeDamage(source, harm);
			setState((short) 8);
			if (Hero.currentWeapon.stats[3] == 3) {
				attrs[7] = 6;
			}else {
				attrs[7] = 0;
			}
		} else {
			attrs[9] = (short) (actor.getArea()[1] + ImageLoader.randomRange(-5, 0));
			actor.takeDamage(source, source.attrs[25]);
			setState((short) 8);
			if (source instanceof Turret) {
				attrs[7] = 1;
			}else {
				attrs[7] = 0;
			}
		}
	}

	public boolean alive = true;

	public int fireCount = 0;

	public int[][] offsets = new int[][]{
			{-46,-64},{-22,-76},{4,-74},{16,-71},{41,-77}
	};

	/**
	 * stats[2] is passed to ImageLoader.chance, but every slot-level term is multiplied by 0, so
	 * both branches give stats[4].
	 */
	private static int computePower() {
		return ImageLoader.chance(Hero.currentWeapon.stats[2]) ?
				Hero.currentWeapon.stats[4] + Hero.currentWeapon.stats[4] * 0 * ShopScreen.slotLevels[Hero.currentWeapon.getKind()] + Hero.currentWeapon.stats[4] * 0 * ShopScreen.slotLevels[Hero.currentWeapon.getKind()] * 30 / 100
				: Hero.currentWeapon.stats[4] + Hero.currentWeapon.stats[4] * 0 * ShopScreen.slotLevels[Hero.currentWeapon.getKind()];
	}

	@Override
	public final void engage() {
		// For enemy shells, structures with params[8] and params[11] both 0 are checked first, and
		// only the first overlapping one takes the hit. Otherwise the hero paths below set state 8
		// whether or not the hero is struck, so the shell resolves on this call.
		if (this.source instanceof CombatUnit || this.source instanceof Turret || this.source instanceof Artillery || this.source instanceof Crawler) {
			for (int i = 0; i < Game.activeCount; ++i) {
				Actor other = Game.actors[Game.activeIds[i]];
				if (other instanceof Structure && other.params[8] == 0 && other.params[11] == 0) {
					short[] pos = getAttackBox();
					if (other != null && ImageLoader.overlaps(other.getArea(), pos)){
						this.hit(other);
						return;
					}
				}
			}
			// A CombatUnit shot hits the hero by chance on attrs[30], with no overlap test, and
			// shows frame 8.
			if (this.source instanceof CombatUnit && ImageLoader.chance(this.source.attrs[30])){
				Game.hero.takeDamage(this.source, this.source.attrs[25]);
				this.setState((short) 8);
				attrs[7] = 8;
				return;
			}
			if (this.source instanceof Artillery) {
				if (ImageLoader.overlaps(Game.hero.getArea(), this.getAttackBox())){
					Game.hero.takeDamage(this.source, this.source.attrs[25]);
				}
				this.setState((short) 8);
				attrs[7] = 1;
				return;
			}
			if (ImageLoader.overlaps(Game.hero.getArea(), this.getAttackBox())){
				Game.hero.takeDamage(this.source, this.source.attrs[25]); //英雄被打中
			}
			this.setState((short) 8);
			if (this.source instanceof Crawler) {
				if ((this.source.params[17] == 1 || this.source.params[17] == 2) && (this.source.attrs[3] == 5 || this.source.attrs[3] == 6)) {
					attrs[7] = 1;
				}else {
					attrs[7] = 2;
				}
			}else {
				attrs[7] = 2;
			}
			if (this.source instanceof CombatUnit && this.source.attrs[26] == 3) {
				// 该类型单位的子弹固定使用帧1
				attrs[7] = 1;
			}

			return;
		}else if (this.source instanceof Hero){
			// Hero shells first check structures with params[8] 0, playing sound 30 and stopping
			// at the first overlap.
			Game.hero.invincible = false;
			int i;
			Actor other;
			for (i = 0; i < Game.activeCount; ++i) {
				other = Game.actors[Game.activeIds[i]];
				if (other instanceof Structure && other.params[8] == 0 && other != null && ImageLoader.overlaps(this.getAttackBox(), other.getArea())){
					MusicManager.soundPlayer.play(SoundIds.SOUND_ID_30);
					this.hit(other);
					return;
				}
			}

			// This loop does not return, so one shell can damage every overlapping actor in the
			// same call. Artillery, Crawler and Turret take damage directly rather than through
			// hit; Artillery reports itself untargetable, so hit would skip it.
			for (i = 0; i < Game.activeCount; ++i) {
				other = Game.actors[Game.activeIds[i]];
				if (other != null && ImageLoader.overlaps(this.getAttackBox(), other.getArea())) {
					if (other instanceof CombatUnit) {
						// A CombatUnit must also be able to collide (in play, not dead) to take damage.
						if (other != null && other.isTargetable() && ImageLoader.overlaps(this.getAttackBox(), other.getArea())) {
							int harm = 0;
							if (this.source instanceof Hero) {
								harm = computePower();
								other.takeDamage(this.source, harm);
							}
							this.setState((short) 8);
							if (Hero.currentWeapon.stats[3] == 3) {
								attrs[7] = 6;
							}else {
								attrs[7] = 0;
							}


						}
					}else if (other instanceof Artillery) {
						if (other != null && ImageLoader.overlaps(this.getAttackBox(), other.getArea())){
							this.setState((short) 8);
							if (Hero.currentWeapon.stats[3] == 3) {
								attrs[7] = 6;
							}else {
								attrs[7] = 0;
							}
							other.takeDamage(Game.hero, computePower());
						}
						System.out.println("打中了炮台了");
					}else if (other instanceof Structure) {
						this.hit(other);
					}else if (other instanceof Crawler) {
						this.setState((short) 8);
						if (Hero.currentWeapon.stats[3] == 3) {
							attrs[7] = 6;
						}else {
							attrs[7] = 0;
						}
						other.takeDamage(Game.hero, computePower());
					}else if (other instanceof Turret) {
						this.setState((short) 8);
						if (Hero.currentWeapon.stats[3] == 3) {
							attrs[7] = 6;
						}else {
							attrs[7] = 0;
						}
						other.takeDamage(Game.hero, computePower());
					}
				}
			}

			for (i = 0; i < Game.activeCount; ++i) {
				other = Game.actors[Game.activeIds[i]];
				if (other instanceof Backdrop && other != null && ImageLoader.overlaps(this.getAttackBox(), other.getArea())){
					if (other != null && ImageLoader.overlaps(this.getAttackBox(), other.getArea())) {
						this.setState((short) 8);
						attrs[7] = 8;
						System.out.println("打中了远景");
					}
					return;
				}
			}
			// If nothing has set state 8 yet, the shell impacts where it is, with frame 7, or 6
			// for weapon mode 3.
			if (attrs[3] != 8) {
				this.setState((short) 8);
				if (Hero.currentWeapon.stats[3] == 3) {
					attrs[7] = 6;
				}else {
					attrs[7] = 7;
				}
			}
		}
	}

	@Override
	public final void updateFrame() {
		// State 8 shows the definition's impact animation from params[27], or removes the shell
		// when that is -1. Other states show the flight frame in attrs[7].
		switch (attrs[3]){
			case 8 :
				if (params[27] != -1) {
					super.setAnimation(params[27]);
				}else {
					die();
				}
				break;
			default:
				super.setAnimation(attrs[7]);
				break;
		}
	}


	@Override
	public final void render(Graphics g, int ox, int oy) {
        // Only hero shells draw an aim guide. fireCount goes from 0 to 1 on the first render, so
        // the guide is drawn once per shell.
        if (source instanceof Hero) {
			getAttackBox();
			if (fireCount <= 0) {
				fireCount++;
				if (fireCount <= 1) {
					// heroPos is the first anchor's screen position raised by 30. The local
					// targetPos is this shell's draw position (ox, oy), not the static field.
					short[] heroPos = {(short) (Game.anchors[0].attrs[8] - Game.cameraX), (short) (Game.anchors[0].attrs[9] - 30)};
					short[] targetPos = {(short) ox, (short) oy};
					// shotPower is the percentage of the hero-to-shell line at which the aim point
					// sits: 80 beyond 500 across, 60 beyond 300, otherwise 50. Weapon mode 2 fixes
					// it at 75 and mode 3 at 20.
					if (Math.abs(heroPos[0] - targetPos[0]) > 500) {
						shotPower = 80;
					} else if (Math.abs(heroPos[0] - targetPos[0]) > 300) {
						shotPower = 60;
					} else {
						shotPower = 50;
					}
					if (Hero.currentWeapon.stats[3] == 2) {
						shotPower = 75;
					}
					if (Hero.currentWeapon.stats[3] == 3) {
						shotPower = 20;
					}
					double dis = distance(heroPos, targetPos);
					// sine is dy over the line's length, so aimY moves dy·shotPower/100 toward the target
					// and the square root gives the matching share of |dx|. Example: hero (0,100),
					// target (100,0) and shotPower 50 put the aim point at (50,50).
					double sine = (double) (heroPos[1] - targetPos[1]) / dis;
					aimY = heroPos[1] - sine * dis * shotPower / 100;
					aimX = 0;
					if (heroPos[0] > targetPos[0]) {
						// The square root is the horizontal leg of a hypotenuse shotPower·dis/100
						// long whose vertical leg is the aimY offset, taken on the hero's side
						// that faces the target.
						aimX = heroPos[0] - Math.sqrt(shotPower * dis / 100 * (shotPower * dis / 100) - sine * dis * shotPower / 100 * (sine * dis * shotPower / 100));
					}else {
						aimX = Math.sqrt(shotPower * dis / 100 * (shotPower * dis / 100) - sine * dis * shotPower / 100 * (sine * dis * shotPower / 100)) + heroPos[0];
					}
					short[] aimPoint = {(short) aimX, (short) aimY};
					// Mode 2 draws a straight line. Mode 3 draws ten dots growing from size 0 to
					// 9, spaced by tenths of the x gap and placed on the line by its slope.
					if (Hero.currentWeapon.stats[3] == 2) {
						g.setColor(0xffff00);
						g.drawLine(aimPoint[0],aimPoint[1],targetPos[0],targetPos[1]); //绘制瞄准线
					}else if (Hero.currentWeapon.stats[3] == 3) {
						g.setColor(0xffff00);
						for (int i = 0; i < 10; i++) {
							int dotX = aimPoint[0] + ((targetPos[0] - aimPoint[0]) / 10 * i);
							int dotY = (int) (aimPoint[1] - ((double) (aimPoint[1] - targetPos[1]) / (targetPos[0] - aimPoint[0])) * (dotX - aimPoint[0]));
							int dotSize = i;
							g.fillArc(dotX - dotSize / 2,dotY - dotSize / 2,dotSize,dotSize,0,360);
						}
					}else {
						// Fills a one-degree sector of a circle centred on the aim point, with a
						// radius that reaches the target. The angle (counterclockwise, as MIDP counts
						// it) becomes 180 minus itself when the aim point is not left of the target.
						double angle1 = Math.atan((double) (aimPoint[1] - targetPos[1]) / Math.abs(targetPos[0] - aimPoint[0])) * 180 / Math.PI;
						if (aimPoint[0] >= targetPos[0]) {
							angle1 = angle1 + (90 - angle1) * 2;
						}
						g.setColor(0xffff00);
						g.fillArc((int) (aimPoint[0] - distance(aimPoint,targetPos)),(int) (aimPoint[1] - distance(aimPoint,targetPos)),(int) distance(aimPoint,targetPos) * 2,(int) distance(aimPoint,targetPos) * 2, (int) angle1,1);
					}
				}
			}
		}
		super.render(g, ox, oy);
	}

	@Override
	public final void load() {
		// Gives params a fresh 32-slot array, so no earlier values remain. startX and startY take
		// the position the shell has when load runs, before spawnVolley's later targeting moves
		// it.
		this.params = new short[32];
		this.startX = this.attrs[8];
		this.startY = this.attrs[9];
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
		boolean atWall = false;
		// A shell outside Game.collisionMap resets Game.scrollX and scrollY to 0 and dies.
		if (!ImageLoader.contains(this.attrs[8], this.attrs[9], Game.collisionMap)){
			Game.scrollX = 0;
			Game.scrollY = 0;
			die();
			return true;
		}

		if ((this.params[28] & 16) != 0){
			atWall = true;
		}
		// With bit 16 of params[28] set, engage repeats each tick until something sets state 8.
		// Otherwise the state also becomes 8 once the flight animation finishes. In state 8, idle
		// waits for the impact animation to end.
		if (atWall || this.attrs[3] == 8) {
			switch (this.attrs[3]){
				case 8 :
					idle();
					break;
				default:
					engage();
					break;
			}
		}else {
			engage();
			if (isAnimationDone()) {
				setState((short) 8);
			}
		}
		return true;
	}


	@Override
	public final void idle() {
		if (isAnimationDone()) {
			this.die();
		}
	}

	@Override
	public final void step() {
		this.attrs[8] += this.params[21];
		this.attrs[9] += this.params[22];
		this.params[21] += this.params[23];
		this.params[22] += this.params[24];
	}
}
