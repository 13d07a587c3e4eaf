/*
 * Runs the game screen as one state machine. paint dispatches on the static currentState to a draw
 * method for that screen, and keyPressed dispatches on the same state to move cursors, set flags
 * or change the state. Apart from background fills, splash logos and the pause text, drawing is
 * queued through GameRenderer and drawn once per paint by flushSprites, which sorts the queue by
 * depth. setState zeroes the shared frameCounter, which is a frame timer in animated screens and
 * the selected option or page in the sound, help and game-over screens. Mission progress is saved
 * as one short in record store "kbz" and read back from record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {

    /**
     * Cleared by endDialog when a dialog closes.
     */
    public static boolean transitioning = false;

    public static final int SCREEN_WIDTH = 176,
            SCREEN_HEIGHT = 208;

    protected static final Font SMALL_FONT = Font.getFont(0, 0, 8);
    protected static final Font MEDIUM_FONT = Font.getFont(0, 0, 0);
    protected static final Font LARGE_FONT = Font.getFont(0, 0, 16);
    /**
     * Negative codes for arrows, soft keys and fire are compared directly with the key code passed
     * to keyPressed; KEY_PAGE_NEXT has the same value, -4, as KEY_RIGHT, so one switch cannot list
     * both.
     */
    public static final int KEY_UP = -1,
            KEY_DOWN = -2,
            KEY_LEFT = -3,
            KEY_RIGHT = -4,
            KEY_SOFT_LEFT = -6, KEY_SOFT_RIGHT = -7,
            KEY_FIRE = -5, KEY_PAGE_NEXT = -4;
    /**
     * These hold the character codes '0' to '9', '*' and '#', which MIDP uses as the key codes of
     * those keys; drawLogo passes KEY_0 to keyPressed to move past a splash.
     */
    public static final byte
            KEY_0 = '0',
            KEY_1 = '1',
            KEY_2 = '2',
            KEY_3 = '3',
            KEY_4 = '4',
            KEY_5 = '5',
            KEY_6 = '6',
            KEY_7 = '7',
            KEY_8 = '8',
            KEY_9 = '9',
            KEY_STAR = '*',
            KEY_POUND = '#';

    /**
     * The splash states are negative so the boot chain counts -3, -2, -1 and then goes on to
     * STATE_LOAD_SPLASH, STATE_INTRO and, when the intro animation ends, STATE_MAIN_MENU.
     */
    protected static final byte STATE_SPLASH_A = -3;
    protected static final byte STATE_SPLASH_B = -2;
    protected static final byte STATE_SPLASH_C = -1;
    protected static final byte STATE_INTRO = 0;
    protected static final byte STATE_LOADING = 1;
    protected static final byte STATE_MAIN_MENU = 2;
    protected static final byte STATE_GAME_MENU = 3;
    protected static final byte STATE_SOUND_SETTINGS = 4;
    protected static final byte STATE_HELP = 5;
    protected static final byte STATE_ABOUT = 6;
    protected static final byte STATE_MISSION_RUN = 7;
    protected static final byte STATE_MISSION_END = 8;
    protected static final byte STATE_PAUSED = 9;
    protected static final byte STATE_DIALOG = 10;
    protected static final byte STATE_MISSION_CHOICE = 11;
    protected static final byte STATE_LOAD_SPLASH = 12;
    protected static final byte STATE_GAME_OVER = 13;
    protected static final byte STATE_TRANSITION = 14;
    protected static final byte STATE_WIPE = 15;
    protected static final byte STATE_ENTRY = 16;
    protected static final byte STATE_BRIEF = 17;
    protected static final byte STATE_WIN = 18;
    protected static final byte STATE_SAVE = 25;
    /**
     * previousState keeps only one level, because setState overwrites it on every call; help,
     * about and sound settings return to whichever screen opened them.
     */
    static byte currentState = STATE_SPLASH_A;
    static byte previousState = STATE_SPLASH_A;
    /**
     * setState sets this to 0. Animated screens use it as a frame timer, while sound settings,
     * help and game over use it as the chosen option or page, so those screens open on option 0
     * only when entered through setState.
     */
    static int frameCounter = 0;
    GameWorld world;
    /**
     * Set by the constructor so static code can reach the canvas.
     */
    static GameCanvas instance;
    /**
     * Set by the confirm key in the main and game menus, and consumed on the next drawMainMenu or
     * drawPauseMenu call, which runs the chosen action during that paint.
     */
    boolean actionPending = false;
    String[] mainMenuItems = {
        "开  始  游  戏",
        "继  续  游  戏",
        "帮            助",
        "关            于",
        "设            置",
        "退  出  游  戏"
    };
    /**
     * Shared by the main menu (0 to 5, clamped) and the game menu (0 to 4, wrapping). No state
     * change resets it, so each menu opens with the cursor where the other one left it.
     */
    static int menuCursor = 0;
    String[] pauseMenuItems = {
        "继  续  游  戏",
        "帮            助",
        "返  回  菜  单",
        "设            置",
        "退  出  游  戏"
    };
    String statusText = "";
    byte subMenuCursor = 0;
    /**
     * Intro animation state: [0] is the slide-in x offset starting at -176, [1] is a vertical
     * offset added to the image y, and [2] is the phase, 0 to 4. paint rebuilds the array on every
     * main-menu frame, so the next intro starts again from phase 0.
     */
    short[] animSlots = {-176, 0, 0};
    int fadeCounter;
    int spinCounter;
    /**
     * stageStep and stepTimer sequence the scripted entry in drawStage, and targetX and targetY
     * hold the point the player walks to there. drawSpinTransition zeroes them, along with
     * fadeCounter and spinCounter, before it enters STATE_ENTRY.
     */
    int stageStep;
    int stepTimer;
    int targetX;
    int targetY;
    /**
     * When true, playSound returns without reaching AudioPlayer. The sound settings screen sets
     * it.
     */
    static boolean sfxMuted = false;
    static int optionIndex;
    byte[] slotData = new byte[3];
    boolean missionActive = true;
    /**
     * Soft-left on the loading screen sets this once the bar is full; drawLoadingScreen then
     * consumes it and switches to STATE_TRANSITION.
     */
    boolean startRequested;
    /**
     * Has one row for each mission 0 to 5, indexed by missionProgress in drawMissionTitle; each
     * string is drawn as its own line, 20 px apart.
     */
    String[][] missionTitles = {
        {"1.突破封锁线.",
            "2.摧毁敌人炸药库.",
            "提示：炸药库必须",
            "用炸药包才能炸毁."
        },
        {"1.摧毁敌人的4个",
            "弹药库.",
            "提示:油桶是可,",
            "以被打炸的."
        },
        {"1.摧毁敌人弹药库"},
        {"1.找到失散的盟友"},
        {"1.找到集中营的入口"},
        {"1.救出被捕的6个",
            "核专家"
        }
    };
    /**
     * Indexed by dialogIndex and then by dialogLine. Rows 0 to 5 are the mission briefings, whose
     * portrait alternates from line to line, and endDialog sends them on to STATE_LOADING; the
     * later rows are single messages that return to play.
     */
    String[][] dialogTexts = {
        {"咳咳猪中士,我们的核专家在返航途中被击落了,现在被关在集中营里,把他们救回来",
            "我会尽快把他们救回来的!",
            "希望你早点给我带来好消息",
            "是的，长官！"
        },
        {"在这个城镇里有敌人的弹药库，找到它们的所在地并炸掉他们",
            "是的，长官!"
        },
        {"通往集中营的道路被封锁了,有个房间里有秘道，找到它",
            "是的，长官!"
        },
        {"秘道中有我们的逃出的人，找到他们",
            "是的，长官!"
        },
        {"集中营的入口就在前面的房间里，找到它",
            "是的，长官!"
        },
        {"核专家就在里面了，救出他们",
            "是的，长官!"
        },
        {"你还有任务没有完成,请把2个弹药库都炸毁再来"},
        {"集中营的入口就在右下方，赶快过去吧"},
        {"谢谢你来救我们，你先走，我随后就到"},
        {"你还有任务没有完成,请把弹药库炸毁再来"},
        {"人还没有救齐，还不能回去"}
    };

    /**
     * Number of glyphs per text row in drawDialog; it also fixes the centring width at eight
     * LARGE_FONT glyphs.
     */
    static int CHARS_PER_LINE = 8;
    /**
     * Typewriter state for drawDialog. charOffset is the first of the two rows on screen,
     * revealedChars is how many characters of the line are shown, typeTick paces one character per
     * two frames, and lineFinished or pageAdvance tell the next skip whether to close the dialog
     * or move to the next line.
     */
    static byte dialogIndex;
    static byte dialogLine;
    static byte charOffset;
    static boolean lineFinished;
    static boolean pageAdvance;
    static int revealedChars;
    static byte typeTick;

    private static final String[] aboutLines = {
        "示例公司",
        "中国地区独家发行",
        "www.publisher.example",
        "客服电话及邮箱：",
        "000－00000000",
        "service@publisher.example",
        "样例工作室",
        "www.studio.example"
    };
    static final String[] helpLines = {
        "操作说明",
        "方向键左及数字",
        "键4:左走",
        "方向键右及数字",
        "键6:右走",
        "方向键上及数字",
        "键2:上走",
        "方向键下及数字",
        "键8:下走",
        "数字5键:攻击",
        "数字1,3,7,9键:",
        "斜方向攻击",
        "数字0键:切换武器",
        "右软键:暂停/继续",
        "左软键:中途菜单"
    };
    /**
     * Page count computed by drawHelpScreen; keyPressed uses it to stop paging right at the last
     * page.
     */
    private int maxHelpPage;
    static byte pendingState;
    /**
     * Set by 5 or fire in STATE_DIALOG; drawDialog acts on it only once the slide-in frames are
     * done.
     */
    boolean skipRequested = false;
    /**
     * Set by showNotify so that the first mission frame after the app returns puts the game back
     * into STATE_PAUSED.
     */
    boolean pauseTextVisible = false;
    /**
     * Opened by openStore and closed again by saveRecord or loadProgress after each use.
     */
    RecordStore recordStore;

    public GameCanvas() {
        // Full-screen mode is requested before any drawing, so paint gets the whole canvas without
        // title or soft-key bars.
        this.setFullScreenMode(true);
        instance = this;
        world = new GameWorld();
    }

    public static void setState(byte state) {
        // Zeroing frameCounter here is what restarts timers and resets option cursors in the new
        // state.
        frameCounter = 0;
        previousState = currentState;
        currentState = state;
    }

    private void drawSoundSettings(Graphics g, int x, int y) {
        GameRenderer.queueText((byte) 4, "声音设置", x + 89, y + 30, 0x11, 0xF0F0FF, 1);
        GameRenderer.queueText((byte) 4, "声音开", x + 88, y + 60, 0x11, 0xF0F0FF, 1);
        GameRenderer.queueText((byte) 4, "声音关", x + 88, y + 90, 0x11, 0xF0F0FF, 1);
        // The options sit 30 px apart at y+60 and y+90, so the cursor at y+62+frameCounter*30
        // lines up with option 0 (sound on) or option 1 (sound off).
        GameRenderer.queueImageRegion(76, x + 45, y + 62 + frameCounter * 30, 0, 0, 10, 9, 20, (byte) 0, 10);
    }

    public void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int fillColor,
            int anchor, int layer) {
        g.setFont(SMALL_FONT);
        g.setColor(outlineColor);
        // Eight copies at one-pixel offsets in outlineColor, then one copy in fillColor queued
        // after them, give the text a one-pixel outline.
        GameRenderer.queueText((byte) 4, text, x + 1, y, anchor, outlineColor, layer);
        GameRenderer.queueText((byte) 4, text, x - 1, y, anchor, outlineColor, layer);
        GameRenderer.queueText((byte) 4, text, x, y + 1, anchor, outlineColor, layer);
        GameRenderer.queueText((byte) 4, text, x, y - 1, anchor, outlineColor, layer);
        GameRenderer.queueText((byte) 4, text, x + 1, y + 1, anchor, outlineColor, layer);
        GameRenderer.queueText((byte) 4, text, x - 1, y - 1, anchor, outlineColor, layer);
        GameRenderer.queueText((byte) 4, text, x + 1, y - 1, anchor, outlineColor, layer);
        GameRenderer.queueText((byte) 4, text, x - 1, y + 1, anchor, outlineColor, layer);
        g.setColor(fillColor);
        GameRenderer.queueText((byte) 4, text, x, y, anchor, fillColor, layer);
    }

    public void drawPanel(int x, int y) {
        GameRenderer.queueImage(46, x, y, 20, (byte) 0, 5);
    }

    public void drawMainMenu(int x, int y, Graphics g) {
        Camera.setOrigin(0, 0);
        drawFrameBorder();
        GameRenderer.queueImage(45, x + 54, y + 65, 20, (byte) 0, 10);
        // Menu rows start at y+65 and are 18 px apart, so the cursor for item 3 is drawn at
        // y+65+54.
        GameRenderer.queueImage(0, x + 30, y + 65 + menuCursor * 18, 20, (byte) 0, 5);
        // The action runs during paint, on the frame after the confirm key set actionPending.
        if (actionPending) {
            switch (menuCursor) {
                case 0: {
                    AudioPlayer.stop();
                    // A new game resets missionProgress to 0 before it starts mission 0.
                    world.missionProgress = 0;
                    world.startMission(0);
                    break;
                }
                case 1:
                    // STATE_LOADING then shows the title of whichever mission missionProgress now
                    // holds.
                    loadProgress();
                    setState(STATE_LOADING);
                    break;
                case 2:
                    setState(STATE_HELP);
                    break;
                case 3:
                    setState(STATE_ABOUT);
                    break;
                case 4: {
                    // Sound stops when sound settings open; keyPressed starts sound 4 again only
                    // when the player returns to the main menu.
                    setState(STATE_SOUND_SETTINGS);
                    AudioPlayer.stop();
                    break;
                }
                case 5:
                    GameMIDlet.quit();
                    break;
            }
        }
        // The increment comes after the switch, so when an action has run, setState's zero has
        // already become 1. Resetting here starts the new state at frame 0 and clears the request
        // so it runs once.
        ++frameCounter;
        if (actionPending) {
            actionPending = false;
            frameCounter = 0;
        }
    }

    private void drawPauseMenu(Graphics g, int x, int y) {
        // Unlike drawMainMenu, this clears actionPending and returns before the increment, so the
        // new state starts at frame 0.
        drawPanel(x, y);
        GameRenderer.queueImage(47, x + 54, y + 65, 20, (byte) 0, 10);
        GameRenderer.queueImage(0, x + 30, y + 65 + menuCursor * 18, 20, (byte) 0, 5);
        if (actionPending) {
            switch (menuCursor) {
                case 0:
                    setState(STATE_MISSION_RUN);
                    break;
                case 1:
                    setState(STATE_HELP);
                    break;
                case 2:
                    GameRenderer.clearAllImages();
                    setState(STATE_MAIN_MENU);
                    // Going back to the main menu plays sound 4, the same sound that starts when
                    // the splash chain ends.
                    playSound(4);
                    break;
                case 3: {
                    setState(STATE_SOUND_SETTINGS);
                    AudioPlayer.stop();
                    break;
                }
                case 4: {
                    AudioPlayer.stop();
                    GameMIDlet.quit();
                    break;
                }
            }
            actionPending = false;
            frameCounter = 0;
            return;
        }
        ++frameCounter;
    }

    public void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public final void drawFrameBorder() {
        GameRenderer.queueImage(46, 0, 0, 20, (byte) 0, 0);
    }

    private void drawLogo(Graphics g, int state) {
        Image logoImage = null;
        switch (state) {
            case STATE_SPLASH_A:
                logoImage = GameRenderer.getImage(GameRenderer.IMG_MONTERNET);
                break;
            case STATE_SPLASH_B:
                logoImage = GameRenderer.getImage(GameRenderer.IMG_SP);
                break;
            case STATE_SPLASH_C:
                logoImage = GameRenderer.getImage(GameRenderer.IMG_CP);
                break;
            case STATE_LOAD_SPLASH:
                logoImage = GameRenderer.getImage(GameRenderer.IMG_LOGO);
                break;
        }
        // Each splash is drawn for nine frames: frameCounter is 1 to 9 while the logo is centred
        // on white at (88, 104), and on the tenth call a simulated KEY_0 press advances the screen
        // as a real key would.
        if (++frameCounter < 10) {
            fillBackground(g, 0xFFFFFF);
            g.drawImage(logoImage, 88, 104, 1 | 2);
        } else {
            keyPressed(KEY_0);
        }
    }

    /**
     * Save errors are swallowed; the state always becomes STATE_MAIN_MENU afterwards.
     */
    public void saveAndReturn() {
        try {
            saveRecord();
        } catch (Exception exception) {
        }
        setState(STATE_MAIN_MENU);
    }

    /**
     * Walks the player in direction dir with the walk animation while the camera follows it, then
     * makes it stand and enters STATE_MISSION_RUN once frameCounter passes maxFrames; with 20,
     * that happens on the 21st call.
     */
    private void drawActorSequence(Graphics g, byte dir, int maxFrames) {
        world.player.direction = dir;
        if (world.player.state != Actor.TAG_WALK) {
            world.player.setState(Actor.TAG_WALK);
        }
        world.player.animate();
        world.camera.followTarget(world.player.posX, world.player.posY, world.player);
        world.drawWorld(g, true);
        if (++frameCounter > maxFrames) {
            world.player.setState(Actor.TAG_STAND);
            setState(STATE_MISSION_RUN);
        }
    }

    /**
     * Four-phase intro driven by animSlots[2]. Each phase is timed by frameCounter and resets it
     * on exit, and the last phase switches to the main menu.
     */
    public void animateTransition(int x, int y) {
        switch (animSlots[2]) {
            case 0:
                // Slides image 51 in at 16 px per frame, so -176 reaches 0 after 11 frames; the
                // phase lasts 20 frames.
                if (animSlots[0] < 0) {
                    animSlots[0] += 16;
                }
                GameRenderer.queueImage(51, animSlots[0], animSlots[1] + 30, 20, (byte) 0, 1);
                if (++frameCounter == 20) {
                    animSlots[2] = 1;
                    frameCounter = 0;
                }
                break;
            case 1:
                // Phase 1 runs for frames 0 to 19: one filled band grows down from the top to
                // frameCounter*208/20 px, and another rises from the bottom at 10 px per frame.
                if (frameCounter < 20) {
                    GameRenderer.queueImage(51, x, animSlots[1] + 30, 20, (byte) 0, 1);
                    GameRenderer.queueFilledPrimitive((byte) 1, 0, 0, 176, frameCounter * 208 / 20, true, 20, 0, 200);
                    GameRenderer.queueFilledPrimitive((byte) 1, Camera.viewX, Camera.viewY + 208 - 10 * frameCounter, 176, 220, true, 20, 0, 201);
                    if (frameCounter == 19) {
                        animSlots[2] = 2;
                        frameCounter = 0;
                        return;
                    }
                }
                ++frameCounter;
                break;
            case 2:
                GameRenderer.queueImage(52, x, animSlots[1] + 30, 20, (byte) 0, 1);
                if (frameCounter < 15) {
                    // Phase 2 opens two bands from the centre. Each is 88-(frameCounter-1)*6 wide,
                    // which is 94 px at frame 0 and 10 px at frame 14; the phase ends at frame 30.
                    GameRenderer.queueFilledPrimitive((byte) 1, Camera.viewX, Camera.viewY, 88 - (frameCounter - 1) * 6, 220, true, 20, 0, 200);
                    GameRenderer.queueFilledPrimitive((byte) 1, Camera.viewX + 88 + (frameCounter - 1) * 6, Camera.viewY, 88 - (frameCounter - 1) * 6, 220, true, 20, 0, 201);
                }
                if (++frameCounter == 30) {
                    animSlots[2] = 3;
                    frameCounter = 0;
                }
                break;
            case 3: {
                int row;
                GameRenderer.queueImage(53, 0, animSlots[1] + 30, 20, (byte) 0, 1);
                // Phase 3 covers the screen with 24 px tiles, 9 rows by 9 columns, with odd rows
                // shifted by half a tile. Each tile narrows by 2 px per frame about its centre
                // until it vanishes at frame 12.
                int n3 = 24;
                if (frameCounter <= n3 / 2) {
                    for (row = 0; row < 208 / n3 + 1; ++row) {
                        for (int col = 0; col < 176 / n3 + 2; ++col) {
                            GameRenderer.queueFilledPrimitive((byte) 1, x + col * n3 - row % 2 * n3 / 2 + frameCounter, y + row * n3, n3 - frameCounter * 2, n3, true, 20, 0, 200);
                        }
                    }
                }
                if (++frameCounter == 30) {
                    animSlots[2] = 4;
                    frameCounter = 0;
                    // After 30 frames the intro hands over to STATE_MAIN_MENU, the main menu.
                    setState(STATE_MAIN_MENU);
                }
                break;
            }
        }
    }

    /**
     * Runs the scripted entry for the mission number in stage. Mission 0 plays a three-step
     * sequence and missions 1 to 5 walk the player through drawActorSequence; any other value
     * draws nothing and stays in STATE_ENTRY.
     */
    public void drawStage(Graphics g, int stage) {
        switch (stage) {
            case 0:
                switch (stageStep) {
                    case 0:
                        // Step 0 lasts 21 frames. The camera is reset only on the first of them,
                        // which relies on drawSpinTransition having zeroed stepTimer.
                        if (stepTimer == 0) {
                            this.world.camera.resetPosition();
                        }
                        this.world.player.direction = 2;
                        this.world.player.hitWidth = 70;
                        this.world.player.baseY -= 2;
                        this.world.player.posY -= 2;
                        this.world.player.moveTo(this.world.player.posX - 15, this.world.player.posY + 35);
                        this.world.player.setBounds(this.world.player.posX, this.world.player.posY, 70, 200, 2);

                        this.world.drawWorld(g, false);
                        if (++stepTimer > 20) {
                            stageStep = 1;
                            // The walk target is 15 px left of and 35 px below where step 0 left
                            // the player.
                            targetX = this.world.player.posX - 15;
                            targetY = this.world.player.posY + 35;
                            stepTimer = 0;
                        }
                        break;
                    case 1:
                        if (this.world.player.state != Actor.TAG_WALK) {
                            this.world.player.setState(Actor.TAG_WALK);
                        }
                        this.world.player.animate();
                        this.world.player.moveTo(targetX, targetY);

                        this.world.drawWorld(g, true);
                        // Step 1 walks toward the target for 10 frames and then makes the player
                        // stand.
                        if (++stepTimer == 10) {
                            this.world.player.setState(Actor.TAG_STAND);
                            stepTimer = 0;
                            stageStep = 2;
                        }
                        break;
                    case 2:
                        if (stepTimer == 0) {
                            // Three effects are spawned around the target, only on the first frame
                            // of step 2; the step lasts 6 frames before play begins.
                            this.world.spawnEffect(targetX + 10, targetY - 40, (byte) 0, 0, 10, 8, 16, 0, 10, 10, 1, this.world.effects);
                            this.world.spawnEffect(targetX + 30, targetY - 60, (byte) 0, 0, 10, 8, 16, 0, 10, 10, 1, this.world.effects);
                            this.world.spawnEffect(targetX + 50, targetY - 40, (byte) 0, 0, 10, 8, 16, 0, 10, 10, 1, this.world.effects);
                        }
                        this.world.player.animate();
                        this.world.player.moveTo(targetX, targetY);
                        this.world.drawWorld(g, true);
                        if (++stepTimer == 6) {
                            setState(STATE_MISSION_RUN);
                            stepTimer = 0;
                        }
                        break;
                    default:
                        break;
                }
                // The camera is updated and clamped after every step of mission 0's script.
                this.world.camera.updateView();
                this.world.camera.clampView();
                break;
            case 1:
            case 2:
                this.world.camera.followTarget(this.world.player.posX, this.world.player.posY, this.world.player);
                // Direction and walk length by mission: missions 1 and 2 use direction 4 for 20
                // frames, 3 and 5 use direction 2 for 20 frames, and 4 uses direction 6 for 5
                // frames.
                this.drawActorSequence(g, (byte) 4, 20);
                break;
            case 3:
            case 5:
                this.world.camera.followTarget(this.world.player.posX, this.world.player.posY, this.world.player);
                this.drawActorSequence(g, (byte) 2, 20);
                break;
            case 4:
                this.world.camera.followTarget(this.world.player.posX, this.world.player.posY, this.world.player);
                this.drawActorSequence(g, (byte) 6, 5);
                break;
        }
    }

    public void tick() {
    }

    /**
     * The calls to AudioPlayer.stop elsewhere in this class are not gated by the mute flag.
     */
    public static void playSound(int sound) {
        if (sfxMuted) {
            return;
        }
        AudioPlayer.play(sound);
    }

    protected void paint(Graphics g) {
        // One draw method runs for the current state on each paint; flushSprites then draws
        // whatever was queued.
        switch (currentState) {
            case STATE_SPLASH_A:
                drawLogo(g, STATE_SPLASH_A);
                break;
            case STATE_SPLASH_B:
                drawLogo(g, STATE_SPLASH_B);
                break;
            case STATE_SPLASH_C:
                drawLogo(g, STATE_SPLASH_C);
                break;
            case STATE_INTRO:
                fillBackground(g, 0);
                animateTransition(0, 0);
                break;
            case STATE_LOADING: {
                drawLoadingScreen(g, Camera.viewX, Camera.viewY);
                break;
            }
            case STATE_MAIN_MENU:
                fillBackground(g, 0);
                drawMainMenu(0, 0, g);
                animSlots = new short[]{-176, 0, 0};
                break;
            case STATE_GAME_MENU:
                drawPauseMenu(g, Camera.viewX, Camera.viewY);
                break;
            case STATE_SOUND_SETTINGS: {
                fillBackground(g, 0);
                drawSoundSettings(g, Camera.viewX, Camera.viewY);
                break;
            }
            case STATE_HELP:
                fillBackground(g, 0);
                drawHelpScreen(g);
                break;
            case STATE_ABOUT:
                fillBackground(g, 0);
                drawAboutScreen(g);
                break;
            case STATE_MISSION_RUN:
                // Mission logic advances here, once per paint.
                world.tickMission();
                world.drawWorld(g, true);
                // Only showNotify sets pauseTextVisible. This check turns the resumed state back
                // into STATE_PAUSED after one world frame has been drawn.
                if (pauseTextVisible) {
                    setState(STATE_PAUSED);
                }
                break;
            case STATE_PAUSED:
                // Draws only the pause text, with no background fill, and clears the flag set by
                // showNotify.
                g.setColor(0xFFFF00);
                g.drawString("暂  停", 88, 104, 16 | 1);
                pauseTextVisible = false;
                break;
            case STATE_DIALOG: {
                drawDialog(g, Camera.viewX, Camera.viewY);
                break;
            }
            case STATE_MISSION_CHOICE:
                world.tickMission();
                world.drawWorld(g, true);
                break;
            case STATE_LOAD_SPLASH:
                drawLogo(g, STATE_LOAD_SPLASH);
                break;
            case STATE_GAME_OVER:
                drawGameOver();
                break;
            case STATE_TRANSITION: {
                world.drawWorld(g, true);
                drawSpinTransition(g, Camera.viewX, Camera.viewY);
                break;
            }
            case STATE_WIPE:
                drawWipe(g);
                break;
            case STATE_ENTRY:
                drawStage(g, world.missionProgress);
                break;
            case STATE_WIN:
                fillBackground(g, 0);
                drawWinPicture();
                break;
            case STATE_SAVE:
                // saveAndReturn changes the state itself, so the save runs on a single paint.
                saveAndReturn();
                break;
        }
        flushSprites(g);
    }

    public void drawWinPicture() {
        Camera.setOrigin(0, 0);
        // The picture stays until frameCounter reaches 100. A key press can end it sooner:
        // keyPressed increments the same counter and leaves once it passes 20.
        GameRenderer.queueImage(90, 88, 104, 3, (byte) 0, 50);
        if (++frameCounter == 100) {
            setState(STATE_MAIN_MENU);
        }
    }

    /**
     * Mission briefing screen. Progress image 41 slides in over 17 frames:
     * x-176+frameCounter*176/17 gives x-166 on the first frame and x at frame 17. After that,
     * frameCounter stays at 17 and the bobbing image 63 appears.
     */
    private void drawLoadingScreen(Graphics g, int x, int y) {
        fillBackground(g, 0);
        drawMissionTitle(world.missionProgress, x, y);
        GameRenderer.queueImage(42, x, y, 20, (byte) 0, 5);
        if (++frameCounter > 17) {
            frameCounter = 17;
            GameRenderer.queueImage(63, x + 5, y + 208 - 10 + (GameMIDlet.frameTick % 6 > 5 ? -8 : -3 + GameMIDlet.frameTick % 5), 36, (byte) 0, 100);
        }
        GameRenderer.queueImage(41, x - 176 + frameCounter * 176 / 17, y + 177, 20, (byte) 0, 5);
        if (world.isStageDone(frameCounter)) {
            missionActive = false;
        }
        // Soft-left sets startRequested only when frameCounter is 17, so the mission cannot start
        // before the bar is full.
        if (startRequested) {
            setState(STATE_TRANSITION);
            startRequested = false;
        }
    }

    /**
     * mission must be 0 to 5. Any other value leaves missionName null and indexes outside
     * missionTitles.
     */
    public void drawMissionTitle(byte mission, int x, int y) {
        String missionName = null;

        switch (mission) {
            case 0:
                missionName = new String("任务一");
                break;
            case 1:
                missionName = new String("任务二");
                break;
            case 2:
                missionName = new String("任务三");
                break;
            case 3:
                missionName = new String("任务四");
                break;
            case 4:
                missionName = new String("任务五");
                break;
            case 5:
                missionName = new String("任务六");
                break;
        }

        GameRenderer.queueText((byte) 4, missionName, x + 88 + 1, y + 20, 0x11, 0xF0F0FF, 111);
        for (int i = 0; i < missionTitles[mission].length; i++) {
            GameRenderer.queueText((byte) 4, missionTitles[mission][i], x + 88, 50 + (i * 20) + y, 0x11, 0xF0F0FF, 111);
        }
    }

    public void drawPortrait(int x, int y, int type, int variant) {
        int imageID = 0;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                switch (variant) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        if (variant % 2 == 0) {
                            imageID = 22;
                            GameRenderer.queueImage(imageID, x, y, 36, (byte) 0, 3000);
                            return;
                        }
                        imageID = 21;
                        GameRenderer.queueImage(imageID, x, y, 36, (byte) 0, 3000);
                        return;
                    }
                }
                GameRenderer.queueImage(imageID, x, y, 36, (byte) 0, 3000);
                return;
            }
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                imageID = 91;
                break;
            }
        }
        GameRenderer.queueImage(imageID, x, y, 36, (byte) 0, 3000);
    }

    // Typewriter dialog: reveals one character every other frame, two lines per page.
    public void drawDialog(Graphics g, int x, int y) {
        // During the slide-in, frameCounter runs from 1 to 5, moving the portrait from x+131 to
        // x+111 in 5 px steps; from frame 5 on, the settled portrait below is drawn at x+111.
        if (frameCounter < 5) {
            ++frameCounter;
            drawDialogBox(g, x, y);
            drawPortrait(x - frameCounter * 5 + 25 + (176 - 65), y + (208 - 57), dialogIndex, dialogLine);
        } else if (skipRequested) {
            // A skip on the last row of the last line closes the dialog. On the last row of an
            // earlier line, it moves to the next line and restarts the slide-in. Otherwise it
            // jumps to the next two rows, which then type in from their start.
            if (lineFinished) {
                endDialog();
                lineFinished = false;
                skipRequested = false;
                return;
            }
            if (pageAdvance) {
                ++dialogLine;
                charOffset = 0;
                typeTick = 0;
                revealedChars = 0;
                pageAdvance = false;
                frameCounter = 0;
            } else {
                charOffset += 2;
                revealedChars = charOffset * CHARS_PER_LINE;
            }
            skipRequested = false;
        }
        drawDialogBox(g, x, y);
        if (frameCounter >= 5) {
            drawPortrait(x + (176 - 65), y + (208 - 57), dialogIndex, dialogLine);
        }
        Font font = LARGE_FONT;
        // dialogIndex must index dialogTexts (0 to 10) and dialogLine must be within that entry,
        // or the lookups here throw.
        int n = dialogTexts[dialogIndex][dialogLine].length();
        // Width of eight LARGE_FONT glyphs; (176-n2)>>>1 is the left margin that centres the text
        // block.
        int n2 = font.charWidth('\u5b57') * CHARS_PER_LINE;
        g.setFont(font);
        byte b = charOffset;
        // Adds one character every second frame, up to the end of the two visible rows or of the
        // line; with charOffset 2 and a 38-character line, the limit is min(32, 38) = 32.
        if (revealedChars < Math.min((charOffset + 2) * CHARS_PER_LINE, n) && ++typeTick % 2 == 1) {
            ++revealedChars;
        }
        for (int i = 0; i < 2; ++i) {
            // The line needs ceil(n/8) rows, and reaching the last row sets the end flag before
            // the reveal check, so a skip ends or advances even while that row is still typing. A
            // 38-character line needs 5 rows, so the flag is set when charOffset is 4.
            if (b >= (n + CHARS_PER_LINE - 1) / CHARS_PER_LINE - 1) {
                if (dialogLine < dialogTexts[dialogIndex].length - 1) {
                    pageAdvance = true;
                } else {
                    lineFinished = true;
                }
            }
            // Stops at the first row with nothing revealed yet, so the second row appears only
            // after the first is complete.
            if (revealedChars < b * CHARS_PER_LINE) {
                return;
            }
            // The two rows are drawn at y+158 and y+181, each from b*8 up to the revealed count or
            // the end of the row.
            GameRenderer.queueText((byte) 4, dialogTexts[dialogIndex][dialogLine].substring(b * CHARS_PER_LINE, Math.min((b + 1) * CHARS_PER_LINE, revealedChars)), x + (176 - n2 >>> 1), y + 208 - 50 + i * 23, 20, 0, 1003);
            ++b;
        }
    }

    /**
     * Dialogs 0 to 5 lead to STATE_LOADING, and 6 to 14 return to STATE_MISSION_RUN. Any other
     * index changes neither the state nor transitioning.
     */
    public void endDialog() {
        switch (dialogIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                transitioning = false;
                setState(STATE_LOADING);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                transitioning = false;
                setState(STATE_MISSION_RUN);
                break;
        }
    }

    /**
     * Closes in from all four edges for 24 frames. The side bars grow 4 px per frame to 92 px each
     * at frame 23, and the top and bottom bars grow 5 px per frame to 115 px, so the 176 by 208
     * screen is fully covered before the outcome is chosen.
     */
    private void drawWipe(Graphics g) {
        Camera.setOrigin(0, 0);
        if (frameCounter < 24) {
            GameRenderer.queueFilledPrimitive((byte) 1, Camera.viewX, Camera.viewY, frameCounter * 4, 208, true, 16 | 4, 0, 2000);
            GameRenderer.queueFilledPrimitive((byte) 1, Camera.viewX + 176 - frameCounter * 4, Camera.viewY, frameCounter * 4, 208, true, 16 | 4, 0, 2000);
            GameRenderer.queueFilledPrimitive((byte) 1, Camera.viewX, Camera.viewY, 176, 5 * frameCounter, true, 16 | 4, 0, 2000);
            GameRenderer.queueFilledPrimitive((byte) 1, Camera.viewX, Camera.viewY + 208 - 5 * frameCounter, 176, 5 * frameCounter, true, 16 | 4, 0, 2000);
            ++frameCounter;
            return;
        }
        // -1 leads to the win picture, a dead player to the continue choice (STATE_GAME_OVER),
        // and otherwise the current mission restarts.
        if (world.missionProgress == -1) {
            world.missionProgress = 0;
            setState(STATE_WIN);
        } else if (world.player.health <= 0) {
            setState(STATE_GAME_OVER);
        } else {
            world.startMission(world.missionProgress);
        }
    }

    private void drawSpinTransition(Graphics g, int x, int y) {
        if (frameCounter < 10) {
            for (int i = 0; i < 4; ++i) {
                // For ten frames, draws four shapes centred on the screen, started 90 apart, whose
                // sixth argument falls from 90 by 9 per frame. After that, it zeroes the
                // entry-script fields so drawStage starts from step 0.
                GameRenderer.queueShape((byte) 2, x - 150 + 88, y - 150 + 104, 300, 300, 90 * i, (10 - frameCounter) * 9, true, 20, 0, 3000);
            }
            ++frameCounter;
            return;
        }
        fadeCounter = 0;
        spinCounter = 0;
        stageStep = 0;
        stepTimer = 0;
        targetX = 0;
        targetY = 0;
        setState(STATE_ENTRY);
    }

    public void onResume() {
    }

    private void drawAboutScreen(Graphics g) {
        GameRenderer.queueText((byte) 4, "关      于", 88, 20, 16 | 1, 0xFFFFFF, 1);
        g.setFont(SMALL_FONT);
        for (int i = 0; i < aboutLines.length; ++i) {
            GameRenderer.queueText((byte) 4, aboutLines[i], 88, 45 + i * 20, 16 | 1, 0xFFFFFF, 1);
        }
    }

    private void drawHelpScreen(Graphics g) {
        int n = 6;
        maxHelpPage = (helpLines.length - 1) / n + 1;
        if (frameCounter >= maxHelpPage || frameCounter < 0) {
            frameCounter = (frameCounter + maxHelpPage) % maxHelpPage;
        }
        int n2 = frameCounter * n;

        GameRenderer.queueText((byte) 4, "游戏帮助", 89 + Camera.viewX, 30 + Camera.viewY, 0x11, 0xF0F0FF, 111);
        for (int i = 0; i < n && n2 + i < helpLines.length; ++i) {
            GameRenderer.queueText((byte) 4, helpLines[n2 + i], Camera.viewX + 88, 55 + i * 20 + Camera.viewY, 0x11, 0xF0F0FF, 111);
        }
        // "<<" is anchored TOP|RIGHT at x 87 and ">>" TOP|LEFT at x 89, so they sit on either side
        // of the centre; each appears only when there is a page in that direction.
        if (frameCounter != 0) {
            GameRenderer.queueText((byte) 4, "<<", 87 + Camera.viewX, 174 + Camera.viewY, 0x18, 0xF0F0FF, 111);
        }
        if (frameCounter != maxHelpPage - 1) {
            GameRenderer.queueText((byte) 4, ">>", 89 + Camera.viewX, 174 + Camera.viewY, 0x14, 0xF0F0FF, 111);
        }
    }

    public void keyPressed(int key) {
        switch (currentState) {
            // Any key skips a splash, releasing its image before moving on.
            case STATE_SPLASH_A:
                GameRenderer.clearImage(GameRenderer.IMG_MONTERNET);
                setState(STATE_SPLASH_B);
                break;
            case STATE_SPLASH_B:
                GameRenderer.clearImage(GameRenderer.IMG_SP);
                setState(STATE_SPLASH_C);
                break;
            case STATE_SPLASH_C:
                GameRenderer.clearImage(GameRenderer.IMG_CP);
                setState(STATE_LOAD_SPLASH);
                break;
            case STATE_LOADING:
                switch (key) {
                    case KEY_SOFT_LEFT:
                        if (frameCounter == 17) {
                            startRequested = true;
                        }
                        break;
                }
                break;
            case STATE_MAIN_MENU: {
                // Keys are ignored for the first five frames after the menu opens, and selecting
                // needs more than seven frames; both counts start from setState's zero.
                if (frameCounter < 5) {
                    return;
                }
                switch (key) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        if (frameCounter > 7) {
                            actionPending = true;
                        }
                        break;
                    case KEY_DOWN:
                        // The main menu clamps the cursor at items 0 and 5, while the game menu
                        // below wraps it between 0 and 4.
                        if (menuCursor < 5) {
                            ++menuCursor;
                            break;
                        }
                        break;
                    case KEY_UP:
                        if (menuCursor > 0) {
                            --menuCursor;
                            break;
                        }
                        break;
                }
                break;
            }
            case STATE_GAME_MENU:
                switch (key) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        // The !actionPending check and the reset of frameCounter mean a second
                        // press cannot queue another action until eight more frames have passed.
                        if (frameCounter > 7 && !actionPending) {
                            frameCounter = 0;
                            actionPending = true;
                        }
                        break;
                    case KEY_DOWN:
                        if (menuCursor < 4) {
                            ++menuCursor;
                        } else {
                            menuCursor = 0;
                        }
                        break;
                    case KEY_UP:
                        if (menuCursor > 0) {
                            --menuCursor;
                        } else {
                            menuCursor = 4;
                        }
                        break;
                }
                break;
            case STATE_SOUND_SETTINGS:
                switch (key) {
                    case KEY_SOFT_RIGHT:
                        // Returning to the main menu replays sound 4, which stopped when this
                        // screen opened; returning to the game menu starts no sound.
                        if (previousState == STATE_MAIN_MENU) {
                            playSound(4);
                        }
                        setState(previousState);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        switch (frameCounter) {
                            case 0:
                                sfxMuted = false;
                                break;
                            case 1:
                                sfxMuted = true;
                                break;
                        }
                        // The mute choice is stored before playSound is called, so choosing sound
                        // off keeps the menu silent.
                        if (previousState == STATE_MAIN_MENU) {
                            playSound(4);
                        }
                        setState(previousState);
                        break;
                    case KEY_DOWN:
                        // Here frameCounter is the highlighted option, wrapping between 0 and 1.
                        if (frameCounter < 1) {
                            ++frameCounter;
                            break;
                        }
                        frameCounter = 0;
                        break;
                    case KEY_UP:
                        if (frameCounter > 0) {
                            --frameCounter;
                            break;
                        }
                        frameCounter = 1;
                        break;
                }
                break;
            case STATE_HELP:
                switch (key) {
                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        frameCounter = 0;
                        setState(previousState);
                        break;
                    case KEY_LEFT:
                        // Paging clamps at the first and last page; maxHelpPage comes from the
                        // latest drawHelpScreen call.
                        if (frameCounter > 0) {
                            --frameCounter;
                        }
                        break;
                    case KEY_RIGHT:
                        if (frameCounter < maxHelpPage - 1) {
                            ++frameCounter;
                        }
                        break;
                }
                break;
            case STATE_ABOUT:
                switch (key) {
                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        setState(previousState);
                        break;
                }
                break;
            case STATE_MISSION_RUN:
                // The world sees every key first, including the soft keys that then pause the game
                // or open the game menu.
                world.handleKey(key);
                switch (key) {
                    case KEY_SOFT_RIGHT:
                        setState(STATE_PAUSED);
                        break;
                    case KEY_SOFT_LEFT:
                        setState(STATE_GAME_MENU);
                        break;
                }
                break;
            case STATE_PAUSED:
                switch (key) {
                    // Only soft-right resumes from the pause screen.
                    case KEY_SOFT_RIGHT:
                        setState(STATE_MISSION_RUN);
                        break;
                }
                break;
            case STATE_DIALOG:
                switch (key) {
                    case KEY_5:
                    case KEY_FIRE:
                        skipRequested = true;
                        break;
                }
                break;
            case STATE_MISSION_CHOICE:
                world.handleMenuKey(key);
                break;
            case STATE_LOAD_SPLASH:
                GameRenderer.clearImage(GameRenderer.IMG_LOGO);
                setState(STATE_INTRO);
                // Leaving the splash chain starts sound 4 for the intro and the menu.
                playSound(4);
                break;
            case STATE_GAME_OVER:
                switch (key) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                        // Option 0 restarts with STATE_LOADING and option 1 goes to the main
                        // menu; left and right wrap between the two.
                        switch (frameCounter) {
                            case 0:
                                setState(STATE_LOADING);
                                break;
                            case 1:
                                setState(STATE_MAIN_MENU);
                                break;
                        }
                        frameCounter = 0;
                        break;
                    case KEY_RIGHT:
                        if (frameCounter < 1) {
                            ++frameCounter;
                            break;
                        }
                        frameCounter = 0;
                        break;
                    case KEY_LEFT:
                        if (frameCounter > 0) {
                            --frameCounter;
                            break;
                        }
                        frameCounter = 1;
                        break;
                }
                break;
            case STATE_WIN:
                // A key press advances the same counter that drawWinPicture uses, so a key after
                // frame 20 returns to the main menu early.
                if (++frameCounter > 20) {
                    setState(STATE_MAIN_MENU);
                }
                break;
        }
    }

    public void keyReleased(int key) {
        // Key release is forwarded to the world only during play.
        if (currentState == STATE_MISSION_RUN) {
            world.onKeyReleased();
        }
    }

    public void drawGameOver() {
        Camera.setOrigin(0, 0);
        GameRenderer.queueImage(54, SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 3, (byte) 0, 5);
        // The cursor moves 54 px per option.
        GameRenderer.queueImage(0, 24 + frameCounter * 54, 119, 20, (byte) 0, 5);
    }

    public void drawDialogBox(Graphics g, int x, int y) {
        GameRenderer.queueImage(13, x, y, 20, (byte) 0, 1002);
    }

    /**
     * Draws the queue in depth order, then empties it by zeroing recordCount, so the next frame
     * queues from the start.
     */
    private void flushSprites(Graphics g) {
        sortSprites();
        for (int i = 0; i < GameRenderer.recordCount; ++i) {
            GameRenderer.drawEntry(g, GameRenderer.writeHistory[i]);
        }
        GameRenderer.recordCount = 0;
    }

    // Insertion sort of the queued draw entries by depth.
    private void sortSprites() {
        // The strict < comparisons keep entries of equal depth in queue order, so of two such
        // entries the one queued later is drawn on top. For example, depths [5, 1, 5] become [1,
        // 5, 5], with the two 5s still in their original order.
        for (int i = 1; i < GameRenderer.recordCount; ++i) {
            if (GameRenderer.zorders[GameRenderer.writeHistory[i]] < GameRenderer.zorders[GameRenderer.writeHistory[i - 1]]) {
                int n = GameRenderer.writeHistory[i];
                int j = i - 1;
                do {
                    GameRenderer.writeHistory[j + 1] = GameRenderer.writeHistory[j];
                } while (--j >= 0 && GameRenderer.zorders[n] < GameRenderer.zorders[GameRenderer.writeHistory[j]]);
                GameRenderer.writeHistory[j + 1] = n;
            }
        }
    }

    public void showNotify() {
        // Returning to the app in STATE_PAUSED briefly enters STATE_MISSION_RUN with
        // pauseTextVisible set. The next paint draws one world frame and returns to STATE_PAUSED,
        // so the world is redrawn once before the pause text comes back.
        if (currentState == STATE_PAUSED) {
            setState(STATE_MISSION_RUN);
            pauseTextVisible = true;
            this.repaint();
        }
    }

    public void hideNotify() {
        // Losing the display during play pauses the game; every other state is left as it is.
        if (currentState == STATE_MISSION_RUN) {
            setState(STATE_PAUSED);
            this.repaint();
        }
    }

    public void deleteRecords() {
        try {
            // Any failure, including a missing store on the first save, only prints a stack trace.
            RecordStore.deleteRecordStore("kbz");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void openStore() {
        try {
            // On failure, recordStore keeps its previous value, so the later calls on it throw,
            // and saveAndReturn or loadProgress catch the exception.
            this.recordStore = RecordStore.openRecordStore("kbz", true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void saveRecord() throws Exception {
        // When the delete succeeds, the recreated store holds a single record with ID 1, the ID
        // that loadProgress reads.
        deleteRecords();
        openStore();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        // The byte missionProgress is widened to a two-byte short; loadProgress casts it back to a
        // byte.
        dataStream.writeShort(world.missionProgress);
        byte[] dataArr = byteStream.toByteArray();
        byteStream.close();
        dataStream.close();
        recordStore.addRecord(dataArr, 0, dataArr.length);
        recordStore.closeRecordStore();
    }

    /**
     * Returns false, leaving missionProgress unchanged, if the store or record 1 cannot be read.
     * The main-menu caller ignores the result and enters STATE_LOADING either way.
     */
    public boolean loadProgress() {
        this.openStore();
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordStore.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);
            // readShort reads the two bytes written by saveRecord, and the cast keeps the low
            // byte, so a saved -1 comes back as -1.
            world.missionProgress = (byte) dataStream.readShort();
            byteStream.close();
            dataStream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception exception) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception2) {
            }
            exception.printStackTrace();
            return false;
        }
    }
}
