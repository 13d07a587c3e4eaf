/*
 * Runs one mission at a time. isStageDone builds the field from FIELDS and ACTORS, with the player
 * first in actors. Each frame tickMission moves soldiers, actors, shots and effects, follows the
 * player with the camera and checks the aims. Keys reach the player through handleKey, walk and
 * attack, and reach the mission-choice screen through handleMenuKey. Shots and effects are bare
 * int arrays in two Vectors, read by index in moveShots, tickMission and drawWorld, so the layouts
 * written on those fields must stay in step everywhere. Dialogs and the end of a mission hand over
 * to GameCanvas states.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The field of the mission being played: its actors, shots and effects, the aims and the dialogs
 * they open.
 */
public class GameWorld {

    /**
     * Per mission: field width and height, the player's start x, y, and the exit's x, y, width,
     * height.
     */
    static final int[][] FIELDS = {
        {352, 416, 280, 40, 150, 392, 60, 24},
        {528, 416, 548, 200, 0, 180, 24, 60},
        {352, 416, 372, 300, 300, 0, 52, 24},
        {352, 624, 176, 644, 150, 0, 60, 24},
        {528, 416, -10, 200, 480, 368, 48, 48},
        {352, 624, 176, 644, 0, 0, 48, 24}
    };
    /**
     * Per mission: kind, x, y of each actor besides the player.
     */
    static final int[][] ACTORS = {
        {4, 90, 300, 3, 300, 330, 2, 200, 250, 2, 60, 220, 2, 150, 360},
        {4, 380, 80, 4, 120, 90, 4, 140, 330, 4, 400, 340, 3, 360, 100, 3, 160, 345,
            2, 300, 200, 2, 200, 150, 2, 250, 300, 2, 100, 220},
        {4, 80, 100, 3, 110, 120, 2, 200, 200, 2, 100, 250, 2, 250, 100, 2, 60, 350},
        {5, 60, 120, 2, 150, 450, 2, 250, 300, 2, 100, 250, 2, 200, 150},
        {3, 320, 80, 2, 150, 200, 2, 300, 150, 2, 400, 300, 2, 250, 350},
        {5, 40, 80, 5, 300, 90, 5, 60, 300, 5, 290, 320, 5, 170, 200, 5, 170, 420,
            2, 100, 150, 2, 250, 250, 2, 120, 380, 2, 260, 480}
    };
    /**
     * The room of mission 4: x, y, width, height.
     */
    static final int[] ROOM = {240, 40, 60, 40};
    /**
     * The dialog that reaching the exit early opens, per mission; 0 for none.
     */
    static final int[] REMINDERS = {9, 6, 9, 0, 0, 10};
    /**
     * A mission starts with TNT_COUNT throws. A blast hurts whatever stands less than BLAST_RANGE
     * away on both axes, which is a square 71 pixels wide. A thrown TNT slides while more than
     * TNT_REST frames are left and then lies still.
     */
    static final int TNT_COUNT = 5, BLAST_RANGE = 36, TNT_REST = 12;
    static final int SHOT_PLAYER = 0, SHOT_ENEMY = 1, SHOT_TNT = 2;
    /**
     * Indexed by an effect's kind: blast spawns kind 1 and a bullet hit spawns kind 2.
     */
    static final byte[] EFFECT_IMAGES = {GameRenderer.IMG_BOOM1, GameRenderer.IMG_BOOM2, GameRenderer.IMG_FIREHIT_EFF};
    /**
     * Indexed by Actor.kind; drawWorld swaps the player's entry for a walking, firing or dying
     * picture.
     */
    static final byte[] KIND_IMAGES = {0, GameRenderer.IMG_ROLESTOP, GameRenderer.IMG_ENEMY_0, GameRenderer.IMG_JERRICAN,
        GameRenderer.IMG_MAGAZINE, GameRenderer.IMG_NPC};

