// Stand-in for MIDP's javax.microedition.midlet.MIDlet: the framework activity creates and drives it.
package javax.microedition.midlet;

import com.yc.framework.core.YiCaiGameActivity;

public abstract class MIDlet {
   protected abstract void startApp();

   protected abstract void pauseApp();

   protected abstract void destroyApp(boolean unconditional);

   /** The MIDlet has ended: the hosting activity finishes. */
   public final void notifyDestroyed() {
      if (YiCaiGameActivity.instance != null) {
         YiCaiGameActivity.instance.finish();
      }
   }

   /** Lets the framework call the protected lifecycle methods. */
   public static void start(MIDlet m) {
      m.startApp();
   }

   public static void pause(MIDlet m) {
      m.pauseApp();
   }

   public static void destroy(MIDlet m) {
      m.destroyApp(true);
   }
}
