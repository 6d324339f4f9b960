// Stand-in for the J2ME-on-Android framework's launcher activity: it creates the MIDlet the manifest names
// (meta-data "MIDlet-1"), shows the current Displayable scaled from the 640 x 384 logical screen, turns
// touches and keys into MIDP pointer and key events, drives one frame of a Runnable Displayable every
// FRAME_MS, and passes pause, resume and exit to the MIDlet.
package com.yc.framework.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class YiCaiGameActivity extends Activity {
   public static final int FRAME_MS = 50;
   public static YiCaiGameActivity instance;
   public static Activity b_3;
   public static MIDlet midlet;

   private final Handler handler = new Handler(Looper.getMainLooper());
   private final Bitmap screen = Bitmap.createBitmap(Display.WIDTH, Display.HEIGHT, Bitmap.Config.ARGB_8888);
   private Display display;
   private ScreenView view;
   private boolean running;
   private boolean ended;

   private final Runnable frame = new Runnable() {
      @Override
      public void run() {
         if (!running) {
            return;
         }
         Object current = display.getCurrent();
         if (current instanceof Runnable) {
            ((Runnable) current).run();
         }
         view.invalidate();
         handler.postDelayed(this, FRAME_MS);
      }
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      b_3 = this;
      GameResources.assets = getAssets();
      view = new ScreenView(this);
      view.setFocusable(true);
      setContentView(view);
      display = Display.getDisplay(null);
      display.invalidator = view::postInvalidate;
      try {
         ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
         midlet = (MIDlet) Class.forName(info.metaData.getString("MIDlet-1")).getDeclaredConstructor().newInstance();
      } catch (Exception | LinkageError e) {
         Log.e("YiCaiGameActivity", "cannot create the MIDlet: " + e);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (midlet != null && !ended) {
         MIDlet.start(midlet);
         running = true;
         handler.removeCallbacks(frame);
         handler.postDelayed(frame, FRAME_MS);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      running = false;
      handler.removeCallbacks(frame);
      if (midlet != null && !ended) {
         MIDlet.pause(midlet);
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (!ended && midlet != null) {
         end();
      }
   }

   /** Ends the app: the MIDlet is destroyed (it calls notifyDestroyed, which finishes the activity). */
   public static void a() {
      if (instance != null && midlet != null && !instance.ended) {
         instance.end();
         instance.finish();
      }
   }

   private void end() {
      ended = true;
      running = false;
      handler.removeCallbacks(frame);
      MIDlet.destroy(midlet);
   }

   /** The current logical screen, as last painted. */
   public Bitmap getScreen() {
      return screen;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      display.key(true, midpKey(keyCode));
      return true;
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      display.key(false, midpKey(keyCode));
      return true;
   }

   /** Back is the right soft key (-7) of a MIDP phone. */
   @Override
   public void onBackPressed() {
      display.key(true, -7);
      display.key(false, -7);
   }

   /** Android key codes to MIDP ones: digits, '*' and '#' keep their characters, the pad is -1..-5. */
   static int midpKey(int keyCode) {
      if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
         return '0' + keyCode - KeyEvent.KEYCODE_0;
      }
      switch (keyCode) {
         case KeyEvent.KEYCODE_STAR: return '*';
         case KeyEvent.KEYCODE_POUND: return '#';
         case KeyEvent.KEYCODE_DPAD_UP: return -1;
         case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
         case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
         case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
         case KeyEvent.KEYCODE_DPAD_CENTER: return -5;
         case KeyEvent.KEYCODE_BACK: return -7;
         default: return keyCode;
      }
   }

   private class ScreenView extends View {
      ScreenView(Context context) {
         super(context);
      }

      @Override
      protected void onDraw(android.graphics.Canvas canvas) {
         screen.eraseColor(0xFF000000);
         display.paint(new Graphics(screen));
         canvas.save();
         canvas.scale(getWidth() / (float) Display.WIDTH, getHeight() / (float) Display.HEIGHT);
         canvas.drawBitmap(screen, 0, 0, null);
         canvas.restore();
      }

      @Override
      public boolean onTouchEvent(MotionEvent e) {
         int x = (int) (e.getX() * Display.WIDTH / Math.max(1, getWidth()));
         int y = (int) (e.getY() * Display.HEIGHT / Math.max(1, getHeight()));
         switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: display.pointer(0, x, y); break;
            case MotionEvent.ACTION_MOVE: display.pointer(1, x, y); break;
            case MotionEvent.ACTION_UP: display.pointer(2, x, y); break;
            default: return false;
         }
         return true;
      }
   }
}