    Camera camera = new Camera();
    Actor player;
    Vector actors = new Vector();
    /**
     * Each shot is {x, y, step x, step y, frames left, SHOT_ kind}.
     */
    Vector shots = new Vector();
    /**
     * Each effect is {x, y, kind, speed x, speed y, age, life, frames, frame width, frame height,
     * layer, ticks a frame}.
     */
    Vector effects = new Vector();
    /**
     * The next mission to build: finishMission raises it, or sets it to -1 after mission 5, and
     * isStageDone copies it into mission.
     */
    byte missionProgress;
    /**
     * The mission whose field is built; missionProgress moves on when it is complete.
     */
    int mission;
    int tntLeft;
    /**
     * isStageDone resets all four flags for each mission. playing stays false until the first
     * tick. complete stops the aims, the soldiers and damage to the player. wasAtExit lets a
     * reminder open only on the frame the player steps into the exit, not on every frame spent
     * there.
     */
    boolean playing, complete, roomFound, wasAtExit;
    /**
     * 0 for going on and 1 for saving and the menu on screen 11; it also sets the arrow's y in
     * drawWorld.
     */
    int menuChoice;

    /**
     * Opens dialog n: a mission's briefing (0 to 5) or a dialog inside a mission (6 to 10).
     */
    public void startMission(int n) {
        // Every typing counter goes back to zero so the dialog starts at its first character, and
        // the state changes last, after the dialog is set up.
        GameCanvas.dialogIndex = (byte) n;
        GameCanvas.dialogLine = 0;
        GameCanvas.charOffset = 0;
        GameCanvas.revealedChars = 0;
        GameCanvas.typeTick = 0;
        GameCanvas.lineFinished = false;
        GameCanvas.pageAdvance = false;
        GameCanvas.instance.skipRequested = false;
        GameCanvas.transitioning = true;
        GameCanvas.setState(GameCanvas.STATE_DIALOG);
    }

    /**
     * Called each frame of the loading screen: its first frame builds mission missionProgress
     * afresh.
     */
    public boolean isStageDone(int frame) {
        // Only the first frame does the work, so the loading screen can call this every frame; it
        // always reports done.
        if (frame == 1) {
            mission = missionProgress;
            int[] field = FIELDS[mission];
            camera.fieldWidth = field[0];
            camera.fieldHeight = field[1];
            actors.removeAllElements();
            shots.removeAllElements();
            effects.removeAllElements();
            // The player goes in first, so it sits at index 0 of actors.
            player = new Actor(Actor.KIND_PLAYER, field[2], field[3]);
            actors.addElement(player);
            int[] list = ACTORS[mission];
            // ACTORS rows are flat triples of kind, x and y, so a row of 15 numbers makes five
            // actors.
            for (int i = 0; i < list.length; i += 3) {
                actors.addElement(new Actor((byte) list[i], list[i + 1], list[i + 2]));
            }
            tntLeft = TNT_COUNT;
            playing = complete = roomFound = wasAtExit = false;
            // Snaps the camera to the player within the new field, since fieldWidth and
            // fieldHeight were set just above.
            camera.followTarget(player.posX, player.posY, player);
        }
        return true;
    }

