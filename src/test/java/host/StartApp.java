/*
 * Runs under MidpTestRunner with native graphics, so the launcher activity draws real pixels for
 * shots. run() restores the saved files, starts the activity and two local servers on ports taken
 * from the settings, then executes each step in turn. A failing step is printed and the run goes
 * on. Afterwards the saved folder is replaced with the app's files.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.h.a.z.u.Facade;
import com.h.a.z.u.IvyCloud;
import com.h.a.z.u.df.PluginConfig;
import com.yc.framework.core.YiCaiGameActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import standin.cloud.CloudServer;
import standin.promo.PromoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the launcher activity under Robolectric as the Android host and performs the steps
 * of -Dsteps (separated by ';'): frames N, tap X Y, key CODE [FRAMES held], back, pause, resume, shot FILE.png,
 * wait MS (real time, for answers from the stand-in servers), unity METHOD ARGS (an Activity argument is the
 * running activity). The app's files folder is copied in from target/app-files before the activity starts and back
 * after the last step. It starts the cloud server stand-in at the setting "cloud_url" and the promo server stand-in at "promo_server". It prints what the app logs.
 */
@RunWith(MidpTestRunner.class)
@Config(qualifiers = "w640dp-h384dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
   /** The app's files folder (its saved game among them), kept between runs. */
   private static final File SAVED = new File("target/app-files");
   /**
    * Set once in run(); step() uses it for the decor view, lifecycle calls and key events.
    */
   private ActivityController<YiCaiGameActivity> controller;

   @Test
   public void run() throws Exception {
      ShadowLog.stream = System.out;
      // Robolectric's MediaPlayer shadow needs media info for each data source. Here every source
      // gets an hour-long duration (3600000 ms) and no preparation delay.
      ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
      File files = RuntimeEnvironment.getApplication().getFilesDir();
      copy(SAVED, files);
      controller = Robolectric.buildActivity(YiCaiGameActivity.class).setup();
      // Settings are initialised before the servers start because their ports come from cloud_url
      // and promo_server. The cloud server falls back to the port of IvyCloud.DEFAULT_URL when
      // cloud_url is unset.
      PluginConfig.init(controller.get());
      new CloudServer(URI.create(Facade.Instance().getProperty("cloud_url", IvyCloud.DEFAULT_URL)).getPort(), new JSONObject());
      new PromoServer(new File("stubs/standin/promo/data"), URI.create(Facade.Instance().getProperty("promo_server", "")).getPort()).start();
      System.out.println("started " + controller.get().getComponentName().flattenToShortString());
      // An unset steps property yields one empty step, and a trailing ';' yields another; both are
      // skipped.
      for (String step : System.getProperty("steps", "").split(";")) {
         String[] w = step.trim().split("\\s+");
         if (w[0].isEmpty()) {
            continue;
         }
         System.out.println("> " + step.trim());
         // A malformed step, such as "tap 10" with no Y, throws, gets printed, and the loop
         // carries on with the next step.
         try {
            step(w);
         } catch (Exception e) {
            System.out.println("step failed: " + e);
         }
      }
      // The saved folder is deleted before copying back, so files the app removed during the run
      // are gone from it too.
      delete(SAVED);
      copy(files, SAVED);
   }

   /** Copies a file, or a folder with all it holds, to the given path. */
   private static void copy(File from, File to) throws Exception {
      // A missing source copies nothing, so a first run without a saved folder starts with no
      // files.
      if (from.isDirectory()) {
         to.mkdirs();
         for (File f : from.listFiles()) {
            copy(f, new File(to, f.getName()));
         }
      } else if (from.exists()) {
         Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
   }

   /**
    * Children are deleted depth-first because File.delete fails on a non-empty folder. For a plain
    * file or a missing path, listFiles gives null and only the final delete runs.
    */
   private static void delete(File f) {
      File[] in = f.listFiles();
      for (int i = 0; in != null && i < in.length; i++) {
         delete(in[i]);
      }
      f.delete();
   }

   /**
    * Runs one step: w[0] is the command and the rest are its arguments as text. After any step, a
    * finishing activity is reported, for example after back.
    */
   private void step(String[] w) throws Exception {
      View view = controller.get().getWindow().getDecorView();
      switch (w[0]) {
         case "frames":
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) YiCaiGameActivity.FRAME_MS * Integer.parseInt(w[1])));
            break;
         case "tap":
            // Same scaling as the logical screen: on a 1280 x 768 view, "tap 100 50" dispatches at
            // (200, 100).
            float x = Integer.parseInt(w[1]) * view.getWidth() / 640f;
            float y = Integer.parseInt(w[2]) * view.getHeight() / 384f;
            long t = SystemClock.uptimeMillis();
            // Down and up share one down time, with up 50 ms later, so the pair reads as a single
            // tap. The looper is then idled to run what the tap posted.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            break;
         case "key":
            int code = Integer.parseInt(w[1]);
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            // An optional frame count holds the key down for that many frames of simulated time
            // before the up event.
            if (w.length > 2) {
               shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) YiCaiGameActivity.FRAME_MS * Integer.parseInt(w[2])));
            }
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            shadowOf(Looper.getMainLooper()).idle();
            break;
         case "back":
            controller.get().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            break;
         case "pause":
            controller.pause();
            break;
         case "resume":
            controller.resume();
            break;
         case "shot":
            // Draws the decor view at its current size into a new bitmap and writes it as PNG; the
            // quality value 100 does not matter for PNG, which is lossless.
            Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(w[1])) {
               b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + w[1] + " (" + b.getWidth() + "x" + b.getHeight() + ")");
            break;
         case "wait":
            // The real sleep lets server threads answer; idling afterwards delivers what they
            // posted to the main thread.
            Thread.sleep(Long.parseLong(w[1]));
            shadowOf(Looper.getMainLooper()).idle();
            break;
         case "unity":
            unity(w[1], Arrays.copyOfRange(w, 2, w.length));
            shadowOf(Looper.getMainLooper()).idle();
            break;
         default:
            System.out.println("unknown step " + w[0]);
      }
      if (controller.get().isFinishing()) {
         System.out.println("the activity is finishing");
      }
   }

   /** Plays Unity's part: calls a Facade4Unity method by name, with the arguments converted to its types. */
   private static void unity(String name, String[] args) throws Exception {
      // Takes the first public method with a matching name and argument count, so overloads with
      // the same count are not told apart and getMethods' order decides. invoke gets null as its
      // target because these methods are static, and a void method prints null.
      for (Method m : Class.forName("com.h.a.z.u.Facade4Unity").getMethods()) {
         if (m.getName().equals(name) && m.getParameterCount() == args.length) {
            Object[] values = new Object[args.length];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
               values[i] = convert(types[i], args[i]);
            }
            System.out.println("unity " + name + " -> " + m.invoke(null, values));
            return;
         }
      }
      System.out.println("no Facade4Unity." + name + " with " + args.length + " arguments");
   }

   /**
    * Only the listed primitive types and Long are parsed. Any other type gets the text with
    * underscores turned into spaces, since steps split on whitespace: "unity Toast Game_saved
    * true" passes "Game saved". An Activity parameter gets the running activity regardless of the
    * text.
    */
   private static Object convert(Class<?> type, String s) {
      if (type == Activity.class) {
         return YiCaiGameActivity.instance;
      }
      if (type == int.class) {
         return Integer.parseInt(s);
      }
      if (type == long.class || type == Long.class) {
         return Long.parseLong(s);
      }
      if (type == float.class) {
         return Float.parseFloat(s);
      }
      if (type == double.class) {
         return Double.parseDouble(s);
      }
      if (type == boolean.class) {
         return Boolean.parseBoolean(s);
      }
      return s.replace('_', ' ');
   }
}
