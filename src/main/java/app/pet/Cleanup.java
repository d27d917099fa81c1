package app.pet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player's pet. It roams on its own along one of eight headings and turns one step clockwise
 * (counter-clockwise while reverse is set) on each 5/confirm. Its world position is the focus
 * (posX, posY); the camera that centres it is (120 - posX, 118 - posY). Its energy is capped
 * at maxEnergy, and the health bar shows energy / maxEnergy. level is the pet's level (1..9): it sets
 * the energy cap and how many of the three treasure slots are open.
 *
 * A scene zone starts a 5000 ms effect (applyEffect). While it runs, timerB first moves the pet for
 * the zone (kind 1 pulls it toward the zone, kind 2 pushes it away, other kinds hold it), then
 * timerA holds it; speedMod, reverse and a pose last until the effect ends. currentEnemy stays
 * until then and until the pet has left that zone; then the next zone can act.
 */
public final class Cleanup {
   /** The animals 0..11 under /npc/, shared with the enemy pets (Turret). */
   static final String[] PETS = new String[]{"sheep", "cat", "horse", "penguin", "dog", "rabbit", "dragon", "bear", "doublefish1", "turtle", "bird", "mouse"};
   /** Heading 0 is up, and each step turns 45 degrees clockwise. */
   private static final int[] DX = new int[]{0, 1, 1, 1, 0, -1, -1, -1};
   private static final int[] DY = new int[]{-1, -1, 0, 1, 1, 1, 0, -1};
   /** Pixels per frame a zone moves the pet while timerB runs. */
   private static final int ZONE_SPEED = 12;
   /** Energy one absorbed particle gives. */
   private static final int PARTICLE_ENERGY = 10;
   /** charge at which the fuel bar is full and a treasure can be picked up. */
   private static final int FULL_CHARGE = 60;
   /** Frames a ram keeps the pet from ramming again (GameScreen sets cooldown to this). */
   private static final int RAM_COOLDOWN = 30;

   public static int posX = 120;
   public static int posY = 118;
   public static int level = 1;
   public static int energy = 0;
   public static int maxEnergy = 200;
   public static int score = 0;
   public static int charge = FULL_CHARGE;
   public static int bonusPower = 0;
   public static boolean hardMode = false;
   public static Trap activeTrap = null;
   public static int trapX;
   public static int trapY;
   /** Reach of a ram around the focus point. */
   public static int radius = 60;
   public static Vector recentHits = new Vector(6);
   public static Vector recentCoins = new Vector(6);
   public static Vector recentSparks = new Vector(8);
   public static int hintState = 0;
   public static int pending = 0;

   public AnimSprite playerSprite;
   /** The HUD portrait: the same animal facing forward. */
   public AnimSprite gauge;
   public Vector pickupSlots = new Vector(3);
   public int[][] slotHistory = new int[6][2];
   public int slotIndex = 0;
   public int[][] coinPositions = new int[6][2];
   public int coinIndex = 0;
   public int[][] sparkPositions = new int[8][2];
   public int sparkIndex = 0;
   public boolean armorBroken = false;
   public boolean armorHit = false;
   public boolean noTarget = true;
   public int kills = 0;
   public long lastHitTime = 0L;
   public long lastSlotTime = 0L;
   public int savedX;
   public int savedY;
   public int speedMod = 0;
   public boolean reverse = false;
   public int timerA = 0;
   public int timerB = 0;
   public int cooldown = 0;
   public Enemy currentEnemy = null;

   private int speed = 4;
   private int heading = 0;
   private int loadedPet = -1;
   /** 0 roams, 3 struck (faces forward until the effect and the cooldown are over). */
   private int action = 0;
   /** 0 plays, 1 hit (two frames per frame), 2 frozen (map mode and dialogs). */
   private int phase = 0;
   private boolean posed = false;
   private long effectStart = 0L;
   private long effectTime = 0L;
   private int effectKind = 0;

   public Cleanup() {
      this.loadPet(Config.petType);
   }

