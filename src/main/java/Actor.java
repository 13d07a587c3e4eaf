/**
 * One actor of a mission's field: the player, an enemy soldier, an oil drum, a depot or a prisoner
 * to rescue. posX, posY are its feet; baseY orders the drawing.
 * Its box boxX, boxBottom, boxWidth, boxHeight is what GameRenderer tests for overlaps.
 */
public class Actor extends ScannerState {

    static final byte GUN = 0, TNT = 1;
    /**
     * Steps of the keypad directions 1 to 9: 2 is up, 4 left, 6 right, 8 down, 1 up and left.
     */
    static final int[] DIR_X = {0, -1, 0, 1, -1, 0, 1, -1, 0, 1};
    static final int[] DIR_Y = {0, -1, -1, -1, 0, 0, 0, 1, 1, 1};
    /**
     * Width, height, health and speed of each kind.
     */
    static final int[][] KINDS = {
        {0, 0, 0, 0},
        {16, 24, 10, 4},
        {16, 24, 3, 2},
        {14, 18, 1, 0},
        {40, 30, 1, 0},
        {16, 24, 1, 0}
    };

    byte kind;
    byte state;
    byte direction = 2;
    byte weapon = GUN;
    int posX, posY, baseY;
    int hitWidth;
    int health;
    int frame;
    /**
     * Frames left of the attack pause or, once dead, before the actor goes.
     */
    int timer;

    public Actor(byte kind, int x, int y) {
        this.kind = kind;
        posX = x;
        posY = y;
        reset();
    }

    /**
     * Back to the kind's health and size, standing, where the actor is now.
     */
    public void reset() {
        health = KINDS[kind][2];
        hitWidth = KINDS[kind][0];
        baseY = posY;
        timer = 0;
        setState(TAG_STAND);
        setBounds(posX, posY, hitWidth, KINDS[kind][1], 0);
    }

    /**
     * One frame of play: the attack pause runs down, then the actor animates and its box follows.
     */
    public void advance() {
        if (timer > 0 && --timer == 0 && state == TAG_FIRE) {
            setState(TAG_STAND);
        }
        animate();
        setBounds(posX, posY, hitWidth, KINDS[kind][1], 0);
    }

    public void setState(byte code) {
        state = code;
        frame = 0;
    }

    /**
     * The player's weapon, GUN or TNT.
     */
    public void setMode(byte mode) {
        weapon = mode;
    }

    /**
     * Next animation frame; a walking actor steps its speed the way it faces.
     */
    public void animate() {
        ++frame;
        if (state == TAG_WALK) {
            int speed = KINDS[kind][3];
            posX += DIR_X[direction] * speed;
            posY += DIR_Y[direction] * speed;
            baseY += DIR_Y[direction] * speed;
        }
    }

    /**
     * One step of at most the actor's speed towards x, y.
     */
    public void moveTo(int x, int y) {
        int speed = KINDS[kind][3];
        int dy = Math.max(-speed, Math.min(speed, y - posY));
        posX += Math.max(-speed, Math.min(speed, x - posX));
        posY += dy;
        baseY += dy;
    }

    /**
     * The box: centred on x, its bottom at y, shrunk by inset on every side.
     */
    public void setBounds(int x, int y, int width, int height, int inset) {
        boxX = x - width / 2 + inset;
        boxBottom = y - inset;
        boxWidth = width - 2 * inset;
        boxHeight = height - 2 * inset;
    }
}
