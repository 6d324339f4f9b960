/*
 * Base for tests that drive the launcher activity in controller, which a subclass must set before
 * using these helpers. Frames advance the main looper's clock by FRAME_MS each. Touches and pixels
 * use 640 x 384 logical coordinates, scaled to the decor view's real size.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.YiCaiGameActivity;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the game's tests share to drive the launcher activity: frames, touches and the screen's pixels. */
public abstract class AppDriver {
   protected ActivityController<YiCaiGameActivity> controller;

   protected void frames(int n) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) YiCaiGameActivity.FRAME_MS * n));
   }

   /** Touch down and up at a logical point (640 x 384). */
   protected void touch(int x, int y) {
      View view = controller.get().getWindow().getDecorView();
      // On a decor view of 1280 x 768, logical (320, 192) lands at (640, 384).
      float vx = x * view.getWidth() / 640f;
      float vy = y * view.getHeight() / 384f;
      long t = SystemClock.uptimeMillis();
      view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
   }

   /** A pixel of the logical screen, as the activity's view draws it now. */
   protected int pixel(int x, int y) {
      View view = controller.get().getWindow().getDecorView();
      // The view is drawn into a throwaway bitmap only to make it render; the pixel is read from
      // the activity's getScreen(), not from that bitmap.
      view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
      return controller.get().getScreen().getPixel(x, y);
   }
}
