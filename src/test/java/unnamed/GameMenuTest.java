/*
 * Checks the game list opened from title row 2, and how a mini-game started inside a level returns
 * to play. trigger starts a game as the levels do and waits out its intro. back waits until the
 * sub-screen and transition are gone and the level music is playing again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.pet.Cleanup;
import app.pet.Config;
import app.pet.GameCanvas;
import app.pet.GameScreen;
import app.pet.Host;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    /** Starts a game the way the levels' trigger does: GameMenu state 0 with inSubScreen on. */
    private static Screen trigger() {
        // Pet level 2 makes the game start at round or level 2.
        Cleanup.level = 2;
        GameMenu.INSTANCE.setState(0);
        GameCanvas.instance.inSubScreen = true;
        Host.until("the game runs", () -> GameMenu.INSTANCE.getState() == 1 && !Mini.intro());
        Screen g = Mini.game();
        assertEquals(2, Mini.num(g, g instanceof BlockGame ? "round" : "level"));
        return g;
    }

    private static void back() {
        Host.until("play resumes", () -> !GameCanvas.instance.inSubScreen && !GameCanvas.transitioning);
        assertEquals("/mid/game.mid", Config.musicPlayer.musicPath);
    }

    @Test
    public void aTheListOpensFromTitleRow2AndItsBackRowReturns() {
        Mini.toList();
        // Four items; confirm leaves the list for the title list with the cursor on row 2.
        assertEquals(4, Mini.num(Mini.menu(), "itemCount"));
        Host.key(-5);
        assertEquals(-1, GameCanvas.subState);
        assertEquals(2, Mini.num(Mini.menu(), "cursor"));
    }

    @Test
    public void bAWinInPlaySetsTheEnergyTo600Of1000() {
        Cleanup.energy = 0;
        Screen g = trigger();
        // Whichever game started, setting its goal counter to 99 wins at once.
        Mini.set(g, g instanceof BlockGame ? "linesCleared" : g instanceof LinkPuzzle ? "linkCount" : "caught",
                Integer.valueOf(99));
        back();
        assertEquals(600, Cleanup.energy);
        assertEquals(1000, Cleanup.maxEnergy);
    }

    @Test
    public void cGivingUpInPlayReleases10ParticlesAndHalvesThePoints() {
        Cleanup.score = 7;
        int shots = GameScreen.shots.size();
        trigger();
        // The bottom-right tap gives up. Points go from 7 to 3, half rounded down, and 10
        // particles are added to the shots.
        Host.tap(230, 310);
        back();
        assertEquals(3, Cleanup.score);
        assertEquals(shots + 10, GameScreen.shots.size());
    }
}
