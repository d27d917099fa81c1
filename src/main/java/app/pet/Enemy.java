package app.pet;

import javax.microedition.lcdui.Graphics;

/**
 * A scene zone (场景), e.g. the 对流层 that pulls the pet. GameScreen.checkEnemyTriggers runs the
 * effect of its type on the pet that touches it. Type 17 is a portal: position and anchor are its
 * two ends; for every other type anchor is position itself.
 */
public final class Enemy {
   /** The other end of a portal sits this far to the right of the first until a level moves it. */
   public static final int PORTAL_SPAN = 200;
   public int type;
   public AnimSprite position;
   public AnimSprite anchor;
   /** An invisible zone is neither drawn nor touched (type 13 hides itself once touched). */
   public boolean visible = true;

   public static final Enemy create(int type, int x, int y) {
      Enemy e = new Enemy();
      e.type = type;
      e.position = new AnimSprite("/obj/zone.sprite", "/obj/zone.png");
      e.position.setPosition(x, y);
      if (type == 17) {
         e.anchor = new AnimSprite("/obj/zone.sprite", "/obj/zone.png");
         e.anchor.setPosition(x + PORTAL_SPAN, y);
      } else {
         e.anchor = e.position;
      }

      return e;
   }

   /**
    * The zones that do the pet no harm. Touching any other zone drops the tree the pet holds:
    * those that hurt it (types that play its hit action 3) and type 19, which resets it.
    */
   public static final boolean isSafeType(int type) {
      switch(type) {
      case 5:
      case 6:
      case 7:
      case 8:
      case 11:
      case 13:
      case 14:
      case 19:
      case 20:
         return false;
      default:
         return true;
      }
   }

   public final void draw(Graphics g) {
      if (!this.visible) {
         return;
      }
      this.position.draw(g, this.position.x + Camera.cameraX, this.position.y + Camera.cameraY);
      this.position.nextFrame();
      if (this.anchor != this.position) {
         this.anchor.draw(g, this.anchor.x + Camera.cameraX, this.anchor.y + Camera.cameraY);
         this.anchor.nextFrame();
      }
   }

   /**
    * A zone set off (action 1, e.g. types 3 and 20) goes back to rest once that action has played.
    */
   public final void update() {
      if (this.position.getAction() == 1 && this.position.isFinished()) {
         this.position.setAction(0);
      }
   }

   /** True when the sprite overlaps either end of a visible zone. */
   public final boolean touches(AnimSprite sprite) {
      if (!this.visible) {
         return false;
      }
      return this.position.intersects(sprite) || this.anchor.intersects(sprite);
   }
}
