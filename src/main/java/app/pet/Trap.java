package app.pet;

import javax.microedition.lcdui.Image;

/**
 * The tree (命运之树), drawn from the shared image; action 1 once touched. On the 共存 path the pet
 * that touches it holds it (Cleanup.collect): while held, GameScreen adds twice the pet's
 * bonusPower, taken from number, to its energy every 500 ms.
 */
public final class Trap {
   public int number;
   public AnimSprite sprite;
   public long lastTickTime;
   public long lastTriggerTime;

   public Trap(int n, Image image, int x, int y) {
      this.number = n;
      this.sprite = new AnimSprite("/obj/tree.sprite", image);
      this.sprite.setPosition(x, y);
   }
}
