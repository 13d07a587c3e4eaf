/*
 * Checks the main menu item by item from a single start. The cursor stops at 0 and 5, help turns
 * three pages and goes back, about shows its lines, and the sound settings mute, unmute, or change
 * nothing when left with the right soft key. Each test must leave the game on the main menu,
 * because the next test begins there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each test starts and ends on the main menu.
 */
public class MainMenuTest {

    @BeforeClass
    public static void start() {
        Phone.startToMainMenu();
    }

    @Test
    public void cursorStopsAtTheFirstAndTheLastItem() {
        // The presses are held back until frameCounter reaches 5.
        Phone.waitFor("keys taken", () -> GameCanvas.frameCounter >= 5);
        for (int i = 0; i < 7; ++i) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(5, GameCanvas.menuCursor);
        for (int i = 0; i < 7; ++i) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, GameCanvas.menuCursor);
    }

    @Test
    public void helpTurnsItsThreePagesAndGoesBack() {
        Phone.choose(2);
        Phone.waitState(5);
        Phone.frames(2);
        assertTrue(Phone.queued("操作说明"));
        Phone.press(Phone.LEFT);
        // On the help screen frameCounter holds the page index, 0 to 2.
        assertEquals("no page before the first", 0, GameCanvas.frameCounter);
        for (int i = 0; i < 3; ++i) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals("the third page is the last", 2, GameCanvas.frameCounter);
        assertTrue(Phone.queued("左软键:中途菜单"));
        Phone.press(Phone.LEFT);
        assertEquals(1, GameCanvas.frameCounter);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2);
    }

    @Test
    public void aboutShowsItsLinesAndGoesBack() {
        Phone.choose(3);
        Phone.waitState(6);
        Phone.frames(2);
        assertTrue(Phone.queued("中国地区独家发行"));
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
    }

    @Test
    public void soundSettingsMuteUnmuteOrLeaveAlone() {
        Phone.choose(4);
        Phone.waitState(4);
        assertNull("the music stops in the settings", AudioPlayer.player);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
        assertTrue(GameCanvas.sfxMuted);
        // Muting keeps the menu music off on the way back.
        assertNull("muted, the menu music stays off", AudioPlayer.player);

        Phone.choose(4);
        Phone.waitState(4);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(2);
        assertTrue("the right soft key changes nothing", GameCanvas.sfxMuted);

        Phone.choose(4);
        Phone.waitState(4);
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
        assertFalse(GameCanvas.sfxMuted);
        // Unmuting starts the music again, which may take some frames.
        Phone.waitFor("music 4", () -> AudioPlayer.player != null);
    }
}
