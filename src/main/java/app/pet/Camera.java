package app.pet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view on the world: a world point (x, y) is drawn at screen point (x + cameraX, y + cameraY),
 * so the camera that centres the pet is (120 - x, 118 - y). Behind the world each level has a
 * background colour and up to three tiled layers (far, mid and near; null = skipped).
 */
public final class Camera {
   public static int cameraX = 0;
   public static int cameraY = 0;
   public static int backgroundColor = 0;
   public static Image bgFar = null;
   public static Image bgMid = null;
   public static Image bgNear = null;
   /**
    * World point of the layers' tile origin, x then y.
    */
   public static int[] bgOffsets = new int[]{0, 0};
   /**
    * One background colour per level, 0 being the tutorial.
    */
   private static final int[] COLORS = new int[]{
      0x1E3C5A, 0x1E4A2E, 0x3C2E5A, 0x5A3C1E, 0x1E5A5A, 0x4A1E3C, 0x2E2E2E, 0x3C5A1E, 0x5A1E1E, 0x14143C
   };

   /**
    * Sets the background of level i (0..9). The levels draw no layers: the colour alone fills the
    * screen behind the world.
    */
   public final void setLevel(int i) {
      backgroundColor = COLORS[i];
      bgFar = null;
      bgMid = null;
      bgNear = null;
      bgOffsets[0] = 0;
      bgOffsets[1] = 0;
   }

   /**
    * Far and mid layers scroll at half the camera's speed.
    */
   public final void drawLayer(Image layer, Graphics g, int[] offsets) {
      this.drawLayer(layer, g, offsets, 1, 2);
   }

   /**
    * Tiles layer over the whole screen. Its tiles move by num / den of the camera's movement, so
    * (1, 1) moves with the world. For a 64 px tile, offsets 0 and cameraX -100 at 1 / 1 the first
    * column starts at -100 mod 64 = -36, then 28, 92 and so on up to 240.
    */
   public final void drawLayer(Image layer, Graphics g, int[] offsets, int num, int den) {
      int w = layer.getWidth();
      int h = layer.getHeight();
      int sx = (offsets[0] + cameraX * num / den) % w;
      int sy = (offsets[1] + cameraY * num / den) % h;
      if (sx > 0) {
         sx -= w;
      }

      if (sy > 0) {
         sy -= h;
      }

      for(int y = sy; y < 320; y += h) {
         for(int x = sx; x < 240; x += w) {
            g.drawImage(layer, x, y, 20);
         }
      }

   }
}
