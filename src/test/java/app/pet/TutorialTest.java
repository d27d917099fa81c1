/*
 * Plays the tutorial level as a player would, from a new game through each task of the chosen
 * evolution path, and checks that it ends by saving level 1 and opening the map. closeBox pages
 * each tutorial box away. Ten confirm presses then turn the pet. task steers the pet toward its
 * current target until the box's step counter advances. The box, the pet and GameScreen's static
 * lists are read by reflection while the game thread runs; the statics tb and pet hold the current
 * run's objects.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** The tutorial of the 天择 path played by a player; CoexistTutorialTest plays the 共存 path. */
public class TutorialTest {
    static TutorialBox tb;
    static Cleanup pet;

    /**
     * Reads fields declared on the object's own class; num and flag unbox them.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static boolean flag(Object o, String name) throws Exception {
        return ((Boolean) get(o, name)).booleanValue();
    }

    /**
     * Sends a full press and release of confirm straight to the canvas, not through Host.key.
     */
    static void press() {
        Host.canvas().keyPressed(-5);
        Host.canvas().keyReleased(-5);
    }

    /** Waits until the box has grown, then pages it with confirm until it closes. */
    static void closeBox(TutorialBox tb) throws Exception {
        // The box counts as open only while no success overlay shows. It must grow to boxMaxWidth
        // before confirm pages it, and it has to close within ten presses.
        Host.until("the box open", () -> flag(tb, "active") && !GameScreen.showMenu);
        Host.until("the box grown", () -> !flag(tb, "typing"));
        assertEquals(num(tb, "boxMaxWidth"), num(tb, "boxWidth"));
        for (int i = 0; flag(tb, "active"); ++i) {
            assertTrue("the box closes", i < 10);
            press();
            Host.frames(4);
        }
    }

    /** Steers the pet at the world point of whatever where returns (null: none) until step is reached, then sees the success overlay. */
    static void task(int step, java.util.concurrent.Callable<int[]> where) throws Exception {
        // Each task gets 90 seconds of wall time.
        long end = System.currentTimeMillis() + 90000;
        while (num(tb, "step") < step) {
            assertTrue("task " + step + " done in time", System.currentTimeMillis() < end);
            // No steering while an overlay or box is up, or when where is null; the loop then just
            // waits.
            int[] p = where == null || GameScreen.showMenu || flag(tb, "active") ? null : where.call();
            if (p != null) {
                // atan2 of dx and the inverted dy gives the bearing clockwise from up. Dividing by
                // 45 degrees and rounding picks one of eight headings, and adding 8 before % 8
                // turns negative sectors positive. For a target straight left, -90 degrees gives
                // -2 + 8 = 6.
                int want = ((int) Math.round(Math.atan2(p[0] - Cleanup.posX, Cleanup.posY - p[1]) / (Math.PI / 4)) + 8) % 8;
                // Each confirm turns the pet one step, so eight presses reach any heading.
                for (int i = 0; i < 8 && num(pet, "heading") != want; ++i) {
                    press();
                }
            }
            Thread.sleep(40);
        }
        assertTrue("the success overlay after task " + step, GameScreen.showMenu);
        closeBox(tb);
    }

    static int[] at(AnimSprite s) {
        return new int[] { s.x, s.y };
    }

    static int[] first(Vector v, String sprite) throws Exception {
        return v.isEmpty() ? null : at((AnimSprite) get(v.elementAt(0), sprite));
    }

    static void play(int path) throws Exception {
        MapModeTest.newGame();
        Host.key(-5);
        // Digit key codes 49 and 50 are 1 and 2, so 49 + path picks path 0 or 1.
        Host.key(49 + path);
        Host.key(49);
        Host.key(-5);
        Object gs = get(Host.canvas(), "stageScreen");
        tb = (TutorialBox) get(gs, "dialog");
        pet = (Cleanup) get(gs, "player");
        closeBox(tb);
        // The first task: each of ten confirm presses must change the heading, and the success
        // overlay follows.
        for (int i = 0; i < 10; ++i) {
            int heading = num(pet, "heading");
            press();
            assertNotEquals("the pet turns on each press", heading, num(pet, "heading"));
        }
        assertTrue(GameScreen.showMenu);
        closeBox(tb);
        int step = 1;
        // Path 0 gets no steering; particles are absorbed and energy must rise. Path 1 steers at
        // the first missile.
        if (path == 0) {
            int energy = Cleanup.energy;
            task(++step, null);
            assertTrue("absorbed particles give energy", Cleanup.energy > energy);
        } else {
            task(++step, () -> first(GameScreen.missiles, "sprite"));
        }
        task(++step, () -> first(GameScreen.pickups, "sprite"));
        assertEquals("the treasure is in a HUD slot", 1, pet.pickupSlots.size());
        // Only path 1 has the trap task. The pet steers at a trap only while holding none, and
        // must end at full health.
        if (path == 1) {
            task(++step, () -> Cleanup.activeTrap == null ? first(GameScreen.traps, "sprite") : null);
            assertEquals(1.0, Cleanup.getHealthRatio(), 0);
        }
        task(++step, () -> first(GameScreen.turrets, "bounds"));
        // The enemy is steered at only while the pet has none and the box has not recorded seeing
        // the target.
        task(++step, () -> pet.currentEnemy == null && !flag(tb, "targetSeen") ? first(GameScreen.enemies, "position") : null);
        // The tutorial is over once its dialog is gone and map mode is on. Level 1 is then saved,
        // and the stage help lists two items.
        Host.until("level 1 loads", () -> !GameScreen.hasDialog && GameScreen.isMapMode && get(gs, "dialog") == null);
        assertFalse(GameScreen.isBusy);
        assertEquals("progress saved: level 1 reached", 1, new RecordStore().getLevel());
        GameCanvas.pageMenu.loadPages(1);
        assertEquals("the stage help lists level 1's page", 2, GameCanvas.pageMenu.itemCount);
    }

    @Test
    public void naturalSelectionTutorial() throws Exception {
        play(0);
    }
}
