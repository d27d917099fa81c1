package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One mini-game as GameMenu runs it. reset builds a round, setLevel sets its level, update moves it
 * on, render draws the field and renderHud the panel below it. setManualMode switches to play from
 * the mini-game list, where rounds follow each other and best scores are saved. isWon tells how the
 * round ended.
 */
public interface Screen {
   void reset();

   void setLevel(int level);

   void update();

   void render(Graphics graphics);

   void renderHud(Graphics graphics);

   void onKey(int key);

   void resetKey();

   void onPointerPressed(int x, int y);

   void onPointerReleased(int x, int y);

   void setManualMode(int mode);

   void release();

   boolean isWon();
}
