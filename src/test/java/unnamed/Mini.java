package unnamed;

import java.lang.reflect.Field;

import app.pet.GameCanvas;
import app.pet.Host;
import app.pet.RecordStore;

/** Drives the title menu's mini-game list and reads the games' private state. */
final class Mini {
    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String name, Object v) {
        try {
            field(o, name).set(o, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    static Screen game() {
        return (Screen) get(GameMenu.INSTANCE, "game");
    }

    static Object menu() {
        return get(GameCanvas.instance, "titleMenu");
    }

    static boolean intro() {
        return ((Boolean) get(GameMenu.INSTANCE, "intro")).booleanValue();
    }

    /** From the start (sound off) to the title menu, then title row 2: the mini-game list. */
    static void toList() {
        Host.start();
        Host.until("the sound question takes the answer", () -> {
            Host.key(-7);
            return GameCanvas.gameState != 51;
        });
        Host.until("the cover", () -> GameCanvas.gameState == 53);
        Host.key(-5);
        Host.until("the title menu", () -> GameCanvas.gameState == -5);
        Host.key(-2);
        Host.key(-2);
        Host.key(-5);
        Host.until("the mini-game list", () -> GameCanvas.gameState == -5 && GameCanvas.subState == 2);
    }

    /** Picks list row (1 block, 2 link, 3 dodge) and waits until the intro is over. */
    static Screen play(int row) {
        while (num(menu(), "cursor") != row) {
            Host.key(-2);
        }
        Host.key(-5);
        Host.until("the game runs", () -> GameMenu.INSTANCE.getState() == 1 && !intro());
        return game();
    }

    /** Waits until the overlay has played and the list is back. */
    static void backToList() {
        Host.until("back on the list", () -> !GameCanvas.instance.inSubScreen && !GameCanvas.transitioning
                && GameCanvas.subState == 2);
    }

    /** The six games' stored bests that a release and restart must leave as they are. */
    static final int[] BESTS = {1, 0, 0, 3, 5, 0};

    /** Stores BESTS, starts g from the list at level 2, then releases it and starts it again. */
    static Screen releasedAtLevel2(Screen g) {
        new RecordStore().writeScores(BESTS);
        g.setManualMode(1);
        g.reset();
        g.setLevel(2);
        g.release();
        g.reset();
        return g;
    }

    static int[] scores() {
        return new RecordStore().readScores();
    }
}