   private void loadPet(int pet) {
      String name = PETS[pet];
      this.playerSprite = new AnimSprite("/npc/" + name + ".sprite", "/npc/" + name + ".png");
      this.playerSprite.setAction(6);
      this.playerSprite.setPosition(posX, posY);
      this.gauge = new AnimSprite("/npc/" + name + ".sprite", "/npc/" + name + ".png");
      this.gauge.setAction(6);
      this.loadedPet = pet;
   }

   /** The health bar: energy over its cap, at most 1. */
   public static final double getHealthRatio() {
      double r = (double)energy / (double)maxEnergy;
      return r > 1.0D ? 1.0D : r;
   }

   /** Score one bonus effect of the held tree gives. */
   public static final int bonus() {
      return bonusPower;
   }

   /** Lets go of the tree: its energy stops. */
   public static final void clearTrap() {
      activeTrap = null;
      bonusPower = 0;
   }

   /** Drops everything the pet carried from the previous level; energy and level stay. */
   public final void clearState() {
      this.pickupSlots.removeAllElements();
      recentHits.removeAllElements();
      recentCoins.removeAllElements();
      recentSparks.removeAllElements();
      this.slotIndex = 0;
      this.coinIndex = 0;
      this.sparkIndex = 0;
      clearTrap();
      charge = FULL_CHARGE;
      hintState = 0;
      this.currentEnemy = null;
      this.effectTime = 0L;
      this.cooldown = 0;
      this.armorBroken = false;
      this.armorHit = false;
      this.noTarget = true;
      this.kills = 0;
      this.lastHitTime = 0L;
      this.lastSlotTime = 0L;
      this.reset();
   }

   /**
    * Puts the pet at the centre for level i; its energy cap follows its level. The tutorial
    * (level 0) starts with no energy and no score.
    */
   public final void setupLevel(int i) {
      posX = 120;
      posY = 118;
      maxEnergy = 100 + level * 100;
      if (i == 0) {
         energy = 0;
         score = 0;
      } else if (energy > maxEnergy) {
         energy = maxEnergy;
      }

      this.loadPet(Config.petType);
   }

   /** Back to plain roaming: heading up, no zone timers, speed change, reversal or pose. */
   public final void reset() {
      this.heading = 0;
      this.speedMod = 0;
      this.reverse = false;
      this.timerA = 0;
      this.timerB = 0;
      this.posed = false;
      this.action = 0;
      this.phase = 0;
   }

   /** Starts a zone effect of ms milliseconds; kind says how timerB moves the pet. */
   public final void applyEffect(int ms, int kind) {
      this.effectStart = System.currentTimeMillis();
      this.effectTime = (long)ms;
      this.effectKind = kind;
   }

   /** One frame of play (GameScreen.update, outside map mode and dialogs). */
   public final void tick() {
      if (this.loadedPet != Config.petType) {
         this.loadPet(Config.petType);
      }

      if (this.phase == 2) {
         this.phase = 0;
      }

      if (this.timerB > 0) {
         --this.timerB;
         if (this.currentEnemy != null && (this.effectKind == 1 || this.effectKind == 2)) {
            int dx = this.currentEnemy.position.x - posX;
            int dy = this.currentEnemy.position.y - posY;
            if (this.effectKind == 2) {
               dx = dx > 0 ? -ZONE_SPEED : (dx < 0 ? ZONE_SPEED : 0);
               dy = dy > 0 ? -ZONE_SPEED : (dy < 0 ? ZONE_SPEED : 0);
            }

            posX += Math.max(-ZONE_SPEED, Math.min(ZONE_SPEED, dx));
            posY += Math.max(-ZONE_SPEED, Math.min(ZONE_SPEED, dy));
         }
      } else if (this.timerA > 0) {
         --this.timerA;
      } else {
         posX += DX[this.heading] * (this.speed + this.speedMod);
         posY += DY[this.heading] * (this.speed + this.speedMod);
      }

      // The effect ends after its time (at once for a zone that started none, type 9); the zone
      // lets go of the pet once it no longer touches it.
      if (this.currentEnemy != null && System.currentTimeMillis() - this.effectStart >= this.effectTime) {
         if (!this.currentEnemy.touches(this.playerSprite)) {
            this.currentEnemy = null;
         }

         this.speedMod = 0;
         this.reverse = false;
         this.posed = false;
         this.timerA = 0;
         this.timerB = 0;
      }

      if (this.cooldown > 0) {
         --this.cooldown;
         if (this.cooldown <= 0) {
            this.armorHit = false;
         }
      }

      if (this.cooldown <= 0 && this.phase == 1) {
         this.phase = 0;
      }

      if (this.action != 0 && this.cooldown <= 0 && this.currentEnemy == null) {
         this.action = 0;
      }

      ++charge;
      if (charge > FULL_CHARGE) {
         charge = FULL_CHARGE;
      }

      if (energy > maxEnergy) {
         energy = maxEnergy;
      }

      this.playerSprite.setPosition(posX, posY);
   }

