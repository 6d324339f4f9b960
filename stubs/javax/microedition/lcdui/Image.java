// Stand-in for MIDP's javax.microedition.lcdui.Image, backed by an android.graphics.Bitmap.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yc.framework.core.GameResources;

import java.io.IOException;
import java.io.InputStream;

public class Image {
   final Bitmap bitmap;

   private Image(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   public static Image createImage(int w, int h) {
      // Sizes of zero or less become 1 here, where MIDP throws IllegalArgumentException.
      Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
      b.eraseColor(0xFFFFFFFF);
      return new Image(b);
   }

   /** An asset by its MIDP path ("/a/b.png" is the asset "a/b.png"). */
   public static Image createImage(String name) throws IOException {
      InputStream in = GameResources.assets.open(name.startsWith("/") ? name.substring(1) : name);
      try {
         return createImage(in);
      } finally {
         in.close();
      }
   }

   public static Image createImage(InputStream in) throws IOException {
      Bitmap b = BitmapFactory.decodeStream(in);
      if (b == null) {
         throw new IOException("not an image");
      }
      return new Image(b);
   }

   public static Image createImage(byte[] data, int offset, int length) {
      Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
      if (b == null) {
         throw new IllegalArgumentException("not an image");
      }
      return new Image(b);
   }

   public static Image createRGBImage(int[] rgb, int w, int h, boolean alpha) {
      Image img = new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
      new Graphics(img.bitmap).drawRGB(rgb, 0, w, 0, 0, w, h, alpha);
      return img;
   }

   /**
    * Gives a Graphics for any image, where MIDP throws IllegalStateException for an immutable one,
    * such as one decoded from a file.
    */
   public Graphics getGraphics() {
      return new Graphics(bitmap);
   }

   public int getWidth() {
      return bitmap.getWidth();
   }

   public int getHeight() {
      return bitmap.getHeight();
   }

   public void getRGB(int[] out, int offset, int scanlength, int x, int y, int w, int h) {
      bitmap.getPixels(out, offset, scanlength, x, y, w, h);
   }

   public Bitmap getBitmap() {
      return bitmap;
   }
}
