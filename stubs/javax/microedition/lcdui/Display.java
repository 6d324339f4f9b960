// Stand-in for MIDP's javax.microedition.lcdui.Display: one display whose screen is the framework activity's view.
package javax.microedition.lcdui;

import android.os.Handler;
import android.os.Looper;

import javax.microedition.midlet.MIDlet;

public class Display {
   /** The logical screen the game lays out for. */
   public static final int WIDTH = 640;
   public static final int HEIGHT = 384;

   private static Display display;
   private Displayable current;
   /** Set by the framework: asked to redraw whenever the Displayable repaints. */
   public Runnable invalidator;

   /**
    * Ignores its argument and returns one shared display, where MIDP gives each MIDlet its own and
    * throws NullPointerException for null.
    */
   public static Display getDisplay(MIDlet m) {
      if (display == null) {
         display = new Display();
      }
      return display;
   }

   public void setCurrent(Displayable d) {
      Displayable old = current;
      current = d;
      if (old != d) {
         if (old instanceof Canvas) {
            ((Canvas) old).hideNotify();
         }
         if (d instanceof Canvas) {
            ((Canvas) d).showNotify();
         }
      }
      repaint();
   }

   public Displayable getCurrent() {
      return current;
   }

   public void callSerially(Runnable r) {
      new Handler(Looper.getMainLooper()).post(r);
   }

   void repaint() {
      if (invalidator != null) {
         invalidator.run();
      }
   }

   /** Framework side: paint the current Displayable, deliver input to it. */
   public void paint(Graphics g) {
      if (current != null) {
         current.paintScreen(g);
      }
   }

   /** type 0 pressed, 1 dragged, 2 released; logical coordinates. */
   public void pointer(int type, int x, int y) {
      if (current != null) {
         current.pointer(type, x, y);
      }
   }

   public void key(boolean down, int code) {
      if (current != null) {
         current.key(down, code);
      }
   }
}
