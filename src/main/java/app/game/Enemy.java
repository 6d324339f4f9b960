/*
 * Drives a creature through numbered states held in attrs[3]. In state 0 it closes on the hero by
 * 16 units per axis per tick and strikes once within reach. State 1 is a random hop under gravity
 * that lands back at its starting height and returns to state 0. State 2 waits for its animation
 * to finish before changing flags. setFrame rolls a new hop on entering state 1, and params[14]
 * scales every hit by Clock.ticks + 1.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Creature {
   public int vy;
   public int gravity;
   public int floorY;
   public boolean chasing = false;
   int dirX = 2;

   public final void setFrame() {
      if (this.attrs[3] == 1) {
         this.ticks = 0;
         // Example: jump 5 gives vy -13, so the hop rises 13, then 11, then 9, as gravity 2 is
         // added each tick. A jump of at most 4 makes dirX non-positive, and since update
         // subtracts dirX from x, that hop moves right.
         int jump = ImageLoader.randomInt(9);
         this.vy = jump - 18;
         this.gravity = 2;
         int drift = ImageLoader.randomInt(5);
         this.dirX = jump <= 4 ? -drift : drift;
         // The landing height is the hop's starting y; a zero vy leaves the previous floorY in
         // place.
         if (this.vy != 0) {
            this.floorY = this.attrs[9];
         }
      }

      // In state 3 the animation is left as it is here.
      if (3 != this.attrs[3]) {
         if (this.chasing) {
            this.setAnimation((short)2);
         } else {
            this.setAnimation((short)0);
         }
      }

   }

   public final void attack(Hero hero) {
      // With a companion in mode 3 the hit grows by (params[0] * 10 + 10) percent. Example:
      // params[14] 5 and Clock.ticks 1 give base 10, and a companion params[0] of 2 adds 30 * 10 /
      // 100 = 3, for 13. A companion in any other mode means no damage is dealt; without a
      // companion the plain base is used.
      if (Game.hero.companion != null) {
         Companion companion = Game.hero.companion;
         if (companion.params[14] == 3) {
            int base = this.params[14] * (Clock.ticks + 1);
            hero.takeDamage(this, (short)((companion.params[0] * 10 + 10) * base / 100) + base);
         }
      } else {
         hero.takeDamage(this, this.params[14] * (Clock.ticks + 1));
      }

      Game.lastHit = 0;
      this.clearFlag(16);
      this.setState((short)3);
   }

   /**
    * States 0 to 2 draw through Creature; any other state, such as 3 after an attack, draws
    * nothing.
    */
   public final void render(Graphics g, int x, int y) {
      switch(this.attrs[3]) {
      case 0:
         super.render(g, x, y);
         break;
      case 1:
         super.render(g, x, y);
         break;
      case 2:
         super.render(g, x, y);
      }

   }

   public final void load() {
      this.params = new short[15];
      // params[14] is the damage multiplier, and a zero from attrs[15] becomes 1; clearing
      // attrs[3] starts the enemy in the chase state.
      this.params[14] = this.attrs[15];
      this.attrs[4] = 0;
      this.attrs[3] = 0;
      this.attrs[4] = 0;
      if (this.params[14] == 0) {
         this.params[14] = 1;
      }

   }

   public final boolean update() {
      ++this.ticks;
      switch(this.attrs[3]) {
      case 0:
         if (Game.hero != null) {
            // Aims 20 above the hero's y. Example: enemy y 100 and hero y 150 give an aim of 130;
            // the gap of 30 steps y to 116, after which the gap of 14 stops further steps.
            if (Math.abs(Game.hero.attrs[9] - 20 - this.attrs[9]) > 16) {
               if (Game.hero.attrs[9] - 20 > this.attrs[9]) {
                  this.attrs[9] = (short)(this.attrs[9] + 16);
               } else if (Game.hero.attrs[9] - 20 < this.attrs[9]) {
                  this.attrs[9] = (short)(this.attrs[9] - 16);
               }
            }

            if (Math.abs(Game.hero.attrs[8] - this.attrs[8]) > 16) {
               if (Game.hero.attrs[8] > this.attrs[8]) {
                  this.attrs[8] = (short)(this.attrs[8] + 16);
               } else if (Game.hero.attrs[8] < this.attrs[8]) {
                  this.attrs[8] = (short)(this.attrs[8] - 16);
               }
            }

            // The hit lands only within 16 units of the aim point on both axes, which can happen
            // in the same tick as the last step.
            if (Math.abs(Game.hero.attrs[9] - this.attrs[9]) > 75 && Math.abs(Game.hero.attrs[8] - this.attrs[8]) > 75 || Math.abs(Game.hero.attrs[9] - 20 - this.attrs[9]) > 16 || Math.abs(Game.hero.attrs[8] - this.attrs[8]) > 16) {
               break;
            }

            this.setState((short)2);
            Game.hero.takeDamage(this, this.params[14] * (Clock.ticks + 1));
            Game.lastHit = 0;

            // Removes this enemy from Companion.drops, matched by hashCode, stopping at the first
            // match.
            for(int i = 0; i < Companion.drops.size(); ++i) {
               Creature follower = (Creature)Companion.drops.elementAt(i);
               if (follower != null && follower.hashCode() == this.hashCode()) {
                  Companion.drops.removeElementAt(i);
                  break;
               }
            }
         }
         break;
      case 1:
         // The hop advances only while the next y stays non-negative; gravity acts either way, so
         // a hop stopped at the top still falls back.
         if (this.attrs[9] + this.vy >= 0) {
            this.attrs[8] = (short)(this.attrs[8] - this.dirX);
            this.attrs[9] = (short)(this.attrs[9] + this.vy);
         }
         this.vy += this.gravity;

         // Landing clamps y to floorY and goes back to the chase state.
         if (this.attrs[9] >= this.floorY) {
            this.attrs[9] = (short)this.floorY;
            this.setState((short)0);
         }
         break;
      case 2:
         // Makes the same flag changes as Pickup.deactivate, once the state's animation has
         // finished.
         if (this.isAnimationDone()) {
            this.clearFlag(16);
            this.clearFlag(8);
            this.setFlag(8192);
         }
      }

      return false;
   }
}
