package app.pet;

import java.util.concurrent.Callable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless host inside the test JVM (system class
 * loader, memory RMS) and sends input to the running GameCanvas the way the host does.
 */
public final class Host {
    private static boolean started;

    /** Starts app.pet.Main once per JVM and waits until its canvas runs. */
    public static synchronized void start() {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "app.pet.Main" });
        }
        until("the canvas runs", new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(GameCanvas.instance != null && GameCanvas.instance.isShown());
            }
        });
    }

    public static GameCanvas canvas() {
        return GameCanvas.instance;
    }

    /**
     * keyPressed then keyReleased, as one press on the device, then a few frames. The events go
     * through the host's event queue, so they never run in the middle of a paint.
     */
    public static void key(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        frames(3);
    }

    public static void tap(int x, int y) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        frames(3);
    }

    /** Waits n frames of the game loop (90 ms each). */
    public static void frames(int n) {
        try {
            Thread.sleep(n * 90L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Polls cond for up to 10 s; fails with what when it never holds. */
    public static void until(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!cond.call().booleanValue()) {
                if (System.currentTimeMillis() > end) {
                    Assert.fail("timed out waiting until " + what);
                }
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** True once the MIDlet has called notifyDestroyed. */
    public static boolean exited() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof Main);
    }
}
