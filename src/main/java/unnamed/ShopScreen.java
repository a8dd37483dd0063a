package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.resource.ResourceLoader;

public final class ShopScreen {
	public short panelWidth = 175;
	public short panelHeight = 240;
	public short panelY;
	public short panelX;
	public byte currentPage;
	public static Image iconImage;
	public byte cellWidth = 18;
	public byte cellHeight = 18;
	public SelectGrid bagPanel;
	private SelectGrid weaponPanel;
	private SelectGrid potionPanel;
	private SelectGrid gearPanel;
	private SelectGrid baitPanel;
	private SelectGrid ingredientPanel;
	private SelectGrid mealPanel;
	public SelectGrid warehousePanel;
	private SelectGrid craftPanel;
	private byte paintMode;
	private byte[] heroCounts;
	private byte[] selectFrames;
	private byte frameIndex;
	private byte maxStack;
	public byte selectSlots;
	short[] needIds;
	byte[] haveCounts;
	byte needCount;
	short lastSlot;
	byte lastRow;
	short altItemId;
	byte arrowBob;
	byte blinkTick;
	short itemW;
	short textWidth;
	short captionWidth;
	public boolean painted;
	Random random;
	public byte menuIndex;
	public byte menuState;
	public byte subState;
	public byte flag1;
	public byte flag2;
	public byte flag3;
	public byte flag4;
	public byte levelId;
	public byte pageFlag;
	public byte extraFlag;
	public short scrollX;
	public short menuCount;
	public Image arrowImage;
	public Image moneyImage;
	public Image word1Image;
	public Image word2Image;
	public Image selectImage;
	public Image heroImage;
	public Image heroHeadImage;
	public Image textImage;
	public Image slotBgImage;
	public Image slotImage;
	public Image frameImage;
	public Image smallFrameImage;
	public Image tieImage;
	public Image menuBackImage;
	public Image backImage;
	public Image heroSelectImage;
	public Image kSelectImage;
	public Image leftTopImage;
	public Image rightTopImage;
	public Image shopHeadImage;
	public byte visibleSkillRows;
	public byte iconWidth;
	public byte iconHeight;
	public byte cellSpacing;
	byte barWidth;
	byte barHeight;
	byte sideWidth;
	byte listHeight;
	byte rowH;
	byte rowSpacing;
	byte captionHeight;

	public ShopScreen() {
		super();
		this.currentPage = -1;
		this.paintMode = 0;
		this.heroCounts = new byte[5];
		this.selectFrames = new byte[] { 0, 1, 2, 1 };
		this.frameIndex = 0;
		this.maxStack = 20;
		this.selectSlots = 4;
		this.lastSlot = -1;
		this.lastRow = -1;
		this.altItemId = -1;
		this.arrowBob = 0;
		this.blinkTick = 0;
		this.barWidth = 67;
		this.barHeight = 11;
		this.sideWidth = 71;
		this.listHeight = 91;
		this.itemW = 140;
		this.rowH = 27;
		this.textWidth = 150;
		this.rowSpacing = 27;
		this.captionWidth = 145;
		this.captionHeight = 67;
		this.painted = false;
		this.random = new Random();
		this.menuIndex = 0;
		this.menuState = -1;
		this.subState = 0;
		this.flag1 = 1;
		this.flag2 = 0;
		this.flag3 = 0;
		this.flag4 = 0;
		this.levelId = 0;
		this.pageFlag = 0;
		this.extraFlag = 0;
		this.scrollX = 0;
		this.menuCount = 9;
		this.visibleSkillRows = 0;
		this.iconWidth = 16;
		this.iconHeight = 16;
		this.cellSpacing = 2;
		this.weaponPanel = new SelectGrid(1, (short) 40, (byte) 0, (byte) 0, (byte) 0);
		this.weaponPanel.loadFromResource("/wq.god", 0);
		this.clearPanel(this.weaponPanel);
		this.mealPanel = new SelectGrid(1, (short) 17, (byte) 0, (byte) 0, (byte) 0);
		this.mealPanel.loadFromResource("/ll.god", 0);
		this.clearPanel(this.mealPanel);
		this.ingredientPanel = new SelectGrid(1, (short) 4, (byte) 0, (byte) 0, (byte) 0);
		this.ingredientPanel.loadFromResource("/sc.god", 0);
		this.clearPanel(this.ingredientPanel);
		this.potionPanel = new SelectGrid(1, (short) 5, (byte) 0, (byte) 0, (byte) 0);
		this.potionPanel.loadFromResource("/dj.god", 0);
		this.clearPanel(this.potionPanel);
		this.baitPanel = new SelectGrid(1, (short) 22, (byte) 0, (byte) 0, (byte) 0);
		this.baitPanel.loadFromResource("/yr.god", 0);
		this.clearPanel(this.baitPanel);
		this.gearPanel = new SelectGrid(1, (short) 45, (byte) 0, (byte) 0, (byte) 0);
		this.gearPanel.loadFromResource("/hs.god", 0);
		this.clearPanel(this.gearPanel);
		this.bagPanel = new SelectGrid(5, (short) 30, (byte) 1, (byte) 8, (byte) 35);
		this.bagPanel.loadFromResource("/j0.god", 3);
		this.clearPanel(this.bagPanel);
		this.warehousePanel = new SelectGrid(1, (short) 48, (byte) 2, (byte) 8, (byte) 48);
		this.warehousePanel.columns = 12;
		this.clearPanel(this.warehousePanel);
		this.craftPanel = new SelectGrid(1, (short) 67, (byte) 0, (byte) 0, (byte) 0);
		this.craftPanel.loadFromResource("/hc.god", 0);
		this.clearPanel(this.craftPanel);
		this.loadImages();
		this.initGoodsAttrs();
		this.levelId = GameCanvas.secondaryStore.getArchiveRecord((byte) 0, (short) 1)[0];
		System.out.println("isLevel=" + this.levelId);
	}

	public final void loadImages() {
		if (ShopScreen.iconImage != null) {
			return;
		}
		try {
			ResourceLoader.open("shop.MID");
			ShopScreen.iconImage = ResourceLoader.loadImage("icon.png");
			this.arrowImage = ResourceLoader.loadImage("leftright.png");
			this.moneyImage = ResourceLoader.loadImage("money.png");
			this.selectImage = ResourceLoader.loadImage("select.png");
			this.word1Image = ResourceLoader.loadImage("word1.png");
			this.word2Image = ResourceLoader.loadImage("word2.png");
			this.heroImage = ResourceLoader.loadImage("hero.png");
			this.heroHeadImage = ResourceLoader.loadImage("hhead1.png");
			this.textImage = ResourceLoader.loadImage("text.png");
			this.slotBgImage = ResourceLoader.loadImage("kuaib.png");
			this.slotImage = ResourceLoader.loadImage("kuai.png");
			this.frameImage = ResourceLoader.loadImage("kuang.png");
			this.smallFrameImage = ResourceLoader.loadImage("kuangs.png");
			this.tieImage = ResourceLoader.loadImage("tie.png");
			this.backImage = ResourceLoader.loadImage("back1.png");
			this.menuBackImage = ResourceLoader.loadImage("mback.png");
			this.heroSelectImage = ResourceLoader.loadImage("hes.png");
			this.kSelectImage = ResourceLoader.loadImage("kselect.png");
			this.leftTopImage = ResourceLoader.loadImage("lefttop.png");
			this.rightTopImage = ResourceLoader.loadImage("righttop.png");
			this.shopHeadImage = ResourceLoader.loadImage("shophead.png");
			ResourceLoader.close();
			this.cellWidth = 18;
			this.cellHeight = 18;
		} catch (Exception ex) {
			System.out.println("creatImage:" + ex.toString());
		}
	}

	public final void releaseImages() {
		this.heroCounts = null;
		this.selectFrames = null;
		this.needIds = null;
		this.haveCounts = null;
		ShopScreen.iconImage = null;
		this.arrowImage = null;
		this.moneyImage = null;
		this.selectImage = null;
		this.word1Image = null;
		this.word2Image = null;
		this.heroImage = null;
		this.heroHeadImage = null;
		this.textImage = null;
		this.slotBgImage = null;
		this.slotImage = null;
		this.frameImage = null;
		this.smallFrameImage = null;
		this.tieImage = null;
		this.menuBackImage = null;
		this.backImage = null;
		this.heroSelectImage = null;
		this.kSelectImage = null;
		this.leftTopImage = null;
		this.rightTopImage = null;
		this.shopHeadImage = null;
		this.bagPanel.release();
		this.weaponPanel.release();
		this.potionPanel.release();
		this.gearPanel.release();
		this.baitPanel.release();
		this.ingredientPanel.release();
		this.mealPanel.release();
		this.warehousePanel.release();
		this.craftPanel.release();
		this.bagPanel = null;
		this.weaponPanel = null;
		this.potionPanel = null;
		this.gearPanel = null;
		this.baitPanel = null;
		this.ingredientPanel = null;
		this.mealPanel = null;
		this.warehousePanel = null;
		this.craftPanel = null;
	}

