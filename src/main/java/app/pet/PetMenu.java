/*
 * Runs two list menus on a 240x320 canvas: a nine-row list for gameState -5 and a six-row list for
 * gameState -13. It also draws their sub-screens, which are confirm prompts, a volume bar, four
 * help pages, credits, a mini-game list and a promo screen. loadAssets builds the layout from the
 * menu image strip and the restored GameCanvas.defaultState. handleKey moves the cursor and opens
 * or closes sub-screens, handleSelect acts on the row that was opened, and paint draws whatever
 * gameState and subState select. All three share cursor, savedCursor and the GameCanvas state
 * fields, and they move between screens by setting subState directly or through setState, which
 * parks gameState at 33 and leaves the target for the next loadAssets.
 */
package app.pet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameMenu;

/**
 * Drives the menus for canvas states -5 and -13. GameCanvas.subState picks the open sub-screen, and
 * -1 means the item list itself. When a list row is chosen, its index becomes the subState, so row
 * order must match the subState cases in handleKey, handleSelect and paint.
 */
public final class PetMenu {

     /**
      * Row of the list that opened the current sub-screen; backing out of a sub-screen copies it
      * into cursor so the highlight returns to that row.
      */
     private byte savedCursor;
     /**
      * Highlighted row, visible to the package; moveCursor keeps it within 0..itemCount-1, and it
      * is reset to 0 when loadAssets runs and when fire opens a sub-screen from a list.
      */
     byte cursor = 0;
     /**
      * Wrap bound for moveCursor: nine for the -5 list, six for the -13 list and four for the
      * mini-game list (subState 2).
      */
     private int itemCount = 0;
     /**
      * Set by handleSelect before the loading screen opens: 1 after a confirmed restart or when
      * the stored level is 0, and 2 when the user-level record count is 0.
      */
     public int loadState = 0;
     /**
      * Index 0 labels the volume bar, and its length also sets the label width used to place the
      * bar.
      */
     private String[] hintTexts = new String[]{"音量调节:", "按确认键退出"};
     private Image menuImage = null;
     private Image menuHighlightImage = null;
     private Image miniGameMenuImage = null;
     private Image miniGameHighlightImage = null;
     /**
      * Top-left corner of the list on screen; list row r sits rowSpacing*r pixels below menuY.
      */
     private int menuX;
     private int menuY;
     /**
      * Where the selection icon is drawn beside the highlighted row; updateCursorPosition sets it,
      * and in the mini-game list paint also sets it.
      */
     private int cursorX;
     private int cursorY;
     private int itemWidth;
     /**
      * Vertical pitch between list rows, six pixels less than itemHeight, so neighbouring row
      * images overlap by 6 pixels.
      */
     private int rowSpacing;
     private int itemHeight;
     // row index of each entry inside the menu image strip
     private int[] itemOffsets = new int[] {0, 10, 1, 12, 2, 3, 4, 11, 5};
     /**
      * Strip rows for the six entries of the -13 list, read the same way as itemOffsets.
      */
     private int[] altItemOffsets = new int[] {10, 6, 7, 8, 11, 9};
     /**
      * Number of equal rows the menu image strip is cut into; itemOffsets reaches 12, the last of
      * the 13 rows.
      */
     private int rowDivisor = 13;
     /**
      * Selection icon; loadAssets ignores a failed load, and paint draws the icon only when this
      * is non-null.
      */
     private Image selectImage;
     /**
      * Lines per help page; drawHelpPage replaces this starting value with the page text length
      * divided by charsPerLine. A lineHeight of 20 gives a starting value of 5.
      */
     private int textLineCount = 100 / Config.lineHeight;
     /**
      * Characters that fit in a 180-pixel column; a charWidth of 12 gives 15.
      */
     private int charsPerLine = 180 / Config.charWidth;
     /**
      * Lit bars in the volume bar, derived as the player volume divided by 25, so a player volume
      * of 75 lights 3 bars.
      */
     private int volume = 0;
     /**
      * Raised by handleKey when the restart prompt (subState 0 of the -5 list) is confirmed; the
      * case 0 branch of handleSelect wipes the save when this and restartFlag are both set, then
      * clears it.
      */
     public boolean chooseRestart = false;
     private boolean restartFlag;
     private Image titleImage;
     private Image promoImage;
     private Image confirmImage;
     private Image arrowImage = null;
     /**
      * Help page on screen, 0 to 3; stepping past either end wraps around, and backing out resets
      * it to 0.
      */
     private int helpPage;

     /**
      * Loads /menu/<name>.png; a failed load prints the trace and returns null, so callers get
      * null instead of an exception.
      */
     private static Image loadMenuImage(String name) {
          Image image = null;
          try {
               image = Image.createImage(new StringBuffer("/menu/").append(name).append(".png").toString());
          } catch (Exception ex) {
               ex.printStackTrace();
          }
          return image;
     }

