package app.pet;

/**
 * A firework over the loading map. It plays once; GameScreen removes it on its last frame and
 * releases particles there.
 */
public final class Smoke {
   public int x;
   public int y;
   public AnimSprite sprite;

   public static final Smoke create(int x, int y) {
      Smoke s = new Smoke();
      s.x = x;
      s.y = y;
      s.sprite = new AnimSprite("/obj/smoke.sprite", "/obj/smoke.png");
      s.sprite.setPlayMode(1);
      return s;
   }
}
