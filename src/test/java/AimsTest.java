/*
 * Drives all six missions in one run through the Phone helpers. In each mission it first walks to
 * the exit early to check the reminder. It then meets the aim with TNT, a drum's blast, cleared
 * depots, rescued prisoners or the found room, and ends at the exit. complete checks screen 11,
 * picks going on and checks the next briefing. The last mission ends in the wipe with
 * missionProgress -1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plays the six missions in a row: each one's aim, its dialogs, and the exit.
 */
public class AimsTest {

    GameWorld world;

    /**
     * Takes the soldiers off the field and puts the player at x, y.
     */
    void teleport(int x, int y) {
        Phone.clearAndPlace(world, Actor.KIND_SOLDIER, x, y);
        Phone.frames(2);
    }

    void toExit() {
        int[] field = GameWorld.FIELDS[world.mission];
        teleport(field[4] + field[6] / 2, field[5] + field[7] / 2);
    }

    void dialog(int n) {
        Phone.waitState(10);
        assertEquals(n, GameCanvas.dialogIndex);
        Phone.skipDialog();
        Phone.waitState(7);
    }

    void exitEarly(int reminder) {
        toExit();
        if (reminder == 0) {
            Phone.frames(3);
            // Three more frames at the exit must not open a dialog.
            assertEquals("no reminder", 7, GameCanvas.currentState);
        } else {
            dialog(reminder);
            Phone.frames(3);
            // wasAtExit keeps the reminder from opening again while the player stays at the exit.
            assertEquals("one reminder while standing there", 7, GameCanvas.currentState);
        }
    }

    void remove(int kind) {
        Phone.clearAndPlace(world, kind, world.player.posX, world.player.posY);
    }

    /**
     * At the exit with the aim met, screen 11 goes on to the next mission's briefing.
     */
    void complete(int next) {
        toExit();
        Phone.waitState(11);
        assertEquals(next, world.missionProgress);
        Phone.press(Phone.FIRE);
        Phone.waitState(15);
        Phone.waitState(10);
        assertEquals("the next briefing", next, GameCanvas.dialogIndex);
        Phone.skipDialog();
        Phone.loadingToPlay();
        assertEquals(next, world.mission);
    }

    @Test
    public void eachMissionsAimDialogsAndExit() {
        world = Phone.startToMainMenu();
        Phone.continueToPlay(world, 0);
        exitEarly(9);
        teleport(130, 300);
        // 0 switches to TNT, 4 faces left and 5 throws, and the TNT blasts 20 frames later.
        Phone.press('0');
        Phone.press('4');
        Phone.press('5');
        Phone.waitFor("the explosives depot blown up by TNT", () -> Phone.count(world, Actor.KIND_DEPOT) == 0);
        complete(1);

        exitEarly(6);
        // A bullet to the right sets off a drum whose blast takes one depot with it, which the
        // depot count checks.
        teleport(300, 100);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the drum's blast taking a depot", () -> Phone.count(world, Actor.KIND_DEPOT) == 3);
        remove(Actor.KIND_DEPOT);
        complete(2);

        exitEarly(9);
        teleport(176, 200);
        remove(Actor.KIND_DEPOT);
        complete(3);

        exitEarly(0);
        teleport(60, 120);
        dialog(8);
        complete(4);

        exitEarly(0);
        teleport(270, 60);
        dialog(7);
        assertTrue(world.roomFound);
        complete(5);

        exitEarly(10);
        int[] experts = GameWorld.ACTORS[5];
        // Only the first six actors of mission 5 are visited, and each prisoner among them opens
        // the rescue dialog.
        for (int i = 0; i < 18; i += 3) {
            if (experts[i] == Actor.KIND_PRISONER) {
                teleport(experts[i + 1], experts[i + 2]);
                dialog(8);
            }
        }
        assertEquals(0, Phone.count(world, Actor.KIND_PRISONER));
        toExit();
        Phone.waitState(15);
        assertEquals(-1, world.missionProgress);
    }
}
