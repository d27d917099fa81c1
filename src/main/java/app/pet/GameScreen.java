/*
 * Runs one level of the pet game: loadLevel resets shared state and loads the stage, camera and
 * level script, update advances logic each frame, render draws it, and keyPressed routes input. A
 * level passes through map mode, where the stage owns drawing and keys, then a title slide-in,
 * then a guided tour (state 0) that walks the camera through Levels.current.steps, and finally
 * play (state 1), where the camera follows Cleanup.posX/posY and collisions run. Entities live in
 * static Vectors, and static flags such as showMenu, isMapMode, isBusy and isLoadingMap are shared
 * with other classes. loadLevel must run before update or render, because it sets the dialog and
 * the title images.
 */
package app.pet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameMenu;
import unnamed.GameUtil;

public final class GameScreen {
   /**
    * While set, update does nothing past its first check. If it is set outside map mode, update
    * first loads stage 10 and switches back to map mode.
    */
   public static boolean isBusy = false;
   private Image titleImage;
   private Image slideImage;
   /**
    * The slide image's centre x. It starts off screen and moves 20 px per frame until it reaches
    * 120, which takes 12 frames from -120.
    */
   private int slideX = -120;
   /**
    * Width of the clip that reveals the level title. It starts growing by 20 px per frame only
    * after the slide image has arrived.
    */
   private int slideClipWidth = 1;
   private boolean introPlaying = true;
   /**
    * Selects which of the ten equal-height bands of the title strip is shown during the intro.
    */
   private int levelIndex = 0;
   public static boolean showMenu = false;
   public static boolean showSettings = false;
   public static boolean isLoadingMap = false;
   /**
    * When true, render draws the stage instead of the world, and keyPressed hands every key to the
    * stage.
    */
   public static boolean isMapMode = true;
   public static int defaultLevel = 0;
   public static boolean hasDialog = false;
   private boolean isShaking = false;
   /**
    * Frames of shake left. startShake sets it to 2, so its starting value here only matters if a
    * shake begins without startShake.
    */
   private int shakeTimer = 20;
   private int shakeOriginX;
   private int shakeOriginY;
   /**
    * Counts play frames and wraps at 600. render uses it to blank the screen every fifth frame
    * during the armour flash.
    */
   private static int frameCounter = 0;
   private Camera camera;
   private Cleanup player;
   /**
    * These lists are static and shared with the entity classes. Every loop here walks them from
    * the end, so removing the current element does not skip the next one.
    */
   public static Vector enemies = new Vector(5, 3);
   public static Vector turrets = new Vector(10, 10);
   public static Vector shots = new Vector(50, 20);
   public static Vector missiles = new Vector(10, 10);
   public static Vector traps = new Vector(3, 3);
   public static Vector pickups = new Vector(10, 5);
   public static Vector smokes = new Vector(2, 2);
   public static Vector effects = new Vector(2);
   public static Vector sparks = new Vector(8);
   /**
    * 0 while the guided tour runs and 1 once every step has been confirmed. In state 1 the camera
    * tracks the player and game logic runs.
    */
   public int state = 0;
   /**
    * Row into Levels.current.steps and Levels.current.texts for the current tour step.
    */
   private int stepIndex = 0;
   private boolean helpShown = false;
   Stage stage;
   private TutorialBox dialog;
   /**
    * Set by moveCamera when the camera has reached the current tour target. A confirm key is
    * ignored until then.
    */
   boolean canAdvance = false;
   /**
    * The intro lasts this many rendered frames, and the value is restored to 40 once the intro
    * ends.
    */
   private int introTimer = 40;
   /**
    * Screen offsets of the three HUD pickup slots. The y values are relative to the top of
    * hudImages[0], which is drawn at the bottom of the screen.
    */
   private int[][] slotPositions = new int[][]{{67, 28}, {79, 28}, {73, 40}};

   public GameScreen() {
      this.camera = new Camera();
      this.player = new Cleanup();
      this.stage = new Stage();
   }

   /**
    * Resumes at the saved level when the record store holds any userLevel records, and otherwise
    * starts at level 0.
    */
   public final void startNewGame() {
      RecordStore r;
      if ((r = new RecordStore()).countRecords(r.userLevel) != 0) {
         this.loadLevel(r.getLevel());
      } else {
         this.loadLevel(0);
      }
   }

   /**
    * Only levels 0 to 9 are loaded. For 10 or more, the player state is cleared and nothing else
    * changes, so flags and lists keep their previous values.
    */
   public final void loadLevel(int i) {
      this.player.clearState();
      if (i >= 10) {
         System.out.println("通关");
      } else {
         // The cache is released before the new stage loads. isBusy is cleared, and the intro
         // fields are reset so the slide-in replays.
         Assets.releaseCache();

         isBusy = false;
         GameCanvas.transitioning = true;
         this.introPlaying = true;
         this.slideX = -120;
         this.slideClipWidth = 1;
         this.levelIndex = i;
         this.stage.load(i);
         // Level 0 is the tutorial, with a dialog and pet level 1. Any other level uses its index
         // as the pet level, so level 1 also plays at pet level 1.
         if (i == 0) {
            hasDialog = true;
            Cleanup.level = 1;
         } else {
            hasDialog = false;
            Cleanup.level = i;
            Levels.current.setAutoAdvance(true);
         }

         // Every load starts in map mode at tour step 0, with the help bubble hidden and advancing
         // blocked until the camera reaches the first target.
         isMapMode = true;
         this.state = 0;
         this.stepIndex = 0;
         this.helpShown = false;
         this.canAdvance = false;
         if (i != 0) {
            this.player.setupLevel(i);
         } else {
            this.player.setupLevel(0);
         }

         this.camera.setLevel(i);
         Levels.current.load(i);
         // Both images are set to null when the intro ends, so they are loaded again on each
         // level.
         if (this.titleImage == null) {
            this.titleImage = Assets.loadSlideStrip();
         }

         if (this.slideImage == null) {
            this.slideImage = Assets.loadTitleImage();
         }

         // Only level 0 creates a TutorialBox, and level 1 drops the dialog. Later levels keep the
         // previous reference, but hasDialog is false for them, so it is not used.
         switch(i) {
         case 0:
            this.dialog = new TutorialBox(this, this.player);
            return;
         case 1:
            this.dialog = null;
            break;
         default:
            break;
         }
      }
   }