     /**
      * Loads each image that is still null, so calling it after releaseImages reloads only what
      * was dropped. It then copies GameCanvas.defaultState into gameState, which is how a
      * transition made by setState lands. Last it lays out the list for that state and the current
      * subState. The layout reads menuImage's size, so the strip must load before those lines run.
      */
     protected final void loadAssets() {

          if (this.titleImage == null) {
               try {
                    this.titleImage = Image.createImage("/ui/title.png");
               } catch (IOException ex) {
                    ex.printStackTrace();
               }
          }

          if (this.confirmImage == null) {
               try {
                    this.confirmImage = Image.createImage("/ui/yesNo.png");
               } catch (IOException ex) {
                    ex.printStackTrace();
               }
          }

          if (this.menuImage == null) {
               this.menuImage = loadMenuImage("menu");
          }

          if (this.menuHighlightImage == null) {
               this.menuHighlightImage = loadMenuImage("menulight");
          }

          if (this.miniGameMenuImage == null) {
               this.miniGameMenuImage = loadMenuImage("littleGameMenu");
          }

          if (this.miniGameHighlightImage == null) {
               this.miniGameHighlightImage = loadMenuImage("littleGamemenuLight");
          }

          // Completes the transition that setState recorded: the stored target becomes the live
          // gameState before the layout switch below reads it.
          GameCanvas.gameState = GameCanvas.defaultState;
          this.cursor = 0;
          this.itemWidth = this.menuImage.getWidth();
          // Each of the 13 strip rows is one entry; a 260-pixel strip gives itemHeight 20 and
          // rowSpacing 14.
          this.itemHeight = this.menuImage.getHeight() / this.rowDivisor;
          this.rowSpacing = this.itemHeight - 6;
          switch (GameCanvas.gameState) {
               case -13:
                    if (GameCanvas.subState == -1) {
                         // Subtraction binds before the shift, so this centres the strip: a
                         // 120-pixel strip gives (240-120)>>1 = 60.
                         this.menuX = 240 - this.itemWidth >> 1;
                         this.menuY = 177;
                    }

                    this.itemCount = this.altItemOffsets.length;
                    break;
               case -5:
                    if (GameCanvas.subState == -1) {
                         this.menuX = 240 - this.itemWidth >> 1;
                         this.menuY = 160;
                    }

                    // The mini-game list is reached through setState(-5, 2), so it is laid out
                    // here at the same spot as the main list.
                    if (GameCanvas.subState == 2) {
                         this.menuX = 240 - this.itemWidth >> 1;
                         this.menuY = 160;
                    }

                    this.itemCount = this.itemOffsets.length;
                    break;
               default:
                    break;
          }

          // The mini-game list has four rows, a back row at 0 and three games, whatever gameState
          // is.
          if (GameCanvas.subState == 2) {
               this.itemCount = 4;
          }

          // A missing select image is tolerated; paint skips the icon while this stays null.
          try {
               this.selectImage = Image.createImage("/ui/select.png");
          } catch (Exception ex) {
          }
     }

