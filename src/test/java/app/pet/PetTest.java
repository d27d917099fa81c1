package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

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

    /**
     * A pixel of the pet (HUD false) or the HUD drawn alone into an image of the test's own: the
     * canvas' buffer is shared with the game's paints.
     */
    static int px(GameScreen gs, boolean hud, int x, int y) throws Exception {
        Image img = Image.createImage(240, 320);
        if (hud) {
            gs.renderHud(img.getGraphics());
        } else {
            ((Cleanup) field(gs, "player")).render(img.getGraphics());
        }
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 240, x, y, 1, 1);
        return rgb[0] & 0xffffff;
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
        int petColor = px(gs, false, 120, 118);
        assertTrue("the pet is drawn at the centre", petColor != 0xFFFFFF);
        assertEquals("the portrait gauge shows it", petColor, px(gs, true, 195, 280));
        assertEquals("its level", 0xFFFFFF, px(gs, true, 43, 278));
        assertEquals("level 1 opens slot 0 only", 0xA0A0A0, px(gs, true, 85, 290));
        assertEquals(0x304050, px(gs, true, 64, 263));
        assertEquals("the health bar is empty", 0, px(gs, true, 50, 316));
        assertEquals("the fuel bar is full", 0xF0A040, px(gs, true, 95, 308));
        assertEquals("the shield bar is full", 0x40A0F0, px(gs, true, 95, 302));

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
        Host.until("the shield is spent", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(px(gs, true, 95, 302) == 0x304050);
            }
        });
        Host.until("the particles are absorbed and fill the health bar", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(Cleanup.energy >= 20 && px(gs, true, 38, 316) != 0);
            }
        });
        assertTrue(pet.kills >= 2);
        Host.until("the shield recovers", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Boolean.valueOf(px(gs, true, 95, 302) == 0x40A0F0);
            }
        });
    }
}