   /**
    * Moves the camera at most 30 px per axis per call toward the offset that puts the world point
    * (x, y) at screen point (120, 118). canAdvance becomes true only when both axes match
    * exactly. For a target x of 200 the goal is -80, and from 0 the camera goes -30, -60, then
    * -80, where the clamp stops it. While the menu is shown nothing moves and canAdvance keeps its
    * old value.
    */
   private void moveCamera(int x, int y) {
      if (showMenu) {
         return;
      }
      if (Camera.cameraX < 120 - x) {
         Camera.cameraX = Math.min(Camera.cameraX += 30, 120 - x);
      } else {
         Camera.cameraX = Math.max(Camera.cameraX -= 30, 120 - x);
      }

      if (Camera.cameraY < 118 - y) {
         Camera.cameraY = Math.min(Camera.cameraY += 30, 118 - y);
      } else {
         Camera.cameraY = Math.max(Camera.cameraY -= 30, 118 - y);
      }

      if (Camera.cameraX == 120 - x && Camera.cameraY == 118 - y) {
         this.canAdvance = true;
      } else {
         this.canAdvance = false;
      }

   }

   /**
    * Clears the 240x320 screen to the level colour and draws up to three background layers. It
    * then draws exactly one mode: map mode, the intro slide, or the world. While the intro is
    * pending but a transition or the menu is active, the world branch is drawn.
    */
   public final void render(Graphics graphics1) {
      graphics1.setColor(Camera.backgroundColor);
      graphics1.fillRect(0, 0, 240, 320);
      if (Camera.bgFar != null) {
         this.camera.drawLayer(Camera.bgFar, graphics1, Camera.bgOffsets);
      }

      if (Camera.bgMid != null) {
         this.camera.drawLayer(Camera.bgMid, graphics1, Camera.bgOffsets);
      }

      if (Camera.bgNear != null) {
         this.camera.drawLayer(Camera.bgNear, graphics1, Camera.bgOffsets, 1, 1);
      }

      if (isMapMode) {
         this.player.playAnim(2);
         this.renderHud(graphics1);
         this.stage.render(graphics1);
         renderMenu(graphics1);
      } else if (this.introPlaying && !GameCanvas.transitioning && !showMenu) {
         // The slide image is drawn with anchor 3 (HCENTER|VCENTER), centred vertically at y 118.
         this.slideX += 20;
         if (this.slideX >= 120) {
            this.slideX = 120;
         }

         graphics1.drawImage(this.slideImage, this.slideX, 118, 3);
         if (this.slideX >= 120) {
            this.slideClipWidth += 20;
            if (this.slideClipWidth >= this.titleImage.getWidth()) {
               this.slideClipWidth = this.titleImage.getWidth();
            }

            // The strip holds ten bands of height h. The strip is shifted up by levelIndex*h and
            // clipped to one band centred on y 118. For example, a 300 px strip gives h = 30, and
            // level 2 is drawn at y 118-60-15 = 43, so the clip from 103 to 133 shows strip rows
            // 60 to 90. The `240 - w >> 1` form parses as (240 - w) / 2 because shift binds looser
            // than minus.
            int h = this.titleImage.getHeight() / 10;
            graphics1.setClip(240 - this.titleImage.getWidth() >> 1, 118 - (h >> 1), this.slideClipWidth, h);
            graphics1.drawImage(this.titleImage, 240 - this.titleImage.getWidth() >> 1, 118 - this.levelIndex * h - (h >> 1), 0);
            graphics1.setClip(0, 0, 240, 320);
         }

         // After 40 intro frames the game music starts and both title images are released.
         --this.introTimer;
         if (this.introTimer <= 0) {
            this.introPlaying = false;
            Config.musicPlayer.play("/mid/game.mid");
            this.introTimer = 40;
            this.titleImage = null;
            this.slideImage = null;
            System.gc();
         }

         this.renderHud(graphics1);
      } else {
         int i;
         // Each entity is drawn only when a box around its screen position overlaps the screen.
         // Half-sizes are 50 px for enemies, 30 for turrets, 10 for shots, 5 for pickups and
         // missiles, and 15 for traps.
         for(i = enemies.size() - 1; i >= 0; --i) {
            Enemy e;
            if (GameUtil.rectsOverlap((e = (Enemy)enemies.elementAt(i)).position.x + Camera.cameraX - 50, Camera.cameraY + e.position.y - 50, 100, 100, 0, 0, 240, 320)) {
               e.draw(graphics1);
            }
         }

         for(i = turrets.size() - 1; i >= 0; --i) {
            Turret t;
            if (GameUtil.rectsOverlap((t = (Turret)turrets.elementAt(i)).bounds.x + Camera.cameraX - 30, Camera.cameraY + t.bounds.y - 30, 60, 60, 0, 0, 240, 320)) {
               t.draw(graphics1);
            }
         }

         for(i = shots.size() - 1; i >= 0; --i) {
            Projectile s;
            if (GameUtil.rectsOverlap((s = (Projectile)shots.elementAt(i)).sprite.x + Camera.cameraX - 10, Camera.cameraY + s.sprite.y - 10, 20, 20, 0, 0, 240, 320)) {
               s.draw(graphics1);
            }
         }

         for(i = pickups.size() - 1; i >= 0; --i) {
            Pickup p;
            if ((p = (Pickup)pickups.elementAt(i)).sprite != null && GameUtil.rectsOverlap(p.sprite.x + Camera.cameraX - 5, Camera.cameraY + p.sprite.y - 5, 10, 10, 0, 0, 240, 320)) {
               p.draw(graphics1);
            }
         }

         // Smokes are drawn without culling. When a smoke's animation reaches its last frame it is
         // removed, and it spawns a type 10 projectile at its spot unless a map is loading.
         for(i = smokes.size() - 1; i >= 0; --i) {
            Smoke s;
            s = (Smoke)smokes.elementAt(i);
            s.sprite.draw(graphics1, s.x + Camera.cameraX, s.y + Camera.cameraY);
            s.sprite.nextFrame();
            if (s.sprite.getFrame() >= s.sprite.getFrameCount() - 1) {
               smokes.removeElement(s);
               if (!isLoadingMap) {
                  Projectile.spawn(10, s.x, s.y, 0);
               }

               System.out.println("烟花结束，释放粒子:");
            }
         }

         // Missiles and traps advance their animation only while on screen, so an off-screen one
         // resumes where it stopped.
         for(i = missiles.size() - 1; i >= 0; --i) {
            Missile m;
            if (GameUtil.rectsOverlap((m = (Missile)missiles.elementAt(i)).sprite.x + Camera.cameraX - 5, Camera.cameraY + m.sprite.y - 5, 10, 10, 0, 0, 240, 320)) {
               m.sprite.draw(graphics1, m.sprite.x + Camera.cameraX, m.sprite.y + Camera.cameraY);
               m.sprite.nextFrame();
            }
         }

         for(i = traps.size() - 1; i >= 0; --i) {
            Trap tr;
            if (GameUtil.rectsOverlap((tr = (Trap)traps.elementAt(i)).sprite.x + Camera.cameraX - 15, Camera.cameraY + tr.sprite.y - 15, 30, 30, 0, 0, 240, 320)) {
               tr.sprite.draw(graphics1, tr.sprite.x + Camera.cameraX, tr.sprite.y + Camera.cameraY);
               tr.sprite.nextFrame();
            }
         }

         // while the armor flash is on, every fifth frame blanks the screen white
         if (!this.player.armorBroken || frameCounter % 5 != 0 || !this.player.armorHit) {
            this.player.render(graphics1);

            // Effects are removed 2000 ms after their start time and keep animating until then.
            for(i = effects.size() - 1; i >= 0; --i) {
               TimedEffect ef;
               ef = (TimedEffect)effects.elementAt(i);
               ef.sprite.draw(graphics1);
               ef.sprite.nextFrame();
               if (System.currentTimeMillis() - ef.startTime > 2000L) {
                  effects.removeElement(ef);
               }
            }

            // Sparks move every frame and are removed once more than 150 px from the player's
            // position.
            for(i = sparks.size() - 1; i >= 0; --i) {
               Spark sp;
               sp = (Spark)sparks.elementAt(i);
               sp.update();
               sp.sprite.nextFrame();
               sp.sprite.draw(graphics1, sp.sprite.x + Camera.cameraX, sp.sprite.y + Camera.cameraY);
               System.out.println("sharp:" + (sp.sprite.x + Camera.cameraX) + "," + (sp.sprite.y + Camera.cameraY));
               if (GameUtil.distance(sp.sprite.x, sp.sprite.y, Cleanup.posX, Cleanup.posY) > 150) {
                  sparks.removeElement(sp);
                  System.out.println("删除掉");
               }
            }
         } else {
            graphics1.setColor(255, 255, 255);
            graphics1.fillRect(0, 0, 240, 320);
         }

         if (hasDialog) {
            this.dialog.render(graphics1);
            renderMenu(graphics1);
         }

         // During the tour, column 0 of the step selects the list to search (1 enemies, 2 turrets,
         // 3 pickups) and column 1 the type. The camera heads for the last matching entry, found
         // by scanning from the end. With no match, the camera stays put and canAdvance keeps its
         // value.
         if (this.state == 0) {
            switch(Levels.current.steps[this.stepIndex][0]) {
            case 1:
               for(i = enemies.size() - 1; i >= 0; --i) {
                  Enemy en;
                  if ((en = (Enemy)enemies.elementAt(i)).type == Levels.current.steps[this.stepIndex][1]) {
                     this.moveCamera(en.position.x, en.position.y);
                     break;
                  }
               }
               break;
            case 2:
               for(i = turrets.size() - 1; i >= 0; --i) {
                  Pickup t;
                  if ((t = (Pickup)turrets.elementAt(i)).type == Levels.current.steps[this.stepIndex][1]) {
                     this.moveCamera(t.target.x, t.target.y);
                     break;
                  }
               }
               break;
            case 3:
               for(i = pickups.size() - 1; i >= 0; --i) {
                  Pickup p;
                  if ((p = (Pickup)pickups.elementAt(i)).type == Levels.current.steps[this.stepIndex][1]) {
                     this.moveCamera(p.sprite.x, p.sprite.y);
                     break;
                  }
               }
               break;
            default:
               break;
            }

            // The marker is drawn at (120, 118), the screen point where moveCamera places the
            // target.
            Assets.getMarker().draw(graphics1, 120, 118);
            Assets.getMarker().nextFrame();
            if (this.helpShown) {
               this.renderDialog(graphics1);
            }
         }

         this.renderHud(graphics1);
         graphics1.setColor(255, 255, 255);
         // The menu label sits two character widths from the right edge, on the bottom text line.
         graphics1.drawString("菜单", 240 - (Config.charWidth << 1), 320 - Config.lineHeight, 0);
         renderMenu(graphics1);
      }
   }