     /**
      * Acts on the sub-screen named by subState after fire opened it. In the -13 list it first
      * places the selection icon; then row 0 switches to gameState 12 after dropping images, and
      * rows 1 and 2 go through setState and call pageMenu.loadPages with 1 or 2. In the -5 list,
      * rows -1 and 2 place the icon, row 0 runs the continue-or-restart checks, row 1 leaves for
      * the loading screen, and row 3 opens the website and ends the MIDlet.
      */
     protected final void handleSelect() {
          switch (GameCanvas.gameState) {
               case -13:
                    this.updateCursorPosition();
                    switch (GameCanvas.subState) {
                         case 0:
                              // The images are dropped before leaving, so the next paint of a menu
                              // state finds titleImage null and reloads everything through
                              // loadAssets.
                              this.releaseImages();
                              GameCanvas.gameState = 12;
                              GameCanvas.subState = -1;
                              break;
                         case 1:
                              setState(1, -1);
                              GameCanvas.pageMenu.loadPages(1);
                              break;
                         case 2:
                              setState(2, -1);
                              GameCanvas.pageMenu.loadPages(2);
                         case 3:
                         case 4:
                         default:
                              break;
                         case 5:
                              return;
                    }
               default:
                    break;
               case -5:
                    switch (GameCanvas.subState) {
                         case -1:
                              this.updateCursorPosition();
                              break;
                         case 0:
                              // There are four outcomes. A confirmed restart wipes the save, a
                              // user-level record count of 0 sets loadState 2, and a stored level
                              // of 0 sets loadState 1. Any other stored level returns early and
                              // stays in the menu.
                              RecordStore store = new RecordStore();
                              if (this.chooseRestart) {
                                   if (this.restartFlag) {
                                        // The save is wiped in this order: nine zeroed slot flags
                                        // are written with -1, slot 0 is selected and its name
                                        // blanked if it has records, then ten level entries of -1
                                        // are written.
                                        short[] restartFlags = new short[9];

                                        for (int i = 0; i < 9; ++i) {
                                             restartFlags[i] = 0;
                                        }

                                        store.writeSlots(restartFlags, (short) -1);
                                        store.selectSlot(0);
                                        if (store.countRecords(store.slot) != 0) {
                                             store.writeName("");
                                        }

                                        short[] levelFlags = new short[10];

                                        for (int i = 0; i < levelFlags.length; ++i) {
                                             levelFlags[i] = -1;
                                        }

                                        store.writeLevels(levelFlags);
                                        this.loadState = 1;
                                   }

                                   // Cleared whether or not restartFlag was set, so the prompt
                                   // must be confirmed again before a later wipe.
                                   this.chooseRestart = false;
                              } else if (store.countRecords(store.userLevel) == 0) {
                                   System.out.println(new StringBuffer().append("rms.getNumRecords(rms.userLevel)").append(store.countRecords(store.userLevel)).append("rms.getLevel():").append(store.getLevel()).toString());
                                   this.loadState = 2;
                              } else if (store.getLevel() != 0) {
                                   System.out.println(new StringBuffer().append("rms.getNumRecords(rms.userLevel):").append(store.countRecords(store.userLevel)).append(", rms.getLevel():").append(store.getLevel()).toString());
                                   // A non-zero stored level keeps the menu open: no images are
                                   // dropped and no loading screen starts.
                                   return;
                              } else {
                                   System.out.println(new StringBuffer().append("rms.getLevel():").append(store.getLevel()).toString());
                                   this.loadState = 1;
                              }

                              this.releaseImages();
                              GameScreen.showMenu = false;
                              openLoadingScreen(12);
                              break;
                         case 1:
                              this.releaseImages();
                              GameScreen.showMenu = false;
                              openLoadingScreen(12);
                              return;
                         case 2:
                              this.updateCursorPosition();
                              break;
                         case 3:
                              // Reached from list row 3 or from the promo screen's confirm key;
                              // the website is opened before the MIDlet asks to be destroyed.
                              Main.instance.openWebsite();
                              Main.instance.notifyDestroyed();
                    }
          }
     }

     /**
      * Puts the select icon 22 pixels left of the list, level with the cursor row: menuY 160,
      * rowSpacing 14 and cursor 2 give cursorY 188.
      */
     private void updateCursorPosition() {
          this.cursorX = this.menuX - 22;
          this.cursorY = this.menuY + this.rowSpacing * this.cursor;
     }

     /**
      * Switches to gameState 22 and loads the shared progress image only if it is still null.
      * Setting defaultState to 12 makes 12 the state that a later loadAssets copies into
      * gameState.
      */
     private static void openLoadingScreen(int nextScreen) {
          GameCanvas.gameState = 22;
          if (GameCanvas.progressImage == null) {
               try {
                    GameCanvas.progressImage = Image.createImage("/menu/loading.png");
               } catch (Exception ex) {
                    ex.printStackTrace();
               }
          }

          GameCanvas.defaultState = 12;
     }

     /**
      * Parks gameState at 33, sets subState now and keeps the real target in defaultState until
      * loadAssets copies it over. setState(-5, 2) makes the next layout the mini-game list.
      */
     static void setState(int state, int substate) {
          GameCanvas.gameState = 33;
          GameCanvas.defaultState = state;
          GameCanvas.subState = substate;
     }

