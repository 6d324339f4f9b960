import app.game.Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
   public CMIDlet() {
      CMIDlet.midlet = this;
   }

   @Override
   public void startApp() {
      // Create the Game only once, so resuming after a pause shows the same screen and state.
      if(display == null) {
         display = new Game();
      }

      Display.getDisplay(CMIDlet.midlet).setCurrent(display);
   }

   @Override
   public void pauseApp() {
      byte state = Game.state;
   }

   @Override
   public void destroyApp(boolean unconditional) {
      // Notify before the statics are cleared, because this call goes through midlet.
      CMIDlet.midlet.notifyDestroyed();
      CMIDlet.midlet = null;
      CMIDlet.display = null;
   }

   public static Game display;
   public static CMIDlet midlet;
}