   /**
    * Plays the intro sprite over the whole screen while showMenu is set. On its last frame the
    * menu closes, a transition starts if a sub-screen is open, and a dirty canvas sends GameMenu
    * to state 2 and clears the dirty flag. While hidden, the sprite is reset each call so the next
    * opening starts from its first frame.
    */
   public static void renderMenu(Graphics graphics1) {
      if (showMenu) {
         Assets.getIntroSprite().draw(graphics1, 0, 0);
         Assets.getIntroSprite().nextFrame();
         if (Assets.getIntroSprite().isFinished()) {
            showMenu = false;
            if (GameCanvas.instance.inSubScreen) {
               GameCanvas.transitioning = true;
            }

            if (GameCanvas.instance.dirty) {
               GameMenu.INSTANCE.setState(2);
               GameCanvas.instance.dirty = false;
            }

            Assets.getIntroSprite().setPlayMode(0);
         }
      } else {
         Assets.resetIntro();
      }

   }

   /**
    * Mirrors renderMenu for showSettings, using the outro sprite and resetOutro.
    */
   public static void renderSettings(Graphics graphics1) {
      if (showSettings) {
         Assets.getOutroSprite().draw(graphics1, 0, 0);
         Assets.getOutroSprite().nextFrame();
         if (Assets.getOutroSprite().isFinished()) {
            showSettings = false;
            if (GameCanvas.instance.inSubScreen) {
               GameCanvas.transitioning = true;
            }

            if (GameCanvas.instance.dirty) {
               GameMenu.INSTANCE.setState(2);
               GameCanvas.instance.dirty = false;
            }

            Assets.getOutroSprite().setPlayMode(0);
            return;
         }
      } else {
         Assets.resetOutro();
      }

   }