     /**
      * Handles one key press for the current menu state. Cursor keys move the highlight only on
      * list screens and only while no pointer is down. Each sub-screen then checks its own keys,
      * and most return right after a confirm or cancel, so the fire switch at the end sees only
      * screens that fall through. Codes 52 and 54 (number keys 4 and 6) act like -3 and -4, and
      * 50, 53 and 56 act like -1, -5 and -2.
      */
     protected final void handleKey(int keyCode) {

          switch (GameCanvas.gameState) {
               case -13:
                    if (GameCanvas.subState == -1 && !GameCanvas.pointerDown) {
                         this.moveCursor(keyCode);
                    }

                    // Confirm prompt of the -13 list: -6 or 21 go back to the -5 list and restart
                    // its music, -7 or 22 return to the row that opened the prompt, and other keys
                    // are ignored.
                    if (GameCanvas.subState == 5) {
                         if (keyCode != -6 && keyCode != 21) {
                              if (keyCode == -7 || keyCode == 22) {
                                   this.cursor = this.savedCursor;
                                   GameCanvas.subState = -1;
                              }
                              return;
                         }

                         setState(-5, -1);
                         Config.musicPlayer.play("/mid/menu.mid");
                         return;

                    }

                    // Volume screen: the player owns the level, and volume is re-read from it
                    // after every key, so a player volume of 50 shows 2 bars.
                    if (GameCanvas.subState == 3) {
                         switch (keyCode) {
                              case -7:
                                   GameCanvas.subState = -1;
                                   this.cursor = this.savedCursor;
                                   break;
                              case -4:
                              case 54:
                                   // The clamps here are overwritten below, so the displayed
                                   // volume always comes from the player itself.
                                   if (this.volume > 4) {
                                        this.volume = 4;
                                   }

                                   Config.musicPlayer.increaseVolume();
                                   break;
                              case -3:
                              case 52:
                                   if (this.volume < 0) {
                                        this.volume = 0;
                                   }

                                   Config.musicPlayer.decreaseVolume();
                                   break;
                         }

                         this.volume = Config.musicPlayer.volume / 25;
                    }

                    // Help screen: backing out resets to page 0, and left or right step through
                    // pages 0 to 3 with wraparound, so left on page 0 shows page 3.
                    if (GameCanvas.subState == 4) {
                         if (keyCode == -7) {
                              GameCanvas.subState = -1;
                              this.cursor = this.savedCursor;
                              this.helpPage = 0;
                         }

                         if (keyCode == -3 || keyCode == 2 || keyCode == 52) {
                              --this.helpPage;
                              if (this.helpPage < 0) {
                                   this.helpPage = 3;
                              }
                         }

                         if (keyCode == -4 || keyCode == 5 || keyCode == 54) {
                              ++this.helpPage;
                              if (this.helpPage > 3) {
                                   this.helpPage = 0;
                              }
                         }
                    }

                    // Fire on the list opens the sub-screen whose number equals the cursor row;
                    // fire on sub-screen 0 switches straight to gameState 12.
                    switch (keyCode) {
                         case -7:
                         case 22:
                              if (GameCanvas.subState == 3) {
                                   GameCanvas.subState = -1;
                                   this.cursor = this.savedCursor;
                              }
                              break;
                         case -5:
                         case 53:
                              switch (GameCanvas.subState) {
                                   case -1:
                                        this.savedCursor = this.cursor;
                                        GameCanvas.subState = this.cursor;
                                        this.cursor = 0;
                                        break;
                                   case 0:
                                        GameCanvas.gameState = 12;
                                        GameCanvas.subState = -1;
                                        break;
                              }
                              break;
                         default:
                              break;
                    }
                    break;
               case -5:
                    // The main list and the mini-game list both take cursor keys, and itemCount
                    // keeps the bound right for whichever one is open.
                    if ((GameCanvas.subState == -1 || GameCanvas.subState == 2) && !GameCanvas.pointerDown) {
                         this.moveCursor(keyCode);
                         
                    }

                    // Restart prompt: confirming only raises chooseRestart and restartFlag, and
                    // the wipe happens in handleSelect case 0. While chooseRestart is set this
                    // block is skipped and keys fall through to the code below.
                    if (GameCanvas.subState == 0 && !this.chooseRestart) {
                         if (keyCode != -6 && keyCode != 21) {
                              if (keyCode == -7 || keyCode == 22) {
                                   GameCanvas.subState = -1;
                                   this.cursor = this.savedCursor;
                              }
                              return;
                         }

                         this.restartFlag = true;
                         this.chooseRestart = true;
                         return;
                    }

                    // Delete-and-quit prompt: confirming wipes the save the same way a restart
                    // does, then shuts the app down.
                    if (GameCanvas.subState == 5) {
                         if (keyCode != -6 && keyCode != 21) {
                              if (keyCode == -7 || keyCode == 22) {
                                   this.cursor = this.savedCursor;
                                   GameCanvas.subState = -1;
                              }
                              return;
                         }

                         RecordStore store = new RecordStore();
                         if (store.countRecords(store.defaultSlot) != 0) {
                              store.countRecords(-1);
                         }

                         short[] slotFlags = new short[9];

                         for (int i = 0; i < 9; ++i) {
                              slotFlags[i] = 0;
                         }

                         store.writeSlots(slotFlags, (short) -1);
                         store.selectSlot(0);
                         Cleanup.pending = 0;
                         if (store.countRecords(store.slot) != 0) {
                              store.writeName("");
                         }

                         short[] levelFlags = new short[10];

                         for (int i = 0; i < levelFlags.length; ++i) {
                              levelFlags[i] = -1;
                         }

                         store.writeLevels(levelFlags);
                         // Images, the canvas thread and the canvas references are released before
                         // System.gc so the collector can reclaim them; only then is the MIDlet
                         // destroyed and the platform notified.
                         this.releaseImages();
                         GameCanvas.subState = -1;
                         GameCanvas.instance.stopThread();
                         GameCanvas.instance = null;
                         Main.canvas = null;
                         Levels.reset();
                         System.gc();

                         try {
                              Main.instance.destroyApp(false);
                         } catch (MIDletStateChangeException ex) {
                              ex.printStackTrace();
                         }

                         Main.instance.notifyDestroyed();
                         return;
                    }

                    // Exit prompt: confirming opens promo screen 55 and loads its image; a failed
                    // load leaves promoImage null, and paint then skips it.
                    if (GameCanvas.subState == 8) {
                         if (keyCode != -6 && keyCode != 21) {
                              if (keyCode == -7 || keyCode == 22) {
                                   this.cursor = this.savedCursor;
                                   GameCanvas.subState = -1;
                              }
                              return;
                         }

                         GameCanvas.subState = 55;

                         try {
                              this.promoImage = Image.createImage("/last.png");
                         } catch (IOException ex) {
                              ex.printStackTrace();
                         }
                         return;
                    }

                    // Promo screen: confirm moves to subState 3, which handleSelect turns into
                    // opening the website; cancel destroys the MIDlet at once and ignores any
                    // error from destroyApp.
                    if (GameCanvas.subState == 55) {
                         if (keyCode != -6 && keyCode != 21) {
                              if (keyCode == -7 || keyCode == 22) {
                                   try {
                                        Main.instance.destroyApp(false);
                                   } catch (Exception ex) {
                                   }

                                   Main.instance.notifyDestroyed();
                              }
                              return;
                         }

                         GameCanvas.subState = 3;
                         return;
                    }

                    // Volume screen of the -5 list, handled the same way as subState 3 of the -13
                    // list.
                    if (GameCanvas.subState == 4) {
                         switch (keyCode) {
                              case -7:
                                   GameCanvas.subState = -1;
                                   this.cursor = this.savedCursor;
                                   break;
                              case -4:
                              case 54:
                                   if (this.volume > 4) {
                                        this.volume = 4;
                                   }

                                   Config.musicPlayer.increaseVolume();
                                   break;
                              case -3:
                              case 52:
                                   if (this.volume < 0) {
                                        this.volume = 0;
                                   }

                                   Config.musicPlayer.decreaseVolume();
                         }

                         this.volume = Config.musicPlayer.volume / 25;
                    }

                    // Credits screen; only -7 leaves it.
                    if (GameCanvas.subState == 6 && keyCode == -7) {
                         GameCanvas.subState = -1;
                         this.cursor = this.savedCursor;
                    }

                    // Help screen, paged the same way as subState 4 of the -13 list.
                    if (GameCanvas.subState == 7) {
                         if (keyCode == -7) {
                              GameCanvas.subState = -1;
                              this.cursor = this.savedCursor;
                              this.helpPage = 0;
                         }

                         if (keyCode == -3 || keyCode == 2 || keyCode == 52) {
                              --this.helpPage;
                              if (this.helpPage < 0) {
                                   this.helpPage = 3;
                              }
                         }

                         if (keyCode == -4 || keyCode == 5 || keyCode == 54) {
                              ++this.helpPage;
                              if (this.helpPage > 3) {
                                   this.helpPage = 0;
                              }
                         }
                    }
                    switch (keyCode) {
                         case -5:
                         case 53:
                              switch (GameCanvas.subState) {
                                   case -1:
                                        // Opening row 2 goes through setState so that loadAssets
                                        // lays out again with itemCount 4 for the mini-game list.
                                        GameCanvas.subState = this.cursor;
                                        this.savedCursor = this.cursor;
                                        this.cursor = 0;
                                        if (GameCanvas.subState == 2) {
                                             setState(-5, 2);
                                        }

                                        System.out.println(new StringBuffer().append("chooseRestart:").append(this.chooseRestart).toString());
                                        System.out.println(new StringBuffer().append("restart:").append(this.restartFlag).toString());
                                        break;
                                   case 2:
                                        // In the mini-game list, row 0 means back and restores the
                                        // main list with its nine-row bound; rows 1 to 3 start
                                        // game cursor-1 through GameMenu and mark the canvas as in
                                        // a sub-screen.
                                        if (this.cursor != 0) {
                                             GameCanvas.instance.inSubScreen = true;
                                             GameMenu.INSTANCE.createGame(this.cursor - 1);
                                             GameMenu.INSTANCE.setState(3);
                                        } else {
                                             GameCanvas.subState = -1;
                                             this.cursor = this.savedCursor;
                                             this.itemCount = this.itemOffsets.length;
                                        }
                                        break;
                                   case 5:
                                        setState(-5, -1);
                                        this.cursor = this.savedCursor;
                                        break;
                                   case 8:
                                        setState(-5, -1);
                                        break;
                              }
                              break;
                         default:
                              break;
                    }
                    break;
               default:
                    break;
          }

          // Debug trace of both cursor values for key presses that reach the end of the method.
          System.out.println(new StringBuffer().append("lodFountPoint:").append(this.savedCursor).toString());
          System.out.println(new StringBuffer().append("fountPoint:").append(this.cursor).toString());
     }

