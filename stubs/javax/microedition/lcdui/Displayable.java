// Stand-in for MIDP's javax.microedition.lcdui.Displayable: what Display shows.
package javax.microedition.lcdui;

public abstract class Displayable {
   /**
    * Always the logical 640 x 384, where MIDP reports the device's available drawing area.
    */
   public int getWidth() {
      return Display.WIDTH;
   }

   public int getHeight() {
      return Display.HEIGHT;
   }

   /** Paints onto the logical 640 x 384 screen. */
   abstract void paintScreen(Graphics g);

   void pointer(int type, int x, int y) {
   }

   void key(boolean down, int code) {
   }
}
