/*
 * From the title menu, key -1 moves the cursor to the leave row, and -5 opens its question
 * (subState 8). -7 backs out to the list, while -5 and then -6 confirm into the closing screen
 * (subState 55). There, -7 ends the MIDlet, which Host.exited sees once Main is no longer the
 * current MIDlet.
 */
package app.pet;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Title row 8: leave, confirm, the closing screen; back there exits. */
public class LeaveTest {
    @Test
    public void leaveAsksThenShowsTheClosingScreenWhoseBackExits() {
        LaunchTest.toTitleMenu(-6);
        Host.key(-1);
        Host.key(-5);
        assertEquals(8, GameCanvas.subState);
        Host.key(-7);
        assertEquals("back from the question returns to the list", -1, GameCanvas.subState);
        Host.key(-5);
        Host.key(-6);
        assertEquals(55, GameCanvas.subState);
        assertEquals("the closing image", 0x405060, LaunchTest.px(120, 130));
        Host.key(-7);
        Host.until("the MIDlet exits", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Host.exited());
            }
        });
    }
}
