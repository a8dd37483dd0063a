/*
 * Shows a message box at the bottom of the screen. The box slides in and out, lays its text out as
 * pages or as a scrolling strip, and answers confirm and choice keys. show stores the text and
 * mode, resets page and selection, calls layout to size the character grid, and starts the
 * slide-in. paint runs every frame to move the slide, draw the portrait, box, text and option
 * buttons, and hide the box once it has slid out. onKey acts only once the box is fully in; most
 * keys it accepts end by setting slideSpeed to 2, so later paint calls slide the box out.
 */
package unnamed;

import app.resource.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handled modes: 0 paged text, 1 scrolling text, 2 and 3 a two-way choice whose action depends on
 * the hero's target actor (buttons are drawn only in mode 2), 4 a paged mission description, 5 a
 * two-way prompt.
 */
public final class Dialog
{

    private short textX;
    private short textY;
    /**
     * In mode 1 this holds the number of visible lines, not a page count.
     */
    private byte pageCount;
    /**
     * In mode 1 this holds the total number of lines in the text.
     */
    private byte linesPerPage;
    private byte charsPerLine;
    private byte pageIndex;
    public boolean visible;
    private String text;
    /**
     * Pixel shift added to each scrolling line's y; it goes down by one per frame, so the text
     * moves upward.
     */
    private short scrollOffset;
    private byte mode;
    private byte scrollMode;
    private byte scrollDelay;
    /**
     * 0 or 1, the highlighted option in modes 2, 3 and 5.
     */
    public byte selection;
    public byte missionIndex;
    public Image boxCorner;
    public Image boxSide;
    public Image wordImage4;
    public Image wordImage3;
    public Image avatar;
    public Image frame;
    /**
     * Portrait cell to draw, or -1 to take the portrait from the target actor through mapIcon.
     */
    public byte iconIndex;
    /**
     * Vertical slide shift added to the box; 0 means fully shown, and paint clamps it to 0..110.
     */
    public byte offsetY;
    /**
     * Negative values slide the box in and positive values slide it out; paint grows the size by 4
     * per frame until it reaches 50.
     */
    public byte slideSpeed;

