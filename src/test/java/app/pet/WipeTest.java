/*
 * Starts level 0 from the title menu and paints one frame into an off-screen 240 by 320 image
 * while the screen-change transition still runs. It then checks that a pixel at the right edge of
 * an even row and one at the left edge of an odd row are both still black.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A screen change wipes the last frame onto the screen in strips that close in from both sides. */
public class WipeTest {
    @Test
    public void theWipeIsPaintedToTheScreen() {
        LaunchTest.toTitleMenu(-7);
        Host.key(-5);
        Host.until("level 0 opens with a wipe", () -> GameCanvas.transitioning);
        final Image img = Image.createImage(240, 320);
        final int[] rgb = new int[2];
        final boolean[] done = new boolean[2];
        // callSerially runs the block on the display's event thread. done[1] records whether the
        // wipe was still on when painting began; done[0] marks that the block has run.
        Display.getDisplay(Main.instance).callSerially(() -> {
            done[1] = GameCanvas.transitioning;
            Host.canvas().paint(img.getGraphics());
            // Samples x 239, y 2 into rgb[0] and x 0, y 7 into rgb[1]. Only the colour bits are
            // compared, not alpha.
            img.getRGB(rgb, 0, 1, 239, 2, 1, 1);
            img.getRGB(rgb, 1, 1, 0, 7, 1, 1);
            done[0] = true;
        });
        Host.until("the frame is painted", () -> done[0]);
        assertTrue("painted during the wipe", done[1]);
        assertEquals("an even strip has not reached the right edge yet", 0, rgb[0] & 0xffffff);
        assertEquals("an odd strip has not reached the left edge yet", 0, rgb[1] & 0xffffff);
    }
}