   /**
    * Draws the tour help bubble: a 240x60 rounded box at y 139 with a tail down to (123, 228). The
    * title line is centred with anchor 17 (TOP|HCENTER). Config.font is set only after the title,
    * so the title uses whatever font was already active.
    */
   private void renderDialog(Graphics graphics1) {
      int c = graphics1.getColor();
      graphics1.setColor(13822463);
      graphics1.fillTriangle(60, 199, 120, 199, 123, 228);
      graphics1.setColor(13822463);
      graphics1.fillRoundRect(0, 139, 240, 60, 30, 30);
      graphics1.fillRoundRect(0, 139, 240, 60, 30, 30);
      graphics1.setColor(c);
      this.player.playAnim(2);
      String[] lines = Levels.current.texts[this.stepIndex];
      graphics1.setColor(0);
      int ty = 0;
      graphics1.drawString(lines[0], 120, 139 + ty++ * Config.lineHeight, 17);
      // The body wraps every maxChar characters. With charWidth 12, maxChar is 20, so a
      // 45-character text gives two full lines starting at x 0 and a 5-character last line centred
      // at (240-60)/2 = 90.
      int maxChar = 240 / Config.charWidth;
      graphics1.setFont(Config.font);
      String part;
      for(part = new String(lines[1]); part.length() > maxChar; ++ty) {
         graphics1.drawString(part.substring(0, maxChar), 240 - maxChar * Config.charWidth >> 1, 139 + Config.lineHeight * ty, 20);
         part = part.substring(maxChar);
      }

      graphics1.drawString(part, 240 - part.length() * Config.charWidth >> 1, 139 + Config.lineHeight * ty, 20);
      graphics1.setColor(0);
   }

   /**
    * Draws the bottom HUD: health bar, pet gauge, shield and fuel bars, pet level, pickup slots
    * and hint text. It restores the full-screen clip at the end, because the bars are drawn by
    * clipping.
    */
   public final void renderHud(Graphics graphics1) {
      int s2 = Assets.hudImages[0].getHeight();
      graphics1.drawImage(Assets.hudImages[0], 0, 320 - s2, 20);
      // A black bar covers the missing health on a 95 px track starting at x 33. At ratio 0.6, i =
      // 57, so black covers x 90 to 128.
      int i = (int)(95 * Cleanup.getHealthRatio());
      graphics1.setColor(0, 0, 0);
      graphics1.fillRoundRect(i + 33, 320 - s2 + 75, 95 - i, 3, 5, 5);
      Assets.hudImages[1].getWidth();
      Assets.hudImages[1].getHeight();
      if (!GameCanvas.instance.inSubScreen) {
         this.renderMinimap(graphics1);
      }

      s2 = Assets.hudImages[2].getWidth();
      i = Assets.hudImages[2].getHeight();
      // The shield and fuel bars are their images clipped to image width times ratio. The fuel
      // ratio is kept for the slot logic below.
      graphics1.setClip(22, 320 - i - 10 - 3, (int)(s2 * this.player.getShieldRatio()), i);
      graphics1.drawImage(Assets.hudImages[2], 22, 320 - i - 10 - 3, 20);
      s2 = Assets.hudImages[3].getWidth();
      i = Assets.hudImages[3].getHeight();
      double fuel;
      graphics1.setClip(22, 320 - i - 7 - 4, (int)(s2 * (fuel = this.player.getFuelRatio())), i);
      graphics1.drawImage(Assets.hudImages[3], 22, 320 - i - 7 - 4, 20);
      graphics1.setClip(0, 0, 240, 320);
      GameUtil.drawNumber(graphics1, String.valueOf(Cleanup.level), Assets.hudFont, 40, 274);
      int baseY = Assets.hudImages[0].getHeight();

      int i2;
      int empty;
      // Draws one empty-slot marker per free slot, filling slot 2 first and moving down. When fuel
      // is full, the pet's level decides instead: levels 1 to 3 draw slots 2 and 1, 4 to 6 draw
      // slot 2 only, 7 to 9 draw none, and any other level falls back to the per-slot marker.
      for(empty = 0; empty < 3 - this.player.pickupSlots.size(); ++empty) {
         if (fuel >= 1.0D) {
            if (Cleanup.level >= 1 && Cleanup.level <= 3) {
               graphics1.drawImage(Assets.hudImages[4], this.slotPositions[2][0] - 5, 320 - baseY + this.slotPositions[2][1] - 7, 20);
               graphics1.drawImage(Assets.hudImages[4], this.slotPositions[1][0] - 5, 320 - baseY + this.slotPositions[1][1] - 7, 20);
               break;
            }

            if (Cleanup.level > 3 && Cleanup.level <= 6) {
               graphics1.drawImage(Assets.hudImages[4], this.slotPositions[2][0] - 5, 320 - baseY + this.slotPositions[2][1] - 7, 20);
               break;
            }

            if (Cleanup.level > 6 && Cleanup.level <= 9) {
               break;
            }
         }

         i2 = 2 - empty;
         graphics1.drawImage(Assets.hudImages[4], this.slotPositions[i2][0] - 5, 320 - baseY + this.slotPositions[i2][1] - 7, 20);
      }

      // Collected pickups glide to their slot: 7 px per frame while more than 6 px away, then 1
      // px. From x 50 toward slot x 67 the steps are 57, 64, 65, 66, 67. px is sprite.x plus the
      // camera offset saved at collection, and the drawing uses this frame's pre-move position.
      for(empty = 0; empty < this.player.pickupSlots.size(); ++empty) {
         Pickup p;
         int px = (p = (Pickup)this.player.pickupSlots.elementAt(empty)).sprite.x + p.offsetX;
         int py = p.sprite.y + p.offsetY;
         i = this.slotPositions[empty][0];
         i2 = 320 - baseY + this.slotPositions[empty][1];
         int speed;
         if (px < i) {
            speed = Math.abs(i - px) > 6 ? 7 : 1;
            p.sprite.x += speed;
            if (px >= i) {
               px = i;
            }
         } else if (px > i) {
            speed = Math.abs(i - px) > 6 ? 7 : 1;
            p.sprite.x -= speed;
            if (px <= i) {
               px = i;
            }
         }

         if (py < i2) {
            speed = Math.abs(i2 - py) > 6 ? 7 : 1;
            p.sprite.y += speed;
            if (py >= i2) {
               py = i2;
            }
         } else if (py > i2) {
            speed = Math.abs(i2 - py) > 6 ? 7 : 1;
            p.sprite.y -= speed;
            if (py <= i2) {
               py = i2;
            }
         }

         graphics1.setClip(0, 0, 240, 320);
         p.sprite.nextFrame();
         p.sprite.draw(graphics1, px, py);
      }

      // The hint text is hidden while a sub-screen is open.
      graphics1.setFont(Config.font);
      if (!GameCanvas.instance.inSubScreen) {
         graphics1.setClip(0, 0, 240, 320);
         graphics1.drawString(Config.hintText, 120, 260, 17);
      }

      graphics1.setClip(0, 0, 240, 320);
   }

