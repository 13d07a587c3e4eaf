/**
 * The view origin in field coordinates: GameRenderer subtracts it from every queued entry.
 */
public class Camera {

    public static int viewX, viewY;
    int fieldWidth = GameCanvas.SCREEN_WIDTH, fieldHeight = GameCanvas.SCREEN_HEIGHT;
    Actor target;

    public static void setOrigin(int x, int y) {
        viewX = x;
        viewY = y;
    }

    public void resetPosition() {
        setOrigin(0, 0);
    }

    /**
     * Centres the view on x, y at once, inside the field, and keeps following actor.
     */
    public void followTarget(int x, int y, Actor actor) {
        target = actor;
        setOrigin(x - GameCanvas.SCREEN_WIDTH / 2, y - GameCanvas.SCREEN_HEIGHT / 2);
        clampView();
    }

    /**
     * Moves the view a quarter of the way towards centring the followed actor.
     */
    public void updateView() {
        viewX += (target.posX - GameCanvas.SCREEN_WIDTH / 2 - viewX) / 4;
        viewY += (target.posY - GameCanvas.SCREEN_HEIGHT / 2 - viewY) / 4;
    }

    public void clampView() {
        viewX = Math.max(0, Math.min(viewX, fieldWidth - GameCanvas.SCREEN_WIDTH));
        viewY = Math.max(0, Math.min(viewY, fieldHeight - GameCanvas.SCREEN_HEIGHT));
    }
}
