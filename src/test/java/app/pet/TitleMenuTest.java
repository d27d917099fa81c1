/*
 * Checks the title menu's nine-row list, its volume, about and help screens, and the pause that
 * hiding the canvas brings. Keys and taps go through Host, and the painted screen is read pixel by
 * pixel through LaunchTest.px. The game launches once for the class. toList then returns each test
 * to the list with the cursor on row 0, so no test depends on where another left the menu. Whether
 * a row holds the cursor is read from one pixel's colour.
 */
package app.pet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The title menu's list and the rows that stay inside the menu; the pause. */
public class TitleMenuTest {
    private static final int LIGHT = 0xf0c040; // /menu/menulight.png

    @BeforeClass
    public static void launch() {
        LaunchTest.toTitleMenu(-6);
    }

    /** Each test starts on the list, cursor on row 0. */
    @Before
    public void toList() {
        // -7 backs out of any open row; subState -1 is the list itself.
        while (GameCanvas.subState != -1) {
            Host.key(-7);
        }
        // At most nine downs visit every row, so the cursor comes round to row 0 from wherever it
        // was left.
        for (int i = 0; i < 9 && !lit(0); i++) {
            Host.key(-2);
        }
        assertTrue(lit(0));
    }

    /** Row r's middle pixel shows the highlight only when the cursor is on it. */
    private static boolean lit(int row) {
        // Rows are 18 pixels apart from y 172; for row 4 this gives y 172 + 72 = 244.
        return LaunchTest.px(120, 172 + 18 * row) == LIGHT;
    }

    /**
     * Moves down row times from row 0 and confirms, so the opened sub-screen's number equals the
     * row.
     */
    private static void open(int row) {
        for (int i = 0; i < row; i++) {
            Host.key(-2);
        }
        Host.key(-5);
        assertEquals(row, GameCanvas.subState);
    }

    @Test
    public void nineRowsWrapAndASecondTapOnlyOpensTheRow() {
        Host.key(-1);
        assertTrue("up from row 0 wraps to row 8", lit(8));
        Host.key(-2);
        assertTrue("down from row 8 wraps to row 0", lit(0));
        // The tap lands 3 pixels above row 4's test point. The first tap only moves the cursor; a
        // second tap on the lit row opens it.
        Host.tap(120, 169 + 18 * 4);
        assertTrue(lit(4));
        assertEquals("a first tap only moves the cursor", -1, GameCanvas.subState);
        int volume = Config.musicPlayer.volume;
        Host.tap(130, 169 + 18 * 4);
        assertEquals(4, GameCanvas.subState);
        assertEquals("the opening tap leaves the volume", volume, Config.musicPlayer.volume);
        // A tap at the left of the volume screen lowers the volume by one step of 25.
        Host.tap(20, 100);
        assertEquals(volume - 25, Config.musicPlayer.volume);
    }

    @Test
    public void volumeStepsBy25Within0To100AndTheBarsFollow() {
        open(4);
        for (int i = 0; i < 3; i++) {
            Host.key(-4);
        }
        assertEquals(100, Config.musicPlayer.volume);
        assertTrue("four bars lit", bar(3));
        // Four lefts take the volume from 100 to 0, and the bars go dark with it.
        for (int i = 0; i < 4; i++) {
            Host.key(-3);
        }
        assertEquals(0, Config.musicPlayer.volume);
        assertFalse(bar(0));
        Host.key(-4);
        assertEquals(25, Config.musicPlayer.volume);
        assertTrue(bar(0));
        assertFalse(bar(1));
        // The extra right, to 50, is kept. -7 returns to the list with the cursor left on row 4.
        Host.key(-4);
        Host.key(-7);
        assertEquals(-1, GameCanvas.subState);
        assertTrue("back returns to row 4", lit(4));
    }

    /** Bar n of the volume screen is lit (15538497) rather than only outlined. */
    private static boolean bar(int n) {
        // Centres five character widths plus 30 pixels in the 240-pixel width. Bars start after
        // the five characters, 10 pixels apart, each 5 pixels higher than the one before. The test
        // point is 3 across and 2 down inside a bar.
        int x = (240 - (Config.charWidth * 5 + 30) >> 1) + Config.charWidth * 5 + n * 10 + 3;
        int y = (320 - Config.lineHeight >> 1) + 60 - n * 5 + 2;
        return LaunchTest.px(x, y) == 15538497;
    }

    @Test
    public void aboutShowsAndBackReturns() {
        // The top-left pixel tells the menu background from the about screen, which is black
        // there.
        int menu = LaunchTest.px(5, 5);
        open(6);
        assertEquals(0, LaunchTest.px(5, 5));
        Host.key(-7);
        assertEquals(-1, GameCanvas.subState);
        assertEquals(menu, LaunchTest.px(5, 5));
        assertTrue(lit(6));
    }

    @Test
    public void helpHasFourPagesThatWrap() {
        open(7);
        // Pages are compared by whole-screen captures. Left from page 0 shows the last page, one
        // right wraps to page 0, and three more rights reach the last page again: four pages.
        int[] first = LaunchTest.shot();
        Host.key(-3);
        int[] last = LaunchTest.shot();
        assertFalse(Arrays.equals(first, last));
        Host.key(-4);
        assertArrayEquals("right from page 3 wraps to page 0", first, LaunchTest.shot());
        Host.key(-4);
        Host.key(-4);
        Host.key(-4);
        assertArrayEquals("three pages on is page 3", last, LaunchTest.shot());
        Host.key(-7);
        assertEquals(-1, GameCanvas.subState);
    }

    @Test
    public void hidePausesAndMutesAndTheSoftKeysResumeAndToggleMusic() {
        final int menu = LaunchTest.px(5, 5);
        // Sets both the stored volume and the player's to 50, so resuming has a known value to
        // restore.
        Main.instance.volume = 50;
        Config.musicPlayer.setVolume(50);
        // hideNotify mutes the music and puts up the pause screen, black at the top-left.
        Host.canvas().hideNotify();
        assertEquals(0, Config.musicPlayer.volume);
        assertEquals("the pause screen", 0, LaunchTest.px(5, 5));
        // A down sent while paused must not reach the list; after the resume the cursor is still
        // on row 0.
        Host.key(-2);
        // On the pause screen each -7 toggles music: 0 to 50, back to 0, then 50 again before -6
        // resumes.
        Host.key(-7);
        assertEquals(50, Config.musicPlayer.volume);
        Host.key(-7);
        assertEquals(0, Config.musicPlayer.volume);
        Host.key(-7);
        Host.key(-6);
        Host.until("the menu again", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(LaunchTest.px(5, 5) == menu);
            }
        });
        assertEquals(50, Config.musicPlayer.volume);
        assertTrue("the down key was dropped while paused", lit(0));
    }
}
