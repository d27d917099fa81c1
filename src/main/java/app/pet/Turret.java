package app.pet;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy pet. It is a Pickup so that GameScreen's walk-through finds it by type and target; its
 * sprite, target and bounds are one AnimSprite, placed by whoever adds it to GameScreen.turrets.
 * Its health follows its power (HEALTH_PER_POWER each); ramming and sparks take health, and at 0
 * or below it is destroyed and releases its energy as particles.
 */
public final class Turret extends Pickup {
   public static final int HEALTH_PER_POWER = 10;
   /** How long a hit keeps it exploding (not ready: it neither eats particles nor feels zones). */
   public static final long EXPLODE_TIME = 1000L;
   /** The particles a destroyed enemy pet releases. */
   public static final int PARTICLES = 10;
   /** The damage a harmful scene zone deals each time it touches a ready enemy pet. */
   public static final int ZONE_DAMAGE = 10;
   public AnimSprite bounds;
   public int power;
   public int health;
   public long lastHitTime;
   public boolean exploding = false;
   public long explodeTime;
   private int appliedPower;
   private boolean destroyed = false;

   /**
    * type is the Pickup type the level's steps name; pet (0..11) picks the animal, which faces
    * forward (action 6).
    */
   public static final Turret create(int type, int power, int pet) {
      Turret t = new Turret();
      t.type = type;
      t.sprite = new AnimSprite("/npc/" + Cleanup.PETS[pet] + ".sprite", "/npc/" + Cleanup.PETS[pet] + ".png");
      t.sprite.setAction(6);
      t.target = t.sprite;
      t.bounds = t.sprite;
      t.power = power;
      t.appliedPower = power;
      t.health = power * HEALTH_PER_POWER;
      return t;
   }

   public final boolean isReady() {
      return !this.exploding && !this.destroyed;
   }

   /** Removes it from GameScreen.turrets and releases particles where it stood; only once. */
   public final void destroy() {
      if (this.destroyed) {
         return;
      }
      this.destroyed = true;
      GameScreen.turrets.removeElement(this);
      Projectile.spawn(PARTICLES, this.bounds.x, this.bounds.y, 0);
   }

   public final void applyDamage(int n) {
      this.health -= n;
      this.lastHitTime = System.currentTimeMillis();
      this.exploding = true;
      this.explodeTime = this.lastHitTime;
   }

   /** A harmful scene zone hurts the enemy pet as it would hurt the player's. */
   public final void onEnemyContact(Enemy e) {
      if (this.isReady() && !Enemy.isSafeType(e.type)) {
         this.applyDamage(ZONE_DAMAGE);
      }
   }

   /**
    * A change of power moves health by the same amount (TutorialBox sets power after create).
    * The explosion ends after EXPLODE_TIME; health at 0 or below destroys it, which also catches an
    * enemy pet that survived a ram but lost more afterwards.
    */
   public final void update() {
      if (this.power != this.appliedPower) {
         this.health += (this.power - this.appliedPower) * HEALTH_PER_POWER;
         this.appliedPower = this.power;
      }

      if (this.exploding && System.currentTimeMillis() - this.explodeTime > EXPLODE_TIME) {
         this.exploding = false;
      }

      if (this.health <= 0) {
         this.destroy();
      }
   }

   /** While exploding it blinks: drawn on every other frame. */
   public final void draw(Graphics g) {
      this.sprite.nextFrame();
      if (this.exploding && (this.sprite.getFrame() & 1) != 0) {
         return;
      }
      this.sprite.draw(g, this.bounds.x + Camera.cameraX, this.bounds.y + Camera.cameraY);
   }
}
