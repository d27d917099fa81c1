/*
 * Runs a tile-pairing puzzle on an 8 by 8 grid. The player moves a cursor with keys or taps and
 * selects two tiles. onKey and onPointerPressed only record cells. update() then checks the pair
 * for a matching type and an empty path with at most two bends, including routes through the ring
 * just outside the board. It also handles scoring, the countdown and level changes, and leaves
 * linkType for render() to draw the path once. reset() must run before update or render, because
 * it builds the board, images and sprite both read. Scores go through RecordStore only once
 * setManualMode has run.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.pet.AnimSprite;
import app.pet.Assets;
import app.pet.Config;
import app.pet.GameCanvas;
import app.pet.GameScreen;
import app.pet.RecordStore;

/**
 * One board of the link-pair puzzle. update() moves the game on, render() and renderHud() draw it.
 * singleRound stays true until setManualMode runs; after that, scores are saved and clearing a board starts the
 * next level instead of ending the game.
 */
public final class LinkPuzzle implements Screen {
	/**
	 * Tiles removed on this board, two per pair. Once it reaches maxLinks, isBoardClear ends the
	 * board even if tiles remain.
	 */
	private int linkCount = 0;
	/**
	 * Tile quota for one board. It doubles on each cleared level and is capped at cols * rows, so
	 * it runs 10, 20, 40, then 64.
	 */
	private int maxLinks = 10;
	private boolean singleRound = true;
	/**
	 * Set to 64 by reset and lowered by 2 for each removed pair.
	 */
	private int bonus;
	private Image[] blockImages = new Image[5];

	private int screenWidth;
	private int screenHeight;

	/**
	 * Each cell holds 0 for empty or a tile type from 1 to 5. Type v is drawn with blockImages[v -
	 * 1].
	 */
	private int[][] board;
	private int cols;
	private int rows;
	private int cellSize;

	private int cursorCol;
	private int cursorRow;
	private Image cursorImage;

	/**
	 * Pixel origin of the grid. All drawing also subtracts 20 from y, so row 0 appears at y 15.
	 */
	private int boardX;
	private int boardY;

	/**
	 * Count of selected cells, from 0 to 2. update sets it back to 0 after it reads a second
	 * selection.
	 */
	private int selectedNum;
	private int firstRow;
	private int firstCol;
	private int secondRow;
	private int secondCol;

	/**
	 * Corners of a two-bend path (linkType 5). They can be -1, rows or cols when the path runs
	 * outside the board.
	 */
	private int bendRow;
	private int bendCol;
	private int bend2Row;
	private int bend2Col;

	/**
	 * Path shape from the last update: 1 straight along a row, 2 straight along a column, 3 and 4
	 * one bend, 5 two bends, 0 none. render draws it and then clears it to 0.
	 */
	private int linkType;

	private int level = 1;
	private boolean won;

	private long startTime;

	/**
	 * Counts down by one per update call, not by clock time. Going below 0 ends the game.
	 * totalTime keeps the level's starting value so renderHud can scale the bar.
	 */
	private int timeLeft = 1300;

	private int totalTime = 1300;

	private Image numberFont;
	private Image fontImage;
	private Image timeBar;
	private Image diImage;

	private AnimSprite fireSprite;
	private boolean effectActive = false;
	private int effectFrame = 0;
	private int effectDuration = 10;
	/**
	 * Copy of the removed pair: types in effectTypes, and row, col, row, col in effectCells. The
	 * copy is needed because the board cells are already 0 while the flash is drawn.
	 */
	private int[] effectTypes = new int[2];
	private int[] effectCells = new int[4];

	/**
	 * Counts updates from 0 to 600 and then wraps. render uses it to make the first-selection
	 * marker flicker.
	 */
	private int animTick;
	private int blinkFrame;
	private long lastBlinkStart;
	private long lastBlinkEnd;

	private long lastFrameTime;

	private int pairsScore = 0;
	/**
	 * Score record read from and written to RecordStore. Index 3 holds the best pairsScore.
	 */
	private int[] stats = new int[6];

