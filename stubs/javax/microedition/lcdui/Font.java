// Stand-in for MIDP's javax.microedition.lcdui.Font, measuring and drawing with an android.graphics.Paint.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
   public static final int FACE_SYSTEM = 0;
   public static final int FACE_MONOSPACE = 32;
   public static final int FACE_PROPORTIONAL = 64;
   public static final int STYLE_PLAIN = 0;
   public static final int STYLE_BOLD = 1;
   public static final int STYLE_ITALIC = 2;
   public static final int STYLE_UNDERLINED = 4;
   public static final int SIZE_SMALL = 8;
   public static final int SIZE_MEDIUM = 0;
   public static final int SIZE_LARGE = 16;

   final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private final int height;
   private final int ascent;

   private Font(int face, int style, int size) {
      paint.setTextSize(size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 22 : 18);
      paint.setTypeface(Typeface.create(face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.DEFAULT,
            (style & STYLE_BOLD) != 0 ? Typeface.BOLD : Typeface.NORMAL));
      Paint.FontMetricsInt m = paint.getFontMetricsInt();
      ascent = -m.ascent;
      height = m.descent - m.ascent;
   }

   /**
    * Accepts any values: only SIZE_SMALL, SIZE_LARGE, FACE_MONOSPACE and bold change the font,
    * where MIDP throws IllegalArgumentException for illegal values.
    */
   public static Font getFont(int face, int style, int size) {
      return new Font(face, style, size);
   }

   public static Font getDefaultFont() {
      return new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
   }

   public int getHeight() {
      return height;
   }

   public int getBaselinePosition() {
      return ascent;
   }

   public int stringWidth(String s) {
      return (int) Math.ceil(paint.measureText(s));
   }

   public int substringWidth(String s, int offset, int len) {
      return stringWidth(s.substring(offset, offset + len));
   }

   public int charWidth(char c) {
      return stringWidth(String.valueOf(c));
   }
}
