/*
 * Calls GameRenderer directly on images the emulator makes and reads pixels back with getRGB.
 * Positions are set through Camera, so each check traces a world point to a screen pixel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GameRenderer's drawing on the phone's own images, with the game's frame loop stopped so that
 * the draw queue is the test's alone.
 */
public class RendererTest {

    @BeforeClass
    public static void startAndStopTheLoop() throws InterruptedException {
        Phone.start();
        Thread loop = GameMIDlet.midlet.loop;
        // pauseApp ends the loop thread and join waits for it, so no frame touches the queue while
        // the tests run.
        GameMIDlet.midlet.pauseApp();
        loop.join();
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so colours compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void flipHorizontalMirrorsTheImage() {
        Image source = Image.createImage(4, 2);
        Graphics g = source.getGraphics();
        g.setColor(0xFF0000);
        // A red column at x 0 of the 4-wide image must land at x 3 after mirroring, with x 0 left
        // white.
        g.fillRect(0, 0, 1, 2);
        Image flipped = GameRenderer.flipHorizontal(g, source);
        assertEquals(0xFF0000, rgb(flipped, 3, 1));
        assertEquals(0xFFFFFF, rgb(flipped, 0, 1));
    }

    @Test
    public void anImageLeavesTheWholeScreenToTheShapesAfterIt() {
        Image screen = Image.createImage(176, 208);
        Graphics g = screen.getGraphics();
        Camera.viewX = 100;
        Camera.viewY = 100;
        GameRenderer.drawImageAnchored(g, 46, 0, 0, 0, 0, 10, 10, Graphics.TOP | Graphics.LEFT, 0);
        int arc = GameRenderer.writeIndex;
        // With the camera at 100, 100, the 40-wide circle queued at world 120, 120 is drawn at
        // screen 20, 20, so pixel 40, 40 is red.
        GameRenderer.queueShape(GameRenderer.TYPE_ARC, 120, 120, 40, 40, 0, 360, true, Graphics.TOP | Graphics.LEFT, 0xFF0000, 0);
        GameRenderer.drawEntry(g, arc);
        assertEquals("the arc at screen 20, 20", 0xFF0000, rgb(screen, 40, 40));
    }

    @Test
    public void regionBytesAreUnsigned() {
        Camera.viewX = 0;
        Camera.viewY = 0;
        int entry = GameRenderer.writeIndex;
        // Bytes 130 and 150 are negative as signed Java bytes; the entry must hold them as 130 and
        // 150, and a 150-wide region at x -100 still reaches the screen, so it is queued.
        GameRenderer.queueImageBytes(46, -100, 0, new byte[] {(byte) 130, 0, (byte) 150, 20}, Graphics.TOP | Graphics.LEFT, (byte) 0, 0);
        assertTrue("150 wide, it reaches the screen", GameRenderer.writeIndex != entry);
        assertEquals(130, GameRenderer.srcxs[entry]);
        assertEquals(150, GameRenderer.srcws[entry]);
    }
}
