/*
 * Tests the dodging mini-game in which animals fall toward the pet. It checks key and tap
 * movement, the score saved when an animal touches the pet, the falling columns and the level
 * goal. The first test plays through Mini from the game list. The others build LittleGameScreen
 * directly and call update after setting private fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.pet.AnimSprite;
import app.pet.GameScreen;
import app.pet.Host;
import app.pet.RecordStore;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DodgeGameTest {
    @Test
    public void aKeysAndTapsMoveThePetAndAnAnimalEndsTheRound() {
        Mini.toList();
        new RecordStore().writeScores(new int[] {4, 0, 0, 6, 0, 0});
        LittleGameScreen g = (LittleGameScreen) Mini.play(3);
        AnimSprite p = (AnimSprite) Mini.get(g, "player");
        int x = p.getX();
        Host.key(-3);
        assertTrue(p.getX() < x);
        x = p.getX();
        // A tap at x 200 moves the pet right; one at x 40 moves it left.
        Host.tap(200, 100);
        assertTrue(p.getX() > x);
        x = p.getX();
        Host.tap(40, 100);
        assertTrue(p.getX() < x);
        Mini.set(g, "score", Integer.valueOf(3));
        AnimSprite[] s = (AnimSprite[]) Mini.get(g, "sprites");
        // Every animal but the first moves far above the screen, and the first is put on the pet,
        // so only its touch ends the round.
        for (int i = 1; i < s.length; i++) {
            s[i].setY(-3000);
        }
        s[0].setPosition(p.getX(), p.getY());
        Mini.backToList();
        // The round's score 3 goes to slot 4, and slot 3 keeps its 6.
        assertEquals(3, Mini.scores()[4]);
        assertEquals(6, Mini.scores()[3]);
    }

    @Test
    public void bAnimalsFallInSevenColumnsAndEnoughPassedRaisesTheLevel() {
        LittleGameScreen g = new LittleGameScreen();
        g.setManualMode(1);
        g.reset();
        AnimSprite[] s = (AnimSprite[]) Mini.get(g, "sprites");
        for (int i = 0; i < s.length; i++) {
            int x = s[i].getX();
            // Columns are multiples of 30 from 30 to 210, seven in all.
            assertTrue(x >= 30 && x <= 210 && x % 30 == 0);
        }
        // In list mode 16 passed animals raise the level to 2, with speed 6 and the count reset.
        // In play the same count wins.
        Mini.set(g, "caught", Integer.valueOf(16));
        g.update();
        assertEquals(2, Mini.num(g, "level"));
        assertEquals(6, Mini.num(g, "speed"));
        assertEquals(0, Mini.num(g, "caught"));
        g = new LittleGameScreen();
        g.reset();
        Mini.set(g, "caught", Integer.valueOf(16));
        g.update();
        assertTrue(g.isWon());
        GameScreen.showMenu = false;
    }

    @Test
    public void cTheTickThatReachesTheTargetWinsEvenOnATouch() {
        LittleGameScreen g = new LittleGameScreen();
        g.reset();
        AnimSprite p = (AnimSprite) Mini.get(g, "player");
        ((AnimSprite[]) Mini.get(g, "sprites"))[0].setPosition(p.getX(), p.getY());
        Mini.set(g, "caught", Integer.valueOf(16));
        g.update();
        assertTrue(g.isWon());
        // After the win, startTime holds the elapsed ms, under a minute.
        assertTrue("elapsed ms", ((Long) Mini.get(g, "startTime")).longValue() < 60000);
        GameScreen.showMenu = GameScreen.showSettings = false;
    }
}