   /**
    * offsets has 12 entries indexed by Config.petType, so difficulty must lie in 0 to 11.
    */
   protected final void renderMinimap(Graphics graphics1) {
      int baseY = Assets.hudImages[0].getHeight();
      int[][] offsets = new int[][]{
         {185, 320 - baseY + 33}, {185, 320 - baseY + 45}, {183, 320 - baseY + 38}, {189, 320 - baseY + 30}, 
         {189, 320 - baseY + 50}, {195, 320 - baseY + 30}, {181, 320 - baseY + 32}, {185, 320 - baseY + 25}, 
         {185, 320 - baseY + 25}, {175, 320 - baseY + 45}, {183, 320 - baseY + 45}, {200, 320 - baseY + 26}
      };
      // The gauge advances one frame, is drawn inside hudImages[1] at the per-pet offset plus 10
      // px in x, and then the player's finishFrame runs.
      this.player.gauge.nextFrame();
      int height = Assets.hudImages[1].getHeight();
      graphics1.drawImage(Assets.hudImages[1], 170, 320 - height - 8, 20);
      this.player.gauge.draw(graphics1, offsets[Config.petType][0] + 10, offsets[Config.petType][1]);
      this.player.finishFrame();
   }

   /**
    * The early returns define priority: an open menu, isBusy, the intro and an active dialog each
    * stop the frame. In state 0 only the pet animation runs. In play, the camera is re-centred on
    * the player each frame before any shake or logic.
    */
   public final void update() {
      if (showMenu) {
         return;
      } else {
         if (isBusy && !isMapMode) {
            this.stage.load(10);
            isMapMode = true;
            this.player.playAnim(2);
         }

         if (isBusy) {
            return;
         } else if (this.introPlaying) {
            return;
         } else {
            if (hasDialog) {
               this.dialog.update();
               if (this.dialog != null && this.dialog.active) {
                  return;
               }
            }

            if (this.state == 0) {
               this.player.playAnim(2);
            } else {
               Camera.cameraX = 120 - Cleanup.posX;
               Camera.cameraY = 118 - Cleanup.posY;
               // A shake jitters the camera by GameUtil.randomInt(-5, 5) on each axis for
               // shakeTimer frames, then restores the camera captured by startShake. No game logic
               // runs and frameCounter does not advance while shaking.
               if (this.isShaking) {
                  --this.shakeTimer;
                  Camera.cameraX += GameUtil.randomInt(-5, 5);
                  Camera.cameraY += GameUtil.randomInt(-5, 5);
                  if (this.shakeTimer <= 0) {
                     this.isShaking = false;
                     Camera.cameraX = this.shakeOriginX;
                     Camera.cameraY = this.shakeOriginY;
                  }

               } else {
                  ++frameCounter;
                  if (frameCounter >= 600) {
                     frameCounter = 0;
                  }

                  // Loading a map pins the camera at 0 and the player at (120, 118). Each frame
                  // that GameUtil.chance(20, 100) succeeds adds a smoke at random coordinates.
                  if (!isLoadingMap) {
                     int i1;
                     Turret t;
                     Enemy e;
                     // Enemy-turret contact is checked only for on-screen enemies. Any exception
                     // is printed and the rest of the frame still runs.
                     try {
                        for(i1 = enemies.size() - 1; i1 >= 0; --i1) {
                           if (GameUtil.rectsOverlap((e = (Enemy)enemies.elementAt(i1)).position.x + Camera.cameraX - 50, Camera.cameraY + e.position.y - 50, 100, 100, 0, 0, 240, 320)) {
                              for(int j = turrets.size() - 1; j >= 0; --j) {
                                 if (e.touches((t = (Turret)turrets.elementAt(j)).bounds)) {
                                    t.onEnemyContact(e);
                                 }
                              }
                           }
                        }
                     } catch (Exception ex) {
                        ex.printStackTrace();
                     }

                     Pickup p;
                     for(i1 = turrets.size() - 1; i1 >= 0; --i1) {
                        (t = (Turret)turrets.elementAt(i1)).update();
                     }

                     // i1 counts type 7 pickups applied to on-screen turrets. With none, noTarget
                     // becomes true, which is what lets updateHits ram turrets later this frame.
                     i1 = 0;

                     int j;
                     for(j = turrets.size() - 1; j >= 0; --j) {
                        if (GameUtil.rectsOverlap((t = (Turret)turrets.elementAt(j)).bounds.x + Camera.cameraX - 30, Camera.cameraY + t.bounds.y - 30, 60, 60, 0, 0, 240, 320)) {
                           for(int k = this.player.pickupSlots.size() - 1; k >= 0; --k) {
                              (p = (Pickup)this.player.pickupSlots.elementAt(k)).applyTo(t, this.player);
                              if (p.type == 7) {
                                 ++i1;
                              }
                           }
                        }
                     }

                     if (i1 == 0) {
                        this.player.noTarget = true;
                     } else {
                        this.player.noTarget = false;
                     }

                     Spark sp;
                     // A spark touching an on-screen turret is consumed and deals 100 damage.
                     for(j = turrets.size() - 1; j >= 0; --j) {
                        if (GameUtil.rectsOverlap((t = (Turret)turrets.elementAt(j)).bounds.x + Camera.cameraX - 30, Camera.cameraY + t.bounds.y - 30, 60, 60, 0, 0, 240, 320)) {
                           for(i1 = sparks.size() - 1; i1 >= 0; --i1) {
                              if ((sp = (Spark)sparks.elementAt(i1)).sprite.intersects(t.bounds)) {
                                 sparks.removeElement(sp);
                                 t.applyDamage(100);
                              }
                           }
                        }
                     }

                     if (Config.evolutionPath == 1) {
                        Missile m;
                        Trap tr;
                        if (Config.evolutionPath == 1) {
                           // A missile touching the player gives 10 energy, plus 1 score outside
                           // hard mode.
                           for(j = missiles.size() - 1; j >= 0; --j) {
                              if ((m = (Missile)missiles.elementAt(j)).sprite.intersects(this.player.playerSprite)) {
                                 Cleanup.energy += 10;
                                 if (!Cleanup.hardMode) {
                                    Cleanup.score += 1;
                                 }

                                 missiles.removeElement(m);
                              }
                           }

                           // While a trap is active, energy grows by twice bonusPower every 500 ms.
                           // Charge grows by 2 per frame and is capped at 60.
                           if (Cleanup.activeTrap != null) {
                              tr = Cleanup.activeTrap;
                              if (System.currentTimeMillis() - tr.lastTickTime > 500L) {
                                 Cleanup.energy += Cleanup.bonusPower << 1;
                                 tr.lastTickTime = System.currentTimeMillis();
                              }

                              Cleanup.charge += 2;
                              if (Cleanup.charge >= 60) {
                                 Cleanup.charge = 60;
                              }

                              if (GameUtil.randomInt(0, 50) == 10) {
                                 effects.addElement(new TimedEffect(1, this.player.playerSprite.x + 40, this.player.playerSprite.y));
                                 Cleanup.score += Cleanup.bonus();
                              }
                           } else {
                              boolean touching;
                              boolean canTrigger;
                              // The trap timestamps are refreshed on every frame unless the trap
                              // is touching and was refreshed under 300 ms ago. So with frames at
                              // t 0 (no contact), 50 and 300 (contact), t 50 is blocked and t 300
                              // fires. Contact that lasts therefore fires once every 300 ms, as
                              // long as Cleanup.activeTrap stays null.
                              for(j = traps.size() - 1; j >= 0; --j) {
                                 tr = (Trap)traps.elementAt(j);
                                 // a trap touched again within 300 ms does not fire
                                 if ((touching = tr.sprite.intersects(this.player.playerSprite)) && System.currentTimeMillis() - tr.lastTriggerTime < 300L) {
                                    System.out.println("   " + System.currentTimeMillis() + "  " + tr.lastTriggerTime);
                                    canTrigger = false;
                                 } else {
                                    tr.lastTriggerTime = System.currentTimeMillis();
                                    tr.lastTickTime = System.currentTimeMillis();
                                    canTrigger = touching;
                                 }

                                 // While the player is held by a type 1 enemy, break skips the
                                 // remaining traps for this frame.
                                 if (canTrigger) {
                                    if (this.player.currentEnemy != null) {
                                       i1 = this.player.currentEnemy.type;
                                       this.player.getClass();
                                       if (i1 == 1) {
                                          break;
                                       }
                                    }

                                    tr.sprite.setAction(1);
                                    Cleanup.trapX = tr.sprite.x;
                                    Cleanup.trapY = tr.sprite.y;
                                    this.player.collect(tr);
                                 }
                              }
                           }
                        }
                     }

                     // updateHits runs after noTarget is set above. Enemy triggers run before
                     // projectiles and collectibles, and the level and player ticks come last.
                     this.updateHits();
                     this.checkEnemyTriggers();
                     this.updateProjectiles();
                     this.updateCollectibles();
                     Levels.current.tick();
                     this.player.tick();
                  } else {
                     Camera.cameraX = 0;
                     Camera.cameraY = 0;
                     Cleanup.posX = 120;
                     Cleanup.posY = 118;
                     this.player.setAction(0);
                     this.player.playerSprite.setPosition(Cleanup.posX, Cleanup.posY);
                     if (GameUtil.chance(20, 100)) {
                        smokes.addElement(Smoke.create(GameUtil.randomInt(0, 240), GameUtil.randomInt(0, 240)));
                     }

                  }
               }
            }
         }
      }
   }

