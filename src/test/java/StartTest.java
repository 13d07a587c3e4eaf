/*
 * Starts the phone and times splash screens -3, -2, -1 and 12 in turn, then checks the intro
 * starts music and reaches the main menu with the cursor on item 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashesGiveWayToTheIntroAndTheMainMenuWithMusic() {
        Phone.start();
        for (int splash : new int[] {-3, -2, -1, 12}) {
            Phone.waitState(splash);
            int start = GameMIDlet.frameTick;
            Phone.waitFor("the splash's end", () -> GameCanvas.currentState != splash);
            // Eight rather than nine, since the start tick is read only after the splash is
            // already showing.
            assertTrue("splash " + splash + " shows 9 frames", GameMIDlet.frameTick - start >= 8);
        }
        assertEquals("the intro slides in", 0, GameCanvas.currentState);
        Phone.waitFor("music 4", () -> AudioPlayer.player != null);
        Phone.waitState(2);
        assertEquals(0, GameCanvas.menuCursor);
    }
}