	/**
	 * Moves or trades goods between grids; b is the quantity and b2 selects the operation. With b2
	 * = 0 it buys into selectGrid2, charging price*b. With b2 = 1 it sells from selectGrid for 20%
	 * of the price per unit. With b2 = 2 or 3 it moves without payment. It returns 0 when money is
	 * short, 1 when there is no room (2 when b2 is 3), and -1 otherwise, including after a caught
	 * exception.
	 */
	public final byte addGoods(final SelectGrid selectGrid, final SelectGrid selectGrid2, final int n, final byte b, final byte b2) {
		try {
			final short shortValue = DataLoader.getShortValue(selectGrid.getCurrentData(), 0);
			if (b2 != 0 && b2 != 2 && b2 != 3) {
				if (b2 != 4 && b2 == 1) {
					final short currentData = selectGrid.getCurrentData();
					// Sell price is 20% of column 2, rounded down by integer division; for example
					// a price of 123 yields 24 per unit.
					final int n3 = DataLoader.getShortValue(currentData, 2) * 20 / 100;
					GameHelper.money += n3 * b;
					// Non-stacking goods (type up to 200, or 295..300) are cleared outright. A
					// stack is also cleared when selling b would leave zero or fewer units;
					// otherwise it is reduced by b.
					if ((shortValue <= 300 && (shortValue <= 200 || shortValue > 294)) || selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0) - b <= 0) {
						selectGrid.clearCurrent();
					}
					else {
						selectGrid.setExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0, (byte) (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0) - b));
					}
				}
			}
			else {
				final short currentData = selectGrid.getCurrentData();
				final short price = DataLoader.getShortValue(currentData, 2);
				// The money check is only for purchases; moves and sells skip it.
				if (b2 == 0 && GameHelper.money < price * b) {
					return 0;
				}
				final int n2 = this.findSlotFor(selectGrid2, n, currentData, b);
				if (n2 == -1) {
					if (b2 != 3) {
						return 1;
					}
					return 2;
				}
				if (b2 == 0) {
					GameHelper.money -= price * b;
					// -1 marks an empty target slot. An empty slot gets a new extra row. An
					// occupied slot is a same-item stack returned by findSlotFor, so only its
					// count grows.
					if (selectGrid2.getSelectData(n, n2) == -1) {
						byte[] array = new byte[selectGrid2.extraSize];
						if (shortValue < 200) {
							array = this.randomAttrs(selectGrid.getCurrentData(), false);
						} else if (shortValue < 301 && shortValue > 294) {
							array = this.randomAttrs(selectGrid.getCurrentData(), false);
						} else {
							array[0] = b;
						}
						selectGrid2.setRow(n, n2, selectGrid.getCurrentData(), (short) n2, array);
					} else {
						final byte[] extraRow = selectGrid2.getExtraRow(n2);
						extraRow[0] += b;
						selectGrid2.setRow(n, n2, selectGrid.getCurrentData(), (short) n2, extraRow);
					}
				} else if (shortValue < 200) {
					// Equipment below 200 carries its own extra row across, so its rolled
					// attributes survive the move.
					selectGrid2.setRow(n, n2, selectGrid.getCurrentData(), (short) n2, selectGrid.getExtraRow(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex));
					selectGrid.clearCurrent();
				} else {
					final byte[] array2 = new byte[selectGrid2.extraSize];
					if (selectGrid2.getSelectData(n, n2) == -1) {
						array2[0] = b;
						selectGrid2.setRow(n, n2, selectGrid.getCurrentData(), (short) n2, array2);
					} else {
						final byte[] extraRow2 = selectGrid2.getExtraRow(n2);
						extraRow2[0] += b;
						selectGrid2.setRow(n, n2, selectGrid.getCurrentData(), (short) n2, extraRow2);
					}
					final byte extra;
					// When all units move, the source slot is cleared; otherwise the source count
					// drops by b.
					if ((extra = selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0)) == b) {
						selectGrid.clearCurrent();
					} else {
						selectGrid.setExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0, (byte) (extra - b));
					}
				}
			}
		}
		catch (Exception ex) {
			System.out.println("AddGoods:" + ex.toString());
		}
		return -1;
	}

	/**
	 * Applies key n to a pair of grids. selectGrid has focus, and selectGrid2 is the destination
	 * for transfers (null on page 16). Key codes 2/5 are left/right, 1/6 are up/down, 8 and -6
	 * confirm, and -7 goes back. b tells which side of the shop is active: 0 is shop stock, 1 is
	 * selling from the bag, 2/3 are food stock and bag, and 4 is the bag-only character page 10.
	 * selectGrid.mode is a small state machine: 0 is the page header, 1 is browsing cells, 2 is a
	 * confirm dialog, and 3..8 are sub-dialogs. Exceptions are caught and logged, so a bad index
	 * leaves the state unchanged at the point it failed.
	 */
	public final void handleKey(final int n, final SelectGrid selectGrid, final SelectGrid selectGrid2, final byte b) {
		try {
			if (n == 2) {
				if (selectGrid.currentRow == 4 && selectGrid.mode == 1) {
					return;
				}
				if (this.currentPage != 6 && this.currentPage != 16) {
					if (selectGrid.mode == 0) {
						// On page 10 the header row is chosen by left/right, so currentRow
						// (0..dataRows-1) doubles as the tab index.
						if (b == 4 && selectGrid.currentRow > 0) {
							--selectGrid.currentRow;
							return;
						}
						// Shop pages come in pairs, with even the stock side and odd the bag side.
						// Left moves an odd page back to its even partner.
						if (this.currentPage % 2 != 0) {
							--this.currentPage;
						}
						return;
					}
					if (selectGrid.mode != 1 && selectGrid.mode != 7) {
						if (selectGrid.mode == 2) {
							if (this.currentPage != 10 && selectGrid.level == 1) {
								selectGrid.level = 0;
							}
							if (this.currentPage == 10 && selectGrid.currentRow == 1) {
								if (selectGrid.level > 0) {
									selectGrid.level = 0;
								}
								return;
							}
							if (this.currentPage == 10) {
								selectGrid.getCurrentData();
								if (selectGrid.level > 0) {
									--selectGrid.level;
									return;
								}
							}
							return;
						}
						if (selectGrid.mode != 3 && selectGrid.mode != 4) {
							if (selectGrid.mode == 6) {
								if (selectGrid.level > 1) {
									--selectGrid.level;
								}
								return;
							}
							if (selectGrid.mode == 5 && selectGrid.level > 0) {
								--selectGrid.level;
								GameHelper.stopMidi();
							}
							return;
						}
						if (selectGrid.level > 0) {
							--selectGrid.level;
						}
						return;
					}
					if (b == 4 && selectGrid.currentRow == 3) {
						return;
					}
					if (b == 4 && selectGrid.currentRow == 1) {
						// On the attribute tab, left takes a point back from heroCounts into the
						// hero's ore pool; right does the reverse, capped at 99.
						if (this.heroCounts[selectGrid.level] > 0) {
							--this.heroCounts[selectGrid.level];
							GameCanvas.hero.ore++;
						}
						return;
					}
					if (selectGrid.currentColumn > 0) {
						--selectGrid.currentColumn;
						GameHelper.stopMidi();
						return;
					}
					if (selectGrid.currentColumn == 0 && selectGrid.columnGroupSize > 0) {
						// At the left edge of a single-row strip this scrolls back one group. The
						// cursor then moves to the last visible cell, groupIndex - 1.
						selectGrid.currentColumn = (byte) (selectGrid.groupIndex - 1);
						--selectGrid.columnGroupSize;
						GameHelper.stopMidi();
					}
					return;
				}
				if (selectGrid.mode == 3 && selectGrid.level > 0) {
					selectGrid.level = 0;
				}
				return;
			}
			if (n == 5) {
				if (selectGrid.currentRow == 4 && selectGrid.mode == 1) {
					return;
				}
				if (this.currentPage != 6 && this.currentPage != 16) {
					if (selectGrid.mode == 0) {
						if (b == 4) {
							if (selectGrid.currentRow < selectGrid.dataRows - 1) {
								++selectGrid.currentRow;
							}
							return;
						}
						// Right moves an even stock page to its odd bag page. Page 6 is excluded,
						// and 16 is the last page.
						if (this.currentPage < 16 && this.currentPage % 2 == 0 && this.currentPage != 6) {
							++this.currentPage;
						}
						return;
					}
					if (selectGrid.mode != 1 && selectGrid.mode != 7) {
						if (selectGrid.mode == 2) {
							if (this.currentPage != 10 && selectGrid.level == 0) {
								selectGrid.level = 1;
								GameHelper.stopMidi();
								return;
							}
							if (this.currentPage == 10 && selectGrid.currentRow == 1) {
								if (selectGrid.level == 0) {
									selectGrid.level = 1;
									GameHelper.stopMidi();
								}
								return;
							}
							if (this.currentPage == 10 && selectGrid.currentRow == 2) {
								final short shortValue = DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version);
								// The number of dialog options depends on the item type: below 200
								// and 295..300 have two (level 0..1), and the other ranges have
								// three (level 0..2). The level range must match the buttons
								// paintText draws for the same type.
								if (shortValue < 200 && selectGrid.level < 1) {
									++selectGrid.level;
									return;
								}
								if (shortValue >= 200 && shortValue <= 216 && selectGrid.level < 2) {
									++selectGrid.level;
									return;
								}
								if (shortValue > 294 && shortValue < 301 && selectGrid.level < 1) {
									++selectGrid.level;
									return;
								}
								if (shortValue > 300 && shortValue < 324 && selectGrid.level < 2) {
									++selectGrid.level;
									return;
								}
								if (shortValue >= 324 && shortValue < 400 && selectGrid.level < 2) {
									++selectGrid.level;
									return;
								}
								if (shortValue >= 400 && selectGrid.level < 2) {
									++selectGrid.level;
								}
								return;
							}
							if (this.currentPage == 10 && selectGrid.currentRow == 3 && selectGrid.level == 0) {
								selectGrid.level = 1;
							}
							return;
						}
						if (selectGrid.mode != 3 && selectGrid.mode != 4) {
							if (selectGrid.mode == 6) {
								// In the quantity picker, selling is capped by the stack's current
								// count (extra 0). Buying is capped at 20, the same as maxStack.
								if (b != 0 && selectGrid.level < selectGrid.getExtra(selectGrid.currentColumn + selectGrid.groupIndex * selectGrid.columnGroupSize, 0)) {
									++selectGrid.level;
									return;
								}
								if (b == 0 && selectGrid.level < 20) {
									++selectGrid.level;
								}
								return;
							}
							if (selectGrid.mode == 5 && selectGrid.level < 4) {
								++selectGrid.level;
								GameHelper.stopMidi();
							}
							return;
						}
						if (selectGrid.level == 0) {
							selectGrid.level = 1;
						}
						return;
					}
					if (b == 4 && selectGrid.currentRow == 3) {
						return;
					}
					if (b == 4 && selectGrid.currentRow == 1) {
						if (GameCanvas.hero.ore > 0 && this.heroCounts[selectGrid.level] < 99) {
							++this.heroCounts[selectGrid.level];
							GameCanvas.hero.ore--;
						}
						return;
					}
					// The cursor moves right within the visible window while a cell exists. At the
					// last visible cell it scrolls by one group, provided more groups remain
					// (status is the total group count).
					if (selectGrid.currentColumn < selectGrid.groupIndex * selectGrid.rowCount - 1 && selectGrid.currentColumn + 1 + selectGrid.columnGroupSize * selectGrid.groupIndex < selectGrid.columns) {
						++selectGrid.currentColumn;
						GameHelper.stopMidi();
						return;
					}
					if (selectGrid.columnGroupSize + selectGrid.rowCount < selectGrid.status) {
						selectGrid.currentColumn = (byte) (selectGrid.groupIndex * selectGrid.rowCount - selectGrid.groupIndex);
						++selectGrid.columnGroupSize;
						GameHelper.stopMidi();
					}
					return;
				}
				if (selectGrid.mode == 3 && selectGrid.level == 0) {
					selectGrid.level = 1;
					GameHelper.stopMidi();
				}
				return;
			}
			if (n == 1) {
				if (selectGrid.mode != 1 && selectGrid.mode != 7) {
					if (selectGrid.mode == 5 && selectGrid.level > 2) {
						// The five equipped slots on page 10 form a 3+2 layout, so up and down
						// move by 3 (level 0..4). paintGrid must draw the cursor with the same
						// layout.
						selectGrid.level -= 3;
						GameHelper.stopMidi();
					}
				}
				else if (b == 4 && selectGrid.currentRow == 4) {
					if (selectGrid.currentColumn > 0) {
						--selectGrid.currentColumn;
						GameHelper.stopMidi();
					}
				}
				else if (b == 4 && selectGrid.currentRow == 3) {
					if (selectGrid.currentColumn == 0 && selectGrid.columnGroupSize > 0) {
						--selectGrid.columnGroupSize;
						GameHelper.stopMidi();
					}
					else if (selectGrid.currentColumn > 0) {
						--selectGrid.currentColumn;
						GameHelper.stopMidi();
					}
				}
				else if (b == 4 && selectGrid.currentRow == 1) {
					if (selectGrid.level > 0) {
						--selectGrid.level;
						GameHelper.stopMidi();
					}
				}
				else if (selectGrid.currentColumn / selectGrid.groupIndex == 0 && selectGrid.columnGroupSize > 0) {
					--selectGrid.columnGroupSize;
					GameHelper.stopMidi();
				}
				else if (selectGrid.currentColumn / selectGrid.groupIndex > 0) {
					selectGrid.currentColumn -= selectGrid.groupIndex;
					GameHelper.stopMidi();
				}
				// Clearing altItemId forces paintText to look up the item linked to the newly
				// highlighted cell again.
				this.altItemId = -1;
				return;
			}
			if (n == 6) {
				if (selectGrid.mode != 1 && selectGrid.mode != 7) {
					if (selectGrid.mode == 5 && selectGrid.level < 2) {
						selectGrid.level += 3;
						GameHelper.stopMidi();
					}
				}
				else if (b == 4 && selectGrid.currentRow == 4) {
					if (selectGrid.currentColumn < this.selectSlots - 1) {
						++selectGrid.currentColumn;
						GameHelper.stopMidi();
					}
				}
				else if (b == 4 && selectGrid.currentRow == 3) {
					// On the skills list (page 10, row 3) the window is visibleSkillRows rows tall. It
					// scrolls until maxSlots entries have been shown.
					if (selectGrid.currentColumn == this.visibleSkillRows - 1 && selectGrid.columnGroupSize < GameCanvas.hero.maxSlots - this.visibleSkillRows) {
						++selectGrid.columnGroupSize;
						GameHelper.stopMidi();
					}
					else if (selectGrid.currentColumn < this.visibleSkillRows - 1) {
						++selectGrid.currentColumn;
						GameHelper.stopMidi();
					}
				}
				else if (b == 4 && selectGrid.currentRow == 1) {
					if (selectGrid.level < this.heroCounts.length - 1) {
						++selectGrid.level;
						GameHelper.stopMidi();
					}
				}
				else if (selectGrid.currentColumn >= (selectGrid.rowCount - 1) * selectGrid.groupIndex && selectGrid.columnGroupSize + selectGrid.rowCount < selectGrid.status && selectGrid.currentColumn + selectGrid.groupIndex + selectGrid.columnGroupSize * selectGrid.groupIndex < selectGrid.columns) {
					++selectGrid.columnGroupSize;
					GameHelper.stopMidi();
				}
				else if (selectGrid.currentColumn < (selectGrid.rowCount - 1) * selectGrid.groupIndex && selectGrid.currentColumn + selectGrid.groupIndex + selectGrid.columnGroupSize * selectGrid.groupIndex < selectGrid.columns) {
					selectGrid.currentColumn += selectGrid.groupIndex;
					GameHelper.stopMidi();
				}
				this.altItemId = -1;
				return;
			}
			if (n != 8 && n != -6) {
				if (n == -7) {
					if (selectGrid.mode == 1 && (this.currentPage == 16 || this.currentPage == 6)) {
						selectGrid.mode = -1;
						this.currentPage = -1;
						return;
					}
					// Back from modes 0..3 steps down one mode; mode 0 becomes -1, which closes
					// the page on the next paint. Leaving the attribute tab returns the unspent
					// heroCounts to the ore pool so no points are lost.
					if (selectGrid.mode > -1 && selectGrid.mode < 4) {
						if (selectGrid.mode == 1) {
							// return the unassigned points to the pool
							final int n17 = this.heroCounts[0] + this.heroCounts[1] + this.heroCounts[2] + this.heroCounts[3] + this.heroCounts[4];
							GameCanvas.hero.ore += n17;
							this.heroCounts[0] = 0;
							this.heroCounts[1] = 0;
							this.heroCounts[2] = 0;
							this.heroCounts[3] = 0;
							this.heroCounts[4] = 0;
						}
						--selectGrid.mode;
						return;
					}
					if (selectGrid.mode == 4) {
						if (this.currentPage == 10 && selectGrid.currentRow == 3) {
							selectGrid.mode = 1;
							return;
						}
						selectGrid.mode = 2;
						return;
					}
					if (selectGrid.mode >= 5) {
						selectGrid.mode = 1;
						return;
					}
				}
				return;
			}
			switch (selectGrid.mode) {
			case 0: {
				if (b == 4 && selectGrid.currentRow == 0) {
					return;
				}
				// The attribute tab only opens when there are points to spend.
				if (b == 4 && selectGrid.currentRow == 1 && GameCanvas.hero.ore == 0) {
					return;
				}
				++selectGrid.mode;
				selectGrid.currentColumn = 0;
				selectGrid.level = 0;
				return;
			}
			case 1: {
				if (b == 4 && selectGrid.currentRow == 4) {
					if (selectGrid.getCurrentData() != -1) {
						++selectGrid.mode;
					}
					return;
				}
				if (b == 4 && selectGrid.currentRow == 1) {
					if (this.heroCounts[0] + this.heroCounts[1] + this.heroCounts[2] + this.heroCounts[3] + this.heroCounts[4] > 0) {
						++selectGrid.mode;
						selectGrid.level = 0;
					}
					return;
				}
				if (b == 4 && selectGrid.currentRow == 3) {
					System.out.println("jinneng..................." + DataLoader.getShortValue(selectGrid.getSelectData(3, selectGrid.currentColumn + selectGrid.columnGroupSize), 7));
					// A skill whose required level (column 7) exceeds the hero's level cannot be
					// bound unless flag2 is 1.
					if (DataLoader.getShortValue(selectGrid.getSelectData(3, selectGrid.currentColumn + selectGrid.columnGroupSize), 7) > GameCanvas.hero.level && this.flag2 != 1) {
						return;
					}
					selectGrid.mode = 4;
					selectGrid.level = 0;
					return;
				}
				if (b == 2) {
					final short shortValue = DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version);
					if (shortValue != -1) {
						// Stackable goods (201..294 or above 300) go through the quantity picker
						// (mode 6, starting at 1). Other goods move one at a time straight away.
						if ((shortValue > 200 && shortValue < 295) || shortValue > 300) {
							selectGrid.mode = 6;
							selectGrid.level = 1;
							return;
						}
						GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 2, (byte) 1, (byte) 2);
						selectGrid.mode = 1;
						selectGrid.level = 0;
					}
					return;
				}
				if (b == 3) {
					final short shortValue3 = DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version);
					if (shortValue3 != -1) {
						if ((shortValue3 > 200 && shortValue3 < 295) || shortValue3 > 300) {
							selectGrid.mode = 6;
							selectGrid.level = 1;
							return;
						}
						GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 0, (byte) 1, (byte) 3);
						selectGrid.mode = 1;
						selectGrid.level = 0;
					}
					return;
				}
				if (selectGrid.getCurrentData() != -1) {
					final short shortValue2 = DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version);
					++selectGrid.mode;
					// On the shop side (b == 0), stackables other than those 700 and above open
					// the quantity picker instead of the buy confirmation.
					if (b == 0 && ((shortValue2 > 200 && shortValue2 < 295) || (shortValue2 > 300 && shortValue2 < 700)) && this.currentPage != 6) {
						selectGrid.mode = 6;
						selectGrid.level = 1;
						return;
					}
					selectGrid.level = 0;
					return;
				}
				if (selectGrid.getCurrentData() == -1 && b == 4 && selectGrid.currentRow == 2) {
					selectGrid.mode = 5;
				}
				return;
			}
			case 2: {
				// In the mission list, mode 8 is the abandon confirmation. Slot 0 is excluded
				// because currentColumn must be above 0, so the first mission cannot be abandoned.
				if (b == 4 && selectGrid.currentRow == 4) {
					if (selectGrid.currentColumn > 0) {
						selectGrid.mode = 8;
					}
					return;
				}
				if (this.currentPage != 6 && this.currentPage != 16) {
					if (b < 2) {
						if (selectGrid.level == 0) {
							if (b == 0) {
								final short n9 = DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version);
								// Buying is blocked for types 418 and above.
								if (n9 != -1 && this.currentPage != 16 && n9 < 418) {
									GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 2, (byte) 1, (byte) 0);
								}
							}
							else if (b == 1) {
								final short shortValue4 = DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version);
								selectGrid.mode = 1;
								// Types 216..223 cannot be sold; status code 3 is shown instead.
								if (shortValue4 < 224 && shortValue4 > 215) {
									GameCanvas.statusBar.currentType = 3;
									return;
								}
								if (shortValue4 > 200 && selectGrid.getExtra(selectGrid.currentColumn + selectGrid.groupIndex * selectGrid.columnGroupSize, 0) > 1) {
									selectGrid.mode = 6;
									selectGrid.level = 1;
									return;
								}
								if (shortValue4 != -1) {
									GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 0, (byte) 1, (byte) 1);
								}
							}
						}
						selectGrid.mode = 1;
						return;
					}
					if (b == 4) {
						if (selectGrid.currentRow == 4) {
							return;
						}
						if (selectGrid.currentRow == 1) {
							if (selectGrid.level == 0) {
								// Confirming commits the pending points into the base stat row
								// (index 0) and starts a fresh counter array, so a later cancel
								// has nothing to refund.
								GameCanvas.hero.strengthTable[0] += this.heroCounts[0];
								GameCanvas.hero.agilityTable[0] += this.heroCounts[1];
								GameCanvas.hero.vitalityTable[0] += this.heroCounts[2];
								GameCanvas.hero.intellectTable[0] += this.heroCounts[3];
								GameCanvas.hero.spiritTable[0] += this.heroCounts[4];
								this.heroCounts = new byte[5];
								selectGrid.mode = 0;
								GameCanvas.hero.computeStats();
								return;
							}
							selectGrid.mode = 1;
							return;
						}
						final short n7 = DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version);
						if (selectGrid.currentRow == 3) {
							return;
						}
						// For the chosen bag item, level is the dialog option; each type range
						// maps options to use, equip, bind or discard. The offsets on mode (+1
						// gives 3 discard, +2 gives 4 bind) depend on the fixed mode numbering
						// used in this switch.
						if (n7 < 200 && selectGrid.level == 0) {
							this.setPackGoodsUse(selectGrid, selectGrid2, (byte) 0);
							selectGrid.mode = 1;
						}
						else if (n7 < 200 && selectGrid.level == 1) {
							++selectGrid.mode;
						}
						else if (n7 >= 200 && n7 < 216 && selectGrid.level == 0) {
							// A used consumable returns -1 on success, which sets mode -1 and
							// closes the page. Any other code is shown as a message and the list
							// stays open.
							GameCanvas.statusBar.currentType = this.applyGoodsEffect(selectGrid, DataLoader.getShortValue(selectGrid.getCurrentData(), 0), selectGrid.getCurrentData(), selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex);
							if (GameCanvas.statusBar.currentType != -1) {
								selectGrid.mode = 1;
								return;
							}
							selectGrid.mode = -1;
						}
						else if (n7 >= 200 && n7 < 216 && selectGrid.level == 1) {
							selectGrid.mode += 2;
						}
						else if (n7 >= 200 && n7 < 216 && selectGrid.level == 2) {
							++selectGrid.mode;
						}
						else {
							if (n7 >= 295 && n7 <= 300 && selectGrid.level == 0) {
								// Types 295..300 enter mode 7, and level stores the absolute index
								// of the item to apply. The cursor is then free to pick the
								// target.
								selectGrid.mode = 7;
								selectGrid.level = (byte) (selectGrid.currentColumn + selectGrid.groupIndex * selectGrid.columnGroupSize);
								return;
							}
							if (n7 >= 216 && n7 <= 294 && selectGrid.level == 0) {
								++selectGrid.mode;
							}
							else if (n7 > 300 && n7 < 324 && selectGrid.level == 0) {
								GameCanvas.statusBar.currentType = this.applyGoodsEffect(selectGrid, DataLoader.getShortValue(selectGrid.getCurrentData(), 0), selectGrid.getCurrentData(), selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex);
								if (GameCanvas.statusBar.currentType != -1) {
									selectGrid.mode = 1;
									return;
								}
								selectGrid.mode = -1;
							}
							else if (n7 > 300 && n7 < 324 && selectGrid.level == 1) {
								selectGrid.mode += 2;
							}
							else if (n7 > 300 && n7 < 324 && selectGrid.level == 2) {
								++selectGrid.mode;
							}
							else if (n7 >= 324 && selectGrid.level == 0) {
								++selectGrid.mode;
							}
						}
						selectGrid.level = 0;
					}
					return;
				}
				selectGrid.mode = 3;
				return;
			}
			case 3: {
				if (this.currentPage != 6 && this.currentPage != 16) {
					if (selectGrid.level == 0) {
						// Discarding drops the whole stack for stackables (type above 200) and one
						// unit otherwise, and reports it to collect-missions before clearing.
						if (DataLoader.getShortValue(selectGrid.getCurrentData(), 0) > 200) {
							this.updateMissionProgress(selectGrid, DataLoader.getShortValue(selectGrid.getCurrentData(), 0), selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0), false);
						}
						else {
							this.updateMissionProgress(selectGrid, DataLoader.getShortValue(selectGrid.getCurrentData(), 0), 1, false);
						}
						selectGrid.clearCurrent();
					}
					selectGrid.mode = 1;
					return;
				}
				if (selectGrid.level == 0) {
					if (this.currentPage == 6) {
						GameCanvas.statusBar.currentType = this.checkFoodOK(selectGrid, selectGrid.getCurrentData(), true, (byte) 0);
					}
					else if (this.currentPage == 16) {
						GameCanvas.statusBar.currentType = this.checkFoodOK(selectGrid, selectGrid.getCurrentData(), true, (byte) 1);
					}
				}
				selectGrid.mode = 2;
				break;
			}
			case 4: {
				// assign the selected entry to a shortcut slot
				if (selectGrid.currentRow == 2) {
					// Shortcut slots 0..1 hold bag indexes and slots 2..3 hold skill indexes.
					// Assigning a value already in the other slot of the same pair clears that
					// other slot, so a pair never holds one entry twice.
					GameCanvas.hero.quickSlots[selectGrid.level] = (short) (selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex);
					if (selectGrid.level == 0 && GameCanvas.hero.quickSlots[1] == GameCanvas.hero.quickSlots[0]) {
						GameCanvas.hero.quickSlots[1] = -1;
					}
					else if (selectGrid.level == 1 && GameCanvas.hero.quickSlots[1] == GameCanvas.hero.quickSlots[0]) {
						GameCanvas.hero.quickSlots[0] = -1;
					}
				}
				else {
					// Skill indexes omit the groupIndex factor because the skills list is one
					// column wide.
					GameCanvas.hero.quickSlots[selectGrid.level + 2] = (short) (selectGrid.currentColumn + selectGrid.columnGroupSize);
					if (selectGrid.level + 2 == 2 && GameCanvas.hero.quickSlots[2] == GameCanvas.hero.quickSlots[3]) {
						GameCanvas.hero.quickSlots[3] = -1;
					}
					else if (selectGrid.level + 2 == 3 && GameCanvas.hero.quickSlots[2] == GameCanvas.hero.quickSlots[3]) {
						GameCanvas.hero.quickSlots[2] = -1;
					}
				}
				selectGrid.mode = 1;
				return;
			}
			case 5: {
				if (selectGrid.getSelectData(1, selectGrid.level) != -1) {
					this.setPackGoodsUse(selectGrid, selectGrid2, (byte) 1);
					selectGrid.mode = 1;
				}
				return;
			}
			case 6: {
				final short currentData = selectGrid.getCurrentData();
				if (b == 2) {
					GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 2, selectGrid.level, (byte) 2);
				}
				else if (b == 3) {
					GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 0, selectGrid.level, (byte) 3);
				}
				else if (b == 1) {
					GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 2, selectGrid.level, (byte) 1);
				}
				else {
					GameCanvas.statusBar.currentType = this.addGoods(selectGrid, selectGrid2, 2, selectGrid.level, (byte) 0);
				}
				// Mission progress is updated only when the transfer succeeded (-1) or a status
				// code of 99 was set. Buying and moving counts up; selling and the move with b = 3
				// count down.
				if (GameCanvas.statusBar.currentType == -1 || GameCanvas.statusBar.currentType == 99) {
					if (b != 1 && b != 3) {
						this.updateMissionProgress(this.bagPanel, currentData, selectGrid.level, true);
					}
					else {
						this.updateMissionProgress(this.bagPanel, currentData, selectGrid.level, false);
					}
				}
				selectGrid.mode = 1;
				return;
			}
			case 7: {
				final short shortValue5 = DataLoader.getShortValue(selectGrid.getCurrentData(), 0);
				final int n16 = selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex;
				final short selectData = selectGrid.getSelectData(2, selectGrid.level);
				// Types below 200 accept the material only while extra 5 is below extra 6. Each
				// use adds the material's column 13..17 values to the five attributes and consumes
				// it; result 15 means applied and 14 means refused.
				if (shortValue5 >= 0 && shortValue5 < 200 && selectGrid.getExtra(n16, 5) < selectGrid.getExtra(n16, 6)) {
					selectGrid.setExtra(n16, 5, (byte) (selectGrid.getExtra(n16, 5) + 1));
					for (int i = 0; i < 5; ++i) {
						selectGrid.setExtra(n16, i, (byte) (selectGrid.getExtra(n16, i) + DataLoader.getShortValue(selectData, 13 + i)));
					}
					selectGrid.clearSelect(2, selectGrid.level);
					GameCanvas.statusBar.currentType = 15;
				}
				else {
					GameCanvas.statusBar.currentType = 14;
				}
				selectGrid.mode = 1;
				return;
			}
			case 8: {
				final short currentData = selectGrid.getCurrentData();
				// Abandoning resets the mission's progress (column 11) and state (column 12), then
				// frees its slot.
				GameCanvas.hero.mapData[currentData][11] = 0;
				GameCanvas.hero.mapData[currentData][12] = 0;
				selectGrid.setRow(4, selectGrid.currentColumn, (short) (-1), (short) (-1), null);
				selectGrid.mode = 1;
				return;
			}
			default:
				return;
			}
		}
		catch (Exception ex) {
			System.out.println("KEY:" + ex.toString());
		}
	}

	public final void setPaintMode(final int n) {
		this.paintMode = (byte)n;
	}

	/**
	 * Each paint call also processes the key stored by setPaintMode and then clears it. Input is
	 * handled at most once per frame and always before that frame draws. Pages 7 and 11 have no
	 * case, so they show only the frame and caption.
	 */
	public final void paintShop(final Graphics graphics) {
		try {
			graphics.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
			if (this.currentPage == -1) {
				return;
			}
			this.paintFrame(graphics, this.panelX, this.panelY);
			this.paintCaption(graphics);
			switch (this.currentPage) {
			case 0: {
				this.handleKey(this.paintMode, this.weaponPanel, this.bagPanel, (byte) 0);
				this.paintGrid(graphics, this.weaponPanel);
				this.paintGrid(graphics, this.bagPanel);
				this.paintText(graphics, this.weaponPanel);
				break;
			}
			case 1: {
				this.handleKey(this.paintMode, this.bagPanel, this.weaponPanel, (byte) 1);
				this.paintGrid(graphics, this.bagPanel);
				this.paintGrid(graphics, this.weaponPanel);
				this.paintText(graphics, this.bagPanel);
				break;
			}
			case 2: {
				this.handleKey(this.paintMode, this.potionPanel, this.bagPanel, (byte) 0);
				this.paintGrid(graphics, this.potionPanel);
				this.paintGrid(graphics, this.bagPanel);
				this.paintText(graphics, this.potionPanel);
				break;
			}
			case 3: {
				this.handleKey(this.paintMode, this.bagPanel, this.potionPanel, (byte) 1);
				this.paintGrid(graphics, this.bagPanel);
				this.paintGrid(graphics, this.potionPanel);
				this.paintText(graphics, this.bagPanel);
				break;
			}
			case 4: {
				this.handleKey(this.paintMode, this.ingredientPanel, this.bagPanel, (byte) 0);
				this.paintGrid(graphics, this.ingredientPanel);
				this.paintGrid(graphics, this.bagPanel);
				this.paintText(graphics, this.ingredientPanel);
				break;
			}
			case 5: {
				this.handleKey(this.paintMode, this.bagPanel, this.ingredientPanel, (byte) 1);
				this.paintGrid(graphics, this.bagPanel);
				this.paintGrid(graphics, this.ingredientPanel);
				this.paintText(graphics, this.bagPanel);
				break;
			}
			case 6: {
				this.handleKey(this.paintMode, this.mealPanel, this.bagPanel, (byte) 0);
				this.paintGrid(graphics, this.mealPanel);
				this.paintText(graphics, this.mealPanel);
				break;
			}
			case 8: {
				this.handleKey(this.paintMode, this.warehousePanel, this.bagPanel, (byte) 2);
				this.paintGrid(graphics, this.warehousePanel);
				this.paintGrid(graphics, this.bagPanel);
				this.paintText(graphics, this.warehousePanel);
				break;
			}
			case 9: {
				this.handleKey(this.paintMode, this.bagPanel, this.warehousePanel, (byte) 3);
				this.paintGrid(graphics, this.bagPanel);
				this.paintGrid(graphics, this.warehousePanel);
				this.paintText(graphics, this.bagPanel);
				break;
			}
			case 10: {
				// Page 10 passes the bag as both grids, so transfers from it stay within the bag.
				this.handleKey(this.paintMode, this.bagPanel, this.bagPanel, (byte) 4);
				this.paintGrid(graphics, this.bagPanel);
				this.paintText(graphics, this.bagPanel);
				break;
			}
			case 12: {
				this.handleKey(this.paintMode, this.baitPanel, this.bagPanel, (byte) 0);
				this.paintGrid(graphics, this.baitPanel);
				this.paintGrid(graphics, this.bagPanel);
				this.paintText(graphics, this.baitPanel);
				break;
			}
			case 13: {
				this.handleKey(this.paintMode, this.bagPanel, this.baitPanel, (byte) 1);
				this.paintGrid(graphics, this.bagPanel);
				this.paintGrid(graphics, this.baitPanel);
				this.paintText(graphics, this.bagPanel);
				break;
			}
			case 14: {
				this.handleKey(this.paintMode, this.gearPanel, this.bagPanel, (byte) 0);
				this.paintGrid(graphics, this.gearPanel);
				this.paintGrid(graphics, this.bagPanel);
				this.paintText(graphics, this.gearPanel);
				break;
			}
			case 15: {
				this.handleKey(this.paintMode, this.bagPanel, this.gearPanel, (byte) 1);
				this.paintGrid(graphics, this.bagPanel);
				this.paintGrid(graphics, this.gearPanel);
				this.paintText(graphics, this.bagPanel);
				break;
			}
			case 16: {
				this.handleKey(this.paintMode, this.craftPanel, null, (byte) 0);
				this.paintGrid(graphics, this.craftPanel);
				this.paintText(graphics, this.craftPanel);
				break;
			}
			default:
				break;
			}
			this.paintMode = 0;
		}
		catch (Exception ex) {
			System.out.println("shoppaint:" + ex.toString());
		}
	}

	/**
	 * Draws the fixed 175x240 shop frame at (n, n2). The rectangle sizes are hard-coded for that
	 * size, while the corner images follow panelWidth and panelHeight. The bottom corners reuse
	 * the top images with transform 3, and the header is mirrored (transform 2) to make a
	 * symmetric band.
	 */
	public final void paintFrame(final Graphics graphics, final int n, final int n2) {
		final int n3 = 15912599;
		final int n4 = 4463616;
		final int n5 = 5055249;
		final int n6 = 8277038;
		graphics.setColor(n3);
		graphics.fillRect(3 + n, 4 + n2, 169, 232);
		graphics.setColor(n4);
		graphics.fillRect(n, 24 + n2, 2, 199);
		graphics.fillRect(173 + n, 16 + n2, 2, 199);
		graphics.fillRect(38 + n, n2, 97, 2);
		graphics.fillRect(40 + n, 236 + n2, 97, 4);
		graphics.setColor(n5);
		graphics.fillRect(2 + n, 24 + n2, 1, 199);
		graphics.fillRect(172 + n, 16 + n2, 1, 199);
		graphics.fillRect(38 + n, 2 + n2, 97, 1);
		graphics.setColor(n6);
		graphics.fillRect(38 + n, 3 + n2, 97, 1);
		graphics.fillRect(40 + n, 237 + n2, 97, 1);
		graphics.drawImage(this.leftTopImage, n, n2, 0);
		graphics.drawImage(this.rightTopImage, n + this.panelWidth - this.rightTopImage.getWidth(), n2, 0);
		GameHelper.drawImageRegion(this.leftTopImage, graphics, 0, 0, this.leftTopImage.getWidth(), this.leftTopImage.getHeight(), 3, n + this.panelWidth - this.leftTopImage.getWidth(), n2 + this.panelHeight - this.leftTopImage.getHeight(), 0);
		GameHelper.drawImageRegion(this.rightTopImage, graphics, 0, 0, this.rightTopImage.getWidth(), this.rightTopImage.getHeight(), 3, n, n2 + this.panelHeight - this.rightTopImage.getHeight(), 0);
		graphics.drawImage(this.shopHeadImage, n + 5, n2 + 35, 0);
		GameHelper.drawImageRegion(this.shopHeadImage, graphics, 0, 0, this.shopHeadImage.getWidth(), this.shopHeadImage.getHeight(), 2, n + 5 + this.shopHeadImage.getWidth() - 1, n2 + 35, 0);
		this.painted = true;
	}

	private void paintCaption(final Graphics graphics) {
		try {
			// This splits the tab strip into five columns; 175 wide gives (175-16)/5 = 31 px per
			// tab.
			final byte b = (byte)((this.panelWidth - 16) / 5);
			graphics.setColor(255, 255, 255);
			if (this.currentPage / 2 != 0 && this.currentPage / 2 != 1 && this.currentPage / 2 != 2 && this.currentPage / 2 != 6 && this.currentPage / 2 != 3 && this.currentPage / 2 != 7) {
				if (this.currentPage / 2 == 4) {
					if (this.currentPage % 2 == 0) {
						GameHelper.drawImageRow(graphics, this.word2Image, (short)(this.panelX + 15), (short)(this.panelY + 17), 13, 13, 32, 2);
					}
					else {
						GameHelper.drawImageRow(graphics, this.word2Image, (short)(this.panelX + 15), (short)(this.panelY + 17), 13, 13, 30, 2);
					}
				}
				else if (this.currentPage == 10) {
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 15, this.panelY + 17, 13, 13, 0, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 15 + b, this.panelY + 17, 13, 13, 2, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 15 + b * 2, this.panelY + 17, 13, 13, 6, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 15 + b * 3, this.panelY + 17, 13, 13, 8, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 15 + b * 4, this.panelY + 17, 13, 13, 39, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 15 + b * 4 + 13, this.panelY + 17, 13, 13, 16, 1);
					if (this.bagPanel.currentRow == 0) {
						GameHelper.drawImageRow(graphics, this.word1Image, this.panelX + 15 - 1, this.panelY + 17 - 1, 15, 15, 0, 2);
					}
					else if (this.bagPanel.currentRow == 1) {
						GameHelper.drawImageRow(graphics, this.word1Image, this.panelX + 15 + b - 1, this.panelY + 17 - 1, 15, 15, 2, 2);
					}
					else if (this.bagPanel.currentRow == 2) {
						GameHelper.drawImageRow(graphics, this.word1Image, this.panelX + 15 + b * 2 - 1, this.panelY + 17 - 1, 15, 15, 6, 2);
					}
					else if (this.bagPanel.currentRow == 3) {
						GameHelper.drawImageRow(graphics, this.word1Image, this.panelX + 15 + b * 3 - 1, this.panelY + 17 - 1, 15, 15, 8, 2);
					}
					else if (this.bagPanel.currentRow == 4) {
						GameHelper.drawImageRow(graphics, this.word1Image, this.panelX + 15 + b * 4 - 2, this.panelY + 17 - 1, 15, 15, 10, 2);
					}
				}
				else if (this.currentPage / 2 == 8) {
					GameHelper.drawImageRow(graphics, this.word2Image, (short)(this.panelX + 15), (short)(this.panelY + 17), 13, 13, 23, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, (short)(this.panelX + 15 + 13), (short)(this.panelY + 17), 13, 13, 40, 1);
				}
			}
			else if (this.currentPage % 2 == 0) {
				GameHelper.drawImageRow(graphics, GameCanvas.messageBox.wordImage3, this.panelX + 15, this.panelY + 17, 16, 15, 2, 2);
			}
			else {
				GameHelper.drawImageRow(graphics, GameCanvas.messageBox.wordImage3, this.panelX + 15, this.panelY + 17, 16, 15, 4, 2);
			}
		}
		catch (Exception ex) {
			System.out.println("ShopCaption:" + ex.toString());
		}
	}

	/**
	 * Draws one grid in the layout chosen by page and row. A grid in mode -1 sets currentPage to
	 * -1, which closes the shop; this is how a cancel from mode 0 takes effect.
	 */
	private void paintGrid(final Graphics graphics, final SelectGrid selectGrid) {
		try {
			if (selectGrid.mode == -1) {
				this.currentPage = -1;
				return;
			}
			++this.blinkTick;
			if (this.blinkTick > 20) {
				this.blinkTick = 0;
			}
			if (this.currentPage == 6 || this.currentPage == 16 || (this.currentPage == 10 && selectGrid.currentRow == 3)) {
				if (this.currentPage == 10) {
					// Rows that fit in 96 px with 27+2 px spacing: 96/29 = 3 visible skill rows.
					this.visibleSkillRows = (byte)(96 / (this.rowSpacing + this.cellSpacing));
				}
				if (selectGrid.mode == 1 || this.currentPage == 10) {
					final short left = (short)(this.panelX + (this.panelWidth - this.textWidth) / 2);
					final short top = (short)(this.panelY + 60);
					final short n = (short)(left + 27);
					final short n3 = (short)(this.rowSpacing + 2);
					final short b = (short)(top + (this.rowSpacing - GameHelper.lineHeight) / 2);
					if (selectGrid.mode == 1) {
						this.drawBox2(graphics, left, top + selectGrid.currentColumn * n3, 2);
					}
					byte rowCount = this.visibleSkillRows;
					if (this.currentPage != 10) {
						rowCount = selectGrid.rowCount;
					}
					for (int i = 0; i < rowCount; ++i) {
						// The list ends at status-1 for the side lists and at index 10 for skills,
						// returning once past the end.
						int n5 = selectGrid.status - 1;
						if (this.currentPage == 10) {
							n5 = 10;
						}
						if (i + selectGrid.columnGroupSize > n5) {
							return;
						}
						short selectData = selectGrid.getSelectData(0, i + selectGrid.columnGroupSize);
						if (this.currentPage == 10) {
							selectData = selectGrid.getSelectData(3, i + selectGrid.columnGroupSize);
						}
						final short n6 = (short)(top + n3 * i + 4);
						graphics.drawImage(this.slotBgImage, left + 4, n6, 0);
						if (selectData != -1) {
							GameHelper.drawImageRow(graphics, ShopScreen.iconImage, left + 5, n6 + 1, this.iconWidth, this.iconHeight, DataLoader.getShortValue(selectData, 19), 1);
							GameHelper.drawOutlinedText(graphics, DataLoader.getStringValue(selectData, 1), n, (short)(b + i * n3), 0, true);
						}
					}
				}
				else {
					// ingredient list of the selected recipe with owned/needed counts
					final short currentData = selectGrid.getCurrentData();
					this.needCount = (byte)DataLoader.getShortValue(currentData, 2);
					// Required and owned counts are recomputed only when the selection changes.
					// lastSlot is reset to -1 by setPage and checkFoodOK to force a refresh.
					if (selectGrid.currentColumn != this.lastSlot || this.lastRow != selectGrid.columnGroupSize) {
						this.needIds = new short[this.needCount * 2];
						this.haveCounts = new byte[this.needCount];
						for (int j = 0; j < this.needCount * 2; ++j) {
							this.needIds[j] = DataLoader.getShortValue(currentData, 3 + j);
						}
						for (int k = 0; k < this.bagPanel.columns; ++k) {
							for (int n8 = 0; n8 < this.needCount; ++n8) {
								// Each bag slot is matched to the first requirement with the same
								// item row. Stacks of the same item in several slots add up.
								if (this.bagPanel.getSelectData(2, k) != -1 && this.needIds[n8 * 2] == this.bagPanel.getSelectData(2, k)) {
									this.haveCounts[n8] += this.bagPanel.getExtra(k, 0);
									break;
								}
							}
						}
						this.lastSlot = (short)selectGrid.currentColumn;
						this.lastRow = selectGrid.columnGroupSize;
					}
					final int n9 = selectGrid.offset + 20;
					final short n10 = selectGrid.stride;
					final int n11 = GameHelper.lineHeight + 10;
					for (int l = 0; l < this.needCount; ++l) {
						GameHelper.drawOutlinedText(graphics, DataLoader.getStringValue(this.needIds[l * 2], 1), (short)n9, (short)(n10 + l * n11), 0, true);
						GameHelper.drawNumber(graphics, n9, n10 + l * n11 + GameHelper.lineHeight + 1, this.haveCounts[l], String.valueOf(this.haveCounts[l]).length(), 2);
						GameHelper.drawImageRow(graphics, GameHelper.numberImage3, n9 + 7 * String.valueOf(this.haveCounts[l]).length(), n10 + l * n11 + GameHelper.lineHeight + 1, 7, 7, 10, 1);
						GameHelper.drawNumber(graphics, n9 + 7 * (String.valueOf(this.haveCounts[l]).length() + 1), n10 + l * n11 + GameHelper.lineHeight + 1, this.needIds[l * 2 + 1], String.valueOf(this.needIds[l * 2 + 1]).length(), 2);
					}
				}
			}
			else if (selectGrid.currentRow == 4) {
				this.paintMission(graphics, selectGrid);
				if (selectGrid.mode == 8) {
					final short panelX = this.panelX;
					final int n12 = this.panelY + this.panelHeight / 2 - 30;
					final short panelWidth = this.panelWidth;
					GameHelper.drawDialogBox(graphics, panelX, n12, panelWidth, 60);
					GameHelper.drawImageRow(graphics, this.word2Image, panelX + (this.panelWidth - 28) / 2, n12 + 23, 13, 13, 47, 2);
				}
			}
			else if (selectGrid.kind == 1 && selectGrid.currentRow != 2) {
				if (selectGrid.currentRow == 0) {
					int n17 = 0;
					int n18 = 0;
					int n19 = 0;
					for (int n20 = 0; n20 < GameCanvas.hero.levelCount; ++n20) {
						n17 += GameCanvas.hero.strengthTable[n20];
						n18 += GameCanvas.hero.agilityTable[n20];
						n19 += GameCanvas.hero.spiritTable[n20];
					}
					graphics.drawImage(this.heroHeadImage, this.panelX + 17, this.panelY + 67, 0);
					graphics.drawImage(GameCanvas.messageBox.frame, this.panelX + 10, this.panelY + 59, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 70, this.panelY + 72, 13, 13, 20, 2);
					GameHelper.drawNumber(graphics, (short)(this.panelX + 105), (short)(this.panelY + 74), GameCanvas.hero.level, 2, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 70, this.panelY + 85, 13, 13, 22, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 70 + 13, this.panelY + 85, 13, 13, 25, 1);
					// HP and MP are scaled to per-mille before clipping the bar width; for example
					// 37/50 HP gives 740, which draws 67*740/1000 = 49 px. A zero maxHp or maxMp
					// throws, and the exception is caught and logged.
					final int n21 = GameCanvas.hero.hp * 1000 / GameCanvas.hero.maxHp;
					this.drawProgressBar(graphics, this.panelX + 100, this.panelY + 87, 2);
					graphics.setClip(this.panelX + 100, this.panelY + 87, this.barWidth * n21 / 1000, this.barHeight);
					this.drawProgressBar(graphics, this.panelX + 100, this.panelY + 87, 0);
					graphics.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
					GameHelper.drawNumber(graphics, (short)(this.panelX + 100 + (this.barWidth - String.valueOf(GameCanvas.hero.hp).length() * 7) / 2), (short)(this.panelY + 87 + (this.barHeight - 7) / 2), GameCanvas.hero.hp, String.valueOf(GameCanvas.hero.hp).length(), 3);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 70, this.panelY + 98, 13, 13, 54, 2);
					final int n22 = GameCanvas.hero.mp * 1000 / GameCanvas.hero.maxMp;
					this.drawProgressBar(graphics, this.panelX + 100, this.panelY + 100, 3);
					graphics.setClip(this.panelX + 100, this.panelY + 100, this.barWidth * n22 / 1000, this.barHeight);
					this.drawProgressBar(graphics, this.panelX + 100, this.panelY + 100, 1);
					graphics.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
					GameHelper.drawNumber(graphics, (short)(this.panelX + 100 + (this.barWidth - String.valueOf(GameCanvas.hero.mp).length() * 7) / 2), (short)(this.panelY + 100 + (this.barHeight - 7) / 2), GameCanvas.hero.mp, String.valueOf(GameCanvas.hero.mp).length(), 3);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21, this.panelY + 117, 13, 13, 28, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21 + 26, this.panelY + 117, 13, 13, 11, 1);
					GameHelper.drawNumber(graphics, this.panelX + 120, this.panelY + 119, (short)(n17 + GameCanvas.hero.weaponBonus), 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21, this.panelY + 135, 13, 13, 56, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21 + 13, this.panelY + 135, 13, 13, 10, 2);
					// The displayed defence is a third of the summed agility; for example 31 gives
					// 10.
					GameHelper.drawNumber(graphics, this.panelX + 120, this.panelY + 137, (short)(n18 / 3 + GameCanvas.hero.armorBonus), 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21, this.panelY + 153, 13, 13, 24, 4);
					GameHelper.drawNumber(graphics, this.panelX + 120, this.panelY + 155, 20, 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21, this.panelY + 171, 13, 13, 54, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21 + 26, this.panelY + 171, 13, 13, 28, 2);
					GameHelper.drawNumber(graphics, this.panelX + 120, this.panelY + 173, (short)n19, 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21, this.panelY + 189, 13, 13, 54, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21 + 26, this.panelY + 189, 13, 13, 56, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 21 + 39, this.panelY + 189, 13, 13, 10, 1);
					GameHelper.drawNumber(graphics, this.panelX + 120, this.panelY + 191, (short)(n19 / 3), 3, 0);
					graphics.drawImage(this.moneyImage, this.panelX + 21, this.panelY + 207, 0);
					GameHelper.drawNumber(graphics, this.panelX + 50, this.panelY + 207 + (this.moneyImage.getHeight() - 12), GameHelper.money, 6, 0);
					graphics.drawImage(this.tieImage, this.panelX + 118, this.panelY + 206, 0);
					GameHelper.drawNumber(graphics, this.panelX + 131, this.panelY + 207 + (this.moneyImage.getHeight() - 12), (short)GameCanvas.hero.skillLevel, 2, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 152, this.panelY + 207 + (this.moneyImage.getHeight() - 12), 13, 13, 21, 1);
				}
				else if (selectGrid.currentRow == 1) {
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20, this.panelY + 65, 13, 13, 11, 2);
					GameHelper.drawNumber(graphics, this.panelX + 50, this.panelY + 65 + 2, (short)(this.heroCounts[0] + GameCanvas.hero.strengthTable[0] + GameCanvas.hero.strengthTable[1] + GameCanvas.hero.strengthTable[2] + GameCanvas.hero.strengthTable[3] + GameCanvas.hero.strengthTable[4] + GameCanvas.hero.strengthTable[5] + GameCanvas.hero.strengthTable[6]), 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20, this.panelY + 65 + 30, 13, 13, 13, 2);
					GameHelper.drawNumber(graphics, this.panelX + 50, this.panelY + 65 + 30 + 2, (short)(this.heroCounts[1] + GameCanvas.hero.agilityTable[0] + GameCanvas.hero.agilityTable[1] + GameCanvas.hero.agilityTable[2] + GameCanvas.hero.agilityTable[3] + GameCanvas.hero.agilityTable[4] + GameCanvas.hero.agilityTable[5] + GameCanvas.hero.agilityTable[6]), 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20, this.panelY + 65 + 60, 13, 13, 15, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20 + 13, this.panelY + 65 + 60, 13, 13, 11, 1);
					GameHelper.drawNumber(graphics, this.panelX + 50, this.panelY + 65 + 60 + 2, (short)(this.heroCounts[2] + GameCanvas.hero.vitalityTable[0] + GameCanvas.hero.vitalityTable[1] + GameCanvas.hero.vitalityTable[2] + GameCanvas.hero.vitalityTable[3] + GameCanvas.hero.vitalityTable[4] + GameCanvas.hero.vitalityTable[5] + GameCanvas.hero.vitalityTable[6]), 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20, this.panelY + 65 + 90, 13, 13, 17, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20 + 13, this.panelY + 65 + 90, 13, 13, 11, 1);
					GameHelper.drawNumber(graphics, this.panelX + 50, this.panelY + 65 + 90 + 2, (short)(this.heroCounts[3] + GameCanvas.hero.intellectTable[0] + GameCanvas.hero.intellectTable[1] + GameCanvas.hero.intellectTable[2] + GameCanvas.hero.intellectTable[3] + GameCanvas.hero.intellectTable[4] + GameCanvas.hero.intellectTable[5] + GameCanvas.hero.intellectTable[6]), 3, 0);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20, this.panelY + 65 + 120, 13, 13, 19, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, this.panelX + 20 + 13, this.panelY + 65 + 120, 13, 13, 57, 1);
					GameHelper.drawNumber(graphics, this.panelX + 50, this.panelY + 65 + 120 + 2, (short)(this.heroCounts[4] + GameCanvas.hero.spiritTable[0] + GameCanvas.hero.spiritTable[1] + GameCanvas.hero.spiritTable[2] + GameCanvas.hero.spiritTable[3] + GameCanvas.hero.spiritTable[4] + GameCanvas.hero.spiritTable[5] + GameCanvas.hero.spiritTable[6]), 3, 0);
					for (int n26 = 0; n26 < 5; ++n26) {
						GameHelper.drawNumber(graphics, this.panelX + 115, this.panelY + 57 + 30 * n26 + (30 - GameHelper.lineHeight) / 2 + 3, (short)this.heroCounts[n26], 2, 0);
						if (selectGrid.level == n26 && selectGrid.mode == 1) {
							GameHelper.drawImageRow(graphics, this.arrowImage, this.panelX + 88, this.panelY + 57 + 30 * n26 + 3, 24, 24, 2, 1);
							GameHelper.drawImageRow(graphics, this.arrowImage, this.panelX + 137, this.panelY + 57 + 30 * n26 + 3, 24, 24, 3, 1);
						}
						else {
							GameHelper.drawImageRow(graphics, this.arrowImage, this.panelX + 88, this.panelY + 57 + 30 * n26 + 3, 24, 24, 0, 1);
							GameHelper.drawImageRow(graphics, this.arrowImage, this.panelX + 137, this.panelY + 57 + 30 * n26 + 3, 24, 24, 1, 1);
						}
					}
					GameHelper.drawImageRow(graphics, this.word2Image, (short)(this.panelX + 20), (short)(this.panelY + 65 + 150 - 10 + 7), 13, 13, 41, 4);
					GameHelper.drawNumber(graphics, this.panelX + 20 + (GameHelper.charWidth + 1) * 6 - 19, this.panelY + 65 + 150 - 7 + 5, GameCanvas.hero.ore, 3, 0);
				}
			}
			else {
				// This centres the grid in the side box. The box is startIndex pixels wide and the
				// cells are groupIndex*(cellWidth+cellSpacing); for example (65 - 3*20)/2 = 2 px
				// of margin.
				final short x = (short)(selectGrid.offset + 3 + (selectGrid.startIndex - selectGrid.groupIndex * (this.cellWidth + this.cellSpacing)) / 2);
				final short y = (short)(selectGrid.stride + 3 + (selectGrid.endIndex - selectGrid.rowCount * (this.cellHeight + this.cellSpacing)) / 2);
				if (this.currentPage != 16 && this.currentPage != 6) {
					graphics.setColor(255, 255, 255);
					if (this.currentPage % 2 == 0 && this.currentPage != 10 && selectGrid.offset < this.panelX + this.sideWidth) {
						GameHelper.drawImageRow(graphics, this.frameImage, selectGrid.offset + (this.sideWidth - 18) / 2, selectGrid.stride - 12, 18, 11, 0, 1);
						GameHelper.drawImageRow(graphics, this.frameImage, selectGrid.offset + (this.sideWidth - 18) / 2, selectGrid.stride + selectGrid.endIndex + 6, 18, 11, 1, 1);
						if (selectGrid.columnGroupSize > 0 && this.blinkTick % 3 == 0) {
							GameHelper.drawImageRow(graphics, this.smallFrameImage, selectGrid.offset + (this.sideWidth - 18) / 2 + 6, selectGrid.stride - 12 + 3, 6, 6, 0, 1);
						}
						if (selectGrid.columnGroupSize + selectGrid.rowCount < selectGrid.status && this.blinkTick % 3 == 0) {
							GameHelper.drawImageRow(graphics, this.smallFrameImage, selectGrid.offset + (this.sideWidth - 18) / 2 + 6, selectGrid.stride + selectGrid.endIndex + 2 + 6, 6, 6, 1, 1);
						}
					}
					else if ((this.currentPage % 2 != 0 || this.currentPage == 10) && selectGrid.offset > this.panelX + this.sideWidth) {
						GameHelper.drawImageRow(graphics, this.frameImage, selectGrid.offset + (this.sideWidth - 18) / 2, selectGrid.stride - 12, 18, 11, 0, 1);
						GameHelper.drawImageRow(graphics, this.frameImage, selectGrid.offset + (this.sideWidth - 18) / 2, selectGrid.stride + selectGrid.endIndex + 6, 18, 11, 1, 1);
						if (selectGrid.columnGroupSize > 0 && this.blinkTick % 3 == 0) {
							GameHelper.drawImageRow(graphics, this.smallFrameImage, selectGrid.offset + (this.sideWidth - 18) / 2 + 6, selectGrid.stride - 12 + 3, 6, 6, 0, 1);
						}
						if (selectGrid.columnGroupSize + selectGrid.rowCount < selectGrid.status && this.blinkTick % 3 == 0) {
							GameHelper.drawImageRow(graphics, this.smallFrameImage, selectGrid.offset + (this.sideWidth - 18) / 2 + 6, selectGrid.stride + selectGrid.endIndex + 2 + 6, 6, 6, 1, 1);
						}
					}
				}
				this.drawFrame(graphics, selectGrid.offset, selectGrid.stride);
				// Both loops stop at the grid's columns, so a partial last row leaves blank slots
				// undrawn.
				for (int n28 = 0; n28 < selectGrid.rowCount && selectGrid.columnGroupSize * selectGrid.groupIndex + n28 * selectGrid.groupIndex < selectGrid.columns; ++n28) {
					for (int n29 = 0; n29 < selectGrid.groupIndex && selectGrid.columnGroupSize * selectGrid.groupIndex + n28 * selectGrid.groupIndex + n29 < selectGrid.columns; ++n29) {
						final int n11 = y + this.cellSpacing / 2 + n28 * (this.cellHeight + this.cellSpacing) + (this.cellHeight - this.iconHeight) / 2;
						final int n27 = x + this.cellSpacing / 2 + n29 * (this.cellWidth + this.cellSpacing) + (this.cellWidth - this.iconWidth) / 2;
						graphics.drawImage(this.slotBgImage, n27, n11, 0);
						if (selectGrid.getSelectData(selectGrid.currentRow, selectGrid.columnGroupSize * selectGrid.groupIndex + n28 * selectGrid.groupIndex + n29) != -1) {
							final short selectData2 = selectGrid.getSelectData(selectGrid.currentRow, selectGrid.columnGroupSize * selectGrid.groupIndex + n28 * selectGrid.groupIndex + n29);
							GameHelper.drawImageRow(graphics, ShopScreen.iconImage, n27 + this.cellSpacing / 2, n11 + this.cellSpacing / 2, this.iconWidth, this.iconHeight, DataLoader.getShortValue(selectData2, 19), 1);
							byte[] extraRow;
							// Counts are drawn only for stackable types above 200 holding more
							// than one unit.
							if (selectGrid.extraSize > 0 && DataLoader.getShortValue(selectData2, 0) > 200 && (extraRow = selectGrid.getExtraRow(selectGrid.columnGroupSize * selectGrid.groupIndex + n28 * selectGrid.groupIndex + n29))[0] > 1) {
								GameHelper.drawNumber(graphics, n27 + 2, n11 + 9, extraRow[0], 2, 4);
							}
						}
					}
				}
				if (selectGrid.mode > 0) {
					++this.frameIndex;
					if (this.frameIndex > this.selectFrames.length - 1) {
						this.frameIndex = 0;
					}
					graphics.setColor(255, 255, 255);
					final int n32 = y + this.cellSpacing / 2 + selectGrid.currentColumn / selectGrid.groupIndex * (this.cellHeight + this.cellSpacing);
					final int n33 = x + this.cellSpacing / 2 + selectGrid.currentColumn % selectGrid.groupIndex * (this.cellWidth + this.cellSpacing);
					if (selectGrid.mode != 5) {
						GameHelper.drawImageRow(graphics, this.selectImage, n33, n32, 20, 20, this.selectFrames[this.frameIndex], 1);
					}
					else {
						GameHelper.drawImageRow(graphics, this.selectImage, n33, n32, 20, 20, 0, 1);
					}
					if (selectGrid.mode == 7) {
						graphics.setColor(255, 255, 0);
						// In mode 7 the item being applied stays marked while the cursor picks a
						// target. It is drawn only when that item's absolute index is still within
						// the scrolled window of rowCount rows.
						final int n34 = selectGrid.level - selectGrid.columnGroupSize * selectGrid.groupIndex;
						if (n34 >= 0 && n34 < selectGrid.rowCount * selectGrid.groupIndex) {
							final int n35 = y + n34 / selectGrid.groupIndex * (this.cellHeight + this.cellSpacing);
							final int n36 = x + n34 % selectGrid.groupIndex * (this.cellWidth + this.cellSpacing);
							GameHelper.drawImageRow(graphics, this.selectImage, n36, n35, 20, 20, 0, 1);
						}
					}
				}
				if (this.currentPage == 10 && selectGrid.currentRow == 2) {
					graphics.drawImage(this.heroImage, this.panelX + 17, this.panelY + 51, 0);
					if (selectGrid.getSelectData(1, 0) != -1) {
						GameHelper.drawImageRow(graphics, ShopScreen.iconImage, this.panelX + 20, this.panelY + 112, this.iconWidth, this.iconHeight, DataLoader.getShortValue(selectGrid.getSelectData(1, 0), 19), 1);
					}
					if (selectGrid.getSelectData(1, 1) != -1) {
						GameHelper.drawImageRow(graphics, ShopScreen.iconImage, this.panelX + 43, this.panelY + 112, this.iconWidth, this.iconHeight, DataLoader.getShortValue(selectGrid.getSelectData(1, 1), 19), 1);
					}
					if (selectGrid.getSelectData(1, 2) != -1) {
						GameHelper.drawImageRow(graphics, ShopScreen.iconImage, this.panelX + 66, this.panelY + 112, this.iconWidth, this.iconHeight, DataLoader.getShortValue(selectGrid.getSelectData(1, 2), 19), 1);
					}
					if (selectGrid.getSelectData(1, 3) != -1) {
						GameHelper.drawImageRow(graphics, ShopScreen.iconImage, this.panelX + 20, this.panelY + 136, this.iconWidth, this.iconHeight, DataLoader.getShortValue(selectGrid.getSelectData(1, 3), 19), 1);
					}
					if (selectGrid.getSelectData(1, 4) != -1) {
						GameHelper.drawImageRow(graphics, ShopScreen.iconImage, this.panelX + 43, this.panelY + 136, this.iconWidth, this.iconHeight, DataLoader.getShortValue(selectGrid.getSelectData(1, 4), 19), 1);
					}
					graphics.setColor(255, 255, 255);
					if (selectGrid.mode == 5) {
						if (selectGrid.level == 0) {
							GameHelper.drawImageRow(graphics, this.selectImage, this.panelX + 20 - 2, this.panelY + 112 - 2, 20, 20, this.selectFrames[this.frameIndex], 1);
						}
						else if (selectGrid.level == 1) {
							GameHelper.drawImageRow(graphics, this.selectImage, this.panelX + 43 - 2, this.panelY + 112 - 2, 20, 20, this.selectFrames[this.frameIndex], 1);
						}
						else if (selectGrid.level == 2) {
							GameHelper.drawImageRow(graphics, this.selectImage, this.panelX + 66 - 2, this.panelY + 112 - 2, 20, 20, this.selectFrames[this.frameIndex], 1);
						}
						else if (selectGrid.level == 3) {
							GameHelper.drawImageRow(graphics, this.selectImage, this.panelX + 20 - 2, this.panelY + 136 - 2, 20, 20, this.selectFrames[this.frameIndex], 1);
						}
						else if (selectGrid.level == 4) {
							GameHelper.drawImageRow(graphics, this.selectImage, this.panelX + 43 - 2, this.panelY + 136 - 2, 20, 20, this.selectFrames[this.frameIndex], 1);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			System.out.println("paintShopData:" + ex.toString());
		}
	}

	/**
	 * Draws the description box, prices and any dialog for the focused grid. Like paintGrid, a
	 * grid in mode -1 closes the shop.
	 */
	public final void paintText(final Graphics graphics, final SelectGrid selectGrid) {
		try {
			if (selectGrid.mode == -1) {
				this.currentPage = -1;
				return;
			}
			if ((this.currentPage == 6 || this.currentPage == 16) && selectGrid.mode > 1) {
				if (selectGrid.mode == 3) {
					String s;
					if (this.currentPage == 16) {
						s = GameHelper.texts[110] + GameHelper.texts[105] + DataLoader.getStringValue(this.altItemId, 1) + GameHelper.texts[111];
					}
					else {
						s = GameHelper.texts[110] + GameHelper.texts[112] + DataLoader.getStringValue(selectGrid.getCurrentData(), 1) + GameHelper.texts[111];
					}
					this.paintTip(graphics, selectGrid, s);
				}
				graphics.drawImage(this.moneyImage, this.panelX + 80, this.panelY + 15, 0);
				GameHelper.drawNumber(graphics, this.panelX + 80 + this.moneyImage.getWidth(), this.panelY + 20, GameHelper.money, 6, 0);
				return;
			}
			String string = "";
			if (this.currentPage == 10 && (selectGrid.currentRow == 4 || selectGrid.currentRow == 0)) {
				return;
			}
			if (this.currentPage == 10 && selectGrid.currentRow == 1) {
				if (selectGrid.mode == 1) {
					return;
				}
				if (selectGrid.mode == 2) {
					this.paintTip(graphics, selectGrid, GameHelper.texts[113]);
				}
				return;
			}
			final short n5 = (short)(this.panelX + (this.panelWidth - this.captionWidth) / 2);
			final short n6 = (short)(this.panelY + this.panelHeight - this.captionHeight - 10);
			this.drawInfoBox(graphics, n5, n6);
			final short n7 = (short)(n5 + 12);
			final short n8 = (short)(n6 + 9);
			final short n9 = (short)(this.captionWidth - 24);
			final short n10 = (short)(this.captionHeight - 18);
			short currentData = selectGrid.getCurrentData();
			if (this.currentPage < 8 || this.currentPage > 10) {
				graphics.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
				graphics.drawImage(this.moneyImage, this.panelX + 80, this.panelY + 15, 0);
				GameHelper.drawNumber(graphics, this.panelX + 80 + this.moneyImage.getWidth(), this.panelY + 20, GameHelper.money, 6, 0);
			}
			if (selectGrid.mode == 6) {
				// quantity picker
				++this.arrowBob;
				if (this.arrowBob > 3) {
					this.arrowBob = 0;
				}
				final short panelX = this.panelX;
				final int n11 = this.panelY + this.panelHeight / 2 - 30;
				final short panelWidth = this.panelWidth;
				GameHelper.drawDialogBox(graphics, panelX, n11, panelWidth, 60);
				byte b5;
				// The picker maximum matches handleKey: the stack count when selling and on pages
				// 6..10, and 20 when buying.
				if ((this.currentPage >= 6 && this.currentPage <= 10) || this.currentPage % 2 != 0) {
					b5 = selectGrid.getExtra(selectGrid.currentColumn + selectGrid.groupIndex * selectGrid.columnGroupSize, 0);
				}
				else {
					b5 = 20;
				}
				byte b6;
				if (selectGrid.level > 1) {
					b6 = 1;
				}
				else {
					b6 = 0;
				}
				byte b7;
				if (selectGrid.level < b5) {
					b7 = 1;
				}
				else {
					b7 = 0;
				}
				GameHelper.drawImageRow(graphics, this.word2Image, panelX + 15, (short)(n11 + 23), 13, 13, 53, 1);
				GameHelper.drawImageRow(graphics, this.word2Image, panelX + 15 + 13, (short)(n11 + 23), 13, 13, 12, 1);
				if (b6 == 1) {
					graphics.drawImage(GameCanvas.arrowImage, (short)(panelX + 15 + 38 - this.arrowBob), n11 + (60 - GameCanvas.arrowImage.getHeight()) / 2, 0);
				}
				else if (b6 == 0) {
					graphics.drawImage(GameCanvas.arrowImage, (short)(panelX + 15 + 38), n11 + (60 - GameCanvas.arrowImage.getHeight()) / 2, 0);
				}
				GameHelper.drawNumber(graphics, (short)(panelX + 15 + 38 + 28), (short)(n11 + 25), selectGrid.level, 2, 0);
				if (b7 == 1) {
					GameHelper.drawImageRegion(GameCanvas.arrowImage, graphics, 0, 0, GameCanvas.arrowImage.getWidth(), GameCanvas.arrowImage.getHeight(), 2, (short)(panelX + 15 + 38 + 28 + 20 + 10 + this.arrowBob), n11 + (60 - GameCanvas.arrowImage.getHeight()) / 2, 0);
				}
				else if (b7 == 0) {
					GameHelper.drawImageRegion(GameCanvas.arrowImage, graphics, 0, 0, GameCanvas.arrowImage.getWidth(), GameCanvas.arrowImage.getHeight(), 2, (short)(panelX + 15 + 38 + 28 + 20 + 10), n11 + (60 - GameCanvas.arrowImage.getHeight()) / 2, 0);
				}
			}
			if ((this.currentPage == 10 && selectGrid.currentRow == 3 && selectGrid.mode != 0) || (selectGrid.mode == 1 && selectGrid.getCurrentData() != -1) || (selectGrid.mode == 7 && selectGrid.getCurrentData() != -1)) {
				String s7;
				if (selectGrid.currentRow != 3) {
					if (DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) >= 200 && DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) <= 800) {
						if (DataLoader.getShortValue(currentData, selectGrid.version) < 420) {
							String s8;
							if (this.currentPage % 2 == 0 && this.currentPage != 10) {
								s8 = DataLoader.getStringValue(currentData, 1) + GameHelper.texts[116] + GameHelper.texts[114] + DataLoader.getShortValue(currentData, 2) + GameHelper.texts[59];
							}
							else {
								// The sell price is shown at 20% of the list price, the same
								// figure addGoods pays.
								s8 = DataLoader.getStringValue(currentData, 1) + GameHelper.texts[116] + GameHelper.texts[115] + DataLoader.getShortValue(currentData, 2) * 20 / 100 + GameHelper.texts[59];
							}
							s7 = s8 + this.describeGoods(currentData);
						}
						else {
							s7 = DataLoader.getStringValue(currentData, 1) + this.describeGoods(currentData);
						}
					}
					else {
						if (this.altItemId == -1 && DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) > 800) {
							// Recipe items (above 800) point to the product row whose type is
							// their own minus 800. The match is cached in altItemId until the
							// selection changes.
							this.altItemId = DataLoader.findRow(0, (short)(DataLoader.getShortValue(selectGrid.getCurrentData(), 0) - 800), 0);
						}
						if (this.currentPage == 16) {
							currentData = this.altItemId;
						}
						String s8 = DataLoader.getStringValue(currentData, 1);
						if (this.currentPage != 16 && this.currentPage != 6) {
							if (this.currentPage % 2 == 0 && this.currentPage != 10) {
								s8 = s8 + GameHelper.texts[116] + GameHelper.texts[114] + DataLoader.getShortValue(currentData, 2) + GameHelper.texts[59] + GameHelper.texts[116];
							}
							else {
								s8 = s8 + GameHelper.texts[116] + GameHelper.texts[115] + DataLoader.getShortValue(currentData, 2) * 20 / 100 + GameHelper.texts[59] + GameHelper.texts[116];
							}
						}
						else if (this.currentPage == 16) {
							s8 = s8 + GameHelper.texts[116] + GameHelper.texts[117] + DataLoader.getShortValue(currentData, 6) + GameHelper.texts[116];
						}
						String s9;
						if (selectGrid.extraSize > 0) {
							if (DataLoader.getShortValue(currentData, selectGrid.version) < 100) {
								s9 = s8 + GameHelper.texts[118] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 7);
							}
							else {
								s9 = s8 + GameHelper.texts[119] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 7);
							}
							if (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 6) > 0) {
								s9 = s9 + GameHelper.texts[116] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 6) + GameHelper.texts[120] + GameHelper.texts[116] + GameHelper.texts[121] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 5);
							}
						}
						else if (DataLoader.getShortValue(currentData, selectGrid.version) < 100) {
							s9 = s8 + GameHelper.texts[118] + DataLoader.getShortValue(currentData, 4);
						}
						else {
							s9 = s8 + GameHelper.texts[119] + DataLoader.getShortValue(currentData, 5);
						}
						s7 = s9 + this.buildAttrText(selectGrid, currentData, false);
					}
				}
				else {
					s7 = DataLoader.getStringValue(selectGrid.getSelectData(3, selectGrid.currentColumn + selectGrid.columnGroupSize), 1) + this.describeGoods(selectGrid.getSelectData(3, selectGrid.currentColumn + selectGrid.columnGroupSize));
				}
				GameHelper.drawWrappedText(graphics, s7, n7, n8, n9, n10, 0, false);
			}
			else if (selectGrid.mode != 5 && (selectGrid.mode != 2 || selectGrid.getCurrentData() == -1)) {
				if (selectGrid.mode == 3) {
					this.paintTip(graphics, selectGrid, GameHelper.texts[110] + GameHelper.texts[124] + DataLoader.getStringValue(currentData, 1) + GameHelper.texts[111]);
				}
			}
			else if (this.currentPage == 10) {
				if (selectGrid.mode == 5) {
					if (selectGrid.getSelectData(1, selectGrid.level) == -1) {
						return;
					}
					final short selectData = selectGrid.getSelectData(1, selectGrid.level);
					String s2 = DataLoader.getStringValue(selectData, 1) + GameHelper.texts[116] + GameHelper.texts[115] + DataLoader.getShortValue(selectData, 2) * 20 / 100 + GameHelper.texts[59] + GameHelper.texts[116];
					if (this.currentPage == 16) {
						s2 = s2 + GameHelper.texts[116] + GameHelper.texts[117] + DataLoader.getShortValue(selectData, 6) + GameHelper.texts[116];
					}
					String s3;
					if (selectGrid.extraSize > 0) {
						if (DataLoader.getShortValue(selectData, selectGrid.version) < 100) {
							// Equipped items keep their extra rows after the bag columns, at
							// columns + level. This is the same layout setPackGoodsUse writes.
							s3 = s2 + GameHelper.texts[118] + selectGrid.getExtra(selectGrid.level + selectGrid.columns, 7);
						}
						else {
							s3 = s2 + GameHelper.texts[119] + selectGrid.getExtra(selectGrid.level + selectGrid.columns, 7);
						}
						if (selectGrid.getExtra(selectGrid.level + selectGrid.columns, 6) > 0) {
							s3 = s3 + "," + selectGrid.getExtra(selectGrid.level + selectGrid.columns, 6) + GameHelper.texts[120] + GameHelper.texts[116] + GameHelper.texts[121] + selectGrid.getExtra(selectGrid.level + selectGrid.columns, 5);
						}
					}
					else if (DataLoader.getShortValue(selectData, selectGrid.version) < 100) {
						s3 = s2 + GameHelper.texts[118] + DataLoader.getShortValue(selectData, 4);
					}
					else {
						s3 = s2 + GameHelper.texts[119] + DataLoader.getShortValue(selectData, 5);
					}
					GameHelper.drawWrappedText(graphics, s3 + this.buildAttrText(selectGrid, selectData, true), n7, n8, n9, n10, 0, false);
					return;
				}
				String s4 = DataLoader.getStringValue(currentData, 1) + GameHelper.texts[116] + GameHelper.texts[115] + DataLoader.getShortValue(currentData, 2) * 20 / 100 + GameHelper.texts[59];
				if (DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) < 200) {
					String s5;
					if (selectGrid.extraSize > 0) {
						if (DataLoader.getShortValue(currentData, selectGrid.version) < 100) {
							s5 = s4 + GameHelper.texts[116] + GameHelper.texts[118] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 7) + GameHelper.texts[116];
						}
						else {
							s5 = s4 + GameHelper.texts[116] + GameHelper.texts[119] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 7) + GameHelper.texts[116];
						}
						if (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 6) > 0) {
							s5 = s5 + GameHelper.texts[116] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 6) + GameHelper.texts[120] + GameHelper.texts[116] + GameHelper.texts[121] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 5) + GameHelper.texts[116];
						}
					}
					else if (DataLoader.getShortValue(currentData, selectGrid.version) < 100) {
						s5 = s4 + GameHelper.texts[116] + GameHelper.texts[118] + DataLoader.getShortValue(currentData, 4) + GameHelper.texts[116];
					}
					else {
						s5 = s4 + GameHelper.texts[116] + GameHelper.texts[119] + DataLoader.getShortValue(currentData, 5) + GameHelper.texts[116];
					}
					s4 = s5 + this.buildAttrText(selectGrid, currentData, false);
				}
				if (DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) > 200) {
					s4 = s4 + this.describeGoods(selectGrid.getCurrentData());
				}
				GameHelper.drawWrappedText(graphics, s4, n7, n8, n9, n10, 0, false);
				final short panelX2 = this.panelX;
				final int n13 = this.panelY + this.panelHeight / 2 - 30;
				GameHelper.drawDialogBox(graphics, panelX2, n13, this.panelWidth, 60);
				if (DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) < 200) {
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + (this.panelWidth / 2 - 28) / 2, n13 + 23, 13, 13, 45, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + this.panelWidth / 2 + (this.panelWidth / 2 - 28) / 2, n13 + 23, 13, 13, 47, 2);
					if (selectGrid.level == 0) {
						graphics.drawImage(this.kSelectImage, panelX2 + (this.panelWidth / 2 - 28) / 2 - 12, n13 + 21, 0);
					}
					else if (selectGrid.level == 1) {
						graphics.drawImage(this.kSelectImage, panelX2 + this.panelWidth / 2 + (this.panelWidth / 2 - 28) / 2 - 12, n13 + 21, 0);
					}
				}
				else if (DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) >= 295 && DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) <= 300) {
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + (this.panelWidth / 2 - 28) / 2, n13 + 23, 13, 13, 59, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + (this.panelWidth / 2 - 28) / 2 + 13, n13 + 23, 13, 13, 50, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + this.panelWidth / 2 + (this.panelWidth / 2 - 28) / 2, n13 + 23, 13, 13, 47, 2);
					if (selectGrid.level == 0) {
						graphics.drawImage(this.kSelectImage, panelX2 + (this.panelWidth / 2 - 28) / 2 - 12, n13 + 21, 0);
					}
					else if (selectGrid.level == 1) {
						graphics.drawImage(this.kSelectImage, panelX2 + this.panelWidth / 2 + (this.panelWidth / 2 - 28) / 2 - 12, n13 + 21, 0);
					}
				}
				else if ((DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) > 200 && DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) < 217) || (DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) > 300 && DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) < 324)) {
					// Three evenly spaced buttons: (175 - 84)/4 = 22 px gaps around three 28 px
					// labels.
					final int b8 = (this.panelWidth - 84) / 4;
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + b8, n13 + 23, 13, 13, 49, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + b8 + 13, n13 + 23, 13, 13, 58, 1);
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + b8 * 2 + 28, n13 + 23, 13, 13, 51, 2);
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + b8 * 3 + 56, n13 + 23, 13, 13, 47, 2);
					if (selectGrid.level == 0) {
						graphics.drawImage(this.kSelectImage, panelX2 + b8 - 12, n13 + 21, 0);
					}
					else if (selectGrid.level == 1) {
						graphics.drawImage(this.kSelectImage, panelX2 + b8 * 2 + 28 - 12, n13 + 21, 0);
					}
					else if (selectGrid.level == 2) {
						graphics.drawImage(this.kSelectImage, panelX2 + b8 * 3 + 56 - 12, n13 + 21, 0);
					}
				}
				else {
					GameHelper.drawImageRow(graphics, this.word2Image, panelX2 + (this.panelWidth - 28) / 2, n13 + 23, 13, 13, 47, 2);
				}
			}
			else if (this.currentPage != 10) {
				if ((this.currentPage >= 8 && this.currentPage <= 10) || this.currentPage % 2 != 0) {
					if ((this.currentPage < 8 || this.currentPage > 10) && this.currentPage % 2 != 0) {
						string = GameHelper.texts[110] + GameHelper.texts[198] + DataLoader.getStringValue(currentData, 1) + GameHelper.texts[111];
					}
				}
				else if (this.currentPage == 16) {
					string = GameHelper.texts[110] + GameHelper.texts[105] + DataLoader.getStringValue(currentData, 1) + GameHelper.texts[111];
				}
				else if (DataLoader.getShortValue(selectGrid.getCurrentData(), selectGrid.version) < 415) {
					string = GameHelper.texts[110] + GameHelper.texts[122] + DataLoader.getStringValue(currentData, 1) + GameHelper.texts[111];
				}
				else {
					string = GameHelper.texts[110] + GameHelper.texts[112] + DataLoader.getStringValue(currentData, 1) + GameHelper.texts[111] + GameHelper.texts[123];
				}
				this.paintTip(graphics, selectGrid, string);
			}
			if (selectGrid.mode == 4) {
				if (selectGrid.currentRow == 3) {
					++this.frameIndex;
				}
				if (this.frameIndex > this.selectFrames.length - 1) {
					this.frameIndex = 0;
				}
				int panelX3 = this.panelX;
				final int n14 = this.panelY + this.panelHeight / 2 - 40;
				GameHelper.drawDialogBox(graphics, panelX3, n14, this.panelWidth, 80);
				panelX3 += 10;
				selectGrid.getCurrentData();
				GameHelper.drawOutlinedText(graphics, GameHelper.texts[125], (short)(panelX3 + 8), (short)(n14 + 10), 3, true);
				GameHelper.drawOutlinedText(graphics, GameHelper.texts[126], (short)(panelX3 + 8), (short)(n14 + 40), 3, true);
				graphics.drawImage(this.slotImage, panelX3 + 15 + (GameHelper.charWidth + 1) * 3, n14 + 40, 0);
				if (this.currentPage == 10 && selectGrid.currentRow == 3) {
					GameHelper.drawNumber(graphics, panelX3 + 15 + (GameHelper.charWidth + 1) * 3 + 7, n14 + 40 + 7, 7, 1, 2);
				}
				else {
					GameHelper.drawNumber(graphics, panelX3 + 15 + (GameHelper.charWidth + 1) * 3 + 7, n14 + 40 + 7, 1, 1, 2);
				}
				graphics.drawImage(this.slotImage, panelX3 + 15 + (GameHelper.charWidth + 1) * 3 + 10 + this.slotImage.getWidth(), n14 + 40, 0);
				if (this.currentPage == 10 & selectGrid.currentRow == 3) {
					GameHelper.drawNumber(graphics, panelX3 + 15 + (GameHelper.charWidth + 1) * 3 + 10 + this.slotImage.getWidth() + 7, n14 + 40 + 7, 9, 1, 2);
				}
				else {
					GameHelper.drawNumber(graphics, panelX3 + 15 + (GameHelper.charWidth + 1) * 3 + 10 + this.slotImage.getWidth() + 7, n14 + 40 + 7, 3, 1, 2);
				}
				GameHelper.drawImageRow(graphics, this.selectImage, panelX3 + 15 + (GameHelper.charWidth + 1) * 3 + selectGrid.level * (this.slotImage.getWidth() + 10) + 1, n14 + 40 + 1, 20, 20, this.selectFrames[this.frameIndex], 1);
			}
		}
		catch (Exception ex) {
			System.out.println("paintShopText:" + ex.toString());
		}
	}

	/**
	 * Builds the attribute list for an item. With b false it reads the extras of the highlighted
	 * bag cell, and with b true those of equipped slot level. Items without extras use table
	 * columns 13..17. Requirements (columns 8..12) follow under texts[132], and only non-zero
	 * values are listed.
	 */
	public final String buildAttrText(final SelectGrid selectGrid, final int n, final boolean b) {
		String string = "";
		String string2 = "";
		if (selectGrid.extraSize > 0) {
			if (!b) {
				if (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0) != 0) {
					string = string + GameHelper.texts[127] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0) + ",";
				}
				if (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 1) != 0) {
					string = string + GameHelper.texts[128] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 1) + ",";
				}
				if (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 2) != 0) {
					string = string + GameHelper.texts[129] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 2) + ",";
				}
				if (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 3) != 0) {
					string = string + GameHelper.texts[130] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 3) + ",";
				}
				if (selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 4) != 0) {
					string = string + GameHelper.texts[131] + selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 4) + ",";
				}
			}
			else {
				if (selectGrid.getExtra(selectGrid.columns + selectGrid.level, 0) != 0) {
					string = string + GameHelper.texts[127] + selectGrid.getExtra(selectGrid.columns + selectGrid.level, 0) + ",";
				}
				if (selectGrid.getExtra(selectGrid.columns + selectGrid.level, 1) != 0) {
					string = string + GameHelper.texts[128] + selectGrid.getExtra(selectGrid.columns + selectGrid.level, 1) + ",";
				}
				if (selectGrid.getExtra(selectGrid.columns + selectGrid.level, 2) != 0) {
					string = string + GameHelper.texts[129] + selectGrid.getExtra(selectGrid.columns + selectGrid.level, 2) + ",";
				}
				if (selectGrid.getExtra(selectGrid.columns + selectGrid.level, 3) != 0) {
					string = string + GameHelper.texts[130] + selectGrid.getExtra(selectGrid.columns + selectGrid.level, 3) + ",";
				}
				if (selectGrid.getExtra(selectGrid.columns + selectGrid.level, 4) != 0) {
					string = string + GameHelper.texts[131] + selectGrid.getExtra(selectGrid.columns + selectGrid.level, 4) + ",";
				}
			}
		}
		else {
			if (DataLoader.getShortValue(n, 13) != 0) {
				string = string + GameHelper.texts[127] + DataLoader.getShortValue(n, 13) + ",";
			}
			if (DataLoader.getShortValue(n, 14) != 0) {
				string = string + GameHelper.texts[128] + DataLoader.getShortValue(n, 14) + ",";
			}
			if (DataLoader.getShortValue(n, 15) != 0) {
				string = string + GameHelper.texts[129] + DataLoader.getShortValue(n, 15) + ",";
			}
			if (DataLoader.getShortValue(n, 16) != 0) {
				string = string + GameHelper.texts[130] + DataLoader.getShortValue(n, 16) + ",";
			}
			if (DataLoader.getShortValue(n, 17) != 0) {
				string = string + GameHelper.texts[131] + DataLoader.getShortValue(n, 17) + ",";
			}
		}
		if (DataLoader.getShortValue(n, 8) != 0) {
			string2 = string2 + GameHelper.texts[127] + DataLoader.getShortValue(n, 8) + ",";
		}
		if (DataLoader.getShortValue(n, 9) != 0) {
			string2 = string2 + GameHelper.texts[128] + DataLoader.getShortValue(n, 9) + ",";
		}
		if (DataLoader.getShortValue(n, 10) != 0) {
			string2 = string2 + GameHelper.texts[129] + DataLoader.getShortValue(n, 10) + ",";
		}
		if (DataLoader.getShortValue(n, 11) != 0) {
			string2 = string2 + GameHelper.texts[130] + DataLoader.getShortValue(n, 11) + ",";
		}
		if (DataLoader.getShortValue(n, 12) != 0) {
			string2 = string2 + GameHelper.texts[131] + DataLoader.getShortValue(n, 12) + ",";
		}
		if (!string2.equals("")) {
			string = string + GameHelper.texts[132];
			string += string2;
		}
		return string;
	}

	/**
	 * Returns description text for an item row by its type in column 0. The type range adds a
	 * category prefix, and types 201..215 replace the whole text. Types 501 and above also append
	 * column 7 and column 2.
	 */
	public final String describeGoods(final int n) {
		String s = GameHelper.texts[116];
		final short shortValue;
		if ((shortValue = DataLoader.getShortValue(n, 0)) > 300 && shortValue < 400) {
			s += GameHelper.texts[133];
		}
		else if (shortValue > 400 && shortValue < 420) {
			s += GameHelper.texts[134];
		}
		else if (shortValue >= 216 && shortValue <= 294) {
			// Types 216..294 get no description.
			s = "";
		}
		else if (shortValue > 294 && shortValue < 301) {
			s += GameHelper.texts[135];
		}
		if (shortValue == 201) {
			s = GameHelper.texts[136];
		}
		else if (shortValue == 202) {
			s = GameHelper.texts[137];
		}
		else if (shortValue == 203) {
			s = GameHelper.texts[138];
		}
		else if (shortValue == 204) {
			s = GameHelper.texts[139];
		}
		else if (shortValue == 205) {
			s = GameHelper.texts[140];
		}
		else if (shortValue == 206) {
			s = GameHelper.texts[140];
		}
		else if (shortValue == 207) {
			s = GameHelper.texts[140];
		}
		else if (shortValue == 208) {
			s = GameHelper.texts[141];
		}
		else if (shortValue == 209) {
			s = GameHelper.texts[142];
		}
		else if (shortValue == 210) {
			s = GameHelper.texts[143];
		}
		else if (shortValue == 211) {
			s = GameHelper.texts[144];
		}
		else if (shortValue == 212) {
			s = GameHelper.texts[145];
		}
		else if (shortValue == 213) {
			s = GameHelper.texts[146];
		}
		else if (shortValue == 214) {
			s = GameHelper.texts[147];
		}
		else if (shortValue == 215) {
			s = GameHelper.texts[148];
		}
		else if ((shortValue >= 420 && shortValue < 500) || (shortValue > 294 && shortValue < 301)) {
			if (this.currentPage == 10 && shortValue > 294 && shortValue < 301) {
				if (this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 0) != 0) {
					s = s + GameHelper.texts[127] + this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 0) + ",";
				}
				if (this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 1) != 0) {
					s = s + GameHelper.texts[128] + this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 1) + ",";
				}
				if (this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 2) != 0) {
					s = s + GameHelper.texts[129] + this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 2) + ",";
				}
				if (this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 3) != 0) {
					s = s + GameHelper.texts[130] + this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 3) + ",";
				}
				if (this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 4) != 0) {
					s = s + GameHelper.texts[131] + this.bagPanel.getExtra(this.bagPanel.currentColumn + this.bagPanel.columnGroupSize * this.bagPanel.groupIndex, 4) + ",";
				}
			}
			else {
				if (DataLoader.getShortValue(n, 13) != 0) {
					s = s + GameHelper.texts[127] + DataLoader.getShortValue(n, 13) + ",";
				}
				if (DataLoader.getShortValue(n, 14) != 0) {
					s = s + GameHelper.texts[128] + DataLoader.getShortValue(n, 14) + ",";
				}
				if (DataLoader.getShortValue(n, 15) != 0) {
					s = s + GameHelper.texts[129] + DataLoader.getShortValue(n, 15) + ",";
				}
				if (DataLoader.getShortValue(n, 16) != 0) {
					s = s + GameHelper.texts[130] + DataLoader.getShortValue(n, 16) + ",";
				}
				if (DataLoader.getShortValue(n, 17) != 0) {
					s = s + GameHelper.texts[131] + DataLoader.getShortValue(n, 17) + ",";
				}
			}
		}
		else if (shortValue == 301) {
			s += GameHelper.texts[149];
		}
		else if (shortValue == 302) {
			s += GameHelper.texts[150];
		}
		else if (shortValue == 303) {
			s += GameHelper.texts[151];
		}
		else if (shortValue == 304) {
			s += GameHelper.texts[152];
		}
		else if (shortValue == 305) {
			s += GameHelper.texts[153];
		}
		else if (shortValue == 306) {
			s += GameHelper.texts[154];
		}
		else if (shortValue == 307) {
			s += GameHelper.texts[155];
		}
		else if (shortValue == 308) {
			s += GameHelper.texts[156];
		}
		else if (shortValue == 309) {
			s += GameHelper.texts[157];
		}
		else if (shortValue == 310) {
			s += GameHelper.texts[158];
		}
		else if (shortValue == 311) {
			s += GameHelper.texts[159];
		}
		else if (shortValue == 312) {
			s += GameHelper.texts[160];
		}
		else if (shortValue == 313) {
			s += GameHelper.texts[161];
		}
		else if (shortValue == 314) {
			s += GameHelper.texts[162];
		}
		else if (shortValue == 315) {
			s += GameHelper.texts[163];
		}
		else if (shortValue == 316) {
			s += GameHelper.texts[164];
		}
		else if (shortValue == 317) {
			s += GameHelper.texts[165];
		}
		else if (shortValue == 318) {
			s += GameHelper.texts[166];
		}
		else if (shortValue == 319) {
			s += GameHelper.texts[167];
		}
		else if (shortValue == 320) {
			s += GameHelper.texts[168];
		}
		else if (shortValue == 322) {
			s += GameHelper.texts[169];
		}
		else if (shortValue == 501) {
			s += GameHelper.texts[170];
		}
		else if (shortValue == 502) {
			s += GameHelper.texts[171];
		}
		else if (shortValue == 503) {
			s += GameHelper.texts[172];
		}
		else if (shortValue == 504) {
			s += GameHelper.texts[173];
		}
		else if (shortValue == 505) {
			s += GameHelper.texts[174];
		}
		else if (shortValue == 506) {
			s += GameHelper.texts[175];
		}
		else if (shortValue == 507) {
			s += GameHelper.texts[176];
		}
		else if (shortValue == 508) {
			s += GameHelper.texts[177];
		}
		else if (shortValue == 509) {
			s += GameHelper.texts[178];
		}
		else if (shortValue == 510) {
			s += GameHelper.texts[179];
		}
		if (shortValue >= 501) {
			s = s + GameHelper.texts[116] + GameHelper.texts[180] + DataLoader.getShortValue(n, 7) + GameHelper.texts[116] + GameHelper.texts[181] + DataLoader.getShortValue(n, 2);
		}
		return s;
	}

	/**
	 * Opens shop page currentPage and lays out its grids centred on the screen. Page/2 selects the
	 * goods list and page%2 the side. Even pages start on the stock side and odd pages on the bag
	 * side; initPanel resets both grids to mode 0 first. Pages 6..7 and 16..17 use a single-column
	 * list already in browse mode.
	 */
	public final void setPage(final byte currentPage) {
		this.currentPage = currentPage;
		this.panelY = (short)((GameHelper.screenHeight - this.panelHeight) / 2);
		this.panelX = (short)((GameHelper.screenWidth - this.panelWidth) / 2);
		// Two side boxes of 71 px leave (175 - 142)/2 = 16 px margins.
		final short n = (short)((this.panelWidth - this.sideWidth * 2) / 2);
		final short n3 = (short)(n + this.sideWidth);
		final short n4 = (short)(byte)(this.sideWidth - 6);
		final short n5 = (short)(byte)(this.listHeight - 6);
		if (currentPage / 2 == 0) {
			this.initPanel(this.weaponPanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 2);
			if (currentPage % 2 == 1) {
				this.bagPanel.mode = 0;
			}
			else {
				this.weaponPanel.mode = 0;
			}
		}
		else if (currentPage / 2 == 1) {
			this.initPanel(this.potionPanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 2);
			if (currentPage % 2 == 1) {
				this.bagPanel.mode = 0;
			}
			else {
				this.potionPanel.mode = 0;
			}
		}
		else if (currentPage / 2 == 2) {
			this.initPanel(this.ingredientPanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 2);
			if (currentPage % 2 == 0) {
				this.ingredientPanel.mode = 0;
			}
			else {
				this.bagPanel.mode = 0;
			}
		}
		else if (currentPage / 2 == 3) {
			this.initPanel(this.mealPanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 2);
			this.mealPanel.groupIndex = 1;
			this.mealPanel.rowCount = (byte)(96 / (this.rowSpacing + this.cellSpacing));
			this.mealPanel.status = this.mealPanel.columns;
			this.mealPanel.mode = 1;
		}
		else if (currentPage / 2 == 4) {
			this.initPanel(this.warehousePanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 2);
			if (currentPage % 2 == 0) {
				this.warehousePanel.mode = 0;
			}
			else {
				this.bagPanel.mode = 0;
			}
		}
		else if (currentPage / 2 == 6) {
			this.initPanel(this.baitPanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 2);
			if (currentPage % 2 == 1) {
				this.bagPanel.mode = 0;
			}
			else {
				this.baitPanel.mode = 0;
			}
		}
		else if (currentPage / 2 == 7) {
			this.initPanel(this.gearPanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 2);
			if (currentPage % 2 == 1) {
				this.bagPanel.mode = 0;
			}
			else {
				this.gearPanel.mode = 0;
			}
		}
		else if (currentPage / 2 == 8) {
			this.initPanel(this.craftPanel, (short)(this.panelX + n), (short)(this.panelY + 58), n4, n5, (byte) 0);
			this.craftPanel.groupIndex = 1;
			this.craftPanel.rowCount = (byte)(96 / (this.rowSpacing + this.cellSpacing));
			this.craftPanel.status = this.craftPanel.columns;
			this.craftPanel.mode = 1;
		}
		else {
			this.initPanel(this.bagPanel, (short)(this.panelX + n3), (short)(this.panelY + 58), n4, n5, (byte) 0);
		}
		if (GameCanvas.hero.currentAction() != Hero.sceneKind) {
			GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(Hero.sceneKind), 0);
		}
		this.lastSlot = -1;
		this.altItemId = -1;
	}

	/**
	 * Sets a grid's box and recomputes its layout. groupIndex is cells per row and rowCount is
	 * visible rows; status is the total rows, rounded up. For example 65/20 = 3 per row, and 30
	 * columns make 10 rows. groupIndex becomes 0, and the division throws, if startIndex is under
	 * 20.
	 */
	public final void initPanel(final SelectGrid selectGrid, final short offset, final short stride, final short startIndex, final short endIndex, final byte currentRow) {
		selectGrid.stride = stride;
		selectGrid.offset = offset;
		selectGrid.startIndex = startIndex;
		selectGrid.endIndex = endIndex;
		selectGrid.level = 0;
		selectGrid.currentRow = currentRow;
		selectGrid.mode = 0;
		selectGrid.currentColumn = 0;
		selectGrid.groupIndex = (byte)(selectGrid.startIndex / (this.cellWidth + this.cellSpacing));
		selectGrid.rowCount = (byte)(selectGrid.endIndex / (this.cellHeight + this.cellSpacing));
		selectGrid.status = (byte)(selectGrid.columns / selectGrid.groupIndex);
		if (selectGrid.columns % selectGrid.groupIndex != 0) {
			++selectGrid.status;
		}
		selectGrid.columnGroupSize = 0;
	}

	/**
	 * Turns the stored item ids into table row indexes. An id of 0 becomes -1, the empty marker
	 * used throughout.
	 */
	public final void clearPanel(final SelectGrid selectGrid) {
		for (int i = 0; i < selectGrid.dataRows; ++i) {
			for (int j = 0; j < selectGrid.columns; ++j) {
				if (selectGrid.getSelectData(i, j) != 0) {
					selectGrid.setRow(i, j, DataLoader.findRow(selectGrid.version, selectGrid.getSelectData(i, j), 0), (short) 0, null);
				}
				else {
					selectGrid.setRow(i, j, (short) (-1), (short) 0, null);
				}
			}
		}
	}

	/**
	 * Equip check: b is the equipment slot and stat row b+1 belongs to it. The item's requirements
	 * (columns 8..12) are compared against the hero's summed stats, leaving out whatever that slot
	 * currently adds. Returns 4 when a requirement is not met; otherwise applies the item's stats
	 * and returns -1.
	 */
	public final byte checkSetGoods(final SelectGrid selectGrid, final byte b) {
		try {
			short n5 = 0;
			short n6 = 0;
			short n7 = 0;
			short n8 = 0;
			short n9 = 0;
			final short n10 = DataLoader.getShortValue(selectGrid.getCurrentData(), 8);
			final short n11 = DataLoader.getShortValue(selectGrid.getCurrentData(), 9);
			final short n12 = DataLoader.getShortValue(selectGrid.getCurrentData(), 10);
			final short n13 = DataLoader.getShortValue(selectGrid.getCurrentData(), 11);
			final short n14 = DataLoader.getShortValue(selectGrid.getCurrentData(), 12);
			for (int i = 0; i < GameCanvas.hero.strengthTable.length; ++i) {
				if (i - 1 != b) {
					n5 += GameCanvas.hero.strengthTable[i];
					System.out.println("i=" + i + ",LiLiang=" + GameCanvas.hero.strengthTable[i]);
					n6 += GameCanvas.hero.agilityTable[i];
					System.out.println("i=" + i + ",MinJie=" + GameCanvas.hero.agilityTable[i]);
					n7 += GameCanvas.hero.vitalityTable[i];
					System.out.println("i=" + i + ",TiLi=" + GameCanvas.hero.vitalityTable[i]);
					n8 += GameCanvas.hero.intellectTable[i];
					System.out.println("i=" + i + ",ZhiLi=" + GameCanvas.hero.intellectTable[i]);
					n9 += GameCanvas.hero.spiritTable[i];
					System.out.println("i=" + i + ",JIngShen=" + GameCanvas.hero.spiritTable[i]);
				}
			}
			System.out.println("li=" + n10 + ",bodyli=" + n5 + ",min=" + n11 + ",bodyMin=" + n6 + ",ti=" + n12 + ",bodyTi=" + n7 + ",zhi=" + n13 + ",bodyZhi=" + n8 + ",jing=" + n14 + ",bodyJing=" + n9);
			if (n10 > n5 || n11 > n6 || n12 > n7 || n13 > n8 || n14 > n9) {
				return 4;
			}
			this.setHeroDots(selectGrid, b, false);
			GameCanvas.hero.computeStats();
		}
		catch (Exception ex) {
			System.out.println("IsSetGoodsOK:" + ex.toString());
		}
		return -1;
	}

	/**
	 * Writes or clears the stat row n+1 for equipment slot n. Slots 0..4 take the rolled extras,
	 * and slot 5 (the mount) takes the table columns. Clearing slot 5 also releases mountSlot.
	 */
	public final void setHeroDots(final SelectGrid selectGrid, final int n, final boolean b) {
		try {
			if (b) {
				GameCanvas.hero.strengthTable[n + 1] = 0;
				GameCanvas.hero.agilityTable[n + 1] = 0;
				GameCanvas.hero.vitalityTable[n + 1] = 0;
				GameCanvas.hero.intellectTable[n + 1] = 0;
				GameCanvas.hero.spiritTable[n + 1] = 0;
				if (n == 5) {
					GameCanvas.hero.handItem = -1;
				}
			}
			else if (n > 4) {
				GameCanvas.hero.strengthTable[n + 1] = DataLoader.getShortValue(selectGrid.getCurrentData(), 13);
				GameCanvas.hero.agilityTable[n + 1] = DataLoader.getShortValue(selectGrid.getCurrentData(), 14);
				GameCanvas.hero.vitalityTable[n + 1] = DataLoader.getShortValue(selectGrid.getCurrentData(), 15);
				GameCanvas.hero.intellectTable[n + 1] = DataLoader.getShortValue(selectGrid.getCurrentData(), 16);
				GameCanvas.hero.spiritTable[n + 1] = DataLoader.getShortValue(selectGrid.getCurrentData(), 17);
			}
			else {
				GameCanvas.hero.strengthTable[n + 1] = selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 0);
				GameCanvas.hero.agilityTable[n + 1] = selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 1);
				GameCanvas.hero.vitalityTable[n + 1] = selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 2);
				GameCanvas.hero.intellectTable[n + 1] = selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 3);
				GameCanvas.hero.spiritTable[n + 1] = selectGrid.getExtra(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, 4);
			}
		}
		catch (Exception ex) {
			System.out.println("SetHeroDot:" + ex.toString());
		}
	}

	/**
	 * On page 6 this mounts row n and checks mountSlot. With b2 = 1 it crafts into the bag,
	 * needing a free slot. Both use the needIds and haveCounts computed by paintGrid for the
	 * current selection, so they must be called after a paint with that selection. Returns 5 when
	 * ingredients are short and 6 when already mounted.
	 */
	public final byte checkFoodOK(final SelectGrid selectGrid, final int n, final boolean b, final byte b2) {
		try {
			final int n2 = this.findSlotFor(this.bagPanel, 2, selectGrid.getCurrentData(), 1);
			if (b2 == 1 && n2 == -1) {
				return -1;
			}
			if (b2 == 0 && GameCanvas.hero.handItem != -1 && b) {
				return 6;
			}
			if (!b) {
				this.setHeroDots(selectGrid, 5, true);
				return -1;
			}
			for (int i = 0; i < this.needCount; ++i) {
				if (this.needIds[i * 2 + 1] > this.haveCounts[i]) {
					return 5;
				}
			}
			if (b) {
				if (this.currentPage == 6) {
					this.setHeroDots(selectGrid, 5, false);
					GameCanvas.hero.handItem = (short)n;
					GameCanvas.hero.computeStats();
				}
				if (b2 == 1) {
					final short n3 = DataLoader.findRow(0, (short) (DataLoader.getShortValue(selectGrid.getCurrentData(), 0) - 800), 0);
					this.bagPanel.setRow(2, n2, n3, (short)n2, this.randomAttrs(n3, true));
					GameCanvas.statusBar.showMessage((byte) 50, "\u5408\u6210" + DataLoader.getStringValue(n3, 1), "", "");
				}
				// consume the required ingredients from the bag
				byte b3 = 0;
				final byte[] array = new byte[this.needCount];
				for (int j = 0; j < this.needCount; ++j) {
					array[j] = (byte)this.needIds[j * 2 + 1];
				}
				for (int k = 0; k < this.bagPanel.columns; ++k) {
					for (int l = 0; l < this.needCount; ++l) {
						System.out.println("need=" + this.needIds[l * 2] + ",value=" + this.bagPanel.getSelectData(2, k));
						if (this.bagPanel.getSelectData(2, k) != -1 && array[l] > 0 && this.needIds[l * 2] == this.bagPanel.getSelectData(2, k)) {
							// A stack no larger than the outstanding need is consumed whole. A
							// larger stack is reduced and satisfies the requirement.
							if (array[l] >= this.bagPanel.getExtra(k, 0)) {
								this.updateMissionProgress(this.bagPanel, this.bagPanel.getSelectData(2, k), this.bagPanel.getExtra(k, 0), false);
								if (array[l] == this.bagPanel.getExtra(k, 0)) {
									++b3;
								}
								array[l] -= this.bagPanel.getExtra(k, 0);
								this.bagPanel.clearSelect(2, k);
							}
							else {
								this.updateMissionProgress(this.bagPanel, this.bagPanel.getSelectData(2, k), array[l], false);
								this.bagPanel.setExtra(k, 0, (byte) (this.bagPanel.getExtra(k, 0) - array[l]));
								array[l] = 0;
								++b3;
							}
						}
					}
					// b3 counts satisfied requirements, so the scan stops once all are met.
					if (b3 == this.needCount) {
						break;
					}
				}
				// Owned counts are recomputed from the bag after consuming, and lastSlot is reset
				// to -1 so the list refreshes.
				for (int n5 = 0; n5 < this.needCount; ++n5) {
					this.haveCounts[n5] = 0;
				}
				for (int n6 = 0; n6 < this.bagPanel.columns; ++n6) {
					for (int n7 = 0; n7 < this.needCount; ++n7) {
						if (this.bagPanel.getSelectData(2, n6) != -1 && this.needIds[n7 * 2] == this.bagPanel.getSelectData(2, n6)) {
							this.haveCounts[n7] += this.bagPanel.getExtra(n6, 0);
							break;
						}
					}
				}
				this.lastSlot = -1;
				return -1;
			}
			return 5;
		}
		catch (Exception ex) {
			System.out.println("IsFoodOK:" + ex.toString());
			return 5;
		}
	}

	/**
	 * Uses one unit of the consumable of type n (row n2) at bag index n3. Returns a status code
	 * when nothing can be done, for example 8 when HP is full. Returns -1 when the item was used
	 * and its count reduced, or when a target is still to be chosen through pendingSlot.
	 */
	public final byte applyGoodsEffect(final SelectGrid selectGrid, final short n, final int n2, final int n3) {
		System.out.println("aGoodsType=" + n + ",aIndex=" + n2);
		if (n < 203) {
			if (GameCanvas.hero.hp == GameCanvas.hero.maxHp) {
				return 8;
			}
			if (n == 201) {
				GameCanvas.hero.hp += 50;
			}
			else {
				GameCanvas.hero.hp += 250;
			}
			if (GameCanvas.hero.hp > GameCanvas.hero.maxHp) {
				GameCanvas.hero.hp = GameCanvas.hero.maxHp;
			}
			GameCanvas.shadowList.add(GameCanvas.hero.getX(0) - 2, GameCanvas.hero.getY(0) + 15, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0);
		}
		else if (n < 205) {
			if (GameCanvas.hero.mp == GameCanvas.hero.maxMp) {
				return 9;
			}
			if (n == 203) {
				GameCanvas.hero.mp += 100;
			}
			else {
				GameCanvas.hero.mp += 250;
			}
			if (GameCanvas.hero.mp > GameCanvas.hero.maxMp) {
				GameCanvas.hero.mp = GameCanvas.hero.maxMp;
			}
			GameCanvas.shadowList.add(GameCanvas.hero.getX(0) - 2, GameCanvas.hero.getY(0) + 15, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0);
		}
		else {
			if (n < 208) {
				if (Hero.sceneKind == 0) {
					return 10;
				}
				// These types only record pendingSlot and return before the item count is reduced.
				GameCanvas.hero.pendingSlot = (short)n3;
				return -1;
			}
			if (n == 208) {
				if (GameCanvas.hero.mp < 5) {
					return 12;
				}
				GameCanvas.hero.mp -= 5;
				// Stage codes starting with "a" dismount before the jump; the stage code is then
				// set to "1".
				if (GameHelper.stageCode.substring(0, 1).equals("a")) {
					this.setHeroDots(null, 5, true);
				}
				GameHelper.stageCode = "1";
				GameCanvas.hero.spawnIndex = -1;
				GameCanvas.hero.fadingIn = true;
			}
			else if (n == 209) {
				if (GameCanvas.hero.stamina == GameCanvas.hero.maxStamina) {
					return 17;
				}
				GameCanvas.hero.stamina += 20;
				if (GameCanvas.hero.stamina > GameCanvas.hero.maxStamina) {
					GameCanvas.hero.stamina = GameCanvas.hero.maxStamina;
				}
				GameCanvas.shadowList.add(GameCanvas.hero.getX(0) - 2, GameCanvas.hero.getY(0) + 15, (short) 152, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0);
			}
			else if (n == 210) {
				GameCanvas.hero.strengthTable[0]++;
			}
			else if (n == 211) {
				GameCanvas.hero.agilityTable[0]++;
			}
			else if (n == 212) {
				GameCanvas.hero.spiritTable[0]++;
			}
			else if (n == 213) {
				GameCanvas.hero.vitalityTable[0]++;
				GameCanvas.hero.computeStats();
			}
			else if (n == 214) {
				GameCanvas.hero.intellectTable[0]++;
				GameCanvas.hero.computeStats();
			}
			else if (n == 215) {
				// reset base stats and refund the spent points
				GameCanvas.hero.ore += GameCanvas.hero.strengthTable[0] - 7;
				GameCanvas.hero.ore += GameCanvas.hero.agilityTable[0] - 4;
				GameCanvas.hero.ore += GameCanvas.hero.spiritTable[0] - 10;
				GameCanvas.hero.ore += GameCanvas.hero.vitalityTable[0] - 5;
				GameCanvas.hero.ore += GameCanvas.hero.intellectTable[0] - 4;
				GameCanvas.hero.strengthTable[0] = 7;
				GameCanvas.hero.agilityTable[0] = 4;
				GameCanvas.hero.vitalityTable[0] = 10;
				GameCanvas.hero.intellectTable[0] = 5;
				GameCanvas.hero.spiritTable[0] = 4;
				GameCanvas.hero.computeStats();
			}
			else if (n > 300 && n < 324) {
				// Types 301..323 are usable only on stage codes starting with "a". Some types are
				// tied to particular stages, and column 4 of the item must match the stage's
				// group; the listed groups ap5, ap6, ar2 and as2 refuse all of them.
				if (GameHelper.stageCode.substring(0, 1).equals("a") && (n != 318 || GameHelper.stageCode.equals("ap1617")) && (n != 319 || GameHelper.stageCode.equals("ap2619") || GameHelper.stageCode.equals("as1519")) && (n != 320 || GameHelper.stageCode.equals("ar1519")) && (n != 322 || GameHelper.stageCode.equals("ap3519")) && (n == 318 || DataLoader.getShortValue(n2, 4) != 0 || !GameHelper.stageCode.equals("ap1617")) && (n == 319 || DataLoader.getShortValue(n2, 4) != 1 || !GameHelper.stageCode.equals("ap2619")) && (n == 320 || DataLoader.getShortValue(n2, 4) != 2 || !GameHelper.stageCode.equals("ar1519")) && (n == 322 || DataLoader.getShortValue(n2, 4) != 3 || !GameHelper.stageCode.equals("ap3519")) && (n == 319 || DataLoader.getShortValue(n2, 4) != 4 || !GameHelper.stageCode.equals("as1519")) && (DataLoader.getShortValue(n2, 4) != 5 || !GameHelper.stageCode.equals("ap4619")) && (!GameHelper.stageCode.substring(0, 3).equals("ap1") || DataLoader.getShortValue(n2, 4) == 0) && (!GameHelper.stageCode.substring(0, 3).equals("ap2") || DataLoader.getShortValue(n2, 4) == 1) && (!GameHelper.stageCode.substring(0, 3).equals("ar1") || DataLoader.getShortValue(n2, 4) == 2) && (!GameHelper.stageCode.substring(0, 3).equals("ap3") || DataLoader.getShortValue(n2, 4) == 3) && (!GameHelper.stageCode.substring(0, 3).equals("as1") || DataLoader.getShortValue(n2, 4) == 4) && (!GameHelper.stageCode.substring(0, 3).equals("ap4") || DataLoader.getShortValue(n2, 4) == 5) && !GameHelper.stageCode.substring(0, 3).equals("ap5") && !GameHelper.stageCode.substring(0, 3).equals("ap6") && !GameHelper.stageCode.substring(0, 3).equals("ar2") && !GameHelper.stageCode.substring(0, 3).equals("as2")) {
					GameCanvas.hero.pendingSlot = (short)n3;
					return -1;
				}
				return 10;
			}
		}
		if (selectGrid.getExtra(n3, 0) > 1) {
			selectGrid.setExtra(n3, 0, (byte) (selectGrid.getExtra(n3, 0) - 1));
		}
		else {
			selectGrid.clearSelect(2, n3);
		}
		return -1;
	}

	/**
	 * Draws a confirm/cancel box; level 0 highlights the left button and level 1 the right.
	 */
	public final void paintTip(final Graphics graphics, final SelectGrid selectGrid, final String s) {
		final short panelX = this.panelX;
		final int n = this.panelY + this.panelHeight / 2 - 40;
		final short panelWidth = this.panelWidth;
		GameHelper.drawDialogBox(graphics, panelX, n, panelWidth, 80);
		GameHelper.drawWrappedText(graphics, s, (short)(panelX + 10), (short)(n + 10), (short)(panelWidth - 20), (short)70, 0, true);
		if (selectGrid.level == 0) {
			GameHelper.drawImageRow(graphics, GameCanvas.messageBox.wordImage4, panelX + 22, n + 80 - 18 - 14, 18, 18, 0, 1);
			GameHelper.drawImageRow(graphics, GameCanvas.messageBox.wordImage3, panelX + 72, n + 80 - 18 - 12, 16, 15, 1, 1);
			return;
		}
		GameHelper.drawImageRow(graphics, GameCanvas.messageBox.wordImage3, panelX + 22, n + 80 - 18 - 12, 16, 15, 0, 1);
		GameHelper.drawImageRow(graphics, GameCanvas.messageBox.wordImage4, panelX + 72, n + 80 - 18 - 14, 18, 18, 1, 1);
	}

	/**
	 * Returns the slot in data row n where item n2 with quantity n3 should go. A stackable item
	 * (type 201..294 or above 300) goes on an existing stack of the same row if the result stays
	 * within maxStack (20). Otherwise it goes in the first empty slot, or -1 when there is none.
	 * The first empty slot is taken before later stacks are examined, so a stack that appears only
	 * after an empty slot is never merged.
	 */
	public final int findSlotFor(final SelectGrid selectGrid, final int n, final int n2, final int n3) {
		try {
			final short shortValue = DataLoader.getShortValue(n2, 0);
			int n4 = -1;
			for (int i = 0; i < selectGrid.columns; ++i) {
				if (n4 == -1 && selectGrid.getSelectData(n, i) == -1) {
					n4 = i;
				}
				else if (((shortValue > 200 && shortValue < 295) || shortValue > 300) && selectGrid.getSelectData(n, i) == n2 && selectGrid.getExtra(i, 0) + n3 <= this.maxStack) {
					return i;
				}
			}
			return n4;
		}
		catch (Exception ex) {
			System.out.println("IsFull:" + ex.toString());
			return -1;
		}
	}

	/**
	 * With b = 0 it equips the highlighted bag item into the slot chosen by type. A previous item
	 * in that slot is swapped back into the bag cell. With b = 1 it unequips slot level into the
	 * highlighted bag cell and clears that slot's stats. Equipped extras are stored after the bag
	 * columns.
	 */
	public final void setPackGoodsUse(final SelectGrid selectGrid, final SelectGrid selectGrid2, final byte b) {
		try {
			if (b == 0) {
				int slot = 0;
				final short shortValue;
				if ((shortValue = DataLoader.getShortValue(selectGrid.getCurrentData(), 0)) < 100) {
					slot = 1;
				}
				else if (shortValue < 120) {
					slot = 0;
				}
				else if (shortValue < 140) {
					slot = 2;
				}
				else if (shortValue < 160) {
					slot = 3;
				}
				else if (shortValue < 180) {
					slot = 4;
				}
				GameCanvas.statusBar.currentType = this.checkSetGoods(selectGrid, (byte)slot);
				if (GameCanvas.statusBar.currentType == -1) {
					final byte[] extraRow = selectGrid.getExtraRow(selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex);
					if (selectGrid2.getSelectData(1, slot) == -1) {
						selectGrid2.setRow(1, slot, selectGrid.getCurrentData(), (short) (selectGrid.columns + slot), extraRow);
						selectGrid.clearCurrent();
					}
					else {
						final byte[] extraRow2 = selectGrid2.getExtraRow(selectGrid.columns + slot);
						final short n = selectGrid2.getSelectData(1, slot);
						selectGrid2.setRow(1, slot, selectGrid.getCurrentData(), (short) (selectGrid.columns + slot), extraRow);
						selectGrid.setRow(2, selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, n, (short) (selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex), extraRow2);
					}
				}
			}
			else {
				selectGrid.setRow(2, selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex, selectGrid.getSelectData(1, selectGrid.level), (short) (selectGrid.currentColumn + selectGrid.columnGroupSize * selectGrid.groupIndex), selectGrid.getExtraRow(selectGrid.columns + selectGrid.level));
				selectGrid.clearSelect(1, selectGrid.level);
				this.setHeroDots(selectGrid, selectGrid.level, true);
				GameCanvas.hero.computeStats();
			}
		}
		catch (Exception ex) {
			System.out.println("SetPackGoodsUse:" + ex.toString());
		}
	}

	public final void paintMission(final Graphics graphics, final SelectGrid selectGrid) {
		try {
			final short panelWidth = this.panelWidth;
			final short panelHeight = this.panelHeight;
			final int n = (GameHelper.screenWidth - panelWidth) / 2;
			final int n2 = (GameHelper.screenHeight - panelHeight) / 2;
			final int n3 = n + (panelWidth - this.itemW) / 2;
			final int n4 = n2 + 60;
			final int n5 = this.rowH + 2;
			final int n7 = (this.rowH - GameHelper.lineHeight) / 2;
			// Mission slots 0..3; map names hold "title,description" split on the first comma.
			if (selectGrid.mode < 2) {
				for (int i = 0; i < 4; ++i) {
					final String s = "";
					if (selectGrid.mode == 1 && i == selectGrid.currentColumn) {
						this.drawBox2(graphics, n3, n4 + i * n5, 0);
					}
					else {
						graphics.setClip(n3 + 13, n4 + i * n5, this.itemW - 26, this.rowH);
						this.drawBox2(graphics, n3, n4 + i * n5, 1);
						graphics.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
					}
					String s3;
					if (selectGrid.getSelectData(4, i) == -1) {
						s3 = s + "\u65e0";
					}
					else {
						s3 = s + GameCanvas.hero.mapNames[selectGrid.getSelectData(4, i)].substring(0, GameCanvas.hero.mapNames[selectGrid.getSelectData(4, i)].indexOf(","));
					}
					GameHelper.drawOutlinedText(graphics, s3, (short)(n + (panelWidth - s3.length() * (GameHelper.charWidth + 1)) / 2), (short)(n4 + n5 * i + n7), 3, true);
				}
			}
			else if (selectGrid.mode == 2) {
				final String substring = GameCanvas.hero.mapNames[selectGrid.getSelectData(4, selectGrid.currentColumn)].substring(0, GameCanvas.hero.mapNames[selectGrid.getSelectData(4, selectGrid.currentColumn)].indexOf(","));
				final int n8 = n + (panelWidth - substring.length() * (GameHelper.charWidth + 1)) / 2;
				this.drawBox2(graphics, n3, n4, 1);
				GameHelper.drawOutlinedText(graphics, substring, (short)n8, (short)(n4 + n7), 0, false);
				final String s4 = GameCanvas.hero.mapNames[selectGrid.getCurrentData()].substring(GameCanvas.hero.mapNames[selectGrid.getCurrentData()].indexOf(",") + 1, GameCanvas.hero.mapNames[selectGrid.getCurrentData()].length());
				String string = s4;
				if (GameCanvas.hero.mapData[selectGrid.getCurrentData()][7] == 2) {
					// Progress is shown as owned/needed and capped at the target.
					if (GameCanvas.hero.mapData[selectGrid.getCurrentData()][11] <= GameCanvas.hero.mapData[selectGrid.getCurrentData()][6]) {
						string = s4 + "," + DataLoader.getStringValue(GameCanvas.hero.mapData[selectGrid.getCurrentData()][5], 1) + GameCanvas.hero.mapData[selectGrid.getCurrentData()][11] + "/" + GameCanvas.hero.mapData[selectGrid.getCurrentData()][6];
					}
					else {
						string = s4 + "," + DataLoader.getStringValue(GameCanvas.hero.mapData[selectGrid.getCurrentData()][5], 1) + GameCanvas.hero.mapData[selectGrid.getCurrentData()][6] + "/" + GameCanvas.hero.mapData[selectGrid.getCurrentData()][6];
					}
				}
				for (int j = 0; j < 4; ++j) {
					graphics.setClip(n3 + 13, n4 + n5, this.itemW - 26, this.panelHeight - 80);
					this.drawBox2(graphics, n3, n4 + n5 + j * this.rowH, 1);
				}
				GameHelper.drawWrappedText(graphics, string, (short)(n3 + 28), (short)(n4 + n5 + n7), (short)(this.itemW - 56), (short)(this.rowH * 4 - 10), 0, false);
			}
		}
		catch (Exception ex) {
			System.out.println("paintMission=" + ex.toString());
		}
	}

	/**
	 * Adjusts progress of accepted collect missions (column 7 == 2) whose item (column 5) is row
	 * n. With b true it adds n2 until the target is reached, then marks the mission completed
	 * (column 12 = 2). With b false it subtracts, flooring at 0, and marks the mission open again.
	 */
	public final void updateMissionProgress(final SelectGrid selectGrid, final int n, final int n2, final boolean b) {
		for (int i = 0; i < 4; ++i) {
			if (selectGrid.getSelectData(4, i) != -1 && GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][7] == 2 && n == GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][5]) {
				if (b) {
					// Adding stops at the first mission that is already complete, so later slots
					// are not updated.
					if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] >= GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6]) {
						return;
					}
					GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] += n2;
					if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] < GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6]) {
						GameCanvas.statusBar.showMessage((byte) 99, DataLoader.getStringValue(n, 1) + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] + "/" + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6], "", "");
					}
					else if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] >= GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6]) {
						GameCanvas.statusBar.showMessage((byte) 51, DataLoader.getStringValue(n, 1) + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6] + "/" + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6] + ",\u4efb\u52a1\u5b8c\u6210", "", "");
						GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][12] = 2;
					}
				}
				else if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] > 0) {
					GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] -= n2;
					if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] <= 0) {
						GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] = 0;
					}
					if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] < GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6]) {
						GameCanvas.statusBar.showMessage((byte) 99, DataLoader.getStringValue(n, 1) + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] + "/" + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6], "", "");
						GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][12] = 1;
					}
				}
			}
		}
	}

	/**
	 * Finds an accepted mission that is complete and is handed in at the given location (columns 9
	 * and 15). If one is found it shows its mission screen and returns -1, otherwise 0.
	 */
	public final byte checkMissionValue(final SelectGrid selectGrid, final int n, final int n2) {
		int n3 = -1;
		try {
			for (int i = 0; i < this.selectSlots; ++i) {
				if (selectGrid.getSelectData(4, i) != -1) {
					System.out.println("select=" + selectGrid.getSelectData(4, i) + "," + n + "," + n2);
					System.out.println("type=" + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][7] + ",jin=" + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][12] + ",sp=" + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][9] + "," + GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][15]);
					if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][7] == 2 && GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][9] == n && GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][15] == n2) {
						if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][11] >= GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][6]) {
							n3 = i;
							break;
						}
					}
					else if (GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][7] != 2 && GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][12] == 2 && GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][9] == n && GameCanvas.hero.mapData[selectGrid.getSelectData(4, i)][15] == n2) {
						n3 = i;
						break;
					}
				}
			}
			if (n3 > -1) {
				System.out.println("OKIndex=" + n3 + ",src=" + selectGrid.getSelectData(4, n3));
				GameCanvas.scriptController.scriptEngine.queueScriptByName("mission" + selectGrid.getSelectData(4, n3));
				return -1;
			}
			return 0;
		}
		catch (Exception ex) {
			System.out.println("GetNpcMissionValue:" + ex.toString());
			return 0;
		}
	}

	/**
	 * Pays out mission n: experience, money, and an optional item that must fit in the bag. If the
	 * item does not fit it returns -1 and pays nothing, so the mission stays open. It marks the
	 * mission handed in (3), or 0 again when column 1 is non-zero, and removes it from the list.
	 * For collect missions it takes the collected items from the bag.
	 */
	public final byte submitMission(final SelectGrid selectGrid, final int n) {
		try {
			if (n > -1) {
				String string = "";
				String string2 = "";
				String s = "";
				if (GameCanvas.hero.mapData[n][4] != -1) {
					final short n2 = GameCanvas.hero.mapData[n][4];
					final int n3;
					if ((n3 = GameCanvas.windowPanel.findSlotFor(GameCanvas.windowPanel.bagPanel, 2, GameCanvas.hero.mapData[n][4], 1)) == -1) {
						return -1;
					}
					byte[] array = new byte[GameCanvas.windowPanel.bagPanel.columns];
					if (DataLoader.getShortValue(GameCanvas.hero.mapData[n][4], 0) < 200) {
						array = this.randomAttrs(GameCanvas.hero.mapData[n][4], false);
					}
					else {
						array[0] = 1;
					}
					GameCanvas.windowPanel.bagPanel.setRow(2, n3, n2, (short)n3, array);
					s = GameHelper.texts[102] + DataLoader.getStringValue(n2, 1);
				}
				GameCanvas.hero.gainExp(GameCanvas.hero.mapData[n][2], true);
				GameHelper.money += GameCanvas.hero.mapData[n][3];
				if (GameCanvas.hero.mapData[n][2] != 0) {
					string = GameHelper.texts[182] + GameHelper.texts[54] + String.valueOf(GameCanvas.hero.mapData[n][2]);
				}
				if (GameCanvas.hero.mapData[n][3] != 0) {
					string2 = GameHelper.texts[182] + String.valueOf(GameCanvas.hero.mapData[n][3]) + GameHelper.texts[59];
				}
				GameCanvas.hero.mapData[n][12] = 3;
				for (int i = 0; i < 4; ++i) {
					if (selectGrid.getSelectData(4, i) == n) {
						selectGrid.setRow(4, i, (short) -1, (short) 0, null);
						break;
					}
				}
				if (GameCanvas.hero.mapData[n][1] == 0) {
					// Mission 0 does not count towards completedCount.
					if (n != 0) {
						GameCanvas.hero.completedCount++;
					}
					GameCanvas.statusBar.showMessage((byte) 52, string, string2, s);
				}
				else {
					GameCanvas.statusBar.showMessage((byte) 53, string, string2, s);
					GameCanvas.hero.mapData[n][12] = 0;
				}
				if (GameCanvas.hero.mapData[n][7] == 2 && DataLoader.getShortValue(GameCanvas.hero.mapData[n][5], 0) < 700) {
					int n4 = GameCanvas.hero.mapData[n][6];
					for (int j = 0; j < GameCanvas.windowPanel.bagPanel.columns; ++j) {
						if (GameCanvas.hero.mapData[n][5] == GameCanvas.windowPanel.bagPanel.getSelectData(2, j)) {
							if (n4 >= GameCanvas.windowPanel.bagPanel.getExtra(j, 0)) {
								n4 -= GameCanvas.windowPanel.bagPanel.getExtra(j, 0);
								GameCanvas.windowPanel.bagPanel.clearSelect(2, j);
							}
							else {
								GameCanvas.windowPanel.bagPanel.setExtra(j, 0, (byte) (GameCanvas.windowPanel.bagPanel.getExtra(j, 0) - n4));
								n4 = 0;
							}
							if (n4 == 0) {
								break;
							}
						}
					}
					GameCanvas.hero.mapData[n][11] = 0;
					return -1;
				}
				if (GameCanvas.hero.mapData[n][7] == 2 && DataLoader.getShortValue(GameCanvas.hero.mapData[n][5], 0) > 700) {
					GameCanvas.hero.mapData[n][11] = 0;
				}
				return -1;
			}
			return 0;
		}
		catch (Exception ex) {
			System.out.println("GetNpcMissionValue:" + ex.toString());
			return 0;
		}
	}

	/**
	 * Slot 0 holds a mission whose column 1 is 0; other missions take the first free slot of 1..3.
	 * Accepted missions start open (1), or already completed (2) when column 7 is 1.
	 */
	public final byte acceptMission(final SelectGrid selectGrid, final int n) {
		boolean b = false;
		try {
			if (GameCanvas.hero.mapData[n][1] != 0) {
				for (int i = 1; i < 4; ++i) {
					if (selectGrid.getSelectData(4, i) == -1) {
						selectGrid.setRow(4, i, (short)n, (short) 0, null);
						b = true;
						GameCanvas.statusBar.showMessage((byte) 99, GameHelper.texts[183] + GameHelper.texts[96] + GameHelper.texts[199] + i, "", "");
						break;
					}
				}
			}
			else if (selectGrid.getSelectData(4, 0) == -1) {
				selectGrid.setRow(4, 0, (short)n, (short) 0, null);
				b = true;
				GameCanvas.statusBar.showMessage((byte) 99, GameHelper.texts[183] + GameHelper.texts[95] + GameHelper.texts[199], "", "");
			}
			if (b) {
				if (GameCanvas.hero.mapData[n][7] != 1) {
					GameCanvas.hero.mapData[n][12] = 1;
				}
				else {
					GameCanvas.hero.mapData[n][12] = 2;
				}
			}
			else {
				GameCanvas.statusBar.showMessage((byte) 99, GameHelper.texts[184], "", "");
			}
		}
		catch (Exception ex) {
			System.out.println("AcceptMission+" + ex.toString());
		}
		return -1;
	}

	/**
	 * Builds the extra bytes for a new item row, sized to the bag's extraSize. Indexes 0..4 hold
	 * the five attribute points, 6 and 7 hold two further values, and 5 is left at 0. When b is
	 * true the values are rolled; when false they copy the table values.
	 */
	public final byte[] randomAttrs(final short n, final boolean b) {
		final byte[] array = new byte[this.bagPanel.extraSize];
		final short randomInt = this.randomInt(100);
		final short shortValue;
		if ((shortValue = DataLoader.getShortValue(n, 0)) < 200) {
			if (b) {
				// nextInt() % 3 can be -2..2, so the rolled total may be up to two points below or
				// above the table sum. With table sums 3+2+0+0+0=5, between 3 and 7 single points
				// are scattered over the five attributes.
				final int n2 = DataLoader.getShortValue(n, 13) + DataLoader.getShortValue(n, 14) + DataLoader.getShortValue(n, 15) + DataLoader.getShortValue(n, 16) + DataLoader.getShortValue(n, 17) + this.random.nextInt() % 3;
				for (int i = 0; i < n2; ++i) {
					++array[this.randomInt(5)];
				}
				if (shortValue < 100) {
					// The value is base plus 0..base/2-1; for example base 10 gives 10..14. The
					// (byte) cast can wrap large bases, so the result is clamped to at least 1
					// below.
					array[7] = (byte)(DataLoader.getShortValue(n, 4) + this.randomInt(DataLoader.getShortValue(n, 4) / 2));
				}
				else {
					array[7] = (byte)(DataLoader.getShortValue(n, 5) + this.randomInt(DataLoader.getShortValue(n, 5) / 2));
				}
				if (array[7] <= 0) {
					array[7] = 1;
				}
				System.out.println("temp[7]=" + array[7]);
				array[6] = (byte)this.randomInt(DataLoader.getShortValue(n, 6));
				// randomInt is 0..99, so this bonus fires for about 5% of rolls and always hits
				// attribute randomInt itself, which is a valid index 0..4.
				if (randomInt < 5 && b) {
					array[randomInt] += (byte)this.randomInt(3);
				}
				String string = "";
				for (int j = 0; j < 8; ++j) {
					string = string + j + "=" + array[j] + ",";
				}
				System.out.println(string);
			}
			else {
				array[0] = (byte)DataLoader.getShortValue(n, 13);
				array[1] = (byte)DataLoader.getShortValue(n, 14);
				array[2] = (byte)DataLoader.getShortValue(n, 15);
				array[3] = (byte)DataLoader.getShortValue(n, 16);
				array[4] = (byte)DataLoader.getShortValue(n, 17);
				if (shortValue < 100) {
					array[7] = (byte)DataLoader.getShortValue(n, 4);
				}
				else {
					array[7] = (byte)DataLoader.getShortValue(n, 5);
				}
			}
		}
		else if (shortValue >= 295 && shortValue <= 300) {
			array[0] = (byte)DataLoader.getShortValue(n, 13);
			array[1] = (byte)DataLoader.getShortValue(n, 14);
			array[2] = (byte)DataLoader.getShortValue(n, 15);
			array[3] = (byte)DataLoader.getShortValue(n, 16);
			array[4] = (byte)DataLoader.getShortValue(n, 17);
			if (shortValue == 300) {
				for (int k = 0; k < 2; ++k) {
					++array[this.randomInt(5)];
				}
			}
			// randomInt > 95 means values 96..99, about a 4% chance of one extra point.
			if (randomInt > 95 && b) {
				++array[this.randomInt(5)];
			}
		}
		return array;
	}

	/**
	 * Returns a value in [0, n), or 0 when n is zero or negative. The remainder of nextInt can be
	 * negative, so its absolute value is taken.
	 */
	public final short randomInt(final int n) {
		if (n <= 0) {
			return 0;
		}
		return (short)Math.abs(this.random.nextInt() % n);
	}

	// replaces the item ids stored in recipe rows with their row indexes
	public final void initGoodsAttrs() {
		for (int i = 0; i < DataLoader.getRowCount(); ++i) {
			if ((DataLoader.getShortValue(i, 0) >= 420 && DataLoader.getShortValue(i, 0) < 500) || DataLoader.getShortValue(i, 0) > 700) {
				short count;
				int start;
				if (DataLoader.getShortValue(i, 0) > 700 && DataLoader.getShortValue(i, 0) < 800) {
					count = DataLoader.getShortValue(i, 3);
					start = 6;
				}
				else {
					count = DataLoader.getShortValue(i, 2);
					start = 3;
				}
				for (int j = 0; j < count; ++j) {
					final short id = DataLoader.getShortValue(i, start + j * 2);
					DataLoader.setShortValue(i, start + j * 2, DataLoader.findRow(0, id, 0));
				}
			}
		}
	}

	public final void drawProgressBar(final Graphics graphics, final int n, final int n2, final int n3) {
		int n4 = 0;
		int n5 = 0;
		int n6 = 0;
		int n7 = 0;
		int n8 = 0;
		if (n3 == 0) {
			n4 = 2953728;
			n5 = 10354745;
			n6 = 15537243;
			n7 = 16732297;
			n8 = 16754371;
		}
		else if (n3 == 1) {
			n4 = 655419;
			n5 = 3107765;
			n6 = 7196662;
			n7 = 10019070;
			n8 = 15333887;
		}
		else if (n3 == 2) {
			n4 = 2953728;
			n5 = 5119232;
		}
		else if (n3 == 3) {
			n4 = 655419;
			n5 = 1058893;
		}
		graphics.setColor(n4);
		graphics.fillRect(n + 1, n2, 65, 11);
		graphics.fillRect(n, n2 + 1, 67, 9);
		if (n3 < 2) {
			graphics.setColor(n5);
			graphics.fillRect(n + 1, n2, 65, 10);
			graphics.fillRect(n, n2 + 1, 67, 7);
			graphics.setColor(n6);
			graphics.fillRect(n + 1, n2 + 1, 65, 7);
			graphics.setColor(n7);
			graphics.fillRect(n + 1, n2 + 2, 65, 3);
			graphics.setColor(n8);
			graphics.fillRect(n + 1, n2 + 3, 65, 1);
			return;
		}
		graphics.setColor(n5);
		graphics.fillRect(n + 1, n2 + 1, 65, 10);
		graphics.fillRect(n, n2 + 1, 67, 7);
	}

	public final void drawFrame(final Graphics graphics, final int n, final int n2) {
		final int n3 = 13338180;
		final int n4 = 14200171;
		final int n5 = 11698487;
		final int n6 = 8004867;
		graphics.setColor(n3);
		graphics.fillRect(n + 5, n2 + 3, 61, 85);
		graphics.fillRect(n + 4, n2 + 4, 63, 83);
		graphics.fillRect(n + 3, n2 + 5, 65, 81);
		graphics.setColor(n4);
		graphics.fillRect(n + 3, n2 + 1, 65, 91);
		graphics.fillRect(n + 2, n2 + 1, 67, 89);
		graphics.fillRect(n + 1, n2 + 2, 69, 87);
		graphics.fillRect(n, n2 + 3, 71, 85);
		graphics.setColor(n5);
		graphics.fillRect(n + 4, n2 + 1, 63, 89);
		graphics.fillRect(n + 3, n2 + 2, 65, 87);
		graphics.fillRect(n + 2, n2 + 3, 67, 85);
		graphics.fillRect(n + 1, n2 + 4, 69, 83);
		graphics.setColor(n6);
		graphics.fillRect(n + 4, n2 + 2, 63, 87);
		graphics.fillRect(n + 3, n2 + 3, 65, 85);
		graphics.fillRect(n + 2, n2 + 4, 67, 83);
	}

	public final void drawBox2(final Graphics graphics, final int n, final int n2, final int n3) {
		int n5;
		if (n3 == 0) {
			n5 = 10379057;
		}
		else {
			n5 = 14857594;
		}
		graphics.setColor(n5);
		if (n3 < 2) {
			graphics.fillRect(n + 24, n2, 92, 27);
		}
		if (n3 == 0) {
			graphics.drawImage(this.backImage, n, n2, 0);
			GameHelper.drawImageRegion(this.backImage, graphics, 0, 0, this.backImage.getWidth(), this.backImage.getHeight(), 2, n + 116, n2, 0);
			return;
		}
		if (n3 == 1) {
			graphics.drawImage(this.menuBackImage, n, n2, 0);
			GameHelper.drawImageRegion(this.menuBackImage, graphics, 0, 0, this.menuBackImage.getWidth(), this.menuBackImage.getHeight(), 2, n + 116, n2, 0);
			return;
		}
		if (n3 == 2) {
			graphics.fillRect(n, n2, 126, 27);
			GameHelper.drawImageRegion(this.menuBackImage, graphics, 0, 0, this.menuBackImage.getWidth(), this.menuBackImage.getHeight(), 2, n + 126, n2, 0);
			graphics.drawImage(this.heroSelectImage, n + 2, n2 + 2, 0);
		}
	}

	public final void drawInfoBox(final Graphics graphics, final int n, final int n2) {
		final int n3 = 13802077;
		final int n4 = 10903102;
		graphics.setColor(n3);
		graphics.fillRect(n + 4, n2 + 16, 137, 35);
		graphics.fillRect(n + 16, n2 + 4, 113, 59);
		graphics.drawImage(this.textImage, n, n2, 0);
		GameHelper.drawImageRegion(this.textImage, graphics, 0, 0, this.textImage.getWidth(), this.textImage.getHeight(), 1, n, n2 + this.captionHeight - this.textImage.getHeight(), 0);
		GameHelper.drawImageRegion(this.textImage, graphics, 0, 0, this.textImage.getWidth(), this.textImage.getHeight(), 2, n + this.captionWidth - this.textImage.getWidth(), n2, 0);
		GameHelper.drawImageRegion(this.textImage, graphics, 0, 0, this.textImage.getWidth(), this.textImage.getHeight(), 3, n + this.captionWidth - this.textImage.getWidth(), n2 + this.captionHeight - this.textImage.getHeight(), 0);
		graphics.setColor(n4);
		graphics.fillRect(n + 16, n2 + 4, 113, 1);
		graphics.fillRect(n + 16, n2 + 62, 113, 1);
		graphics.fillRect(n + 4, n2 + 16, 1, 35);
		graphics.fillRect(n + 140, n2 + 16, 1, 35);
	}

	/**
	 * Draws the full-screen menu for menuState, with the list in state 0. A completed archive
	 * request (stateSendDone) applies the entry chosen by menuIndex exactly once, because the
	 * state moves on to stateFinished before the switch.
	 */
	public final void paintMenuScreen(final Graphics graphics) {
		graphics.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
		final int n = 15912599;
		final int n2 = 4463616;
		final int n3 = 5055249;
		final int n4 = 8277038;
		final short screenWidth = GameHelper.screenWidth;
		final short screenHeight = GameHelper.screenHeight;
		graphics.setColor(n4);
		graphics.fillRect(0, 0, screenWidth, 0);
		graphics.setColor(n3);
		graphics.fillRect(1, 1, screenWidth - 2, screenHeight - 2);
		graphics.setColor(n2);
		graphics.drawRect(2, 2, screenWidth - 4, screenHeight - 4);
		graphics.setColor(n);
		graphics.fillRect(3, 3, screenWidth - 6, screenHeight - 6);
		final int n8 = 10 + GameHelper.lineHeight + 5;
		final int n10 = GameHelper.screenWidth - 20;
		final int n11 = GameHelper.screenHeight - 20;
		final int n12 = 25;
		// The list height is rounded to whole 25 px rows and the remainder is split above and
		// below.
		final int n13 = n11 / n12 * n12;
		final int n14 = n8 + (n11 - n13) / 2;
		if (this.menuState == 0) {
			GameHelper.drawOutlinedText(graphics, "\u79d8\u7c4d\u5546\u5e97", (short)((GameHelper.screenWidth - (GameHelper.charWidth + 1) * 4) / 2), (short)n14, 0, true);
			// Entry 7 is stored as 11 while its request is open; it is mapped back here so the
			// highlight stays on row 7.
			if (this.menuIndex == 11) {
				this.menuIndex = 7;
			}
			for (int i = 0; i < this.menuCount; ++i) {
				if (this.menuIndex == i) {
					graphics.setColor(10379057);
				}
				else {
					graphics.setColor(14857594);
				}
				graphics.fillRect(10, n14 + GameHelper.lineHeight + 5 + i * n12, n10, n12 - 2);
				if (this.menuIndex == i) {
					graphics.setColor(14857594);
				}
				else {
					graphics.setColor(10379057);
				}
				if (i < 7) {
					graphics.drawString(GameHelper.texts[216 + i], 20, n14 + GameHelper.lineHeight + 5 + i * n12 + 2, 0);
				}
				else if (i == 7) {
					graphics.drawString(GameHelper.texts[225], 20, n14 + GameHelper.lineHeight + 5 + i * n12 + 2, 0);
				}
				else if (i == 8) {
					graphics.drawString(GameHelper.texts[226], 20, n14 + GameHelper.lineHeight + 5 + i * n12 + 2, 0);
				}
			}
			// scrolling notice along the top edge
			final String string = "\u672c\u6e38\u620f\u6d88\u8d39\u4e0a\u9650" + GameHelper.maxLevel + "\u5143\uff0c\u8fbe\u5230\u4e0a\u9650\u540e\u5c06\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\u3002";
			graphics.setColor(10635008);
			graphics.drawString(string, GameHelper.screenWidth - this.scrollX, 12, 0);
			this.scrollX += 2;
			// The text scrolls left 2 px per frame and restarts once it has passed fully off the
			// left edge.
			if (this.scrollX > graphics.getFont().stringWidth("\u672c\u6e38\u620f\u6d88\u8d39\u4e0a\u9650" + GameHelper.maxLevel + "\u5143\uff0c\u8fbe\u5230\u4e0a\u9650\u540e\u5c06\u4e0d\u518d\u6536\u53d6\u4efb\u4f55\u8d39\u7528\u3002") + GameHelper.screenWidth) {
				this.scrollX = 0;
			}
		}
		else if (this.menuState != 1 && this.menuState != 2) {
			if (this.menuState == 3 || this.menuState == 4 || this.subState > 1) {
				GameCanvas.archive.paint(graphics);
				if (GameCanvas.archive.state == GameCanvas.archive.stateSendDone) {
					GameCanvas.archive.state = GameCanvas.archive.stateFinished;
					switch (this.menuIndex) {
					case 0: {
						GameHelper.money += 20000;
						break;
					}
					case 1: {
						this.flag1 = 2;
						break;
					}
					case 2: {
						this.flag2 = 1;
						break;
					}
					case 3: {
						this.flag3 = 1;
						break;
					}
					case 4: {
						GameHelper.money += 20000;
						this.flag2 = 1;
						this.flag4 = 1;
						GameCanvas.hero.skillLevel = 10;
						GameCanvas.bottomList.add(GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0), (short) 80, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0);
						GameCanvas.hero.computeStats();
						GameCanvas.hero.stamina = GameCanvas.hero.maxStamina;
						GameCanvas.hero.ore += 6;
						break;
					}
					case 5: {
						this.flag4 = 1;
						GameCanvas.hero.skillLevel = 10;
						GameCanvas.bottomList.add(GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0), (short) 80, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0);
						GameCanvas.hero.computeStats();
						GameCanvas.hero.stamina = GameCanvas.hero.maxStamina;
						break;
					}
					case 6: {
						GameCanvas.bottomList.add(GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), (short) 80, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0);
						GameCanvas.hero.ore += 6;
						GameCanvas.hero.computeStats();
						GameCanvas.hero.hp = GameCanvas.hero.maxHp;
						break;
					}
					case 7: {
						this.levelId = 3;
						final byte[] levelId = new byte[1];
						levelId[0] = this.levelId;
						GameHelper.money += 5000;
						GameCanvas.secondaryStore.setArchiveRecord(levelId, (byte) 0);
						break;
					}
					case 8: {
						this.levelId = 1;
						final byte[] levelId2 = new byte[1];
						levelId2[0] = this.levelId;
						GameCanvas.secondaryStore.setArchiveRecord(levelId2, (byte) 0);
						break;
					}
					case 9: {
						this.levelId = 2;
						final byte[] levelId3 = new byte[1];
						levelId3[0] = this.levelId;
						GameCanvas.secondaryStore.setArchiveRecord(levelId3, (byte) 0);
						break;
					}
					case 10: {
						this.levelId = 3;
						final byte[] levelId4 = new byte[1];
						levelId4[0] = this.levelId;
						GameCanvas.secondaryStore.setArchiveRecord(levelId4, (byte) 0);
						break;
					}
					case 11: {
						// Same refund and reset as item type 215 in applyGoodsEffect.
						GameCanvas.hero.ore += GameCanvas.hero.strengthTable[0] - 7;
						GameCanvas.hero.ore += GameCanvas.hero.agilityTable[0] - 4;
						GameCanvas.hero.ore += GameCanvas.hero.spiritTable[0] - 10;
						GameCanvas.hero.ore += GameCanvas.hero.vitalityTable[0] - 5;
						GameCanvas.hero.ore += GameCanvas.hero.intellectTable[0] - 4;
						GameCanvas.hero.strengthTable[0] = 7;
						GameCanvas.hero.agilityTable[0] = 4;
						GameCanvas.hero.vitalityTable[0] = 10;
						GameCanvas.hero.intellectTable[0] = 5;
						GameCanvas.hero.spiritTable[0] = 4;
						GameCanvas.hero.computeStats();
						break;
					}
					case 12: {
						this.extraFlag = 3;
						GameCanvas.hero.hp = GameCanvas.hero.maxHp;
						GameCanvas.hero.mp = GameCanvas.hero.maxMp;
						GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(12), 0);
						GameCanvas.hero.deathTimer = 0;
						break;
					}
					default:
						break;
					}
				}
			}
			else if (this.menuState >= 7 && this.menuState <= 10) {
				if (this.subState == 1) {
					if (this.menuIndex > 1) {
						this.menuIndex = 0;
					}
					if (this.menuState == 7) {
						for (int j = 0; j < 2; ++j) {
							if (this.menuIndex == j) {
								graphics.setColor(10379057);
							}
							else {
								graphics.setColor(14857594);
							}
							graphics.fillRect(10, n14 + j * n12, n10, n12 - 2);
							if (this.menuIndex == j) {
								graphics.setColor(14857594);
							}
							else {
								graphics.setColor(10379057);
							}
							graphics.drawString(GameHelper.texts[223 + j], 20, n14 + j * n12 + 2, 0);
						}
					}
					else {
						graphics.setColor(10379057);
						graphics.fillRect(10, n14, n10, n12 - 2);
						graphics.setColor(14857594);
						graphics.drawString(GameHelper.texts[224], 20, n14 + 2, 0);
					}
				}
				else if (this.subState == 0) {
					if (this.menuState < 9) {
						drawWrappedText(graphics, GameCanvas.archive.getItemName(8), n10, 10, 10, n12, 10635008);
					}
					else {
						drawWrappedText(graphics, GameCanvas.archive.getItemName(this.menuState), n10, 10, 10, n12, 10635008);
					}
				}
				else {
					GameCanvas.archive.paint(graphics);
				}
			}
			else if (this.menuState == 12) {
				if (this.subState == 0) {
					drawWrappedText(graphics, GameCanvas.archive.getItemName(12), n10, 10, 10, n12, 10635008);
				}
				else {
					GameCanvas.archive.paint(graphics);
				}
			}
		}
		else {
			drawWrappedText(graphics, GameCanvas.archive.getItemText(this.menuIndex), n10, 10, 10, n12, 10635008);
		}
		if (this.menuState != 3 && this.menuState != 4 && this.subState < 2) {
			GameHelper.drawSoftKeyLabels(graphics, 0, 0);
		}
	}

	/**
	 * Handles a key in the menu: 1/6 move, 8 and -6 confirm, and -7 goes back. Archive states 1, 3
	 * and 5 are handled after the menu step while a request is showing.
	 */
	public final void onKey(final int n) {
		if (this.menuState == 12 && this.subState == 0) {
			if (n != 8 && n != -6) {
				if (n == -7) {
					this.extraFlag = 0;
					GameCanvas.hero.deathTimer = 40;
					this.menuState = -1;
				}
				return;
			}
			GameCanvas.archive.select(12, 0);
			this.menuIndex = 12;
			this.subState = 2;
			return;
		}
		if (n == 1) {
			if (this.menuState == 0) {
				if (this.menuIndex > 0) {
					--this.menuIndex;
				}
			}
			else if (this.menuState >= 7 && this.menuState <= 10 && this.subState == 1 && this.menuIndex > 0) {
				--this.menuIndex;
			}
		}
		else if (n == 6) {
			if (this.menuState == 0) {
				if (this.menuIndex < this.menuCount - 1) {
					++this.menuIndex;
				}
			}
			else if (this.menuState >= 7 && this.menuState <= 10 && this.subState == 1 && this.menuIndex == 0 && this.menuState == 7) {
				++this.menuIndex;
			}
		}
		else if (n != 8 && n != -6) {
			if (n == -7) {
				if (this.menuState < 2) {
					--this.menuState;
					if (this.menuIndex > 7) {
						this.menuIndex = 7;
					}
				}
				else if (this.menuState == 2) {
					if (this.pageFlag == 0) {
						this.menuState = -1;
					}
					else {
						this.menuState = 5;
						this.menuIndex = 0;
					}
				}
				else if (this.menuState >= 7 && this.menuState <= 10) {
					if (this.subState > 0) {
						--this.subState;
					}
					else {
						this.menuState = -1;
					}
				}
			}
		}
		else if (this.menuState == 0) {
			this.menuState = 1;
			this.subState = 0;
			// Entry 8 opens shop page 14 instead of a request, and entry 7 is sent as request 11.
			if (this.menuIndex == 7) {
				this.menuIndex = 11;
			}
			if (this.menuIndex == 8) {
				this.menuState = -1;
				this.setPage((byte) 14);
			}
		}
		else {
			if (this.menuState == 1 || this.menuState == 2) {
				GameCanvas.archive.select(this.menuIndex, 0);
				this.menuState += 2;
				return;
			}
			if (this.menuState == 7) {
				if (this.subState == 0) {
					this.subState = 1;
				}
				else if (this.subState == 1) {
					if (this.menuIndex == 0) {
						GameCanvas.archive.select(7, 0);
						this.menuIndex = 7;
					}
					else {
						GameCanvas.archive.select(8, 0);
						this.menuIndex = 8;
					}
					this.subState = 2;
					return;
				}
			}
			else if (this.menuState > 7 && this.menuState <= 10) {
				if (this.subState == 0) {
					this.subState = 1;
				}
				else if (this.subState == 1) {
					GameCanvas.archive.select(this.menuState, 0);
					this.subState = 2;
					this.menuIndex = this.menuState;
					return;
				}
			}
		}
		if (this.menuState == 3 || this.menuState == 4 || this.subState > 1) {
			System.out.println("State==" + GameCanvas.archive.state);
			switch (GameCanvas.archive.state) {
			case 1: {
				if (n == -6) {
					GameCanvas.archive.state = GameCanvas.archive.stateReturn;
					return;
				}
				if (n == -7) {
					if (this.menuState >= 7 && this.menuState <= 10) {
						this.subState = 1;
						this.menuIndex = 0;
						return;
					}
					if (this.menuState % 2 == 1) {
						this.menuState = 0;
						return;
					}
					if (this.menuState == 12) {
						this.subState = 0;
						return;
					}
					if (this.pageFlag == 0) {
						this.menuState = -1;
						return;
					}
					this.menuState = 5;
					this.menuIndex = 0;
					return;
				}
				break;
			}
			case 3: {
				if (n != -6 && n != 8 && n != 53) {
					if (n == -7) {
						GameCanvas.archive.dismissPrompt();
						if (this.menuState >= 7 && this.menuState <= 10) {
							this.subState = 1;
							this.menuIndex = 0;
							return;
						}
						if (this.menuState % 2 == 1) {
							this.menuState = 1;
							return;
						}
						if (this.menuState == 12) {
							this.subState = 0;
							return;
						}
						if (this.pageFlag == 0) {
							this.menuState = -1;
							return;
						}
						this.menuState = 5;
						return;
					}
					break;
				}
				GameCanvas.archive.goBack();
				return;
			}
			case 5: {
				if (n != -6 && n != 8 && n != 53) {
					break;
				}
				if (this.menuState >= 7 && this.menuState <= 10) {
					this.menuState = -1;
					return;
				}
				if (this.menuState % 2 == 1) {
					this.menuState = 0;
					return;
				}
				this.menuState = -1;
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Opens the menu: -1 shows the main list, 7..10 opens that request directly with pageFlag set,
	 * and other values are used as the state.
	 */
	public final void openMenu(final int n) {
		this.menuIndex = 0;
		this.subState = 0;
		this.pageFlag = 0;
		if (n == -1) {
			this.menuState = 0;
			return;
		}
		if (n >= 7 && n <= 10) {
			this.menuState = 2;
			this.menuIndex = (byte)n;
			// This inner check is always true here, so the state set just above is overwritten.
			if (n >= 7 && n <= 10) {
				this.menuIndex = 0;
				this.menuState = (byte)n;
				this.pageFlag = 1;
				return;
			}
		}
		else {
			this.menuState = (byte)n;
		}
	}

	/**
	 * Draws s word-wrapped at x from y, advancing lineStep per line, and returns the number of
	 * lines. Lines below the screen bottom are still counted but not drawn. The width parameter is
	 * the wrap limit in pixels, measured with GameCanvas.smallFont rather than the graphics font.
	 */
	public static final int drawWrappedText(final Graphics graphics, String s, final int width, final int x, int y, final int lineStep, final int color) {
		int n6 = 0;
		final int n7 = y;
		graphics.setColor(color);
		while (true) {
			final int measureLine;
			if ((measureLine = measureLine(s, GameCanvas.smallFont, width)) == 0) {
				if (y >= n7 && y < GameHelper.screenHeight) {
					graphics.drawString(s, x, y, 0);
				}
				++n6;
				return n6;
			}
			String substring;
			// measureLine returns an index one past a newline, so the newline itself is dropped
			// from the drawn text but consumed from s.
			if (s.charAt(measureLine - 1) == '\n') {
				substring = s.substring(0, measureLine - 1);
			}
			else {
				substring = s.substring(0, measureLine);
			}
			if (y >= n7 && y < GameHelper.screenHeight) {
				graphics.drawString(substring, x, y, 0);
			}
			++n6;
			s = s.substring(measureLine, s.length());
			y += lineStep;
		}
	}

	/**
	 * Returns how many leading characters fit in n pixels. It stops before the first character
	 * that overflows, or just after the first '\n'. It returns 0 when the whole string fits, which
	 * the caller treats as the final line. A single character wider than n also yields 0, so that
	 * character is drawn unwrapped rather than looping forever.
	 */
	public static final int measureLine(final String s, final Font font, final int n) {
		int n2 = 0;
		for (int i = 0; i < s.length(); ++i) {
			final char ch;
			if ((ch = s.charAt(i)) == '\n') {
				return i + 1;
			}
			if ((n2 += font.charWidth(ch)) > n) {
				return i;
			}
		}
		return 0;
	}
}
