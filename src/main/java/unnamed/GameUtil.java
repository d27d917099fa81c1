package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Small helpers shared by the mini-games and the world: random numbers, overlap and distance
 * tests, and numbers drawn from a digit strip.
 */
public final class GameUtil {
   private static final Random random = new Random();

   /**
    * A random int from lo to hi, both included: randomInt(-3, 3) gives one of seven values.
    */
   public static final int randomInt(int lo, int hi) {
      return lo + random.nextInt(hi - lo + 1);
   }

   /**
    * True with probability n / d: chance(20, 100) holds on about one call in five.
    */
   public static final boolean chance(int n, int d) {
      return random.nextInt(d) < n;
   }

   /**
    * True when the two rectangles share at least one pixel; touching edges do not overlap.
    */
   public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
   }

   /**
    * Straight-line distance, rounded down: (0, 0) to (3, 4) is 5.
    */
   public static final int distance(int x1, int y1, int x2, int y2) {
      int dx = x2 - x1;
      int dy = y2 - y1;
      return (int)Math.sqrt((double)(dx * dx + dy * dy));
   }

   /**
    * Draws text digit by digit from a strip of ten equal cells, 0 to 9 from the left, with the top
    * left of the first digit at (x, y). A character that is not a digit has no cell and is skipped.
    */
   public static final void drawNumber(Graphics graphics, String text, Image digits, int x, int y) {
      int w = digits.getWidth() / 10;
      int h = digits.getHeight();
      for(int i = 0; i < text.length(); ++i) {
         int d = text.charAt(i) - '0';
         if(d >= 0 && d <= 9) {
            graphics.drawRegion(digits, d * w, 0, w, h, 0, x + i * w, y, 20);
         }
      }
   }
}
