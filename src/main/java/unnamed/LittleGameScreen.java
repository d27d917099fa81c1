/*
 * Runs the dodge round through the Screen callbacks. reset builds twelve animal sprites and loads
 * the images, update advances the sprites and the player each tick and checks for a win or a hit,
 * render and renderHud draw the field and the counters, and release drops everything. Input
 * reaches the player through pendingKey. onKey and onPointerPressed set it and make one move,
 * update repeats that move every tick, and resetKey or onPointerReleased set it to -5 to stop. A
 * win or a loss raises a GameScreen flag that makes GameMenu stop calling update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.pet.AnimSprite;
import app.pet.Assets;
import app.pet.Config;
import app.pet.GameCanvas;
import app.pet.GameScreen;
import app.pet.RecordStore;

/**
 * One dodge round. Animals fall down seven columns, and the player moves sideways along y 190.
 * Each animal that falls past y 220 counts toward target, and any touch ends the round. While
 * singleRound is true (the default), reaching target wins once. setManualMode clears singleRound, which
 * turns on level progression and saved records.
 */
public final class LittleGameScreen implements Screen {
   private boolean singleRound = true;
   private boolean over = false;
   private short level = 1;
   private long startTime;
   private int caught;
   /**
    * Nothing here changes target, so with 16 the target / 8 thresholds used for scrolling and fall
    * bonus are 2, 4, 6, 10 and 14 falls.
    */
   private int target = 16;
   /**
    * Only sprites 0 to visibleCount - 1 fall, are drawn and can collide. Level-ups raise it to 11
    * at most, which stays within the 12 sprites.
    */
   private int visibleCount = 6;
   /**
    * Base fall distance per tick. setLevel sets it to 5 plus the level, so level 3 gives 8.
    */
   private short speed = 5;
   /**
    * Extra fall distance, 0 to 3, that grows with caught during a level.
    */
   private short bonus;
   /**
    * Vertical offset of the background tiles, stepping from -72 toward 0 by scrollStep on each
    * render.
    */
   private int scroll = -72;
   private int scrollStep = 9;
   private AnimSprite player;
   private AnimSprite[] sprites;
   private Image numberImage;
   private Image fontImage;
   private Image dialogImage;
   private boolean won = false;
   /**
    * Last direction key, replayed by update each tick. -5 matches no move case, so it means no
    * movement.
    */
   private int pendingKey;
   private int score = 0;
   /**
    * Best-score table shared with other games. This round reads and writes only slot 4.
    */
   private int[] records = new int[6];

