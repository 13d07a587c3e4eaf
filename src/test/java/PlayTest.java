/*
 * Plays the missions from a main menu opened once for the class, each test returning there with
 * playToMainMenu. The first walks, shoots both ways, throws a TNT and lets a soldier attack; the
 * second enters all six missions through continue and checks the player stands inside the field
 * and can walk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test starts and ends on the main menu.
 */
public class PlayTest {

    static GameWorld world;

    @BeforeClass
    public static void start() {
        world = Phone.startToMainMenu();
    }

    @Test
    public void walkAttackSwitchWeaponsAndMeetTheEnemy() {
        Phone.newGameToPlay();
        Actor player = world.player;
        // Set while paused so the game loop cannot move the player between the two assignments.
        Phone.whilePaused(() -> {
            player.posX = 176;
            player.posY = 200;
        });
        Phone.down(Phone.RIGHT);
        Phone.frames(4);
        int x = player.posX;
        assertEquals(Actor.TAG_WALK, player.state);
        assertEquals(6, player.direction);
        Phone.down(Phone.UP);
        assertEquals("a second direction turns the walk diagonal", 3, player.direction);
        Phone.up(Phone.UP);
        assertEquals(Actor.TAG_STAND, player.state);
        assertTrue(player.posX > x);
        assertEquals("the camera follows", player.posX - 88, Camera.viewX);
        x = player.posX;
        Phone.frames(3);
        assertEquals("it stops on release", x, player.posX);

        // With only the player left, no enemy can hit the player or catch the shots checked next.
        Phone.whilePaused(() -> {
            world.actors.removeAllElements();
            world.actors.addElement(player);
        });
        Phone.press(Phone.FIRE);
        int[] shot = (int[]) world.shots.lastElement();
        // Facing direction 6, the shot's elements 2 and 3 are 8 and -8; after '7' they become -8
        // and 8 and the player faces 7.
        assertEquals("5 and fire shoot the way the player faces", 8, shot[2]);
        assertEquals(-8, shot[3]);
        Phone.frames(4);
        Phone.press('7');
        shot = (int[]) world.shots.lastElement();
        assertEquals(-8, shot[2]);
        assertEquals(8, shot[3]);
        assertEquals(7, player.direction);

        // '0' toggles between GUN and TNT; one throw with 5 leaves 4 TNT and queues a shot whose
        // element 5 is SHOT_TNT.
        Phone.press('0');
        assertEquals(Actor.TNT, player.weapon);
        Phone.frames(4);
        Phone.press('5');
        assertEquals(4, world.tntLeft);
        assertEquals(GameWorld.SHOT_TNT, ((int[]) world.shots.lastElement())[5]);
        Phone.frames(2);
        assertTrue("the HUD shows the TNT left", Phone.queued("TNT 4"));
        Phone.press('0');
        assertEquals(Actor.GUN, player.weapon);

        // Placed 90 to the right on the player's row; once health drops below 10 the soldier must
        // have moved left of its start.
        Actor soldier = new Actor(Actor.KIND_SOLDIER, player.posX + 90, player.posY);
        Phone.whilePaused(() -> world.actors.addElement(soldier));
        Phone.waitFor("an enemy shot", () -> player.health < 10);
        assertTrue("the soldier comes at the player", soldier.posX < player.posX + 90);
        Phone.playToMainMenu();
    }

    @Test
    public void everyMissionsEntryLeavesThePlayerPlayable() {
        for (int mission = 0; mission < 6; ++mission) {
            Phone.continueToPlay(world, mission);
            Actor player = world.player;
            Phone.frames(1);
            assertEquals(Actor.TAG_STAND, player.state);
            assertEquals(16, player.boxWidth);
            assertEquals(player.posY, player.baseY);
            int[] field = GameWorld.FIELDS[mission];
            // The entry point must lie strictly between 0 and field[0] in x, and above 0 up to
            // field[1] in y.
            assertTrue(player.posX > 0 && player.posX < field[0] && player.posY > 0 && player.posY <= field[1]);
            int y = player.posY;
            // Mission 4 is walked with 8, the others with 2; either way posY must change.
            Phone.down(mission == 4 ? '8' : '2');
            Phone.frames(3);
            Phone.up(mission == 4 ? '8' : '2');
            assertTrue("mission " + mission + " walks", player.posY != y);
            Phone.playToMainMenu();
        }
    }
}
