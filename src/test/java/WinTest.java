/*
 * Wins mission 5 by removing all prisoners and placing the player at 24, 24; progress then resets
 * to -1, screen 18 draws IMG_WIN for about 100 ticks before the main menu, and continue starts
 * again at mission 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {

    @Test
    public void winningTheLastMissionShowsTheWinPictureThenTheMenuAndContinueStartsOver() {
        GameWorld world = Phone.startToMainMenu();
        Phone.continueToPlay(world, 5);
        Phone.clearAndPlace(world, Actor.KIND_PRISONER, 24, 24);
        Phone.waitState(15);
        assertEquals(-1, world.missionProgress);
        Phone.waitState(18);
        int start = GameMIDlet.frameTick;
        Phone.frames(2);
        assertEquals(GameRenderer.IMG_WIN, GameRenderer.imageids[GameRenderer.writeHistory[0]]);
        Phone.waitState(2);
        assertEquals("after its frames", 100, GameMIDlet.frameTick - start, 5);
        Phone.choose(1);
        Phone.loadingToPlay();
        assertEquals("continue with nothing saved starts over", 0, world.mission);
    }
}