   /**
    * Clears the round counters and rebuilds all sprites from scratch. update also calls this on
    * each level-up, so speed, level and visibleCount carry over while positions and caught
    * restart.
    */
   public final void reset() {
      this.over = false;
      this.caught = 0;
      this.bonus = 0;

      try {
         this.numberImage = Image.createImage("/ui/littleGameNumber.png");
         this.fontImage = Image.createImage("/ui/littleGameFont.png");
         this.dialogImage = Image.createImage("/ui/di.png");
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }

      this.sprites = new AnimSprite[12];
      this.sprites[0] = new AnimSprite("/npc/sheep.sprite", "/npc/sheep.png");
      this.sprites[1] = new AnimSprite("/npc/cat.sprite", "/npc/cat.png");
      this.sprites[2] = new AnimSprite("/npc/horse.sprite", "/npc/horse.png");
      this.sprites[3] = new AnimSprite("/npc/penguin.sprite", "/npc/penguin.png");
      this.sprites[4] = new AnimSprite("/npc/dog.sprite", "/npc/dog.png");
      this.sprites[5] = new AnimSprite("/npc/rabbit.sprite", "/npc/rabbit.png");
      this.sprites[6] = new AnimSprite("/npc/dragon.sprite", "/npc/dragon.png");
      this.sprites[7] = new AnimSprite("/npc/bear.sprite", "/npc/bear.png");
      this.sprites[8] = new AnimSprite("/npc/doublefish1.sprite", "/npc/doublefish1.png");
      this.sprites[9] = new AnimSprite("/npc/turtle.sprite", "/npc/turtle.png");
      this.sprites[10] = new AnimSprite("/npc/bird.sprite", "/npc/bird.png");
      this.sprites[11] = new AnimSprite("/npc/mouse.sprite", "/npc/mouse.png");
      // The slot for the player's own animal type reuses the mouse sprite object, so the player's
      // animal is not among the fallers.
      this.sprites[Config.petType] = this.sprites[11];
      switch(Config.petType) {
      case 0:
         this.player = new AnimSprite("/npc/sheep.sprite", "/npc/sheep.png");
         break;
      case 1:
         this.player = new AnimSprite("/npc/cat.sprite", "/npc/cat.png");
         break;
      case 2:
         this.player = new AnimSprite("/npc/horse.sprite", "/npc/horse.png");
         break;
      case 3:
         this.player = new AnimSprite("/npc/penguin.sprite", "/npc/penguin.png");
         break;
      case 4:
         this.player = new AnimSprite("/npc/dog.sprite", "/npc/dog.png");
         break;
      case 5:
         this.player = new AnimSprite("/npc/rabbit.sprite", "/npc/rabbit.png");
         break;
      case 6:
         this.player = new AnimSprite("/npc/dragon.sprite", "/npc/dragon.png");
         break;
      case 7:
         this.player = new AnimSprite("/npc/bear.sprite", "/npc/bear.png");
         break;
      case 8:
         this.player = new AnimSprite("/npc/doublefish1.sprite", "/npc/doublefish1.png");
         break;
      case 9:
         this.player = new AnimSprite("/npc/turtle.sprite", "/npc/turtle.png");
         break;
      case 10:
         this.player = new AnimSprite("/npc/bird.sprite", "/npc/bird.png");
         break;
      case 11:
         this.player = new AnimSprite("/npc/mouse.sprite", "/npc/mouse.png");
      }

      if(!this.singleRound && this.player == null) {
         this.level = 1;
      }

      int i;
      // Each animal starts on one of the seven columns x 30 to 210, 30 apart, at a random height
      // above the field.
      for(i = 0; i < 12; ++i) {
         this.sprites[i].setAction(6);
         this.sprites[i].setX(120 + 30 * GameUtil.randomInt(-3, 3));
         this.sprites[i].setY(GameUtil.randomInt(-270, -30));
      }

      this.player.setX(120);
      this.player.setY(190);
      this.player.setAction(6);
      this.startTime = System.currentTimeMillis();
      // After release the records are read back, so a later save keeps the other games' bests.
      if(this.records == null) {
         this.records = new RecordStore().readScores();
      }

      // Records load again only when a manual run starts at level 1. Later levels call reset again
      // with level above 1, so score carries over.
      if(this.level == 1 && !this.singleRound) {
         RecordStore store;
         // When openRecord returns 0 the table is zeroed; otherwise readScores fills it.
         if((store = new RecordStore()).openRecord("littleGame") == 0) {
            for(i = 0; i < this.records.length; ++i) {
               this.records[i] = 0;
            }
         } else {
            this.records = store.readScores();
         }

         this.score = 0;
      }

   }

   public final void release() {
      this.player = null;
      this.sprites = null;
      this.dialogImage = null;
      this.fontImage = null;
      this.records = null;
      this.numberImage = null;
      System.gc();
   }

   /**
    * Sets speed to 5 + newLevel by counting up from 5. visibleCount becomes 7 for levels 4 to 6
    * and 8 above 6, and lower levels leave it unchanged.
    */
   public final void setLevel(int newLevel) {
      this.level = (short)newLevel;
      if(newLevel > 3 && newLevel <= 6) {
         this.visibleCount = 7;
      } else if(newLevel > 6) {
         this.visibleCount = 8;
      }

      this.speed = 5;
      this.bonus = 0;

      for(int i = 0; i < newLevel; ++i) {
         ++this.speed;
      }

   }

