/*
 * Tests the falling-block mini-game on an 18-row, 14-column board kept row-major in a short array,
 * with -1 marking an empty cell. The first test plays through the Mini helper from the game list
 * and checks keys and which score slot is saved. The others build a BlockGame directly, set
 * private fields through Mini and call update to check the undone turn, row clearing, round goals,
 * game over and a released game. Letter prefixes make JUnit run them in order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.pet.GameScreen;
import app.pet.Host;
import app.pet.RecordStore;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlockGameTest {
    private static int cells(short[] board) {
        int n = 0;
        // Index r * 14 + c is row r, column c.
        for (int i = 0; i < 18 * 14; i++) {
            n += board[i] != -1 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aKeysMoveTurnAndDropAndGivingUpSavesOnlyItsOwnBest() {
        Mini.toList();
        // Slot 0, this game's, starts at 0; slots 3 and 4 hold other games' bests.
        new RecordStore().writeScores(new int[] {0, 0, 0, 7, 9, 0});
        BlockGame g = (BlockGame) Mini.play(1);
        short[] x = (short[]) Mini.get(g, "pieceX");
        int x0 = x[0];
        // Left and right shift the piece one column, as its first cell x[0] shows.
        Host.key(-3);
        assertEquals(x0 - 1, x[0]);
        Host.key(-4);
        assertEquals(x0, x[0]);
        Host.key(-1);
        // After up turns the piece, its type is a multiple of 10 or lies in 10 to 19.
        assertTrue(Mini.num(g, "pieceType") % 10 == 0 || Mini.num(g, "pieceType") / 10 == 1);
        // Down drops the piece to the floor at once, putting its four cells on the board.
        Host.key(-2);
        assertEquals("the piece lies on the floor", 4, cells((short[]) Mini.get(g, "board")));
        Mini.set(g, "points", Integer.valueOf(5));
        // Giving up with -7 stores 5 in slot 0 and leaves the other slots.
        Host.key(-7);
        Mini.backToList();
        assertArrayEquals(new int[] {5, 0, 0, 7, 9, 0}, Mini.scores());
        g = (BlockGame) Mini.play(1);
        assertEquals("the best is shown next time", 5, ((int[]) Mini.get(g, "highScores"))[0]);
        Host.key(-7);
        Mini.backToList();
    }

    @Test
    public void bBlockedTurnIsUndoneAndAFullRowBlinksThenScores() {
        BlockGame g = new BlockGame();
        g.reset();
        short[] x = (short[]) Mini.get(g, "pieceX");
        short[] y = (short[]) Mini.get(g, "pieceY");
        short[] board = (short[]) Mini.get(g, "board");
        // A type-1 piece stands upright in column 13, the right edge, in rows 4 to 7. The turn is
        // blocked and undone, leaving type and cells as they were.
        Mini.set(g, "pieceType", Short.valueOf((short) 1));
        for (int i = 0; i < 4; i++) {
            x[i] = 13;
            y[i] = (short) (4 + i);
        }
        g.onKey(-1);
        assertEquals(1, Mini.num(g, "pieceType"));
        assertArrayEquals(new short[] {13, 13, 13, 13}, x);
        assertArrayEquals(new short[] {4, 5, 6, 7}, y);
        // Rows 15 and 17 are full; row 16 holds one cell in column 0.
        for (int c = 0; c < 14; c++) {
            board[15 * 14 + c] = 0;
            board[17 * 14 + c] = 0;
        }
        board[16 * 14] = 0;
        // The first update finds the full rows and starts the blink; eleven more finish it.
        g.update();
        assertTrue("blinking", ((Boolean) Mini.get(g, "clearing")).booleanValue());
        for (int i = 0; i < 11; i++) {
            g.update();
        }
        assertEquals("two rows, two points", 2, Mini.num(g, "points"));
        // Both rows go, and row 16's single cell falls one row to row 17, column 0.
        assertEquals(1, cells(board));
        assertEquals("the row between falls to the bottom", 0, board[17 * 14]);
    }

    @Test
    public void cGoalStartsTheNextRoundInListModeAndWinsInPlay() {
        BlockGame g = new BlockGame();
        // Manual mode 1 is the list's mode: 4 cleared lines start round 2 with points kept instead
        // of winning. Without it, the same count wins.
        g.setManualMode(1);
        g.reset();
        Mini.set(g, "points", Integer.valueOf(2));
        Mini.set(g, "linesCleared", Integer.valueOf(4));
        g.update();
        assertEquals(2, Mini.num(g, "round"));
        assertEquals(4, Mini.num(g, "levelGoal"));
        assertEquals("points carry over", 2, Mini.num(g, "points"));
        assertFalse(g.isWon());
        g = new BlockGame();
        g.reset();
        Mini.set(g, "linesCleared", Integer.valueOf(4));
        g.update();
        assertTrue(g.isWon());
        GameScreen.showMenu = false;
    }

    @Test
    public void dAPieceLockedAtTheTopEndsTheGame() {
        BlockGame g = new BlockGame();
        g.reset();
        short[] board = (short[]) Mini.get(g, "board");
        // Column 7 is filled from row 4 to the floor, so the next piece locks at the top and the
        // game is over without a win.
        for (int r = 4; r < 18; r++) {
            board[r * 14 + 7] = 0;
        }
        g.update();
        assertTrue(((Boolean) Mini.get(g, "gameOver")).booleanValue());
        assertFalse(g.isWon());
        GameScreen.showSettings = false;
    }

    @Test
    public void eAReleasedGameStartsAgainAndKeepsTheStoredBests() {
        // Five lines in the game from Mini.releasedAtLevel2 bring round 3, and the stored scores
        // stay as Mini.BESTS.
        BlockGame g = (BlockGame) Mini.releasedAtLevel2(new BlockGame());
        Mini.set(g, "linesCleared", Integer.valueOf(5));
        g.update();
        assertEquals(3, Mini.num(g, "round"));
        assertArrayEquals(Mini.BESTS, Mini.scores());
        GameScreen.showMenu = false;
    }
}