	/**
	 * Rebuilds the board and resets linkCount for the current level. Scores are reloaded only when
	 * starting level 1 after setManualMode has run, or when release has dropped them.
	 */
	public final void reset() {
		bonus = 64;
		screenWidth = 240;
		screenHeight = 320;

		try {
			numberFont = Image.createImage("/ui/littleGameNumber.png");
			fontImage = Image.createImage("/ui/littleGameFont.png");
			timeBar = Image.createImage("/ui/time.png");
			diImage = Image.createImage("/ui/di.png");
			blockImages = new Image[5];

			for(int i = 0; i < blockImages.length; ++i)
				blockImages[i] = Image.createImage("/effect/block" + (i + 1) + ".png");
		} catch(Exception e) {
			e.printStackTrace();
		}

		fireSprite = new AnimSprite("/effect/fire3.sprite", "/effect/fire.png");

		//生成方块
		this.cols = 8;
		this.rows = 8;
		this.cellSize = 25;
		board = new int[rows][cols];

		//随机放置鼠标位置

		cursorCol = GameUtil.randomInt(0, cols - 1);
		cursorRow = GameUtil.randomInt(0, rows - 1);

		try {
			cursorImage = Image.createImage("/ui/lilikan.png");
		} catch(IOException e) {
			e.printStackTrace();
		}

		//按对生成地块数据
		int pairIndex = 0;
		// Fills row by row while pairIndex cycles 0 to 9, so values run 1,1,2,2,...,5,5 and
		// repeat. 64 cells is six full cycles plus four, giving 14 tiles each of types 1 and 2 and
		// 12 each of types 3 to 5. Every count is even, so every tile has a partner.
		for(int i = 0; i < rows; ++i)
			for(int j = 0; j < cols; ++j) {
				board[i][j] = pairIndex / 2 + 1;
				pairIndex = ++pairIndex % (blockImages.length << 1);
			}

		// Shuffling only swaps cells, so the even counts per type are kept.
		shuffle(board);

		boardX = 23;
		boardY = 35;

		// release sets stats to null, so it is read back from RecordStore here before any score
		// code touches it.
		if(stats == null)
			stats = new RecordStore().readScores();

		// Only a fresh level 1 in manual mode reloads the score record and zeroes pairsScore.
		// Later levels keep the running score.
		if(level == 1 && !singleRound) {
			loadScores();
			pairsScore = 0;
		}

		linkCount = 0;
	}

	/**随机地图*/
	private void shuffle(int[][] grid) {
		// Each of the 30 rounds picks a random cell and swaps it in turn with every cell outside
		// its row and column. That is 49 swaps per round on an 8 by 8 grid, carrying the picked
		// cell's value around the board.
		int temp = 0;
		for(int n = 0; n < 30; ++n) {
			//随机位置随机交换
			int ranY = GameUtil.randomInt(0, rows - 1);
			int ranX = GameUtil.randomInt(0, cols - 1);
			System.out.println("ranY:" + ranY);
			System.out.println("ranX:" + ranX);

			for(int row = 0; row < rows; ++row) {
				for(int col = 0; col < cols; ++col) {
					if(ranX != col && ranY != row) {
						//不与同行同列交换
						temp = grid[row][col];
						grid[row][col] = grid[ranY][ranX];
						grid[ranY][ranX] = temp;
					}
				}
			}
		}
	}

	/**
	 * render and update use board, blockImages and the fonts, so neither may run after this until
	 * reset builds them again.
	 */
	public final void release() {
		fontImage = null;
		board = null;
		diImage = null;
		stats = null;
		numberFont = null;
		blockImages = null;
		cursorImage = null;
		System.gc();
	}

	public final boolean isWon() {
		return won;
	}