   /**
    * Slot pickups of type 9, 11 and 20 log the player's position into ring buffers of 6, 6 and 8
    * entries, and their Vectors drop the oldest entry at those sizes. All three share
    * lastSlotTime, so logging one type delays the others by its own 1200, 2000 or 800 ms gap.
    */
   private void updateCollectibles() {
      for(int i = this.player.pickupSlots.size() - 1; i >= 0; --i) {
         Pickup pickup;
         if ((pickup = (Pickup)this.player.pickupSlots.elementAt(i)).type == 9 && System.currentTimeMillis() - this.player.lastSlotTime > 1200L) {
            if (Cleanup.recentHits.size() >= 6) {
               Cleanup.recentHits.removeElementAt(0);
            }

            Cleanup.recentHits.addElement(pickup);
            this.player.slotHistory[this.player.slotIndex][0] = Cleanup.posX;
            this.player.slotHistory[this.player.slotIndex][1] = Cleanup.posY;
            ++this.player.slotIndex;
            if (this.player.slotIndex >= 6) {
               this.player.slotIndex = 0;
            }

            this.player.lastSlotTime = System.currentTimeMillis();
         }

         if (pickup.type == 11 && System.currentTimeMillis() - this.player.lastSlotTime > 2000L) {
            if (Cleanup.recentCoins.size() >= 6) {
               Cleanup.recentCoins.removeElementAt(0);
            }

            Cleanup.recentCoins.addElement(pickup);
            this.player.coinPositions[this.player.coinIndex][0] = Cleanup.posX;
            this.player.coinPositions[this.player.coinIndex][1] = Cleanup.posY;
            ++this.player.coinIndex;
            if (this.player.coinIndex >= 6) {
               this.player.coinIndex = 0;
            }

            this.player.lastSlotTime = System.currentTimeMillis();
         }

         if (pickup.type == 20 && System.currentTimeMillis() - this.player.lastSlotTime > 800L) {
            if (Cleanup.recentSparks.size() >= 8) {
               Cleanup.recentSparks.removeElementAt(0);
            }

            Cleanup.recentSparks.addElement(pickup);
            this.player.sparkPositions[this.player.sparkIndex][0] = Cleanup.posX;
            this.player.sparkPositions[this.player.sparkIndex][1] = Cleanup.posY;
            ++this.player.sparkIndex;
            if (this.player.sparkIndex >= 8) {
               this.player.sparkIndex = 0;
            }

            this.player.lastSlotTime = System.currentTimeMillis();
         }
      }

      // World pickups are collected only at full fuel. The camera offset saved at collection lets
      // renderHud convert the sprite to screen coordinates.
      if (this.player.getFuelRatio() < 1.0D) {
         return;
      } else {
         for(int i = pickups.size() - 1; i >= 0; --i) {
            Pickup p;
            if (this.player.playerSprite.intersects((p = (Pickup)pickups.elementAt(i)).sprite)) {
               p.offsetX = Camera.cameraX;
               p.offsetY = Camera.cameraY;
               System.out.println("tool325");
               this.player.collect(p);
               pickups.removeElement(p);
            }
         }

      }
   }

