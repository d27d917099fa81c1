package app.pet;

/**
 * A short effect shown for 2000 ms from startTime (GameScreen removes it), e.g. kind 1, the bonus
 * beside the pet. It is given a world point and stays at the screen point that had when it
 * started, since GameScreen draws it with draw(g) at the sprite's own position.
 */
public final class TimedEffect {
   public AnimSprite sprite;
   public long startTime;

   public TimedEffect(int kind, int x, int y) {
      this.sprite = new AnimSprite("/obj/effect.sprite", "/obj/effect.png");
      this.sprite.setAction(kind);
      this.sprite.setPosition(x + Camera.cameraX, y + Camera.cameraY);
      this.startTime = System.currentTimeMillis();
   }
}
