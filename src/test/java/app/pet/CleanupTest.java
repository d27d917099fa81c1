/*
 * Each test runs on a fresh pet after Host.start and checks the pet's rules through its public
 * fields, key presses and tick calls: how a scene zone pulls, holds and releases it, how treasures
 * fill the slots a level opens and use up fuel, and how energy is capped per level. Cleanup.level
 * and the position are static, so tests that raise the level set it back to 1.
 */
package app.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The pet's rules, on a pet of its own while the game waits at the sound question. */
public class CleanupTest {
    private Cleanup pet;

    @Before
    public void setUp() {
        Host.start();
        // Set before setupLevel(0): with level 1 the cap is 200 and one treasure slot is open, as
        // the assertions below expect.
        Cleanup.level = 1;
        pet = new Cleanup();
        pet.clearState();
        pet.setupLevel(0);
    }

    private void at(int x, int y) {
        assertEquals(x, Cleanup.posX);
        assertEquals(y, Cleanup.posY);
    }

    @Test
    public void aZonePullsThenHoldsAndLetsGoWhenItsEffectEndsAndThePetHasLeftIt() throws Exception {
        Enemy zone = Enemy.create(1, 150, 118);
        pet.currentEnemy = zone;
        // Timers and modifiers are set directly, so the pull and hold happen within a few ticks
        // instead of waiting on real time.
        pet.applyEffect(300, 1);
        pet.timerB = 2;
        pet.timerA = 1;
        pet.speedMod = -2;
        pet.reverse = true;
        pet.tick();
        pet.tick();
        at(144, 118);
        // A third tick leaves the pet at (144, 118): the zone holds it.
        pet.tick();
        at(144, 118);
        pet.handleKey(53);
        pet.tick();
        at(142, 116);
        Thread.sleep(300);
        pet.tick();
        assertSame("the pet still touches it", zone, pet.currentEnemy);
        at(140, 114);
        pet.handleKey(-5);
        pet.tick();
        at(140, 110);
        // At most 30 ticks for the pet to walk out of the zone and be let go.
        for (int i = 0; i < 30 && pet.currentEnemy != null; ++i) {
            pet.tick();
        }
        assertNull("let go once the pet has left it", pet.currentEnemy);
        assertFalse(zone.touches(pet.playerSprite));

        int x = Cleanup.posX, y = Cleanup.posY;
        pet.currentEnemy = Enemy.create(3, x + 20, y);
        pet.applyEffect(5000, 2);
        pet.timerB = 1;
        // Effect 2 from a zone 20 px to the right moves the pet 12 px left in one tick.
        pet.tick();
        at(x - 12, y);
    }

    @Test
    public void treasuresTakeTheSlotsTheLevelOpensAndSpendTheFuel() {
        Pickup a = Pickup.create(1, 0, 0), b = Pickup.create(2, 0, 0), c = Pickup.create(3, 0, 0);
        pet.collect(a);
        // Picking up the red treasure starts its fuel at 0.
        assertEquals(0.0, pet.getFuelRatio(), 0.0);
        // Level 1 has one slot, so b takes the place of a.
        pet.collect(b);
        assertEquals("level 1 holds one", 1, pet.pickupSlots.size());
        assertSame(b, pet.pickupSlots.elementAt(0));
        Cleanup.level = 4;
        pet.collect(c);
        assertEquals(2, pet.pickupSlots.size());
        for (int i = 0; i < 60; ++i) {
            pet.tick();
        }
        assertEquals(1.0, pet.getFuelRatio(), 0.0);
        Cleanup.level = 1;
    }

    @Test
    public void energyFromParticlesAndTheTreeStopsAtTheLevelsCap() {
        assertEquals(200, Cleanup.maxEnergy);
        Cleanup.energy = 195;
        // 195 would go past the cap, so the energy stops at 200.
        pet.applyDamageTaken();
        assertEquals(200, Cleanup.energy);
        assertEquals(1.0, Cleanup.getHealthRatio(), 0.0);
        assertTrue(System.currentTimeMillis() - pet.lastHitTime < 1000);
        Trap tree = new Trap(5, Assets.getTrapImage(), 0, 0);
        pet.collect(tree);
        assertSame(tree, Cleanup.activeTrap);
        assertEquals(5, Cleanup.bonus());
        Cleanup.clearTrap();
        assertNull(Cleanup.activeTrap);
        assertEquals(0, Cleanup.bonus());
        Cleanup.energy = 500;
        pet.tick();
        assertEquals(200, Cleanup.energy);
        Cleanup.level = 3;
        // With the level at 3, setupLevel(4) raises the cap to 400 and keeps the energy at 200.
        pet.setupLevel(4);
        assertEquals("a later level keeps the energy under a higher cap", 200, Cleanup.energy);
        assertEquals(400, Cleanup.maxEnergy);
        Cleanup.level = 1;
    }
}