     /**
      * Moves the highlight with wraparound: with itemCount 9, down from row 8 gives 0 and up from
      * row 0 gives 8. Codes -2 and 56 move down, -1 and 50 move up, and other keys do nothing.
      */
     private void moveCursor(int keyCode) {
          switch (keyCode) {
               case -2:
               case 56:
                    if (this.cursor < this.itemCount - 1) {
                         ++this.cursor;
                    } else {
                         this.cursor = 0;
                    }
                    break;
               case -1:
               case 50:
                    if (this.cursor > 0) {
                         --this.cursor;
                    } else {
                         this.cursor = (byte)(this.itemCount - 1);
                    }
          }

     }

     /**
      * Clears the 240x320 screen, draws the title, then draws the screen that gameState and
      * subState select. If titleImage is null, as it is after releaseImages, every asset is
      * reloaded first, which also re-runs the layout.
      */
     protected final void paint(Graphics g) {
          g.setColor(0);
          g.fillRect(0, 0, 240, 320);
          g.setColor(0);
          g.setFont(GameCanvas.font);
          if (this.titleImage == null) {
               this.loadAssets();
          }

          g.drawImage(this.titleImage, 0, 0, 20);
          int row;

          switch (GameCanvas.gameState) {
               case -13:
                    switch (GameCanvas.subState) {
                         case -1:
                              for (row = 0; row < this.altItemOffsets.length; ++row) {
                                   // Each entry is cut from the strip by clipping to its row box
                                   // and shifting the strip up by its strip row times itemHeight.
                                   // With menuY 177, rowSpacing 14 and itemHeight 20, row 1 uses
                                   // strip row 6: the clip top is 191 and the strip is drawn at
                                   // 191-120 = 71.
                                   g.setClip(this.menuX, this.menuY + row * this.rowSpacing, this.itemWidth, this.itemHeight);
                                   g.drawImage(this.menuImage, this.menuX, this.menuY + row * this.rowSpacing - this.altItemOffsets[row] * this.itemHeight, 0);
                              }

                              // The highlight strip has the same row layout, so the same clip and
                              // offset for the cursor row overdraw that one entry in its
                              // highlighted form.
                              g.setClip(this.menuX, this.menuY + this.cursor * this.rowSpacing, this.itemWidth, this.itemHeight);
                              g.drawImage(this.menuHighlightImage, this.menuX, this.menuY + this.cursor * this.rowSpacing - this.altItemOffsets[this.cursor] * this.itemHeight, 0);
                              // The clip is reset so that the icon and any later drawing are not
                              // cut off.
                              g.setClip(0, 0, 240, 320);
                              if (this.selectImage != null) {
                                   g.drawImage(this.selectImage, this.cursorX, this.cursorY, 0);
                              }
                              break;
                         case 0:
                              return;
                         case 3:
                              this.drawVolumeBar(g);
                              return;

                         case 4:
                              this.drawHelpPage(g);
                              return;

                         case 5:
                              // Anchor 65 is BASELINE|HCENTER, which centres the prompt on x 120;
                              // the two halves of the hint image then go in the bottom corners.
                              g.drawString("确定返回主菜单吗？", 120, 218, 65);
                              this.drawLeftHint(g);
                              this.drawRightHint(g);
                              break;
                    }
                    break;
               case -5:
                    switch (GameCanvas.subState) {
                         case -1:
                              // Recomputed here because the mini-game list overwrites itemHeight
                              // with its own row height.
                              this.itemHeight = this.menuImage.getHeight() / this.rowDivisor;
                              for (row = 0; row < this.itemOffsets.length; ++row) {
                                   g.setClip(this.menuX, this.menuY + row * this.rowSpacing, this.itemWidth, this.itemHeight);
                                   // Row 3 of the main list uses strip row 12: with menuY 160,
                                   // rowSpacing 14 and itemHeight 20, the clip starts at 202 and
                                   // the strip is drawn at 202-240 = -38.
                                   g.drawImage(this.menuImage, this.menuX, this.menuY + row * this.rowSpacing - this.itemOffsets[row] * this.itemHeight, 0);
                              }

                              g.setClip(this.menuX, this.menuY + this.cursor * this.rowSpacing, this.itemWidth, this.itemHeight);
                              g.drawImage(this.menuHighlightImage, this.menuX, this.menuY + this.cursor * this.rowSpacing - this.itemOffsets[this.cursor] * this.itemHeight, 0);
                              g.setClip(0, 0, 240, 320);
                              if (this.selectImage != null) {
                                   g.drawImage(this.selectImage, this.cursorX, this.cursorY, 0);
                              }
                              break;
                         case 0:
                              g.drawString("是否重新开始游戏？", 120, 160, 65);
                              this.drawLeftHint(g);
                              this.drawRightHint(g);
                              break;
                         case 1:
                         case 3:
                              break;
                         case 2:
                              g.drawImage(this.miniGameMenuImage, this.menuX, this.menuY, 0);
                              // Rows here are the mini-game image split into itemCount (4) equal
                              // rows, and the pitch is itemHeight rather than rowSpacing.
                              this.itemHeight = this.miniGameMenuImage.getHeight() / this.itemCount;
                              g.setClip(this.menuX, this.menuY + this.cursor * this.itemHeight, this.itemWidth, this.itemHeight);
                              // The two cursor terms cancel, so the highlight image is drawn
                              // aligned with the base image at menuY, and only its clipped cursor
                              // row shows.
                              g.drawImage(this.miniGameHighlightImage, this.menuX, this.menuY + this.cursor * this.itemHeight - this.cursor * this.itemHeight, 0);
                              g.setClip(0, 0, 240, 320);
                              if (this.selectImage != null) {
                                   // cursorY is recomputed with this list's pitch, while cursorX
                                   // keeps the value updateCursorPosition last set.
                                   this.cursorY = this.menuY + this.cursor * this.itemHeight;
                                   g.drawImage(this.selectImage, this.cursorX, this.cursorY, 0);
                              }
                              break;
                         case 4:
                              this.drawVolumeBar(g);
                              break;
                         case 5:
                              g.drawString("删除记录并退出？", 120, 160, 65);
                              this.drawLeftHint(g);
                              this.drawRightHint(g);
                              break;
                         case 6: {
                              g.setColor(0);
                              g.fillRect(0, 0, 240, 320);
                              g.setColor(255, 255, 255);
                              // Anchor 68 is BASELINE|LEFT, and the credit lines are stacked
                              // upward from baseline 310, one lineHeight apart, at x 80.
                              g.drawString("Powered by EXAMPLESOFT", 80, 310 - 0, 68);
                              g.drawString("独家发行", 80, 310 - Config.lineHeight, 68);
                              g.drawString("示例公司", 80, 310 - (Config.lineHeight << 1), 68);
                              g.drawString("中国大陆地区由", 80, 310 - Config.lineHeight*3, 68);
                              g.drawString("版本：V 1.0", 80, 310 - (Config.lineHeight << 2), 68);
                              g.setColor(0);
                              this.drawRightHint(g);
                              break;
                         }
                         case 7:
                              this.drawHelpPage(g);
                              break;
                         case 8:
                              g.setColor(0);
                              g.fillRect(0, 0, 240, 320);
                              g.setColor(255, 255, 255);
                              g.drawString("是否确定离开心灵世界？", 120, 160, 65);
                              g.setColor(0);
                              this.drawLeftHint(g);
                              this.drawRightHint(g);
                              break;
                         case 55:
                              g.setColor(0);
                              g.fillRect(0, 0, 240, 320);
                              if (this.promoImage != null) {
                                   // Anchor 3 is VCENTER|HCENTER, which centres the image on the
                                   // middle of the screen.
                                   g.drawImage(this.promoImage, 120, 160, 3);
                              }

                              g.setColor(255, 255, 255);
                              g.drawString("更多精彩游戏", 120, 160, 65);
                              g.drawString("尽在游戏频道", 120, 160 + Config.lineHeight, 65);
                              g.drawString("wap.moregames.example", 120, 160 + (Config.lineHeight << 1), 65);
                              // Anchor 20 puts the first label at the bottom-left, and anchor 24
                              // right-aligns the second at the bottom-right.
                              g.drawString("确认", 0, 320 - Config.lineHeight, 20);
                              g.drawString("退出", 240, 320 - Config.lineHeight, 24);
                    }

                    break;
               default:
                    break;
          }

     }

