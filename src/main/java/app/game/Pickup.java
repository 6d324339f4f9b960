/*
 * Creates a collectible from a template copy at another actor's position; its kind picks both its
 * animation and its reward. While active it homes on the hero by 16 units per axis per tick and
 * pays its reward on contact. While inactive it drifts with the leader's scroll. Each tick it also
 * deactivates once its point lies outside both the target's attack box and Game.hitBox.
 */
package app.game;

public final class Pickup extends Actor {
   Actor owner;
   short kind;
   public int counter = 0;
   public boolean active = false;
   /**
    * Actor id of the template that spawn copies; the cast fails unless it names a Pickup.
    */
   public static int templateId;

   public static void spawn(Actor owner, short kind) {
      Pickup pickup = (Pickup)Game.spawnCopy(Game.getActor(templateId), false);
      if (pickup != null) {
         pickup.setPosition(owner.attrs[8], (short)(owner.attrs[9] - 60));
         // kind is stored one lower than passed, so kind 1 becomes animation and reward 0.
         pickup.kind = (short)(kind - 1);
         pickup.owner = owner;
         pickup.attrs[8] = pickup.owner.attrs[8];
         pickup.attrs[9] = pickup.owner.attrs[9];
         // load must run after kind is set, because it copies kind into params[0] and picks the
         // animation from it.
         pickup.load();
         pickup.setFlag(16);
         pickup.setFlag(8);
      }

   }

   public final void setFrame() {
      super.setAnimation(this.kind);
   }

   public final void load() {
      this.params = new short[1];
      this.params[0] = this.kind;
      this.setFrame();
   }

   public final byte[][] getCollision() {
      return null;
   }

   public final boolean isTargetable() {
      return false;
   }

   public final boolean update() {
      if (this.active) {
         // Home in on the player and get collected once close enough.
         if (Game.hero != null) {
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

            // This is the same reach test as Enemy's hit check: within 16 on both axes of the
            // point 20 above the hero.
            if ((Math.abs(Game.hero.attrs[9] - this.attrs[9]) <= 75 || Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 75) && Math.abs(Game.hero.attrs[9] - 20 - this.attrs[9]) <= 16 && Math.abs(Game.hero.attrs[8] - this.attrs[8]) <= 16) {
               // Kind 2 raises three statsB entries at once; kinds outside 0 to 2 give nothing but
               // are still removed.
               switch(this.kind) {
               case 0:
                  ShopScreen.statsA[0] = (short)(ShopScreen.statsA[0] + 2);
                  break;
               case 1:
                  ShopScreen.statsA[1] = (short)(ShopScreen.statsA[1] + 1);
                  break;
               case 2:
                  ShopScreen.statsB[1] = (short)(ShopScreen.statsB[1] + 100);
                  ShopScreen.statsB[2] = (short)(ShopScreen.statsB[2] + 20);
                  ShopScreen.statsB[3] = (short)(ShopScreen.statsB[3] + 10);
               }

               this.deactivate();
            }
         }
      } else if (Game.leader.params[18] == 1) {
         // While the leader's params[18] is 1, an inactive pickup shifts left by the leader's
         // attrs[20] each tick.
         this.attrs[8] = (short)(this.attrs[8] - Game.leader.attrs[20]);
      }

      // The pickup counts as a single point box and is deactivated once that point lies in neither
      // box, even while homing.
      if (Game.target != null && !ImageLoader.overlaps(new short[]{this.attrs[8], this.attrs[9], this.attrs[8], this.attrs[9]}, Game.target.getAttackBox()) && !ImageLoader.overlaps(new short[]{this.attrs[8], this.attrs[9], this.attrs[8], this.attrs[9]}, Game.hitBox)) {
         this.deactivate();
      }

      return true;
   }

   /**
    * Clears flags 16 and 8 that spawn set, and sets 8192.
    */
   public final void deactivate() {
      this.clearFlag(16);
      this.clearFlag(8);
      this.setFlag(8192);
      this.active = false;
   }
}
