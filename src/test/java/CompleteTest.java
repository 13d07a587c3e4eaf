/*
 * Finishes mission 1 by removing its depots while the player stands at a point inside its exit. On
 * screen 11 it moves the choice with up and down and checks that the player stays put. It then
 * picks saving and checks that the record store holds the next mission, 2, as its first short.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class CompleteTest {

    @Test
    public void screenElevenGoesOnOrSavesTheNextMissionAndReturnsToTheMenu() throws Exception {
        GameWorld world = Phone.startToMainMenu();
        Phone.continueToPlay(world, 1);
        // 12, 210 lies inside mission 1's exit, which spans 0 to 24 across and 180 to 240 down.
        Phone.clearAndPlace(world, Actor.KIND_DEPOT, 12, 210);
        Phone.waitState(11);
        Phone.frames(2);
        assertTrue(Phone.queued("继  续  游  戏"));
        assertTrue(Phone.queued("返  回  菜  单"));
        int x = world.player.posX;
        Phone.press(Phone.DOWN);
        assertEquals(1, world.menuChoice);
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        assertEquals("keys move the choice, not the player", x, world.player.posX);
        Phone.press(Phone.FIRE);
        Phone.waitState(2);

        RecordStore store = RecordStore.openRecordStore("kbz", false);
        assertEquals("the next mission saved", 2, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readShort());
        store.closeRecordStore();
    }
}
