/*
 * Checks world rules on a fresh GameScreen loaded with level 0, with the dialog, map-mode and
 * transition flags cleared. frames advances the world by one update and render and lets Host run
 * one canvas frame, so frame counts and elapsed time advance together. Each test adds its own
 * objects to GameScreen's static lists. It then reads the static Cleanup fields for the pet's
 * position, energy and held trap.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the world objects, run by a GameScreen of its own in free play of the empty tutorial
 * world (no box), one update and render per 90 ms frame as the canvas runs it.
 */
public class WorldTest {
    private GameScreen world;
    private Graphics g;

    @Before
    public void freePlay() {
        Host.start();
        world = new GameScreen();
        world.loadLevel(0);
        GameScreen.hasDialog = false;
        GameScreen.isMapMode = false;
        GameCanvas.transitioning = false;
        g = Image.createImage(240, 320).getGraphics();
        // Forty-one renders with no update run the title out, so no test frame starts with it on
        // screen.
        for (int i = 0; i < 41; i++) {
            world.render(g); // the level's title slides in and goes
        }
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            world.update();
            world.render(g);
            Host.frames(1);
        }
    }

    @Test
    public void particlesWaitThenHomeInAndAreAbsorbed() {
        Config.evolutionPath = 0;
        // Spawns five particles at the pet's position on path 0. They must first hold still, then
        // reach the pet within 60 frames, and 5 × 10 gives 50 energy.
        Projectile.spawn(5, Cleanup.posX, Cleanup.posY, 0);
        Projectile first = (Projectile) GameScreen.shots.elementAt(0);
        int x = first.sprite.x;
        frames(4);
        assertEquals("still waiting", x, first.sprite.x);
        assertEquals(0, Cleanup.energy);
        for (int i = 0; i < 60 && GameScreen.shots.size() > 0; i++) {
            frames(1);
        }
        assertEquals(0, GameScreen.shots.size());
        assertEquals("10 energy each", 50, Cleanup.energy);
    }

    @Test
    public void healthFollowsPowerAndAnEnemyPetAtNoHealthIsDestroyedOnce() {
        Config.evolutionPath = 1;
        // An enemy pet's health is set from its power on the next frame: power 15 gives 150.
        Turret t = Turret.create(Levels.PET, 1, 0);
        t.power = 15;
        t.sprite.setPosition(Cleanup.posX + 100, Cleanup.posY + 100);
        GameScreen.turrets.addElement(t);
        frames(1);
        assertEquals(150, t.health);
        t.health = -10; // a ram it survived, then the second loss of broken armour (GameScreen.updateHits)
        // At or below zero health, the next frame removes it and releases 10 particles. The later
        // destroy must add none.
        frames(1);
        assertFalse(GameScreen.turrets.contains(t));
        assertEquals("its particles", 10, GameScreen.shots.size());
        t.destroy();
        assertEquals("released once", 10, GameScreen.shots.size());
    }

    @Test
    public void onlyTheRedTreasureFiresSparksAndASparkDeals100() {
        Config.evolutionPath = 1;
        Turret t = Turret.create(Levels.PET, 15, 0);
        t.sprite.setPosition(Cleanup.posX + 100, Cleanup.posY);
        GameScreen.turrets.addElement(t);
        // Treasure 7 goes on first, then the red one twice. Only one spark results, so the second
        // red adds none within the same second.
        Pickup.create(7, 0, 0).applyTo(t, null);
        Pickup red = Pickup.create(1, 0, 0);
        red.applyTo(t, null);
        red.applyTo(t, null);
        assertEquals("one spark per second", 1, GameScreen.sparks.size());
        // Up to twenty frames for the spark to hit. The turret is left at 50 health, exploding and
        // not ready.
        for (int i = 0; i < 20 && GameScreen.sparks.size() > 0; i++) {
            frames(1);
        }
        assertEquals(50, t.health);
        assertTrue(t.exploding && !t.isReady());
    }

    @Test
    public void aPortalIsTouchedAtEitherEndOnlyWhileVisible() {
        Enemy portal = Enemy.create(17, 0, 0);
        // The ends are the anchor at (300, 50) and the position at (0, 0). A sprite at either end
        // touches, one halfway at (150, 25) does not, and a hidden portal touches nothing.
        portal.anchor.setPosition(300, 50);
        AnimSprite s = Pickup.create(1, 300, 50).sprite;
        assertTrue(portal.touches(s));
        s.setPosition(0, 0);
        assertTrue(portal.touches(s));
        s.setPosition(150, 25);
        assertFalse(portal.touches(s));
        s.setPosition(0, 0);
        portal.visible = false;
        assertFalse(portal.touches(s));
    }

    @Test
    public void aPortalTakesThePetToItsOtherEnd() throws Exception {
        // Made at the pet's own spot, the portal moves the pet to its anchor in one frame. The
        // player's savedX records the end it left.
        Enemy portal = Enemy.create(17, Cleanup.posX, Cleanup.posY);
        GameScreen.enemies.addElement(portal);
        frames(1);
        assertEquals(portal.anchor.x, Cleanup.posX);
        assertEquals(portal.anchor.y, Cleanup.posY);
        assertEquals("the end it left", portal.position.x, ((Cleanup) PetTest.field(world, "player")).savedX);
    }

    @Test
    public void theHeldTreeGivesEnergyEvery500ms() {
        Config.evolutionPath = 1;
        Trap tree = new Trap(5, Assets.getTrapImage(), Cleanup.posX, Cleanup.posY);
        GameScreen.traps.addElement(tree);
        // The tree is put back on the pet every frame for 18 frames, about 1.6 s at 90 ms. It ends
        // held and showing action 1.
        for (int i = 0; i < 18; i++) {
            tree.sprite.setPosition(Cleanup.posX, Cleanup.posY);
            frames(1);
        }
        assertSame(tree, Cleanup.activeTrap);
        assertEquals(1, tree.sprite.getAction());
        // At one gain of 2 × 5 per 500 ms that is about three gains, 30; the range 20 to 40 allows
        // for timing.
        assertTrue("about 3 gains of 2 x 5 in 1.6 s: " + Cleanup.energy, Cleanup.energy >= 20 && Cleanup.energy <= 40);
    }
}
