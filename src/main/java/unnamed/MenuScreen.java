/*
 * Draws and drives the game's front-end menus as a small state machine held in the static byte
 * state: 0 title screen, 1 rotating main menu, 2 three-part intro text before play, 4 help topics,
 * 5 about page, 6 music switch, 7 save-slot picker and 8 a more-games page. handleKey turns one
 * key code into changes of state and the per-screen counters, while paint, called each frame,
 * advances the animation counters and draws the screen for the current state. Text screens go
 * through computePaging, which writes the shared static layout (grid size, origin, page count)
 * that drawWrappedText and handleKey's paging then read, so paging bounds come from paint's most
 * recent layout of the current text. Leaving the menu for play is signalled by setting
 * GameCanvas.gameState to 1 together with GameCanvas.loading.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.resource.ResourceLoader;

/**
 * Keeps every menu image in an instance field; the screen state and the text layout are static, so
 * the static text helpers share them.
 */
public final class MenuScreen {
    public Image menuImage;
    public Image buttonBack;
    public Image background;
    public Image keyImage;
    public Image arrow;
    public Image wordImage;
    public Image infoPanel1;
    public Image infoPanel2;
    public Image infoPanel3;
    public Image arrowHighlight;
    public Image topBar;
    public Image keyDown;
    public Image keyPress1;
    public Image keyPress2;
    public Image keyPress3;
    public Image cursorImage;
    /**
     * Stepped by up and down presses and reset when returning to the menu; the chosen entry and
     * the label layout are derived from focusIndex instead.
     */
    public byte selectedIndex;
    public byte itemCount;
    /**
     * Current screen number; being static, it is shared by every instance and by the static
     * helpers.
     */
    public static byte state;
    /**
     * Top-left corner of the text grid, written by computePaging and read by drawWrappedText.
     */
    public static short textX;
    public static short textY;
    /**
     * Page, line and character counts from the last computePaging call; handleKey's paging bounds
     * read pageCount.
     */
    public static byte pageCount;
    public static byte linesPerPage;
    public static byte charsPerLine;
    /**
     * Page of the current text being shown; set to 0 whenever a text screen is entered from the
     * menu.
     */
    public static byte pageIndex;
    /**
     * Arrow spread and phase marker of a carousel slide: 0 at rest, climbs to 20 in phase one and
     * falls back to 0 in phase three.
     */
    private byte slideOffset;
    /**
     * Signed shift of the button column during a slide; ±66, one button pitch, means at rest, and
     * the sign of the last slide is kept.
     */
    private byte slideDistance;
    /**
     * Only ever changes by ±66 or resets to 0, so scrollOffset % 66 in the label positions always
     * comes out as 0.
     */
    private short scrollOffset;
    /**
     * Six label images, filled by loadImages from new.png through end.png.
     */
    private Image[] menuItems;
    /**
     * Index of the entry whose label sits in the top fully visible slot at y 88; the selected
     * entry is the one after it.
     */
    private byte focusIndex;
    /**
     * Which of the three intro parts is shown, 0 to 2.
     */
    private byte subPage;
    /**
     * animFrame, blinkTimer and flashTimer are frame counters for the title screen; wobble drives
     * the bobbing of cursors and arrows.
     */
    private byte animFrame;
    private byte blinkTimer;
    private byte flashTimer;
    private byte wobble;
    /**
     * Highlighted help topic, kept in 0 to 4.
     */
    private byte itemSelect;
    private byte inSub;
    /**
     * Only drawn in the seven-entry menu layout, as the label of entry 2.
     */
    private Image gdImage;
    /**
     * Highlighted save slot, 0 or 1.
     */
    private byte saveSlot;

