package app.pet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtil;

/**
 * A particle of energy (命运能量). spawn releases a burst of them at one world point: they wait
 * (state 2) until 700 ms after spawnTime, then scatter and slow down (state 1, live). On the 天择
 * path GameScreen steers live particles toward the pet, which absorbs them on touch; an enemy pet
 * eats those it touches, and the rest vanish lifetime ms after their birth. State 0 is idle: a
 * particle that is updated but neither ages nor hits anything.
 */
public final class Projectile {
   /** Time of the last burst; every waiting particle waits for it. */
   public static long spawnTime;
   /** How long a live particle lasts, in ms. */
   public static long lifetime = 10000L;
   /** A particle homes in on the pet only within this distance (its sight). */
   public static final int SIGHT = 160;
   /** Homing speed grows by one per steer up to this many px per frame. */
   public static final int MAX_SPEED = 12;
   private static Image image;
   public int state;
   public long birthTime;
   public AnimSprite sprite;
   private int vx;
   private int vy;
   private int speed = 2;

   /** Adds n waiting particles at (x, y) to GameScreen.shots; kind is their sprite's action. */
   public static final void spawn(int n, int x, int y, int kind) {
      if (image == null) {
         try {
            image = Image.createImage("/obj/particle.png");
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      spawnTime = System.currentTimeMillis();
      for(int i = 0; i < n; ++i) {
         Projectile p = new Projectile();
         p.sprite = new AnimSprite("/obj/particle.sprite", image);
         p.sprite.setAction(kind);
         p.sprite.setPosition(x, y);
         p.state = 2;
         p.birthTime = spawnTime;
         GameScreen.shots.addElement(p);
      }
   }

   /** A waiting particle bursts out with a random speed of up to 6 px each way, which then decays. */
   public final void update() {
      if (this.state == 2) {
         this.state = 1;
         this.vx = GameUtil.randomInt(-6, 6);
         this.vy = GameUtil.randomInt(-6, 6);
      }

      if (this.state != 0) {
         this.sprite.x += this.vx;
         this.sprite.y += this.vy;
         this.vx -= this.vx > 0 ? 1 : (this.vx < 0 ? -1 : 0);
         this.vy -= this.vy > 0 ? 1 : (this.vy < 0 ? -1 : 0);
      }
   }

   /**
    * Within SIGHT of the pet it moves toward the pet's sprite, a little faster on each call, and
    * never past it.
    */
   public final void steer(Cleanup pet) {
      int dx = pet.playerSprite.x - this.sprite.x;
      int dy = pet.playerSprite.y - this.sprite.y;
      if (GameUtil.distance(0, 0, dx, dy) > SIGHT) {
         return;
      }
      if (this.speed < MAX_SPEED) {
         ++this.speed;
      }
      this.sprite.x += Math.max(-this.speed, Math.min(this.speed, dx));
      this.sprite.y += Math.max(-this.speed, Math.min(this.speed, dy));
   }

   public final void draw(Graphics g) {
      this.sprite.draw(g, this.sprite.x + Camera.cameraX, this.sprite.y + Camera.cameraY);
      this.sprite.nextFrame();
   }
}
