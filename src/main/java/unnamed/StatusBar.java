/*
 * Shows short on-screen messages, with one slot for a waiting message. showMessage shows a message
 * at once when nothing is shown or the current type is above 60; otherwise it parks the message as
 * pending and replaces any earlier pending one. paint runs each frame: it counts displayTicks,
 * chooses a layout by type, expires the message, and promotes the pending one once the slot is
 * free. Types 0..19 take their first line from GameHelper.texts, and types 50..53 and those above
 * 80 have their own layouts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusBar {
    /**
     * -1 means the current message has not been painted yet; each paint adds one.
     */
    public byte displayTicks = -1;
    /**
     * -1 means no message is shown.
     */
    public byte currentType = -1;
    public byte pendingType = -1;
    public String[] currentLines = new String[3];
    public String[] pendingLines = new String[3];

    public final void showMessage(byte type, String msg1, String msg2, String msg3) {
        // Types above 60 can be replaced at once; e.g. while type 81 shows, a new message
        // overwrites it, but while type 5 shows, the new one waits.
        if(this.currentType == -1 || this.currentType > 60) {
            this.displayTicks = -1;
            this.currentType = type;
            this.currentLines[0] = msg1;
            this.currentLines[1] = msg2;
            this.currentLines[2] = msg3;
        } else {
            this.pendingType = type;
            this.pendingLines[0] = msg1;
            this.pendingLines[1] = msg2;
            this.pendingLines[2] = msg3;
        }
    }

    public final void clear() {
        this.pendingType = -1;
        this.currentType = -1;
        this.displayTicks = -1;
        this.currentLines = new String[3];
        this.pendingLines = new String[3];
    }

    public final void paint(Graphics graphics) {
        try {
            if(this.currentType != -1) {
                ++this.displayTicks;
                graphics.setColor(100, 100, 100);
                switch(this.currentType) {
                    case 0:
                        this.currentLines[0] = GameHelper.texts[75];
                        break;
                    case 1:
                        this.currentLines[0] = GameHelper.texts[76];
                        break;
                    case 2:
                        this.currentLines[0] = GameHelper.texts[77];
                        break;
                    case 3:
                        this.currentLines[0] = GameHelper.texts[78];
                        break;
                    case 4:
                        this.currentLines[0] = GameHelper.texts[79];
                        break;
                    case 5:
                        this.currentLines[0] = GameHelper.texts[80];
                        break;
                    case 6:
                        this.currentLines[0] = GameHelper.texts[81];
                        break;
                    case 7:
                        this.currentLines[0] = GameHelper.texts[82];
                        break;
                    case 8:
                        this.currentLines[0] = GameHelper.texts[83];
                        break;
                    case 9:
                        this.currentLines[0] = GameHelper.texts[84];
                        break;
                    case 10:
                        this.currentLines[0] = GameHelper.texts[85];
                        break;
                    case 11:
                        this.currentLines[0] = GameHelper.texts[86];
                        break;
                    case 12:
                        this.currentLines[0] = GameHelper.texts[87];
                        break;
                    case 13:
                        this.currentLines[0] = GameHelper.texts[88];
                        break;
                    case 14:
                        this.currentLines[0] = GameHelper.texts[89];
                        break;
                    case 15:
                        this.currentLines[0] = GameHelper.texts[90];
                        break;
                    case 16:
                        this.currentLines[0] = GameHelper.texts[91];
                        break;
                    case 17:
                        this.currentLines[0] = GameHelper.texts[92];
                        break;
                    case 18:
                        this.currentLines[0] = GameHelper.texts[93];
                        break;
                    case 19:
                        this.currentLines[0] = GameHelper.texts[94];
                }

                // Resets the clip to the whole screen so earlier clipping cannot cut the message
                // off.
                graphics.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
                if(this.currentType == 50) {
                    this.paintBox(graphics);
                } else if(this.currentType == 51) {
                    int x = (GameHelper.screenWidth - this.currentLines[0].length() * (GameHelper.charWidth + 1)) / 2;
                    int y = GameHelper.screenHeight / 3;
                    graphics.setColor(0, 0, 0);
                    GameHelper.drawOutlinedText(graphics, this.currentLines[0], (short)x, (short)y, 3, true);
                } else if(this.currentType == 52) {
                    this.paintBox(graphics);
                } else if(this.currentType == 53) {
                    this.paintBox(graphics);
                } else if(this.currentType > 80) {
                    graphics.setColor(0, 0, 0);
                    GameHelper.drawOutlinedText(graphics, this.currentLines[0], (short)5, (short)25, 3, true);
                } else {
                    this.currentLines[1] = "";
                    this.currentLines[2] = "";
                    this.paintBox(graphics);
                }
            }

            // Hide the message after 60 frames or while the hero fades in
            if(this.displayTicks > 60 || GameCanvas.hero.fadingIn) {
                // Clearing to -1 lets the pending check below promote a waiting message in this
                // same frame.
                this.currentType = -1;
                this.displayTicks = -1;
                this.currentLines = null;
                this.currentLines = new String[3];
            }

            // displayTicks is -1 here only when nothing was painted this frame or the message just
            // expired. A pending message therefore never cuts a shown one short; it becomes
            // current and is first painted next frame.
            if(this.displayTicks == -1 && this.pendingType != -1) {
                this.currentType = this.pendingType;
                this.displayTicks = -1;
                // The pending array is handed over as is, and a new one is made for the next
                // pending message.
                this.currentLines = this.pendingLines;
                this.pendingType = -1;
                this.pendingLines = null;
                this.pendingLines = new String[3];
            }

        } catch (Exception e) {
            // On any exception the message is printed to the console and this frame draws nothing
            // more.
            System.out.println((new StringBuffer()).append("paintMessger:").append(e.toString()).toString());
        }
    }

    /**
     * The box size comes from the longest non-empty line and the number of non-empty lines, with a
     * 10-pixel margin on every side, and the box is centered on screen. Two lines of at most 12
     * characters, with charWidth 6 and lineHeight 12, give 7*12+20 = 104 by 13*2+20 = 46. Types 52
     * and 53 reserve a heading line and at least 6 characters.
     */
    public final void paintBox(Graphics graphics) {
        short lineCount = 0;
        short maxLength = 0;
        if(this.currentType == 52 || this.currentType == 53) {
            lineCount = 1;
            maxLength = 6;
        }

        for(int i = 0; i < this.currentLines.length; ++i) {
            if(!this.currentLines[i].equals("")) {
                ++lineCount;
            }

            if(!this.currentLines[i].equals("") && maxLength < this.currentLines[i].length()) {
                maxLength = (short)this.currentLines[i].length();
            }
        }

        short boxWidth = (short)((GameHelper.charWidth + 1) * maxLength + 20);
        short boxHeight = (short)((GameHelper.lineHeight + 1) * lineCount + 20);
        short boxX = (short)((GameHelper.screenWidth - (GameHelper.charWidth + 1) * maxLength - 20) / 2);
        short boxY = (short)((GameHelper.screenHeight - (GameHelper.lineHeight + 1) * lineCount - 20) / 2);
        byte line = 0;
        // The frame extends 3 pixels above and below the computed area.
        GameHelper.drawDialogBox(graphics, boxX, boxY - 3, boxWidth, boxHeight + 6);
        if(this.currentType == 52) {
            GameHelper.drawWrappedText(graphics, (new StringBuffer()).append(GameHelper.texts[95]).append(GameHelper.texts[97]).toString(), (short)(boxX + 10), (short)(boxY + 10 + (GameHelper.lineHeight + 1) * 0), boxWidth, (short)(GameHelper.lineHeight + 1), 0, true);
            line = 1;
        } else if(this.currentType == 53) {
            GameHelper.drawWrappedText(graphics, (new StringBuffer()).append(GameHelper.texts[96]).append(GameHelper.texts[97]).toString(), (short)(boxX + 10), (short)(boxY + 10 + (GameHelper.lineHeight + 1) * 0), boxWidth, (short)(GameHelper.lineHeight + 1), 0, true);
            line = 1;
        }

        // Non-empty lines go on consecutive rows after any heading, so empty lines leave no gap.
        for(int i = 0; i < this.currentLines.length; ++i) {
            if(!this.currentLines[i].equals("")) {
                GameHelper.drawWrappedText(graphics, this.currentLines[i], (short)(boxX + 10), (short)(boxY + 10 + (GameHelper.lineHeight + 1) * line), boxWidth, (short)(GameHelper.lineHeight + 1), 0, true);
                ++line;
            }
        }

    }
}