   /** 5 or confirm turns the heading one step. */
   public final void handleKey(int k) {
      if (k == -5 || k == 53) {
         this.heading = (this.heading + (this.reverse ? 7 : 1)) % 8;
      }
   }

   public final void render(Graphics g) {
      if (!this.posed) {
         if (this.action != 0 || DX[this.heading] == 0) {
            this.playerSprite.setAction(6);
         } else {
            this.playerSprite.setAction(DX[this.heading] < 0 ? 5 : 7);
         }
      }

      this.playerSprite.setPosition(posX, posY);
      this.playerSprite.draw(g, posX + Camera.cameraX, posY + Camera.cameraY);
   }

   /** Sets the animation phase: 0 plays, 1 hit, 2 frozen. */
   public final void playAnim(int n) {
      this.phase = n;
   }

   /** 0 roams; 3 is struck by an enemy pet or a zone. */
   public final void setAction(int n) {
      this.action = n;
   }

   /** Shows animal pet holding frame pose of its forward action until the effect ends. */
   public final void setPose(int pet, int pose) {
      if (pet != this.loadedPet) {
         this.loadPet(pet);
      }

      this.playerSprite.setAction(6);
      this.playerSprite.setFrame(pose % this.playerSprite.getFrameCount());
      this.posed = true;
   }

   /**
    * Advances the pet's animation at the end of a frame, unless frozen or posed. The pet chosen in
    * map mode replaces the previous one here.
    */
   public final void finishFrame() {
      if (this.loadedPet != Config.petType) {
         this.loadPet(Config.petType);
      }

      if (this.phase == 2 || this.posed) {
         return;
      }

      this.playerSprite.nextFrame();
      if (this.phase == 1) {
         this.playerSprite.nextFrame();
      }
   }

   /**
    * Takes a treasure into a free open slot: levels 1-3 open one slot, 4-6 two, 7-9 three. With
    * none free the newest replaces the oldest. Picking up spends the fuel.
    */
   public final void collect(Pickup p) {
      int open = (level + 2) / 3;
      if (open > 3) {
         open = 3;
      }

      if (this.pickupSlots.size() >= open) {
         this.pickupSlots.removeElementAt(0);
      }

      this.pickupSlots.addElement(p);
      charge = 0;
   }

   /** Holds the tree: its number is the bonusPower of its energy and bonus score. */
   public final void collect(Trap t) {
      activeTrap = t;
      bonusPower = t.number;
   }

   /** Absorbs one energy particle. */
   public final void applyDamageTaken() {
      this.lastHitTime = System.currentTimeMillis();
      energy += PARTICLE_ENERGY;
      if (energy > maxEnergy) {
         energy = maxEnergy;
      }
   }

   /** The shield is spent by a ram and recovers as the cooldown runs out. */
   public final double getShieldRatio() {
      return 1.0D - (double)this.cooldown / (double)RAM_COOLDOWN;
   }

   /** Full (1.0) when a treasure can be picked up. */
   public final double getFuelRatio() {
      return (double)charge / (double)FULL_CHARGE;
   }
}
