package app.pet;

import unnamed.GameUtil;

/**
 * A shot fired by a held treasure (Pickup.applyTo). It flies straight on toward the point it was
 * aimed at; GameScreen removes it when it hits an enemy pet or is over 150 from the pet.
 */
public final class Spark {
   public static final int SPEED = 8;
   public AnimSprite sprite;
   private int vx;
   private int vy;

   Spark(int x, int y, int tx, int ty) {
      this.sprite = new AnimSprite("/obj/spark.sprite", "/obj/spark.png");
      this.sprite.setPosition(x, y);
      int d = GameUtil.distance(x, y, tx, ty);
      if (d == 0) {
         this.vx = SPEED;
      } else {
         this.vx = (tx - x) * SPEED / d;
         this.vy = (ty - y) * SPEED / d;
      }
   }

   public final void update() {
      this.sprite.x += this.vx;
      this.sprite.y += this.vy;
   }
}
