// Stand-in for MIDP's javax.microedition.lcdui.Graphics, drawing with android.graphics. Lenient where MIDP
// would throw: a region past an image's edge is clipped to the image.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {
   public static final int HCENTER = 1;
   public static final int VCENTER = 2;
   public static final int LEFT = 4;
   public static final int RIGHT = 8;
   public static final int TOP = 16;
   public static final int BOTTOM = 32;
   public static final int BASELINE = 64;
   public static final int SOLID = 0;
   public static final int DOTTED = 1;

   private final android.graphics.Canvas canvas;
   private final Paint paint = new Paint();
   private final int width;
   private final int height;
   private int tx;
   private int ty;
   private int clipX;
   private int clipY;
   private int clipW;
   private int clipH;
   private int color;
   private Font font = Font.getDefaultFont();

   public Graphics(Bitmap target) {
      canvas = new android.graphics.Canvas(target);
      width = target.getWidth();
      height = target.getHeight();
      clipW = width;
      clipH = height;
      canvas.save();
   }

   public void translate(int x, int y) {
      tx += x;
      ty += y;
   }

   public int getTranslateX() {
      return tx;
   }

   public int getTranslateY() {
      return ty;
   }

   public void setColor(int rgb) {
      color = rgb & 0xFFFFFF;
      paint.setColor(0xFF000000 | color);
   }

   public void setColor(int r, int g, int b) {
      setColor((r << 16) | (g << 8) | b);
   }

   public int getColor() {
      return color;
   }

   /** Sets a colour with its alpha byte, for translucent fills. */
   public void setARGBColor(int argb) {
      color = argb & 0xFFFFFF;
      paint.setColor(argb);
   }

   public void setFont(Font f) {
      font = f == null ? Font.getDefaultFont() : f;
   }

   public Font getFont() {
      return font;
   }

   /**
    * Does nothing, so lines stay solid, where in MIDP DOTTED makes later lines and outlines
    * dotted.
    */
   public void setStrokeStyle(int style) {
   }

   public void setClip(int x, int y, int w, int h) {
      clipX = x + tx;
      clipY = y + ty;
      clipW = w;
      clipH = h;
      applyClip();
   }

   public void clipRect(int x, int y, int w, int h) {
      int x0 = Math.max(clipX, x + tx);
      int y0 = Math.max(clipY, y + ty);
      int x1 = Math.min(clipX + clipW, x + tx + w);
      int y1 = Math.min(clipY + clipH, y + ty + h);
      clipX = x0;
      clipY = y0;
      clipW = Math.max(0, x1 - x0);
      clipH = Math.max(0, y1 - y0);
      applyClip();
   }

   private void applyClip() {
      canvas.restore();
      canvas.save();
      canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
   }

   public int getClipX() {
      return clipX - tx;
   }

   public int getClipY() {
      return clipY - ty;
   }

   public int getClipWidth() {
      return clipW;
   }

   public int getClipHeight() {
      return clipH;
   }

   public void fillRect(int x, int y, int w, int h) {
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, paint);
   }

   public void drawRect(int x, int y, int w, int h) {
      stroke();
      canvas.drawRect(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f, paint);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      stroke();
      canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, paint);
   }

   public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
      stroke();
      canvas.drawRoundRect(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), aw / 2f, ah / 2f, paint);
   }

   public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRoundRect(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), aw / 2f, ah / 2f, paint);
   }

   /** MIDP angles run counter-clockwise from 3 o'clock; Android's run clockwise. */
   public void fillArc(int x, int y, int w, int h, int start, int arc) {
      paint.setStyle(Paint.Style.FILL);
      canvas.drawArc(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), -start, -arc, true, paint);
   }

   public void drawArc(int x, int y, int w, int h, int start, int arc) {
      stroke();
      canvas.drawArc(new RectF(x + tx, y + ty, x + tx + w, y + ty + h), -start, -arc, false, paint);
   }

   public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
      android.graphics.Path p = new android.graphics.Path();
      p.moveTo(x1 + tx, y1 + ty);
      p.lineTo(x2 + tx, y2 + ty);
      p.lineTo(x3 + tx, y3 + ty);
      p.close();
      paint.setStyle(Paint.Style.FILL);
      canvas.drawPath(p, paint);
   }

   private void stroke() {
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1);
   }

   public void drawString(String s, int x, int y, int anchor) {
      // A null string draws nothing here, where MIDP throws NullPointerException.
      if (s == null) {
         return;
      }
      Paint p = font.paint;
      p.setColor(paint.getColor());
      int w = font.stringWidth(s);
      // Anchors are not checked here, where MIDP throws IllegalArgumentException for an invalid
      // anchor.
      x = anchorX(x, w, anchor);
      float base;
      if ((anchor & BASELINE) != 0) {
         base = y;
      } else if ((anchor & BOTTOM) != 0) {
         base = y - font.getHeight() + font.getBaselinePosition();
      } else if ((anchor & VCENTER) != 0) {
         base = y - font.getHeight() / 2f + font.getBaselinePosition();
      } else {
         base = y + font.getBaselinePosition();
      }
      canvas.drawText(s, x + tx, base + ty, p);
   }

   public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
      drawString(s.substring(offset, offset + len), x, y, anchor);
   }

   public void drawChar(char c, int x, int y, int anchor) {
      drawString(String.valueOf(c), x, y, anchor);
   }

   private static int anchorX(int x, int w, int anchor) {
      if ((anchor & HCENTER) != 0) {
         return x - w / 2;
      }
      if ((anchor & RIGHT) != 0) {
         return x - w;
      }
      return x;
   }

   private static int anchorY(int y, int h, int anchor) {
      if ((anchor & VCENTER) != 0) {
         return y - h / 2;
      }
      if ((anchor & BOTTOM) != 0) {
         return y - h;
      }
      return y;
   }

   public void drawImage(Image img, int x, int y, int anchor) {
      // A null image draws nothing here, where MIDP throws NullPointerException.
      if (img == null) {
         return;
      }
      x = anchorX(x, img.getWidth(), anchor);
      // BASELINE, which MIDP rejects for images, is ignored here and the image is placed by its
      // top.
      y = anchorY(y, img.getHeight(), anchor);
      canvas.drawBitmap(img.bitmap, x + tx, y + ty, null);
   }

   /** MIDP transforms: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90. */
   public void drawRegion(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
      // As in drawImage, a null image draws nothing instead of throwing as MIDP does.
      if (img == null) {
         return;
      }
      int x0 = Math.max(0, sx);
      int y0 = Math.max(0, sy);
      int x1 = Math.min(img.getWidth(), sx + sw);
      int y1 = Math.min(img.getHeight(), sy + sh);
      if (x1 <= x0 || y1 <= y0) {
         return;
      }
      boolean swap = transform >= 4;
      int dw = swap ? sh : sw;
      int dh = swap ? sw : sh;
      int dx = anchorX(x, dw, anchor) + tx;
      int dy = anchorY(y, dh, anchor) + ty;
      Matrix m = new Matrix();
      // map the source region (origin at sx, sy) onto the destination box
      m.postTranslate(-sx - sw / 2f, -sy - sh / 2f);
      switch (transform) {
         case 1: m.postScale(-1, 1); m.postRotate(180); break;
         case 2: m.postScale(-1, 1); break;
         case 3: m.postRotate(180); break;
         case 4: m.postScale(-1, 1); m.postRotate(270); break;
         case 5: m.postRotate(90); break;
         case 6: m.postRotate(270); break;
         case 7: m.postScale(-1, 1); m.postRotate(90); break;
         default: break;
      }
      m.postTranslate(dx + dw / 2f, dy + dh / 2f);
      canvas.save();
      canvas.concat(m);
      canvas.drawBitmap(img.bitmap, new Rect(x0, y0, x1, y1), new Rect(x0, y0, x1, y1), null);
      canvas.restore();
   }

   public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean alpha) {
      if (w <= 0 || h <= 0) {
         return;
      }
      Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      int[] row = new int[w];
      for (int j = 0; j < h; j++) {
         for (int i = 0; i < w; i++) {
            int c = rgb[offset + j * scanlength + i];
            row[i] = alpha ? c : c | 0xFF000000;
         }
         b.setPixels(row, 0, w, 0, j, w, 1);
      }
      canvas.drawBitmap(b, x + tx, y + ty, null);
   }
}