     /**
      * yesNo.png holds two hints stacked vertically; clipping to half the image height shows the
      * top half in the bottom-left corner.
      */
     private void drawLeftHint(Graphics g) {
          int halfHeight = this.confirmImage.getHeight() >>> 1;
          g.setClip(0, 320 - halfHeight, this.confirmImage.getWidth(), halfHeight);
          g.drawImage(this.confirmImage, 0, 320 - halfHeight, 0);
     }

     /**
      * Shows the bottom half in the bottom-right corner: the image is drawn one half-height higher
      * so its lower half falls inside the clip. A 40-pixel-high image gives a clip from y 300 and
      * a draw at y 280.
      */
     private void drawRightHint(Graphics g) {
          int halfHeight = this.confirmImage.getHeight() >>> 1;
          int width = this.confirmImage.getWidth();
          g.setClip(240 - width, 320 - halfHeight, width, halfHeight);
          g.drawImage(this.confirmImage, 240 - width, 320 - halfHeight - halfHeight, 0);
     }

     /**
      * Drops the menu images so they can be collected; titleImage becoming null is what makes
      * paint call loadAssets again.
      */
     private void releaseImages() {
          this.selectImage = null;
          this.titleImage = null;
          this.menuImage = null;
          this.menuHighlightImage = null;
          this.miniGameMenuImage = null;
          this.miniGameHighlightImage = null;
          this.confirmImage = null;
          this.arrowImage = null;
     }

