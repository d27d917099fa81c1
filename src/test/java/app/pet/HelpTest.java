package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** In-game menu rows 1 and 2: the stage and tool help lists, their detail view and the way back. */
public class HelpTest {

    static int selected() {
        return ((Integer) SaveTest.field(GameCanvas.pageMenu, "selected")).intValue();
    }

    @Test
    public void stageAndToolHelp() {
        Host.start();
        new RecordStore().markLevel(2);
        SaveTest.toTitle();
        Host.key(-2);
        Host.key(-5);
        assertEquals(2, SaveTest.loadedLevel());
        Host.key(-7);
        SaveTest.waitState(-13, -1);
        Host.key(-2);
        Host.key(-5);
        SaveTest.waitState(1, -1);
        // 新手关 and one page per level reached
        assertEquals(3, GameCanvas.pageMenu.itemCount);
        Host.key(-2);
        Host.key(-5);
        assertEquals(-14, GameCanvas.subState);
        Host.key(-4);
        assertEquals(2, selected());
        Host.key(-4);
        assertEquals(2, selected());
        Host.key(-3);
        assertEquals(1, selected());
        Host.key(-5);
        assertEquals(-1, GameCanvas.subState);
        Host.key(-7);
        SaveTest.waitState(-13, -1);
        assertEquals(0, GameCanvas.pageMenu.itemCount);

        Host.key(-2);
        Host.key(-2);
        Host.key(-5);
        SaveTest.waitState(2, -1);
        assertNotNull(((Object[]) SaveTest.field(GameCanvas.pageMenu, "icons"))[2]);
        // tool id 11 has no preview of its own, and none was loaded before it
        Host.key(-2);
        Host.key(-5);
        assertEquals(-14, GameCanvas.subState);
        GameCanvas.pageMenu.paint(Image.createImage(240, 320).getGraphics());
        Host.key(-4);
        // the right soft key does not leave the detail view
        Host.key(-7);
        assertEquals(-14, GameCanvas.subState);
        assertEquals(2, GameCanvas.gameState);
        Host.key(-5);
        Host.key(-7);
        SaveTest.waitState(-13, -1);
    }
}
