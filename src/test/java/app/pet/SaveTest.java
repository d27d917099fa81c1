/*
 * Drives the running game with Host key presses to check what title rows 0, 1 and 5 do with the
 * progress saved in RecordStore. Each test seeds the store, calls toTitle to reach the title list
 * (state -5, no sub-screen), then presses keys and reads GameCanvas's static gameState and
 * subState. It also reads private canvas fields by reflection. loadedLevel blocks until state 12
 * and returns the loaded level's index. Name order fixes the run a to d, so each test finds the
 * game where the one before left it.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Title rows 0, 1 and 5 on the saved progress, in the running game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    /**
     * Reads a field declared on the object's own class, not an inherited one. Any reflection
     * failure is rethrown unchecked, so the test fails at once.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Blocks through Host.until until both statics match exactly. A sub of -1 is compared like any
     * other value, not as a wildcard.
     */
    static void waitState(final int state, final int sub) {
        Host.until("state " + state + "/" + sub, new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.gameState == state && GameCanvas.subState == sub);
            }
        });
    }

    /** Leaves the start screens (or a level, through in-game menu row 5) for the title list. */
    static void toTitle() {
        Host.start();
        // Already in a level: -7 opens the in-game menu, five downs reach row 5, and confirm then
        // -6 answer it. Otherwise the game is still on its start screens.
        if (GameCanvas.gameState == 12) {
            Host.key(-7);
            waitState(-13, -1);
            for (int i = 0; i < 5; ++i) {
                Host.key(-2);
            }
            Host.key(-5);
            Host.key(-6);
        } else {
            Host.until("the sound question", new Callable<Boolean>() {
                public Boolean call() {
                    // The sound question counts as shown once the private dialogTimer reaches 20.
                    return Boolean.valueOf(((Integer) field(Host.canvas(), "dialogTimer")).intValue() == 20);
                }
            });
            Host.key(-7);
            waitState(53, -1);
            Host.key(-5);
        }
        waitState(-5, -1);
    }

    /** Waits until the loading bar has filled and the level is in play; returns its index. */
    static int loadedLevel() {
        waitState(12, -1);
        // levelIndex sits two reflection steps deep, inside the canvas's stageScreen object.
        return ((Integer) field(field(Host.canvas(), "stageScreen"), "levelIndex")).intValue();
    }

    @Test
    public void a_row0OnEmptyStoreLoadsTutorial() {
        toTitle();
        Host.key(-5);
        // With no saved level, row 0 moves to state 22 at once without asking, and level 0 then
        // loads.
        assertEquals(22, GameCanvas.gameState);
        assertEquals(0, loadedLevel());
        assertEquals(0, new RecordStore().countRecords(new RecordStore().userLevel));
    }

    @Test
    public void b_row0WithProgressAsksRestart() {
        RecordStore store = new RecordStore();
        // getLevel reports 3 after marks of 3 and 10, so it is not the highest mark.
        store.markLevel(3);
        store.markLevel(10);
        assertEquals(3, store.getLevel());
        toTitle();
        Host.key(-5);
        Host.frames(3);
        // With progress, row 0 stays on the title list and opens sub-screen 0 instead of loading.
        assertEquals(-5, GameCanvas.gameState);
        assertEquals(0, GameCanvas.subState);
        // -7 backs out to the list with the cursor still on row 0. Confirming row 0 again and
        // answering -6 restarts from level 0.
        Host.key(-7);
        assertEquals(-1, GameCanvas.subState);
        assertEquals(0, ((PetMenu) field(Host.canvas(), "titleMenu")).cursor);
        Host.key(-5);
        Host.key(-6);
        assertEquals(0, loadedLevel());
        // The restart clears the saved stage to -1 and the progress key to 0.
        assertEquals(-1, store.readStage());
        assertEquals(0, store.readInt(store.progressKey));
    }

    @Test
    public void c_row1LoadsSavedLevel() {
        new RecordStore().markLevel(2);
        toTitle();
        Host.key(-2);
        Host.key(-5);
        assertEquals(2, loadedLevel());
    }

    @Test
    public void d_row5DeletesAndExits() {
        RecordStore store = new RecordStore();
        int[] scores = new int[] { 7, 0, 0, 5, 9, 0 };
        store.writeScores(scores);
        toTitle();
        // Five downs from row 0 reach row 5, which opens as subState 5. Answering it with -6 ends
        // the program.
        for (int i = 0; i < 5; ++i) {
            Host.key(-2);
        }
        Host.key(-5);
        assertEquals(5, GameCanvas.subState);
        Host.key(-6);
        Host.until("the program exits", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Host.exited());
            }
        });
        // The stage is cleared, but the default slot keeps records and the score 9 at index 4
        // survives.
        assertEquals(-1, store.readStage());
        assertTrue(store.countRecords(store.defaultSlot) != 0);
        assertEquals(9, store.readScores()[4]);
    }
}
