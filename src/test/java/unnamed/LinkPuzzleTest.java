/*
 * Tests the tile-linking puzzle on an 8 by 8 board where 0 is an empty cell. It covers cursor
 * wrap, picking tiles by tap, the timer, which routes link a pair, and how a cleared board wins or
 * moves on. board fills every cell with one value so a test lays out exactly the tiles it needs.
 * pick selects two cells with the cursor and runs one update to settle the pair.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.pet.GameScreen;
import app.pet.Host;
import app.pet.RecordStore;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinkPuzzleTest {
    /**
     * Returns the game's own array, so writes change the live board.
     */
    private static int[][] board(LinkPuzzle g, int fill) {
        int[][] b = (int[][]) Mini.get(g, "board");
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                b[r][c] = fill;
            }
        }
        return b;
    }

    private static void pick(LinkPuzzle g, int r1, int c1, int r2, int c2) {
        Mini.set(g, "cursorRow", Integer.valueOf(r1));
        Mini.set(g, "cursorCol", Integer.valueOf(c1));
        g.onKey(-5);
        Mini.set(g, "cursorRow", Integer.valueOf(r2));
        Mini.set(g, "cursorCol", Integer.valueOf(c2));
        g.onKey(-5);
        g.update();
    }

    @Test
    public void aCursorWrapsTapsPickTilesTheTimerRunsOut() {
        Mini.toList();
        // Slot 3 will take this game's score; slot 4's 9 must survive.
        new RecordStore().writeScores(new int[] {4, 0, 0, 0, 9, 0});
        final LinkPuzzle g = (LinkPuzzle) Mini.play(2);
        Mini.set(g, "cursorCol", Integer.valueOf(0));
        // Left from column 0 wraps to 7; down from row 7 wraps to row 0.
        Host.key(-3);
        assertEquals(7, Mini.num(g, "cursorCol"));
        Mini.set(g, "cursorRow", Integer.valueOf(7));
        Host.key(-2);
        assertEquals(0, Mini.num(g, "cursorRow"));
        final int[][] b = board(g, 0);
        b[0][0] = b[0][1] = 1;
        b[3][3] = 2;
        b[3][5] = 3;
        // Two taps 25 pixels apart on the top row pick the matching pair in columns 0 and 1, which
        // vanish for 2 points.
        Host.tap(28, 20);
        Host.tap(53, 20);
        Host.until("the pair vanishes", () -> b[0][1] == 0);
        assertEquals(2, Mini.num(g, "pairsScore"));
        // Taps 50 pixels apart on row 3 pick tiles 2 and 3, which differ, so both are deselected
        // and stay.
        Host.tap(103, 95);
        Host.tap(153, 95);
        Host.until("the failed pair deselects", () -> Mini.num(g, "selectedNum") == 0);
        assertEquals(2, b[3][3]);
        int t = Mini.num(g, "timeLeft");
        Host.frames(3);
        assertTrue(Mini.num(g, "timeLeft") < t);
        // Running the timer out ends the round and saves 2 to slot 3.
        Mini.set(g, "timeLeft", Integer.valueOf(0));
        Mini.backToList();
        assertEquals(2, Mini.scores()[3]);
        assertEquals(9, Mini.scores()[4]);
    }

    @Test
    public void bTwoBendsOrAnOutsideRouteLinkAndABlockedPairStays() {
        LinkPuzzle g = new LinkPuzzle();
        g.reset();
        // With every cell at 5, only cells set to 0 open a route.
        int[][] b = board(g, 5);
        b[2][2] = b[4][4] = 1;
        // (2,2) to (4,4) goes right into column 3, down two rows, then right: two bends, so the
        // pair links.
        b[2][3] = b[3][3] = b[4][3] = 0;
        pick(g, 2, 2, 4, 4);
        assertEquals(0, b[4][4]);
        // (5,5) and (7,7) are walled in by 5s, so the pair stays.
        b[5][5] = b[7][7] = 1;
        pick(g, 5, 5, 7, 7);
        assertEquals(1, b[7][7]);
        // (0,0) and (0,6) are blocked along row 0 by 5s but link by a route outside the board's
        // top edge.
        b[0][0] = b[0][6] = 3;
        pick(g, 0, 0, 0, 6);
        assertEquals(0, b[0][6]);
    }

    @Test
    public void cAClearedBoardWinsInPlayAndStartsTheNextLevelInListMode() {
        LinkPuzzle g = new LinkPuzzle();
        g.reset();
        // Ten links clear the board. In play that wins; in list mode it starts level 2 with 20
        // links needed and 1260 on the timer.
        Mini.set(g, "linkCount", Integer.valueOf(10));
        g.update();
        assertTrue(g.isWon());
        g = new LinkPuzzle();
        g.setManualMode(1);
        g.reset();
        Mini.set(g, "linkCount", Integer.valueOf(10));
        g.update();
        assertEquals(2, Mini.num(g, "level"));
        assertEquals(20, Mini.num(g, "maxLinks"));
        assertEquals(1260, Mini.num(g, "timeLeft"));
        GameScreen.showMenu = false;
    }

    @Test
    public void dAReleasedBoardStartsAgainAndKeepsTheStoredBests() {
        LinkPuzzle g = (LinkPuzzle) Mini.releasedAtLevel2(new LinkPuzzle());
        // Twenty links on the board from Mini.releasedAtLevel2 bring level 3, and the stored
        // scores stay as Mini.BESTS.
        Mini.set(g, "linkCount", Integer.valueOf(20));
        g.update();
        assertEquals(3, Mini.num(g, "level"));
        assertArrayEquals(Mini.BESTS, Mini.scores());
        GameScreen.showMenu = false;
    }
}
