/*
 * Runs the game as one full-screen canvas: start() launches a thread whose run() loop performs any
 * pending load, repaints, and then waits out the rest of a 55 ms frame. paint() dispatches on the
 * shared gameState, stepping from splash (7) to logo (3) to music prompt (4) to the dialog screen
 * (0), and drawing the world for play (1) and the in-game menu (2), with separate pause and
 * loading screens. Key and touch input are turned into action codes and routed by handleAction to
 * whichever screen owns input. Input handlers only set gameState and the static loading flag; the
 * game thread then runs loadGame or returnToTitle, which clears loading when finished.
 */
package unnamed;

import java.util.Random;

import app.resource.ObjectList;
import app.resource.ResourceLoader;
import app.resource.SpriteBank;
import app.resource.TileMap;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Both the canvas that draws each frame and the Runnable for the game thread. Most state is static
 * and read directly by other classes, while the camera, menu sub-screen, timers and intro images
 * belong to the instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // Core
    private static long fpsWindowStart;
    /**
     * frameStart is taken at the top of every run() pass and fpsWindowStart at the start of each
     * one-second counting window; both are written only by the game thread.
     */
    private static long frameStart;
    /**
     * run() yields until this many milliseconds have passed since frameStart. A pass that already
     * took longer goes straight on, so slow frames lower the rate below about 18 per second rather
     * than being cut short.
     */
    private static long frameIntervalMs = 55L;   // ~18 fps

    /**
     * The only condition of the run() loop; start() sets it before launching the thread, and the
     * loop ends at the next pass after it turns false.
     */
    public static boolean running = true;
    /**
     * Non-null once started, so start() launches at most one game thread; nothing here sets it
     * back to null, so a second start() does nothing.
     */
    private static Thread gameThread;
    /**
     * Number of loop passes counted so far in the current one-second window; run() sets it back to
     * zero when the window rolls over.
     */
    private static int fpsCount;
    /**
     * Handshake between input and the game thread: handlers set it together with the target
     * gameState, run() then calls loadGame for state 1 or returnToTitle otherwise, and each of
     * those clears it at the end. While it is true paint shows the loading screen unless paused,
     * and the key handlers return early.
     */
    public static boolean loading = false;
    /**
     * Percent shown on the loading screen. loadObject adds 2 per sprite set and both loaders set
     * it to 100 when done; paint clamps anything above 100 before printing it.
     */
    public static byte loadProgress = 0;

    // Game state
    public static byte gameState = 7;  // 0=dialog screen, 1=game, 2=menu, 3=logo, 4=music prompt, 5=paused, 7=splash
    /**
     * windowPanel, messageBox and statusBar are created together by loadGame the first time
     * windowPanel is null; returnToTitle nulls windowPanel, so the next session builds a new trio.
     */
    public static ShopScreen windowPanel;
    /**
     * A null hero marks that no session is running: loadGame then starts a new game on its first
     * stage, and returnToTitle sets it back to null when tearing the session down.
     */
    public static Hero hero;
    public static Dialog messageBox;
    /**
     * objectList, actorList and effectList are filled by TileMap.loadObjects in loadMap; together
     * with the ActorList fields below they are rebuilt by every loadGame and nulled between
     * stages.
     */
    public static ObjectList objectList;
    public static ActorList actorList;
    public static ObjectList effectList;
    /**
     * Holds the TileMap built by loadMap; paint scrolls and draws the map through the static
     * TileMap methods instead of this reference.
     */
    public static TileMap tileMap;
    /**
     * Fixed-capacity lists allocated in loadGame: bottom 40, overlay 20, drop 20 and shadow 10
     * slots. paint draws the drop list first, overlays after the actors, then shadows, effects and
     * the bottom list above the camera layer.
     */
    public static ActorList bottomList;
    public static ActorList overlayList;
    public static ActorList dropList;
    public static ActorList shadowList;
    public static StatusBar statusBar;
    /**
     * Created once per session by loadGame and disposed by returnToTitle; paint ticks its script
     * engine and draws its bubble on every game frame.
     */
    public static NpcScriptController scriptController;
    /**
     * Exists only from returnToTitle until the next loadGame, which releases its images and nulls
     * it before loading a stage.
     */
    public static MenuScreen menuScreen;

    // Fonts
    public static Font monoFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Camera
    public NpcDrawer camera = new NpcDrawer(8, 15, 240, 320, this);

    // Object index
    public byte objectIndex = 0;

    // Menu
    public static byte menuIndex = 0;
    /**
     * Sub-screen of the in-game menu (gameState 2): 0 main list, 1 page list, 2 to 6 text pages, 7
     * save slots, 8 overwrite confirmation, 9 exit confirmation. handleAction moves between them
     * and drawMenu draws the one selected.
     */
    public byte menuState = 0;
    /**
     * Cycles 0 to 3, advancing once per drawMenu call; drawTextWindow adds it to the page arrows'
     * x so they shift by up to 3 pixels.
     */
    public byte animFrame = 0;

    // Fonts
    static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Images
    private Image introImage;
    /**
     * Second logo image, loaded with introImage on the first frame of state 3 and dropped on
     * entering state 4.
     */
    private Image introImage2;

    // Timers
    private byte stateTimer = 0;
    /**
     * State to restore when pause (5) is dismissed with the -7 key. hideNotify records it only
     * when not already paused, so a second hide cannot store 5 here.
     */
    private byte previousState = -1;

    // Arrow
    public static Image arrowImage;
    /**
     * Advanced at the start of each load; paint shows loading text 208 plus Math.abs(tick) % 8, so
     * successive loads cycle through eight texts even after the byte wraps to negative values.
     */
    public byte tick;

    // Archives
    public static ArchiveStore saveStore;
    /**
     * Save slot under the cursor in the save menu, 0 or 1, matching the two archives set up in the
     * constructor; reset to 0 after a save or when the overwrite prompt is cancelled.
     */
    public static byte saveSlot = 0;
    /**
     * Configured in the constructor from GameHelper values; if it reports blocked the app exits
     * before the canvas is used.
     */
    public static Archive archive;
    /**
     * Second store with one archive; this class creates it but reads and writes save data only
     * through saveStore.
     */
    public static ArchiveStore secondaryStore;

    // Animation
    byte animCounter = 0;

    /**
     * Sets up everything needed before the first frame: screen size, the text table, the splash
     * image, font metrics, the save stores, the music setting and the archive. gameState starts at
     * 7, so the introImage loaded here is the first thing paint draws.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);

        // The screen size is fixed at 240 by 320 rather than read from the canvas; the layout code
        // and the map size derive from these values.
        GameHelper.screenWidth = 240;
        GameHelper.screenHeight = 320;
        // Must run before paint, since every screen draws its labels from GameHelper.texts.
        GameHelper.loadStrings("/word.dat");

        this.introImage = GameHelper.loadPackedImage("/duan.dat");

        // Width of one fixed wide character; layout code centres strings by multiplying their
        // length by it, e.g. a 4-character label with width 12 takes 48 pixels.
        GameHelper.charWidth = (byte) monoFont.charWidth('\u5927');
        GameHelper.lineHeight = (byte) monoFont.getHeight();

        // The line height is then fixed at 16 whatever the font reports, so the vertical layout
        // does not vary with the device font.
        GameHelper.lineHeight = 16;

        // The save store keeps two archives, one per save-menu slot; handleAction reads and writes
        // them through getArchiveRecord and setArchiveRecord.
        saveStore = new ArchiveStore("tieqiaosave");
        saveStore.setArchiveAmount((byte) 2, false);
        secondaryStore = new ArchiveStore("DDTQ");
        secondaryStore.setArchiveAmount((byte) 1, false);
        GameHelper.loadMusicSetting();
        archive = new Archive();
        archive.configure(
                GameHelper.deviceModel,
                GameHelper.tieQiaoKey + ".smc",
                GameHelper.tieQiaoKey + ".smt",
                GameHelper.stageCode,
                GameHelper.isFixedLayout,
                GameHelper.maxLevel,
                GameHelper.pendingCount,
                GameHelper.screenWidth,
                GameHelper.screenHeight);

        // A blocked archive ends the app from inside the constructor, before the game thread can
        // be started.
        if (archive.isBlocked()) {
            MIDACT.exitApp();
        }
    }

    /**
     * Draws one frame for the current gameState; it also advances the splash and logo timers,
     * polls hero input and ticks the script engine, so game time moves once per paint. Any
     * exception is printed and the rest of that frame is skipped.
     */
    public final void paint(Graphics g) {
        try {
            g.setFont(smallFont);
            // charWidth is measured again on every frame from the same font, keeping it current
            // for all layout below.
            GameHelper.charWidth = (byte) monoFont.charWidth('\u5927');
            g.setColor(0, 0, 0);
            // Clears the whole screen to black before any state draws.
            g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);

            // Pause screen: the centred message, e.g. 4 characters at width 12 on a 240 by 320
            // screen, lands at x (240 - 48) / 2 = 96 and y (320 - 16) / 2 = 152.
            if (gameState == 5) {
                String pauseText = GameHelper.texts[26];
                g.setColor(255, 255, 255);
                g.drawString(pauseText,
                        (short) ((GameHelper.screenWidth - pauseText.length() * GameHelper.charWidth) / 2),
                        (short) ((GameHelper.screenHeight - GameHelper.lineHeight) / 2),
                        0);
                // Resume label at the bottom right, two characters wide, inside the area
                // pointerPressed treats as the -7 soft key that ends the pause.
                g.drawString(GameHelper.texts[30],
                        (short) (GameHelper.screenWidth - 5 - GameHelper.charWidth * 2),
                        (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5),
                        0);
                // Pause and loading return here, before the clip reset at the end of paint.
                return;
            } else if (loading) {
                // Loading screen: a title, one tip text chosen by tick, split into pages that
                // follow load progress, and the percent at the bottom left.
                String loadText = GameHelper.texts[208 + Math.abs(tick) % 8];
                g.setColor(255, 255, 255);
                g.drawString(GameHelper.texts[32],
                        (GameHelper.screenWidth - GameHelper.charWidth * 3) / 2,
                        10,
                        0);
                // Lays the tip out in the box from (10, 35), 20 px narrower and 70 px shorter than
                // the screen, setting MenuScreen.pageCount for the checks below.
                MenuScreen.computePaging(loadText.length(), 10, 35,
                        GameHelper.screenWidth - 20, GameHelper.screenHeight - 70);
                // Turns progress into a page: with 3 pages each covers 100 / 3 = 33 percent, so 70
                // percent shows page 70 / 33 = 2. Once the last page is reached it is no longer
                // recomputed, and a one-page tip is held on page 0.
                if (MenuScreen.pageCount > 1 && MenuScreen.pageIndex < MenuScreen.pageCount - 1) {
                    int progressPerPage = 100 / MenuScreen.pageCount;
                    MenuScreen.pageIndex = (byte) (loadProgress / progressPerPage);
                } else if (MenuScreen.pageCount == 1) {
                    MenuScreen.pageIndex = 0;
                }
                // Clamps overshoot: jumping from page 1 straight to 100 percent with 3 pages gives
                // 100 / 33 = 3, which becomes page 2.
                if (MenuScreen.pageIndex > MenuScreen.pageCount - 1) {
                    MenuScreen.pageIndex = (byte) (MenuScreen.pageCount - 1);
                }
                MenuScreen.drawWrappedText(g, loadText, 1);
                if (loadProgress > 100) {
                    loadProgress = 100;
                }
                g.setColor(255, 255, 255);
                g.drawString(GameHelper.texts[33] + loadProgress + "%",
                        5,
                        GameHelper.screenHeight - GameHelper.lineHeight - 5,
                        0);
                return;
            } else if (gameState == 1 || gameState == 2) {
                // Hero input and map scroll are applied from paint, once per frame, before
                // anything is drawn, so this frame is drawn at the scrolled position.
                hero.handleKeyPress();
                TileMap.scroll();
                TileMap.paint(g);

                // Monster timers advance only on frames where NpcScriptController.commandDone is
                // true.
                if (NpcScriptController.commandDone) {
                    hero.updateMonsterTimers();
                }

                // Layer order, bottom to top: drops, the hero's placement cursor, the target
                // highlight, map objects, hero, actors, overlays, then the camera layer and the
                // shadow, effect and bottom lists, followed by the HUD pieces.
                dropList.drawAll(g);
                hero.paintPlacementCursor(g);
                drawTargetHighlight(g, actorList, hero.targetActor);
                objectList.draw(g, camera, false);
                hero.draw(g, camera, true);
                actorList.draw(g, camera, true);
                overlayList.draw(g, camera, true);

                camera.draw(g);

                shadowList.drawAll(g);
                effectList.drawAll(g);
                bottomList.drawAll(g);
                hero.paintFade(g);
                hero.paintMineMenu(g);
                windowPanel.paintShop(g);
                scriptController.drawBubble(g);


                // Mission info is painted only while an actor is targeted; -1 means no target.
                if (hero.targetActor != -1) {
                    actorList.paintMission(g, hero.targetActor);
                }

                // The status bar and message box are painted after the world, then the script
                // engine is ticked once for this frame.
                statusBar.paint(g);
                messageBox.paint(g);
                scriptController.scriptEngine.tick();

                // Drops the target once its actor is disabled, so the highlight and mission panel
                // stop from the next frame.
                if (hero.targetActor != -1 && actorList.isDisabled(hero.targetActor)) {
                    hero.targetActor = -1;
                }

                // In the menu state the menu panel is drawn over the world and the status bar is
                // painted a second time, so its message, such as the one set after saving, is not
                // hidden under the panel.
                if (gameState == 2) {
                    drawMenu(g);
                    statusBar.paint(g);
                }

                // painted is a one-shot flag: when the panel has drawn this frame, the soft-key
                // labels are drawn on the full-screen clip and the flag is cleared.
                if (windowPanel.painted) {
                    g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
                    GameHelper.drawSoftKeyLabels(g, 0, 0);
                    windowPanel.painted = false;
                }

                // A menuState of -1 means the panel's own menu is closed; while it is open,
                // handleAction also gives it all game input.
                if (windowPanel.menuState != -1) {
                    windowPanel.paintMenuScreen(g);
                }

                hero.paintGame(g);
                hero.updateAttackValue();
            } else if (gameState == 0) {
                // The dialog screen draws itself; its input goes to MenuScreen.handleKey.
                menuScreen.paint(g);
            } else if (gameState == 3) {
               // introImage is null here because the splash cleared it, so the logo pair is read
               // from its pack on the first logo frame only.
               if (this.introImage == null) {
                    ResourceLoader.open("logo.MID");
                    this.introImage = ResourceLoader.loadImage("logo1.png");
                    this.introImage2 = ResourceLoader.loadImage("logo2.png");
                    ResourceLoader.close();
                }

                // stateTimer was reset to 0 on leaving the splash; after 41 frames, about 2.3 s at
                // 55 ms, the music prompt follows. A key press sets it to 40 so the very next
                // frame moves on.
                stateTimer++;
                if (stateTimer > 40) {
                    gameState = 4;
                }

                // Centres the two images as a stack 15 px taller than both, then draws the second
                // 10 px below the first; e.g. heights 100 and 40 give y1 = (320 - 155) / 2 = 82
                // and y2 = 82 + 100 + 10 = 192.
                int x1 = (GameHelper.screenWidth - introImage.getWidth()) / 2;
                int y1 = (GameHelper.screenHeight - introImage.getHeight() - introImage2.getHeight() - 15) / 2;
                g.drawImage(introImage, x1, y1, 0);

                int x2 = (GameHelper.screenWidth - introImage2.getWidth()) / 2;
                int y2 = y1 + introImage.getHeight() + 10;
                g.drawImage(introImage2, x2, y2, 0);
            } else if (gameState == 4) {
               // Frees the logo images once the prompt is showing; the null check makes it happen
               // once.
               if (this.introImage != null) {
                    this.introImage = null;
                    this.introImage2 = null;
                }

                g.setColor(255, 255, 255);
                // Music prompt: a centred question with two soft-key labels; handleAction turns -6
                // into music on and -7 into music off.
                String promptText = GameHelper.texts[27];
                g.drawString(promptText,
                        (short) ((GameHelper.screenWidth - promptText.length() * GameHelper.charWidth) / 2),
                        (short) ((GameHelper.screenHeight - GameHelper.lineHeight) / 2),
                        0);
                g.drawString(GameHelper.texts[28],
                        5,
                        (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5),
                        0);
                // The right label is placed one character width in from the right margin.
                g.drawString(GameHelper.texts[29],
                        (short) (GameHelper.screenWidth - 5 - GameHelper.charWidth),
                        (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5),
                        0);
            } else if (gameState == 7) {
                // The splash background colour comes from config entries 5 to 7 as red, green and
                // blue; a non-numeric entry throws and is caught below, leaving the frame black.
                g.setColor(
                        Integer.parseInt(GameHelper.configValues[5]),
                        Integer.parseInt(GameHelper.configValues[6]),
                        Integer.parseInt(GameHelper.configValues[7]));
                g.fillRect(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);

                stateTimer++;
                g.drawImage(introImage,
                        (GameHelper.screenWidth - introImage.getWidth()) / 2,
                        (GameHelper.screenHeight - introImage.getHeight()) / 2,
                        0);

                // After 61 frames, about 3.4 s, the splash image is released and the logo state
                // begins with the timer back at 0. Input skips ahead by raising stateTimer in
                // handleAction.
                if (stateTimer > 60) {
                    this.introImage = null;
                    this.introImage2 = null;
                    stateTimer = 0;
                    gameState = 3;
                }
            }

            // Restores the full-screen clip for the states that did not return early, since
            // several draws above narrow it.
            g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        } catch (Exception e) {
            // Errors are only logged; the next repaint tries the frame again from the start.
            System.out.println("paint:" + e.toString());
        }
    }

    /**
     * Starts the game thread once; later calls while gameThread is set do nothing.
     */
    public final void start() { //启动线程
        try {
            if (gameThread == null) {
                gameThread = new Thread(this);
                running = true;
                gameThread.start();
            }
        } catch (Exception e) {
            System.out.println("start:" + e.toString());
        }
    }

    /**
     * Game loop on its own thread: loads run here, on this thread, while the input handlers only
     * set the flag that asks for them.
     */
    public final void run() {
        fpsWindowStart = System.currentTimeMillis();
        while (running) {
            frameStart = System.currentTimeMillis();

            // A pending load with gameState 1 loads a stage; any other state, such as the dialog
            // screen after the music prompt or after exiting, rebuilds the title through
            // returnToTitle.
            if (loading) {
                if (gameState == 1) {
                    loadGame();
                } else {
                    returnToTitle();
                }
            }

            // serviceRepaints waits until the requested paint has run, so each pass paints once
            // before the frame-time wait begins.
            repaint();
            serviceRepaints();

            // Busy-waits with yield until 55 ms have passed since frameStart.
            while (System.currentTimeMillis() - frameStart < frameIntervalMs) {
                Thread.yield();
            }

            // Closes the counting window once a second has passed.
            if (System.currentTimeMillis() - fpsWindowStart >= 1000L) {
                fpsCount = 0;
                fpsWindowStart = System.currentTimeMillis();
            } else {
                fpsCount++;
            }
        }
    }

    /**
     * Keeps the raw code for the keypad digits, # (35), * (42) and the two soft keys -6 and -7;
     * everything else becomes a MIDP game action such as UP 1, LEFT 2, RIGHT 5, DOWN 6 or FIRE 8,
     * or 0 when the key has none.
     */
    public final int translateKey(int keyCode) {
        if (keyCode == 48 || keyCode == 49 || keyCode == 50
                || keyCode == 51 || keyCode == 52 || keyCode == 53
                || keyCode == 54 || keyCode == 55 || keyCode == 56
                || keyCode == 57 || keyCode == 35 || keyCode == 42
                || keyCode == -6 || keyCode == -7) {  // digits, #, *, soft keys
            return keyCode;
        }
        return getGameAction(keyCode);
    }

    /**
     * Pause is handled before the loading check, so the -7 key can end a pause even during a load;
     * music is restarted only when no load is running.
     */
    public final void keyPressed(int keyCode) {
        int key = translateKey(keyCode);

        if (gameState == 5) {
            if (key == -7) {
                gameState = previousState;
                if (!loading) {
                    GameHelper.stopMidi();
                    GameHelper.reloadMusic();
                    GameHelper.playMusic();
                }
            }
            return;
        }

        if (loading) {
            return;
        }

        // Merges each direction with its keypad twin: 2 is up, 8 down, 4 left, 6 right and 5 fire,
        // e.g. '4' (52) gives action 2 just like the left key. Unlisted keys leave action 0, which
        // handleAction still receives.
        int action = 0;  // Default
        if (key == 1 || key == 50) {
            action = 1;  // Up
        } else if (key == 6 || key == 56) {
            action = 6;  // Down
        } else if (key == 2 || key == 52) {
            action = 2;  // Left
        } else if (key == 5 || key == 54) {
            action = 5;  // Right
        } else if (key == 8 || key == 53) {
            action = 8;  // Fire
        } else if (key == -6) {
            action = -6;
        } else if (key == -7) {
            action = -7;
        } else if (key == 48) {
            action = 48;  // 0
        } else if (key == 49) {
            action = 49;  // 1
        } else if (key == 51) {
            action = 51;  // 3
        } else if (key == 53) {
            action = 53;  // 5
        } else if (key == 55) {
            action = 55;  // 7
        } else if (key == 57) {
            action = 57;  // 9
        } else if (key == 42) {
            action = 42;  // *
        } else if (key == 35) {
            action = 35;  // #
        }

        handleAction(action);
    }

    /**
     * Sends the hero a stop code, 10 to 14, for the direction or fire key released; other keys
     * send 0. Unlike keyPressed there is no pause check, and releases are ignored during loading
     * or before a hero exists.
     */
    protected final void keyReleased(int keyCode) {
        int key = translateKey(keyCode);
        int releaseKey = 0;

        if (loading) {
            return;
        }

        if (key == 1 || key == 50) {
            releaseKey = 12;  // stop up
        } else if (key == 6 || key == 56) {
            releaseKey = 13;  // stop down
        } else if (key == 2 || key == 52) {
            releaseKey = 10;  // stop left
        } else if (key == 5 || key == 54) {
            releaseKey = 11;  // stop right
        } else if (key == 8 || key == 53) {
            releaseKey = 14;  // stop fire
        }

        if (hero != null) {
            hero.handleKey(releaseKey);
        }
    }

    /**
     * Touch input. In play, four small zones above the bottom edge act as keypad 7, 9, 1 and 3;
     * e.g. on a 320-high screen the '7' zone spans x 41 to 59 and y 289 to 306. The soft-key zones
     * are tested afterwards in every state, so a match there replaces the action.
     */
    protected final void pointerPressed(int x, int y) {
        int action = 0;

        if (gameState == 1) {
            if (x > 40 && y > GameHelper.screenHeight - 32
                    && x < 60 && y < GameHelper.screenHeight - 13) {
                action = 55;  // '7'
            } else if (x > 63 && y > GameHelper.screenHeight - 32
                    && x < 83 && y < GameHelper.screenHeight - 13) {
                action = 57;  // '9'
            } else if (x > 91 && y > GameHelper.screenHeight - 34
                    && x < 103 && y < GameHelper.screenHeight - 18) {
                action = 49;  // '1'
            } else if (x > 105 && y > GameHelper.screenHeight - 34
                    && x < 118 && y < GameHelper.screenHeight - 18) {
                action = 51;  // '3'
            }
        }

        // Left soft key: a box two characters wide from x 5 and one line high above the bottom
        // margin; with charWidth 12 and lineHeight 16 it covers x 6 to 30 and y 299 to 314. The
        // right zone mirrors it from the right edge.
        if (x > 5 && y < GameHelper.screenHeight - 5
                && x < 5 + (GameHelper.charWidth + 1) * 2
                && y > GameHelper.screenHeight - 5 - GameHelper.lineHeight - 1) {
            action = -6;
        } else if (x > GameHelper.screenWidth - 5 - (GameHelper.charWidth + 1) * 2
                && y < GameHelper.screenHeight - 5
                && x < GameHelper.screenWidth - 5
                && y > GameHelper.screenHeight - 5 - GameHelper.lineHeight - 1) {
            action = -7;
        }

        // A tap outside every zone still arrives as action 0.
        handleAction(action);
    }

    /**
     * Routes an action code to whichever screen owns input. The checks run in a fixed order:
     * pause, loading, a busy hero, then the current gameState; inside play, open panels and
     * messages come before the hero.
     */
    private void handleAction(int key) {
        // Repeats keyPressed's pause handling for the touch path, which has no pause check of its
        // own.
        if (gameState == 5) {
            if (key == -7) {  // Pause resume
                gameState = previousState;
                if (!loading) {
                    GameHelper.stopMidi();
                    GameHelper.reloadMusic();
                    GameHelper.playMusic();
                }
            }
            return;
        }

        if (loading) {
            return;
        }

        // While the hero is in an action and not ready for input, every action is dropped, in
        // menus as well as in play.
        if (hero != null && !hero.inputReady && hero.actionState != 0) {
            return;
        }

        // Splash skipping takes up to two presses: before frame 30 the first press only moves the
        // timer to 31; any press before frame 60 then sets 61, so the next paint counts past 60
        // and leaves the splash. Action 0 from empty taps is ignored.
        if (gameState == 7) {
            if (stateTimer < 30 && key != 0) {
                stateTimer = 31;
                return;
            }
            if (stateTimer < 60 && key != 0) {
                stateTimer = 61;
                return;
            }
        } else if (gameState == 3) {
            // Setting 40 makes the next paint's increment reach 41, which passes the check and
            // shows the music prompt.
            if (stateTimer < 40 && key != 0) {
                stateTimer = 40;
                return;
            }
        } else if (gameState == 4) {
            // Either answer stores the choice, restarts music through playMusic and asks for a
            // load in state 0, which run() serves with returnToTitle to build the dialog screen.
            if (key == -6) {  // Music on
                GameHelper.stopMidi();
                GameHelper.musicOn = true;
                GameHelper.playMusic();
                gameState = 0;
                loading = true;
            } else if (key == -7) {  // Music off
                GameHelper.stopMidi();
                GameHelper.musicOn = false;
                GameHelper.playMusic();
                gameState = 0;
                loading = true;
            }
            return;
        } else if (gameState == 6) {
            // Any key returns to the dialog screen with MenuScreen.state 1 and asks for a rebuild.
            if (key != 0) {
                gameState = 0;
                MenuScreen.state = 1;
                loading = true;
            }
            return;
        } else if (gameState == 0) {
            menuScreen.handleKey(key);
            return;
        } else if (gameState == 2) {  // Menu state
            // A status message open over the menu swallows the first key and is closed by it.
            if (key != 0 && statusBar.currentType != -1) {
                statusBar.currentType = -1;
                return;
            }

            switch (menuState) {
                case 0:  // Main menu
                    // The cursor is clamped to the 6 rows drawMenu shows, 0 to 5, without
                    // wrapping.
                    if (key == 1) {  // Up
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = 0;
                        }
                    } else if (key == 6) {  // Down
                        menuIndex++;
                        if (menuIndex > 5) {
                            menuIndex = 5;
                        }
                    } else if (key == 8 || key == -6) {  // Select
                        switch (menuIndex) {
                            // Rows 0 and 1 both resume play and restart the music; row 0 also
                            // calls windowPanel.openMenu(-1).
                            case 0:
                                gameState = 1;
                                menuState = 0;
                                GameHelper.playMusic();
                                GameHelper.reloadMusic();
                                GameHelper.playMusic();
                                windowPanel.openMenu(-1);
                                break;
                            case 1:
                                gameState = 1;
                                menuState = 0;
                                GameHelper.playMusic();
                                GameHelper.reloadMusic();
                                GameHelper.playMusic();
                                break;
                            case 2:  // Text page list
                                menuState = 1;
                                menuIndex = 0;
                                MenuScreen.pageIndex = 0;
                                break;
                            case 3:  // Music toggle
                                GameHelper.musicOn = !GameHelper.musicOn;
                                break;
                            case 4:  // Save menu
                                // Saving opens only once hero.progress is at least 3; below that
                                // the choice does nothing.
                                if (hero.progress >= 3) {
                                    menuState = 7;
                                }
                                break;
                            case 5:  // Exit confirm
                                menuState = 9;
                                break;
                        }
                    } else if (key == -7) {  // Back
                        gameState = 1;
                        menuState = 0;
                        GameHelper.playMusic();
                        GameHelper.reloadMusic();
                        GameHelper.playMusic();
                    }
                    break;

                case 1:  // Text page list
                    if (key == 1) {  // Up
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = 0;
                        }
                    } else if (key == 6) {  // Down
                        menuIndex++;
                        if (menuIndex > 4) {
                            menuIndex = 4;
                        }
                    } else if (key == 8 || key == -6) {
                        MenuScreen.pageIndex = 0;
                        menuState += menuIndex + 1;
                    } else if (key == -7) {  // Back
                        // Back to the main list with the cursor on row 1.
                        menuState = 0;
                        menuIndex = 1;
                    }
                    break;

                case 7:  // Save menu
                    // Only two slots, so the cursor moves only between 0 and 1.
                    if (key == 1 && saveSlot == 1) {  // Up
                        saveSlot = 0;
                    } else if (key == 6 && saveSlot == 0) {  // Down
                        saveSlot = 1;
                    } else if (key == -6 || key == 53 || key == 8) {
                        // Record 1 of the slot is checked: a first byte of -1 saves at once, any
                        // other value asks to overwrite first. Keypad 5 is accepted here as well
                        // as fire and the left soft key.
                        byte[] saveData = saveStore.getArchiveRecord(saveSlot, (short) 1);
                        if (saveData[0] != -1) {
                            menuState = 8;
                            MenuScreen.pageIndex = 0;
                        } else {
                            saveStore.setArchiveRecord(GameHelper.packSaveData(), saveSlot);
                            // A finished save shows status message 19 and resets the menu to the
                            // main list with slot 0.
                            statusBar.currentType = 19;
                            menuState = 0;
                            menuIndex = 0;
                            saveSlot = 0;
                        }
                    } else if (key == -7) {  // Back
                        menuState = 0;
                        menuIndex = 0;
                    }
                    break;

                case 8:  // Overwrite confirm
                    if (key == 8 || key == -6) {
                        saveStore.setArchiveRecord(GameHelper.packSaveData(), saveSlot);
                        statusBar.currentType = 19;
                        menuState = 0;
                        menuIndex = 0;
                        saveSlot = 0;
                    } else if (key == -7) {  // Back
                        menuState = 0;
                        menuIndex = 0;
                        saveSlot = 0;
                    }
                    break;

                case 9:  // Exit confirm
                    // Confirming exit asks for a load in state 0 with MenuScreen.state 0; run()
                    // then tears the session down through returnToTitle.
                    if (key == 8 || key == -6) {
                        gameState = 0;
                        MenuScreen.state = 0;
                        loading = true;
                        menuState = 0;
                    } else if (key == -7) {  // Back
                        menuState = 0;
                    }
                    break;
            }

            // Text pages 2 to 6 have no case in the switch and are handled here: left and right
            // turn pages within 0 to pageCount - 1 and -7 returns to the page list. After a
            // selection in the page list this block runs with the same 8 or -6 key, which matches
            // none of its branches.
            if (menuState > 1 && menuState < 7) {
                if (key == 2 && MenuScreen.pageIndex != 0) {
                    MenuScreen.pageIndex--;
                } else if (key == 5 && MenuScreen.pageIndex < MenuScreen.pageCount - 1) {
                    MenuScreen.pageIndex++;
                } else if (key == -7) {
                    menuState = 1;
                    menuIndex = 0;
                }
            }
        } else {
            // Play and any other state: an open panel menu comes first, then a status message, a
            // panel page, the message box and finally the hero.
            if (windowPanel.menuState != -1) {
                windowPanel.onKey(key);
                return;
            }

            // Status messages below 80, except 51, block input until dismissed by fire, 5, 0 or
            // the left soft key, and only after more than 10 display ticks. Types -1, 51 and 99
            // let input pass on; types from 80 up other than 99 skip this branch but still keep
            // keys from the panel page and hero below, reaching only a visible message box.
            if (!messageBox.visible && statusBar.currentType != -1
                    && statusBar.currentType < 80 && statusBar.currentType != 51) {
                if ((key == 8 || key == 53 || key == 48 || key == -6)
                        && statusBar.displayTicks > 10) {
                    statusBar.currentType = -1;
                    statusBar.displayTicks = -1;
                }
                return;
            }

            // With no blocking message and no message box, an open panel page receives the key.
            if ((statusBar.currentType == -1 || statusBar.currentType == 99 || statusBar.currentType == 51)
                    && !messageBox.visible && windowPanel.currentPage != -1) {
                windowPanel.setPaintMode(key);
                return;
            }

            if (messageBox.visible) {
                messageBox.onKey(key);
                return;
            }

            // The hero gets the key only when no panel page, blocking message or message box is
            // showing.
            if ((statusBar.currentType == -1 || statusBar.currentType == 99 || statusBar.currentType == 51)
                    && windowPanel.currentPage == -1 && !messageBox.visible) {
                hero.handleKey(key);
            }
        }
    }

    /**
     * Makes room for the stage's sprite sets. The hero's set is kept only when a hero exists,
     * meaning a game session is in progress.
     */
    private void allocateSprites(int setCount) {
        if (hero != null) {
            SpriteBank.reset(true);
        }
        SpriteBank.allocate(setCount);
    }

    /**
     * Builds a stage on the game thread: ends the previous stage or starts a session, sizes the
     * sprite bank, loads the stage's sprite sets, rebuilds the entity lists, reads the map, then
     * places the hero and applies any pending save. It ends by setting loadProgress to 100,
     * restarting music and clearing loading.
     */
    private void loadGame() {
        try {
            loadProgress = 0;
            GameHelper.stopMidi();
            loadProgress = 0;
            new Random();
            MenuScreen.pageIndex = 0;
            // Advancing tick selects a different loading tip for this load.
            tick++;

            // The dialog screen's images are freed before stage assets are read.
            if (menuScreen != null) {
                menuScreen.releaseImages();
                menuScreen = null;
            }

            // Requests a loading-screen paint before the heavy work starts.
            repaint();

            // A null hero means a new game session. It sets up the script controller and goods
            // data and starts on stage "cw", or on "1" when a save is waiting to load. Otherwise
            // the stage lists from the previous stage are released before a new stage is loaded.
            if (hero == null) {
                // Money starts at 0 for a new session; a pending save is restored later by
                // GameHelper.loadGameState.
                GameHelper.money = 0;
                scriptController = new NpcScriptController();
                DataLoader.loadData("/goods.dat");
                GameHelper.stageCode = "cw";
                if (Hero.loadSlot != -1) {
                    GameHelper.stageCode = "1";
                }
            } else {
                TileMap.release();
                actorList.clear();
                actorList.release();
                objectList.clear();
                effectList.clear();
                bottomList.clear();
                overlayList.clear();
                dropList.clear();
                shadowList.clear();

                dropList = null;
                shadowList = null;
                tileMap = null;
                actorList = null;
                objectList = null;
                effectList = null;
                bottomList = null;
                overlayList = null;
            }

            // Sprite bank size per stage. Each count here is one more than the stage's loadObject
            // calls below, as slot 0 holds the hero: "lc" loads 7 sets into slots 1 to 7 and
            // allocates 8, "cw" loads 40 and allocates 41. A stage code matching none of these
            // branches allocates nothing.
            if ((GameHelper.stageCode.equals("cz")
                    || GameHelper.stageCode.equals("mf")
                    || GameHelper.stageCode.equals("wq")
                    || GameHelper.stageCode.equals("xj")
                    || GameHelper.stageCode.equals("zj")
                    || GameHelper.stageCode.equals("cm")
                    || GameHelper.stageCode.equals("hsn"))) {
                allocateSprites(12);
            } else if (GameHelper.stageCode.equals("lc")) {
                allocateSprites(8);
            } else if (GameHelper.stageCode.equals("1")) {
                allocateSprites(26);
            } else if (GameHelper.stageCode.equals("cw")) {
                allocateSprites(41);
            } else if (GameHelper.stageCode.equals("dq")) {
                allocateSprites(37);
            } else if (GameHelper.stageCode.equals("hs")) {
                allocateSprites(33);
            } else if (GameHelper.stageCode.equals("jt")) {
                allocateSprites(36);
            } else if (GameHelper.stageCode.equals("sd")) {
                allocateSprites(35);
            } else if (GameHelper.stageCode.equals("sq")) {
                allocateSprites(36);
            } else if (GameHelper.stageCode.substring(0, 1).equals("a")
                    && (hero == null || hero.caveProgress == -1 || hero.caveProgress < 50)) {
                if (GameHelper.stageCode.substring(1, 2).equals("p")
                        && GameHelper.stageCode.substring(2, 3).equals("1")) {
                    allocateSprites(36);
                } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                        && GameHelper.stageCode.substring(2, 3).equals("2")) {
                    allocateSprites(37);
                } else if ((GameHelper.stageCode.substring(1, 2).equals("p")
                        && GameHelper.stageCode.substring(2, 3).equals("5"))
                        || (GameHelper.stageCode.substring(1, 2).equals("r")
                        && GameHelper.stageCode.substring(2, 3).equals("2"))) {
                    allocateSprites(27);
                } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                        && GameHelper.stageCode.substring(2, 3).equals("3")) {
                    allocateSprites(31);
                } else if (GameHelper.stageCode.substring(1, 2).equals("r")
                        && GameHelper.stageCode.substring(2, 3).equals("1")) {
                    allocateSprites(31);
                } else if (GameHelper.stageCode.substring(1, 2).equals("s")
                        && GameHelper.stageCode.substring(2, 3).equals("1")) {
                    allocateSprites(34);
                } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                        && GameHelper.stageCode.substring(2, 3).equals("4")) {
                    allocateSprites(34);
                } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                        && GameHelper.stageCode.substring(2, 3).equals("6")) {
                    allocateSprites(28);
                } else if (GameHelper.stageCode.substring(1, 2).equals("s")
                        && GameHelper.stageCode.substring(2, 3).equals("2")) {
                    allocateSprites(26);
                }
            }

            // The hero's sprites are loaded into slot 0 only when a session starts.
            if (hero == null) {
                ResourceLoader.open("hero.MID");
                ResourceLoader.loadSpriteExtensions("tieqiao.exp");
                SpriteBank.load("hero", 0);
                ResourceLoader.close();
            }

            // Restarted so loadObject hands out slots 1, 2, 3 and so on in call order; the order
            // of the calls below fixes each set's slot number.
            this.objectIndex = 0;
            if ((!GameHelper.stageCode.equals("cz")
                    && !GameHelper.stageCode.equals("mf")
                    && !GameHelper.stageCode.equals("wq")
                    && !GameHelper.stageCode.equals("xj")
                    && !GameHelper.stageCode.equals("zj")
                    && !GameHelper.stageCode.equals("cm")
                    && !GameHelper.stageCode.equals("hsn"))) {
                // Each group opens one resource pack, loads sets from it with loadObject and
                // closes it, so each set is read while the pack it comes from is open.
                if (GameHelper.stageCode.equals("lc")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("other");
                    loadObject("bz");
                    loadObject("jiaju");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("sj");
                    loadObject("box");
                    loadObject("t2");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.equals("1")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("ffs");
                    loadObject("fz");
                    loadObject("fxj");
                    loadObject("fcz");
                    loadObject("fwq");
                    loadObject("woman");
                    loadObject("younggirl");
                    loadObject("chicken");
                    loadObject("youngboy");
                    loadObject("dog");
                    loadObject("other");
                    loadObject("bigtree");
                    loadObject("tree");
                    loadObject("penquan");
                    loadObject("leadinglady");
                    loadObject("oldman");
                    loadObject("fcm");
                    loadObject("cunshuihua");
                    loadObject("shuimian");
                    loadObject("talk");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("sj");
                    loadObject("box");
                    loadObject("t2");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.equals("cw")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("bigtree");
                    loadObject("tree");
                    loadObject("penquan");
                    loadObject("shitou");
                    loadObject("fcm");
                    loadObject("fcz");
                    loadObject("bz");
                    loadObject("leadinglady");
                    loadObject("oldman");
                    loadObject("cunshuihua");
                    loadObject("shuimian");
                    loadObject("shuibian");
                    loadObject("shandong");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("juzhuatexiao");
                    loadObject("number");
                    loadObject("num_level");
                    loadObject("box");
                    loadObject("baofeng");
                    loadObject("die");
                    loadObject("t1");
                    loadObject("t2");
                    loadObject("t3");
                    loadObject("t4");
                    loadObject("t6");
                    loadObject("huotexiao");
                    loadObject("icetexiao");
                    loadObject("t7");
                    loadObject("baohu");
                    loadObject("t9");
                    loadObject("baoji");
                    loadObject("heroaida");
                    loadObject("t12");
                    loadObject("sj");
                    ResourceLoader.close();
                    ResourceLoader.open("douding.MID");
                    loadObject("douding");
                    loadObject("ddouding");
                    loadObject("hdouding");
                    loadObject("sdouding");
                    ResourceLoader.close();
                    ResourceLoader.open("boss.MID");
                    loadObject("miluxitexiao");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.equals("dq")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("ffs");
                    loadObject("magian");
                    loadObject("tree");
                    loadObject("ddq");
                    loadObject("shitou");
                    loadObject("shuimian");
                    loadObject("shuibian");
                    loadObject("bigtree");
                    loadObject("tree");
                    loadObject("oldman");
                    loadObject("shandong");
                    ResourceLoader.close();
                    ResourceLoader.open("douding.MID");
                    loadObject("ddouding");
                    loadObject("hdouding");
                    loadObject("sdouding");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("baofeng");
                    loadObject("die");
                    loadObject("t1");
                    loadObject("t2");
                    loadObject("t3");
                    loadObject("t4");
                    loadObject("t6");
                    loadObject("huotexiao");
                    loadObject("icetexiao");
                    loadObject("t7");
                    loadObject("baohu");
                    loadObject("t9");
                    loadObject("number");
                    loadObject("num_level");
                    loadObject("box");
                    loadObject("baoji");
                    loadObject("heroaida");
                    loadObject("t12");
                    loadObject("juzhuatexiao");
                    loadObject("sj");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.equals("hs")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("tree");
                    loadObject("bigtree");
                    loadObject("shitou");
                    loadObject("fhs");
                    loadObject("shuimian");
                    loadObject("shuibian");
                    ResourceLoader.close();
                    ResourceLoader.open("douding.MID");
                    loadObject("douding");
                    loadObject("ddouding");
                    loadObject("hdouding");
                    loadObject("sdouding");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("box");
                    loadObject("baofeng");
                    loadObject("die");
                    loadObject("t1");
                    loadObject("t2");
                    loadObject("t3");
                    loadObject("t4");
                    loadObject("t6");
                    loadObject("huotexiao");
                    loadObject("icetexiao");
                    loadObject("t7");
                    loadObject("baohu");
                    loadObject("t9");
                    loadObject("t12");
                    loadObject("number");
                    loadObject("num_level");
                    loadObject("baoji");
                    loadObject("heroaida");
                    loadObject("juzhuatexiao");
                    loadObject("sj");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.equals("jt")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("grandmother");
                    loadObject("tree");
                    loadObject("shitou");
                    loadObject("bigtree");
                    loadObject("fcm");
                    loadObject("shuimian");
                    loadObject("shuibian");
                    loadObject("shandong");
                    loadObject("jtdoor");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("heroaida");
                    loadObject("t12");
                    loadObject("juzhuatexiao");
                    loadObject("number");
                    loadObject("num_level");
                    loadObject("box");
                    loadObject("baofeng");
                    loadObject("die");
                    loadObject("t1");
                    loadObject("t2");
                    loadObject("t3");
                    loadObject("t4");
                    loadObject("t6");
                    loadObject("huotexiao");
                    loadObject("icetexiao");
                    loadObject("t7");
                    loadObject("baohu");
                    loadObject("t9");
                    loadObject("baoji");
                    loadObject("sj");
                    ResourceLoader.close();
                    ResourceLoader.open("douding.MID");
                    loadObject("douding");
                    loadObject("ddouding");
                    loadObject("hdouding");
                    loadObject("sdouding");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.equals("sd")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("shitou");
                    loadObject("boy");
                    loadObject("shuimian");
                    loadObject("shuibian");
                    loadObject("pubu");
                    loadObject("tree");
                    loadObject("bigtree");
                    loadObject("shandong");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("heroaida");
                    loadObject("t12");
                    loadObject("baoji");
                    loadObject("number");
                    loadObject("num_level");
                    loadObject("box");
                    loadObject("baofeng");
                    loadObject("die");
                    loadObject("t1");
                    loadObject("t2");
                    loadObject("t3");
                    loadObject("t4");
                    loadObject("t6");
                    loadObject("huotexiao");
                    loadObject("icetexiao");
                    loadObject("t7");
                    loadObject("baohu");
                    loadObject("t9");
                    loadObject("juzhuatexiao");
                    loadObject("sj");
                    ResourceLoader.close();
                    ResourceLoader.open("douding.MID");
                    loadObject("hdouding");
                    loadObject("sdouding");
                    loadObject("douding");
                    loadObject("ddouding");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.equals("sq")) {
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("chun.MID");
                    loadObject("shitou");
                    loadObject("other");
                    loadObject("shuimian");
                    loadObject("shuibian");
                    loadObject("heye");
                    loadObject("tree");
                    loadObject("bigtree");
                    loadObject("fcm");
                    loadObject("shandong");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("t12");
                    loadObject("baoji");
                    loadObject("number");
                    loadObject("num_level");
                    loadObject("box");
                    loadObject("baofeng");
                    loadObject("die");
                    loadObject("t1");
                    loadObject("t2");
                    loadObject("t3");
                    loadObject("t4");
                    loadObject("t6");
                    loadObject("huotexiao");
                    loadObject("icetexiao");
                    loadObject("t7");
                    loadObject("baohu");
                    loadObject("t9");
                    loadObject("heroaida");
                    loadObject("juzhuatexiao");
                    loadObject("sj");
                    ResourceLoader.close();
                    ResourceLoader.open("douding.MID");
                    loadObject("ddouding");
                    loadObject("hdouding");
                    loadObject("sdouding");
                    loadObject("douding");
                    ResourceLoader.close();
                } else if (GameHelper.stageCode.substring(0, 1).equals("a")
                        && (hero == null || hero.caveProgress == -1 || hero.caveProgress < 50)) {
                    // Caves share the hero, effect and number sets, 22 in all; the NPC and boss
                    // sets then depend on the cave's second and third characters, e.g. "p1" adds
                    // 13 for 35 in all, one under its 36 slots.
                    ResourceLoader.open("hero.MID");
                    loadObject("level");
                    loadObject("yan");
                    ResourceLoader.close();
                    ResourceLoader.open("herotexiao.MID");
                    loadObject("number");
                    loadObject("num_level");
                    loadObject("box");
                    loadObject("t9");
                    loadObject("t12");
                    loadObject("baofeng");
                    loadObject("die");
                    loadObject("t1");
                    loadObject("t2");
                    loadObject("t3");
                    loadObject("t4");
                    loadObject("t6");
                    loadObject("huotexiao");
                    loadObject("icetexiao");
                    loadObject("t7");
                    loadObject("baohu");
                    loadObject("juzhuatexiao");
                    loadObject("baoji");
                    loadObject("heroaida");
                    loadObject("sj");
                    ResourceLoader.close();
                    if (GameHelper.stageCode.substring(1, 2).equals("p")
                            && GameHelper.stageCode.substring(2, 3).equals("1")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("xj2");
                        loadObject("xj9");
                        loadObject("xjd3");
                        loadObject("xju3");
                        loadObject("touzhi");
                        loadObject("touzhitexiao");
                        loadObject("wala");
                        loadObject("pig");
                        loadObject("hwushi");
                        loadObject("wushitexiao");
                        ResourceLoader.close();
                        ResourceLoader.open("boss.MID");
                        loadObject("qingshe");
                        loadObject("qsgongji");
                        loadObject("bossdie");
                        ResourceLoader.close();
                    } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                            && GameHelper.stageCode.substring(2, 3).equals("2")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("xj2");
                        loadObject("xj9");
                        loadObject("xjd3");
                        loadObject("xju3");
                        loadObject("youling");
                        loadObject("youlingtexiao");
                        loadObject("touzhi");
                        loadObject("touzhitexiao");
                        loadObject("wala");
                        loadObject("maonv");
                        loadObject("maonvtexiao");
                        loadObject("wushitexiao");
                        ResourceLoader.close();
                        ResourceLoader.open("boss.MID");
                        loadObject("bosswushi");
                        loadObject("bossdie");
                        ResourceLoader.close();
                    } else if ((GameHelper.stageCode.substring(1, 2).equals("p")
                            && GameHelper.stageCode.substring(2, 3).equals("5"))
                            || (GameHelper.stageCode.substring(1, 2).equals("r")
                            && GameHelper.stageCode.substring(2, 3).equals("2"))) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("touzhi");
                        loadObject("touzhitexiao");
                        loadObject("wala");
                        loadObject("pig");
                        ResourceLoader.close();
                    } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                            && GameHelper.stageCode.substring(2, 3).equals("3")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("xj9");
                        loadObject("xjd3");
                        loadObject("xjl4");
                        loadObject("xiniu");
                        loadObject("hwushi");
                        loadObject("wushitexiao");
                        loadObject("kulou");
                        loadObject("juzhua");
                        ResourceLoader.close();
                    } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                            && GameHelper.stageCode.substring(2, 3).equals("6")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("touzhi");
                        loadObject("touzhitexiao");
                        loadObject("wala");
                        loadObject("pig");
                        loadObject("xiniu");
                        ResourceLoader.close();
                    } else if (GameHelper.stageCode.substring(1, 2).equals("s")
                            && GameHelper.stageCode.substring(2, 3).equals("2")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("kulou");
                        loadObject("pig");
                        loadObject("xiniu");
                        ResourceLoader.close();
                    } else if (GameHelper.stageCode.substring(1, 2).equals("r")
                            && GameHelper.stageCode.substring(2, 3).equals("1")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("xj9");
                        loadObject("xjd3");
                        loadObject("xju3");
                        loadObject("pig");
                        loadObject("kulou");
                        loadObject("xiniu");
                        ResourceLoader.close();
                        ResourceLoader.open("boss.MID");
                        loadObject("bossjuzhua");
                        loadObject("bossdie");
                        ResourceLoader.close();
                    } else if (GameHelper.stageCode.substring(1, 2).equals("s")
                            && GameHelper.stageCode.substring(2, 3).equals("1")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("xj9");
                        loadObject("xj4");
                        loadObject("xjl4");
                        loadObject("kulou");
                        loadObject("maonv");
                        loadObject("maonvtexiao");
                        loadObject("touzhi");
                        loadObject("touzhitexiao");
                        loadObject("wushitexiao");
                        ResourceLoader.close();
                        ResourceLoader.open("boss.MID");
                        loadObject("bosswushi");
                        loadObject("bossdie");
                        ResourceLoader.close();
                    } else if (GameHelper.stageCode.substring(1, 2).equals("p")
                            && GameHelper.stageCode.substring(2, 3).equals("4")) {
                        ResourceLoader.open("NPC.MID");
                        loadObject("xj9");
                        loadObject("xj4");
                        loadObject("xjl4");
                        loadObject("maonv");
                        loadObject("maonvtexiao");
                        loadObject("xiniu");
                        loadObject("hwushi");
                        loadObject("wushitexiao");
                        ResourceLoader.close();
                        ResourceLoader.open("boss.MID");
                        loadObject("miluxi");
                        loadObject("miluxitexiao");
                        loadObject("bossdie");
                        ResourceLoader.close();
                    }
                }
            } else {
                // The seven village codes load a shorter list from the same packs: 11 sets, one
                // under the 12 allocated for them.
                ResourceLoader.open("hero.MID");
                loadObject("level");
                ResourceLoader.close();
                ResourceLoader.open("chun.MID");
                loadObject("grandmother");
                loadObject("other");
                loadObject("cangku");
                loadObject("leadinglady");
                loadObject("oldman");
                loadObject("chuang");
                loadObject("jiaju");
                loadObject("merchant");
                ResourceLoader.close();
                ResourceLoader.open("herotexiao.MID");
                loadObject("sj");
                loadObject("t2");
                ResourceLoader.close();
            }

            // The lists released above are rebuilt for every load. spareSlots gives the map's lists
            // room for entities spawned later; allocate gives each other list its type and fixed
            // capacity, for example 20 slots of type 6 for the overlay list.
            objectList = new ObjectList(false);
            actorList = new ActorList(true);
            actorList.spareSlots = 10;
            objectList.spareSlots = 20;
            overlayList = new ActorList(true);
            overlayList.allocate(20, (byte)6);
            dropList = new ActorList(true);
            dropList.allocate(20, (byte)7);
            shadowList = new ActorList(true);
            shadowList.allocate(10, (byte)8);
            effectList = new ObjectList(false);
            camera.reset();

            bottomList = new ActorList(true);
            bottomList.allocate(40, (byte)3);
            // loadMap fills objectList, actorList and effectList, so they must exist before this
            // call.
            loadMap(GameHelper.stageCode);

            // Every loaded object and effect starts inactive.
            for (int i = 0; i < objectList.getCount(); i++) {
                objectList.setActive(i, false);
            }

            for (int i = 0; i < effectList.getCount(); i++) {
                effectList.setActive(i, false);
            }

            // Actors of type 36 and 27 are moved into the drop list
            for (int i = 0; i < actorList.getCount(); i++) {
                // Each such actor is re-added to the drop list at its position with its id and
                // variant, the remaining arguments zero, false or empty, and is then killed in
                // actorList.
                if (actorList.getId(i) == 36 || actorList.getId(i) == 27) {
                    dropList.add(actorList.getX(i), actorList.getY(i),
                            actorList.getId(i), actorList.getVariant(i),
                            (byte) 0, false, "", (byte) 0, (byte) 0);
                    actorList.kill(i, true);
                }
            }

            // A new hero is made only once per session; on later stages the existing hero object
            // is reused.
            if (hero == null) {
                hero = new Hero(true);
            }

            repaint();

            if (windowPanel == null) {
                windowPanel = new ShopScreen();
                messageBox = new Dialog();
                statusBar = new StatusBar();
            }

            // A pending save load clears caveProgress before hero.enterMap(). The saved state is
            // applied only after init, so init cannot overwrite it; loadSlot is then reset to -1
            // so the next stage change does not load the save again.
            if (Hero.loadSlot != -1) {
                hero.caveProgress = -1;
            }

            // enterMap places the hero on the new map; when it leaves mapData null, script "0" is
            // run at once.
            hero.enterMap();
            if (hero.mapData == null) {
                scriptController.scriptEngine.runScriptNowByName("0");
            }

            if (Hero.loadSlot != -1) {
                GameHelper.loadGameState();
                Hero.loadSlot = -1;
            }

            // On stage "cw", progress 0 queues script "1" and progress 17 queues script "9"; these
            // checks see the save's values, as loadGameState has already run.
            if (GameHelper.stageCode.equals("cw") && hero.progress == 0) {
                scriptController.scriptEngine.queueScriptByName("1");
            }

            if (GameHelper.stageCode.equals("cw") && hero.progress == 17) {
                scriptController.scriptEngine.queueScriptByName("9");
            }

            loadProgress = 100;
            // bonusNpcCount records actorList's count after the drop pass.
            hero.bonusNpcCount = (short) actorList.getCount();
            repaint();
            // loading is cleared last, so input and the normal game screen resume only once
            // everything above has finished.
            GameHelper.stopMidi();
            GameHelper.reloadMusic();
            GameHelper.playMusic();
            loading = false;
        } catch (Exception e) {
            // On failure the loading flag is still cleared so the loading screen does not stay up,
            // leaving whatever part of the stage was built.
            loading = false;
            System.out.println("LoadGame:" + e.toString());
        }
    }

    /**
     * Tears the whole session down, including the hero, script controller and panel, so the next
     * loadGame begins as a new game. It then builds a fresh dialog screen. The progress values 4, 50 and
     * 100 step the loading bar.
     */
    public final void returnToTitle() {
        loadProgress = 0;
        GameHelper.stopMidi();
        new Random();
        MenuScreen.pageIndex = 0;
        tick++;
        repaint();

        // Teardown runs only when a session exists; a call with no session, such as the one the
        // music prompt triggers, skips straight to building the dialog screen.
        if (hero != null) {
            // reset is passed false here, while allocateSprites passes true to keep the hero's
            // set.
            SpriteBank.reset(false);
            TileMap.release();
            actorList.clear();
            actorList.release();
            objectList.clear();
            effectList.clear();
            bottomList.clear();
            overlayList.clear();
            dropList.clear();
            shadowList.clear();
            windowPanel.releaseImages();
            DataLoader.clearData();
            hero.releaseImages();
            // Each owner releases its images or data before the references are nulled below.
            scriptController.dispose();
            loadProgress += 4;
            repaint();

            // Nulling hero is what makes the next loadGame start a fresh session.
            scriptController = null;
            windowPanel = null;
            dropList = null;
            shadowList = null;
            tileMap = null;
            actorList = null;
            objectList = null;
            effectList = null;
            bottomList = null;
            overlayList = null;
            hero = null;
        }

        loadProgress += 50;
        repaint();
        // The dialog screen is built after teardown, then music restarts and loading is cleared to
        // hand control back.
        menuScreen = new MenuScreen();
        loadProgress = 100;
        repaint();
        GameHelper.stopMidi();
        GameHelper.reloadMusic();
        GameHelper.playMusic();
        loading = false;
    }

    /**
     * Loads one named sprite set into the next slot: objectIndex is raised first, so the first
     * call after loadGame resets it uses slot 1, leaving 0 for the hero. Each set adds 2 percent,
     * so the 40 sets of "cw" take the bar to 80 before loadGame sets 100.
     */
    private void loadObject(String resourceName) {
        objectIndex++;
        System.out.println("ObjectIndex=" + objectIndex);
        SpriteBank.load(resourceName, objectIndex);
        loadProgress += 2;
        repaint();
    }

    /**
     * Nothing happens on show; a pause set in hideNotify stays until the -7 key.
     */
    protected final void showNotify() {
    }

    /**
     * When the canvas is hidden, music stops, a playing hero's held keys are reset and the game
     * pauses, remembering the state to return to. An open panel menu skips all of this.
     */
    protected final void hideNotify() {
        if (windowPanel != null && windowPanel.menuState != -1) {
            return;
        }

        GameHelper.stopMidi();
        if (gameState == 1) {
            hero.resetKeys();
        }
        if (gameState != 5) {
            previousState = gameState;
        }
        gameState = 5;
    }

    /**
     * Builds the TileMap and reads map and object placement for a stage. Cave codes, starting with
     * "a", use characters 1 to 3 as the mob name and 4 to 5 as the map number: "ap1a02" gives mob
     * "p1a" and file "map02.map", so cave codes need at least six characters.
     */
    public final void loadMap(String stageCode) {
        if (stageCode.substring(0, 1).equals("a")) {
            System.out.println("one=" + stageCode.substring(1, 2));
            String mapFile = "map" + stageCode.substring(4, 6) + ".map";
            String mobFile = stageCode.substring(1, 4);
            System.out.println(stageCode.substring(1, 4) + ".mob");
            System.out.println("map" + stageCode.substring(4, 6) + ".map");
            System.out.println("map=" + mapFile);
            System.out.println("mob=" + mobFile);
            System.out.println(".................................map");

            // The map view is 32 px shorter than the screen, leaving the bottom strip where the
            // touch zones lie.
            tileMap = new TileMap(GameHelper.screenWidth,
                    GameHelper.screenHeight - 32, 16);
            ResourceLoader.open("apcave.MID");

            // Caves of type p, r and s all load with the same "pcave" argument; any other second
            // character loads no map, though objects are still read.
            if (stageCode.substring(1, 2).equals("p")) {
                TileMap.load(mapFile, "pcave", mobFile);
            }
            if (stageCode.substring(1, 2).equals("r")) {
                TileMap.load(mapFile, "pcave", mobFile);
            }
            if (stageCode.substring(1, 2).equals("s")) {
                TileMap.load(mapFile, "pcave", mobFile);
            }

            TileMap.loadObjects("pcave.obl", objectList, actorList, effectList);
            ResourceLoader.close();
            return;
        }

        // Map areas
        tileMap = new TileMap(GameHelper.screenWidth, GameHelper.screenHeight - 32, 16);
        // Other stages read from "1.MID" with "1", while the seven village codes read from
        // "chunmap.MID" with "wn"; both take object placement from "1.obl".
        if (!GameHelper.stageCode.equals("cz")
                && !GameHelper.stageCode.equals("mf")
                && !GameHelper.stageCode.equals("wq")
                && !GameHelper.stageCode.equals("xj")
                && !GameHelper.stageCode.equals("zj")
                && !GameHelper.stageCode.equals("cm")
                && !GameHelper.stageCode.equals("hsn")) {
            ResourceLoader.open("1.MID");
            TileMap.load(GameHelper.stageCode + ".map", "1", GameHelper.stageCode);
            TileMap.loadObjects("1.obl", objectList, actorList, effectList);
        } else {
            ResourceLoader.open("chunmap.MID");
            TileMap.load(GameHelper.stageCode + ".map", "wn", GameHelper.stageCode);
            TileMap.loadObjects("1.obl", objectList, actorList, effectList);
        }
        ResourceLoader.close();
    }

    /**
     * Draws the in-game menu panel centred on the screen, then the sub-screen chosen by menuState.
     */
    public final void drawMenu(Graphics g) {
        animFrame++;
        if (animFrame > 3) {
            animFrame = 0;
        }

        short panelWidth = windowPanel.panelWidth;
        short panelHeight = windowPanel.panelHeight;
        int panelX = (GameHelper.screenWidth - panelWidth) / 2;
        int panelY = (GameHelper.screenHeight - panelHeight) / 2;

        windowPanel.paintFrame(g, panelX, panelY);

        // Row geometry: rows are rowH + 2 apart, starting rowH + 2 above panelY + 65; e.g. with
        // rowH 20 rows begin at panelY + 43 and step 22. Labels are centred as if 4 characters
        // wide: a panel 200 wide with charWidth 12 gives an offset of (200 - 52) / 2 = 74.
        int menuX = panelX + (panelWidth - windowPanel.itemW) / 2 - 2;
        int menuY = panelY + 65 - windowPanel.rowH - 2;
        int itemHeight = windowPanel.rowH + 2;
        int selHeight = windowPanel.rowH;

        g.setColor(15912599);
        g.fillRect(panelX + 6, panelY + 6, panelWidth - 12, panelHeight - 12);

        int textYOffset = (selHeight - GameHelper.lineHeight) / 2;
        int textXOffset = (panelWidth - (GameHelper.charWidth + 1) * 4) / 2;

        switch (menuState) {
            case 0:  // Main menu
                for (int i = 0; i < 6; i++) {
                    // Highlight selected item
                    if (menuIndex == i) {
                        // The selected row is drawn whole in style 0; other rows in style 1 are
                        // clipped 13 px in from each side, and the clip is restored right after.
                        windowPanel.drawBox2(g, menuX, menuY + i * itemHeight, 0);
                    } else {
                        g.setClip(menuX + 13, menuY + i * itemHeight, windowPanel.itemW - 26, windowPanel.rowH);
                        windowPanel.drawBox2(g, menuX, menuY + i * itemHeight, 1);
                        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
                    }

                    if (i == 0) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[227],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 1) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[19],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 2) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[20],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 3) {
                        // The music row joins one label with the on or off word from texts 22 or
                        // 23.
                        if (GameHelper.musicOn) {
                                GameHelper.drawOutlinedText(g, GameHelper.texts[21] + GameHelper.texts[22],
                                        (short)(panelX + textXOffset),
                                        (short)(menuY + i * itemHeight + textYOffset),
                                        3, true);
                        } else {
                                GameHelper.drawOutlinedText(g, GameHelper.texts[21] + GameHelper.texts[23],
                                        (short)(panelX + textXOffset),
                                        (short)(menuY + i * itemHeight + textYOffset),
                                        3, true);
                        }
                    }
                    if (i == 4) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[24],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 5) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[25],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                }
                break;

            case 1:  // Text page list
                for (int i = 0; i < 5; i++) {
                    if (menuIndex == i) {
                        windowPanel.drawBox2(g, menuX, menuY + i * itemHeight, 0);
                    } else {
                        g.setClip(menuX + 13, menuY + i * itemHeight, windowPanel.itemW - 26, windowPanel.rowH);
                        windowPanel.drawBox2(g, menuX, menuY + i * itemHeight, 1);
                        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
                    }

                    if (i == 0) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[14],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 1) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[15],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 2) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[16],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 3) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[17],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                    if (i == 4) {
                            GameHelper.drawOutlinedText(g, GameHelper.texts[18],
                                    (short)(panelX + textXOffset),
                                    (short)(menuY + i * itemHeight + textYOffset),
                                    3, true);
                    }
                }
                break;

            case 2:
                // Text pages 2 to 6 show texts 8 to 12.
                drawTextWindow(g, GameHelper.texts[8]);
                break;
            case 3:
                drawTextWindow(g, GameHelper.texts[9]);
                break;
            case 4:
                drawTextWindow(g, GameHelper.texts[10]);
                break;
            case 5:
                drawTextWindow(g, GameHelper.texts[11]);
                break;
            case 6:
                drawTextWindow(g, GameHelper.texts[12]);
                break;

            case 7:  // Save menu
                for (int i = 0; i < 2; i++) {
                    if (saveSlot == i) {
                        windowPanel.drawBox2(g, menuX, menuY + i * itemHeight, 0);
                    } else {
                        g.setClip(menuX + 13, menuY + i * itemHeight, windowPanel.itemW - 26, windowPanel.rowH);
                        windowPanel.drawBox2(g, menuX, menuY + i * itemHeight, 1);
                        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
                    }

                    // One row per slot, numbered from 1, highlighted by saveSlot rather than
                    // menuIndex.
                    GameHelper.drawOutlinedText(g, "\u5b58\u5165\u5b58\u6863" + (i + 1),  // "Save to archive" + number
                            (short)(panelX + textXOffset),
                            (short)(menuY + i * itemHeight + textYOffset),
                            3, true);
                }
                break;

            case 8:  // Overwrite confirm
                drawTextWindow(g, GameHelper.texts[13]);
                break;

            case 9:  // Exit confirm
                String exitPrompt = "\u662f\u5426\u9000\u51fa";  // "Exit?"
                // The exit prompt is reset to its first page and laid out again on every frame.
                MenuScreen.pageIndex = 0;
                MenuScreen.computePaging(exitPrompt.length(),
                        menuX + 28, menuY + 5,
                        windowPanel.itemW - 56, windowPanel.rowH * 4 - 10);
                MenuScreen.drawWrappedText(g, exitPrompt, 0);
                break;
        }
    }

    /**
     * Draws four style-1 rows as a box at panelY + 65 and pages the text inside it, inset 28 px on
     * each side and 10 px shorter than the rows. A left arrow shows when there is an earlier page,
     * a mirrored one when there is a later page, and a page count such as "2/3" is drawn below for
     * the text pages.
     */
    public final void drawTextWindow(Graphics g, String text) {
        short panelWidth = windowPanel.panelWidth;
        short panelHeight = windowPanel.panelHeight;
        int panelX = (GameHelper.screenWidth - panelWidth) / 2;
        int panelY = (GameHelper.screenHeight - panelHeight) / 2;
        int menuX = panelX + (panelWidth - windowPanel.itemW) / 2 - 2;
        int menuY = panelY + 65;

        g.setClip(menuX + 13, menuY, windowPanel.itemW - 26, windowPanel.rowH * 4);
        for (int i = 0; i < 4; i++) {
            windowPanel.drawBox2(g, menuX, menuY + windowPanel.rowH * i, 1);
        }
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);

        // Draw text
        MenuScreen.computePaging(text.length(),
                menuX + 28, menuY + 5,
                windowPanel.itemW - 56, windowPanel.rowH * 4 - 10);
        MenuScreen.drawWrappedText(g, text, 0);

        // Page arrows when there is a previous / next page
        if (MenuScreen.pageIndex != 0) {
            g.drawImage(arrowImage,
                    menuX + 13 - 23 - animFrame,
                    menuY + (windowPanel.rowH * 4 - arrowImage.getHeight()) / 2,
                    0);
        }
        if (MenuScreen.pageIndex < MenuScreen.pageCount - 1) {
            GameHelper.drawImageRegion(arrowImage, g, 0, 0,
                    arrowImage.getWidth(), arrowImage.getHeight(),
                    Sprite.TRANS_MIRROR,
                    menuX + windowPanel.itemW - 13 + 5 + animFrame,
                    menuY + (windowPanel.rowH * 4 - arrowImage.getHeight()) / 2,
                    0);
        }

        // Page indicator
        String indicator = (MenuScreen.pageIndex + 1) + "/" + MenuScreen.pageCount;
        // The page count is shown only for menuStates below 7, so the overwrite prompt (8) has
        // none.
        if (menuState < 7) {
            GameHelper.drawOutlinedText(g, indicator,
                    (short)(windowPanel.panelX + (windowPanel.panelWidth - indicator.length() * GameHelper.charWidth) / 2),
                    (short)(menuY + windowPanel.rowH * 4 + 5),
                    0, true);
        }
    }

    public final void drawTargetHighlight(Graphics g, ActorList actorList, int index) {
        // Checks hero.targetActor directly while drawing at index; paint passes that same value,
        // so a target of -1 returns before isInactive is asked about index -1.
        if (hero.targetActor != -1 && !actorList.isDisabled(index)) {
            // animCounter cycles 0 to 5, and halving it gives frames 0, 0, 1, 1, 2, 2, so each
            // highlight frame stays for two paints.
            animCounter++;
            if (animCounter > 5) {
                animCounter = 0;
            }
            drawHighlight(g, actorList.getX(index), actorList.getY(index), animCounter / 2);
        }
    }

    /**
     * Draws one of three highlight frames centred on a world position. The frames sit side by side
     * in hero.bossImage at x 0, 43 and 82; the clip is set to the frame's box and the image is
     * shifted left by sourceX so only that frame shows. A frame outside 0 to 2 leaves the size at
     * 0 and draws nothing.
     */
    public final void drawHighlight(Graphics g, int x, int y, int frame) {
        int width = 0;
        int height = 0;
        int sourceX = 0;

        // World coordinates become screen coordinates by subtracting the map's scroll offset.
        int drawX = x - TileMap.getOffsetX();
        int drawY = y - TileMap.getOffsetY();

        // Highlight frame coordinates
        if (frame == 0) {
            width = 43;
            height = 32;
            sourceX = 0;
        } else if (frame == 1) {
            width = 39;
            height = 32;
            sourceX = 43;
        } else if (frame == 2) {
            width = 47;
            height = 32;
            sourceX = 82;
        }

        g.setClip(drawX - width / 2, drawY - height / 2, width, height);
        g.drawImage(hero.bossImage,
                drawX - width / 2 - sourceX,
                drawY - height / 2,
                0);
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    }
}