     /**
      * Draws one help page: the title, the text broken into lines of charsPerLine characters and
      * centred as a block, the right hint and two arrows. The arrow image is loaded on first use.
      */
     private void drawHelpPage(Graphics g) {
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, 240, 320);
          g.setColor(255, 255, 255);
          if (this.arrowImage == null) {
               try {
                    this.arrowImage = Image.createImage("/ui/leftright.png");
               } catch (IOException ex) {
                    ex.printStackTrace();
               }
          }

          String pageTitle = "";
          String pageContent = "";
          if (this.helpPage == 0) {
               pageTitle = "主游戏";
               pageContent = "主游戏采用一键式操作，点击[确认键]或数字[5键]控制你的宠物的移动方向";
          } else if (this.helpPage == 1) {
               pageTitle = "命运抉择";
               pageContent = "在游戏开始前，你需要接受一系列的命运抉择，这时你可以根据提示，通过[确认键]或数字[5键]实现转页面，通过数字[1键]或[2键]实现选择";
          } else if (this.helpPage == 2) {
               pageTitle = "命运小游戏";
               pageContent = "在游戏的过程中，还会有一定的机率触发命运小游戏，命运小游戏的玩法多样，但都通过[方向键]或者数字[2键]、[4键]、[6键]、[8键]实现游戏控制，并通过[确认键]或数字[5键]实现变化或确认";
          } else if (this.helpPage == 3) {
               pageTitle = "客服信息";
               pageContent = "客服电话：000-00000000   客服Email：help@service.example";
          }

