package app.pet;

import javax.microedition.lcdui.Image;

/**
 * A flower (命运之花), drawn from the shared image. On the 共存 path the pet eats it on touch for
 * 10 energy (GameScreen).
 */
public final class Missile {
   public AnimSprite sprite;

   public Missile(Image image, int x, int y) {
      this.sprite = new AnimSprite("/obj/flower.sprite", image);
      this.sprite.setPosition(x, y);
   }
}