	public final void onKey(int keyCode) {
		// Arrow and number keys move the cursor and wrap at the edges; for example, up from row 0
		// goes to row 7.
		switch(keyCode) {
			case -1:
			case Canvas.KEY_NUM2:
				if(cursorRow == 0)
					cursorRow = rows - 1;
				else
					--cursorRow;

				return;
			case -3:
			case Canvas.KEY_NUM4:
				if(cursorCol == 0)
					cursorCol = cols - 1;
				else
					--cursorCol;

				return;
			case -4:
			case Canvas.KEY_NUM6:
				if(cursorCol == cols - 1)
					cursorCol = 0;
				else
					++cursorCol;

				return;
			case -2:
			case Canvas.KEY_NUM8:
				if(cursorRow == rows - 1)
					cursorRow = 0;
				else
					++cursorRow;

				return;
			// Either code ends the game at once through gameOver.
			case -7:
			case 22:
				gameOver();
				return;
			case -5:
			case Canvas.KEY_NUM5:
				//防止点中空砖块
				if(board[cursorRow][cursorCol] == 0) {
					return;
				}

				// Pressing on the first selected cell again is ignored, so a tile cannot be paired
				// with itself.
				if(selectedNum == 1 && cursorRow == firstRow && cursorCol == firstCol) {
					return;
				}
				// The position is stored under the new count, then the case falls through to
				// default and returns. update resolves the pair on its next call.
				++selectedNum;
				switch(selectedNum) {
					case 1:
						firstRow = cursorRow;
						firstCol = cursorCol;
						break;
					case 2:
						secondRow = cursorRow;
						secondCol = cursorCol;
						break;
				}
			default:
				return;
		}
	}

	public final void resetKey() {
	}

