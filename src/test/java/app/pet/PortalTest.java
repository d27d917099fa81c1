/*
 * Answers 否 with -7, then checks that both the music player and Main stay at volume 0. It moves
 * three rows down to title row 3 and confirms it. System.out is redirected into a buffer so the
 * wait can find the printed portal address, and the finally block restores it even if the wait
 * times out.
 */
package app.pet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;

/** "否" keeps the game muted; title row 3 requests the portal and exits. */
public class PortalTest {
    @Test
    public void noStaysMutedAndRow3Exits() {
        LaunchTest.toTitleMenu(-7);
        assertEquals(0, Config.musicPlayer.volume);
        assertEquals(0, Main.instance.volume);
        for (int i = 0; i < 3; i++) {
            Host.key(-2);
        }
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        // Autoflush makes each println reach the buffer at once, where the polling can see it.
        System.setOut(new PrintStream(log, true));
        try {
            Host.key(-5);
            Host.until("the portal is requested and the MIDlet exits", new Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.valueOf(Host.exited() && log.toString().indexOf("http://portal.example/go/home") >= 0);
                }
            });
        } finally {
            System.setOut(out);
        }
    }
}