   public final void render(Graphics graphics) {
      graphics.setColor(15790200);
      graphics.fillRect(0, 0, 240, 320);
      int height = Assets.images[0].getHeight();
      int width = Assets.images[0].getWidth();
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, 0, 20);
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, 66, 20);
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, height, 20);
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, height + 66, 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, 0, 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, 66, 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, height, 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, height + 66, 20);
      graphics.drawRegion(Assets.images[0], 0, 0, width, 20, 1, 0, 320 - height - 10, Graphics.BOTTOM | Graphics.LEFT);
      // Everything after this is clipped to the playfield, x 12 to 228 and y 0 to 210.
      graphics.clipRect(12, 0, 216, 210);
      graphics.setColor(15790200);
      graphics.fillRect(0, 0, 240, 320);

      // scrolling checkered background
      int row;
      for(int col = 0; col < 3; ++col) {
         for(row = 0; row < 4; ++row) {
            // Each 72×72 cell holds two 36-pixel tiles on a diagonal. Three columns and four rows
            // starting at scroll -72 cover the playfield at any offset.
            graphics.drawRegion(Assets.images[0], 157, 16, 36, 36, 0, 11 + col * 72, this.scroll + row * 72, 20);
            graphics.drawRegion(Assets.images[0], 157, 16, 36, 36, 0, 47 + col * 72, this.scroll + 36 + row * 72, 20);
         }
      }

      graphics.setClip(0, 0, 240, 320);
      graphics.clipRect(12, 0, 216, 210);
      // scrollStep changes only when scroll is back at -72, and each choice (6, 9, 12, 18, 24, 36)
      // divides 72, so scroll always lands exactly on -scrollStep. With step 9 that is -72 + 7 × 9
      // = -9. The tiles then scroll faster as caught rises.
      if(this.scroll == -this.scrollStep) {
         this.scroll = -72;
         if(this.caught < this.target / 8) {
            this.scrollStep = 6;
         } else if(this.caught <= this.target / 8 << 1) {
            this.scrollStep = 9;
         } else if(this.caught <= this.target / 8 * 3) {
            this.scrollStep = 12;
         } else if(this.caught <= this.target / 8 * 5) {
            this.scrollStep = 18;
         } else if(this.caught <= this.target / 8 * 7) {
            this.scrollStep = 24;
         } else {
            this.scrollStep = 36;
         }
      } else {
         this.scroll = this.scroll + this.scrollStep;
      }

      this.player.draw(graphics);
      // Frames cycle 0, 1, 2 on each render. The action is set back to 6 after drawing, so a
      // sideways pose set by a move shows for one frame.
      if(this.player.getFrame() < 2) {
         this.player.nextFrame();
      } else {
         this.player.setFrame((byte)0);
      }

      if(this.player.getAction() != 6) {
         this.player.setAction(6);
      }

      for(int i = 0; i < this.visibleCount; ++i) {
         this.sprites[i].draw(graphics);
      }

      for(int i = 0; i < this.visibleCount; ++i) {
         if(this.sprites[i].getFrame() < 2) {
            this.sprites[i].nextFrame();
         } else {
            this.sprites[i].setFrame((byte)0);
         }
      }

      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * The font image is cut into eighths to draw the labels in three rows above the bottom edge.
    * Beside them go the level, the falls still needed (target - caught), the score and the best
    * score.
    */
   public final void renderHud(Graphics graphics) {
      graphics.setFont(Config.font);
      graphics.drawRegion(Assets.images[0], 120, 0, 120, 85, 2, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawRegion(Assets.images[0], 193, 28, 33, 57, 0, 103, 320, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(this.dialogImage, 9, 320 - this.dialogImage.getHeight(), 0);
      graphics.setColor(100, 100, 255);
      graphics.drawRegion(this.fontImage, 0, 0, this.fontImage.getWidth() / 8, this.fontImage.getHeight(), 0, 15, 315 - this.fontImage.getHeight() * 3, 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8, 0, this.fontImage.getWidth() / 8, this.fontImage.getHeight(), 0, 15 + this.fontImage.getWidth() / 8 * 3, 315 - this.fontImage.getHeight() * 3, 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8 << 1, 0, this.fontImage.getWidth() / 8 << 1, this.fontImage.getHeight(), 0, 15, 315 - (this.fontImage.getHeight() << 1), 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8 * 6, 0, this.fontImage.getWidth() / 8 << 1, this.fontImage.getHeight(), 0, 15 + (this.fontImage.getWidth() / 8 << 1), 315 - (this.fontImage.getHeight() << 1), 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8 << 2, 0, this.fontImage.getWidth() / 8 << 2, this.fontImage.getHeight(), 0, 15, 315 - this.fontImage.getHeight(), 0);
      GameUtil.drawNumber(graphics, new StringBuffer().append(this.level).toString(), this.numberImage, 22 + this.fontImage.getWidth() / 8, 315 - this.fontImage.getHeight() * 3);
      GameUtil.drawNumber(graphics, new StringBuffer().append(this.target - this.caught).toString(), this.numberImage, 15 + (this.fontImage.getWidth() / 8 << 2), 315 - this.fontImage.getHeight() * 3);
      // scores are shown with a trailing zero
      GameUtil.drawNumber(graphics, new StringBuffer().append(this.score).append("0").toString(), this.numberImage, 15 + (this.fontImage.getWidth() / 8 << 2), 315 - (this.fontImage.getHeight() << 1));
      GameUtil.drawNumber(graphics, new StringBuffer().append(this.records[4]).append("0").toString(), this.numberImage, 15 + (this.fontImage.getWidth() / 8 << 2), 315 - this.fontImage.getHeight());
      graphics.setClip(0, 0, 240, 320);
   }

   public final void update() {
      // Each visible animal falls by speed + bonus. Once it passes y 220 it scores and respawns
      // above the field. Sprites 0 to 2 respawn at the player's x, so some of them always come
      // down on the player.
      for(int i = 0; i < this.visibleCount; ++i) {
         this.sprites[i].setY(this.sprites[i].getY() + this.speed + this.bonus);
         if(this.sprites[i].getY() >= 220) {
            ++this.caught;
            ++this.score;
            this.sprites[i].setY(GameUtil.randomInt(-200, -30));
            this.sprites[i].setX(120 + 30 * GameUtil.randomInt(-3, 3));
            if(i < 3) {
               this.sprites[i].setX(this.player.getX());
            }
         }
      }

      // push apart sprites that overlap
      for(int i = 0; i < this.visibleCount; ++i) {
         for(int other = 0; other < this.visibleCount; ++other) {
            if(Math.abs(this.sprites[i].getX() - this.sprites[other].getX()) < 30 && i != other && Math.abs(this.sprites[i].getY() - this.sprites[other].getY()) < 50) {
               this.sprites[other].setY(this.sprites[other].getY() - 150);
            }
         }
      }

      // This repeats the held move every tick, clamped to x 30 to 210, just as in onKey.
      switch(this.pendingKey) {
      case -4:
      case 54: {
         int newX;
         if((newX = this.player.getX() + 5) <= 210) {
            this.player.setX(newX);
            this.player.setAction(7);
            this.player.setFrame((byte)1);
         }
         break;
      }
      case -3:
      case 52: {
         int newX;
         if((newX = this.player.getX() - 5) >= 30) {
            this.player.setX(newX);
            this.player.setAction(5);
            this.player.setFrame((byte)1);
         }
         break;
      }
      }

      // With target 16: caught below 2 gives bonus 0, up to 6 gives 1, up to 10 gives 2, and
      // beyond that 3.
      if(this.caught < this.target / 8) {
         this.bonus = 0;
      } else if(this.caught <= this.target / 8 * 3) {
         this.bonus = 1;
      } else if(this.caught <= this.target / 8 * 5) {
         this.bonus = 2;
      } else {
         this.bonus = 3;
      }

      if(this.caught >= this.target) {
         if(this.singleRound) {
            this.won = true;
            // startTime is turned into elapsed milliseconds. The return skips the collision check
            // on the winning tick.
            this.startTime = System.currentTimeMillis() - this.startTime;
            System.out.println("You Win!");
            GameCanvas.instance.dirty = true;
            GameScreen.showMenu = true;
            return;
         } else {
            // Manual run level-up. Speed grows by one and visibleCount grows every three levels.
            // reset then clears caught, and because level is now above 1 the score is kept. The
            // record is saved after each level.
            ++this.speed;
            ++this.level;
            this.bonus = 0;
            if(this.level > 3 && this.level <= 6) {
               this.visibleCount = 7;
            } else if(this.level > 6 && this.level <= 9) {
               this.visibleCount = 8;
            } else if(this.level > 9 && this.level <= 12) {
               this.visibleCount = 9;
            } else if(this.level > 12 && this.level <= 15) {
               this.visibleCount = 10;
            } else if(this.level > 15) {
               this.visibleCount = 11;
            }

            GameScreen.showMenu = true;
            this.reset();
            if(!this.singleRound) {
               this.saveRecord();
            }
         }
      }

      boolean hit = false;
      for(int i = 0; i < this.visibleCount; ++i) {
         if(this.player.intersects(this.sprites[i])) {
            hit = true;
            break;
         }
      }

      if(hit) {
         this.gameOver();
      }

   }

   public final boolean isWon() {
      return this.won;
   }

   /**
    * Ends the round as a loss. over makes onKey ignore further keys, showSettings stops GameMenu
    * from updating, and a manual run saves its best score.
    */
   private void gameOver() {
      this.startTime = System.currentTimeMillis() - this.startTime;
      this.over = true;
      GameCanvas.instance.dirty = true;
      GameScreen.showSettings = true;
      System.out.println("gameOver");
      this.won = false;
      if(!this.singleRound) {
         this.saveRecord();
      }

   }

   public final void onKey(int key) {
      if(!this.over) {
         this.pendingKey = key;
         switch(key) {
         case -7:
         case 22:
            this.gameOver();
            break;
         case -4:
         case 54: {
            int newX;
            if((newX = this.player.getX() + 5) <= 210) {
               this.player.setX(newX);
               this.player.setAction(7);
               this.player.setFrame((byte)1);
            }
            break;
         }
         case -3:
         case 52: {
            int newX;
            if((newX = this.player.getX() - 5) >= 30) {
               this.player.setX(newX);
               this.player.setAction(5);
               this.player.setFrame((byte)1);
            }
            break;
         }
         }

      }
   }

   public final void resetKey() {
      this.pendingKey = -5;
   }

   public final void setManualMode(int mode) {
      this.singleRound = false;
   }

   private void saveRecord() {
      RecordStore store = new RecordStore();
      // Slot 4 keeps the larger of the stored best and this run's score, and the whole table is
      // written back.
      if(this.records[4] < this.score) {
         this.records[4] = this.score;
      }

      store.writeScores(this.records);
   }

   public final void onPointerPressed(int x, int y) {
      // A touch on the left half of the screen moves left and one on the right half moves right,
      // through the same path as the keys.
      if(x < 120) {
         this.onKey(-3);
      } else {
         this.onKey(-4);
      }

   }

   public final void onPointerReleased(int x, int y) {
      this.pendingKey = -5;
   }
}