    public Dialog()
    {
        textX = 0;
        textY = 0;
        pageCount = 0;
        linesPerPage = 0;
        charsPerLine = 0;
        pageIndex = 0;
        visible = false;
        text = "";
        scrollOffset = 0;
        scrollDelay = 0;
        selection = 0;
        iconIndex = -1;
        // Starts the box below its resting place, so the first show slides it up from 70.
        offsetY = 70;
        // Positive, so a box that has never been shown does not move upward.
        slideSpeed = 2;
        try
        {
            // All six images come from this one archive, which must be opened before loading and
            // closed after. If loading fails, the trace is printed and any image not yet loaded
            // stays null.
            ResourceLoader.open("dialog.MID");
            avatar = ResourceLoader.loadImage("touxiang.png");
            frame = ResourceLoader.loadImage("kuang.png");
            boxCorner = ResourceLoader.loadImage("dialog.png");
            boxSide = ResourceLoader.loadImage("dialog1.png");
            wordImage3 = ResourceLoader.loadImage("word3.png");
            wordImage4 = ResourceLoader.loadImage("word4.png");
            ResourceLoader.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void onKey(int keyCode)
    {
        // Keys are ignored while hidden or while the box is still sliding (offsetY is not 0).
        if(!visible || offsetY != 0)
            return;
        if(mode == 0)
        {
            // On the last page the key closes the box instead of paging. With 2 pages, the first
            // press moves pageIndex from 0 to 1 and the second starts the slide-out.
            if(keyCode == 8 || keyCode == -6)
                if(pageIndex < (pageCount - 1))
                    pageIndex++;
                else
                    slideSpeed = 2;
        } else
        if(mode == 1)
        {
            if(keyCode == 8 || keyCode == -7)
                slideSpeed = 2;
        } else
        if(mode == 2 || mode == 3)
        {
            // Key 2 picks option 0 and key 5 picks option 1. Returning right away means the same
            // press never also confirms.
            if(keyCode == 2 && selection != 0)
            {
                selection = 0;
                return;
            }
            if(keyCode == 5 && selection != 1)
            {
                selection = 1;
                return;
            }
            // Key -7 closes the box without acting on the selection.
            if(keyCode == -7)
            {
                slideSpeed = 2;
                return;
            }
            if(keyCode == 8 || keyCode == -6)
            {
                // The confirm action is chosen by the target actor's id and, for id 13, its
                // variant. Most branches open a window panel page picked by selection.
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 13 && GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor) == 4)
                {
                    if(selection == 0)
                        GameCanvas.windowPanel.setPage((byte)0);
                    else
                        GameCanvas.windowPanel.setPage((byte)16);
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 13 && GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor) == 3)
                {
                    if(selection == 0)
                        GameCanvas.windowPanel.setPage((byte)2);
                    else
                    if(selection == 1)
                        GameCanvas.windowPanel.setPage((byte)3);
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 13 && GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor) == 5)
                {
                    if(selection == 0)
                        GameCanvas.windowPanel.setPage((byte)4);
                    else
                    if(selection == 1)
                        GameCanvas.windowPanel.setPage((byte)5);
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 16)
                    GameCanvas.windowPanel.setPage((byte)6);
                else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 13 && GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor) == 6)
                {
                    if(selection == 0)
                        GameCanvas.windowPanel.setPage((byte)12);
                    else
                    if(selection == 1)
                        GameCanvas.windowPanel.setPage((byte)13);
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 19)
                {
                    if(selection == 0)
                        GameCanvas.windowPanel.setPage((byte)14);
                    else
                    if(selection == 1)
                        GameCanvas.windowPanel.setPage((byte)15);
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 13 && GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor) == 8)
                {
                    // Refill costs 5 money per missing stamina point. With max 100 and stamina 80
                    // the cost is 100: money under 100 sets status type 0, otherwise 100 is taken
                    // and stamina is set to max. A full bar sets status type 13.
                    if(selection == 0)
                        if(GameCanvas.hero.stamina == GameCanvas.hero.maxStamina)
                            GameCanvas.statusBar.currentType = 13;
                        else
                        if(GameHelper.money < (GameCanvas.hero.maxStamina - GameCanvas.hero.stamina) * 5)
                            GameCanvas.statusBar.currentType = 0;
                        else
                        {
                            GameHelper.money -= (GameCanvas.hero.maxStamina - GameCanvas.hero.stamina) * 5;
                            GameCanvas.hero.stamina = GameCanvas.hero.maxStamina;
                        }
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 28)
                {
                    // Toggles stageCode between "cw" and "lc" and sets fadingIn. Only the move
                    // into "cw" also sets spawnIndex to 31.
                    if(selection == 0)
                        if(GameHelper.stageCode.equals("cw"))
                        {
                            GameCanvas.hero.fadingIn = true;
                            GameHelper.stageCode = "lc";
                        } else
                        {
                            GameCanvas.hero.fadingIn = true;
                            GameHelper.stageCode = "cw";
                            GameCanvas.hero.spawnIndex = 31;
                        }
                    else
                        slideSpeed = 2;
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 17)
                {
                    if(selection == 0)
                        GameCanvas.hero.buyLootDrops();
                    else
                        slideSpeed = 2;
                } else
                if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 32)
                    if(selection == 0)
                        GameCanvas.windowPanel.setPage((byte)8);
                    else
                    if(selection == 1)
                        GameCanvas.windowPanel.setPage((byte)9);
                // Every confirm in modes 2 and 3 ends here and starts the slide-out, whichever
                // actor branch ran or if none matched.
                slideSpeed = 2;
                return;
            }
        } else
        if(mode == 4)
        {
            if(keyCode == 8 || keyCode == -6)
            {
                // Mission text pages like mode 0. On the last page, column 1 of the mission's
                // mapData row decides between accepting the mission and reopening the box as a
                // mode 5 prompt.
                if(pageIndex < (pageCount - 1))
                    pageIndex++;
                else
                if(GameCanvas.hero.mapData[missionIndex][1] == 0)
                {
                    slideSpeed = 2;
                    GameCanvas.windowPanel.acceptMission(GameCanvas.windowPanel.bagPanel, missionIndex);
                } else
                {
                    slideSpeed = 2;
                    // show sets slideSpeed back to -2, overriding the line above. Since offsetY is
                    // already 0, the box stays on screen with the new text.
                    show(GameHelper.texts[185], (byte)5, missionIndex);
                }
            }
        } else
        if(mode == 5)
            if(keyCode == 2 && selection != 0)
                selection = 0;
            else
            if(keyCode == 5 && selection != 1)
                selection = 1;
            else
            if(keyCode == -7)
            {
                // Cancelling a mode 5 prompt forces selection to 1 before closing, while
                // confirming keeps the current selection in the public field.
                slideSpeed = 2;
                selection = 1;
            } else
            if(keyCode == 8 || keyCode == -6)
                slideSpeed = 2;
    }

    public final void show(String dialogText, byte displayMode, byte mission)
    {
        // mode is set before layout runs, because layout branches on it.
        text = dialogText;
        pageIndex = 0;
        visible = true;
        slideSpeed = -2;
        mode = displayMode;
        selection = 0;
        // Passing -1 keeps the previous missionIndex.
        if(mission != -1)
            missionIndex = mission;
        // The text area is the screen inset by 10 pixels on each side, 54 pixels high, starting 62
        // pixels above the bottom edge.
        layout(dialogText.length(), 10, GameHelper.screenHeight - 62, GameHelper.screenWidth - 20, 54);
        // Unless the hero's current action is sceneKind, 12 or 2, the hero is put into state 0
        // with the frame for action 12.
        if(GameCanvas.hero.currentAction() != Hero.sceneKind && GameCanvas.hero.currentAction() != 12 && GameCanvas.hero.currentAction() != 2)
            GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(12), 0);
    }

    public final void layout(int textLength, int startX, int startY, int maxWidth, int maxHeight)
    {
        // Each glyph cell is one pixel wider than charWidth. With maxWidth 156 and charWidth 11,
        // 156 / 12 gives 13 characters per line.
        charsPerLine = (byte)(maxWidth / (GameHelper.charWidth + 1));
        // Mode 1 scrolls the whole text through a fixed window; the other modes split it into pages.
        if(mode == 1)
        {
            // Rounds up to the total line count, so 60 characters at 13 per line give 4 and then
            // 5.
            linesPerPage = (byte)(textLength / charsPerLine);
            if(charsPerLine * linesPerPage < textLength)
                linesPerPage++;
            pageCount = (byte)(maxHeight / (GameHelper.lineHeight + 1));
            // Centres the grid horizontally by splitting the unused width left over from the
            // integer division.
            textX = (short)(startX + (maxWidth - (GameHelper.charWidth + 1) * charsPerLine) / 2);
            // scrollMode 0 starts the text at rest, centred vertically in the window. scrollMode 1
            // starts it one window height below, so it rises into view.
            if(scrollMode == 0)
            {
                scrollOffset = 0;
                textY = (short)(startY + (maxHeight - (GameHelper.lineHeight + 1) * (maxHeight / (GameHelper.lineHeight + 1))) / 2);
                return;
            }
            if(scrollMode == 1)
            {
                textY = (short)startY;
                scrollOffset = (short)maxHeight;
                return;
            }
        } else
        {
            // With maxHeight 54 and lineHeight 12 this gives 54 / 13 = 4 lines per page.
            linesPerPage = (byte)(maxHeight / (GameHelper.lineHeight + 1));
            // Rounds the page count up. For 60 characters at 13 per line and 4 lines: 60 / 13 = 4,
            // 4 / 4 = 1, and 1 * 13 * 4 = 52 < 60, so there are 2 pages.
            pageCount = (byte)((textLength / charsPerLine) / linesPerPage);
            if((pageCount * charsPerLine) * linesPerPage < textLength)
                pageCount++;
            textX = (short)(startX + (maxWidth - charsPerLine * (GameHelper.charWidth + 1)) / 2);
            // Centres the page block vertically. 4 lines of 13 pixels in 54 leave 2, so the text
            // starts 1 pixel below startY.
            textY = (short)(startY + (maxHeight - linesPerPage * (GameHelper.lineHeight + 1)) / 2);
        }
    }

    public final void paint(Graphics g)
    {
        try
        {
            if(!visible)
                return;
            // Grows the slide speed by 4 per frame in its current direction. Opening from offsetY
            // 70 with -2 gives offsets 64, 54, 40, 22, 0.
            if(slideSpeed < 0 && slideSpeed > -50)
                slideSpeed -= 4;
            else
            if(slideSpeed > 0 && slideSpeed < 50)
                slideSpeed += 4;
            if(slideSpeed < 0 && offsetY > 0)
                offsetY += slideSpeed;
            else
            if(slideSpeed > 0)
                if(offsetY < 80)
                    offsetY += slideSpeed;
                else
                {
                    iconIndex = -1;
                    visible = false;
                }
            if(offsetY < 0)
                offsetY = 0;
            else
            if(offsetY > 110)
                offsetY = 110;
            if(mode != 1)
            {
                // The portrait frame is drawn only when there is a portrait to show: an explicit
                // iconIndex, or a target actor that mapIcon maps to a cell other than -1.
                if(iconIndex != -1 || GameCanvas.hero.targetActor != -1 && mapIcon(GameCanvas.actorList.getId(GameCanvas.hero.targetActor), (short)GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor)) != -1)
                    g.drawImage(frame, -offsetY, GameHelper.screenHeight - 70 - 50, 0);
                if(iconIndex != -1)
                    GameHelper.drawImageRow(g, avatar, -offsetY + 7, GameHelper.screenHeight - 70 - 50 + 8, 38, 38, iconIndex, 1);
                else
                if(GameCanvas.hero.targetActor != -1)
                    GameHelper.drawImageRow(g, avatar, -offsetY + 7, GameHelper.screenHeight - 70 - 50 + 8, 38, 38, mapIcon(GameCanvas.actorList.getId(GameCanvas.hero.targetActor), (short)GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor)), 1);
                // Box, text and buttons all add offsetY, so they slide together. The portrait uses
                // -offsetY and moves sideways instead.
                GameHelper.drawDialogBox(g, 0, offsetY + GameHelper.screenHeight - 70, GameHelper.screenWidth, 70);
                paintText(g);
                // Only the listed actor kinds get drawn option buttons in mode 2. In each pair,
                // the selected option comes from wordImage4, drawn 1 pixel left and 2 pixels up,
                // and the other from wordImage3, with the same index arguments.
                if(mode == 2)
                {
                    if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) != 16)
                        if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 13 && GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor) == 8 || GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 35 || GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 17 || GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 28)
                        {
                            if(selection == 0)
                            {
                                GameHelper.drawImageRow(g, wordImage4, GameHelper.screenWidth - 90 - 1, offsetY + GameHelper.screenHeight - 28 - 2, 18, 18, 0, 1);
                                GameHelper.drawImageRow(g, wordImage3, GameHelper.screenWidth - 40, offsetY + GameHelper.screenHeight - 28, 16, 15, 1, 1);
                            } else
                            {
                                GameHelper.drawImageRow(g, wordImage3, GameHelper.screenWidth - 90, offsetY + GameHelper.screenHeight - 28, 16, 15, 0, 1);
                                GameHelper.drawImageRow(g, wordImage4, GameHelper.screenWidth - 40 - 1, offsetY + GameHelper.screenHeight - 28 - 2, 18, 18, 1, 1);
                            }
                        } else
                        if(GameCanvas.actorList.getId(GameCanvas.hero.targetActor) == 13 && GameCanvas.actorList.getVariant(GameCanvas.hero.targetActor) == 4)
                            if(selection == 0)
                            {
                                GameHelper.drawImageRow(g, wordImage4, GameHelper.screenWidth - 95 - 1, offsetY + GameHelper.screenHeight - 28 - 2, 18, 18, 3, 1);
                                GameHelper.drawImageRow(g, wordImage4, (GameHelper.screenWidth - 95 - 1) + 18, offsetY + GameHelper.screenHeight - 28 - 2, 18, 18, 13, 1);
                                GameHelper.drawImageRow(g, wordImage3, GameHelper.screenWidth - 45, offsetY + GameHelper.screenHeight - 28, 16, 15, 14, 2);
                            } else
                            {
                                GameHelper.drawImageRow(g, wordImage3, GameHelper.screenWidth - 95, offsetY + GameHelper.screenHeight - 28, 16, 15, 3, 1);
                                GameHelper.drawImageRow(g, wordImage3, GameHelper.screenWidth - 95 + 16, offsetY + GameHelper.screenHeight - 28, 16, 15, 13, 1);
                                GameHelper.drawImageRow(g, wordImage4, GameHelper.screenWidth - 45 - 1, offsetY + GameHelper.screenHeight - 28 - 2, 18, 18, 14, 2);
                            }
                } else
                if(mode == 5)
                    if(selection == 0)
                    {
                        GameHelper.drawImageRow(g, wordImage4, GameHelper.screenWidth - 95 - 1, offsetY + GameHelper.screenHeight - 28 - 2, 18, 18, 9, 2);
                        GameHelper.drawImageRow(g, wordImage3, GameHelper.screenWidth - 45, offsetY + GameHelper.screenHeight - 28, 16, 15, 11, 2);
                    } else
                    {
                        GameHelper.drawImageRow(g, wordImage3, GameHelper.screenWidth - 95, offsetY + GameHelper.screenHeight - 28, 16, 15, 9, 2);
                        GameHelper.drawImageRow(g, wordImage4, GameHelper.screenWidth - 45 - 1, offsetY + GameHelper.screenHeight - 28 - 2, 18, 18, 11, 2);
                    }
            } else
            if(mode == 1)
                paintScrollingText(g);
        }
        catch(Exception exception)
        {
            // Any drawing failure is printed and swallowed, so one bad frame does not stop the
            // game loop.
            System.out.println((new StringBuffer()).append("paintDialog:").append(exception.toString()).toString());
        }
    }

    public final void paintText(Graphics g)
    {
        try
        {
            String substring = null;
            // Draws only the lines of the current page: page p covers text lines p * linesPerPage
            // up to (p + 1) * linesPerPage - 1.
            for(int i = pageIndex * linesPerPage; i < (pageIndex + 1) * linesPerPage; i++)
            {
                if((i + 1) * charsPerLine > text.length())
                    substring = text.substring(i * charsPerLine, text.length());
                else
                    substring = text.substring(i * charsPerLine, charsPerLine * (i + 1));
                for(int j = 0; j < substring.length(); j++)
                    GameHelper.drawOutlinedText(g, substring.substring(j, j + 1), (short)(textX + j * (GameHelper.charWidth + 1)), (short)(offsetY + (textY + (i - pageIndex * linesPerPage) * (GameHelper.lineHeight + 1))), 0, true);

                // Stops after the line that reaches the end of the text, so a short last page
                // draws no empty lines.
                if((i + 1) * charsPerLine > text.length())
                    return;
            }

        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("text:").append(exception.toString()).toString());
        }
    }

    public final void paintScrollingText(Graphics g)
    {
        try
        {
            String substring = null;
            // Clips drawing to the visible window, which is pageCount lines tall, so lines partly
            // scrolled out are cut at its edges.
            g.setClip(textX, textY, charsPerLine * (GameHelper.charWidth + 1), pageCount * (GameHelper.lineHeight + 1));
            // True while the bottom of the text plus one extra line is still below the window top,
            // that is scrollOffset > -(linesPerPage + 1) * (lineHeight + 1). Once it fails, the
            // offset jumps below the window and the text scrolls up again from the bottom.
            if(textY + (linesPerPage + 1) * (GameHelper.lineHeight + 1) + scrollOffset > textY)
                if(mode == 1 && scrollMode == 0)
                {
                    // In scrollMode 0 the text first rests for 40 frames, then scrolls one pixel
                    // per frame.
                    if(scrollDelay < 40)
                        scrollDelay++;
                    else
                        scrollOffset--;
                } else
                {
                    scrollOffset--;
                }
            else
                scrollOffset = (short)((pageCount + 1) * (GameHelper.lineHeight + 1));
            int i = 0;
            if(scrollOffset < 0)
                i = Math.abs(scrollOffset / (GameHelper.lineHeight + 1));
            // Draws at most pageCount + 1 lines, enough to fill a window with one line cut at each
            // edge, and never starts a line past the end of the text.
            for(int j = i; j <= i + pageCount && j * charsPerLine <= text.length() - 1; j++)
            {
                if((j + 1) * charsPerLine > text.length())
                    substring = text.substring(j * charsPerLine, text.length());
                else
                    substring = text.substring(j * charsPerLine, charsPerLine * (j + 1));
                for(int k = 0; k < substring.length(); k++)
                    GameHelper.drawOutlinedText(g, substring.substring(k, k + 1), (short)(textX + k * (GameHelper.charWidth + 1)), (short)(textY + j * (GameHelper.lineHeight + 1) + scrollOffset), 0, true);

                if((j + 1) * charsPerLine > text.length())
                    break;
            }

            // Restores the full-screen clip so later drawing is not cut to the text window.
            g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("text:").append(exception.toString()).toString());
        }
    }

    /**
     * Returns the portrait cell for an actor kind and subtype, or -1 when there is none. For kind
     * 13 only subtypes 0 to 8 map to a cell, and any kind not listed also gives -1.
     */
    public final byte mapIcon(short actorKind, short actorSubtype)
    {
        byte iconCode = -1;
        if(actorKind == 13)
            switch(actorSubtype)
            {
            case 0:
                iconCode = 13;
                break;

            case 1:
                iconCode = 13;
                break;

            case 2:
                iconCode = 9;
                break;

            case 3:
                iconCode = 1;
                break;

            case 4:
                iconCode = 2;
                break;

            case 5:
                iconCode = 3;
                break;

            case 6:
                iconCode = 4;
                break;

            case 7:
                iconCode = 12;
                break;

            case 8:
                iconCode = 7;
                break;
            }
        else
        if(actorKind == 0)
            iconCode = 0;
        else
        if(actorKind == 16)
            iconCode = 5;
        else
        if(actorKind == 19)
            iconCode = 6;
        else
        if(actorKind == 20)
            iconCode = 8;
        else
        if(actorKind == 22)
            iconCode = 10;
        else
        if(actorKind == 15)
            iconCode = 11;
        else
        if(actorKind == 17)
            iconCode = 14;
        else
        if(actorKind == 23)
            iconCode = 3;
        // Every call also clears iconIndex, so an explicit portrait set before calling this is
        // lost. paint avoids this by testing iconIndex first.
        iconIndex = -1;
        return iconCode;
    }
}
