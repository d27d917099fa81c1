/*
 * Runs a falling-block puzzle on a 14-column board drawn in 15-pixel cells, with the top four
 * board rows kept off screen. The host calls reset, then repeated update, render and renderHud
 * calls, and feeds input through onKey or onPointerPressed; release frees the arrays, so reset
 * must run again afterwards. A piece is four cells held in pieceX and pieceY that share one color.
 * spawnPiece places the piece, rotatePiece and shiftPiece move it, and moveOrLock either undoes a
 * colliding move or, for a drop, writes the piece into board. update applies gravity, blinks and
 * collapses full rows, and scores them; then it either ends play as a win or starts the next
 * round, saving the best score through RecordStore.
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

public final class BlockGame implements Screen {
   /**
    * Set only by endGame. Once true, onKey ignores input and moveOrLock reports no collision.
    */
   private boolean gameOver;
   /**
    * Shown in the HUD. While it is 1 outside single-round mode, reset clears points and reloads
    * the stored scores.
    */
   private short round;
   /**
    * Holds the start time in ms from reset. endGame and a single-round win overwrite it with the
    * elapsed ms.
    */
   private long gameStartTime;
   /**
    * moveOrLock reads this to know which side move to undo.
    */
   private int lastKey;
   /**
    * Rows cleared this round, compared with levelGoal. A four-row clear counts as five.
    */
   private int linesCleared;
   /**
    * Play advances only once linesCleared is greater than this, so with the initial 3 the fourth
    * cleared row triggers it.
    */
   private int levelGoal;
   /**
    * Counts update calls for gravity and also times the clear blink that render shows.
    */
   private short dropTimer;
   /**
    * With 10, the counter runs from 0 to 10, so the piece drops one row every 11 update calls.
    */
   private short dropDelay;
   // 14 columns per row; the top 4 rows are hidden above the screen
   private short[] board;
   /**
    * Column (0 to 13) and board row of each of the four piece cells. Rows below 4 are off screen.
    */
   private short[] pieceX;
   private short[] pieceY;
   /**
    * Index into blockImages for each cell. spawnPiece gives all four cells the same value.
    */
   private short[] pieceColor;
   // shape in the ones digit, rotation state in the tens digit
   private short pieceType;
   /**
    * True from the tick a full row is found until the next gravity step. While it is true, render
    * blinks the full rows.
    */
   private boolean clearing;
   /**
    * Count from the last scan for full rows. While it is nonzero, update runs no new scan.
    */
   private short fullRows;
   /**
    * Lowest full row found, because the scan runs from row 0 downward and keeps the last match.
    */
   private short fullRow;
   private AnimSprite fireEffect;
   /**
    * Five images, indexed by cell values 0 to 4.
    */
   private Image[] blockImages;
   private Image numberImage;
   private Image fontImage;
   private Image bottomImage;
   /**
    * Set true only by a single-round win and false by endGame. Read through isWon.
    */
   private boolean won;
   private boolean singleRound;
   /**
    * Score in units of ten: the HUD appends a 0, so 5 here shows as 50.
    */
   private int points;
   /**
    * Six stored scores. This game reads and raises only slot 0.
    */
   private int[] highScores;

   public BlockGame() {
      this.singleRound = true;
      // Play from the mini-game list never calls setLevel, so the first round must be 1 for the
      // best scores to be loaded before they are saved.
      this.round = 1;
      this.gameOver = false;
      this.levelGoal = 3;
      this.dropTimer = 0;
      this.dropDelay = 10;
      this.clearing = false;
      this.fullRows = 0;
      this.fullRow = 0;
      this.blockImages = new Image[5];
      this.won = false;
      this.points = 0;
      this.highScores = new int[6];
   }

   /**
    * Loads images and builds an empty board with a fresh piece. levelGoal is left alone, and so
    * are points past round 1.
    */
   public final void reset() {
      this.gameOver = false;

      try {
         // A failed load is printed and leaves the previous or null image in place.
         this.numberImage = Image.createImage("/ui/littleGameNumber.png");
         this.fontImage = Image.createImage("/ui/littleGameFont.png");
         this.bottomImage = Image.createImage("/ui/di.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Only the first 252 cells (18 rows of 14) are drawn and scanned. The value -1 marks an
      // empty cell.
      this.board = new short[500];

      for(int i = 0; i < this.board.length; ++i) {
         this.board[i] = -1;
      }

      this.pieceX = new short[4];
      this.pieceY = new short[4];
      this.pieceColor = new short[4];
      this.blockImages = new Image[5];

      for(int i = 0; i < this.blockImages.length; ++i) {
         try {
            // Loads block1.png to block5.png. An image that fails to load stays null without a
            // message.
            this.blockImages[i] = Image.createImage(new StringBuffer("/effect/block").append(i + 1).append(".png").toString());
         } catch (Exception e) {
         }
      }

      this.fireEffect = new AnimSprite("/effect/fire2.sprite", "/effect/fire.png");
      // Must come after the piece arrays are allocated, because it writes into them.
      this.spawnPiece();
      this.gameStartTime = System.currentTimeMillis();
      this.linesCleared = 0;
      // After release the stored scores are read back, so a later save keeps the other games' bests.
      if (this.highScores == null) {
         this.highScores = new RecordStore().readScores();
      }

      // The score is reset and the stored scores are read again only on round 1 outside single-round
      // mode, so points carry over between rounds.
      if (this.round == 1 && !this.singleRound) {
         this.loadHighScores();
         this.points = 0;
      }

   }

   /**
    * After this call reset must run before render, update or onKey, because they index the
    * arrays cleared here.
    */
   public final void release() {
      this.board = null;
      this.pieceX = null;
      this.pieceY = null;
      this.pieceColor = null;
      this.blockImages = null;
      this.bottomImage = null;
      this.fontImage = null;
      this.highScores = null;
      this.numberImage = null;
      this.pieceX = null;
      this.pieceY = null;
      this.linesCleared = 0;
      if (this.singleRound) {
         this.blockImages = null;
      }

      System.gc();
   }

   /**
    * Integer division gives levelGoal = (round + 10) / 3: round 1 gives 3, round 2 gives 4 and
    * round 5 gives 5.
    */
   public final void setLevel(int round) {
      this.round = (short)round;
      this.levelGoal = round + 10;
      this.levelGoal /= 3;
   }

   /**
    * Board row r is drawn at y = (r - 4) * 15 and column c at x = 17 + c * 15. Rows 4 to 17
    * therefore fill y 0 to 209, which matches the 210-pixel clip below.
    */
   public final void render(Graphics graphics) {
      graphics.setColor(15790200);
      graphics.fillRect(0, 0, 240, 320);
      // 11-by-66 side strips are tiled along the left edge (x 0) and right edge (x 229), at y 0
      // and 66 and again one sheet height lower.
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, 0, 20);
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, 66, 20);
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, Assets.images[0].getHeight(), 20);
      graphics.drawRegion(Assets.images[0], 0, 18, 11, 66, 0, 0, 66 + Assets.images[0].getHeight(), 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, 0, 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, 66, 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, Assets.images[0].getHeight(), 20);
      graphics.drawRegion(Assets.images[0], 229, 18, 11, 66, 0, 229, 66 + Assets.images[0].getHeight(), 20);
      graphics.drawRegion(Assets.images[0], 0, 0, Assets.images[0].getWidth(), 20, 1, 0, 320 - Assets.images[0].getHeight() - 10, Graphics.BOTTOM | Graphics.LEFT);
      // Keeps the 36-pixel background tiles inside the 216-by-210 field.
      graphics.clipRect(12, 0, 216, 210);
      graphics.setColor(15790200);
      graphics.fillRect(0, 0, 240, 320);

      int col;
      int row;
      // Each 72-pixel square gets two tiles, the second offset by 36 both ways, which gives a
      // checkered background.
      for(col = 0; col < 3; ++col) {
         for(row = 0; row < 4; ++row) {
            graphics.drawRegion(Assets.images[0], 157, 16, 36, 36, 0, 11 + col * 72, row * 72, 20);
            graphics.drawRegion(Assets.images[0], 157, 16, 36, 36, 0, 47 + col * 72, 36 + row * 72, 20);
         }
      }

      graphics.setClip(0, 0, 240, 320);

      for(row = 0; row < 18; ++row) {
         for(col = 0; col < 14; ++col) {
            if (this.board[row * 14 + col] != -1) {
               if (this.clearing) {
                  // Treats the full rows as the fullRows rows ending at fullRow, that is, rows
                  // fullRow - fullRows + 1 to fullRow.
                  if (row <= this.fullRow && row > this.fullRow - this.fullRows) {
                     // full rows blink while the fire effect plays over them
                     if (this.dropTimer == 1 || this.dropTimer == 3 || this.dropTimer == 5) {
                        graphics.drawImage(this.blockImages[this.board[row * 14 + col]], 17 + col * 15, (row - 4) * 15, 0);
                     }

                     this.fireEffect.draw(graphics, 17 + col * 15, (row - 4) * 15);
                     // The sprite advances once for each blinking cell drawn, not once per call.
                     this.fireEffect.nextFrame();
                  } else {
                     graphics.drawImage(this.blockImages[this.board[row * 14 + col]], 17 + col * 15, (row - 4) * 15, 0);
                  }
               }

               if (!this.clearing) {
                  graphics.drawImage(this.blockImages[this.board[row * 14 + col]], 17 + col * 15, (row - 4) * 15, 0);
               }
            }
         }
      }

      // Cells still in rows 0 to 3 get a negative y and fall outside the screen.
      for(int i = 0; i < this.pieceX.length; ++i) {
         graphics.drawImage(this.blockImages[this.pieceColor[i]], 17 + this.pieceX[i] * 15, (this.pieceY[i] - 4) * 15, 0);
      }

   }

   /**
    * Draws the bottom panel with three lines: round and rows still needed, current score, and best
    * score.
    */
   public final void renderHud(Graphics graphics) {
      graphics.setFont(Config.font);
      graphics.drawRegion(Assets.images[0], 120, 0, 120, 85, 2, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawRegion(Assets.images[0], 193, 28, 33, 57, 0, 103, 320, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(this.bottomImage, 9, 320 - this.bottomImage.getHeight(), 0);
      graphics.setColor(100, 100, 255);
      // fontImage is cut into eight equal-width cells. The labels use cells 0, 1, 2-3, 6-7 and
      // 4-7, in that order.
      graphics.drawRegion(this.fontImage, 0, 0, this.fontImage.getWidth() / 8, this.fontImage.getHeight(), 0, 15, 320 - this.fontImage.getHeight() * 3 - 5, 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8, 0, this.fontImage.getWidth() / 8, this.fontImage.getHeight(), 0, 15 + this.fontImage.getWidth() / 8 * 3, 320 - this.fontImage.getHeight() * 3 - 5, 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8 * 2, 0, this.fontImage.getWidth() / 8 * 2, this.fontImage.getHeight(), 0, 15, 320 - this.fontImage.getHeight() * 2 - 5, 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8 * 6, 0, this.fontImage.getWidth() / 8 * 2, this.fontImage.getHeight(), 0, 15 + this.fontImage.getWidth() / 8 * 2, 320 - this.fontImage.getHeight() * 2 - 5, 0);
      graphics.drawRegion(this.fontImage, this.fontImage.getWidth() / 8 * 4, 0, this.fontImage.getWidth() / 8 * 4, this.fontImage.getHeight(), 0, 15, 320 - this.fontImage.getHeight() * 1 - 5, 0);
      GameUtil.drawNumber(graphics, (new StringBuffer()).append(this.round).toString(), this.numberImage, 15 + 7 + this.fontImage.getWidth() / 8, 320 - this.fontImage.getHeight() * 3 - 5);
      // Rows still needed. For example, goal 3 with 1 cleared shows 2.
      GameUtil.drawNumber(graphics, (new StringBuffer()).append(this.levelGoal - this.linesCleared).toString(), this.numberImage, 15 + this.fontImage.getWidth() / 8 * 4, 320 - this.fontImage.getHeight() * 3 - 5);
      GameUtil.drawNumber(graphics, (new StringBuffer()).append(this.points).append("0").toString(), this.numberImage, 15 + this.fontImage.getWidth() / 8 * 4, 320 - this.fontImage.getHeight() * 2 - 5);
      // Only slot 0 of the stored scores is shown, times ten like the current score.
      GameUtil.drawNumber(graphics, (new StringBuffer()).append(this.highScores[0]).append("0").toString(), this.numberImage, 15 + this.fontImage.getWidth() / 8 * 4, 320 - this.fontImage.getHeight() * 1 - 5);
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * Runs one tick: gravity, a lock check, collapse of rows found earlier, a scan for new full
    * rows, then the round check. Collapse comes before the scan, so rows found in this tick blink
    * before they go.
    */
   public final void update() {
      // Reaching the drop also ends clearing, so a blink lasts until the next gravity step, which
      // is 11 ticks after dropTimer was reset.
      if (this.dropTimer >= this.dropDelay) {
         this.shiftPiece(0, 1);
         this.dropTimer = 0;
         this.clearing = false;
      } else {
         ++this.dropTimer;
      }

      // Tests the piece after gravity. On collision moveOrLock pushes it back up, locks it and
      // returns true.
      if (this.moveOrLock(-2) && !this.gameOver) {
         this.spawnPiece();
      }

      // Collapse runs only once the blink is over. Each full row goes, lowest first: the rows above
      // it move down one and row 0 is left as it was.
      if (!this.clearing && this.fullRows > 0) {
         // full stays on the same row after a collapse, because the row that moved into it may
         // also be full. Example: with rows 16 and 17 full, fullRow is 17 and fullRows is 2; row
         // 17 goes, row 16 moves into 17, is found full again and goes as well.
         for(int left = this.fullRows, full = this.fullRow; left > 0; ) {
            int col = 0;
            while(col < 14 && this.board[col + full * 14] != -1) {
               ++col;
            }

            if (col < 14) {
               --full;
               continue;
            }

            for(int row = full; row > 0; --row) {
               for(col = 0; col < 14; ++col) {
                  this.board[col + row * 14] = this.board[col + (row - 1) * 14];
               }
            }
            --left;
         }

         // A four-row clear scores 5 rather than 4, and also counts as 5 toward levelGoal.
         if (this.fullRows != 4) {
            this.linesCleared += this.fullRows;
            this.points += this.fullRows;
            System.out.println(new StringBuffer("point ").append(this.points).toString());
         } else {
            this.linesCleared += this.fullRows + 1;
            this.points += this.fullRows + 1;
         }

         this.fullRows = 0;
         this.fullRow = 0;
      }

      if (this.fullRows == 0) {
         // Counts every full row top to bottom. A row counted here stays full until the collapse,
         // because locking only fills cells.
         for(int row = 0; row < 18; ++row) {
            boolean full = true;

            for(int col = 0; col < 14; ++col) {
               if (this.board[col + row * 14] == -1) {
                  full = false;
                  break;
               }
            }

            if (full) {
               ++this.fullRows;
               this.fullRow = (short)row;
               // dropTimer restarts so that the blink frames 1, 3 and 5 in render fall early in the
               // clear.
               if (!this.clearing) {
                  this.clearing = true;
                  this.dropTimer = 0;
               }
            }
         }
      }

      // Strict comparison: with goal 3, the round ends once 4 rows have been cleared.
      if (this.linesCleared > this.levelGoal) {
         // singleRound is true unless setManualMode was called. In that mode reaching the goal ends play
         // as a win; otherwise the next round starts.
         if (this.singleRound) {
            this.won = true;
            this.gameStartTime = System.currentTimeMillis() - this.gameStartTime;
            System.out.println("You Win!");
            GameCanvas.instance.dirty = true;
            GameScreen.showMenu = true;
            return;
         }

         // Example: round 1 -> 2 gives (2 + 10) / 3 = 4, as in setLevel. The division comes after
         // reset, which leaves levelGoal alone. Since round is no longer 1, reset keeps the score.
         this.levelGoal = ++this.round + 10;
         this.reset();
         if (!this.singleRound) {
            this.saveHighScores();
         }

         GameScreen.showMenu = true;
         this.levelGoal /= 3;
      }

   }

   /**
    * Moves one cell unless that would put it above row 0. Used to build shapes and turn them
    * around a cell that stays fixed.
    */
   private void moveBlock(int index, int dx, int dy) {
      if (this.pieceY[index] + dy >= 0) {
         this.pieceX[index] += dx;
         this.pieceY[index] += dy;
      }
   }

   /**
    * Moves all four cells with no bounds or collision check; the callers test the result.
    */
   private void shiftPiece(int dx, int dy) {
      for(int i = 0; i < this.pieceX.length; i++) {
         this.pieceX[i] += dx;
         this.pieceY[i] += dy;
      }
   }

   // Undoes a colliding move; on a drop (-2) locks the piece into the board.
   private boolean moveOrLock(int key) {
      try {
         if (this.gameOver) {
            return false;
         }

         for(int i = 0; i < this.pieceX.length; ++i) {
            // A cell collides when it sits on a filled cell or below row 17. Cells with a negative
            // column or row are not tested.
            if (this.pieceX[i] >= 0 && this.pieceY[i] >= 0 && (this.board[this.pieceX[i] + this.pieceY[i] * 14] != -1 || this.pieceY[i] >= 18)) {
               // A side move is undone by shifting one column back the other way.
               if (key == -3 && !this.gameOver) {
                  this.shiftPiece(1, 0);
               }

               if (key == -4 && !this.gameOver) {
                  this.shiftPiece(-1, 0);
               }

               if (key == -2) {
                  // A collision at row 4 or higher, which is the spawn row, means there is no
                  // room, so the game ends.
                  if (this.pieceY[i] <= 4) {
                     this.endGame();
                     return false;
                  }

                  if (!this.gameOver) {
                     // Backs up one row to the last free position. The check below lifts the piece
                     // once more if it still collides.
                     this.shiftPiece(0, -1);
                  }

                  if (this.pieceX[i] >= 0 && this.pieceY[i] >= 4) {
                     for(int j = 0; j < this.pieceX.length; ++j) {
                        if (this.board[this.pieceX[j] + this.pieceY[j] * 14] != -1 || this.pieceY[j] >= 18) {
                           if (!this.gameOver) {
                              this.shiftPiece(0, -1);
                           }
                           break;
                        }
                     }
                  }

                  if (this.pieceX[i] >= 0 && this.pieceY[i] >= 0) {
                     for(int j = 0; j < this.pieceX.length; ++j) {
                        // Every cell takes the color of cell i, which matches the others because
                        // spawnPiece gives all four one color.
                        this.board[this.pieceX[j] + this.pieceY[j] * 14] = this.pieceColor[i];
                     }
                  }

                  if (!this.gameOver) {
                     this.spawnPiece();
                     return true;
                  }
               }

               // Any collision returns true, which stops the hard-drop loop and tells update that
               // a new piece is in play.
               return true;
            }
         }

         return false;
      } catch (Exception e) {
         System.out.println("数组越界");
         e.printStackTrace();
         this.endGame();
         return false;
      }
   }

   public final boolean isWon() {
      return this.won;
   }

   /**
    * Stores the elapsed time, flags the canvas for redraw and the settings screen, and saves the
    * best score in multi-round mode.
    */
   private void endGame() {
      this.gameStartTime = System.currentTimeMillis() - this.gameStartTime;
      this.gameOver = true;
      GameCanvas.instance.dirty = true;
      GameScreen.showSettings = true;
      System.out.println("gameOver");
      this.won = false;
      if (!this.singleRound) {
         this.saveHighScores();
      }

   }

   /**
    * Picks a shape and a color, stacks all four cells at column 7, row 4 (the first visible row),
    * then spreads them out. Shape 0 is a 2-by-2 square, 1 a vertical bar on rows 4 to 7, 2 and 3
    * mirror-image L shapes, 4 and 5 mirror-image zigzags, and 6 a T pointing down. Assigning
    * pieceType also resets the rotation digit to 0.
    */
   private void spawnPiece() {
      this.pieceType = (short)GameUtil.randomInt(0, 6);
      short color = (short)GameUtil.randomInt(0, 4);
      int i;
      for(i = 0; i < this.pieceX.length; ++i) {
         this.pieceColor[i] = color;
      }

      for(i = 0; i < this.pieceX.length; ++i) {
         this.pieceX[i] = 7;
         this.pieceY[i] = 4;
      }

      switch(this.pieceType) {
      case 0:
         this.moveBlock(0, -1, 0);
         this.moveBlock(2, 0, 1);
         this.moveBlock(3, -1, 1);
         break;
      case 1:
         this.moveBlock(1, 0, 1);
         this.moveBlock(2, 0, 2);
         this.moveBlock(3, 0, 3);
         break;
      case 2:
         this.moveBlock(1, 0, 1);
         this.moveBlock(2, 0, 2);
         this.moveBlock(3, 1, 2);
         break;
      case 3:
         this.moveBlock(1, 0, 1);
         this.moveBlock(2, 0, 2);
         this.moveBlock(3, -1, 2);
         break;
      case 4:
         this.moveBlock(0, -1, 0);
         this.moveBlock(2, 0, 1);
         this.moveBlock(3, 1, 1);
         break;
      case 5:
         this.moveBlock(1, 1, 0);
         this.moveBlock(2, 0, 1);
         this.moveBlock(3, -1, 1);
         break;
      case 6:
         this.moveBlock(0, -1, 0);
         this.moveBlock(2, 1, 0);
         this.moveBlock(3, 0, 1);
      }

   }

   /**
    * Turns the piece a quarter around a fixed cell: cell 1 for shapes 1 to 4 and 6, and cell 0 for
    * shape 5. Shape 0 reaches the default and does not move. Shapes 1, 4 and 5 toggle the tens
    * digit between 0 and 1; shapes 2, 3 and 6 step it from 0 to 3 and then wrap. Example: the bar
    * at column 7, rows 4 to 7, becomes row 5, columns 6 to 9. No collision test is done here;
    * onKey undoes a blocked turn.
    */
   private void rotatePiece() {
      switch(this.pieceType % 10) {
      case 1:
         switch(this.pieceType / 10) {
         case 0:
            this.moveBlock(0, -1, 1);
            this.moveBlock(2, 1, -1);
            this.moveBlock(3, 2, -2);
            this.pieceType += 10;
            break;
         case 1:
            this.moveBlock(0, 1, -1);
            this.moveBlock(2, -1, 1);
            this.moveBlock(3, -2, 2);
            this.pieceType -= 10;
            break;
         }
         break;
      case 2:
         switch(this.pieceType / 10) {
         case 0:
            this.moveBlock(0, -1, 1);
            this.moveBlock(2, 1, -1);
            this.moveBlock(3, 0, -2);
            this.pieceType += 10;
            break;
         case 1:
            this.moveBlock(0, 1, 1);
            this.moveBlock(2, -1, -1);
            this.moveBlock(3, -2, 0);
            this.pieceType += 10;
            break;
         case 2:
            this.moveBlock(0, 1, -1);
            this.moveBlock(2, -1, 1);
            this.moveBlock(3, 0, 2);
            this.pieceType += 10;
            break;
         case 3:
            this.moveBlock(0, -1, -1);
            this.moveBlock(2, 1, 1);
            this.moveBlock(3, 2, 0);
            this.pieceType -= 30;
            break;
         }
         break;
      case 3:
         switch(this.pieceType / 10) {
         case 0:
            this.moveBlock(0, -1, 1);
            this.moveBlock(2, 1, -1);
            this.moveBlock(3, 2, 0);
            this.pieceType += 10;
            break;
         case 1:
            this.moveBlock(0, 1, 1);
            this.moveBlock(2, -1, -1);
            this.moveBlock(3, 0, -2);
            this.pieceType += 10;
            break;
         case 2:
            this.moveBlock(0, 1, -1);
            this.moveBlock(2, -1, 1);
            this.moveBlock(3, -2, 0);
            this.pieceType += 10;
            break;
         case 3:
            this.moveBlock(0, -1, -1);
            this.moveBlock(2, 1, 1);
            this.moveBlock(3, 0, 2);
            this.pieceType -= 30;
            break;
         }
         break;
      case 4:
         switch(this.pieceType / 10) {
         case 0:
            this.moveBlock(0, 1, -1);
            this.moveBlock(2, -1, -1);
            this.moveBlock(3, -2, 0);
            this.pieceType += 10;
            break;
         case 1:
            this.moveBlock(0, -1, 1);
            this.moveBlock(2, 1, 1);
            this.moveBlock(3, 2, 0);
            this.pieceType -= 10;
            break;
         }
         break;
      case 5:
         switch(this.pieceType / 10) {
         case 0:
            this.moveBlock(1, -1, -1);
            this.moveBlock(2, 1, -1);
            this.moveBlock(3, 2, 0);
            this.pieceType += 10;
            break;
         case 1:
            this.moveBlock(1, 1, 1);
            this.moveBlock(2, -1, 1);
            this.moveBlock(3, -2, 0);
            this.pieceType -= 10;
            break;
         }
         break;
      case 6:
         switch(this.pieceType / 10) {
         case 0:
            this.moveBlock(0, 1, 1);
            this.moveBlock(2, -1, -1);
            this.moveBlock(3, 1, -1);
            this.pieceType += 10;
            break;
         case 1:
            this.moveBlock(0, 1, -1);
            this.moveBlock(2, -1, 1);
            this.moveBlock(3, -1, -1);
            this.pieceType += 10;
            break;
         case 2:
            this.moveBlock(0, -1, -1);
            this.moveBlock(2, 1, 1);
            this.moveBlock(3, -1, 1);
            this.pieceType += 10;
            break;
         case 3:
            this.moveBlock(0, -1, 1);
            this.moveBlock(2, 1, -1);
            this.moveBlock(3, 1, 1);
            this.pieceType -= 30;
            break;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Splits the 240-pixel width into thirds: the left third moves left (-3) and the right third
    * moves right (-4). The middle third rotates (-5) above y 212 and drops (-2) from y 212 down.
    */
   public final void onPointerPressed(int x, int y) {
      if (x < 80) {
         this.onKey(-3);
      } else if (x > 160) {
         this.onKey(-4);
      } else if (y < 212) {
         this.onKey(-5);
      } else {
         this.onKey(-2);
      }

   }

   public final void onPointerReleased(int x, int y) {
   }

   public final void resetKey() {
   }

   /**
    * Codes 50, 52, 53, 54 and 56 are the MIDP keypad codes for 2, 4, 5, 6 and 8. They share cases
    * with the negative codes and with 22, which ends the game like -7.
    */
   public final void onKey(int key) {
      if (this.gameOver) {
         return;
      }

      boolean canMove = true;
      this.lastKey = key;

      switch(key) {
      case -7:
      case 22:
         this.endGame();
         break;
      case -5:
      case -1:
      case 50:
      case 53:
         this.rotatePiece();
         int i = 0;

         while(true) {
            // The turn is blocked if any turned cell is on a filled cell, outside columns 0 to 13,
            // or below row 17.
            if (this.board[this.pieceX[i] + this.pieceY[i] * 14] != -1 || this.pieceX[i] >= 14 || this.pieceX[i] < 0 || this.pieceY[i] >= 18) {
               // blocked: three more turns bring the piece back
               this.rotatePiece();
               this.rotatePiece();
               this.rotatePiece();
               return;
            }

            if (i == 3) {
               break;
            }

            ++i;
         }

         return;
      case -4:
      case 54:
         // The move is refused at column 13 or next to a filled cell. moveOrLock still checks the
         // result afterwards.
         for(int j = 0; j < 4; ++j) {
            if (this.pieceX[j] == 13) {
               canMove = false;
            } else if (this.board[this.pieceX[j] + 1 + this.pieceY[j] * 14] != -1) {
               canMove = false;
            }
         }

         if (canMove) {
            this.shiftPiece(1, 0);
         }

         this.moveOrLock(this.lastKey);
         return;
      case -3:
      case 52:
         // Mirror of the right move: refused at column 0 or next to a filled cell.
         for(int j = 0; j < 4; ++j) {
            if (this.pieceX[j] == 0) {
               canMove = false;
            } else if (this.board[this.pieceX[j] - 1 + this.pieceY[j] * 14] != -1) {
               canMove = false;
            }
         }

         if (canMove) {
            this.shiftPiece(-1, 0);
         }

         this.moveOrLock(this.lastKey);
         return;
      case -2:
      case 56:
         // Hard drop: steps down one row at a time until moveOrLock finds a collision and locks
         // the piece, or the game ends.
         for(int j = 0; j < 4; ++j) {
            if (this.pieceY[j] >= 18) {
               canMove = false;
            }
         }

         if (canMove) {
            while(!this.moveOrLock(this.lastKey)) {
               if (this.gameOver) {
                  return;
               }

               this.shiftPiece(0, 1);
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * The argument is ignored. Any call switches to multi-round play, which resets points and
    * scores on round 1 and saves the best score.
    */
   public final void setManualMode(int mode) {
      this.singleRound = false;
   }

   private void loadHighScores() {
      RecordStore store;
      // When openRecord on "littleGame" returns nonzero, the scores are read from the store;
      // otherwise the current array is zeroed in place.
      if ((store = new RecordStore()).openRecord("littleGame") != 0) {
         this.highScores = store.readScores();
      } else {
         for(int i = 0; i < this.highScores.length; ++i) {
            this.highScores[i] = 0;
         }

      }
   }

   /**
    * Raises slot 0 to points if points is higher, then writes the whole array back.
    */
   private void saveHighScores() {
      RecordStore store = new RecordStore();
      if (this.highScores[0] < this.points) {
         this.highScores[0] = this.points;
      }

      store.writeScores(this.highScores);
   }
}
