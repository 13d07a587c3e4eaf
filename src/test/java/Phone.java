import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless phone, as the README's window does, and plays it
 * the way a user does: keys go through the phone's event queue, frames are painted by the game's
 * own loop, and the game's state is read back.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        waitFor("the game's first frame", () -> GameCanvas.instance != null && GameMIDlet.frameTick > 0);
    }

    /**
     * From the start to the main menu, passing the splashes with keys.
     */
    static GameWorld startToMainMenu() {
        start();
        while (GameCanvas.currentState != 0) {
            press(FIRE);
        }
        waitState(2);
        return GameCanvas.instance.world;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void down(int key) {
        display().keyPressed(key);
        frames(2);
    }

    static void up(int key) {
        display().keyReleased(key);
        frames(2);
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        frames(2);
    }

    static void frames(int count) {
        final int end = GameMIDlet.frameTick + count;
        waitFor(count + " frames", () -> GameMIDlet.frameTick >= end);
    }

    static void waitState(final int state) {
        waitFor("screen " + state, () -> GameCanvas.currentState == state);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " (screen " + GameCanvas.currentState + ")");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException exception) {
                throw new RuntimeException(exception);
            }
        }
    }

    /**
     * Picks item of the main menu or the in-game menu, once the menu takes a confirm; the caller
     * waits for what it leads to.
     */
    static void choose(int item) {
        waitFor("a menu ready", () -> GameCanvas.frameCounter > 7);
        while (GameCanvas.menuCursor != item) {
            press(GameCanvas.menuCursor < item ? DOWN : UP);
        }
        waitFor("a menu ready", () -> GameCanvas.frameCounter > 7);
        display().keyPressed(FIRE);
        display().keyReleased(FIRE);
    }

    /**
     * Skips the open dialog to its end with the 5 key.
     */
    static void skipDialog() {
        waitState(10);
        while (GameCanvas.currentState == 10) {
            press('5');
        }
    }

    /**
     * From the loading screen through the spin and the mission's entry into play.
     */
    static void loadingToPlay() {
        waitState(1);
        waitFor("the loading bar in place", () -> GameCanvas.frameCounter == 17);
        press(SOFT_LEFT);
        waitState(7);
        frames(2);
    }

    static void newGameToPlay() {
        choose(0);
        skipDialog();
        loadingToPlay();
    }

    /**
     * Sets the progress and picks continue, which keeps it while nothing is saved.
     */
    static void continueToPlay(GameWorld world, int mission) {
        world.missionProgress = (byte) mission;
        choose(1);
        loadingToPlay();
    }

    static void playToMainMenu() {
        press(SOFT_LEFT);
        waitState(3);
        choose(2);
        waitState(2);
    }

    /**
     * Whether a screen queued this text since the draw queue last came round to its slot.
     */
    static boolean queued(String text) {
        for (int i = 0; i < GameRenderer.texts.length; ++i) {
            if (text.equals(GameRenderer.texts[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pauses, takes every actor of kind off the field, puts the player at x, y, and resumes.
     */
    static void clearAndPlace(GameWorld world, int kind, int x, int y) {
        whilePaused(() -> {
            for (int i = world.actors.size() - 1; i >= 0; --i) {
                if (((Actor) world.actors.elementAt(i)).kind == kind) {
                    world.actors.removeElementAt(i);
                }
            }
            world.player.posX = x;
            world.player.posY = world.player.baseY = y;
        });
    }

    static int count(GameWorld world, int kind) {
        int count = 0;
        for (int i = 0; i < world.actors.size(); ++i) {
            if (((Actor) world.actors.elementAt(i)).kind == kind) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Pauses the mission, runs change on the still world, and resumes.
     */
    static void whilePaused(Runnable change) {
        press(SOFT_RIGHT);
        waitState(9);
        frames(2);
        change.run();
        press(SOFT_RIGHT);
        waitFor("play resumed", () -> GameCanvas.currentState != 9);
    }
}
