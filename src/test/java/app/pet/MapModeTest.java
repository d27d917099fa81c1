/*
 * Starts a new game on an empty store and checks that map mode's pages and questions react to taps
 * and keys. newGame answers the sound question with -7 (no sound), passes the cover, picks title
 * row 0, and waits until level 0 is in map mode with no transition running. It then returns the
 * Stage held by the canvas' private stageScreen. The test checks that a tap turns one page and
 * that key 5 does not skip a question. The first question's answer sets the evolution path and the
 * second's sets the pet type, with each tap answering only one question. Confirm then ends map
 * mode and the game music starts.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MapModeTest {
    /** From the start of the MIDlet on an empty store: no sound, cover, title row 0, map mode of level 0. */
    static Stage newGame() throws Exception {
        Host.start();
        Host.until("the sound question", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.gameState == 51);
            }
        });
        // Gives the question 25 frames (2.25 s at 90 ms each) before answering, since it only
        // takes keys once shown.
        Host.frames(25);
        Host.key(-7);
        Host.until("the cover", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.gameState == 53);
            }
        });
        Host.key(-5);
        Host.until("the title menu", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.gameState == -5);
            }
        });
        Host.key(-5);
        Host.until("map mode of level 0", new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for the transition to end makes sure the first tap lands on a page.
                return Boolean.valueOf(GameCanvas.gameState == 12 && GameScreen.isMapMode && !GameCanvas.transitioning);
            }
        });
        Field f = GameCanvas.class.getDeclaredField("stageScreen");
        f.setAccessible(true);
        return ((GameScreen) f.get(Host.canvas())).stage;
    }

    @Test
    public void pagesTurnAndTheAnswersSetPathAndPet() throws Exception {
        Stage stage = newGame();
        assertFalse(stage.askVisible);
        Host.tap(120, 60);
        // one tap is one page: the question page, not the end of map mode
        assertTrue(GameScreen.isMapMode);
        assertTrue(stage.askPending);
        Host.key(53);
        assertTrue("5 does not skip a question", stage.askPending && !stage.askSecond);
        Host.tap(120, 130);
        assertEquals("row 2 of the first question: 共存", 1, Config.evolutionPath);
        assertFalse("the same tap does not answer the second question", stage.askAnswered);
        Host.tap(120, 100);
        assertTrue(stage.askAnswered);
        // petType / 3 equal to 2 means petType is 6, 7 or 8.
        assertEquals("row 1 of the second question: the third group of pets", 2, Config.petType / 3);
        assertTrue("the answering tap does not turn the page", GameScreen.isMapMode);
        Host.key(-5);
        assertFalse(GameScreen.isMapMode);
        Host.until("the level title slid in and the game music started", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf("/mid/game.mid".equals(Config.musicPlayer.musicPath));
            }
        });
    }
}
