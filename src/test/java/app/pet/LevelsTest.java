/*
 * Plays saved levels through title row 1, using helpers that seed the record store, turn the map
 * pages, wait out the intro, run walk-through steps and force rams on enemy pets. The tests run in
 * name order, a_ to f_, so b_ can take over the free play a_ leaves behind and only replays level
 * 4 when that state is gone. All of them share one started host, the static lists and flags of
 * GameScreen, and Cleanup's static fields. Each wait is bounded by Host.until's 10 s limit.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import unnamed.GameMenu;

/** Saved levels from title row 1: map mode, title band, walk-through, free play, goal, next level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelsTest {
    /**
     * Reads the canvas' private stageScreen on every call, so after a level load it returns
     * whatever screen is current then.
     */
    static GameScreen screen() {
        return (GameScreen) SaveTest.field(Host.canvas(), "stageScreen");
    }

    static int intField(String name) {
        return ((Integer) SaveTest.field(screen(), name)).intValue();
    }

    static boolean boolField(String name) {
        return ((Boolean) SaveTest.field(screen(), name)).booleanValue();
    }

    /** Title row 1 (continue) with level n saved as reached: waits for its map mode. */
    static void continueAt(int n) {
        Host.start();
        // Entries 0 through n are marked 1 and the rest -1; for n = 4 that gives five 1s followed
        // by five -1s. The record is written before the title is reached so that continue reads
        // it.
        short[] reached = new short[10];
        for (int i = 0; i < 10; ++i) {
            reached[i] = (short) (i <= n ? 1 : -1);
        }
        new RecordStore().writeLevels(reached);
        // Skips the trip back to the title when the title menu is already showing.
        if (GameCanvas.gameState != -5) {
            SaveTest.toTitle();
        }
        // From the title's first row, -2 moves down to row 1 (continue) and -5 picks it.
        Host.key(-2);
        Host.key(-5);
        assertEquals(n, SaveTest.loadedLevel());
        assertTrue(GameScreen.isMapMode);
    }

    /** Turns the map pages until map mode ends. */
    static void endMapMode() {
        // Five presses at most, so a map mode that never ends fails the assertion below instead of
        // looping forever.
        for (int i = 0; i < 5 && GameScreen.isMapMode; ++i) {
            Host.key(-5);
        }
        assertFalse(GameScreen.isMapMode);
    }

    /** Runs the first n steps of the current level's walk-through (all of them: free play). */
    static void walkThrough(int n) {
        int[][] steps = Levels.current.steps;
        for (int i = 0; i < n; ++i) {
            final int[] at = where(steps[i]);
            // Waits until the camera centres the step's object at screen point (120, 118). For an
            // object at (300, 200), that means cameraX is -180 and cameraY is -82. The screen must
            // also allow advancing.
            Host.until("the camera on step " + i, new Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(Camera.cameraX == 120 - at[0] && Camera.cameraY == 118 - at[1]
                            && screen().canAdvance);
                }
            });
            // Checks that the step index matches the loop count, so no step was skipped or
            // repeated.
            assertEquals(i, intField("stepIndex"));
            // The first confirm opens the help box and the second closes it, which moves on to the
            // next step.
            Host.key(-5);
            assertTrue("confirm shows the help box", boolField("helpShown"));
            Host.key(-5);
            assertFalse(boolField("helpShown"));
        }
    }

    static void afterIntro() {
        Host.until("the walk-through", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(!boolField("introPlaying"));
            }
        });
    }

    /** World point of the last object a step row names. */
    static int[] where(int[] step) {
        // Kind 1 searches enemies, kind 2 searches turrets, and any other kind searches pickups.
        // The scan runs from the end, so the last matching object wins. For any kind other than 1,
        // type and sprite are read through Pickup.
        java.util.Vector v = step[0] == 1 ? GameScreen.enemies : step[0] == 2 ? GameScreen.turrets : GameScreen.pickups;
        for (int i = v.size() - 1; i >= 0; --i) {
            if (step[0] == 1 && ((Enemy) v.elementAt(i)).type == step[1]) {
                AnimSprite s = ((Enemy) v.elementAt(i)).position;
                return new int[] { s.x, s.y };
            }
            if (step[0] != 1 && ((Pickup) v.elementAt(i)).type == step[1]) {
                AnimSprite s = ((Pickup) v.elementAt(i)).sprite;
                return new int[] { s.x, s.y };
            }
        }
        // No matching object fails the caller; f_ relies on this for its check.
        throw new AssertionError("no object for step " + step[0] + "/" + step[1]);
    }

    /** Level n from title row 1 to free play. */
    static void playAt(int n) {
        // Chains the helpers in order: continue at level n, leave map mode, let the intro finish,
        // then run every step so free play begins.
        continueAt(n);
        endMapMode();
        afterIntro();
        walkThrough(Levels.current.steps.length);
    }

    /** The pet rams every enemy pet with full energy, as often as it takes. */
    static void ramAll() {
        Host.until("every enemy pet rammed", new Callable<Boolean>() {
            public Boolean call() {
                // On every 30 ms poll, energy is refilled and each remaining enemy pet is moved
                // onto the pet. Rams therefore keep happening at full energy until the list
                // empties.
                Cleanup.energy = Cleanup.maxEnergy;
                for (int i = GameScreen.turrets.size() - 1; i >= 0; --i) {
                    ((Turret) GameScreen.turrets.elementAt(i)).sprite.setPosition(Cleanup.posX, Cleanup.posY);
                }
                return Boolean.valueOf(GameScreen.turrets.isEmpty());
            }
        });
    }

    @Test
    public void a_mapModeBandWalkThroughAndFreePlay() {
        // Level 4 gives the pet level 4 and 500 maximum energy.
        continueAt(4);
        assertEquals("the pet's level is the level's, as by play", 4, Cleanup.level);
        assertEquals(500, Cleanup.maxEnergy);
        endMapMode();
        assertEquals("the title strip shows band 4", 4, intField("levelIndex"));
        assertTrue(boolField("introPlaying"));
        afterIntro();
        assertEquals(0, screen().state);
        walkThrough(Levels.current.steps.length);
        assertEquals("free play", 1, screen().state);
        assertEquals(0, intField("stepIndex"));
        // The Manhattan distance from the screen centre must be under 40.
        assertTrue("the pet starts at the centre", Math.abs(Cleanup.posX - 120) + Math.abs(Cleanup.posY - 118) < 40);

        // a zone that pulls lets the pet go when its effect ends, and the pet roams out of it
        final Cleanup pet = (Cleanup) SaveTest.field(screen(), "player");
        // A type-20 enemy is placed on the pet. The test waits first for the pet to be caught by
        // it, then for the pet to be out of its reach.
        final Enemy zone = Enemy.create(20, Cleanup.posX, Cleanup.posY);
        GameScreen.enemies.addElement(zone);
        Host.until("the zone catches the pet", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(pet.currentEnemy == zone);
            }
        });
        Host.until("the pet has left the zone", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(!zone.touches(pet.playerSprite));
            }
        });
    }

    @Test
    public void b_goalSavesProgressThenLoadingMapThenNextLevel() {
        // Reuses a_'s free play only if it is still running outside map mode; otherwise it replays
        // level 4.
        if (screen().state != 1 || GameScreen.isMapMode) {
            playAt(4);
        }
        ramAll();
        // A non-empty smokes list is taken as the fireworks.
        Host.until("the loading map with fireworks", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameScreen.isLoadingMap && !GameScreen.smokes.isEmpty());
            }
        });
        // Progress is already saved as level 5 before the loading map is left.
        assertEquals("continue resumes at level 5", 5, new RecordStore().getLevel());
        // The assertions that follow read the state right after the tap's three frames, while the
        // loading bar (state 22) is still showing.
        Host.tap(120, 150);
        assertEquals("the loading bar", 22, GameCanvas.gameState);
        assertEquals(5, SaveTest.loadedLevel());
        assertTrue(GameScreen.isMapMode);
        assertEquals(5, Cleanup.level);
        assertEquals(3, GameScreen.turrets.size());
    }

    @Test
    public void c_afterTheLastLevelTheEndPageThenTheTitle() {
        // In c_, after the last level, the end page raises map mode without a loading map.
        // Confirming it returns to the title with GameScreen no longer busy.
        playAt(9);
        ramAll();
        Host.until("the end page", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameScreen.isMapMode);
            }
        });
        assertFalse(GameScreen.isLoadingMap);
        Host.key(-5);
        SaveTest.waitState(-5, -1);
        assertFalse(GameScreen.isBusy);
    }

    @Test
    public void d_aMiniGameNowAndThenAndPlayResumesWithItsResult() {
        playAt(1);
        // A timer of 1 starts a mini-game on the next tick. Starting from score 9, a loss leaves
        // 4, which is 9 / 2 in integer division.
        Cleanup.score = 9;
        Levels.current.miniGameTimer = 1;
        Host.until("a mini-game", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Host.canvas().inSubScreen && GameMenu.INSTANCE.getState() == 1
                        && !((Boolean) SaveTest.field(GameMenu.INSTANCE, "intro")).booleanValue());
            }
        });
        // The next mini-game's delay is drawn again, with at least the minimum.
        assertTrue("the next one is drawn", Levels.current.miniGameTimer >= Levels.MINI_GAME_MIN);
        // -7 inside the mini-game ends it; the halved score asserted below shows that it counts as
        // a loss.
        Host.key(-7);
        Host.until("play resumes", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(!Host.canvas().inSubScreen && !GameCanvas.transitioning);
            }
        });
        assertEquals("a loss halves the points", 4, Cleanup.score);
        int left = Levels.current.miniGameTimer;
        Host.frames(5);
        // The timer falling again over five frames shows that free play is ticking once more.
        assertTrue("free play goes on", Levels.current.miniGameTimer < left);
    }

    @Test
    public void e_inGameMenuFromALevel() {
        continueAt(2);
        endMapMode();
        afterIntro();
        walkThrough(1);
        Host.key(-7);
        SaveTest.waitState(-13, -1);
        // row 0 by a quick double press: back in play with no sub-screen left open, which a later
        // level-clear load reads
        Host.canvas().keyPressed(-5);
        Host.canvas().keyPressed(-5);
        SaveTest.waitState(12, -1);
        // After walkThrough(1), play resumes on step 1 rather than starting over.
        assertEquals("continue goes on with the same step", 1, intField("stepIndex"));
        Host.key(-7);
        SaveTest.waitState(-13, -1);
        // Three rows down is volume (subState 3), where -4 raises the volume. Back out, one row
        // down is help (4); back out again, one more row down is quit, and -6 confirms it to reach
        // the title.
        for (int i = 0; i < 3; ++i) {
            Host.key(-2);
        }
        Host.key(-5);
        assertEquals(3, GameCanvas.subState);
        int volume = Config.musicPlayer.volume;
        Host.key(-4);
        assertTrue("volume up", Config.musicPlayer.volume > volume);
        Host.key(-7);
        Host.key(-2);
        Host.key(-5);
        assertEquals("help", 4, GameCanvas.subState);
        Host.key(-7);
        Host.key(-2);
        Host.key(-5);
        Host.key(-6);
        SaveTest.waitState(-5, -1);
        Host.key(-2);
        Host.key(-5);
        assertEquals(2, SaveTest.loadedLevel());
        // Continuing level 2 afresh starts its walk-through again at step 0.
        assertEquals("the walk-through starts again", 0, intField("stepIndex"));
    }

    @Test
    public void f_everyStepNamesAnObjectOfItsLevel() {
        Host.start();
        // Loads every level from 1 to Levels.LAST into a fresh Levels. Each must have as many
        // texts as steps, and each step must find its object in GameScreen's lists after the load,
        // or where fails.
        for (int i = 1; i <= Levels.LAST; ++i) {
            Levels level = new Levels();
            level.load(i);
            assertEquals(level.steps.length, level.texts.length);
            for (int j = 0; j < level.steps.length; ++j) {
                where(level.steps[j]);
            }
        }
    }
}
