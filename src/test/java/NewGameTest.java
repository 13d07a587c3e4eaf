/*
 * Starts a new game from the main menu and follows mission 0's briefing dialog (screen 10), the
 * loading screen (screen 1) with the mission's title and text, and the entry into play, where the
 * player stands with 10 health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void briefingLoadingSpinAndEntryLeadIntoPlay() {
        GameWorld world = Phone.startToMainMenu();
        Phone.choose(0);
        Phone.waitState(10);
        assertEquals("the briefing of mission 0", 0, GameCanvas.dialogIndex);
        Phone.waitFor("the portrait in", () -> GameCanvas.frameCounter >= 5);
        // The first 5 only turns the page, setting charOffset to 2; further presses move
        // dialogLine on and reset the offset to 0.
        Phone.press('5');
        assertEquals("5 turns the page", 2, GameCanvas.charOffset);
        while (GameCanvas.dialogLine == 0) {
            Phone.press('5');
        }
        assertEquals("then the line", 0, GameCanvas.charOffset);
        Phone.skipDialog();
        Phone.waitState(1);
        Phone.frames(2);
        assertTrue(Phone.queued("任务一"));
        assertTrue(Phone.queued("用炸药包才能炸毁."));
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("the left soft key waits for the bar", 1, GameCanvas.currentState);
        Phone.loadingToPlay();
        assertEquals(0, world.mission);
        assertEquals(Actor.TAG_STAND, world.player.state);
        assertEquals(10, world.player.health);
    }
}
