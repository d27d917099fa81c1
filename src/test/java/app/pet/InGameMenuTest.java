/*
 * Drives the in-game menu from live play after PetTest.play(50) starts a game. While the menu is
 * open the pet's position must not change, and row 0 returns to state 12. A second visit goes
 * three rows down to the volume screen, where key 54 sets the volume to 25 and the screen stays
 * open. Two more rows down reach quit, which asks first; -6 confirms, the title menu returns and
 * its music replaces the game music.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The right soft key in play opens the in-game menu: row 0 plays on, row 3 sets the volume, row 5 quits to the title. */
public class InGameMenuTest {
    @Test
    public void rowZeroResumesAndRowFiveQuitsToTheTitleMenu() throws Exception {
        PetTest.play(50);
        Host.key(-7);
        Host.until("the in-game menu", LaunchTest.state(-13));
        int x = Cleanup.posX, y = Cleanup.posY;
        Host.frames(5);
        assertTrue("the pet waits", x == Cleanup.posX && y == Cleanup.posY);
        Host.key(-5);
        Host.until("play again", LaunchTest.state(12));
        // turn throws when the pet is not moving, so this also proves that play really resumed.
        PetTest.turn(PetTest.direction());
        Host.key(-7);
        Host.until("the in-game menu", LaunchTest.state(-13));
        for (int i = 0; i < 3; ++i) {
            Host.key(-2);
        }
        Host.key(-5);
        Host.key(54);
        assertEquals("6 raises the volume", 25, Config.musicPlayer.volume);
        assertEquals("and leaves the volume screen open", 3, GameCanvas.subState);
        Host.key(-7);
        Host.key(-2);
        Host.key(-2);
        Host.key(-5);
        assertEquals("asks to confirm", 5, GameCanvas.subState);
        assertEquals("/mid/game.mid", Config.musicPlayer.musicPath);
        Host.key(-6);
        Host.until("the title menu", LaunchTest.state(-5));
        assertEquals("/mid/menu.mid", Config.musicPlayer.musicPath);
    }
}
