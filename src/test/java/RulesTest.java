/*
 * Checks shots, blasts and TNT on a GameWorld built without the phone: each test gets a fresh
 * world on mission 0 holding only the player at 100, 200. Keys go straight to handleKey and time
 * advances by calling tickMission, so no frame loop or event queue is involved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The fighting rules, on a field of mission 0 of its own, cleared and stepped frame by frame.
 */
public class RulesTest {

    GameWorld world = new GameWorld();
    Actor player;

    @Before
    public void field() {
        world.isStageDone(1);
        player = world.player;
        player.posX = 100;
        player.posY = 200;
        world.actors.removeAllElements();
        world.actors.addElement(player);
        world.tickMission();
    }

    Actor add(byte kind, int x, int y) {
        Actor actor = new Actor(kind, x, y);
        world.actors.addElement(actor);
        return actor;
    }

    void ticks(int count) {
        for (int i = 0; i < count; ++i) {
            world.tickMission();
        }
    }

    /**
     * Throws a TNT from the player to the right and lets its fuse run out.
     */
    void throwTnt() {
        // Direction is set after KEY_0 and before KEY_5, so the throw goes right whatever the
        // player faced.
        world.handleKey(GameCanvas.KEY_0);
        player.direction = 6;
        world.handleKey(GameCanvas.KEY_5);
        ticks(20);
    }

    @Test
    public void shotsHurtSoldiersAndSetOilDrumsOff() {
        Actor soldier = add(Actor.KIND_SOLDIER, 140, 200);
        player.direction = 6;
        world.handleKey(GameCanvas.KEY_5);
        ticks(4);
        // A soldier starts with 3 health, as the far one in the blast test keeps, so one hit
        // leaves 2.
        assertEquals(2, soldier.health);
        // Moved off the row so the next shot meets the drum instead.
        soldier.posX = soldier.baseY = 400;

        Actor drum = add(Actor.KIND_DRUM, 140, 200);
        Actor near = add(Actor.KIND_SOLDIER, 150, 220);
        world.handleKey(GameCanvas.KEY_5);
        ticks(4);
        // The drum is marked dead when hit but stays three more ticks; by then its blast has
        // killed the soldier 10 right and 20 below it.
        assertEquals(Actor.TAG_DEAD, drum.state);
        ticks(3);
        assertFalse("the drum blew up", world.actors.contains(drum));
        assertEquals("its blast kills a soldier near it", Actor.TAG_DEAD, near.state);
    }

    @Test
    public void shotsPassDepotsAndPrisonersByAndHurtNoOneAtTheirSide() {
        Actor depot = add(Actor.KIND_DEPOT, 140, 200);
        Actor prisoner = add(Actor.KIND_PRISONER, 200, 200);
        player.direction = 6;
        for (int i = 0; i < 4; ++i) {
            world.handleKey(GameCanvas.KEY_5);
            ticks(5);
        }
        // Four shots pass the depot at 140 and the prisoner at 200 without changing either, and
        // the player keeps full health.
        assertEquals(Actor.TAG_STAND, depot.state);
        assertTrue(world.actors.contains(prisoner));
        assertEquals(10, player.health);
    }

    @Test
    public void aBlastHurtsWhatIsNearAndDestroysADepot() {
        Actor depot = add(Actor.KIND_DEPOT, 150, 200);
        Actor near = add(Actor.KIND_SOLDIER, 160, 190);
        Actor far = add(Actor.KIND_SOLDIER, 250, 200);
        // Thrown right from 100, the blast reaches the depot at 150 and the soldier at 160, 190
        // but neither the soldier at 250 nor the player.
        throwTnt();
        assertEquals(4, world.tntLeft);
        assertEquals(Actor.TAG_DEAD, depot.state);
        assertEquals(Actor.TAG_DEAD, near.state);
        assertEquals("out of reach", 3, far.health);
        assertEquals("the thrower is out of reach too", 10, player.health);
        ticks(3);
        assertFalse(world.actors.contains(depot));
    }

    @Test
    public void tntRunsOut() {
        for (int i = 0; i < 5; ++i) {
            throwTnt();
            // throwTnt's KEY_0 toggles the weapon, so this press turns it back to the gun and the
            // next throwTnt selects TNT again.
            world.handleKey(GameCanvas.KEY_0);
        }
        world.handleKey(GameCanvas.KEY_0);
        world.handleKey(GameCanvas.KEY_5);
        assertEquals(0, world.tntLeft);
        assertTrue(world.shots.isEmpty());
    }
}
