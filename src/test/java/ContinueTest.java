/*
 * Continue with no save builds mission 0. After saveRecord stores mission 3, continue loads it
 * back over missionProgress 0, shows its title counted from one and builds mission 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueOpensMissionZeroWithoutASaveAndTheSavedMissionAfterOne() throws Exception {
        GameWorld world = Phone.startToMainMenu();
        Phone.choose(1);
        Phone.loadingToPlay();
        assertEquals(0, world.mission);
        Phone.playToMainMenu();

        world.missionProgress = 3;
        GameCanvas.instance.saveRecord();
        world.missionProgress = 0;
        Phone.choose(1);
        Phone.waitState(1);
        Phone.frames(2);
        assertEquals(3, world.missionProgress);
        assertTrue(Phone.queued("任务四"));
        Phone.loadingToPlay();
        assertEquals(3, world.mission);
    }
}
