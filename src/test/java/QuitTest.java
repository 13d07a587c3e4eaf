import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitDestroysTheMidlet() {
        Phone.startToMainMenu();
        GameMIDlet game = GameMIDlet.midlet;
        Phone.waitFor("keys taken", () -> GameCanvas.frameCounter > 7);
        while (GameCanvas.menuCursor != 5) {
            Phone.press(Phone.DOWN);
        }
        Phone.waitFor("a confirm taken", () -> GameCanvas.frameCounter > 7);
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNull("the frame loop ends", game.loop);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
