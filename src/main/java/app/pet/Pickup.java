package app.pet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A treasure (宝物). On the ground it waits to be picked up; in one of the pet's three slots it acts
 * through applyTo on every enemy pet near the screen. Its sprite is in world coordinates until it
 * is picked up; then GameScreen.renderHud moves it toward its slot as sprite plus offset.
 */
public class Pickup {
   /** The red treasure fires one spark at most this often, at the first enemy pet it meets. */
   public static final long FIRE_INTERVAL = 1000L;
   private static Image image;
   public int type;
   public AnimSprite sprite;
   /** The sprite that GameScreen's walk-through centres on: the same object as sprite. */
   public AnimSprite target;
   public int offsetX;
   public int offsetY;
   private long lastFireTime;

   protected Pickup() {
   }

   public static Pickup create(int type, int x, int y) {
      if (image == null) {
         try {
            image = Image.createImage("/obj/treasure.png");
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      Pickup p = new Pickup();
      p.type = type;
      p.sprite = new AnimSprite("/obj/treasure.sprite", image);
      p.sprite.setPosition(x, y);
      p.target = p.sprite;
      return p;
   }

   public void draw(Graphics g) {
      this.sprite.draw(g, this.sprite.x + Camera.cameraX, this.sprite.y + Camera.cameraY);
      this.sprite.nextFrame();
   }

   /**
    * Run each frame for every held treasure and every enemy pet near the screen. The red treasure
    * (type 1) fires a spark from the pet at the enemy pet once per FIRE_INTERVAL; a spark that
    * reaches it deals 100 (GameScreen). Type 7 keeps the pet from ramming (GameScreen counts it for
    * noTarget); types 9, 11 and 20 leave their trail through GameScreen.updateCollectibles.
    */
   public final void applyTo(Turret t, Cleanup pet) {
      if (this.type != 1) {
         return;
      }
      long now = System.currentTimeMillis();
      if (now - this.lastFireTime >= FIRE_INTERVAL) {
         this.lastFireTime = now;
         GameScreen.sparks.addElement(new Spark(Cleanup.posX, Cleanup.posY, t.bounds.x, t.bounds.y));
      }
   }
}
