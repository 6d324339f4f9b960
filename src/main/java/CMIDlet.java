import app.game.Game;
import app.sound.MusicManager;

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
      } else {
         // Back from a pause: the music goes on where it stopped, if it is enabled.
         MusicManager.resumeMusic();
      }

      Display.getDisplay(CMIDlet.midlet).setCurrent(display);
   }

   @Override
   public void pauseApp() {
      // The frames stop with the activity; the music stops here.
      MusicManager.pauseMusic();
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
