/*
 * Picks item 5 of the main menu and checks the MIDlet is destroyed: the emulator's current MIDlet
 * changes and its loop field is cleared.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitDestroysTheMidlet() {
        Phone.startToMainMenu();
        GameMIDlet game = GameMIDlet.midlet;
        Phone.choose(5);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNull("the frame loop ends", game.loop);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
