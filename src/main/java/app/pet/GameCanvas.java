/*
 * Runs the game's frame loop, drawing and input on a full-screen 240×320 canvas. A thread started
 * by startThread advances the current state about once every 90 ms, then repaints. paint draws
 * into an off-screen buffer and copies it to the screen. The static gameState and subState choose
 * which screen is updated, drawn and given keys. A transition, the pause screen and the GameMenu
 * sub-screen each take precedence over gameState. Pointer taps are matched against hit rectangles
 * and replayed as key codes through keyPressed, so touch and keys share one path. Startup goes
 * from 51 (sound prompt) via 50 to 52, or straight to 52, then to 53 (animated cover), then to
 * PetMenu.setState(-5, -1).
 */
package app.pet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameMenu;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by the constructor, so it refers to the most recently built canvas.
     */
    public static GameCanvas instance;
    /**
     * Set by hideNotify while Game.active is non-zero. Only key -6 on the pause screen clears it;
     * showNotify does not.
     */
    private boolean paused = false;
    /**
     * While true, paint, keys and pointer events all go to GameMenu.INSTANCE, and run skips the
     * gameState update.
     */
    public boolean inSubScreen = false, dirty = false;
    /**
     * run checks this at the top of every frame and exits once it is null.
     */
    private Thread thread;
    /**
     * Off-screen frame. It also serves as the source of the transition wipe, which replays the
     * last frame drawn into it.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Dropped once the state-50 intro finishes. States 50 and 51 recreate it lazily if it is null.
     */
    private AnimSprite logo = null;
    /**
     * frameDelay is the target frame length in ms. selector cycles 0..5 on the loading screen to
     * lift one icon. blinkTimer drives the cover's press hint.
     */
    private int frameDelay = 90, selector, blinkTimer;
    private GameScreen stageScreen;
    /**
     * While set, input is ignored and run skips state updates. Repaints continue, so paint can
     * finish the wipe and clear this flag.
     */
    public static boolean transitioning = false;
    /**
     * transitionX starts at 240 and drops by 20 per paint. lastKey holds the last key that reached
     * the gameState switch; it is reset to 0 on key or pointer release.
     */
    private int transitionX = 240, lastKey;
    private PetMenu titleMenu = new PetMenu();
    public static HelpScreen pageMenu = null;
    public static final Font font = Config.font;
    /**
     * The state entered when the loading screen (22) completes. The constructor sets it to -5.
     */
    static int defaultState = -10;
    public static int gameState = -1, subState = -1;
    /**
     * Six cover characters, loaded in state 52 and animated in state 53.
     */
    private AnimSprite[] sprites = new AnimSprite[6];
    private Image cover, coverBefore, pressHint;
    /**
     * Resting positions of the six cover sprites. State 53 slides positions back toward these and
     * clamps them there.
     */
    private static int[][] basePositions = { { 182, 36 }, { 46, 270 }, { 150, 239 }, { 196, 261 }, { 230, 210 },
            { 60, 210 } };
    /**
     * Working copy of basePositions. State 52 pushes the x values off-screen, and state 53 moves
     * them back.
     */
    private int[][] positions = { { 182, 36 }, { 46, 270 }, { 150, 239 }, { 196, 261 }, { 230, 210 }, { 60, 210 } };

    /**
     * Paint state 53 reads every field cleared here, so this is called only when leaving the
     * cover. Dropping the references lets the images be collected.
     */
    private void releaseResources() {
        this.cover = null;
        this.coverBefore = null;
        this.pressHint = null;
        this.sprites = null;
    }

    /**
     * Sheet for the loading screen. It must be non-null whenever gameState is 22, because paint
     * reads its size. It is nulled when loading ends.
     */
    public static Image progressImage = null;
    /**
     * The load runs progressMax frames. At the midpoint (10) run performs the actual load.
     */
    private int progressMax = 20, progress = 0;

    /**
     * Builds the hit rectangles and the buffer, and picks the first state. If Main.useFullStages
     * is false, menu music starts at once and the cover loads (52). Otherwise the sound prompt
     * (51) comes first. The flag is then cleared, so a second construction skips the prompt.
     */
    public GameCanvas() {
        selector = 0;
        blinkTimer = 0;
        // Each entry is {x, y, width, height}. Entries 0-7 are title rows 18 px apart from y 160.
        // Entries 8-13 are menu rows from y 177. Entries 14-15 are empty. Entries 16-19 are short
        // rows 21 px apart. Entries 20-21 are two small arrows at y 300.
        this.buttonRects = new int[][] { // 0-7
                { 63, 160, 113, 18 }, { 63, 178, 113, 18 }, { 63, 196, 113, 18 }, { 63, 214, 113, 18 },
                new int[] { 63, 232, 113, 18 }, new int[] { 63, 250, 113, 18 }, new int[] { 63, 268, 113, 18 },
                { 63, 286, 113, 18 },
                // 8-13
                { 63, 177, 113, 18 }, { 63, 195, 113, 18 }, { 63, 213, 113, 18 }, { 63, 231, 113, 18 },
                new int[] { 63, 249, 113, 18 }, new int[] { 63, 267, 113, 18 },
                // 14-15
                new int[4], new int[4],
                // 16-19
                { 63, 160, 60, 15 }, { 63, 181, 60, 15 }, { 63, 202, 60, 15 },
                new int[] { 63, 223, 60, 15 },
                // 20-21
                new int[] { 110, 300, 9, 13 }, new int[] { 122, 300, 9, 13 },
        };
        // Entry 0 is the centre column x 60..180 that confirms on the page screens. Entries 1 and
        // 2 are the left and right edge strips at y 250..270 that page left and right. The
        // remaining entries are empty.
        this.menuHitRects = new int[][] { { 60, 0, 120, 320 }, new int[] { 0, 250, 10, 20 },
                new int[] { 230, 250, 240, 20 }, new int[0], new int[0], new int[0], new int[0] };
        dialogTimer = 0;
        instance = this;
        setFullScreenMode(true);
        pageMenu = new HelpScreen();
        if (!Main.useFullStages) {
            gameState = 52;
            Config.musicPlayer.play("/mid/menu.mid");
            Config.musicPlayer.setVolume(Main.instance.volume);
        } else {
            gameState = 51;
        }
        Main.useFullStages = false;
        System.out.println("gameState:" + gameState);
        subState = -1;
        defaultState = -5;
        buffer = Image.createImage(240, 320);
        logo = new AnimSprite("/LOGO.sprite", "/LOGO.png");
        // Action 1 is what the sound prompt shows. Answering it switches to action 0 and state 50.
        logo.setAction(1);
        bufferGraphics = buffer.getGraphics();
        stageScreen = new GameScreen();
    }

    public final void paint(Graphics g) {
        // Resets the buffer clip, because the loading screen leaves clipped drawing behind and a
        // later state would otherwise draw only inside the old clip.
        bufferGraphics.setClip(0, 0, 240, 320);
        if (transitioning) {
            // Saves the caller's colour so that only the black fill uses colour 0.
            int color = g.getColor();
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(color);
            // Interlaced wipe of the last frame in the buffer onto the screen: 64 strips of 5 px
            // cover the 320 px height. Even strips are drawn shifted left by transitionX and odd
            // strips shifted right, so both halves close in as transitionX drops.
            for (int row = 0; row < 64; ++row) {
                if (row % 2 == 0) {
                    g.setClip(-transitionX, row * 5, 240, 5);
                    g.drawImage(buffer, -transitionX, 0, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(transitionX, row * 5, 240, 5);
                    g.drawImage(buffer, transitionX, 0, Graphics.TOP | Graphics.LEFT);
                }
            }

            g.setClip(0, 0, 240, 320);
            // 240 / 20 gives 12 paints per wipe. transitionX is restored to 240 so the next
            // transition starts fully open.
            transitionX -= 20;
            if (transitionX <= 0) {
                transitioning = false;
                transitionX = 240;
            }
            // During a transition the buffer itself is left as it was.
            return;
        }

        // Redrawn on every paint. The right label follows the current volume, which key -7 toggles
        // between 0 and Main.instance.volume.
        if (paused) {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, 240, 320);
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.drawString("游戏中断", 120, 118, Graphics.BASELINE | Graphics.HCENTER);
            bufferGraphics.drawString("继续游戏", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
            // show volume
            if (Config.musicPlayer.volume == 0)
                bufferGraphics.drawString("开启音乐", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
            else
                bufferGraphics.drawString("关闭音乐", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // In GameMenu state 4 only renderState draws. Otherwise the HUD, game, minimap, menu and
        // settings layers are stacked. GameMenu.updateState runs here, once per repaint, before
        // the intro layer and the bottom label are drawn.
        if (inSubScreen) {
            GameMenu.INSTANCE.renderState(bufferGraphics);
            if (GameMenu.INSTANCE.getState() != 4) {
                this.stageScreen.renderHud(bufferGraphics);
                GameMenu.INSTANCE.renderGame(bufferGraphics);
                this.stageScreen.renderMinimap(bufferGraphics);
                GameScreen.renderMenu(bufferGraphics);
                GameScreen.renderSettings(bufferGraphics);
                GameMenu.INSTANCE.updateState();
                GameMenu.INSTANCE.renderIntro(bufferGraphics);
                bufferGraphics.setColor(255, 255, 255);
                // The label sits in the bottom-right corner, starting 2 * charWidth from the right
                // edge, which lines it up with the right touch strip in handleBottomButtons.
                bufferGraphics.drawString("放弃", 240 - (Config.charWidth << 1), 320 - Config.lineHeight, 0);

            }
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }

        switch (gameState) {
            case 22:
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, 240, 320);
                // x and y centre the sheet on the screen. w and h size the progress bar strips.
                int w = progressImage.getWidth(), h = progressImage.getHeight(),
                        x = (240 - progressImage.getWidth()) / 2, y = (320 - progressImage.getHeight()) / 2;
                // Each strip is cut from the sheet by clipping to height d at y + yy while drawing
                // the sheet hh px higher. For strip 0 this is a clip at y+16, 17 px high, with the
                // sheet drawn at y-12, which shows sheet rows 28..44.
                int[] hh = { 28, 17 };
                int[] yy = { 16, 18 };
                int[] d = { 17, 11 };
                // The lifted icon advances by one slot per paint and wraps after six.
                ++selector;
                selector %= 6;
                int drawn = 0;

                // Icons 0-2 use 16 px slots at x, x+16 and x+32. Icons 3-5 use 10 px slots at
                // x+48, x+58 and x+68. Each slot draws the whole sheet at x, so a slot shows the
                // sheet columns under it.
                for (int i = 0; i < 6; ++i) {
                    int drawY = i == selector ? y - 4 : y;
                    if (i < 3) {
                        bufferGraphics.setClip(x + (i << 4), drawY, 16, 16);
                        bufferGraphics.drawImage(progressImage, x, drawY, 0);
                    } else {
                        bufferGraphics.setClip(x + 48 + drawn * 10, drawY, 10, 16);
                        bufferGraphics.drawImage(progressImage, x, drawY, 0);
                        ++drawn;
                    }
                }

                bufferGraphics.setClip(x, y + yy[0], w, d[0]);
                bufferGraphics.drawImage(progressImage, x, y + yy[0] - hh[0], 0);
                // The clip width grows with progress. With w 83, it is 80·0/20+5 = 5 at the start,
                // 80·10/20+5 = 45 at the midpoint, and 85 at the end.
                bufferGraphics.setClip(x + 2, y + yy[1], (int) ((w - 3) * ((double) progress / progressMax) + 5.0),
                        d[1]);
                bufferGraphics.drawImage(progressImage, x + 2, y + yy[1] - hh[1], 0);
                bufferGraphics.setClip(0, 0, 240, 320);
                break;
            case -13:
            case -5:
                titleMenu.paint(bufferGraphics);
                break;
            case 1:
            case 2:
                pageMenu.paint(bufferGraphics);
                break;
            case 12:
                this.stageScreen.render(bufferGraphics);
                break;
            case 50:
                bufferGraphics.setColor(255, 255, 255);
                bufferGraphics.fillRect(0, 0, 240, 320);
                logo.draw(bufferGraphics, 0, 0);
                break;
            case 51:
                bufferGraphics.setColor(0, 0, 0);
                bufferGraphics.fillRect(0, 0, 240, 320);
                logo.draw(bufferGraphics, 0, 0);
                // dialogTimer reaches 20 after 20 frames, about 1.8 s at 90 ms. keyPressed ignores
                // answers until then as well.
                if (dialogTimer == 20) {
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.drawString("是否开启音效", 120, 270, Graphics.TOP | Graphics.HCENTER);
                    bufferGraphics.setColor(255, 255, 255);
                    bufferGraphics.drawString("是", 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                    bufferGraphics.drawString("否", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                }
                break;
            // Sprite 1 moves 6 px left per frame from 246 until it passes its base of 46, which
            // takes 34 frames to reach 42. From then on it is reset to 46 every frame, and each
            // frame the others step 3 px toward their bases and are clamped there.
            case 53:
                Graphics screen = bufferGraphics;
                GameCanvas self = this;
                screen.drawImage(self.cover, 0, 0, 0);
                self.positions[1][0] -= 6;
                if (self.positions[1][0] < basePositions[1][0]) {
                    self.positions[1][0] = 46;
                    self.positions[0][0] -= 3;
                    self.positions[2][0] -= 3;
                    self.positions[3][0] -= 3;
                    self.positions[4][0] -= 3;
                    self.positions[5][0] += 3;
                }

                if (self.positions[2][0] < basePositions[2][0]) {
                    self.positions[2][0] = basePositions[2][0];
                }

                if (self.positions[0][0] < basePositions[0][0]) {
                    self.positions[0][0] = basePositions[0][0];
                }

                if (self.positions[3][0] < basePositions[3][0]) {
                    self.positions[3][0] = basePositions[3][0];
                }

                if (self.positions[4][0] < basePositions[4][0]) {
                    self.positions[4][0] = basePositions[4][0];
                }

                if (self.positions[5][0] > basePositions[5][0]) {
                    self.positions[5][0] = basePositions[5][0];
                }

                // Draw order is back to front: sprites 5, 0, 1, 2, 4 and then 3 on top.
                self.sprites[5].draw(screen, self.positions[5][0], self.positions[5][1]);
                self.sprites[0].draw(screen, self.positions[0][0], self.positions[0][1]);
                self.sprites[1].draw(screen, self.positions[1][0], self.positions[1][1]);
                self.sprites[2].draw(screen, self.positions[2][0], self.positions[2][1]);
                self.sprites[4].draw(screen, self.positions[4][0], self.positions[4][1]);
                self.sprites[3].draw(screen, self.positions[3][0], self.positions[3][1]);

                for (int i = 0; i < self.sprites.length; ++i) {
                    self.sprites[i].nextFrame();
                }

                // The foreground image is anchored to the bottom edge and drawn over the sprites.
                screen.drawImage(self.coverBefore, 0, 320 - self.coverBefore.getHeight(), 0);
                // blinkTimer runs 0..9, so the hint is visible for 6 of every 10 frames. The shift
                // binds after the subtraction, which centres the hint horizontally.
                ++self.blinkTimer;
                self.blinkTimer %= 10;
                if (self.blinkTimer < 6) {
                    screen.drawImage(self.pressHint, 240 - self.pressHint.getWidth() >>> 1,
                            320 - self.pressHint.getHeight(), 0);
                }
                break;
            default:
                break;
        }
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Does not interrupt the thread. The loop finishes its current frame and sleep, then exits at
     * its next null check.
     */
    public final void stopThread() {
        thread = null;
        System.gc();
    }

    /**
     * Starts a loop only when no thread is recorded, so repeated calls do not start extra loops.
     */
    public final void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void keyReleased(int keyCode) {
        if (transitioning) {
            return;
        }
        if (inSubScreen) {

            GameMenu.INSTANCE.releaseKey(keyCode);
            return;
        }

        // Cleared only outside the sub-screen. GameMenu tracks its own released keys.
        lastKey = 0;
    }

/**
 * 处理底部左右按钮（Back / Continue）的点击判定
 * 可复用于多个状态
 */
private void handleBottomButtons(int x, int y) {
	// 左下角按钮 → 模拟 SOFT_LEFT
	int totalH = Config.lineHeight + 10;
    // Each bottom corner has a touch strip lineHeight + 10 high and 2 * charWidth wide. If
    // lineHeight were 16, the strip would span y 295..319 under hitTest's strict bounds.
    int btnW = Config.charWidth << 1;

    // 可点击区域：屏幕底部
    int btnTopY = 320 - totalH;

    // LEFT
    if (hitTest(x, y, 0, btnTopY, btnW, totalH)) {
        // Goes through keyPressed, so a tap gets the same transition, pause and sub-screen routing
        // as a real key. Both strips fire only if 2 * charWidth exceeds 120.
        keyPressed(-6);
    }

    // RIGHT
    if (hitTest(x, y, 240 - btnW, btnTopY, btnW, totalH)) {
        keyPressed(-7);
    }
}



    /**
     * Checks run in a fixed order: a transition swallows the key, then the pause screen, then the
     * sub-screen, and only then gameState. This matches paint's order.
     */
    public final void keyPressed(int keyCode) {
    	if (GameCanvas.transitioning) {
            return;
        }
    	
       
        if (paused) {
            // On the pause screen only -6 and -7 do anything. -6 resumes and restarts musicPath
            // unless the volume is 0. -7 toggles the volume, and the next paint updates the label.
            if (keyCode == -6) {
                Game.active = 1;
                paused = false;
                if (Config.musicPlayer.volume != 0)
                    Config.musicPlayer.play(Config.musicPlayer.musicPath);
            }
            //stop or start sound
            if (keyCode == -7) {
                if (Config.musicPlayer.volume == 0) {
                    Config.musicPlayer.setVolume(Main.instance.volume);
                } else {
                    Config.musicPlayer.setVolume(0);
                }

            }

            return;
        }

        if (inSubScreen) {
          	GameMenu.INSTANCE.handleKey(keyCode);

            return;
        }


        // Recorded only for keys that reach the gameState switch, so the stage branch can read it
        // after stageScreen.keyPressed.
        lastKey = keyCode;
        switch (gameState) {
            case -13:
            case -5:
                titleMenu.handleKey(keyCode);
                break;
            case 1:
            case 2:
                pageMenu.handleKey(keyCode);
                break;
            case 12:
                stageScreen.keyPressed(keyCode);
                // The stage sees the key first. Then -7 or 22 also switches to PetMenu state -13.
                switch (lastKey) {
                    case -7:
                    case 22:
                        PetMenu.setState(-13, -1);
                        break;
                }
                break;
            case 51:
                if (dialogTimer == 20)
                    if (lastKey == -7) {
                        Config.musicPlayer.setVolume(0);
                        Main.instance.volume = 0;
                        gameState = 50;
                        logo.setAction(0);
                    }
                if (dialogTimer == 20)
                    if (lastKey == -6) {
                        Config.musicPlayer.play("/mid/menu.mid");
                        Main.instance.volume = 50;
                        gameState = 50;
                        logo.setAction(0);
                    }
                break;

            case 53:
                // Any key leaves the cover. Resources are released before the state change,
                // because state 53's paint would read them.
                releaseResources();
                PetMenu.setState(-5, -1);
                break;
            default:
                break;
        }
    }

	protected final void pointerPressed(int x, int y) {
	    System.out.println("你按下了，X=" + x + "， Y=" + y);
	    // Set before the transition check, so pointerDown follows the finger even while input is
	    // ignored.
	    GameCanvas.pointerDown = true;
	    
	    // 如果正在转场，忽略
	    if (transitioning) {
	        return;
	    }
	    
	    // 如果在子菜单（inSubScreen），执行子菜单点击逻辑后直接返回
	    if (this.inSubScreen) {
	        
	        // 1. 下方按钮的点击判定，通过 keyPressed(-6/-7) 模拟按键

	        	handleBottomButtons(x, y);
	             
	        // 2. 通过 GameMenu.onPointerPressed() 将逻辑分发给各子页面
	        GameMenu.INSTANCE.onPointerPressed(x, y);
	        
	        return;
	    }
	    
	    switch (GameCanvas.gameState) {
	        case 53:
	            this.releaseResources(); // 释放本界面资源
	            PetMenu.setState(-5, -1);
	            return;
	            
	        case 12:
	            // 游戏场景
	        	if (GameScreen.isMapMode) {
	        		
                	int rowPad=5;
                	int rowRaise=9;
                    // Taken before any keyPressed call, which may change the ask flags. This keeps
                    // a tap that answers a question from also counting as a plain confirm below.
                    boolean asking = stageScreen.stage.askVisible && stageScreen.stage.askPending;
                    if (stageScreen.stage.askVisible && stageScreen.stage.askPending && !stageScreen.stage.askSecond) {
                      
                        // rowPad - rowRaise is -4: the first choice row starts 4 px above askY
                        // minus the scroll, where Stage draws its frame, and is one text block high
                        // (lineHeight * rowHeight). The second choice covers the rest down to the
                        // screen bottom.
                        if (hitTest(x, y, 12, stageScreen.stage.askY - stageScreen.stage.scrollY + rowPad - rowRaise
												, 228, Config.lineHeight * stageScreen.stage.rowHeight)) {
                            System.out.println("first ask select one");
                            keyPressed('1');
                        }
                        // The second row starts one text block below the first and runs to the
                        // screen bottom. With askY 200, scrollY 0, lineHeight 16 and rowHeight 2,
                        // row one is y 196 with height 32 and row two is y 228 with height 92.
                        // hitTest then accepts y 229..319 for row two.
                        if (hitTest(x, y, 12, stageScreen.stage.askY
    													- stageScreen.stage.scrollY + rowPad - rowRaise
    													+ (Config.lineHeight) * stageScreen.stage.rowHeight
													  , 228
													  , 320
													- (stageScreen.stage.askY - stageScreen.stage.scrollY + rowPad - rowRaise
    													+ (Config.lineHeight) * stageScreen.stage.rowHeight))) {
                            System.out.println("first ask select two");
                            keyPressed('2');
                        }
                    }
                    // 第二次请求
                    if (stageScreen.stage.askVisible && stageScreen.stage.askPending && stageScreen.stage.askSecond && !stageScreen.stage.askAnswered) {
                    	// The second question takes answers only when askChoice is set. It uses
                    	// the same two rows.
                    	if (stageScreen.stage.askChoice) {
                        if (hitTest(x, y, 12, stageScreen.stage.askY - stageScreen.stage.scrollY + rowPad - rowRaise, 228, Config.lineHeight * stageScreen.stage.rowHeight)) {
                            System.out.println("second ask select one");
                            keyPressed('1');
                        }
                        if (hitTest(x, y, 12, stageScreen.stage.askY - stageScreen.stage.scrollY + rowPad - rowRaise + Config.lineHeight * stageScreen.stage.rowHeight, 228, (320 - (stageScreen.stage.askY - stageScreen.stage.scrollY + rowPad - rowRaise + Config.lineHeight * stageScreen.stage.rowHeight)))) {
                            System.out.println("second ask select two");
                            keyPressed('2');
                        }
                    }
                    }
                    // Taps outside the two bottom corner buttons count as one confirm (-5), sent
                    // after the answer rows and only when no question was waiting.
                    if (!asking && !hitTest(x, y, 6, 280, 37, 30)
                            && !hitTest(x, y, 198, 280, 37, 30)) {
                        keyPressed(-5);
                    }
                    // Runs after the confirm, so a corner tap sends only -6 or -7.
                    handleBottomButtons(x, y);
                    break;
                }
                // On the map-loading screen a tap anywhere except the two corners confirms.
                if (GameScreen.isLoadingMap) {
                    
                    // 空白处点击
                    if (
                                     !hitTest(x, y
                                    	,6
                                    	,280
                                    	,37 
                                    	,30)
                                    && !hitTest(x, y
                                        	, 198,280,37, 30)) {
                                    	
                        keyPressed(-5);
                    }
                }

				// 通用按钮处理, unless the loading screen above took the tap: one confirm per tap
				else if (
                        !hitTest(x, y, 6, 280, 37, 30)
                                && !hitTest(x, y, 198, 280, 37, 30)) {
					keyPressed(-5);
				}
				if (gameState == 0 && stageScreen.canAdvance) {
                    if (
                            !hitTest(x, y, 6, 280, 37, 30)
                                    && !hitTest(x, y, 198, 280, 37, 30)) {
                        keyPressed(-5);
                    }
				}
                // 底部左右按钮
                	handleBottomButtons(x, y);
               
                break;
                
            case 51:
            	// 确定是否开启音乐
            	System.out.println("0,0,120,32" );
                // Any tap answers the prompt. x 1..119 means yes (-6) and the rest means no (-7).
                // keyPressed drops the answer until dialogTimer reaches 20.
                if (hitTest(x, y, 0, 0, 120, 320))
                        keyPressed(-6);
                else
                    keyPressed(-7);
				handleBottomButtons(x, y);
				return;
            case 1:
            case 2: {
                // A tap in the centre column confirms and ends handling, so the paging strips and
                // corner buttons are not checked.
                boolean onPageLine = hitTest(x, y,
                        this.menuHitRects[0][0], this.menuHitRects[0][1],
                        this.menuHitRects[0][2], this.menuHitRects[0][3]);
                if (onPageLine) {
                    keyPressed(-5);
                    break;
                }
                // Paging strips count only inside a sub-page, when subState is not -1.
                // menuHitRects[1] takes x 1..9 and menuHitRects[2] takes x 231 and up, both at y
                // 251..269.
                if (subState != -1) {
                    boolean leftTap = hitTest(x, y,
                            this.menuHitRects[1][0], this.menuHitRects[1][1],
                            this.menuHitRects[1][2], this.menuHitRects[1][3]);
                    if (leftTap) {
                        keyPressed(-3);
                    }
                    boolean rightTap = hitTest(x, y,
                            this.menuHitRects[2][0], this.menuHitRects[2][1],
                            this.menuHitRects[2][2], this.menuHitRects[2][3]);
                    if (rightTap) {
                        keyPressed(-4);
                    }
                }
				handleBottomButtons(x, y);
                break;
            }
            case -13:
            case -5:
                if (gameState == -5)
                    handleTitleTap(x, y);
                else if (gameState == -13)
                    handleMenuTap(x, y);
                break;
        }
    }

    /**
     * Handles menu taps on rows 8-13. Tapping the row already under the cursor confirms. Any other
     * row only moves the cursor. The confirm is sent before the cursor is rewritten, so it applies
     * to the current item. hitTest's strict bounds leave the shared edge between adjacent rows
     * dead.
     */
    private void handleMenuTap(int x, int y) {
        // 如果未进入子状态，处理菜单列表项
        if (subState == -1) {
            for (int i = 0; i < 6; i++) {
                if (hitTest(x, y, buttonRects[i + 8][0], buttonRects[i + 8][1], buttonRects[i + 8][2], buttonRects[i + 8][3])) {
                    // 如果点了已经选中的项，直接执行确认
                    // 否则只是切换光标
                    if (titleMenu.cursor == i) {
                        keyPressed(-5);
                    }
                    titleMenu.cursor = (byte) i;
                }
            }
        }

        // 子状态 3：左右半区点击
        if (subState == 3) {
            // Taps in the lower 40 px are left to the corner buttons. Above that, the left half
            // pages left and the right half pages right.
            if (y < 280) {
                if (x < 120) {
                    keyPressed(-3);
                } else {
                    keyPressed(-4);
                }
            }
			handleBottomButtons(x, y);
        }

    }

    /**
     * Title rows 0-7 come from buttonRects. A ninth row at y 304 (160 + 18 × 8) is tested directly
     * and maps to cursor 8. The return keeps a list tap from reaching the sub-page branches below.
     */
    private void handleTitleTap(int x, int y) {
        if (subState == -1) {
            for (int i = 0; i < 8; i++) {
                if (hitTest(x, y, buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3])) {
                    if (titleMenu.cursor == i) keyPressed(-5);
                    titleMenu.cursor = (byte) i;
                }
            }
            if (hitTest(x, y, 63, 160 + 18 * 8, 113, 18)) {
                if (titleMenu.cursor == 8) keyPressed(-5);
                titleMenu.cursor = 8;
            }
            return;
        }

        if (subState == 2) {
            for (int i = 0; i < 4; i++) {
                // Sub-page 2 uses the short rows 16-19, with the same confirm-on-second-tap rule
                // as the title list.
                if (hitTest(x, y, buttonRects[16 + i][0], buttonRects[16 + i][1], buttonRects[16 + i][2], buttonRects[16 + i][3])) {
                    if (titleMenu.cursor == i) keyPressed(-5);
                    titleMenu.cursor = (byte) i;
                }
            }
        }
        // Sub-page 0 takes only corner buttons while chooseRestart is false. When it is true, no
        // branch below matches subState 0, so the tap does nothing.
        if (subState == 0 && !titleMenu.chooseRestart) {
   
			handleBottomButtons(x, y);
            return;
        }
        if (subState == 5) {
			handleBottomButtons(x, y);
            return;
        }
        if (subState == 8) {
			handleBottomButtons(x, y);
            return;
        }
        // Corner buttons are checked first. A tap above y 280 also pages, using the same halves as
        // handleMenuTap.
        if (subState == 4) {
			handleBottomButtons(x, y);
            if (y < 280) {
                if (x < 120) {
                    keyPressed(-3);
                } else {
                    keyPressed(-4);
                }
            }
        }
        if (subState == 6) {
			handleBottomButtons(x, y);
        }
        if (subState == 7) {
			handleBottomButtons(x, y);
            // The arrow targets accept x 111..118 for left and x 123..130 for right, both at y
            // 301..312.
            if (hitTest(x, y, buttonRects[20][0], buttonRects[20][1], buttonRects[20][2], buttonRects[20][3])) {
                keyPressed(-3);
            }
            if (hitTest(x, y, buttonRects[21][0], buttonRects[21][1], buttonRects[21][2], buttonRects[21][3])) {
                keyPressed(-4);
            }
        }
    }

    protected final void pointerReleased(int x, int y) {
        // 手指松开，标记按下结束
        GameCanvas.pointerDown = false;
        
        // 如果正在转场，忽略释放输入
        if (transitioning) {
            return;
        }
        
        // 如果进入子菜单体系，交给 GameMenu.onPointerReleased() 处理
        if (inSubScreen) {
            // The sub-screen gets the release, while lastKey is left unchanged.
            GameMenu.INSTANCE.onPointerReleased(x, y);
            return;
        }
        
        // 当前控制键复位
        lastKey = 0;
    }

    
    
    /**
     * Tests whether the point (px, py) is inside the rectangle with left x, top y and size
     * width × height. The comparisons are strict, so edge pixels never hit and a zero-sized
     * rectangle never hits. For example, (6, 280, 37, 30) accepts x 7..42 and y 281..309.
     */
    private static boolean hitTest(int px, int py, int x, int y, int width, int height){
        return px>x&&py>y&&px<x+width&&py<y+height;
    }
    /**
     * Filled in the constructor. The pointer handlers index entries 0-21 and 0-2 respectively.
     */
    private int[][] buttonRects, menuHitRects;
    /**
     * Counts frames from construction and stops at 20. The sound prompt waits on exactly 20.
     */
    private int dialogTimer = 0;
    public static boolean pointerDown = false;

    /**
     * Each frame does four things in order: bump dialogTimer, update the current state unless a
     * transition or the sub-screen is active, paint synchronously, then sleep out the rest of
     * frameDelay.
     */
    public final void run() {
        Runtime runtime = Runtime.getRuntime();
        try {
            while (true) {
                if (thread == null) break;
                long startTime = System.currentTimeMillis();
                if (dialogTimer < 20)
                    ++dialogTimer;

                // Repaint still happens below during a transition, which is how paint advances the
                // wipe.
                if (!transitioning && !inSubScreen) {
                    switch (gameState) {
                        case -5:
                        case -13:
                            titleMenu.handleSelect();
                            break;
                        case 1:
                        case 2:
                            // A page screen with no items falls back to the menu at its list
                            // level.
                            if (pageMenu.itemCount == 0) {
                                gameState = -13;
                                subState = -1;
                            }
                            break;
                        case 12:
                            stageScreen.update();
                            break;
                        case 22:
                            // progress rises by 1 per frame to 20. At 10 the load picked by
                            // subState runs. subState 0 starts a new game when loadState is 1 or
                            // loads level 0 when it is 2. subState 1 starts a new game. Any other
                            // value loads defaultLevel and keeps subState. The frame after 20
                            // resets the loader and enters defaultState, so a load takes 21
                            // frames.
                            if (progress < progressMax) {
                                ++progress;
                                if (progress == (progressMax >> 1)) {
                                    switch (subState) {
                                        case 0:
                                            if (titleMenu.loadState == 1) {
                                                stageScreen.startNewGame();
                                            } else if (titleMenu.loadState == 2) {
                                                stageScreen.loadLevel(0);
                                            }
                                            subState = -1;
                                            break;
                                        case 1:
                                            stageScreen.startNewGame();
                                            subState = -1;
                                            break;
                                        default:
                                            stageScreen.loadLevel(stageScreen.defaultLevel);
                                            break;
                                    }
                                }
                            } else {
                                titleMenu.loadState = 0;
                                gameState = defaultState;
                                progressImage = null;
                                progress = 0;
                            }
                            break;
                        case 33:
                            // Called on every frame while the state stays 33.
                            titleMenu.loadAssets();
                            break;
                        case 50:
                            // The logo advances one frame per tick. When it finishes, the stored
                            // volume is applied, the logo is released, and the cover loads next
                            // (52).
                            if (logo == null)
                                logo = new AnimSprite("/LOGO.sprite", "/LOGO.png");

                            logo.nextFrame();

                            if (logo.isFinished()) {
                                gameState = 52;
                                Config.musicPlayer.setVolume(Main.instance.volume);
                                this.logo = null;
                                System.gc();
                            }
                            break;
                        case 51:
                            if (logo == null)
                                logo = new AnimSprite("/LOGO.sprite", "/LOGO.png");
                            break;
                        case 52:
                            try {
                                // Load failures are ignored, and the state still moves to 53.
                                this.cover = Image.createImage("/ui/cover1.png");
                                this.coverBefore = Image.createImage("/ui/coverBefor.png");
                                this.pressHint = Image.createImage("/ui/press.png");
                            } catch (Exception ignored) {
                                ;
                            }

                            // Shifts sprites 0-4 right by 200, 200, 150, 80 and 85 px, and sprite
                            // 5 left by 200 px. State 53 slides them back to basePositions.
                            this.positions[0][0] = this.positions[0][0] + 200;
                            this.positions[1][0] = this.positions[1][0] + 200;
                            this.positions[2][0] = this.positions[2][0] + 150;
                            this.positions[3][0] = this.positions[3][0] + 80;
                            this.positions[4][0] = this.positions[4][0] + 85;
                            this.positions[5][0] = this.positions[5][0] - 200;
                            this.sprites[0] = Assets.loadSprite(10);
                            this.sprites[1] = Assets.loadSprite(1);
                            this.sprites[2] = Assets.loadSprite(4);
                            this.sprites[3] = Assets.loadSprite(0);
                            this.sprites[4] = Assets.loadSprite(3);
                            this.sprites[5] = Assets.loadSprite(7);
                            // The cover loads in a single frame. The next paint already draws
                            // state 53.
                            gameState = 53;
                            break;
                        default:
                            break;
                    }
                }
                // serviceRepaints blocks until the pending paint completes. This keeps paint from
                // overlapping the next update and makes the elapsed time include drawing.
                repaint();
                serviceRepaints();
                long elapsed = System.currentTimeMillis() - startTime;
                // freeMemory is shifted to kilobytes. Under 100 KB free forces a collection before
                // sleeping.
                if (runtime.freeMemory() >> 10 < 100L) // free memory in KB
                    System.gc();
                try {
                    // A frame that already took frameDelay or longer is not slowed further.
                    if (elapsed < frameDelay)
                        Thread.sleep(frameDelay - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception thrown during a frame ends the loop after printing its trace. thread
            // is not cleared here.
            e.printStackTrace();
        }
    }

    protected final void hideNotify() {
        // Pauses only while Game.active is non-zero. Muting sets the pause screen's label to its
        // music-off variant. On resume with -6, music restarts only if -7 restored the volume
        // first.
        if (Game.active != 0) {
            paused = true;
            Config.musicPlayer.setVolume(0);
        }
        super.hideNotify();
    }

    protected final void showNotify() {
        // Marks the game active again but leaves paused set, so the pause screen stays until -6 is
        // pressed.
        Game.active = 1;
        super.showNotify();
    }

}