    public MenuScreen() {
        this.slideOffset = 0;
        // slideDistance 66 with slideOffset 0 marks the carousel as idle, the only state in which
        // handleKey accepts up or down.
        this.slideDistance = 66;
        this.scrollOffset = 0;
        this.menuItems = new Image[6];
        this.focusIndex = 5;
        this.subPage = 0;
        this.animFrame = 0;
        this.blinkTimer = 0;
        this.flashTimer = 0;
        this.itemSelect = 0;
        this.inSub = 0;
        this.saveSlot = 0;

        // menuItems is allocated above because loadImages stores into its six slots.
        this.loadImages();
        // configFlags[0] 0 gives seven entries and 1 gives six; focusIndex starts on the last
        // entry either way, so entry 0 lands in the selected slot.
        if(GameHelper.configFlags[0] == 0) {
            this.itemCount = 7;
            this.focusIndex = 6;
        } else {
            this.itemCount = 6;
            this.focusIndex = 5;
        }

        // gdImage is read straight from the jar root with Image.createImage rather than through
        // ResourceLoader; on IOException the trace is printed and gdImage stays null.
        try {
            this.gdImage = Image.createImage("/gd.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void loadImages() {
        // Every loadImage call must fall between open and close of the menu.MID pack. wjian.png is
        // read twice: once for this screen's cursor and once into the static
        // GameCanvas.arrowImage.
        ResourceLoader.open("menu.MID");
        this.menuImage = ResourceLoader.loadImage("menu.png");
        this.buttonBack = ResourceLoader.loadImage("bback.png");
        this.background = ResourceLoader.loadImage("mback.png");
        this.arrow = ResourceLoader.loadImage("mjian.png");
        this.arrowHighlight = ResourceLoader.loadImage("mjian1.png");
        this.infoPanel1 = ResourceLoader.loadImage("gs1.png");
        this.infoPanel2 = ResourceLoader.loadImage("gs2.png");
        this.infoPanel3 = ResourceLoader.loadImage("gs3.png");
        this.wordImage = ResourceLoader.loadImage("word.png");
        this.menuItems[0] = ResourceLoader.loadImage("new.png");
        this.menuItems[1] = ResourceLoader.loadImage("load.png");
        this.menuItems[2] = ResourceLoader.loadImage("help.png");
        this.menuItems[3] = ResourceLoader.loadImage("about.png");
        this.menuItems[4] = ResourceLoader.loadImage("optin.png");
        this.menuItems[5] = ResourceLoader.loadImage("end.png");
        this.topBar = ResourceLoader.loadImage("top.png");
        this.keyImage = ResourceLoader.loadImage("key.png");
        this.keyPress1 = ResourceLoader.loadImage("keyx1.png");
        this.keyPress2 = ResourceLoader.loadImage("keyx2.png");
        this.keyPress3 = ResourceLoader.loadImage("keyx3.png");
        this.keyDown = ResourceLoader.loadImage("keyd.png");
        this.cursorImage = ResourceLoader.loadImage("wjian.png");
        GameCanvas.arrowImage = ResourceLoader.loadImage("wjian.png");
        ResourceLoader.close();
    }

    /**
     * Drops every image reference, including gdImage and the menuItems array itself; loadImages
     * writes into menuItems, which is null once this has run.
     */
    public final void releaseImages() {
        this.menuImage = null;
        this.buttonBack = null;
        this.background = null;
        this.arrow = null;
        this.arrowHighlight = null;
        this.infoPanel1 = null;
        this.infoPanel2 = null;
        this.infoPanel3 = null;
        this.wordImage = null;
        this.menuItems[0] = null;
        this.menuItems[1] = null;
        this.menuItems[2] = null;
        this.menuItems[3] = null;
        this.menuItems[4] = null;
        this.menuItems[5] = null;
        this.menuItems = null;
        this.topBar = null;
        this.keyImage = null;
        this.keyPress1 = null;
        this.keyPress2 = null;
        this.keyPress3 = null;
        this.keyDown = null;
        this.cursorImage = null;
        this.gdImage = null;
    }

    /**
     * Applies one key code to the current state; drawing happens only in paint. The values 1, 6,
     * 2, 5 and 8 equal the MIDP Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE, 53 equals
     * Canvas.KEY_NUM5, and the roles of -6 and -7 differ from state to state.
     */
    public final void handleKey(int key) {
        switch (state) {
            case 0:
                // The title screen reacts to 53 and 8 only; every other key is ignored.
                if (key == 53 || key == 8) {
                    state = 1;
                }
                break;

            case 1:
                // Up is honoured only while the carousel is idle, so presses during a slide are
                // dropped, not queued. It starts phase one of the animation (slideOffset 2,
                // slideDistance +6, which moves the buttons downward); paint finishes the slide
                // and then decrements focusIndex.
                if (key == 1 && slideOffset == 0 && (slideDistance == 66 || slideDistance == -66)) {
                    slideOffset = 2;
                    slideDistance = 6;
                    --selectedIndex;
                    if (selectedIndex >= 0) {
                        break;
                    }

                    // selectedIndex wraps from -1 to itemCount - 1, e.g. 6 with seven entries, and
                    // scrollOffset resets.
                    scrollOffset = 0;
                    selectedIndex = (byte) (itemCount - 1);
                    break;
                }

                // Down mirrors up with slideDistance -6, which paint turns into an increment of
                // focusIndex once the slide completes.
                if (key == 6 && slideOffset == 0 && (slideDistance == 66 || slideDistance == -66)) {
                    slideOffset = 2;
                    slideDistance = -6;
                    ++selectedIndex;
                    if (selectedIndex <= itemCount) {
                        break;
                    }

                    selectedIndex = 0;
                    scrollOffset = 0;
                    break;
                }

                if (key == 8 || key == -6 || key == 53) {
                    // the entry drawn in the middle slot is the one after focusIndex
                    int nextIdx = focusIndex + 1;
                    // Example: with six entries focusIndex starts at 5, so nextIdx is 6, wraps to
                    // 0, and confirming starts a new game.
                    if (nextIdx > itemCount - 1) {
                        nextIdx = 0;
                    }

                    // The seven-entry table inserts the more-games entry at index 2 and moves
                    // help, about, sound and exit down by one; both tables must match the order in
                    // which paint draws the labels.
                    if (GameHelper.configFlags[0] == 1) {
                        switch (nextIdx) {
                            case 0:
                                // pageIndex resets so the intro opens on its first page; subPage
                                // keeps its value.
                                pageIndex = 0;
                                state = 2;
                                break;
                            case 1:
                                state = 7; // load save
                                break;
                            case 2:
                                pageIndex = 0;
                                state = 4; // help
                                break;
                            case 3:
                                pageIndex = 0;
                                state = 5; // about
                                break;
                            case 4:
                                state = 6; // music toggle
                                break;
                            case 5:
                                MIDACT.exitApp();
                                break;
                        }
                    } else {
                        switch (nextIdx) {
                            case 0:
                                pageIndex = 0;
                                state = 2;
                                break;
                            case 1:
                                state = 7; // load save
                                break;
                            case 2:
                                state = 8; // more games link
                                break;
                            case 3:
                                pageIndex = 0;
                                state = 4;
                                break;
                            case 4:
                                pageIndex = 0;
                                state = 5;
                                break;
                            case 5:
                                state = 6;
                                break;
                            case 6:
                                MIDACT.exitApp();
                                break;
                        }
                    }
                }
                break;

            case 2:
                // In the intro, -7, 53 and 8 page forward and -6 jumps straight into the game.
                // Forward walks the pages of the current part, then moves to the next of three
                // parts at its first page, and after the last page of part 2 starts the game;
                // pageCount is the value paint's latest computePaging left for the current part.
                if (key != -7 && key != 53 && key != 8) {
                    if (key == -6) {
                        GameCanvas.gameState = 1;
                        GameCanvas.loading = true;
                    }
                } else if (pageIndex < pageCount - 1) {
                    ++pageIndex;
                } else if (subPage < 2) {
                    ++subPage;
                    pageIndex = 0;
                } else {
                    GameCanvas.gameState = 1;
                    GameCanvas.loading = true;
                }
                break;

            case 4:
                // inSub 0 is the topic list, 1 is the open topic's text.
                if (inSub == 0) {
                    if (key == 8 || key == -6 || key == 53) {
                        inSub = 1;
                        pageIndex = 0;
                    } else if (key == 1 && itemSelect > 0) {
                        --itemSelect;
                    } else if (key == 6 && itemSelect < 4) {
                        ++itemSelect;
                    } else if (key == -7) {
                        // Back from the list returns to the main menu; focusIndex is untouched, so
                        // the carousel still shows the same entries.
                        state = 1;
                        selectedIndex = 0;
                    }
                } else if (key == 2 && pageIndex != 0) {
                    --pageIndex;
                } else if (key == 5 && pageIndex < pageCount - 1) {
                    ++pageIndex;
                } else if (key == -7) {
                    inSub = 0;
                }
                break;

            case 5:
                // Here pageCount is whatever the last computePaging call of paint's about branch
                // produced.
                if (key == 2 && pageIndex != 0) {
                    --pageIndex;
                } else if (key == 5 && pageIndex < pageCount - 1) {
                    ++pageIndex;
                } else if (key == -7) {
                    state = 1;
                    selectedIndex = 0;
                }
                break;

            case 6:
                if (key == -6 || key == 53 || key == 8) {
                    // The new setting is saved both before and after the music is started or
                    // stopped.
                    GameHelper.musicOn = !GameHelper.musicOn;
                    GameHelper.saveMusicSetting();
                    if (GameHelper.musicOn) {
                        GameHelper.playMusic();
                    } else {
                        GameHelper.stopMidi();
                    }

                    GameHelper.saveMusicSetting();
                    System.out.println("soundState=" + GameHelper.musicOn);
                } else if (key == -7) {
                    state = 1;
                    selectedIndex = 0;
                }
                break;

            case 7:
                // Up and down switch between slots 0 and 1, -7 returns to the menu and any confirm
                // key tries to load the highlighted slot.
                if (key != -6 && key != 53 && key != 8) {
                    if (key == -7) {
                        state = 1;
                    } else if (key == 1 && saveSlot == 1) {
                        saveSlot = 0;
                    } else if (key == 6 && saveSlot == 0) {
                        saveSlot = 1;
                    }
                } else {
                    // Record 1 of the slot is read on each confirm; a first byte of -1 marks an
                    // empty slot, which paint labels differently, and confirming it does nothing.
                    // Otherwise the slot number is handed over in Hero.loadSlot before loading
                    // starts.
                    byte[] saveData = GameCanvas.saveStore.getArchiveRecord(saveSlot, (short) 1);
                    if (saveData[0] != -1) {
                        Hero.loadSlot = saveSlot;
                        GameCanvas.gameState = 1;
                        GameCanvas.loading = true;
                    }
                }
                break;

            case 8:
                if (key == -6 || key == 53 || key == 8) {
                    // openUrl asks the host to open the URL, then exits the app.
                    MIDACT.openUrl(GameHelper.configValues[0]);
                } else if (key == -7) {
                    state = 1;
                    selectedIndex = 0;
                }
        }

    }

    /**
     * Covers the screen from one image: drawn once at the origin, then mirrored horizontally and
     * placed at x equal to its own width, giving a symmetric strip twice as wide.
     */
    public final void drawBackground(Graphics g) {
        g.drawImage(this.background, 0, 0, 0);
        GameHelper.drawImageRegion(this.background, g, 0, 0, this.background.getWidth(),
                this.background.getHeight(), Sprite.TRANS_MIRROR, this.background.getWidth(), 0, 0);
    }

    /**
     * Runs once per frame and advances every animation counter as it draws, so menu animation
     * speed follows the frame rate. wobble cycles 0 to 5, and wobble / 2 gives the 0 to 2 pixel
     * bob shared by cursors and arrows.
     */
    public final void paint(Graphics g) {
        ++wobble;
        if (wobble == 6) {
            wobble = 0;
        }
        switch (state) {
            case 0:
                g.drawImage(menuImage, 0, 0, 0);
                // animFrame runs 0 to 5, so animFrame / 3 picks frame 0 for three frames and frame
                // 1 for the next three.
                GameHelper.drawImageRow(g, keyImage, 81, 267, 71, 11, animFrame / 3, 1);
                if (animFrame < 5) {
                    ++animFrame;
                } else {
                    animFrame = 0;
                }

                // blinkTimer runs 0 to 31 and then wraps: on counts 16 and 17 keyPress1 and
                // keyPress2 show, on 19 keyPress3 shows at one spot and on 20 to 22 at another,
                // and other counts add nothing.
                ++blinkTimer;
                if (blinkTimer > 15 && blinkTimer < 18) {
                    g.drawImage(keyPress1, 155, 181, 0);
                    g.drawImage(keyPress2, 126, 207, 0);
                } else if (blinkTimer > 18 && blinkTimer < 23) {
                    if (blinkTimer < 20) {
                        g.drawImage(keyPress3, 135, 169, 0);
                    } else {
                        g.drawImage(keyPress3, 126, 175, 0);
                    }
                }

                if (blinkTimer > 30) {
                    blinkTimer = 0;
                }

                // flashTimer runs 0 to 5; flashTimer / 2 is 1 on counts 2 and 3 (keyDown frame 0)
                // and 2 on counts 4 and 5 (frame 1), while counts 0 and 1 show neither.
                if (flashTimer / 2 == 1) {
                    GameHelper.drawImageRow(g, keyDown, 94, 162, 41, this.keyDown.getHeight(), 0, 1);
                } else if (flashTimer / 2 == 2) {
                    GameHelper.drawImageRow(g, keyDown, 94, 162, 41, this.keyDown.getHeight(), 1, 1);
                }

                if (flashTimer < 5) {
                    ++flashTimer;
                } else {
                    flashTimer = 0;
                }
                break;

            case 1:
                this.drawBackground(g);
                // Each button is buttonBack plus a mirrored copy to its right, so menuX centres a
                // strip twice the image's width.
                int menuX = (GameHelper.screenWidth - this.buttonBack.getWidth() * 2) / 2;
                // prevSlide keeps this frame's starting slideDistance so the final block can spot
                // the frame in which the slide reaches ±66.
                byte prevSlide = this.slideDistance;
                // The highlight arrows sit at y 154 beside the selected slot; during a slide they
                // are pushed apart by slideOffset, otherwise they bob by wobble / 2.
                if (slideOffset != 0) {
                    g.drawImage(this.arrowHighlight, menuX - 13 - slideOffset, 154, 0);
                    GameHelper.drawImageRegion(this.arrowHighlight, g, 0, 0,
                            this.arrowHighlight.getWidth(), this.arrowHighlight.getHeight(),
                            Sprite.TRANS_MIRROR, menuX + this.buttonBack.getWidth() * 2 - 12 + slideOffset, 154, 0);
                } else {
                    g.drawImage(this.arrowHighlight, menuX - 13 - wobble / 2, 154, 0);
                    GameHelper.drawImageRegion(this.arrowHighlight, g, 0, 0,
                            this.arrowHighlight.getWidth(), this.arrowHighlight.getHeight(),
                            Sprite.TRANS_MIRROR, menuX + this.buttonBack.getWidth() * 2 - 12 + wobble / 2, 154, 0);
                }

                // Slide phase one: slideOffset grows by 2 per frame from 2 to 20, nine frames that
                // spread the arrows while the buttons stay put.
                if (slideOffset != 0 && slideOffset < 20 && this.slideDistance != 66 && this.slideDistance != -66) {
                    slideOffset += 2;
                }

                // Slide phase three: once slideDistance is back at ±66, slideOffset falls by 2 per
                // frame to 0. In its first frame it drops from 20 to 18 before the buttons are
                // drawn, so they appear unshifted with the already updated focusIndex.
                if (slideOffset > 0 && (this.slideDistance == 66 || this.slideDistance == -66)) {
                    slideOffset -= 2;
                }

                g.drawImage(this.arrow, (GameHelper.screenWidth - 23) / 2, 37, 0);
                GameHelper.drawImageRegion(this.arrow, g, 0, 0, this.arrow.getWidth(),
                        this.arrow.getHeight(), Sprite.TRANS_NONE, (GameHelper.screenWidth - 23) / 2, 37, 0);
                GameHelper.drawImageRegion(this.arrow, g, 0, 0, this.arrow.getWidth(),
                        this.arrow.getHeight(), Sprite.TRANS_MIRROR_ROT180, (GameHelper.screenWidth - 23) / 2, 268, 0);
                // Clips to the list window from y 72 to 262, so only part of the button column and
                // labels show.
                g.setClip(9, 72, 188, 190);
                int row = 0;

                // Six button rows at y -56 + row * 66, that is -56, 10, 76, 142, 208 and 274;
                // inside the clip the rows at 76, 142 and 208 show fully, and the one at 142 is
                // the selected slot. In phase two, when slideOffset is at least 20, every row is
                // shifted by slideDistance.
                for (; row < 6; ++row) {
                    if (slideOffset >= 20) {
                        g.drawImage(this.buttonBack, menuX, -56 + row * 66 + this.slideDistance, 0);
                        GameHelper.drawImageRegion(this.buttonBack, g, 0, 0,
                                this.buttonBack.getWidth(), this.buttonBack.getHeight(), Sprite.TRANS_MIRROR,
                                menuX + this.buttonBack.getWidth(), -56 + row * 66 + this.slideDistance, 0);
                    } else {
                        g.drawImage(this.buttonBack, menuX, -56 + row * 66, 0);
                        GameHelper.drawImageRegion(this.buttonBack, g, 0, 0,
                                this.buttonBack.getWidth(), this.buttonBack.getHeight(), Sprite.TRANS_MIRROR,
                                menuX + this.buttonBack.getWidth(), -56 + row * 66, 0);
                    }
                }

                // slideShift moves the labels together with the buttons during phase two.
                byte slideShift = 0;
                if (slideOffset >= 20) {
                    slideShift = this.slideDistance;
                }

                // Seven-entry layout: entries 0 and 1 use menuItems 0 and 1, entry 2 uses gdImage,
                // entries 3 to 6 use menuItems 2 to 5. Example: focusIndex 6 puts menuItems[5] at
                // y 88, entry 0 at 154 (selected), entry 1 at 220, gdImage at 286 and entry 5,
                // menuItems[4], at 22; the outer two only enter the clip while shifted.
                if (GameHelper.configFlags[0] == 0) {
                    // entry 2 shows the gd image, later entries use the item before them
                    int focus;
                    if ((focus = this.focusIndex) < 2) {
                        g.drawImage(menuItems[focus], menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus].getWidth())
                                / 2, scrollOffset % 66 + slideShift + 76 + 12, 0);
                    } else if (focus > 2) {
                        g.drawImage(menuItems[focus - 1],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus - 1].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12, 0);
                    } else {
                        g.drawImage(this.gdImage, menuX + (this.buttonBack.getWidth() * 2 - this.gdImage.getWidth())
                                / 2, scrollOffset % 66 + slideShift + 76 + 12, 0);
                    }

                    focus = (focus + 1) % itemCount;
                    if (focus < 2) {
                        g.drawImage(menuItems[focus],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 + 66, 0);
                    } else if (focus > 2) {
                        g.drawImage(menuItems[focus - 1],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus - 1].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 + 66, 0);
                    } else {
                        g.drawImage(this.gdImage, menuX + (this.buttonBack.getWidth() * 2 - this.gdImage.getWidth())
                                / 2, scrollOffset % 66 + slideShift + 76 + 12 + 66, 0);
                    }

                    focus = (focus + 1) % itemCount;
                    if (focus < 2) {
                        g.drawImage(menuItems[focus],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 + 132, 0);
                    } else if (focus > 2) {
                        g.drawImage(menuItems[focus - 1],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus - 1].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 + 132, 0);
                    } else {
                        g.drawImage(this.gdImage, menuX + (this.buttonBack.getWidth() * 2 - this.gdImage.getWidth())
                                / 2, scrollOffset % 66 + slideShift + 76 + 12 + 132, 0);
                    }

