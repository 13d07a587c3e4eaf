/*
 * Kills the player with a planted TNT and checks that keys are ignored while he is dying. It then
 * checks that retry rebuilds mission 0 at full health, and that the other choice returns to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest {

    static GameWorld world;

    /**
     * Health 1 and a TNT blowing up at the player's feet.
     */
    static void blowUpThePlayer() {
        Phone.whilePaused(() -> {
            world.player.health = 1;
            // A TNT with 2 frames left and no step rests in place and blasts on the second tick,
            // inside BLAST_RANGE; the edits run while paused.
            world.shots.addElement(new int[] {world.player.posX, world.player.posY, 0, 0, 2, GameWorld.SHOT_TNT});
        });
        Phone.waitFor("the player dead", () -> world.player.state == Actor.TAG_DEAD);
    }

    @Test
    public void deathLeadsToGameOverWhichRetriesOrGoesToTheMenu() {
        world = Phone.startToMainMenu();
        Phone.newGameToPlay();
        blowUpThePlayer();
        int x = world.player.posX;
        Phone.press(Phone.LEFT);
        assertEquals("the dead don't walk", x, world.player.posX);
        Phone.waitState(15);
        Phone.waitState(13);
        Phone.press(Phone.FIRE);
        Phone.loadingToPlay();
        assertEquals("retry builds the mission afresh", 10, world.player.health);
        assertEquals(0, world.mission);

        blowUpThePlayer();
        Phone.waitState(13);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
    }
}