	/**
	 * True when both cells share a row and every cell strictly between them is empty; the end
	 * cells are not checked. Adjacent cells pass because the loop does not run. With sc = -1 it
	 * checks columns 0 to fc - 1, and with sc = cols it checks fc + 1 to cols - 1. That is how
	 * update tests a clear run to the left or right edge.
	 */
	private boolean canLinkHorizontal(int fr, int fc, int sr, int sc) {
		if(fr != sr) {
			return false;
		} else {
			int minIndex;
			int maxIndex;
			if(fc > sc) {
				minIndex = sc + 1;
				maxIndex = fc;
			} else {
				minIndex = fc + 1;
				maxIndex = sc;
			}

			for(int i = minIndex; i < maxIndex; ++i) {
				if(board[fr][i] != 0) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Same test along a column. sr = -1 checks the rows above fr, and sr = rows checks the rows
	 * below, for routes through the top and bottom edges.
	 */
	private boolean canLinkVertical(int fr, int fc, int sr, int sc) {
		if(fc != sc) {
			return false;
		} else {
			int minIndex;
			int maxIndex;
			if(fr > sr) {
				minIndex = sr + 1;
				maxIndex = fr;
			} else {
				minIndex = fr + 1;
				maxIndex = sr;
			}

			for(int i = minIndex; i < maxIndex; ++i) {
				if(board[i][fc] != 0) {
					return false;
				}
			}

			return true;
		}
	}

	private boolean isEmpty(int row, int col) {
		return board[row][col] == 0;
	}

	/**
	 * One-bend test. Result 3 turns at (fr, sc): along the first cell's row, then along the second
	 * cell's column. Result 4 turns at (sr, fc): along the first cell's column, then along the
	 * second cell's row. The corner must be empty, and 0 means neither route is clear.
	 */
	private int findLink(int fr, int fc, int sr, int sc) {
		if(isEmpty(fr, sc) && canLinkHorizontal(fr, fc, fr, sc) && canLinkVertical(fr, sc, sr, sc)) {
			return 3;
		} else {
			return isEmpty(sr, fc) && canLinkVertical(fr, fc, sr, fc) && canLinkHorizontal(sr, fc, sr, sc) ? 4 : 0;
		}
	}

	/**
	 * A board ends when linkCount reaches the quota or when no tile is left, whichever comes
	 * first. With maxLinks 10, the fifth pair ends it.
	 */
	private boolean isBoardClear() {
		if(linkCount >= maxLinks) {
			return true;
		}

		for(int row = 0; row < rows; ++row) {
			for(int col = 0; col < cols; ++col) {
				if(board[row][col] != 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Turns startTime from a start stamp into elapsed milliseconds and raises the settings flag on
	 * GameScreen. Scores are saved only in manual mode.
	 */
	private void gameOver() {
		startTime = System.currentTimeMillis() - startTime;
		GameCanvas.instance.dirty = true;
		GameScreen.showSettings = true;
		System.out.println("gameOver");
		won = false;
		if(!singleRound) {
			saveScores();
		}
	}

	public final void update() {
		++animTick;
		if(animTick > 600) {
			animTick = 0;
		}
		if(selectedNum == 2) {
			int linkType;
			findType:
			{
				// Types must match before any path is tried. Tests run from straight lines to two
				// bends and stop at the first that fits.
				if(board[firstRow][firstCol] == board[secondRow][secondCol]) {
					if(canLinkHorizontal(firstRow, firstCol, secondRow, secondCol)) {
						linkType = 1;
						break findType;
					}

					if(canLinkVertical(firstRow, firstCol, secondRow, secondCol)) {
						linkType = 2;
						break findType;
					}

					if((linkType = findLink(firstRow, firstCol, secondRow, secondCol)) != 0) {
						break findType;
					}

					// Two-bend search: walk outward from the first cell in each direction through
					// empty cells, and from each one try a one-bend route to the second cell. A
					// walk stops at the first non-empty cell or at the board edge.
					boolean canLink = false;
					int fr = firstRow;
					int fc = firstCol;
					int sr = secondRow;
					int sc = secondCol;
					int i;
					int found;
					searchBends:
					{
						for(i = fr - 1; i >= 0 && board[i][fc] == 0; --i) {
							bendRow = i;
							bendCol = fc;
							// For result 3 the second bend is (i, sc): the walked row and the
							// second cell's column.
							if((found = findLink(i, fc, sr, sc)) != 0) {
								switch(found) {
									case 3:
										bend2Row = i;
										bend2Col = sc;
										break;
									default:
										break;
								}
								canLink = true;
								break searchBends;
							}
						}

						for(i = fr + 1; i < rows && board[i][fc] == 0; ++i) {
							bendRow = i;
							bendCol = fc;
							if((found = findLink(i, fc, sr, sc)) != 0) {
								switch(found) {
									case 3:
										bend2Row = i;
										bend2Col = sc;
										break;
									default:
										break;
								}
								canLink = true;
								break searchBends;
							}
						}

						for(i = fc - 1; i >= 0 && board[fr][i] == 0; --i) {
							bendRow = fr;
							bendCol = i;
							// Sideways walks set the second bend only for result 4, at (sr, i).
							if((found = findLink(fr, i, sr, sc)) != 0) {
								switch(found) {
									case 4:
										bend2Row = sr;
										bend2Col = i;
										break;
									default:
										break;
								}
								canLink = true;
								break searchBends;
							}
						}

						for(i = fc + 1; i < cols && board[fr][i] == 0; ++i) {
							bendRow = fr;
							bendCol = i;
							if((found = findLink(fr, i, sr, sc)) != 0) {
								switch(found) {
									case 4:
										bend2Row = sr;
										bend2Col = i;
										break;
									default:
										break;
								}
								canLink = true;
								break searchBends;
							}
						}

						// With no inner route, the pair may join around the outside. Both cells
						// need a clear run to the same edge, and the bends sit one step past it,
						// such as row -1 for the top. The & operator evaluates both sides each
						// time.
						if(canLinkVertical(fr, fc, -1, fc) & canLinkVertical(sr, sc, -1, sc)) {
							bendRow = -1;
							bendCol = fc;
							bend2Row = -1;
							bend2Col = sc;
							canLink = true;
						} else if(canLinkHorizontal(fr, fc, fr, -1) & canLinkHorizontal(sr, sc, sr, -1)) {
							bendRow = fr;
							bendCol = -1;
							bend2Row = sr;
							bend2Col = -1;
							canLink = true;
						} else if(canLinkVertical(fr, fc, rows, fc) & canLinkVertical(sr, sc, rows, sc)) {
							bendRow = rows;
							bendCol = fc;
							bend2Row = rows;
							bend2Col = sc;
							canLink = true;
						} else if(canLinkHorizontal(fr, fc, fr, cols) & canLinkHorizontal(sr, sc, sr, cols)) {
							bendRow = fr;
							bendCol = cols;
							bend2Row = sr;
							bend2Col = cols;
							canLink = true;
						}
					}

					if(canLink) {
						linkType = 5;
						break findType;
					}
				}

				linkType = 0;
			}

			// The local result is copied to the field so render can draw the path.
			this.linkType = linkType;
			System.out.println("linkType:" + this.linkType);
			if(this.linkType != 0) {
				// Tile types are copied into the effect arrays before the cells are cleared,
				// because render needs them for the flash.
				int firstType = board[firstRow][firstCol];
				int secondType = board[secondRow][secondCol];

				effectActive = true;
				effectFrame = 0;
				effectTypes[0] = firstType;
				effectTypes[1] = secondType;
				effectCells[0] = firstRow;
				effectCells[1] = firstCol;
				effectCells[2] = secondRow;
				effectCells[3] = secondCol;
				board[firstRow][firstCol] = 0;
				board[secondRow][secondCol] = 0;
				pairsScore += 2;
				bonus -= 2;
				linkCount += 2;
				System.gc();
			}

			// Cleared whether or not a path was found, so a failed pair just drops both
			// selections.
			selectedNum = 0;
		}

		System.out.println(timeLeft);
		--timeLeft;

		if(isBoardClear()) {
			if(singleRound) {
				won = true;
				startTime = System.currentTimeMillis() - startTime;
				System.out.println("You Win!");
				GameCanvas.instance.dirty = true;
				GameScreen.showMenu = true;
			} else {
				// Next level in manual mode. The timer shrinks by 20 per level, so level 2 gets
				// 1260 ticks, and the quota doubles before reset builds a fresh board.
				++level;
				timeLeft = 1300 - level * 20;
				totalTime = timeLeft;
				GameScreen.showMenu = true;
				if(!singleRound) {
					saveScores();
				}

				// The quota goes 10, 20, 40, and then 80 is capped to 64.
				maxLinks <<= 1;
				if(maxLinks >= cols * rows) {
					maxLinks = cols * rows;
				}

				reset();
			}
		} else if(timeLeft < 0) {
			gameOver();
		}

		// The effect is on for effect frames 1 to 10 and turns off once the count passes
		// effectDuration.
		if(effectActive) {
			++effectFrame;
			if(effectFrame > effectDuration) {
				effectActive = false;
				effectFrame = 0;
			}
		}
	}

	/**
	 * Draws one straight segment between points 6 pixels (cellSize >> 2) inside each cell's
	 * top-left corner, with the same -20 y shift as the tiles. Cell (0, 0) maps to (29, 21). Bend
	 * points at -1 or cols land in the margin beside the grid.
	 */
	private void drawLink(Graphics g, int fr, int fc, int sr, int sc) {
		g.setColor(42, 125, 58);
		g.drawLine(boardX + cellSize * fc + (cellSize >> 2), boardY + cellSize * fr + (cellSize >> 2) - 20,
				boardX + cellSize * sc + (cellSize >> 2), boardY + cellSize * sr + (cellSize >> 2) - 20);
	}

	public final void render(Graphics g) {
		g.setColor(0xF0F078);
		g.fillRect(0, 0, screenWidth, screenHeight);
		{
			int frameHeight = Assets.images[0].getHeight();
			int frameWidth = Assets.images[0].getWidth();
			//上方
			g.drawImage(Assets.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);
			//左方 宽 11
			g.drawRegion(Assets.images[0], 0, 18, 11, 66, Sprite.TRANS_NONE, 0, frameHeight + 0, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Assets.images[0], 0, 18, 11, 66, Sprite.TRANS_NONE, 0, frameHeight + 66, Graphics.TOP | Graphics.LEFT);
			//右方 宽 11
			g.drawRegion(Assets.images[0], 240 - 11, 18, 11, 66, Sprite.TRANS_NONE, 240 - 11, frameHeight + 0, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Assets.images[0], 240 - 11, 18, 11, 66, Sprite.TRANS_NONE, 240 - 11, frameHeight + 66, Graphics.TOP | Graphics.LEFT);

			//下方
			g.drawRegion(Assets.images[0], 0, 0, frameWidth, 20, Sprite.TRANS_MIRROR_ROT180, 0, 320 - frameHeight - 10, Graphics.BOTTOM | Graphics.LEFT);
		}

		{
			g.setClip(0, 0, 240, 320);
			g.clipRect(12, 17, 216, 192);
			g.setColor(0xF0F078);
			g.fillRect(0, 0, 240, 320);

			// Each pass lays two 36-pixel tiles diagonally within a 72-pixel block, giving a
			// checker pattern over the clipped board area.
			for(int i = 0; i < 3; ++i)
				for(int j = 0; j < 3; ++j) {
					g.drawRegion(Assets.images[0], 157, 16, 36, 36, Sprite.TRANS_NONE, 11 + i * 72, 14 + j * 72, Graphics.TOP | Graphics.LEFT);
					g.drawRegion(Assets.images[0], 157, 16, 36, 36, Sprite.TRANS_NONE, 47 + i * 72, 50 + j * 72, Graphics.TOP | Graphics.LEFT);
				}
		}
		g.setClip(0, 0, 240, 320);
		{
			// 1秒固定闪烁 5秒闪一次
			boolean isBlink = false;
			// A blink lasts 1000 ms from lastBlinkStart. A new one starts only once more than 5000
			// ms have passed since lastBlinkEnd.
			if (System.currentTimeMillis() - lastBlinkStart < 1000) {
				isBlink = true;
			} else {
				if (System.currentTimeMillis() - lastBlinkEnd > 5000) {
					lastBlinkStart = System.currentTimeMillis();
				}
			}
			if(isBlink){
				//闪烁方块效果
				for(int i = 0; i < rows; ++i) {
					for(int j = 0; j < cols; ++j) {
						if(board[i][j] != 0) {
							g.drawImage(blockImages[board[i][j] - 1], boardX + cellSize * j, boardY + cellSize * i - 20, 0);
						}
					}
				}
				// During a blink, blinkFrame steps every 70 ms. After five steps it wraps and
				// stamps lastBlinkEnd, which starts the 5000 ms wait.
				if (System.currentTimeMillis() - lastFrameTime > 70) {
					blinkFrame++;
					lastFrameTime = System.currentTimeMillis();
					if (blinkFrame >= 5) {
						blinkFrame = 0;
						lastBlinkEnd = System.currentTimeMillis();
					}
				}
			} else {
				//方块外观
				for(int i = 0; i < rows; ++i) {
					for(int j = 0; j < cols; ++j) {
						if(board[i][j] != 0) {
							g.drawImage(blockImages[board[i][j] - 1], boardX + cellSize * j, boardY + cellSize * i - 20, 0);
						}
					}
				}
			}
		}

		if(effectActive) {
			//绘制连接特效
			// The removed tiles are drawn only on odd frames 1 to 5, so they flash before they
			// disappear.
			if(effectFrame == 1 || effectFrame == 3 || effectFrame == 5) {
				g.drawImage(blockImages[effectTypes[0] - 1], boardX + cellSize * effectCells[1], boardY + cellSize * effectCells[0] - 20, 0);
				g.drawImage(blockImages[effectTypes[1] - 1], boardX + cellSize * effectCells[3], boardY + cellSize * effectCells[2] - 20, 0);
			}
			// The fire sprite is drawn on both removed cells and advances one frame per render.
			fireSprite.draw(g, boardX + cellSize * effectCells[1], boardY + cellSize * effectCells[0] - 20);
			fireSprite.draw(g, boardX + cellSize * effectCells[3], boardY + cellSize * effectCells[2] - 20);
			fireSprite.nextFrame();
		}

		// The clip keeps only a 20 by 21 area of the cursor image, placed 3 pixels left of and 23
		// pixels above the cell's origin.
		g.setClip(boardX + cursorCol * cellSize - 3, boardY + cursorRow * cellSize - 23, 20, 21);
		g.drawImage(cursorImage, boardX + cursorCol * cellSize - 3, boardY + cursorRow * cellSize - 23, Graphics.TOP
				| Graphics.LEFT);
		System.out.println("selectedNum:" + selectedNum);
		switch(selectedNum) {
			case 1:
				// On every third tick the marker image is drawn 28 pixels right of its clip,
				// wholly outside the 20-pixel width. The first-selection marker therefore vanishes
				// on those ticks and flickers.
				if(animTick % 3 == 0) {
					g.setClip(boardX + (firstCol + 1) * cellSize - 28, boardY + firstRow * cellSize - 23, 20, 21);
					g.drawImage(cursorImage, boardX + (firstCol + 1) * cellSize, boardY + firstRow * cellSize - 23, Graphics.TOP
							| Graphics.LEFT);
				} else {
					g.setClip(boardX + (firstCol + 1) * cellSize - 28, boardY + firstRow * cellSize - 23, 20, 21);
					g.drawImage(cursorImage, boardX + (firstCol + 1) * cellSize - 28, boardY + firstRow * cellSize - 23, Graphics.TOP
							| Graphics.LEFT);
				}
				break;
			case 2:
				g.setClip(boardX + (secondCol + 1) * cellSize - 28, boardY + secondRow * cellSize - 23, 20, 21);
				g.drawImage(cursorImage, boardX + (secondCol + 1) * cellSize - 28, boardY + secondRow * cellSize - 23, Graphics.TOP
						| Graphics.LEFT);
		}

		g.setClip(0, 0, 240, 320);
		// Types 3 and 4 use the corner that findLink tested. Type 5 uses the bends stored by
		// update.
		switch(linkType) {
			case 1:
			case 2:
				//绘制线路
				drawLink(g, firstRow, firstCol, secondRow, secondCol);
				break;
			case 3:
				drawLink(g, firstRow, firstCol, firstRow, secondCol);
				drawLink(g, firstRow, secondCol, secondRow, secondCol);
				break;
			case 4:
				drawLink(g, firstRow, firstCol, secondRow, firstCol);
				drawLink(g, secondRow, firstCol, secondRow, secondCol);
				break;
			case 5:
				drawLink(g, firstRow, firstCol, bendRow, bendCol);
				drawLink(g, bendRow, bendCol, bend2Row, bend2Col);
				drawLink(g, bend2Row, bend2Col, secondRow, secondCol);
		}
		// Clearing it here means each path is shown for a single frame.
		linkType = 0;
	}

	public final void renderHud(Graphics g) {
		// The bar width scales with the time left; with timeLeft 650 of 1300, half the bar is
		// shown.
		g.setClip(8, 227, timeBar.getWidth() * this.timeLeft / this.totalTime, timeBar.getHeight() / 2 + 2);
		g.drawImage(timeBar, 8, 227, 0);
		g.setClip(0, 0, 240, 320);

		// fontImage is split into eight equal columns, and the labels below are slices 1, 1, 2, 2
		// and 4 columns wide.
		int numberWidth = fontImage.getWidth() >> 3;
		int numberHeight = fontImage.getHeight();
		g.setFont(Config.font);
		//底部贴图
		{
			g.drawRegion(Assets.images[0], 120, 0, 120, 85, Sprite.TRANS_MIRROR, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
			g.drawRegion(Assets.images[0], 193, 28, 33, 57, Sprite.TRANS_NONE, 103, 320, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(diImage, 9, 320 - diImage.getHeight(), 0);
		}

		g.setColor(100, 100, 255);
		//进度显示
		int fontY = 315 - numberHeight * 3;
		g.drawRegion(fontImage, 0, 0, numberWidth, numberHeight, Sprite.TRANS_NONE, 15, fontY, 0);
		g.drawRegion(fontImage, numberWidth, 0, numberWidth, numberHeight, Sprite.TRANS_NONE, 15 + numberWidth * 3, fontY, 0);
		g.drawRegion(fontImage, numberWidth << 1, 0, numberWidth << 1, numberHeight, Sprite.TRANS_NONE, 15, 315 - (numberHeight << 1), 0);
		g.drawRegion(fontImage, numberWidth * 6, 0, numberWidth << 1, numberHeight, Sprite.TRANS_NONE, 15 + (numberWidth << 1), 315 - (numberHeight << 1), 0);
		g.drawRegion(fontImage, numberWidth << 2, 0, numberWidth << 2, numberHeight, Sprite.TRANS_NONE, 15, 315 - numberHeight, 0);

		GameUtil.drawNumber(g, level + "", this.numberFont, numberWidth + 22, 315 - numberHeight * 3);
		// Shows the remaining quota; maxLinks 20 with 6 tiles removed shows 14.
		GameUtil.drawNumber(g, maxLinks - linkCount + "", this.numberFont, 15 + (numberWidth << 2), 315 - numberHeight * 3);
		// Scores are shown with a trailing 0, so a pairsScore of 14 appears as 140.
		GameUtil.drawNumber(g, pairsScore + "" + "0", this.numberFont, 15 + (numberWidth << 2), 315 - (numberHeight << 1));
		GameUtil.drawNumber(g, stats[3] + "" + "0", this.numberFont, 15 + (numberWidth << 2), 315 - (numberHeight << 1) + numberHeight);

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * data is not read; the call only clears singleRound.
	 */
	public final void setManualMode(int data) {
		singleRound = false;
	}

	public final void setLevel(int lv) {
		this.level = lv;
		this.timeLeft = 1300 - lv * 20;
		this.totalTime = this.timeLeft;
		// Shift binds looser than minus, so this is 10 << (lv - 1): level 1 gives 10, level 3
		// gives 40, and level 4 gives 80, which the cap cuts to 64. The cap reads cols and rows,
		// which stay 0 until reset has run, so before that it sets maxLinks to 0.
		this.maxLinks = 10 << lv - 1;
		if(this.maxLinks >= this.cols * this.rows) {
			this.maxLinks = this.cols * this.rows;
		}

	}

	private void loadScores() {
		RecordStore store;
		// On a non-zero result from openRecord, the stored scores replace stats. On 0, the current
		// array is zeroed in place.
		if((store = new RecordStore()).openRecord("littleGame") != 0) {
			this.stats = store.readScores();

		} else {
			for(int i = 0; i < this.stats.length; ++i) {
				this.stats[i] = 0;
			}

		}
	}

	private void saveScores() {
		RecordStore store = new RecordStore();
		// Keeps the higher of the stored best and the current pairsScore in stats[3], then writes
		// the whole array.
		if(stats[3] < pairsScore) {
			stats[3] = pairsScore;
		}

		store.writeScores(this.stats);
	}

	public final void onPointerPressed(int x, int y) {
		// Maps a pixel to a cell with the same -20 shift used in drawing, so the row is (y - 15) /
		// 25. A tap at (60, 70) gives column 1, row 2, and then acts as a select press. Division
		// truncates toward zero, so x from 0 to 22 still gives column 0.
		cursorCol = (x - boardX) / cellSize;
		cursorRow = (y - boardY + 20) / cellSize;
		// Taps that resolve outside the grid move the cursor to (0, 0) without selecting.
		if (cursorCol < 0 || cursorCol >= cols || cursorRow < 0 || cursorRow >= rows) {
			cursorCol = 0;
			cursorRow = 0;
		} else {
			onKey(-5);
		}
	}

	public final void onPointerReleased(int x, int y) {
	}
}