   /**
    * A shot in state 2 waits until 700 ms after the static Projectile.spawnTime, and a shot in
    * state 0 is only updated. Other shots are removed once older than Projectile.lifetime, are
    * absorbed by a turret that is ready and was not hit in the last 100 ms, or else hit the
    * player.
    */
   private void updateProjectiles() {
      // the index is pulled back into range when removals shrink the list
      for(int i = shots.size() - 1; i >= 0 && (i < shots.size() || (i = shots.size() - 1) >= 0); --i) {
         Projectile p = (Projectile)shots.elementAt(i);
         if (p.state != 2 || System.currentTimeMillis() - Projectile.spawnTime >= 700L) {
            p.update();
            if (p.state != 0) {
               if (System.currentTimeMillis() - p.birthTime > Projectile.lifetime) {
                  shots.removeElement(p);
               }

               int j = turrets.size() - 1;
               while(true) {
                  if (j < 0) {
                     // The player can be hit at most once per 100 ms, and never on evolution path
                     // 1. A hit costs damage, counts a kill and removes the shot.
                     if (System.currentTimeMillis() - this.player.lastHitTime >= 100L && Config.evolutionPath != 1) {
                        if (p.sprite.intersects(this.player.playerSprite)) {
                           this.player.applyDamageTaken();
                           ++this.player.kills;
                           shots.removeElement(p);
                           break;
                        }

                        p.steer(this.player);
                        // A steered shot that reaches the player, within 5 px on both axes, is
                        // absorbed.
                        if (Math.abs(p.sprite.x - this.player.playerSprite.x) >= 5 || Math.abs(p.sprite.y - this.player.playerSprite.y) >= 5) {
                           break;
                        }

                        this.player.applyDamageTaken();
                        ++this.player.kills;
                        shots.removeElement(p);
                     }
                     break;
                  }

                  Turret t = (Turret)turrets.elementAt(j);
                  if (System.currentTimeMillis() - t.lastHitTime >= 100L && p.sprite.intersects(t.bounds) && t.isReady()) {
                     shots.removeElement(p);
                     break;
                  }

                  --j;
               }
            }
         }
      }

   }

   /**
    * Ramming needs cooldown at 0 and noTarget. Cooldown is checked once before the loop, so
    * several turrets can be rammed in one frame.
    */
   private void updateHits() {
      if (this.player.cooldown <= 0) {
         if (this.player.noTarget) {
            for(int i = turrets.size() - 1; i >= 0; --i) {
               Turret t;
               // `radius + radius >> 1` parses as (2*radius) / 2, so the centre distance must be
               // under radius, and the sprites must also intersect.
               if (GameUtil.distance(Cleanup.posX, Cleanup.posY, (t = (Turret)turrets.elementAt(i)).bounds.x, t.bounds.y) < Cleanup.radius + Cleanup.radius >> 1 && this.player.playerSprite.intersects(t.bounds)) {
                  if (Config.evolutionPath == 1 && Cleanup.activeTrap != null) {
                     Cleanup.clearTrap();
                  }

                  // Damage is the smaller of energy and turret health. A kill spends only that much
                  // energy, while a turret that survives takes all the energy.
                  int dmg;
                  // With energy 250 against health 100, the turret is destroyed and energy drops
                  // to 150. With energy 80 against health 200, health drops to 120 (40 with broken
                  // armour) and energy drops to 0.
                  if (Cleanup.energy > t.health) {
                     dmg = t.health;
                  } else {
                     dmg = Cleanup.energy;
                  }

                  if (this.player.armorBroken) {
                     this.player.armorHit = true;
                  }

                  if (t.health <= dmg) {
                     t.destroy();
                     this.player.setAction(3);
                     this.startShake();
                     Cleanup.energy -= dmg;
                  } else {
                     this.startShake();
                     Projectile.spawn(10, Cleanup.posX, Cleanup.posY, 0);
                     Cleanup.energy = 0;
                     this.player.setAction(3);
                     t.health -= dmg;
                     // With broken armour the surviving turret loses the damage twice. In hard
                     // mode it loses a further 100 per pet level.
                     if (this.player.armorBroken) {
                        t.health -= dmg;
                     }

                     if (Cleanup.hardMode) {
                        t.health -= Cleanup.level * 100;
                     }

                     t.exploding = true;
                     t.explodeTime = System.currentTimeMillis();
                  }

                  // The cooldown of 30 and animation 1 apply after any ram, whether the turret
                  // dies or survives.
                  this.player.cooldown = 30;
                  this.player.playAnim(1);
               }
            }

         }
      }
   }

   /**
    * Two frames of shake, measured from the current camera position.
    */
   private void startShake() {
      this.shakeTimer = 2;
      this.isShaking = true;
      this.shakeOriginX = Camera.cameraX;
      this.shakeOriginY = Camera.cameraY;
   }

