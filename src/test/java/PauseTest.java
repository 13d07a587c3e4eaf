/*
 * Plays one game across two tests, so the second picks up the world the first leaves in play. The
 * first pauses with the right soft key and by hiding the canvas, checking that the held left key
 * moves nothing meanwhile. The second walks through the in-game menu's items, returns to the main
 * menu, continues and finally quits, which destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Both tests play one game; the second ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    static GameWorld world;

    @Test
    public void a_rightSoftKeyOrHidingPausesAndResumes() {
        world = Phone.startToMainMenu();
        Phone.newGameToPlay();
        Phone.down(Phone.LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(9);
        int x = world.player.posX;
        Phone.frames(5);
        assertEquals("play is frozen", x, world.player.posX);
        Phone.up(Phone.LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(7);

        Display display = Display.getDisplay(GameMIDlet.midlet);
        // Showing another Displayable hides the canvas, which pauses the game as an incoming call
        // would; showing the canvas again leaves it paused until the right soft key.
        display.setCurrent(new Form("call"));
        Phone.waitState(9);
        display.setCurrent(GameCanvas.instance);
        Phone.frames(3);
        assertEquals("shown again, it stays paused", 9, GameCanvas.currentState);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(7);
    }

    @Test
    public void b_inGameMenuContinuesHelpsSetsGoesBackAndQuits() {
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(3);
        Phone.choose(0);
        Phone.waitState(7);

        Phone.press(Phone.SOFT_LEFT);
        Phone.choose(1);
        Phone.waitState(5);
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
        Phone.choose(3);
        Phone.waitState(4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(3);
        // Checked on the in-game menu before going back, so the wait below sees the main menu's
        // music start afresh.
        assertNull("the in-game menu has no music", AudioPlayer.player);
        Phone.choose(2);
        Phone.waitState(2);
        Phone.waitFor("music 4 back on the main menu", () -> AudioPlayer.player != null);

        Phone.continueToPlay(world, 0);
        GameMIDlet game = GameMIDlet.midlet;
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(3);
        Phone.choose(4);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
