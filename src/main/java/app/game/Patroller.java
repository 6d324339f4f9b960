/*
 * Runs a sprite actor that plays an animation chosen by its state, can fire volleys from marked
 * frames, and walks toward targetX/targetY whenever patrol is called. It opts out of collision and
 * targeting. load ties attrs[16] to flag 1, and update keeps the latest frame offset in params[1].
 * patrol counts failed moves in stuckCount before giving up and turning to returnDirection.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public final class Patroller extends Actor {
   /**
    * Maps state attrs[3] to an animation id. States 0 and 2 both map to 0, ids 2 and 9 never
    * appear, and a state above 14 is out of range.
    */
   public static final short[][] frameMap = {new short[1], {1}, new short[1], {3}, {4}, {5}, {6}, {7}, {8}, {10}, {11}, {12}, {13}, {14}, {15}};
   byte facing = 0;

   public final void setFrame() {
      super.setAnimation(frameMap[this.attrs[3]][0]);
   }

   public final void render(Graphics g, int x, int y) {
      boolean visible = true;
      CompositeSprite sprite = getSprite();
      if (sprite != null) {
         // With an attrs[16] slot, visibility comes from it, otherwise from flag 1; load
         // keeps the two in agreement.
         if (this.attrs.length > 16) {
            if (this.attrs[16] != 0) {
               visible = false;
            }
         } else {
            visible = this.hasFlag(1);
         }

         sprite.drawLayers(g, this.attrs[7], this.frameInfo[0], x, y, visible);
         if (!this.hasFlag(8192)) {
            // The label sits 50 units above the draw point unless flag 8192 is set.
            this.drawLabel(g, x, y - 50);
         }

      }
   }

   public final boolean collidesWith(Actor other, int mode) {
      return false;
   }

   public final void load() {
      this.params = new short[14];
      // params[1] holds the last non-zero frame offset; update refreshes it and patrol overwrites
      // it with 8.
      this.params[1] = (short)this.currentFrameOffset();
      if (this.attrs.length > 16) {
         if (this.hasFlag(1)) {
            this.attrs[16] = 0;
         } else {
            this.attrs[16] = 1;
         }
      }

   }

   public final byte[][] getCollision() {
      return null;
   }

   public final boolean isTargetable() {
      return false;
   }

   public final boolean update() {
      if (this.isAnimationDone()) {
         if (this.currentFrameOffset() != 0) {
            this.params[1] = (short)this.currentFrameOffset();
         }

         // A frame whose layer is 7 fires a volley, passing that frame's priority plus 32.
         if (Game.sprites[this.attrs[6]].getLayer(this.attrs[7], this.frameInfo[0]) == 7) {
            Shell.spawnVolley((short)(Game.sprites[this.attrs[6]].getPriority(this.attrs[7], this.frameInfo[0]) + 32), this);
         }
      }

      return false;
   }

   public final void patrol() {
      // Facing stays 1 when already on target. x is settled before y, so a diagonal target is
      // reached along x first.
      this.facing = 1;
      if (this.attrs[8] < this.targetX) {
         this.facing = 1;
      } else if (this.attrs[8] > this.targetX) {
         this.facing = 0;
      } else if (this.attrs[9] < this.targetY) {
         this.facing = 3;
      } else if (this.attrs[9] > this.targetY) {
         this.facing = 2;
      }

      // face is called only when the direction changes, but mirror and state are refreshed on
      // every step.
      if (this.facing != this.attrs[15]) {
         this.face(this.facing);
      }

      this.mirror = this.mirrorFor(this.facing);
      this.syncState();
      this.params[1] = 8;
      if (!this.move(this.attrs[15], 0, 0)) {
         ++this.stuckCount;
      }

      // Snap onto the target once the move overshoots it.
      switch(this.attrs[15]) {
      case 0:
         if (this.curX < this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 1:
         if (this.curX > this.targetX) {
            this.attrs[8] = this.targetX;
         }
         break;
      case 2:
         if (this.curY < this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      case 3:
         if (this.curY > this.targetY) {
            this.attrs[9] = this.targetY;
         }
         break;
      default:
         break;
      }

      // Gives up after four failed moves in total, since stuckCount is not reset here, or stops on
      // arrival.
      if (this.stuckCount >= 4 || this.attrs[8] == this.targetX && this.attrs[9] == this.targetY) {
         this.face(this.returnDirection);
         this.mirror = this.mirrorFor(this.returnDirection);
         this.syncState();
         // The flag check makes pendingMoves drop only once per flagged patrol.
         if (this.hasFlag(2048)) {
            this.clearFlag(2048);
            --this.pendingMoves;
         }
      }

   }
}