   /**
    * Runs only while no enemy holds the player, and enemies are updated only then. Every touching
    * enemy in the loop overwrites currentEnemy, so the lowest-index one ends up holding the
    * player.
    */
   private void checkEnemyTriggers() {
      if (this.player.currentEnemy != null) {
         return;
      }
      for(int i = enemies.size() - 1; i >= 0; --i) {
         Enemy e;
         (e = (Enemy)enemies.elementAt(i)).update();
         if (this.player.currentEnemy != e && e.touches(this.player.playerSprite)) {
            // Touching an enemy whose type Enemy.isSafeType rejects ends an active trap.
            if (Cleanup.activeTrap != null && !Enemy.isSafeType(e.type)) {
               Cleanup.clearTrap();
            }

            this.player.currentEnemy = e;
            switch(e.type) {
            case 1:
               this.player.timerA = 15;
               // The timer grows with the enemy's x lead over the player: a 40 px lead gives
               // (40+100)/12 = 11 with integer division.
               this.player.timerB = (e.position.x - Cleanup.posX + 100) / 12;
               this.player.applyEffect(5000, 1);
               System.out.println("in Trop");
               break;
            case 2:
               this.player.applyEffect(5000, 1);
               this.player.timerA = 20;
               break;
            case 3:
               this.player.applyEffect(5000, 2);
               this.player.timerB = 30;
               e.position.setAction(1);
               break;
            case 4:
               this.player.applyEffect(5000, 0);
               this.player.speedMod -= 2;
               break;
            case 5:
               this.player.applyEffect(5000, 0);
               this.player.setAction(3);
               break;
            case 6:
               this.player.applyEffect(5000, 2);
               this.player.setAction(3);
               this.player.timerA = 0;
               this.player.timerB = 30;
               this.player.setPose(Config.petType, 3);
               break;
            case 7:
               this.player.applyEffect(5000, 0);
               this.player.setAction(3);
               this.player.setPose(Config.petType, 2);
               break;
            case 8:
               this.player.applyEffect(5000, 2);
               this.player.timerA = 20;
               this.player.setAction(3);
               this.player.setPose(Config.petType, 3);
               break;
            case 10:
               this.player.reverse = true;
               this.player.applyEffect(5000, 0);
               break;
            case 11:
               this.player.applyEffect(5000, 1);
               this.player.timerA = 0;
               this.player.timerB = 30;
               this.player.setAction(3);
               this.player.setPose(Config.petType, 1);
               break;
            case 12:
               this.player.applyEffect(5000, 1);
               this.player.timerB = 50;
               this.player.timerA = 0;
               break;
            case 13:
               this.player.applyEffect(5000, 3);
               this.player.setAction(3);
               e.visible = false;
               this.player.setPose(Config.petType, 0);
               break;
            case 14:
               this.player.applyEffect(5000, 3);
               this.player.timerB = 30;
               this.player.setAction(3);
               this.player.timerA = 0;
               break;
            case 15:
               this.player.applyEffect(5000, 2);
               this.player.speedMod += 16;
               break;
            case 16:
               this.player.applyEffect(5000, 2);
               this.player.timerB = 10;
               break;
            case 17:
               this.player.applyEffect(5000, 3);
               this.player.timerB = 15;
               // jumps to whichever end of the portal the player is not on
               if (e.position.intersects(this.player.playerSprite)) {
                  this.player.savedX = e.position.x;
                  this.player.savedY = e.position.y;
                  Cleanup.posX = e.anchor.x;
                  Cleanup.posY = e.anchor.y;
               } else {
                  this.player.savedX = e.anchor.x;
                  this.player.savedY = e.anchor.y;
                  Cleanup.posX = e.position.x;
                  Cleanup.posY = e.position.y;
               }
               break;
            case 18:
               this.player.applyEffect(5000, 2);
               this.player.timerB = 20;
               this.player.speedMod = 2;
               break;
            // reset runs before applyEffect, so the effect applied here survives the reset.
            case 19:
               this.player.reset();
               this.player.applyEffect(5000, 3);
               break;
            case 20:
               this.player.applyEffect(5000, 1);
               e.position.setAction(1);
               System.out.println("启动元气弹");
               this.player.setAction(3);
               this.player.timerA = 30;
               this.player.timerB = 30;
               break;
            // Types 9 and 16 and above 20 only set currentEnemy, with no effect.
            default:
               break;
            }
         }
      }

   }

   /**
    * An open menu swallows all keys, and map mode hands them to the stage. During the intro keys
    * are ignored, and while loading a map only confirm (-5, or 53, the 5 key) is handled.
    */
   public final void keyPressed(int keyCode) {
      if (showMenu) {
         return;
      } else if (isMapMode) {
         this.stage.handleKey(keyCode);
      } else {
         if (this.introPlaying) {
            return;
         }

         if (isLoadingMap) {
            if (keyCode == -5 || keyCode == 53) {
               isLoadingMap = false;
               GameCanvas.gameState = 22;
               // The progress image is loaded only the first time. If loading fails, the stack
               // trace is printed and the image stays null.
               if (GameCanvas.progressImage == null) {
                  try {
                     GameCanvas.progressImage = Image.createImage("/menu/loading.png");
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }

               GameCanvas.defaultState = 12;
            }

            return;
         }

         // The dialog sees every key first, and the tour and player handling below still run.
         if (hasDialog) {
            this.dialog.onKey(keyCode);
         }

         // In the tour, the first confirm after arrival shows the help bubble and the second moves
         // to the next step. After the last step, play begins with the player at screen centre
         // (120, 118).
         if (this.state == 0 && this.canAdvance && (keyCode == -5 || keyCode == 53)) {
            if (!this.helpShown) {
               this.helpShown = true;
               return;
            }

            this.helpShown = false;
            ++this.stepIndex;
            if (this.stepIndex >= Levels.current.steps.length) {
               this.state = 1;
               this.stepIndex = 0;
               Cleanup.posX = 120;
               Cleanup.posY = 118;
            }

            return;
         }

         // Keys not used by the tour go to the player, including during the tour while the camera
         // is still moving.
         this.player.handleKey(keyCode);
      }
   }
}
