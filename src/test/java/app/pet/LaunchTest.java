package app.pet;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start: sound question, logo, cover, title menu. */
public class LaunchTest {

    /** A frame of the running canvas, painted the way the host paints it. */
    static int[] shot() {
        final Image img = Image.createImage(240, 320);
        final int[] rgb = new int[240 * 320];
        final boolean[] done = new boolean[1];
        // On the host's event thread, so it never runs in the middle of the host's own paint.
        Display.getDisplay(Main.instance).callSerially(new Runnable() {
            public void run() {
                Host.canvas().paint(img.getGraphics());
                img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
                done[0] = true;
            }
        });
        Host.until("the frame is painted", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(done[0]);
            }
        });
        return rgb;
    }

    static int px(int x, int y) {
        return shot()[y * 240 + x] & 0xffffff;
    }

    static Callable<Boolean> state(final int s) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.gameState == s);
            }
        };
    }

    /** Answers the sound question (it takes keys once shown) with -6 是 or -7 否. */
    static void answer(final int key) {
        Host.start();
        Host.until("the sound question takes the answer", new Callable<Boolean>() {
            public Boolean call() {
                Host.key(key);
                return Boolean.valueOf(GameCanvas.gameState != 51);
            }
        });
    }

    /** From the start to the title menu's list. */
    static void toTitleMenu(int key) {
        answer(key);
        Host.until("the cover", state(53));
        Host.key(-5);
        Host.until("the title menu", state(-5));
    }

    @Test
    public void yesPlaysMenuMusicAfterTheLogoAndTheCoverOpensTheMenu() throws Exception {
        answer(-6);
        assertEquals(50, GameCanvas.gameState);
        assertEquals("silent while the logo plays", 0, Config.musicPlayer.volume);
        Host.until("the logo ends on the cover", state(53));
        assertEquals(50, Config.musicPlayer.volume);
        assertEquals("/mid/menu.mid", Config.musicPlayer.musicPath);
        Host.until("the first pet slides to its place", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(px(182, 36) != px(5, 36));
            }
        });
        final boolean[] seen = new boolean[2];
        Host.until("the hint blinks", new Callable<Boolean>() {
            public Boolean call() {
                int[] s = shot();
                seen[s[315 * 240 + 120] == s[315 * 240 + 5] ? 0 : 1] = true;
                return Boolean.valueOf(seen[0] && seen[1]);
            }
        });
        Host.tap(100, 100);
        Host.until("the title menu", state(-5));
        assertEquals(-1, GameCanvas.subState);
    }
}
