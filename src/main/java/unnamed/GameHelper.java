/*
 * Static helpers shared across the game: they load a length-prefixed UTF-8 string table and a
 * packed config file with an embedded image, draw outlined and scrolling text, sprite-sheet
 * digits, dialog frames and soft-key labels, test box overlaps between the hero and other actors,
 * convert hero and inventory state to and from a fixed 1100-byte save buffer, and store and play
 * background MIDI. State lives in public static fields. Screen and character metrics must be set
 * before the drawing helpers run, and loadStrings must fill texts before drawSoftKeyLabels. The
 * scroll offset and timer carry over between drawWrappedText calls until resetScroll. packSaveData
 * and loadGameState must agree byte for byte, loadMusicSetting must run before saveMusicSetting,
 * and playMusic and stopMidi coordinate through midiPlaying.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import app.resource.ResourceLoader;

public final class GameHelper {

	/**
	 * Full-screen size; several drawing helpers narrow the clip and then reset it to 0, 0,
	 * screenWidth, screenHeight, so a zero here would hide everything drawn afterwards.
	 */
	public static short screenWidth;

	public static short screenHeight;

	/**
	 * Pixel width of one character cell in drawWrappedText and of each of the two cells reserved
	 * for the right soft-key label; it must be non-zero before drawWrappedText runs, because it
	 * divides the box width.
	 */
	public static byte charWidth;

	/**
	 * Pixel height of one text line, used for wrapped-text layout and to lift the soft-key labels
	 * off the bottom of the screen.
	 */
	public static byte lineHeight;

	/**
	 * Saved as four big-endian bytes near the end of the save buffer and restored by
	 * loadGameState.
	 */
	public static int money = 0;

	/**
	 * Persisted as "Y" or "N" in record 1 of the "MusicType" store; playMusic does nothing while
	 * it is false.
	 */
	public static boolean musicOn = true;

	/**
	 * Vertical pixel shift applied to wrapped text. It survives between drawWrappedText calls, so
	 * scrolling advances one pixel per call; resetScroll zeroes it.
	 */
	public static short textScrollOffset = 0;

	/**
	 * Counts drawWrappedText calls on overflowing text, capped at 40; scrolling starts only once
	 * it passes 15, which gives a pause before the text moves.
	 */
	public static byte scrollTimer = 0;

	/**
	 * Chooses the in-stage music track in playMusic, which reads its first character, so it must
	 * not be empty.
	 */
	public static String stageCode = "cw";

	/**
	 * The five digit strips are loaded together on the first drawNumber call; only this field is
	 * checked for null, so the other four are assumed loaded whenever this one is set.
	 */
	public static Image numberImage1;

	public static Image numberImage2;

	public static Image numberImage3;

	public static Image numberImage4;

	public static Image numberImage5;

	/**
	 * True from a successful start in playMusic until stopMidi closes the player; it stops
	 * playMusic from opening a second player.
	 */
	public static boolean midiPlaying;
	// set while playMusic tries again after the device was busy, so it tries only once
	private static boolean midiRetrying;

	public static Player midiPlayer;

	/**
	 * Passed to VolumeControl.setLevel, whose scale runs from 0 to 100; playMusic sets it to 50
	 * each time it starts a track.
	 */
	public static byte volume = 0;

	/**
	 * Strings from loadStrings, in file order; drawSoftKeyLabels reads entries 30 and 31.
	 */
	public static String[] texts;

	/**
	 * Pixel slack allowed between the bottom edges of the hero's and the actor's body boxes in
	 * isPlayerTouching.
	 */
	public static byte hitTolerance = 15;

	public static String deviceModel = "N73";

	public static String tieQiaoKey = "tieqiao";

	/**
	 * Overwritten with the fourth config string by loadPackedImage.
	 */
	public static String productCode = "23432454";

	/**
	 * Set by loadPackedImage: true when the second config flag byte is zero, false otherwise.
	 */
	public static boolean isFixedLayout = true;
	/**
	 * Replaced in loadPackedImage by the fifth config string, parsed as an integer.
	 */
	public static int maxLevel = 12;
	public static int pendingCount = 0;
	/**
	 * Eight strings and two flag bytes read by loadPackedImage; both arrays are replaced at the
	 * start of each call, even if the read then fails.
	 */
	public static String[] configValues;
	public static byte[] configFlags;

	static {
		Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}

	/**
	 * Reads a string table: a little-endian 16-bit count, then, for each string, a little-endian
	 * 16-bit byte length followed by that many UTF-8 bytes. Any read error is logged and ends the
	 * loop; because texts is replaced before the loop, entries not yet reached stay null.
	 */
	public static final void loadStrings(String path) {
		byte[] databyte = null;
		byte[] lenBytes = null;
		try {
			// A path beginning with "/" resolves from the root of the application archive; a
			// missing resource gives a null stream, so the first readFully fails and the catch
			// handles it.
			final DataInputStream stream = new DataInputStream(new Object().getClass().getResourceAsStream(path));
			final byte[] stringCountBytes = new byte[2];
			stream.readFully(stringCountBytes);
			final short stringCount = readShort(stringCountBytes);
			// A count above 32767 comes back negative from readShort, so the allocation throws
			// before texts is assigned and the previous table stays in place.
			texts = new String[stringCount];
			System.out.println(new StringBuffer("max=").append(stringCount).toString());
			int index = 0;
			for (int i = 0; i < stringCount; i++) {
				lenBytes = new byte[2];
				stream.readFully(lenBytes);
				int len = readShort(lenBytes);
				databyte = new byte[len];
				stream.readFully(databyte);
				texts[index] = decodeUtf8(databyte);
				System.out.println(new StringBuffer("data=").append(texts[index]).toString());
				index++;
			}
			stream.close();
			// Requests collection once the table is built, so the per-string byte buffers can be
			// reclaimed.
			System.gc();
		} catch (Exception ex) {
			System.out.println(new StringBuffer("LoadData:").append(ex.toString()).toString());
			ex.printStackTrace();
		}
	}

	// little-endian 16-bit value
	public static final short readShort(byte[] data) {
		// Byte 0 is the low byte: {0x34, 0x12} gives 0x1234, which is 4660. Results above 0x7FFF
		// wrap negative, so {0xFF, 0xFF} gives -1. The save record read by loadGameState uses the
		// opposite byte order and does not call this.
		return (short) ((data[0] & 0xff) | (short) ((data[1] & 0xff) << 8));
	}

	/**
	 * Decodes UTF-8 and trims leading and trailing characters at or below space, such as padding;
	 * a decode failure is logged and yields an empty string instead of an exception.
	 */
	public static final String decodeUtf8(byte[] data) {
		String str = "";
		try {
			str = new String(data, "UTF-8").trim();
		} catch (Exception ex2) {
			System.out.println(new StringBuffer("getString:").append(ex2.toString()).toString());
		}
		return str;
	}

	/**
	 * Draws one string at x, y with anchor 0, which MIDP treats as top-left. Mode 0 is dark
	 * orange, mode 1 white, and mode 3 white with a dark-orange outline; any other mode draws
	 * black text.
	 */
	public static final void drawOutlinedText(final Graphics g, final String str, final short x, final short y, final int colorMode, final boolean centered) {
		try {
			final boolean hasOutline = colorMode == 3;
			int textcolor = 0x000000;
			int drawcolor = 0x000000;
			switch (colorMode) {
			case 0: // dark orange text
				textcolor = 0xa24700;
				break;
			case 1: // white text
				textcolor = 0xffffff;
				break;
			case 3: // white text with dark orange outline
				textcolor = 0xffffff;
				drawcolor = 0xa24700;
				break;
			default:
				break;
			}

			// The outline is stamped at the eight one-pixel neighbours before the fill colour is
			// set, so the white text lands on top and the orange shows only around the glyph
			// edges; reversing the order would cover the text.
			if (hasOutline) {
				g.setColor(drawcolor); // draw outline
				g.drawString(str, x - 1, y - 1, 0);
				g.drawString(str, x, y - 1, 0);
				g.drawString(str, x + 1, y - 1, 0);
				g.drawString(str, x - 1, y, 0);
				g.drawString(str, x + 1, y, 0);
				g.drawString(str, x - 1, y + 1, 0);
				g.drawString(str, x, y + 1, 0);
				g.drawString(str, x + 1, y + 1, 0);
			}

			g.setColor(textcolor);
			g.drawString(str, x, y, 0);
		} catch (Exception ex2) {
			System.out.println(new StringBuffer("paintBulletText:").append(ex2.toString()).toString());
		}
	}

	/**
	 * Call this when new text is shown, so that drawWrappedText starts it unshifted and the pause
	 * before scrolling begins again.
	 */
	public static final void resetScroll() {
		GameHelper.textScrollOffset = 0;
		GameHelper.scrollTimer = 0;
	}

	// draw text one character per cell, scrolling it upwards when it does not fit the box
	public static final void drawWrappedText(final Graphics g, final String str, final short xOrigin, final short yOrigin, final short width, final short height, final int colorMode, final boolean boxed) {
		try {
			final boolean hasOutline = colorMode == 3;
			int textcolor = 0x000000;
			int drawcolor = 0x000000;
			switch (colorMode) {
			case 0: // dark orange text
				textcolor = 0xa24700;
				break;
			case 1: // white text
				textcolor = 0xffffff;
				break;
			case 3: // white text with dark orange outline
				drawcolor = 0xa24700;
				textcolor = 0xffffff;
				break;
			default:
				break;
			}

			final int charCount = str.length();
			// The layout is fixed-pitch: each character takes one charWidth cell whatever its
			// glyph width. A width of 100 with a charWidth of 12 gives 8 cells per line. A width
			// below charWidth makes charsPerLine zero, the division below throws, and the catch
			// logs it.
			int charsPerLine = width / GameHelper.charWidth;
			int lineCount;
			// Rounds the line count up: a 20-character string at 8 per line gives 20 / 8 = 2, and
			// because 16 < 20 it becomes 3 lines.
			lineCount = charCount / charsPerLine;
			if (lineCount * charsPerLine < charCount) {
				lineCount++;
			}
			int offsetX = 0;

			// Splits the spare pixels evenly on both sides: with 100 - 8 * 12 = 4 spare, offsetX
			// is 2.
			offsetX = (width - charsPerLine * GameHelper.charWidth) / 2;

			// Starts from a full-screen clip; the clip is narrowed to the box only when the text
			// overflows, and it is left that way on return.
			g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);

			// Overflow case. Each call raises scrollTimer, up to 40, and from the 16th call on the
			// offset drops one pixel per call. With 3 lines of 14 pixels (42) in a 30-pixel box,
			// the offset falls until it reaches -43, when the last line has passed above the box
			// top; it is then set to 30 so the text re-enters from the bottom of the box.
			if (lineCount * GameHelper.lineHeight > height) {
				if (GameHelper.scrollTimer < 40) {
					GameHelper.scrollTimer++;
				}
				if (GameHelper.scrollTimer > 15) {
					GameHelper.textScrollOffset--;
				}
				if (yOrigin + lineCount * GameHelper.lineHeight + GameHelper.textScrollOffset < yOrigin) {
					GameHelper.textScrollOffset = (short) height;
				}
				g.setClip(xOrigin, yOrigin, width, height);
			} else {
				// Text that fits is drawn unshifted, which also clears any offset left over from
				// earlier overflowing text.
				GameHelper.textScrollOffset = 0;
			}

			for (int line = 0; line < lineCount; line++) {
				String lineText;
				// The last line takes whatever characters remain, so it may be shorter than
				// charsPerLine.
				if ((line + 1) * charsPerLine > str.length()) {
					lineText = str.substring(line * charsPerLine, str.length());
				} else {
					lineText = str.substring(line * charsPerLine, charsPerLine * (line + 1));
				}
				for (int col = 0; col < lineText.length(); col++) {
					// In mode 3 each single-character string is first drawn at the eight one-pixel
					// neighbours in the outline colour, then in the text colour at its cell
					// position.
					if (hasOutline == true) {
						g.setColor(drawcolor);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth - 1, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset, 0);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth + 1, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset, 0);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset - 1, 0);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset + 1, 0);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth + 1, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset + 1, 0);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth - 1, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset + 1, 0);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth + 1, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset - 1, 0);
						g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth - 1, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset - 1, 0);
					}
					g.setColor(textcolor);
					g.drawString(lineText.substring(col, col + 1), xOrigin + offsetX + col * GameHelper.charWidth, yOrigin + line * GameHelper.lineHeight + GameHelper.textScrollOffset, 0);
				}
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("text:").append(ex.toString()).toString());
			ex.printStackTrace();
		}
	}

	/**
	 * The hero is actor 0 of GameCanvas.hero and the other party is actor n of npc. The body boxes
	 * must overlap horizontally, edges included, and their bottom edges must lie within
	 * hitTolerance of each other. With an npc bottom at 100 and a tolerance of 15, a hero bottom
	 * of 110 passes (110 >= 85 and 95 <= 100), while 120 fails (105 > 100).
	 */
	public static final boolean isPlayerTouching(final ActorList npc, final int n) {
		if (GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0) + GameCanvas.hero.getBoxW(0) >= npc.getX(n) + npc.getBoxX(n) && GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0) <= npc.getX(n) + npc.getBoxX(n) + npc.getBoxW(n) && GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) >= npc.getY(n) + npc.getBoxY(n) + npc.getBoxH(n) - GameHelper.hitTolerance && GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) - GameHelper.hitTolerance <= npc.getY(n) + npc.getBoxY(n) + npc.getBoxH(n)) {
			return true;
		}
		return false;
	}

	/**
	 * A zero attack width means actor n has no active attack box, so no hit is reported. Otherwise
	 * its attack box, offset from its position, is tested against the hero's body box with edges
	 * included.
	 */
	public static final boolean isTargetAttackingPlayer(final ActorList npc, final int n) {
		if (npc.getAttackW(n) == 0) {
			return false;
		}
		if (npc.getX(n) + npc.getAttackX(n) + npc.getAttackW(n) >= GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0) && npc.getX(n) + npc.getAttackX(n) <= GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0) + GameCanvas.hero.getBoxW(0) && npc.getY(n) + npc.getAttackY(n) + npc.getAttackH(n) >= GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) && npc.getY(n) + npc.getAttackY(n) <= GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0)) {
			return true;
		}
		return false;
	}

	/**
	 * The reverse of isTargetAttackingPlayer: the hero's attack box, skipped when its width is
	 * zero, is tested against actor n's body box.
	 */
	public static final boolean isPlayerAttackingTarget(final ActorList npc, final int n) {
		if (GameCanvas.hero.getAttackW(0) == 0) {
			return false;
		}
		if (GameCanvas.hero.getX(0) + GameCanvas.hero.getAttackX(0) + GameCanvas.hero.getAttackW(0) >= npc.getX(n) + npc.getBoxX(n) && GameCanvas.hero.getX(0) + GameCanvas.hero.getAttackX(0) <= npc.getX(n) + npc.getBoxX(n) + npc.getBoxW(n) && GameCanvas.hero.getY(0) + GameCanvas.hero.getAttackY(0) + GameCanvas.hero.getAttackH(0) >= npc.getY(n) + npc.getBoxY(n) && GameCanvas.hero.getY(0) + GameCanvas.hero.getAttackY(0) <= npc.getY(n) + npc.getBoxY(n) + npc.getBoxH(n)) {
			return true;
		}
		return false;
	}

	/**
	 * Edges are inclusive, so boxes that only touch count as overlapping: a box at x 0 with width
	 * 10 against one at x 10 gives 10 >= 10, which is true.
	 */
	public static final boolean rectsOverlap(final int rx1, final int ry1, final int rw1, final int rh1, final int rx2, final int ry2, final int rw2, final int rh2) {
		if (rx1 + rw1 >= rx2 && rx1 <= rx2 + rw2 && ry1 + rh1 >= ry2 && ry1 <= ry2 + rh2) {
			return true;
		}
		return false;
	}

	// draws frame "index" of a sprite sheet laid out in cells of width x height
	public static final void drawImageRow(final Graphics g, final Image image, final int x, final int y, final int width, final int height, final int index, final int count) {
		int columns;
		// Frames are numbered row by row, with columns equal to the image width divided by the
		// cell width, rounded up. A 100-pixel sheet with 10-pixel cells has 10 columns, so index
		// 13 is row 1, column 3; the image is drawn at x - 30, y - 10 so that this cell lands at
		// x, y.
		columns = image.getWidth() / width;
		if (columns * width < image.getWidth()) {
			columns++;
		}

		final int row = index / columns;

		final int column = index % columns;

		// The clip shows count cells starting at the chosen one, so a count above 1 also shows the
		// frames that follow it in the same row.
		g.setClip(x, y, width * count, height);

		g.drawImage(image, x - width * column, y - height * row, 0);

		// Restores a full-screen clip, so any clip the caller had set before is lost.
		g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
	}

	/**
	 * Draws n as a row of digit cells, each digit d drawn as frame d of the chosen strip through
	 * drawImageRow; the strips are loaded on first use and kept in the static fields.
	 */
	public static final void drawNumber(final Graphics g, int x, final int y, final int n, final int digits, final int colorIndex) {
		if (numberImage1 == null) {
			// All five strips are read from the numb.MID pack between ResourceLoader.open and
			// close, so the pack is opened only while the images are still unloaded.
			ResourceLoader.open("numb.MID");
			numberImage1 = ResourceLoader.loadImage("number1.png");
			numberImage2 = ResourceLoader.loadImage("number2.png");
			numberImage3 = ResourceLoader.loadImage("number3.png");
			numberImage4 = ResourceLoader.loadImage("number4.png");
			numberImage5 = ResourceLoader.loadImage("number5.png");
			ResourceLoader.close();
		}

		int drawWidth = 0;
		int drawHeight = 0;
		Image numImg = null;

		// Modes 0 and 1 use 10x11 cells and modes 2 to 4 use 7x7 cells; any other value leaves
		// numImg null and the cell size zero.
		switch (colorIndex) {
		case 0:
			drawWidth = 10;
			drawHeight = 11;
			numImg = numberImage1;
			break;
		case 1:
			drawWidth = 10;
			drawHeight = 11;
			numImg = numberImage2;
			break;
		case 2:
			drawWidth = 7;
			drawHeight = 7;
			numImg = numberImage3;
			break;
		case 3:
			drawWidth = 7;
			drawHeight = 7;
			numImg = numberImage4;
			break;
		case 4:
			drawWidth = 7;
			drawHeight = 7;
			numImg = numberImage5;
			break;
		default:
			break;
		}

		String numStr = String.valueOf(n);

		// pad with leading zeros
		if (numStr.length() < digits) {
			// Each pass prepends one zero until the length reaches digits, so 7 with 3 digits
			// becomes "007".
			for (int i = 0; i < digits; i++) {
				if (numStr.length() < digits) {
					numStr = new StringBuffer("0").append(numStr).toString();
				}
			}
		}

		// Only the first digits characters are drawn, so a longer number is cut from the right:
		// 1234 with 2 digits shows "12". A negative n puts "-" in the string, which
		// Integer.parseInt rejects with an exception this method does not catch.
		for (int i = 0; i < digits; i++) {
			drawImageRow(g, numImg, x + i * drawWidth, y, drawWidth, drawHeight, Integer.parseInt(numStr.substring(i, i + 1)), 1);
		}
	}

	/**
	 * Fills a 16-pixel-wide area from the top with black lines on every second row, in proportion
	 * to current over total; nothing is drawn when current is zero or below.
	 */
	public static final void drawProgressBar(final Graphics g, final int x, final int y, final int current, final int total) {
		if (current <= 0) {
			return;
		}
		int h = 0;
		// Scaled through 1000 to keep integer precision: current 30 of total 120 gives 30000 / 120
		// = 250, times 16 is 4000, and divided by 1000 is 4, so lines are drawn at y and y + 2. A
		// current equal to total gives a height of 16, and a total of zero throws.
		h = (current * 1000 / total) * 16 / 1000;
		g.setColor(0, 0, 0);
		for (int i = 0; i < h; i += 2) {
			g.drawLine(x, y + i, x + 15, y + i);
		}
	}

	/**
	 * Restores hero stats, inventory, warehouse, mission progress, money and panel flags from the
	 * record for Hero.loadSlot. The read order must match packSaveData exactly; any change to one
	 * needs the same change to the other, or every later field is misread.
	 */
	public static final void loadGameState() {
		int i = 0;
		try {
			final byte[] rs = GameCanvas.saveStore.getArchiveRecord(Hero.loadSlot, (short) 1100);
			System.out.println(new StringBuffer("savelength=").append(rs.length).toString());
			int n3 = 0;
			// Multi-byte values are big-endian, unlike readShort. Java evaluates the operands left
			// to right, so each n3++ takes the next byte in order: 00 00 01 2C gives 300.
			GameCanvas.hero.level = rs[n3++];
			System.out.println(new StringBuffer("等级").append(GameCanvas.hero.level).toString());
			GameCanvas.hero.expGained = (rs[n3++] << 24 & 0xffffff00 | (rs[n3++] << 16 & 0xff0000) | (rs[n3++] << 8 & 0xff00) | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("Exp=").append(GameCanvas.hero.expGained).toString());
			GameCanvas.hero.expNeeded = (rs[n3++] << 24 & 0xffffff00 | (rs[n3++] << 16 & 0xff0000) | (rs[n3++] << 8 & 0xff00) | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("ExpMax=").append(GameCanvas.hero.expNeeded).toString());

			System.out.println("力量");
			// Each stat table holds levelCount entries, so the layout depends on levelCount being
			// the same as when the record was saved.
			for (i = 0; i < GameCanvas.hero.levelCount; i++) {
				// A short is two big-endian bytes, with each byte masked to drop sign extension:
				// FF FE gives 0xFFFE, which is -2 as a short.
				GameCanvas.hero.strengthTable[i] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.strengthTable[i]).toString());
			}

			System.out.println("敏捷");
			for (i = 0; i < GameCanvas.hero.levelCount; i++) {
				GameCanvas.hero.agilityTable[i] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.agilityTable[i]).toString());
			}

			System.out.println("体力");
			for (i = 0; i < GameCanvas.hero.levelCount; i++) {
				GameCanvas.hero.vitalityTable[i] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.vitalityTable[i]).toString());
			}

			System.out.println("智力");
			for (i = 0; i < GameCanvas.hero.levelCount; i++) {
				GameCanvas.hero.intellectTable[i] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.intellectTable[i]).toString());
			}

			System.out.println("精神");
			for (i = 0; i < GameCanvas.hero.levelCount; i++) {
				GameCanvas.hero.spiritTable[i] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.spiritTable[i]).toString());
			}

			System.out.println("快捷");
			for (i = 0; i < 4; i++) {
				GameCanvas.hero.quickSlots[i] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.quickSlots[i]).toString());
			}

			GameCanvas.hero.hp = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("hp=").append(GameCanvas.hero.hp).toString());
			GameCanvas.hero.mp = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("mp=").append(GameCanvas.hero.mp).toString());
			GameCanvas.hero.ore = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("Hero_AddDot=").append(GameCanvas.hero.ore).toString());
			GameCanvas.hero.progress = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("MainMission=").append(GameCanvas.hero.progress).toString());
			GameCanvas.hero.skillLevel = rs[n3++];
			System.out.println(new StringBuffer("TieQiaoLevel").append(GameCanvas.hero.skillLevel).toString());
			GameCanvas.hero.stamina = (rs[n3++] << 24 & 0xffffff00 | (rs[n3++] << 16 & 0xff0000) | (rs[n3++] << 8 & 0xff00) | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("TieQiaoValue=").append(GameCanvas.hero.stamina).toString());
			GameCanvas.hero.skillExp = (rs[n3++] << 24 & 0xffffff00 | (rs[n3++] << 16 & 0xff0000) | (rs[n3++] << 8 & 0xff00) | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("TieQiaoExp=").append(GameCanvas.hero.skillExp).toString());
			System.out.println("背包装备");
			for (i = 0; i < 5; i++) {
				// Bag row 1 takes five entries and row 2 takes columns entries; each extras table
				// after them is recordSize by extraSize single bytes.
				GameCanvas.windowPanel.bagPanel.setRow(1, i, (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff)), (short) -1, null);
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getSelectData(1, i)).toString());
			}

			System.out.println("背包道具栏");
			for (i = 0; i < GameCanvas.windowPanel.bagPanel.columns; i++) {
				GameCanvas.windowPanel.bagPanel.setRow(2, i, (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff)), (short) -1, null);
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getSelectData(2, i)).toString());
			}

			System.out.println("背包属性");
			for (i = 0; i < GameCanvas.windowPanel.bagPanel.recordSize; i++) {
				for (int j = 0; j < GameCanvas.windowPanel.bagPanel.extraSize; j++) {
					GameCanvas.windowPanel.bagPanel.setExtra(i, j, (rs[n3++]));
					System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getExtra(i, j)).toString());
				}
			}

			System.out.println("目前任务");
			for (i = 0; i < 4; i++) {
				GameCanvas.windowPanel.bagPanel.setRow(4, i, (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff)), (short) 1, null);
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getSelectData(4, i)).toString());
			}

			System.out.println("仓库");
			for (i = 0; i < GameCanvas.windowPanel.warehousePanel.columns; i++) {
				GameCanvas.windowPanel.warehousePanel.setRow(0, i, (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff)), (short) -1, null);
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.warehousePanel.getSelectData(0, i)).toString());
			}

			System.out.println("仓库属性");
			for (i = 0; i < GameCanvas.windowPanel.warehousePanel.recordSize; i++) {
				for (int j = 0; j < GameCanvas.windowPanel.warehousePanel.extraSize; j++) {
					GameCanvas.windowPanel.warehousePanel.setExtra(i, j, (rs[n3++]));
					System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.warehousePanel.getExtra(i, j)).toString());
				}
			}

			System.out.println("各个任务完成度");
			// Two shorts per map entry, from columns 11 and 12 of mapData, in mapData order.
			for (i = 0; i < GameCanvas.hero.mapData.length; i++) {
				GameCanvas.hero.mapData[i][11] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.mapData[i][11]).toString());
				GameCanvas.hero.mapData[i][12] = (short) (rs[n3++] << 8 & 0xff00 | (rs[n3++] & 0xff));
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.mapData[i][12]).toString());
				System.out.println(new StringBuffer("mission=").append(i).toString());
			}

			money = (rs[n3++] << 24 & 0xffffff00 | (rs[n3++] << 16 & 0xff0000) | (rs[n3++] << 8 & 0xff00) | (rs[n3++] & 0xff));
			System.out.println(new StringBuffer("金钱").append(money).toString());

			GameCanvas.windowPanel.flag1 = rs[n3++];
			GameCanvas.windowPanel.flag2 = rs[n3++];
			GameCanvas.windowPanel.flag3 = rs[n3++];
			GameCanvas.windowPanel.flag4 = rs[n3++];
			// The last field uses n3 without advancing it, because nothing follows.
			GameCanvas.windowPanel.extraFlag = rs[n3];

			// Runs only after every field is restored, so derived stats come from the loaded
			// values. If the record is shorter than the layout, the array read throws first:
			// fields read so far stay applied and this step is skipped.
			GameCanvas.hero.computeStats();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}
	}

	/**
	 * Builds the save record in the layout loadGameState reads, big-endian, in a fixed 1100-byte
	 * buffer; bytes after the last field stay zero.
	 */
	public static final byte[] packSaveData() {
		final byte[] losData = new byte[1100];
		try {
			int n2 = 0;
			losData[n2++] = GameCanvas.hero.level;
			System.out.println(new StringBuffer("等级=").append(GameCanvas.hero.level).toString());
			// Splits a 32-bit value high byte first: 300 becomes 00 00 01 2C.
			losData[n2++] = (byte) (GameCanvas.hero.expGained >> 24 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.expGained >> 16 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.expGained >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.expGained & 0xff);
			System.out.println(new StringBuffer("Exp=").append(GameCanvas.hero.expGained).toString());
			losData[n2++] = (byte) (GameCanvas.hero.expNeeded >> 24 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.expNeeded >> 16 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.expNeeded >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.expNeeded & 0xff);
			System.out.println(new StringBuffer("EXPMax=").append(GameCanvas.hero.expNeeded).toString());
			System.out.println("力量");
			for (int i = 0; i < GameCanvas.hero.levelCount; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.strengthTable[i]).toString());
				losData[n2++] = (byte) (GameCanvas.hero.strengthTable[i] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.strengthTable[i] & 0xff);
			}
			System.out.println("敏捷");
			for (int i = 0; i < GameCanvas.hero.levelCount; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.agilityTable[i]).toString());
				losData[n2++] = (byte) (GameCanvas.hero.agilityTable[i] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.agilityTable[i] & 0xff);
			}
			System.out.println("体力");
			for (int i = 0; i < GameCanvas.hero.levelCount; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.vitalityTable[i]).toString());
				losData[n2++] = (byte) (GameCanvas.hero.vitalityTable[i] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.vitalityTable[i] & 0xff);
			}
			System.out.println("智力");
			for (int i = 0; i < GameCanvas.hero.levelCount; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.intellectTable[i]).toString());
				losData[n2++] = (byte) (GameCanvas.hero.intellectTable[i] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.intellectTable[i] & 0xff);
			}
			System.out.println("精神");
			for (int i = 0; i < GameCanvas.hero.levelCount; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.spiritTable[i]).toString());
				losData[n2++] = (byte) (GameCanvas.hero.spiritTable[i] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.spiritTable[i] & 0xff);
			}
			System.out.println("快捷");
			for (int i = 0; i < 4; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.quickSlots[i]).toString());
				losData[n2++] = (byte) (GameCanvas.hero.quickSlots[i] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.quickSlots[i] & 0xff);
			}
			System.out.println(new StringBuffer("hp=").append(GameCanvas.hero.hp).toString());
			losData[n2++] = (byte) (GameCanvas.hero.hp >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.hp & 0xff);
			System.out.println(new StringBuffer("mp=").append(GameCanvas.hero.mp).toString());
			losData[n2++] = (byte) (GameCanvas.hero.mp >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.mp & 0xff);
			System.out.println(new StringBuffer("Hero_AddDot=").append(GameCanvas.hero.ore).toString());
			losData[n2++] = (byte) (GameCanvas.hero.ore >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.ore & 0xff);
			System.out.println(new StringBuffer("MainMission=").append(GameCanvas.hero.progress).toString());
			losData[n2++] = (byte) (GameCanvas.hero.progress >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.progress & 0xff);
			System.out.println(new StringBuffer("TieQiaoLevel=").append(GameCanvas.hero.skillLevel).toString());
			losData[n2++] = GameCanvas.hero.skillLevel;
			System.out.println(new StringBuffer("TieQiaoValue=").append(GameCanvas.hero.stamina).toString());
			losData[n2++] = (byte) (GameCanvas.hero.stamina >> 24 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.stamina >> 16 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.stamina >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.stamina & 0xff);
			System.out.println(new StringBuffer("TieQiaoExp=").append(GameCanvas.hero.skillExp).toString());
			losData[n2++] = (byte) (GameCanvas.hero.skillExp >> 24 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.skillExp >> 16 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.skillExp >> 8 & 0xff);
			losData[n2++] = (byte) (GameCanvas.hero.skillExp & 0xff);
			System.out.println("背包装备");
			int i;
			for (i = 0; i < 5; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getSelectData(1, i)).toString());
				losData[n2++] = (byte) (GameCanvas.windowPanel.bagPanel.getSelectData(1, i) >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.windowPanel.bagPanel.getSelectData(1, i) & 0xff);
			}
			System.out.println("背包道具栏");
			for (i = 0; i < GameCanvas.windowPanel.bagPanel.columns; i++) {
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getSelectData(2, i)).toString());
				losData[n2++] = (byte) (GameCanvas.windowPanel.bagPanel.getSelectData(2, i) >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.windowPanel.bagPanel.getSelectData(2, i) & 0xff);
			}
			System.out.println("背包属性");
			for (i = 0; i < GameCanvas.windowPanel.bagPanel.recordSize; i++) {
				for (int j = 0; j < GameCanvas.windowPanel.bagPanel.extraSize; j++) {
					System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getExtra(i, j)).toString());
					losData[n2++] = GameCanvas.windowPanel.bagPanel.getExtra(i, j);
				}
			}
			System.out.println("目前任务");
			for (i = 0; i < 4; i++) {
				losData[n2++] = (byte) (GameCanvas.windowPanel.bagPanel.getSelectData(4, i) >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.windowPanel.bagPanel.getSelectData(4, i) & 0xff);
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.bagPanel.getSelectData(4, i)).toString());
			}
			System.out.println("仓库");
			for (i = 0; i < GameCanvas.windowPanel.warehousePanel.columns; i++) {
				losData[n2++] = (byte) (GameCanvas.windowPanel.warehousePanel.getSelectData(0, i) >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.windowPanel.warehousePanel.getSelectData(0, i) & 0xff);
				System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.warehousePanel.getSelectData(0, i)).toString());
			}
			System.out.println("仓库属性");
			for (i = 0; i < GameCanvas.windowPanel.warehousePanel.recordSize; i++) {
				for (int j = 0; j < GameCanvas.windowPanel.warehousePanel.extraSize; j++) {
					losData[n2++] = GameCanvas.windowPanel.warehousePanel.getExtra(i, j);
					System.out.print(new StringBuffer(",").append(GameCanvas.windowPanel.warehousePanel.getExtra(i, j)).toString());
				}
			}
			System.out.println("各个任务完成度");
			for (i = 0; i < GameCanvas.hero.mapData.length; i++) {
				losData[n2++] = (byte) (GameCanvas.hero.mapData[i][11] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.mapData[i][11] & 0xff);
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.mapData[i][11]).toString());
				losData[n2++] = (byte) (GameCanvas.hero.mapData[i][12] >> 8 & 0xff);
				losData[n2++] = (byte) (GameCanvas.hero.mapData[i][12] & 0xff);
				System.out.print(new StringBuffer(",").append(GameCanvas.hero.mapData[i][12]).toString());
				System.out.println(new StringBuffer("mission=").append(i).toString());
			}

			losData[n2++] = (byte) (money >> 24 & 0xff);
			losData[n2++] = (byte) (money >> 16 & 0xff);
			losData[n2++] = (byte) (money >> 8 & 0xff);
			losData[n2++] = (byte) (money & 0xff);

			losData[n2++] = GameCanvas.windowPanel.flag1;
			losData[n2++] = GameCanvas.windowPanel.flag2;
			losData[n2++] = GameCanvas.windowPanel.flag3;
			losData[n2++] = GameCanvas.windowPanel.flag4;
			losData[n2++] = GameCanvas.windowPanel.extraFlag;

			System.out.println(new StringBuffer("numics=").append(money).toString());
			// The logged index is the number of bytes used, which must stay at or below 1100.
			System.out.println(new StringBuffer("SaveIndex=").append(n2).toString());
			System.out.println(new StringBuffer("save=========================herolevel=").append(losData[0]).toString());
		} catch (Exception ex) {
			// If the layout grows past 1100 bytes, the write throws, the trace is printed and the
			// partly filled buffer is still returned.
			ex.printStackTrace();
		}
		return losData;
	}

	/**
	 * Opens or creates the "MusicType" store. On first run it adds "Y", which becomes record 1
	 * because a new store numbers records from 1, so saveMusicSetting can later overwrite it. Any
	 * error is ignored and leaves musicOn as it was.
	 */
	public static final void loadMusicSetting() {
		try {
			final RecordStore store = RecordStore.openRecordStore("MusicType", true);
			if (store.getNumRecords() == 0) {
				final byte[] data = "Y".getBytes();
				store.addRecord(data, 0, data.length);
				musicOn = true;
			} else {
				// Only an exact "Y" turns music on; any other content turns it off.
				final String music = new String(store.getRecord(1));
				if (music.equals("Y")) {
					musicOn = true;
				} else {
					musicOn = false;
				}
			}
			store.closeRecordStore();
			System.gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Overwrites record 1 with "Y" or "N". That record must already exist, which loadMusicSetting
	 * ensures; on an empty store setRecord throws and the error is logged.
	 */
	public static final void saveMusicSetting() {
		try {
			final RecordStore store = RecordStore.openRecordStore("MusicType", true);
			String music = null;
			if (musicOn) {
				music = "Y";
			} else {
				music = "N";
			}
			final byte[] data = music.getBytes();
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(new StringBuffer("update music error: ").append(ex.toString()).toString());
		}
	}

	/**
	 * Starts a looping MIDI track, unless music is off or a track is already playing.
	 */
	public static final void playMusic() {
		InputStream stream = null;
		Object o = new Object();
		try {
			if (!musicOn || midiPlaying) {
				return;
			}
			volume = 50;
			// A gameState of 0 uses the title track. In state 1 the track is chosen by stageCode:
			// a listed set of stages get one track, other stages starting with "a" get another,
			// and the rest get a third. Any other state leaves stream null.
			if (GameCanvas.gameState == 0) {
				stream = o.getClass().getResourceAsStream(new StringBuffer("/").append("m.mid").toString());
			} else if (GameCanvas.gameState == 1) {
				// For example, "ap1617" gets sb.mid, "ab0101" gets sdn.mid and the default "cw"
				// gets cz.mid; an empty stageCode makes substring throw, and the catch logs it.
				if (stageCode.equals("ap1617") || stageCode.equals("ap2619") || stageCode.equals("as1519") || stageCode.equals("ar1519") || stageCode.equals("ap3519")) {
					stream = o.getClass().getResourceAsStream(new StringBuffer("/").append("sb.mid").toString());
				} else if (stageCode.substring(0, 1).equals("a")) {
					stream = o.getClass().getResourceAsStream(new StringBuffer("/").append("sdn.mid").toString());
				} else {
					stream = o.getClass().getResourceAsStream(new StringBuffer("/").append("cz.mid").toString());
				}
			}
			// A null stream makes createPlayer throw, so the states that select no track end in
			// the catch without starting music.
			midiPlayer = Manager.createPlayer(stream, "audio/midi");
			// A loop count of -1 repeats the track until the player is stopped.
			midiPlayer.setLoopCount(-1);
			// Prefetching first lets the volume be set before start, so the level applies from the
			// first note.
			midiPlayer.prefetch();
			final VolumeControl volumeControl = (VolumeControl) midiPlayer.getControl("VolumeControl");
			volumeControl.setLevel(GameHelper.volume);
			midiPlayer.start();
			// Set only after start returns, so any failure above leaves it false and a later call
			// may try again.
			GameHelper.midiPlaying = true;
		} catch (Exception ex) {
			System.out.println(new StringBuffer("Open mid Err ").append(ex).toString());
			// release the player that failed to start; when the device was busy, try once more
			if (midiPlayer != null) {
				midiPlayer.close();
				midiPlayer = null;
			}
			// The test compares the exception's full text, so only that exact code leads to a
			// retry. midiRetrying is cleared after the nested call, so a later, separate failure
			// may also retry once.
			if (ex.toString().equals("javax.microedition.media.MediaException: -18") && !midiRetrying) {
				midiRetrying = true;
				playMusic();
				midiRetrying = false;
			}
		}
	}

	/**
	 * Applies the music setting to a track that is already playing: with music off it stops.
	 */
	public static final void reloadMusic() {
		// With music on nothing changes here; starting a track is left to playMusic.
		if (!musicOn) {
			stopMidi();
		}
	}

	/**
	 * Closes the current player only when midiPlaying is set, then clears the flag so that
	 * playMusic can open a new one. If realize or close throws, the error is logged and the flag
	 * stays set.
	 */
	public static final void stopMidi() {
		try {
			if (GameHelper.midiPlaying) {
				GameHelper.midiPlayer.realize();
				GameHelper.midiPlayer.close();
				GameHelper.midiPlaying = false;
			}
		} catch (Exception ex) {
			System.out.println(new StringBuffer("Close Mid Err ").append(ex).toString());
		}
	}

	/**
	 * Draws a framed box: a cream fill inset by 3 pixels, the corner image at each of the four
	 * corners and the side image tiled down both edges. The clip is left on the side strip when
	 * the method returns.
	 */
	public static final void drawDialogBox(final Graphics g, final int x, final int y, final int width, final int height) {
		g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
		g.setColor(255, 240, 226);
		g.fillRect(x + 3, y + 3, width - 6, height - 6);
		// The left corners are clipped away from the rightmost 8 pixels and the right corners from
		// the leftmost 8, so in a narrow box one side's corners do not draw over the other side's
		// edge.
		g.setClip(x, y, width - 8, height);
		g.drawImage(GameCanvas.messageBox.boxCorner, x, y, 0);
		// TRANS_MIRROR_ROT180 flips the corner image vertically for the bottom edge.
		drawImageRegion(GameCanvas.messageBox.boxCorner, g, 0, 0, GameCanvas.messageBox.boxCorner.getWidth(), GameCanvas.messageBox.boxCorner.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y + height - GameCanvas.messageBox.boxCorner.getHeight(), 0);
		g.setClip(x + 8, y, width - 8, height);
		g.drawImage(GameCanvas.messageBox.boxCorner, x + width - GameCanvas.messageBox.boxCorner.getWidth(), y, 0);
		drawImageRegion(GameCanvas.messageBox.boxCorner, g, 0, 0, GameCanvas.messageBox.boxCorner.getWidth(), GameCanvas.messageBox.boxCorner.getHeight(), Sprite.TRANS_MIRROR_ROT180, x + width - GameCanvas.messageBox.boxCorner.getWidth(), y + height - GameCanvas.messageBox.boxCorner.getHeight(), 0);
		// Side tiles are clipped to the span between the 8-pixel corner areas; (height - 16) /
		// tile height + 1 tiles always reach past its end, and the clip cuts off the overhang.
		g.setClip(x + 1, y + 8, width, height - 16);
		for (int i = 0; i < (height - 16) / GameCanvas.messageBox.boxSide.getHeight() + 1; i++) {
			g.drawImage(GameCanvas.messageBox.boxSide, x + 1, y + 8 + i * GameCanvas.messageBox.boxSide.getHeight(), 0);
			// The right strip is the same tile mirrored horizontally, set 1 pixel in from the box
			// edge like the left strip.
			drawImageRegion(GameCanvas.messageBox.boxSide, g, 0, 0, GameCanvas.messageBox.boxSide.getWidth(), GameCanvas.messageBox.boxSide.getHeight(), Sprite.TRANS_MIRROR, x + width - GameCanvas.messageBox.boxSide.getWidth() - 1, y + 8 + i * GameCanvas.messageBox.boxSide.getHeight(), 0);
		}
	}

	/**
	 * Passes straight through to Graphics.drawRegion; here the image comes first and the Graphics
	 * second.
	 */
	public static final void drawImageRegion(Image image, Graphics gIn, int x, int y, int width, int height, int transform, int screenX, int screenY, int anchor) {
		gIn.drawRegion(image, x, y, width, height, transform, screenX, screenY, anchor);
	}

	/**
	 * Draws soft-key labels at the bottom corners in white with a dark-orange outline: n 0 shows
	 * both, 1 shows only texts[31] on the left, 2 shows only texts[30] on the right, and other
	 * values show none. texts must hold at least 32 entries.
	 */
	public static final void drawSoftKeyLabels(final Graphics g, final int n, final int n2) {
		g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
		if (n == 0) {
			drawOutlinedText(g, GameHelper.texts[31], (short) 5, (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5), 3, true);
			// The right label starts two charWidth cells plus 5 pixels from the right edge, which
			// leaves room for a two-character label.
			drawOutlinedText(g, GameHelper.texts[30], (short) (GameHelper.screenWidth - GameHelper.charWidth * 2 - 5), (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5), 3, true);
		} else if (n == 1) {
			drawOutlinedText(g, GameHelper.texts[31], (short) 5, (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5), 3, true);
		} else if (n == 2) {
			drawOutlinedText(g, GameHelper.texts[30], (short) (GameHelper.screenWidth - GameHelper.charWidth * 2 - 5), (short) (GameHelper.screenHeight - GameHelper.lineHeight - 5), 3, true);
		}
	}

	// reads two flag bytes, eight config strings and an optional embedded image
	public static final Image loadPackedImage(String str) {
		Image image = null;
		configValues = new String[8];
		configFlags = new byte[2];
		final Object o = new Object();
		try {
			final DataInputStream inputStream;
			byte[] byteRead = null;
			// After the two flag bytes come eight strings, each a little-endian 16-bit length
			// decoded by readShort plus that many UTF-8 bytes, then a 16-bit image length and that
			// many bytes of encoded image data.
			inputStream = new DataInputStream(o.getClass().getResourceAsStream(str));
			byteRead = new byte[1];
			inputStream.read(byteRead);
			configFlags[0] = byteRead[0];
			inputStream.read(byteRead);
			configFlags[1] = byteRead[0];
			int index = 0;
			for (int i = 0; i < 8; ++i) {
				byte[] buffer2 = new byte[2];
				inputStream.readFully(buffer2);
				int num = 0;
				num = readShort(buffer2);
				byteRead = new byte[num];
				inputStream.readFully(byteRead);
				final String str2 = decodeUtf8(byteRead);
				configValues[index] = str2;
				System.out.println(new StringBuffer("data=").append(configValues[index]).toString());
				++index;
			}
			final byte[] buffer = new byte[2];
			inputStream.readFully(buffer);
			int len2;
			len2 = readShort(buffer);
			// A zero image length means there is no image, and the method returns null.
			if (len2 != 0) {
				byteRead = new byte[len2];
				inputStream.readFully(byteRead);
				final byte[] data1 = byteRead;
				// createImage decodes the bytes as an image file in a format the platform
				// supports, such as PNG.
				image = Image.createImage(data1, 0, data1.length);
			}
			inputStream.close();
			// These settings are applied only after the whole file is read, so a read failure
			// leaves isFixedLayout, productCode and maxLevel unchanged; a non-numeric fifth string
			// throws after productCode has already been set.
			if (configFlags[1] == 0) {
				GameHelper.isFixedLayout = true;
			} else {
				GameHelper.isFixedLayout = false;
			}
			GameHelper.productCode = configValues[3];
			GameHelper.maxLevel = Integer.parseInt(configValues[4]);
			System.gc();
		} catch (Exception exception) {
			System.out.println(new StringBuffer("LoadData:").append(exception.toString()).toString());
			exception.printStackTrace();
		}
		return image;
	}
}
