/*
 * Runs one mini-game session as a small state machine that the canvas drives through updateState,
 * the render methods and the input hooks. State 0 picks one of three Screen games at random,
 * resets it, applies Cleanup.level and moves to state 1, where the game is updated each call.
 * State 2 releases the game, applies a win or a loss to Cleanup and returns to state 0. State 3
 * resets the current game in place, and state 4 is a pause screen. The intro flag holds play back
 * until renderIntro has run its slide-in animation and cleared it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.pet.Cleanup;
import app.pet.Config;
import app.pet.GameCanvas;
import app.pet.GameScreen;
import app.pet.Projectile;

public final class GameMenu {
   public static final GameMenu INSTANCE = new GameMenu();
   private Screen game = null;
   private boolean intro = true;
   /**
    * Index of the current game, 0 to 2. renderIntro also uses it to pick which band of taskTitle
    * to show.
    */
   private int stage = 0;
   private Image taskBack;
   private Image taskTitle;
   /**
    * Intro animation counters. introX is the slide-in position of taskBack, introWidth is the clip
    * width that reveals the title, and introTimer counts the remaining renderIntro calls.
    */
   private int introX = -120;
   private int introWidth = 1;
   private int introTimer = 40;
   /**
    * Current state, 0 to 4, as handled in updateState. It is also set from outside through
    * setState.
    */
   private int state = 0;

   /**
    * Both images are loaded again in states 0 and 3. A failed load is swallowed, so the fields
    * keep their previous values, which are null on the first load.
    */
   private GameMenu() {
      try {
         this.taskBack = Image.createImage("/menu/taskback.png");
         this.taskTitle = Image.createImage("/menu/littleGameTask.png");
      } catch (Exception ex) {
      }

   }

   public final void setState(int newState) {
      this.state = newState;
   }

   public final int getState() {
      return this.state;
   }

   public final void updateState() {
      // While state 1 is still in its intro, the game is not updated, so renderIntro must run
      // until it clears intro first. The other states proceed regardless of intro.
      if(this.state != 1 || !this.intro) {
         switch(this.state) {
         case 0:
            try {
               this.taskBack = Image.createImage("/menu/taskback.png");
               this.taskTitle = Image.createImage("/menu/littleGameTask.png");
            } catch (Exception ex) {
            }

            // Any value outside 0 to 2 falls to the default case and gives a BlockGame.
            int choice = GameUtil.randomInt(0, 2);
            this.stage = choice;
            switch(choice) {
            case 0:
               this.game = new BlockGame();
               break;
            case 1:
               this.game = new LinkPuzzle();
               break;
            case 2:
               this.game = new LittleGameScreen();
               break;
            default:
               this.game = new BlockGame();
            }

            // reset runs before setLevel. introX and introWidth restart so the slide-in replays.
            // introTimer is left alone because renderIntro puts it back to 40 when an intro ends.
            this.game.reset();
            this.intro = true;
            this.introX = -120;
            this.introWidth = 1;
            this.game.setLevel(Cleanup.level);
            this.state = 1;
            System.out.println("ddddd state=0");
            return;
         case 1:
            // LittleGameScreen sets these flags on a win or a loss, so the round freezes here
            // until they are cleared.
            if(GameScreen.showMenu || GameScreen.showSettings) {
               return;
            }

            System.out.println("ddddd state=1");
            this.game.update();
            return;
         case 2:
            GameCanvas.instance.inSubScreen = false;
            GameCanvas.transitioning = true;
            // release runs before isWon is read. LittleGameScreen's release only drops images and
            // sprites, so its won flag is still valid here.
            this.game.release();
            this.state = 0;
            System.out.println("ddddd state=2");
            // A loss halves Cleanup.score with integer division, so 7 becomes 3. A win sets
            // energy to 600 of 1000.
            if(!this.game.isWon()) {
               Projectile.spawn(10, Cleanup.posX, Cleanup.posY, 0);
               Cleanup.score /= 2;
            } else {
               Cleanup.energy = 600;
               Cleanup.maxEnergy = 1000;
            }

            Config.musicPlayer.play("/mid/game.mid");
            return;
         // Resets the existing game without choosing a new one, so a game built by createGame gets
         // its reset here. Control then falls into the empty case 4.
         case 3:
            try {
               this.taskBack = Image.createImage("/menu/taskback.png");
               this.taskTitle = Image.createImage("/menu/littleGameTask.png");
            } catch (Exception ex) {
            }

            this.game.reset();
            this.state = 1;
         case 4:
         default:
            return;
         }
      }
   }

   /**
    * Builds the chosen game and turns on manual mode, which for LittleGameScreen enables level
    * progression and saved records. Unlike state 0, this does not reset the game, set its level or
    * change state.
    */
   public final void createGame(int newStage) {
      this.stage = newStage;
      this.intro = true;
      this.introX = -120;
      this.introWidth = 1;
      switch(newStage) {
      case 0:
         this.game = new BlockGame();
         break;
      case 1:
         this.game = new LinkPuzzle();
         break;
      case 2:
         this.game = new LittleGameScreen();
         break;
      default:
         this.game = new BlockGame();
      }

      this.game.setManualMode(1);
   }

   public final void handleKey(int key) {
      // Every key is dropped during the intro. In state 4 only key -6 resumes play, and states
      // other than 1 and 4 ignore keys.
      if(!this.intro) {
         switch(this.state) {
         case 0:
            return;
         case 1:
            this.game.onKey(key);
            return;
         case 2:
            break;
         case 3:
         default:
            return;
         case 4:
            if(key == -6) {
               this.state = 1;
            }

            return;
         }

      }
   }

   /**
    * Unlike handleKey, this ignores the intro flag, so a key release always clears the held key
    * while the game is in state 1.
    */
   public final void releaseKey(int key) {
      switch(this.state) {
      case 0:
         return;
      case 1:
         this.game.resetKey();
      default:
      }
   }

   public final void renderState(Graphics graphics) {
      switch(this.state) {
      case 0:
         return;
      case 1:
         this.game.render(graphics);
         return;
      case 2:
         return;
      case 4:
         // Pause screen. It shows a centred "game interrupted" message and a "continue game" label
         // at the bottom left, matching key -6 in handleKey.
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(255, 255, 255);
         graphics.drawString("游戏中断", 120, 118, Graphics.BASELINE | Graphics.HCENTER);
         graphics.drawString("继续游戏", 0, 320 - Config.lineHeight, 0);
      default:
      }
   }

   /**
    * Each call slides taskBack 20 pixels right, so it reaches x 120 after 12 calls from -120. The
    * title clip then widens 1, 21, 41 and so on, capping at 132 seven calls later. The intro ends
    * after 40 calls, whether or not these steps have finished.
    */
   public final void renderIntro(Graphics graphics) {
      if(this.intro && !GameCanvas.transitioning) {
         this.introX += 20;
         if(this.introX >= 120) {
            this.introX = 120;
         }

         graphics.drawImage(this.taskBack, this.introX, 120, Graphics.HCENTER | Graphics.VCENTER);
         if(this.introX >= 120) {
            this.introWidth += 20;
            if(this.introWidth >= 132) {
               this.introWidth = 132;
            }

            // The clip is a 16-pixel strip at y 110. Drawing taskTitle at y 110, 62 or 46 shows
            // its rows 0–15, 48–63 or 64–79, one band for each game.
            graphics.setClip(54, 110, this.introWidth, 16);
            if(this.stage == 0) {
               graphics.drawImage(this.taskTitle, 52, 110, Graphics.TOP | Graphics.LEFT);
            } else if(this.stage == 1) {
               graphics.drawImage(this.taskTitle, 52, 62, Graphics.TOP | Graphics.LEFT);
            } else if(this.stage == 2) {
               graphics.drawImage(this.taskTitle, 52, 46, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, 240, 320);
            System.out.println("绘制关名:" + this.stage);
         }

         --this.introTimer;
         if(this.introTimer <= 0) {
            this.intro = false;
            Config.musicPlayer.play("/mid/smallGame.mid");
            this.introTimer = 40;
         }

      }
   }

   /**
    * Draws only the current game's HUD, and only in state 1.
    */
   public final void renderGame(Graphics graphics) {
      switch(this.state) {
      case 0:
         return;
      case 1:
         this.game.renderHud(graphics);
      default:
      }
   }

   public final void onPointerPressed(int x, int y) {
      // Touches are ignored during the intro and, as keys are, outside state 1.
      if(!this.intro && this.state == 1) {
         this.game.onPointerPressed(x, y);
      }
   }

   /**
    * Unlike presses, releases reach the game in any state once the intro is over.
    */
   public final void onPointerReleased(int x, int y) {
      if(!this.intro) {
         this.game.onPointerReleased(x, y);
      }
   }
}
