// Stand-in for MIDP's javax.microedition.lcdui.Canvas, shown by the framework activity's view.
package javax.microedition.lcdui;

public abstract class Canvas extends Displayable {
   public static final int UP = 1;
   public static final int DOWN = 6;
   public static final int LEFT = 2;
   public static final int RIGHT = 5;
   public static final int FIRE = 8;
   public static final int KEY_NUM0 = 48;
   public static final int KEY_NUM5 = 53;
   public static final int KEY_NUM9 = 57;
   public static final int KEY_STAR = 42;
   public static final int KEY_POUND = 35;

   protected abstract void paint(Graphics g);

   protected void keyPressed(int keyCode) {
   }

   protected void keyReleased(int keyCode) {
   }

   protected void pointerPressed(int x, int y) {
   }

   protected void pointerDragged(int x, int y) {
   }

   protected void pointerReleased(int x, int y) {
   }

   protected void showNotify() {
   }

   protected void hideNotify() {
   }

   /**
    * Does nothing, so the canvas stays 640 x 384, where in MIDP full-screen mode can enlarge the
    * drawing area.
    */
   public void setFullScreenMode(boolean mode) {
   }

   public final void repaint() {
      Display.getDisplay(null).repaint();
   }

   /**
    * Returns at once, where MIDP's serviceRepaints waits until pending repaints are painted.
    */
   public final void serviceRepaints() {
   }

   public int getGameAction(int keyCode) {
      switch (keyCode) {
         case -1: case 50: return UP;
         case -2: case 56: return DOWN;
         case -3: case 52: return LEFT;
         case -4: case 54: return RIGHT;
         case -5: case 53: return FIRE;
         default: return 0;
      }
   }

   @Override
   void paintScreen(Graphics g) {
      paint(g);
   }

   @Override
   void pointer(int type, int x, int y) {
      if (type == 0) {
         pointerPressed(x, y);
      } else if (type == 1) {
         pointerDragged(x, y);
      } else {
         pointerReleased(x, y);
      }
   }

   @Override
   void key(boolean down, int code) {
      if (down) {
         keyPressed(code);
      } else {
         keyReleased(code);
      }
   }
}
