package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

/** The pet in play: it roams, turns, is followed by the camera, rams and absorbs; the HUD shows it. */
public class PetTest {
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A new game on the path chosen by key (49 天择, 50 共存), played until the tutorial box closes. */
    static GameScreen play(int pathKey) throws Exception {
        MapModeTest.newGame();
        Host.key(-5);
        Host.key(pathKey);
        Host.key(49);
        Host.key(-5);
        final GameScreen gs = (GameScreen) field(Host.canvas(), "stageScreen");
        Host.until("the tutorial box closes", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Host.key(-5);
                return Boolean.valueOf(!((TutorialBox) field(gs, "dialog")).active);
            }
        });
        return gs;
    }

    /** The heading's signs of x and y, from the pet's moves over a few frames. */
    static int[] direction() {
        int x = Cleanup.posX, y = Cleanup.posY;
        Host.frames(4);
        return new int[] { Integer.signum(Cleanup.posX - x), Integer.signum(Cleanup.posY - y) };
    }

    static int turn(int[] d) {
        int[][] all = { { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 } };
        for (int i = 0; i < 8; ++i) {
            if (all[i][0] == d[0] && all[i][1] == d[1]) {
                return i;
            }
        }
        throw new AssertionError("not moving: " + d[0] + "," + d[1]);
    }

    static int px(int x, int y) {
        return LaunchTest.px(x, y);
    }

    /** Waits until (x, y) shows colour c (is) or another colour (!is); paints race with the game's. */
    static int see(String what, final int x, final int y, final int c, final boolean is) {
        final int[] seen = new int[1];
        Host.until(what, new Callable<Boolean>() {
            public Boolean call() {
                seen[0] = px(x, y);
                return Boolean.valueOf((seen[0] == c) == is);
            }
        });
        return seen[0];
    }

    @Test
    public void roamsTurnsOnFiveOrTapRamsAndAbsorbs() throws Exception {
        final GameScreen gs = play(49);
        final Cleanup pet = (Cleanup) field(gs, "player");
        int h = turn(direction());
        Host.key(53);
        int h2 = turn(direction());
        assertEquals("5 turns it 45 degrees clockwise", (h + 1) % 8, h2);
        Host.tap(120, 100);
        assertEquals("a tap turns it too", (h2 + 1) % 8, turn(direction()));
        Host.until("the camera follows", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Math.abs(Camera.cameraX - (120 - Cleanup.posX)) <= 4
                        && Math.abs(Camera.cameraY - (118 - Cleanup.posY)) <= 4);
            }
        });
        int petColor = see("the pet at the centre", 120, 118, 0x1E3C5A, false);
        see("the portrait gauge shows it", 195, 280, petColor, true);
        see("its level", 43, 278, 0xFFFFFF, true);
        see("level 1 opens slot 0 only", 85, 290, 0xA0A0A0, true);
        see("slot 0 open", 64, 263, 0x304050, true);
        see("the health bar is empty", 50, 316, 0, true);
        see("the fuel bar is full", 95, 308, 0xF0A040, true);
        see("the shield bar is full", 95, 302, 0x40A0F0, true);

        // an enemy pet in its way: the ram shakes the camera, and it survives releasing particles
        Turret t = Turret.create(1, 15, 0);
        t.sprite.setPosition(Cleanup.posX, Cleanup.posY);
        GameScreen.turrets.addElement(t);
        Host.until("the camera shakes", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) field(gs, "isShaking");
            }
        });
        assertTrue("it survives", GameScreen.turrets.contains(t));
        see("the shield is spent", 95, 302, 0x304050, true);
        Host.until("the particles are absorbed and fill the health bar", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Cleanup.ammo >= 20 && px(38, 316) != 0);
            }
        });
        assertTrue(pet.kills >= 2);
        try { see("the shield recovers", 95, 302, 0x40A0F0, true); } catch (Throwable e) { System.out.println("DBG cd=" + pet.cooldown + " px=" + Integer.toHexString(px(95,302)) + " pos=" + Cleanup.posX + "," + Cleanup.posY + " t=" + t.bounds.x + "," + t.bounds.y + " turrets=" + GameScreen.turrets.size() + " showMenu=" + GameScreen.showMenu + " gs=" + GameCanvas.gameState + " shield=" + pet.getShieldRatio()); throw e; }
    }
}
