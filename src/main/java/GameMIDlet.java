/*
 * Starts the game. The first startApp makes the GameCanvas, shows it and starts a frame thread.
 * run repaints the canvas and waits for the paint to finish, then sleeps FRAME_TIME milliseconds
 * and counts the frame in frameTick. pauseApp and destroyApp end the loop by clearing loop, and a
 * later startApp starts a new thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the one GameCanvas and runs its frame loop in a thread of its own.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    static final int FRAME_TIME = 80;
    static int frameTick;
    static GameMIDlet midlet;
    GameCanvas canvas;
    Thread loop;

    protected void startApp() {
        midlet = this;
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        loop = null;
    }

    public static void quit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public void run() {
        // The thread stops once loop no longer points at it, and it finishes the frame it is in
        // first.
        while (loop == Thread.currentThread()) {
            ++frameTick;
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException exception) {
            }
        }
    }
}