                    focus = (focus + 1) % itemCount;
                    if (focus < 2) {
                        g.drawImage(menuItems[focus],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 + 198, 0);
                    } else if (focus > 2) {
                        g.drawImage(menuItems[focus - 1],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus - 1].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 + 198, 0);
                    } else {
                        g.drawImage(this.gdImage, menuX + (this.buttonBack.getWidth() * 2 - this.gdImage.getWidth())
                                / 2, scrollOffset % 66 + slideShift + 76 + 12 + 198, 0);
                    }

                    if ((focus = focusIndex - 1) < 0) {
                        focus = itemCount - 1;
                    }

                    if (focus < 2) {
                        g.drawImage(menuItems[focus],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 - 66, 0);
                    } else if (focus > 2) {
                        g.drawImage(menuItems[focus - 1],
                                menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus - 1].getWidth()) / 2,
                                scrollOffset % 66 + slideShift + 76 + 12 - 66, 0);
                    } else {
                        g.drawImage(this.gdImage, menuX + (this.buttonBack.getWidth() * 2 - this.gdImage.getWidth())
                                / 2, scrollOffset % 66 + slideShift + 76 + 12 - 66, 0);
                    }
                } else {
                    // Six-entry layout maps entries straight onto menuItems, wrapping with % 6
                    // forward and from -1 to 5 backward, in the same five label positions.
                    int focus = this.focusIndex;
                    g.drawImage(menuItems[focus],
                            menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus].getWidth()) / 2,
                            scrollOffset % 66 + slideShift + 76 + 12, 0);

                    int focus2 = (focus + 1) % 6;
                    g.drawImage(menuItems[focus2],
                            menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus2].getWidth()) / 2,
                            scrollOffset % 66 + slideShift + 76 + 12 + 66, 0);

                    focus2 = (focus2 + 1) % 6;
                    g.drawImage(menuItems[focus2],
                            menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus2].getWidth()) / 2,
                            scrollOffset % 66 + slideShift + 76 + 12 + 132, 0);

                    focus2 = (focus2 + 1) % 6;
                    g.drawImage(menuItems[focus2],
                            menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus2].getWidth()) / 2,
                            scrollOffset % 66 + slideShift + 76 + 12 + 198, 0);

                    focus = focusIndex - 1;
                    if (focus < 0) {
                        focus = 5;
                    }

                    g.drawImage(menuItems[focus],
                            menuX + (this.buttonBack.getWidth() * 2 - menuItems[focus].getWidth()) / 2,
                            scrollOffset % 66 + slideShift + 76 + 12 - 66, 0);
                }

                // Slide phase two: while slideOffset is at least 20, slideDistance grows by 6 in
                // its own direction each frame (6, 12 up to 66), moving the column one 66-pixel
                // pitch over ten frames; reaching ±66 adds that amount to scrollOffset. The next
                // frame's phase-three step lowers slideOffset below 20, so growth stops at exactly
                // ±66.
                if (slideOffset >= 20 && (this.slideDistance != 66 || this.slideDistance != -66)) {
                    if (this.slideDistance > 0) {
                        this.slideDistance += 6;
                    } else if (this.slideDistance < 0) {
                        this.slideDistance -= 6;
                    }

                    if (this.slideDistance == 66 || this.slideDistance == -66) {
                        scrollOffset += this.slideDistance;
                    }
                }

                // In the frame where slideDistance reaches ±66 the list has moved a full slot, so
                // focusIndex steps to match and wraps within 0 to itemCount - 1: a positive slide
                // (up key) decrements it, a negative one increments it. The next frame then draws
                // unshifted with the new index, continuing from the slid position instead of
                // snapping back.
                if (prevSlide != 66 && this.slideDistance == 66 || prevSlide != -66 && this.slideDistance == -66) {
                    if (prevSlide > 0) {
                        --this.focusIndex;
                        if (this.focusIndex < 0) {
                            this.focusIndex = (byte) (itemCount - 1);
                        }
                    } else if (prevSlide < 0) {
                        ++this.focusIndex;
                        if (this.focusIndex > itemCount - 1) {
                            this.focusIndex = 0;
                        }
                    }
                }
                break;

            case 2:
                // Each intro part pairs a panel image at y 23 with its text from texts[0] to
                // texts[2] in a box at y 150, 138 high, centred horizontally by infoPanel3's width
                // for all three parts. computePaging runs every frame before drawing, keeping
                // pageCount current for handleKey.
                String text = "";
                this.drawBackground(g);
                if (subPage == 0) {
                    text = GameHelper.texts[0];
                    g.drawImage(this.infoPanel1,
                            (GameHelper.screenWidth - this.infoPanel3.getWidth()) / 2, 23, 0);
                    computePaging(text.length(),
                            (GameHelper.screenWidth - this.infoPanel3.getWidth()) / 2, 150,
                            this.infoPanel3.getWidth(), 138);
                } else if (subPage == 1) {
                    text = GameHelper.texts[1];
                    g.drawImage(this.infoPanel2,
                            (GameHelper.screenWidth - this.infoPanel3.getWidth()) / 2, 23, 0);
                    computePaging(text.length(),
                            (GameHelper.screenWidth - this.infoPanel3.getWidth()) / 2, 150,
                            this.infoPanel3.getWidth(), 138);
                } else if (subPage == 2) {
                    text = GameHelper.texts[2];
                    g.drawImage(this.infoPanel3,
                            (GameHelper.screenWidth - this.infoPanel3.getWidth()) / 2, 23, 0);
                    computePaging(text.length(),
                            (GameHelper.screenWidth - this.infoPanel3.getWidth()) / 2, 150,
                            this.infoPanel3.getWidth(), 138);
                }

                drawWrappedText(g, text, 1);
                // topBar is drawn four times, plain and mirrored-rotated at the left and mirrored
                // and rotated at the right, decorating both top corners.
                g.drawImage(this.topBar, 3, 5, 0);
                GameHelper.drawImageRegion(this.topBar, g, 0, 0, this.topBar.getWidth(),
                        this.topBar.getHeight(), Sprite.TRANS_MIRROR_ROT270, 3, 5, 0);
                GameHelper.drawImageRegion(this.topBar, g, 0, 0, this.topBar.getWidth(),
                        this.topBar.getHeight(), Sprite.TRANS_MIRROR, GameHelper.screenWidth - this.topBar.getWidth() - 3, 5, 0);
                GameHelper.drawImageRegion(this.topBar, g, 0, 0, this.topBar.getWidth(),
                        this.topBar.getHeight(), Sprite.TRANS_ROT90, GameHelper.screenWidth - this.topBar.getHeight() - 3, 5, 0);
                // texts[3] and texts[4] are captions in the bottom-left and bottom-right corners;
                // the right one is placed for a label two character cells wide.
                GameHelper.drawOutlinedText(g, GameHelper.texts[3], (short) 5,
                        (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5), 3, true);
                GameHelper.drawOutlinedText(g, GameHelper.texts[4],
                        (short) (GameHelper.screenWidth - GameHelper.charWidth * 2 - 5),
                        (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5), 3, true);
                break;

            case 4:
                this.drawBackground(g);
                int x;
                int spacing;
                if (inSub == 0) {
                    // x is the width of four character cells and centres the topic labels; rows
                    // are screenHeight / 7 apart starting one spacing down, each line centred in
                    // its row. Example with screenHeight 320 and lineHeight 12: spacing 45 and
                    // startY 45 + 16 = 61.
                    x = (GameHelper.charWidth + 1) * 4;
                    int startX = (GameHelper.screenWidth - x) / 2;
                    spacing = GameHelper.screenHeight / 7;
                    int startY = spacing + (spacing - GameHelper.lineHeight) / 2;
                    GameHelper.drawOutlinedText(g, GameHelper.texts[14], (short) startX, (short) startY, 3, true);
                    GameHelper.drawOutlinedText(g, GameHelper.texts[15], (short) startX, (short) (startY + spacing), 3, true);
                    GameHelper.drawOutlinedText(g, GameHelper.texts[16], (short) startX, (short) (startY + spacing * 2), 3, true);
                    GameHelper.drawOutlinedText(g, GameHelper.texts[17], (short) startX, (short) (startY + spacing * 3), 3, true);
                    GameHelper.drawOutlinedText(g, GameHelper.texts[18], (short) startX, (short) (startY + spacing * 4), 3, true);
                    // A mirrored cursor on the left and a plain one on the right mark itemSelect's
                    // row and move outward with wobble.
                    GameHelper.drawImageRegion(cursorImage, g, 0, 0,
                            cursorImage.getWidth(), cursorImage.getHeight(), Sprite.TRANS_MIRROR,
                            startX - 23 - 5 - wobble,
                            startY + spacing * itemSelect + (GameHelper.lineHeight - cursorImage.getHeight()) / 2, 0);
                    g.drawImage(cursorImage, startX + x + 5 + wobble, startY + spacing * itemSelect, 0);
                    GameHelper.drawSoftKeyLabels(g, 0, 0);
                } else {
                    // Each topic shows one text, texts[8] to texts[12], paged through
                    // drawTextPage.
                    if (itemSelect == 0) {
                        drawTextPage(g, GameHelper.texts[8]);
                    } else if (itemSelect == 1) {
                        drawTextPage(g, GameHelper.texts[9]);
                    } else if (itemSelect == 2) {
                        drawTextPage(g, GameHelper.texts[10]);
                    } else if (itemSelect == 3) {
                        drawTextPage(g, GameHelper.texts[11]);
                    } else if (itemSelect == 4) {
                        drawTextPage(g, GameHelper.texts[12]);
                    }
                }
                break;

            case 5:
                this.drawBackground(g);
                // The about page stacks several blocks. Each computePaging call returns its line
                // count, and lineCount adds them up so the next block starts that many rows lower.
                short firstLines = computePaging("代理发行:".length(), 31, 32, 178, 258);
                drawWrappedText(g, "代理发行:", 1);
                int lineCount = firstLines + computePaging(GameHelper.configValues[2].length(), 31,
                        32 + firstLines * (GameHelper.lineHeight + 1), 178, 258);
                drawWrappedText(g, GameHelper.configValues[2], 1);
                // From here the box height is 200 instead of 258, which changes linesPerPage and
                // the vertical centring offset computePaging returns in textY.
                lineCount += computePaging("内容提供：".length(), 31,
                        32 + lineCount * (GameHelper.lineHeight + 1), 178, 200);
                drawWrappedText(g, "内容提供：", 1);
                lineCount += computePaging("示例游戏工作室".length(), 31,
                        32 + lineCount * (GameHelper.lineHeight + 1), 178, 200);
                drawWrappedText(g, "示例游戏工作室", 1);
                // The phone block and configValues[3] are only drawn when configFlags[1] is 0.
                if (GameHelper.configFlags[1] == 0) {
                    lineCount += computePaging("客服电话：".length(), 31,
                            32 + lineCount * (GameHelper.lineHeight + 1), 178, 200);
                    drawWrappedText(g, "客服电话：", 1);
                    lineCount += computePaging(GameHelper.configValues[3].length(), 31,
                            32 + lineCount * (GameHelper.lineHeight + 1), 178, 200);
                    drawWrappedText(g, GameHelper.configValues[3], 1);
                }

                GameHelper.drawSoftKeyLabels(g, 2, 0);
                break;

            case 6:
                this.drawBackground(g);
                // wordImage is cut into 22-by-22 cells: four cells from frame 0 form the caption,
                // and a fifth cell, frame 4 when music is on and 5 when off, shows the status 6
                // pixels past the caption's 88 pixels.
                GameHelper.drawImageRow(g, wordImage,
                        (GameHelper.screenWidth - 110) / 2 - 3,
                        (GameHelper.screenHeight - 22) / 2, 22, 22, 0, 4);
                if (GameHelper.musicOn) {
                    GameHelper.drawImageRow(g, wordImage,
                            (GameHelper.screenWidth - 110) / 2 + 88 + 6,
                            (GameHelper.screenHeight - 22) / 2, 22, 22, 4, 1);
                } else {
                    GameHelper.drawImageRow(g, wordImage,
                            (GameHelper.screenWidth - 110) / 2 + 88 + 6,
                            (GameHelper.screenHeight - 22) / 2, 22, 22, 5, 1);
                }

                GameHelper.drawSoftKeyLabels(g, 2, 0);
                break;

            case 7:
                this.drawBackground(g);
                // x centres a three-character label, rows are lineHeight + 10 apart and the pair
                // is centred vertically. Both slots' record 1 is read on every frame to choose
                // between the full and the empty label.
                x = (GameHelper.screenWidth - (GameHelper.charWidth + 1) * 3) / 2;
                spacing = GameHelper.lineHeight + 10;
                int startY = (GameHelper.screenHeight - spacing * 2) / 2;
                for (int i = 0; i < 2; i++) {
                    byte[] saveData = GameCanvas.saveStore.getArchiveRecord((byte) i, (short) 1);
                    if (saveData[0] == -1) {
                        GameHelper.drawOutlinedText(g, "存档" + (i + 1) + "空", (short) x, (short) (startY + spacing * i), 3, true);
                    } else {
                        GameHelper.drawOutlinedText(g, "存档" + (i + 1), (short) x, (short) (startY + spacing * i), 3, true);
                    }
                }

                // The mirrored cursor sits just left of the text, centred on the line of saveSlot.
                GameHelper.drawImageRegion(cursorImage, g, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                        Sprite.TRANS_MIRROR, x - cursorImage.getWidth(),
                        startY + saveSlot * spacing - (cursorImage.getHeight() - GameHelper.lineHeight) / 2, 0);
                GameHelper.drawSoftKeyLabels(g, 0, 0);
                break;

            case 8:
                // A fixed seven-character line at y 32 and configValues[1], centred by its own
                // length, at y 62; no background is drawn in this state.
                GameHelper.drawOutlinedText(g, "更多游戏请登陆",
                        (short) ((GameHelper.screenWidth - (GameHelper.charWidth + 1) * 7) / 2),
                        (short) 32, 0, true);
                GameHelper.drawOutlinedText(g, GameHelper.configValues[1],
                        (short) ((GameHelper.screenWidth - (GameHelper.charWidth + 1) * GameHelper.configValues[1].length()) / 2),
                        (short) 62, 0, true);
                GameHelper.drawSoftKeyLabels(g, 0, 0);
            default:
                break;
        }

    }

    /**
     * Draws one page of a help text in the fixed box at x 31, y 32, 178 by 258, recomputing the
     * layout each frame so pageCount matches this text. A left cursor shows when earlier pages
     * exist and a mirrored right cursor when more follow, both bobbing with wobble.
     */
    public final void drawTextPage(Graphics g, String text) {
        this.drawBackground(g);
        computePaging(text.length(), 31, 32, 178, 258);
        drawWrappedText(g, text, 1);
        g.drawImage(topBar, 3, 4, 0);
        if (pageIndex != 0) {
            g.drawImage(cursorImage, 5 - wobble, (GameHelper.screenHeight - cursorImage.getHeight()) / 2, 0);
        }

        if (pageIndex < pageCount - 1) {
            GameHelper.drawImageRegion(cursorImage, g, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(),
                    Sprite.TRANS_MIRROR, GameHelper.screenWidth - 23 + wobble, (GameHelper.screenHeight - cursorImage.getHeight()) / 2, 0);
        }

        // The parameter is reused for the page indicator, e.g. "2/5", centred with charWidth per
        // character and without the one-pixel gap of the text grid.
        text = (pageIndex + 1) + "/" + pageCount;
        GameHelper.drawOutlinedText(g, text,
                (short) ((GameHelper.screenWidth - text.length() * GameHelper.charWidth) / 2),
                (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5), 1, true);
        GameHelper.drawSoftKeyLabels(g, 2, 0);
    }

    // sets up the text layout for the given box and returns the number of lines the text needs
    public static final short computePaging(int totalLen, int startX, int startY, int width, int height) {
        // Text sits on a monospace grid whose cells are charWidth + 1 wide and lineHeight + 1
        // high; width and height must hold at least one cell or the divisions below divide by
        // zero. Example with charWidth 12 and lineHeight 12: a 178 by 258 box holds 13 characters
        // by 19 lines.
        charsPerLine = (byte) (width / (GameHelper.charWidth + 1));
        linesPerPage = (byte) (height / (GameHelper.lineHeight + 1));
        // pageCount is the ceiling of totalLen over characters per page: floor division, then a
        // bump when a remainder is left. Example: 300 characters at 13 by 19 (247 per page) give
        // 1, bumped to 2; empty text gives 0.
        pageCount = (byte) (totalLen / charsPerLine / linesPerPage);
        if (pageCount * charsPerLine * linesPerPage < totalLen) {
            ++pageCount;
        }

        // Leftover pixels are split to centre the grid: 178 - 13 * 13 = 9, so textX is startX + 4,
        // and textY is centred the same way.
        textX = (short) (startX + (width - charsPerLine * (GameHelper.charWidth + 1)) / 2);
        textY = (short) (startY + (height - linesPerPage * (GameHelper.lineHeight + 1)) / 2);
        // The line count is the ceiling of totalLen / charsPerLine, e.g. 300 / 13 is 23 with
        // remainder 1, so 24 lines; callers use it to stack blocks.
        return (short) (((totalLen / charsPerLine)) * charsPerLine < totalLen
                ? (totalLen / charsPerLine) + 1 : totalLen / charsPerLine);
    }

    public static final void drawWrappedText(Graphics g, String text, int borderStyle) {
        try {
            // Only the rows of the current pageIndex are drawn, each taking the next charsPerLine
            // characters, and rows are placed counting from the top of the page.
            for (int i = pageIndex * linesPerPage; i < (pageIndex + 1) * linesPerPage; ++i) {
                String line;
                // The final, shorter row runs to the end of the text and ends the loop after
                // drawing; when the length is an exact multiple of charsPerLine, the row after the
                // last full one is empty and ends the loop the same way.
                if ((i + 1) * charsPerLine > text.length()) {
                    line = text.substring(i * charsPerLine, text.length());
                } else {
                    line = text.substring(i * charsPerLine, charsPerLine * (i + 1));
                }

                for (int j = 0; j < line.length(); ++j) {
                    // Each character is drawn on its own at a fixed pitch, so every glyph takes
                    // one grid cell whatever its own width.
                    GameHelper.drawOutlinedText(g, line.substring(j, j + 1),
                            (short) (textX + j * (GameHelper.charWidth + 1)),
                            (short) (textY + (i - pageIndex * linesPerPage) * (GameHelper.lineHeight + 1)), borderStyle, true);
                }

                if ((i + 1) * charsPerLine > text.length()) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, such as substring throwing when pageIndex points past the end of the
            // text, is printed and the rest of the page is skipped.
            System.out.println("text:" + e.toString());
        }

    }
}