    /**
     * One frame of play.
     */
    public void tickMission() {
        if (!playing) {
            // Undo whatever the mission's entry script set on the player.
            playing = true;
            player.reset();
        }
        // The loop runs backwards so that removing a dead actor does not skip the next one.
        for (int i = actors.size() - 1; i >= 0; --i) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.state == Actor.TAG_DEAD) {
                // This ends the death countdown that hurt set: 20 frames for the player, 3 for the
                // rest. After that timer goes below zero and never reaches 0 again, so the
                // player's wipe is set only once and his body stays in the list.
                if (--actor.timer == 0) {
                    if (actor == player) {
                        GameCanvas.setState(GameCanvas.STATE_WIPE);
                        continue;
                    }
                    actors.removeElementAt(i);
                    // A dead drum or depot blasts as it is removed, and that blast can start a
                    // chain through nearby drums and depots on later frames; a soldier just
                    // vanishes.
                    if (actor.kind != Actor.KIND_SOLDIER) {
                        blast(actor.posX, actor.posY);
                    }
                }
                continue;
            }
            if (actor.kind == Actor.KIND_SOLDIER) {
                think(actor);
            }
            actor.advance();
            // Keeps the feet at least 8 pixels from the side edges and between 24 and the bottom
            // edge. baseY is pinned to posY, so the drawing order follows the feet.
            actor.posX = Math.max(8, Math.min(actor.posX, camera.fieldWidth - 8));
            actor.posY = actor.baseY = Math.max(24, Math.min(actor.posY, camera.fieldHeight));
        }
        moveShots();
        // Each effect moves by its speed and ages one frame, and it is dropped once its age
        // reaches its life, so a blast with life 8 shows for 8 frames.
        for (int i = effects.size() - 1; i >= 0; --i) {
            int[] effect = (int[]) effects.elementAt(i);
            effect[0] += effect[3];
            effect[1] += effect[4];
            if (++effect[5] >= effect[6]) {
                effects.removeElementAt(i);
            }
        }
        camera.followTarget(player.posX, player.posY, player);
        // No aims are checked once the mission is complete or while the player is dying.
        if (!complete && player.state != Actor.TAG_DEAD) {
            checkAims();
        }
    }

    /**
     * A soldier near the player faces him, walks up to him and shoots every 25 frames.
     */
    private void think(Actor soldier) {
        int dx = player.posX - soldier.posX;
        int dy = player.posY - soldier.posY;
        // A soldier stands idle while the player is more than 140 away on either axis, once the
        // mission is done, or once the player is dead.
        if (complete || player.state == Actor.TAG_DEAD || Math.abs(dx) > 140 || Math.abs(dy) > 140) {
            if (soldier.state != Actor.TAG_STAND) {
                soldier.setState(Actor.TAG_STAND);
            }
            return;
        }
        // Picks a keypad direction from the signs of dx and dy, with an 8-pixel dead zone. For
        // example dx 30, dy -20 gives 5 + 1 - 3 = 3, which is up and right. A result of 5 means
        // the player is almost on top of the soldier, so the old facing is kept.
        int direction = 5 + (dx > 8 ? 1 : dx < -8 ? -1 : 0) + 3 * (dy > 8 ? 1 : dy < -8 ? -1 : 0);
        if (direction != 5) {
            soldier.direction = (byte) direction;
        }
        // timer doubles as the reload count. advance counts it down from 25, and while the player
        // is within 100 on both axes the soldier fires again as soon as it reaches 0.
        if (soldier.timer == 0 && Math.abs(dx) < 100 && Math.abs(dy) < 100) {
            shoot(soldier, soldier.direction, SHOT_ENEMY);
            soldier.timer = 25;
        }
        // The soldier walks while the sum of the axis distances is over 48 and stops when closer.
        if (Math.abs(dx) + Math.abs(dy) > 48) {
            if (soldier.state != Actor.TAG_WALK) {
                soldier.setState(Actor.TAG_WALK);
            }
        } else if (soldier.state == Actor.TAG_WALK) {
            soldier.setState(Actor.TAG_STAND);
        }
    }

    /**
     * Adds a shot 8 pixels ahead in the given direction; bullets start 12 pixels higher, TNT at
     * the feet. Player bullets move 8 a frame for 16 frames, 128 pixels in all. Enemy bullets move
     * 5 a frame for 20 frames, 100 pixels. TNT moves 6 a frame.
     */
    private void shoot(Actor from, int direction, int kind) {
        int speed = kind == SHOT_PLAYER ? 8 : kind == SHOT_ENEMY ? 5 : 6;
        shots.addElement(new int[]{from.posX + Actor.DIR_X[direction] * 8,
            from.posY + Actor.DIR_Y[direction] * 8 - (kind == SHOT_TNT ? 0 : 12),
            Actor.DIR_X[direction] * speed, Actor.DIR_Y[direction] * speed,
            kind == SHOT_PLAYER ? 16 : 20, kind});
    }

    /**
     * Shots fly on and hurt what they hit; TNT slides, rests and blows up when its fuse is out.
     */
    private void moveShots() {
        // The loop runs backwards so that removing a shot keeps the indices of the shots not yet
        // moved.
        for (int i = shots.size() - 1; i >= 0; --i) {
            int[] shot = (int[]) shots.elementAt(i);
            // A TNT thrown with 20 frames left moves while 20 down to 13 remain, 8 steps of 6, so
            // it slides 48 pixels. It then rests for 12 frames and blasts when the count reaches
            // 0.
            if (shot[5] != SHOT_TNT || shot[4] > TNT_REST) {
                shot[0] += shot[2];
                shot[1] += shot[3];
            }
            boolean spent = --shot[4] <= 0;
            if (shot[5] == SHOT_TNT) {
                if (spent) {
                    shots.removeElementAt(i);
                    blast(shot[0], shot[1]);
                }
                continue;
            }
            // A player bullet hits only soldiers and drums, and an enemy bullet hits only the
            // player, so depots and prisoners let bullets through. The first hit spends the shot,
            // and a shot in its last frame hits nothing.
            for (int j = 0; j < actors.size() && !spent; ++j) {
                Actor actor = (Actor) actors.elementAt(j);
                if (actor.state != Actor.TAG_DEAD && (shot[5] == SHOT_ENEMY ? actor == player
                        : actor.kind == Actor.KIND_SOLDIER || actor.kind == Actor.KIND_DRUM)
                        && GameRenderer.boxOverlaps(actor, shot[0], shot[1], 1, 1)) {
                    hurt(actor, 1);
                    // Makes a small hit effect: 8 by 8 pixels, two frames of 2 ticks each, lasting
                    // 4 frames, with depth y + 30.
                    spawnEffect(shot[0], shot[1], (byte) 2, 0, 4, 2, 8, 0, 8, 30, 2, effects);
                    spent = true;
                }
            }
            if (spent) {
                shots.removeElementAt(i);
            }
        }
    }

    /**
     * A blast hurts everything near it; only a blast destroys a depot.
     */
    private void blast(int x, int y) {
        // The blast picture sits 16 pixels below the blast point. With life 8, 4 frames and 2
        // ticks a frame, ages 0 to 7 show frames 0, 0, 1, 1, 2, 2, 3, 3.
        spawnEffect(x, y + 16, (byte) 1, 0, 8, 4, 32, 0, 32, 20, 2, effects);
        for (int i = 0; i < actors.size(); ++i) {
            Actor actor = (Actor) actors.elementAt(i);
            // Each actor in range on both axes loses 3 health, the player included.
            if (Math.abs(actor.posX - x) < BLAST_RANGE && Math.abs(actor.posY - y) < BLAST_RANGE) {
                hurt(actor, 3);
            }
        }
    }

    private void hurt(Actor actor, int damage) {
        // Dead actors and prisoners take no damage, and the player takes none once the mission is
        // complete.
        if (actor.state == Actor.TAG_DEAD || actor.kind == Actor.KIND_PRISONER || actor == player && complete) {
            return;
        }
        actor.health -= damage;
        if (actor.health <= 0) {
            actor.setState(Actor.TAG_DEAD);
            // The player's death frames; drums and depots blow up a moment later.
            actor.timer = actor == player ? 20 : 3;
        }
    }

    /**
     * The order matters. Touching a prisoner rescues it and opens dialog 8 first, then comes the
     * room of mission 4, then the exit. An early return skips the exit check and leaves wasAtExit
     * unchanged for that frame.
     */
    private void checkAims() {
        for (int i = 0; i < actors.size(); ++i) {
            Actor actor = (Actor) actors.elementAt(i);
            if (actor.kind == Actor.KIND_PRISONER && GameRenderer.boxesOverlap(player, actor)) {
                actors.removeElementAt(i);
                openDialog(8);
                return;
            }
        }
        if (mission == 4 && !roomFound && inZone(ROOM, 0)) {
            roomFound = true;
            openDialog(7);
            return;
        }
        // The exit rectangle is columns 4 to 7 of the FIELDS row, hence offset 4.
        boolean atExit = inZone(FIELDS[mission], 4);
        if (atExit && aimMet()) {
            finishMission();
        } else if (atExit && !wasAtExit && REMINDERS[mission] > 0) {
            openDialog(REMINDERS[mission]);
        }
        wasAtExit = atExit;
    }

    /**
     * True when the player's feet lie inside the rectangle zone[at] to zone[at + 3], edges
     * included.
     */
    private boolean inZone(int[] zone, int at) {
        return player.posX >= zone[at] && player.posX <= zone[at] + zone[at + 2]
                && player.posY >= zone[at + 1] && player.posY <= zone[at + 1] + zone[at + 3];
    }

    private boolean aimMet() {
        if (mission == 4) {
            return roomFound;
        }
        int left = 0;
        // Missions 3 and 5 need every prisoner rescued, and a rescue removes the prisoner. The
        // other missions need every depot gone, except mission 4, which only needs the room found.
        byte aim = mission == 3 || mission == 5 ? Actor.KIND_PRISONER : Actor.KIND_DEPOT;
        for (int i = 0; i < actors.size(); ++i) {
            if (((Actor) actors.elementAt(i)).kind == aim) {
                ++left;
            }
        }
        return left == 0;
    }

    /**
     * The player stops so that no walk carries over into the dialog.
     */
    private void openDialog(int n) {
        player.setState(Actor.TAG_STAND);
        startMission(n);
    }

    /**
     * After mission 5 the wipe leads to the win picture; otherwise screen 11 offers the next
     * mission or saving it and going back to the main menu.
     */
    private void finishMission() {
        // complete is set first, so soldiers stand still and the player takes no damage while the
        // next screen shows.
        complete = true;
        player.setState(Actor.TAG_STAND);
        if (mission == 5) {
            missionProgress = -1;
            GameCanvas.setState(GameCanvas.STATE_WIPE);
        } else {
            ++missionProgress;
            menuChoice = 0;
            GameCanvas.setState(GameCanvas.STATE_MISSION_CHOICE);
        }
    }

    public void handleMenuKey(int key) {
        switch (key) {
            case GameCanvas.KEY_UP:
            case GameCanvas.KEY_DOWN:
            case GameCanvas.KEY_2:
            case GameCanvas.KEY_8:
                // There are two choices, so any up or down key flips between 0 and 1.
                menuChoice = 1 - menuChoice;
                break;
            case GameCanvas.KEY_SOFT_LEFT:
            case GameCanvas.KEY_FIRE:
            case GameCanvas.KEY_5:
                // Choice 0 goes to STATE_WIPE, which leads into the next mission; choice 1 goes to
                // STATE_SAVE.
                GameCanvas.setState(menuChoice == 0 ? GameCanvas.STATE_WIPE : GameCanvas.STATE_SAVE);
                break;
        }
    }

    public void handleKey(int key) {
        // A dying player ignores every key, including the weapon change.
        if (player.state == Actor.TAG_DEAD) {
            return;
        }
        switch (key) {
            case GameCanvas.KEY_UP:
            case GameCanvas.KEY_2:
                walk(2);
                break;
            case GameCanvas.KEY_LEFT:
            case GameCanvas.KEY_4:
                walk(4);
                break;
            case GameCanvas.KEY_RIGHT:
            case GameCanvas.KEY_6:
                walk(6);
                break;
            case GameCanvas.KEY_DOWN:
            case GameCanvas.KEY_8:
                walk(8);
                break;
            case GameCanvas.KEY_FIRE:
            case GameCanvas.KEY_5:
                attack(player.direction);
                break;
            case GameCanvas.KEY_1:
            case GameCanvas.KEY_3:
            case GameCanvas.KEY_7:
            case GameCanvas.KEY_9:
                // The key's distance from KEY_0 is taken as the keypad direction, which gives the
                // four diagonal attacks.
                attack(key - GameCanvas.KEY_0);
                break;
            case GameCanvas.KEY_0:
                player.setMode(player.weapon == Actor.GUN ? Actor.TNT : Actor.GUN);
                break;
        }
    }

    /**
     * A second direction pressed while walking turns the walk diagonal.
     */
    private void walk(int direction) {
        if (player.state == Actor.TAG_WALK) {
            // While walking, a new key replaces only the axis it moves along. Walking 6 and
            // pressing 2 gives dx 1, dy -1, so direction 3; pressing 4 instead turns the walk
            // round to 4.
            int dx = Actor.DIR_X[direction] != 0 ? Actor.DIR_X[direction] : Actor.DIR_X[player.direction];
            int dy = Actor.DIR_Y[direction] != 0 ? Actor.DIR_Y[direction] : Actor.DIR_Y[player.direction];
            direction = 5 + dx + 3 * dy;
        } else {
            player.setState(Actor.TAG_WALK);
        }
        player.direction = (byte) direction;
    }

    public void onKeyReleased() {
        // Letting go of any key stops a walk, while a firing player keeps its pause.
        if (player.state == Actor.TAG_WALK) {
            player.setState(Actor.TAG_STAND);
        }
    }

    private void attack(int direction) {
        // No attack while the last one's pause is still running, or while TNT is chosen and none
        // is left.
        if (player.timer > 0 || player.weapon == Actor.TNT && tntLeft == 0) {
            return;
        }
        // A walking player fires without turning or stopping, so the shot can leave at an angle to
        // the walk.
        if (player.state != Actor.TAG_WALK) {
            player.direction = (byte) direction;
            player.setState(Actor.TAG_FIRE);
        }
        if (player.weapon == Actor.TNT) {
            --tntLeft;
            shoot(player, direction, SHOT_TNT);
            // The pause is 8 frames after a throw and 4 after a shot, and advance ends the firing
            // pose when it runs out.
            player.timer = 8;
        } else {
            shoot(player, direction, SHOT_PLAYER);
            player.timer = 4;
        }
    }

    /**
     * Adds an effect at x, y that moves speedX, speedY a frame and ends after life frames, showing
     * frame after frame of its image, each frameTicks long and frameWidth by frameHeight, drawn
     * layer below its y.
     */
    public void spawnEffect(int x, int y, byte kind, int speedX, int life, int frameCount, int frameWidth,
            int speedY, int frameHeight, int layer, int frameTicks, Vector list) {
        // The stored order is not the parameter order: speedY moves up to index 4, next to speedX.
        list.addElement(new int[]{x, y, kind, speedX, speedY, 0, life, frameCount, frameWidth, frameHeight, layer, frameTicks});
    }

    /**
     * Queues the field: the ground, the exit (and the room of mission 4), the actors in depth
     * order, shots and effects; with hud the player's health, weapon and TNT left, and on screen 11
     * its two choices.
     */
    public void drawWorld(Graphics g, boolean hud) {
        int x = Camera.viewX, y = Camera.viewY;
        int[] field = FIELDS[mission];
        // The ground covers the view rectangle at the camera origin at depth 0; the exit and the
        // room draw above it at depth 1.
        GameRenderer.queueFilledPrimitive(GameRenderer.TYPE_RECT, x, y, 176, 208, true, 20, 0x4F6B35, 0);
        GameRenderer.queueFilledPrimitive(GameRenderer.TYPE_RECT, field[4], field[5], field[6], field[7], true, 20, 0x8C7A4A, 1);
        if (mission == 4) {
            GameRenderer.queueFilledPrimitive(GameRenderer.TYPE_RECT, ROOM[0], ROOM[1], ROOM[2], ROOM[3], true, 20, 0x6A5040, 1);
        }
        for (int i = 0; i < actors.size(); ++i) {
            Actor actor = (Actor) actors.elementAt(i);
            int image = KIND_IMAGES[actor.kind];
            if (actor == player) {
                image = actor.state == Actor.TAG_WALK ? GameRenderer.IMG_ROLE : actor.state == Actor.TAG_FIRE
                        ? GameRenderer.IMG_ROLEFIRE : actor.state == Actor.TAG_DEAD ? GameRenderer.IMG_ROLEDEAD : image;
            }
            Image picture = GameRenderer.getImage(image);
            // An actor's picture is a strip of frames as wide as its kind. frames is the strip
            // width divided by that width, at least 1, and the shown frame changes every 2 ticks.
            int frames = Math.max(1, picture.getWidth() / Actor.KINDS[actor.kind][0]);
            int width = picture.getWidth() / frames;
            // Any facing with a leftward step flips the picture, and baseY gives the depth.
            GameRenderer.queueImageRegion(image, actor.posX - width / 2, actor.posY, actor.frame / 2 % frames * width, 0, width,
                    picture.getHeight(), 36, (byte) (Actor.DIR_X[actor.direction] < 0 ? 1 : 0), actor.baseY);
        }
        for (int i = 0; i < shots.size(); ++i) {
            int[] shot = (int[]) shots.elementAt(i);
            if (shot[5] == SHOT_TNT) {
                GameRenderer.queueImage(GameRenderer.IMG_TNT, shot[0] - 4, shot[1], 36, (byte) 0, shot[1]);
            } else {
                // Bullets are 3 by 3 squares. Their depth adds 12 back, which is about the feet of
                // the actor that fired them.
                GameRenderer.queueFilledPrimitive(GameRenderer.TYPE_RECT, shot[0] - 1, shot[1] - 1, 3, 3, true, 20, 0xFFF080, shot[1] + 12);
            }
        }
        for (int i = 0; i < effects.size(); ++i) {
            int[] effect = (int[]) effects.elementAt(i);
            // The frame index is the age divided by the ticks per frame, wrapped by the frame
            // count, and the depth is y plus the effect's layer.
            GameRenderer.queueImageRegion(EFFECT_IMAGES[effect[2]], effect[0] - effect[8] / 2, effect[1],
                    effect[5] / effect[11] % effect[7] * effect[8], 0, effect[8], effect[9], 36, (byte) 0, effect[1] + effect[10]);
        }
        if (!hud) {
            return;
        }
        // Depths of 2500 and up draw over the field. The health bar is 4 pixels per point, 40 wide
        // for 10 points, with the red part drawn over the dark one.
        GameRenderer.queueFilledPrimitive(GameRenderer.TYPE_RECT, x + 4, y + 4, 40, 6, true, 20, 0x301010, 2500);
        GameRenderer.queueFilledPrimitive(GameRenderer.TYPE_RECT, x + 4, y + 4, Math.max(0, player.health) * 4, 6, true, 20, 0xE03020, 2501);
        // The weapon icon is cut from a strip at weapon times 16: GUN at 0, TNT at 16.
        GameRenderer.queueImageRegion(GameRenderer.IMG_CHANGEGUN, x + 50, y + 2, player.weapon * 16, 0, 16, 16, 20, (byte) 0, 2500);
        GameRenderer.queueText((byte) 4, "TNT " + tntLeft, x + 70, y + 2, 20, 0xFFFFFF, 2500);
        if (GameCanvas.currentState == GameCanvas.STATE_MISSION_CHOICE) {
            // Screen 11: the mission is done.
            GameRenderer.queueText((byte) 4, "继  续  游  戏", x + 88, y + 80, 0x11, 0xFFFFFF, 2600);
            GameRenderer.queueText((byte) 4, "返  回  菜  单", x + 88, y + 104, 0x11, 0xFFFFFF, 2600);
            // The arrow moves 24 pixels down per choice, matching the 24-pixel gap between the two
            // lines.
            GameRenderer.queueImage(GameRenderer.IMG_ARROWHEAD, x + 30, y + 82 + menuChoice * 24, 20, (byte) 0, 2600);
        }
    }
}