          g.drawString(pageTitle, (240 - 4 * Config.charWidth) / 2, 20, 0);
          // Integer division counts only full lines: 45 characters at 15 per line give 3.
          this.textLineCount = pageContent.length() / this.charsPerLine;
          int line = 0;
          // Subtraction binds before the shift: three lines with lineHeight 20 give a block top of
          // (320-60)>>1 = 130.
          int top = 320 - this.textLineCount * Config.lineHeight >> 1;
          // wrap the text into fixed-width lines
          while (pageContent.length() > this.charsPerLine) {
               // Each pass draws the first charsPerLine characters and drops them, so 45
               // characters at 15 per line take two passes and the last 15 go to the drawString
               // after the loop.
               g.drawString(pageContent.substring(0, this.charsPerLine), (240 - this.charsPerLine * Config.charWidth) / 2, top + line * Config.lineHeight, 20);
               pageContent = pageContent.substring(this.charsPerLine);
               ++line;
          }

          g.drawString(pageContent, (240 - this.charsPerLine * Config.charWidth) / 2, top + line * Config.lineHeight, 20);
          g.setColor(0);
          this.drawRightHint(g);
          // The arrow image holds two 8-pixel glyphs side by side. The first clip shows its left
          // half at x 112, and the second draws the image at 114 so its right half lands in the
          // clip at 122.
          g.setClip(112, 300, 8, 13);
          g.drawImage(this.arrowImage, 112, 300, 20);
          g.setClip(122, 300, 8, 13);
          g.drawImage(this.arrowImage, 122 - 8, 300, 20);
          g.setClip(0, 0, 240, 320);
     }

     private void drawVolumeBar(Graphics g) {
          g.setColor(255, 255, 255);
          // The label and a 30-pixel allowance for the bar are centred together, and the bar
          // starts right after the label's width.
          g.drawString(this.hintTexts[0], 240 - (Config.charWidth * this.hintTexts[0].length() + 30) >> 1, (320 - Config.lineHeight >> 1) + 57, 0);
          int barX = (240 - (Config.charWidth * this.hintTexts[0].length() + 30) >> 1) + Config.charWidth * this.hintTexts[0].length();
          int barY = (320 - Config.lineHeight >> 1) + 60;

          // Four steps, each 10 pixels further right and 5 pixels taller and higher, so every
          // step's bottom edge lines up at barY+10.
          for (int step = 0; step < 4; ++step) {
               g.fillRect(barX + step * 10, barY - step * 5, 7, 10 + step * 5);
          }

          g.setColor(15538497);
          // Re-read from the player on every paint; the second pass overdraws the first volume
          // steps in the lit colour.
          this.volume = Config.musicPlayer.volume / 25;
          if (this.volume >= 0) {
               for (int step = 0; step < this.volume; ++step) {
                    g.fillRect(barX + step * 10, barY - step * 5, 7, 10 + step * 5);
               }
          }

          this.drawRightHint(g);
     }
}
