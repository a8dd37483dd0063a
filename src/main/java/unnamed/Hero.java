package unnamed;

import app.resource.ObjectList;
import app.resource.ResourceLoader;
import app.resource.TileMap;

public final class Hero extends ObjectList {
  /**
   * Idle action for the current stage, written only by enterMap: 0 for the stages listed there and
   * 12 for every other stage. Movement, attacks, skills and knockBack compare currentAction()
   * against it, so on each stage one of the two actions counts as standing still.
   */
  public static byte sceneKind = 0;
  /**
   * Per-level stat tables with levelCount entries each; the constructor fills only index 0, and
   * the rest stay 0 in this file. Stats always use the sum of a whole table: strength feeds
   * attack, agility feeds defense and critRate, vitality feeds maxHp, intellect feeds maxMp, and
   * spirit feeds the bonus of actions 10 and 11.
   */
  public short[] strengthTable;
  public short[] agilityTable;
  public short[] vitalityTable;
  public short[] intellectTable;
  public short[] spiritTable;
  /**
   * Length of the five stat tables. Its initializer runs before the constructor body sizes the
   * tables from it, and computeStats and updateAttackValue loop up to it, so it must never exceed
   * the table length.
   */
  public byte levelCount = 8;
  /**
   * Four slots, each a bag row or -1 for empty. Slots 0 and 1 index select list 2 and apply items
   * through applyGoodsEffect; slots 2 and 3 index select list 3 and cast skills. paintGame and
   * useQuickSlot both depend on this split.
   */
  public short[] quickSlots;
  public byte level = 1;
  public short maxHp;
  public short maxMp;
  public short hp;
  public short mp;
  public short ore = 0;
  public short weaponBonus = 0;
  public short armorBonus = 0;
  /**
   * Row passed to DataLoader.getShortValue for the icon drawn in the top right corner; -1 hides it
   * and lets the buff icons start one place further right.
   */
  public short handItem = -1;
  /**
   * skillIcons, skillCooldowns and skillDurations share one index per skill, given by the idx5xx
   * fields below. onTick counts cooldowns and durations down to 0.
   */
  public short[] skillIcons = new short[10];
  public short[] skillCooldowns = new short[10];
  public short[] skillDurations = new short[10];
  /**
   * Slot of each skill id in the three skill arrays. The order is not numeric: idx506 is 1 and
   * idx502 is 4, so the cooldown of skill 502 is kept in skillCooldowns[4]. paintGame skips slot 0
   * when it draws buff icons.
   */
  public byte idx501 = 0;
  public byte idx506 = 1;
  public byte idx507 = 2;
  public byte idx503 = 3;
  public byte idx502 = 4;
  public byte idx504 = 5;
  public byte idx505 = 6;
  public byte idx508 = 7;
  public byte idx509 = 8;
  public byte idx510 = 9;
  /**
   * Id of the last skill cast, or -1. Buff effects test both this id and the buff's duration, so
   * casting another skill that sets lastSkill ends the 502, 504 and 505 bonuses and the 503 heal
   * even while time remains.
   */
  public short lastSkill = -1;
  /**
   * Ticks spent in the current cast action (3 or 8); any other action resets it to 0. Cooldowns
   * only count down while it is 0, and cast effects are timed by it.
   */
  public byte castTicks = 0;
  /**
   * Experience toward the next level. The threshold's initializer of 100 is replaced in the
   * constructor by computeStats with the level formula.
   */
  public int expGained = 0;
  public int expNeeded = 100;
  public byte direction = 0;
  /**
   * Last key received; handleKeyPress sets it to 0 after use, so one press acts at most once.
   */
  public byte keyCode;
  public java.util.Random random;
  public short attackValue = 0;
  public short defenseValue = 0;
  public byte critRate;
  public byte moveStep = 1;
  /**
   * Bag row of an item whose use was requested, or -1; applyPendingItemUse consumes it on the next
   * tick.
   */
  public short pendingSlot = -1;
  /**
   * One blocker flag per direction (0 up, 1 down, 2 left, 3 right), -1 meaning free. onTick undoes
   * the step when the flag of the facing direction is set, then clearBlockers resets all four, so
   * each flag counts for one tick only.
   */
  public byte[] slotFlags = new byte[4];
  /**
   * Index in GameCanvas.actorList of the actor the hero talks to or faces, or -1. enterMap clears
   * it.
   */
  public short targetActor = -1;
  public javax.microedition.lcdui.Image faceImage;
  /**
   * Held state of each direction and of the action key: 0 while held, -1 when released. Only
   * handleKey sets them to 0; resetKeys and several handlers set them back to -1 after use.
   */
  private byte pressUp = -1;
  private byte pressDown = -1;
  private byte pressLeft = -1;
  private byte pressRight = -1;
  private byte pressAction = -1;
  /**
   * Story progress counter. enterMap, interact, the lc mine check and the story triggers in onTick
   * compare it with fixed values, and each trigger raises it so it fires once.
   */
  public short progress = 0;
  /**
   * Map data rows; onTick compares the row count with taskCount, and two triggers read
   * mapData[2][12]. releaseImages sets it to null.
   */
  public short[][] mapData;
  public String[] mapNames;
  /**
   * Entry point for the next enterMap; -1 selects each stage's default spot. onTick resets it to
   * -1 when the hero respawns after death.
   */
  public byte spawnIndex = -1;
  /**
   * Stamina is spent by digging, refilled by computeStats and slowly regenerated in onTick.
   * skillExp, skillExpNeeded and skillLevel track the digging skill, which raises maxStamina and
   * unlocks harder tiles.
   */
  public int stamina = 0;
  public int maxStamina = 0;
  public int skillExp = 0;
  public int skillExpNeeded = 0;
  public byte skillLevel = 1;
  /**
   * Hits landed on the current dig target. The third hit yields the result; onTick resets it to 0
   * once the hero leaves action 4.
   */
  public byte digCount = 0;
  public javax.microedition.lcdui.Image uiImage;
  public javax.microedition.lcdui.Image skillExpFillImage;
  public javax.microedition.lcdui.Image expFillImage;
  public javax.microedition.lcdui.Image hpFillImage;
  public javax.microedition.lcdui.Image mpFillImage;
  public javax.microedition.lcdui.Image baitCursorImage;
  public javax.microedition.lcdui.Image bossImage;
  public byte taskCount;
  /**
   * Set once onTick has called initMission for the actors; enterMap clears it so the setup runs
   * again on the next map.
   */
  public boolean questListsBuilt = false;
  /**
   * fadingIn makes paintFade grow the black squares to full size and then set GameCanvas.loading.
   * fadeLevel is the square side in pixels, moving between 0 and 20 in steps of 2.
   */
  public boolean fadingIn = false;
  public byte fadeLevel = 0;
  public short moveTargetX = -1;
  /**
   * Bag row of the item being placed, or -1 when not placing. While it is set, handleKeyPress
   * moves the placement cursor instead of the hero.
   */
  public short useSlot = -1;
  /**
   * Placement cursor in map pixels, moved in steps of 16, and the shadow animation counter, which
   * cycles from 0 to 15.
   */
  public short cursorX = 0;
  public short cursorY = 0;
  public short cursorFrame = 0;
  public byte hitDelay = 10;
  /**
   * Tile layer passed to TileMap.setTile when dug cells and the mine block are rewritten.
   */
  byte layer = 1;
  /**
   * Drop values used by dropItems. The constructor replaces each initializer with a
   * DataLoader.findRow result for the listed number.
   */
  short goodsA1 = 275;
  short goodsA2 = 276;
  short goodsAMin = 275;
  short goodsB1 = 224;
  short goodsB2 = 276;
  short goodsBMin = 224;
  short goodsC1 = 224;
  short goodsC2 = 243;
  short goodsCMin = 243;
  short goodsD = 295;
  /**
   * Read only in isBlockedAt: on stage sq, tiles of type 3 block while it is -1.
   */
  public short lockedTarget = -1;
  /**
   * Screen shake state read by followCamera: shakeTime counts the decaying shake ticks and
   * shakePhase is a delay counter set by startShake.
   */
  public boolean shaking = false;
  public byte shakeTime = 0;
  public byte shakePhase = 0;
  public byte shakeStep = 0;
  /**
   * Ten pending respawns of five values each: [0] countdown, negative meaning inactive, [1] actor
   * id, [2] x, [3] y and [4] variant, in the order updateMonsterTimers passes them to
   * actorList.add.
   */
  public short[][] monsterTimers = new short[10][5];
  public short resetTick = 0;
  public static byte loadSlot = -1;
  /**
   * Counter for regeneration in onTick; it runs 1 to 1000 and then wraps to 0.
   */
  public short tickCounter = 0;
  /**
   * State of checkInterval: tickCount steps through 0 to n-1, and hitTick is the position in each
   * cycle that returns true.
   */
  int tickCount = 0;
  int hitTick = 3;
  /**
   * Ticks spent dead with no prompt and no menu open; once it passes 40 the hero respawns. Setting
   * it to 40 makes that happen on the next counted tick.
   */
  public short deathTimer = 0;
  /**
   * mineCharges counts the remaining paid digs in the mine; mineMenuCursor is the selected row, 0
   * to 2, of the buy menu.
   */
  public byte mineCharges = 0;
  public byte mineMenuCursor = 0;
  public boolean mineMenuOpen = false;
  /**
   * Thirty cells for a 5 by 6 block at tile rows 11 to 15 and columns 12 to 17 of stage lc: 1
   * holds ore, 0 is empty and -1 is already dug. The index is row*6 + col, counted inside the
   * block.
   */
  public short[] mineGrid = new short[30];
  /**
   * Range of goods values drawn from an ore cell; the constructor replaces both with findRow
   * results.
   */
  public short mineGoodsMin = 224;
  public short mineGoodsMax = 294;
  public short prevX = -1;
  public short prevY = -1;
  /**
   * -1 when no revive prompt is shown, 0 while paintGame draws it and handleKey waits for the
   * answer.
   */
  public byte gameOverState = -1;
  /**
   * Action played whenever digging is refused.
   */
  public static final byte ACTION_REFUSE = 14;
  public short bonusNpc = -1;
  public short bonusNpcCount = 0;
  public byte battleStarted = 0;
  public int killCount = 0;
  public int completedCount = 0;
  public short nextAction = 0;
  public byte maxSlots = 10;
  public boolean inputReady = true;
  public byte actionState = 0;
  public short caveProgress = -1;

  /**
   * Returns true once in each cycle of n calls, at a position drawn anew when the cycle starts; n
   * must be positive. Example with n = 5: if randomInt gives 3 at the wrap, the call where
   * tickCount reaches 3 returns true. The counter is shared, so updateAttackValue and rollCritical
   * advance the same cycle.
   */
  final boolean checkInterval(int n) {
    this.tickCount = (this.tickCount + 1);
    this.tickCount = ((this.tickCount % n));
    if ((this.tickCount == 0)) {
      // A new hit position of 0 is tested on this same call, so the first call of a cycle can be
      // the hit.
      this.hitTick = GameCanvas.windowPanel.randomInt(n);
    }
    if ((this.tickCount == this.hitTick)) {
      return true;
    }
    return false;
  }

  /**
   * Drops all held keys and the last key code. Handlers call it when they consume input, so a held
   * direction does not carry into the next mode.
   */
  public final void resetKeys() {
    this.pressUp = -1;
    this.pressDown = -1;
    this.pressLeft = -1;
    this.pressRight = -1;
    this.pressAction = -1;
    this.keyCode = 0;
  }

  /**
   * The hero is the only entry added, which is why every other method uses index 0. Failures are
   * printed and swallowed, leaving the fields not yet set at their initial values.
   */
  public Hero(boolean alive) {
    super(alive);
    try {
      this.allocate(5, ((byte)4));
      this.add(50, 50, ((short)0), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
      this.setState(0, 0, 0);
      // The tables must exist before computeStats, which sums them; the level 1 base values go in
      // index 0.
      this.strengthTable = new short[this.levelCount];
      this.agilityTable = new short[this.levelCount];
      this.vitalityTable = new short[this.levelCount];
      this.intellectTable = new short[this.levelCount];
      this.spiritTable = new short[this.levelCount];
      this.quickSlots = new short[4];
      // Level 1 base values; vitality and intellect give the starting maxima through computeStats.
      this.strengthTable[0] = ((short)7);
      this.agilityTable[0] = ((short)4);
      this.vitalityTable[0] = ((short)10);
      this.intellectTable[0] = ((short)5);
      this.spiritTable[0] = ((short)4);
      this.random = new java.util.Random();
      int k = 0;
      // Every quick slot starts empty.
      for (k = 0; k < this.quickSlots.length; k = k + 1) {
        this.quickSlots[k] = ((short)(-1));
      }
      // Images load before stats, and computeStats runs before hp and mp are set because it only
      // ever lowers them; assigning the maxima afterwards starts the hero at full health and mana.
      this.loadImages();
      this.computeStats();
      this.hp = this.maxHp;
      this.mp = this.maxMp;
      // Only slot 0 is looked up; each later slot takes the row k places after it, so the data
      // table's row order must follow the slot order of the idx fields.
      for (k = 0; k < this.skillIcons.length; k = k + 1) {
        if ((k == 0)) {
          this.skillIcons[0] = unnamed.DataLoader.findRow(0, ((short)501), 200);
        } else {
          this.skillIcons[k] = ((short)(this.skillIcons[0] + k));
        }
      }
      // Each goods value is looked up by number with the same argument, 85; a number used twice,
      // such as 275, gives the same row to both fields.
      this.goodsA1 = unnamed.DataLoader.findRow(0, ((short)275), 85);
      this.goodsA2 = unnamed.DataLoader.findRow(0, ((short)276), 85);
      this.goodsAMin = unnamed.DataLoader.findRow(0, ((short)275), 85);
      this.goodsB1 = unnamed.DataLoader.findRow(0, ((short)224), 85);
      this.goodsB2 = unnamed.DataLoader.findRow(0, ((short)276), 85);
      this.goodsBMin = unnamed.DataLoader.findRow(0, ((short)224), 85);
      this.goodsC1 = unnamed.DataLoader.findRow(0, ((short)224), 85);
      this.goodsC2 = unnamed.DataLoader.findRow(0, ((short)243), 85);
      this.goodsCMin = unnamed.DataLoader.findRow(0, ((short)243), 85);
      this.goodsD = unnamed.DataLoader.findRow(0, ((short)295), 85);
      this.mineGoodsMin = unnamed.DataLoader.findRow(0, ((short)224), 85);
      this.mineGoodsMax = unnamed.DataLoader.findRow(0, ((short)294), 85);
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("heroNew:").append(e.toString()).toString());
      e.printStackTrace();
    }
  }

  /**
   * Reads all HUD and cursor images from one archive between open and close. A failure stops at
   * that image, leaving it and the later ones unset, and is printed.
   */
  public final void loadImages() {
    try {
      ResourceLoader.open("ui.MID");
      this.uiImage = ResourceLoader.loadImage("ui1.png");
      this.skillExpFillImage = ResourceLoader.loadImage("texp.png");
      this.expFillImage = ResourceLoader.loadImage("exp.png");
      this.hpFillImage = ResourceLoader.loadImage("hp.png");
      this.mpFillImage = ResourceLoader.loadImage("mp.png");
      this.baitCursorImage = ResourceLoader.loadImage("youer.png");
      this.faceImage = ResourceLoader.loadImage("face.png");
      this.bossImage = ResourceLoader.loadImage("boss.png");
      ResourceLoader.close();
    } catch (Exception ee) {
      System.out.println(new StringBuffer().append("heroImage:").append(ee.toString()).toString());
    }
  }

  /**
   * Drops the images and the tables so they can be reclaimed. Many methods index these arrays, so
   * the object must not be ticked or painted after this call.
   */
  public final void releaseImages() {
    this.faceImage = null;
    this.uiImage = null;
    this.skillExpFillImage = null;
    this.expFillImage = null;
    this.hpFillImage = null;
    this.mpFillImage = null;
    this.baitCursorImage = null;
    this.bossImage = null;
    this.monsterTimers = (short[][])(null);
    this.strengthTable = null;
    this.vitalityTable = null;
    this.agilityTable = null;
    this.intellectTable = null;
    this.spiritTable = null;
    this.skillDurations = null;
    this.skillCooldowns = null;
    this.skillIcons = null;
    this.mapData = (short[][])(null);
    this.mapNames = null;
    this.slotFlags = null;
    this.quickSlots = null;
  }

  /**
   * Resets per-map state, then places the hero and shows the stage name. Each stage branch picks
   * coordinates and facing from spawnIndex; where no case matches and there is no default, placeAt
   * is not called and the hero keeps its old coordinates while the view stays at the origin set
   * below.
   */
  public final void enterMap() {
    // Tick counters, keys, placement, target, quest setup and shake are all reset so nothing from
    // the previous map carries over.
    this.prevY = -1;
    this.tickCounter = 0;
    this.resetTick = 0;
    this.resetKeys();
    this.moveTargetX = -1;
    this.useSlot = -1;
    this.targetActor = -1;
    this.questListsBuilt = false;
    this.shaking = false;
    // Starts fully covered: paintFade shrinks the squares by 2 per frame, so the map is fully
    // shown after 10 frames.
    this.fadeLevel = 20;
    // This stage list recurs in onTick and handleKeyPress; stages in it idle in action 0, all
    // others in action 12.
    if ((GameHelper.stageCode.equals("1")) || (GameHelper.stageCode.equals("lc")) || (GameHelper.stageCode.equals("hsn")) || (GameHelper.stageCode.equals("cz")) || (GameHelper.stageCode.equals("mf")) || (GameHelper.stageCode.equals("wq")) || (GameHelper.stageCode.equals("xj")) || (GameHelper.stageCode.equals("zj"))) {
      sceneKind = ((byte)0);
    } else {
      sceneKind = ((byte)12);
    }
    // Direction blockers and the view offset from the old map are cleared before placeAt computes
    // a new view.
    this.clearBlockers();
    TileMap.setViewOrigin(0, 0);
    // Writing -1 into column 0 cancels every pending respawn.
    for (int k = 0; k < this.monsterTimers.length; k = k + 1) {
      this.monsterTimers[k][0] = ((short)(-1));
    }
    // Stage 1 has the most entry points; spawn points 6 to 10 also call setHeroDots, the same call
    // onTick makes after a death respawn.
    if ((GameHelper.stageCode.equals("1"))) {
      // Default entry when no spawn point was set.
      if ((this.spawnIndex == -1)) {
        this.placeAt(778, 558, 0);
      } else {
        if ((this.spawnIndex == 6)) {
          this.placeAt(690, 678, 0);
          GameCanvas.windowPanel.setHeroDots(null, 5, true);
        } else {
          if ((this.spawnIndex == 7)) {
            this.placeAt(906, 474, 2);
            GameCanvas.windowPanel.setHeroDots(null, 5, true);
          } else {
            if ((this.spawnIndex == 8)) {
              this.placeAt(906, 182, 2);
              GameCanvas.windowPanel.setHeroDots(null, 5, true);
            } else {
              if ((this.spawnIndex == 9)) {
                this.placeAt(661, 98, 1);
                GameCanvas.windowPanel.setHeroDots(null, 5, true);
              } else {
                if ((this.spawnIndex == 10)) {
                  this.placeAt(85, 186, 3);
                  GameCanvas.windowPanel.setHeroDots(null, 5, true);
                } else {
                  if ((this.spawnIndex == 15)) {
                    this.placeAt(862, 423, 1);
                  } else {
                    if ((this.spawnIndex == 16)) {
                      this.placeAt(862, 148, 1);
                    } else {
                      if ((this.spawnIndex == 18)) {
                        this.placeAt(108, 515, 1);
                      } else {
                        if ((this.spawnIndex == 19)) {
                          this.placeAt(549, 147, 1);
                        } else {
                          if ((this.spawnIndex == 20)) {
                            this.placeAt(125, 674, 1);
                          } else {
                            if ((this.spawnIndex == 40)) {
                              this.placeAt(944, 278, 1);
                            } else {
                              if ((this.spawnIndex == 41)) {
                                this.placeAt(944, 599, 1);
                              } else {
                                if ((this.spawnIndex == 42)) {
                                  this.placeAt(538, 666, 1);
                                } else {
                                  if ((this.spawnIndex == 43)) {
                                    this.placeAt(174, 162, 1);
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Status type 51 is one of the types handleKeyPress lets through, so the hero can move while
      // the stage name shows.
      GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[186], "", "");
      // At progress 44 this spot overrides whichever entry point was chosen, and onTick then
      // queues script 10 on this stage.
      if ((this.progress == 44)) {
        this.placeAt(48, 176, 3);
      }
    } else {
      // Stage cm has one fixed spot whatever spawnIndex holds.
      if ((GameHelper.stageCode.equals("cm"))) {
        this.placeAt(169, 278, 0);
        GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[187], "", "");
      } else {
        // Stage lc holds the mine block; cells dug earlier are restored as open ground here.
        if ((GameHelper.stageCode.equals("lc"))) {
          this.placeAt(79, 72, 1);
          GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[188], "", "");
          // Rows 11 to 15 and columns 12 to 17, the block initMine fills and digMine opens; flag 2
          // and tile 1 are what digMine writes. Example: grid cell 8 is row 1, col 2, so tile row
          // 12, column 14.
          for (int row = 0; row < 5; row = row + 1) {
            for (int col = 0; col < 6; col = col + 1) {
              if ((this.mineGrid[row * 6 + col] == -1)) {
                TileMap.setFlag(row + 11, col + 12, ((byte)2));
                TileMap.setTile(this.layer, row + 11, col + 12, ((byte)1));
              }
            }
          }
        } else {
          // Stage cw falls back to one spot for any unlisted spawnIndex, including values only
          // listed for other stages.
          if ((GameHelper.stageCode.equals("cw"))) {
            if ((this.spawnIndex == 21)) {
              this.placeAt(800, 535, 1);
            } else {
              if ((this.spawnIndex == 22)) {
                this.placeAt(78, 57, 1);
              } else {
                if ((this.spawnIndex == 23)) {
                  this.placeAt(45, 621, 1);
                } else {
                  if ((this.spawnIndex == -1)) {
                    this.placeAt(781, 634, 0);
                  } else {
                    if ((this.spawnIndex == 31)) {
                      this.placeAt(959, 574, 1);
                    } else {
                      this.placeAt(751, 84, 1);
                    }
                  }
                }
              }
            }
            GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[189], "", "");
          } else {
            // Any spawnIndex other than 29 or 30 uses the spot at 511,723 facing 2.
            if ((GameHelper.stageCode.equals("dq"))) {
              GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[190], "", "");
              if ((this.spawnIndex == 29)) {
                this.placeAt(127, 765, 1);
              } else {
                if ((this.spawnIndex == 30)) {
                  this.placeAt(510, 56, 1);
                } else {
                  this.placeAt(511, 723, 2);
                }
              }
            } else {
              // Stage hs has no default, so with spawnIndex -1 or an unlisted value the hero is
              // not moved.
              if ((GameHelper.stageCode.equals("hs"))) {
                GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[191], "", "");
                if ((this.spawnIndex == 7)) {
                  this.placeAt(34, 595, 3);
                } else {
                  if ((this.spawnIndex == 8)) {
                    this.placeAt(32, 248, 3);
                  } else {
                    if ((this.spawnIndex == 11)) {
                      this.placeAt(164, 51, 1);
                    } else {
                      if ((this.spawnIndex == 12)) {
                        this.placeAt(504, 45, 1);
                      } else {
                        if ((this.spawnIndex == 13)) {
                          this.placeAt(249, 752, 0);
                        } else {
                          if ((this.spawnIndex == 17)) {
                            this.placeAt(340, 500, 1);
                          }
                        }
                      }
                    }
                  }
                }
              } else {
                // Stage jt uses spot 494,436 for any spawnIndex other than 24 and 25.
                if ((GameHelper.stageCode.equals("jt"))) {
                  GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[192], "", "");
                  if ((this.spawnIndex == 25)) {
                    this.placeAt(304, 130, 1);
                  } else {
                    if ((this.spawnIndex == 24)) {
                      this.placeAt(769, 238, 1);
                    } else {
                      this.placeAt(494, 436, 0);
                    }
                  }
                } else {
                  // Stage sd treats -1 like spawn point 11; values other than 11, 12, 26, 27 and
                  // -1 leave the hero unmoved.
                  if ((GameHelper.stageCode.equals("sd"))) {
                    GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[193], "", "");
                    if (((this.spawnIndex == 11) || (this.spawnIndex == -1))) {
                      this.placeAt(119, 591, 0);
                    } else if ((this.spawnIndex == 12)) {
                      this.placeAt(565, 588, 0);
                    } else {
                      if ((this.spawnIndex == 26)) {
                        this.placeAt(498, 117, 1);
                      } else {
                        if ((this.spawnIndex == 27)) {
                          this.placeAt(403, 326, 1);
                        }
                      }
                    }
                  } else {
                    // Stage sq uses 68,37 for anything but spawn point 28.
                    if ((GameHelper.stageCode.equals("sq"))) {
                      GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[194], "", "");
                      if ((this.spawnIndex == 28)) {
                        this.placeAt(101, 561, 1);
                      } else {
                        this.placeAt(68, 37, 1);
                      }
                    } else {
                      // Stages cz, hsn, mf, wq and xj each have one fixed spot regardless of
                      // spawnIndex.
                      if ((GameHelper.stageCode.equals("cz"))) {
                        GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[34], "", "");
                        this.placeAt(151, 266, 0);
                      } else {
                        if ((GameHelper.stageCode.equals("hsn"))) {
                          GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[35], "", "");
                          this.placeAt(147, 271, 0);
                        } else {
                          if ((GameHelper.stageCode.equals("mf"))) {
                            GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[36], "", "");
                            this.placeAt(169, 280, 0);
                          } else {
                            if ((GameHelper.stageCode.equals("wq"))) {
                              GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[37], "", "");
                              this.placeAt(170, 288, 0);
                            } else {
                              if ((GameHelper.stageCode.equals("xj"))) {
                                GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[38], "", "");
                                this.placeAt(169, 274, 0);
                              } else {
                                // Stage zj chooses its spot by progress rather than spawnIndex; at
                                // progress 2 onTick then queues script 4.
                                if ((GameHelper.stageCode.equals("zj"))) {
                                  GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[39], "", "");
                                  if ((this.progress == 2)) {
                                    this.placeAt(66, 126, 1);
                                  } else {
                                    this.placeAt(152, 282, 0);
                                  }
                                } else {
                                  // The ap, ar and as stages build their message from three texts:
                                  // a region text from 40 to 46, a part text from 47 to 52, and
                                  // text 53.
                                  if ((GameHelper.stageCode.equals("ap1102"))) {
                                    GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[40]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                    // Some stages treat -1 like their own spawn point, while
                                    // others send -1 to their second spot.
                                    if (((this.spawnIndex == 21) || (this.spawnIndex == -1))) {
                                      this.placeAt(319, 77, 1);
                                    } else {
                                      this.placeAt(497, 715, 2);
                                    }
                                  } else {
                                    if ((GameHelper.stageCode.equals("ap1209"))) {
                                      GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[40]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                      if ((this.spawnIndex == 51)) {
                                        this.placeAt(118, 125, 3);
                                      } else {
                                        this.placeAt(659, 717, 2);
                                      }
                                    } else {
                                      if ((GameHelper.stageCode.equals("ap1316"))) {
                                        GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[40]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                        if ((this.spawnIndex == 52)) {
                                          this.placeAt(302, 72, 1);
                                        } else {
                                          this.placeAt(167, 517, 3);
                                        }
                                      } else {
                                        if ((GameHelper.stageCode.equals("ap1414"))) {
                                          GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[40]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                          if ((this.spawnIndex == 53)) {
                                            this.placeAt(94, 329, 1);
                                          } else {
                                            this.placeAt(542, 83, 1);
                                          }
                                        } else {
                                          if ((GameHelper.stageCode.equals("ap1510"))) {
                                            GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[40]).append(GameHelper.texts[51]).append(GameHelper.texts[53]).toString(), "", "");
                                            if ((this.spawnIndex == 54)) {
                                              this.placeAt(356, 508, 2);
                                            } else {
                                              this.placeAt(540, 183, 2);
                                            }
                                          } else {
                                            if ((GameHelper.stageCode.equals("ap1617"))) {
                                              GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[40]).append(GameHelper.texts[52]).append(GameHelper.texts[53]).toString(), "", "");
                                              if (((this.spawnIndex == 55) || (this.spawnIndex == -1))) {
                                                this.placeAt(76, 357, 3);
                                              } else {
                                                this.placeAt(319, 77, 1);
                                              }
                                            } else {
                                              if ((GameHelper.stageCode.equals("ap2108"))) {
                                                GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[41]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                if (((this.spawnIndex == 23) || (this.spawnIndex == -1))) {
                                                  this.placeAt(130, 272, 3);
                                                } else {
                                                  this.placeAt(541, 323, 1);
                                                }
                                              } else {
                                                if ((GameHelper.stageCode.equals("ap2213"))) {
                                                  GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[41]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                  if ((this.spawnIndex == 56)) {
                                                    this.placeAt(206, 81, 1);
                                                  } else {
                                                    this.placeAt(478, 435, 1);
                                                  }
                                                } else {
                                                  if ((GameHelper.stageCode.equals("ap2314"))) {
                                                    GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[41]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                    if ((this.spawnIndex == 57)) {
                                                      this.placeAt(94, 325, 1);
                                                    } else {
                                                      this.placeAt(542, 83, 1);
                                                    }
                                                  } else {
                                                    if ((GameHelper.stageCode.equals("ap2409"))) {
                                                      GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[41]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                      if ((this.spawnIndex == 58)) {
                                                        this.placeAt(660, 716, 2);
                                                      } else {
                                                        this.placeAt(117, 117, 3);
                                                      }
                                                    } else {
                                                      if ((GameHelper.stageCode.equals("ap2515"))) {
                                                        GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[41]).append(GameHelper.texts[51]).append(GameHelper.texts[53]).toString(), "", "");
                                                        if ((this.spawnIndex == 59)) {
                                                          this.placeAt(541, 83, 1);
                                                        } else {
                                                          this.placeAt(93, 95, 1);
                                                        }
                                                      } else {
                                                        if ((GameHelper.stageCode.equals("ap2619"))) {
                                                          GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[41]).append(GameHelper.texts[52]).append(GameHelper.texts[53]).toString(), "", "");
                                                          if (((this.spawnIndex == 60) || (this.spawnIndex == -1))) {
                                                            this.placeAt(188, 73, 1);
                                                          } else {
                                                            this.placeAt(478, 435, 1);
                                                          }
                                                        } else {
                                                          if ((GameHelper.stageCode.equals("ap5103"))) {
                                                            GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                            if (((this.spawnIndex == 22) || (this.spawnIndex == -1))) {
                                                              this.placeAt(415, 73, 1);
                                                            } else {
                                                              this.placeAt(171, 221, 1);
                                                            }
                                                          } else {
                                                            if ((GameHelper.stageCode.equals("ap5212"))) {
                                                              GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                              if ((this.spawnIndex == 61)) {
                                                                this.placeAt(141, 231, 1);
                                                              } else {
                                                                this.placeAt(735, 71, 1);
                                                              }
                                                            } else {
                                                              if ((GameHelper.stageCode.equals("ap5313"))) {
                                                                GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                if ((this.spawnIndex == 62)) {
                                                                  this.placeAt(204, 69, 1);
                                                                } else {
                                                                  this.placeAt(478, 428, 1);
                                                                }
                                                              } else {
                                                                if ((GameHelper.stageCode.equals("ap5418"))) {
                                                                  GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                  if (((this.spawnIndex == 63) || (this.spawnIndex == -1))) {
                                                                    this.placeAt(350, 82, 1);
                                                                  } else {
                                                                    this.placeAt(171, 221, 1);
                                                                  }
                                                                } else {
                                                                  if ((GameHelper.stageCode.equals("ap3104"))) {
                                                                    GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[43]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                                    if (((this.spawnIndex == 26) || (this.spawnIndex == -1))) {
                                                                      this.placeAt(573, 461, 2);
                                                                    } else {
                                                                      this.placeAt(496, 77, 1);
                                                                    }
                                                                  } else {
                                                                    if ((GameHelper.stageCode.equals("ap3210"))) {
                                                                      GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[43]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                                      if ((this.spawnIndex == 64)) {
                                                                        this.placeAt(358, 516, 2);
                                                                      } else {
                                                                        this.placeAt(546, 194, 2);
                                                                      }
                                                                    } else {
                                                                      if ((GameHelper.stageCode.equals("ap3314"))) {
                                                                        GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[43]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                        if ((this.spawnIndex == 65)) {
                                                                          this.placeAt(94, 320, 1);
                                                                        } else {
                                                                          this.placeAt(542, 75, 1);
                                                                        }
                                                                      } else {
                                                                        if ((GameHelper.stageCode.equals("ap3409"))) {
                                                                          GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[43]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                          if ((this.spawnIndex == 66)) {
                                                                            this.placeAt(658, 714, 2);
                                                                          } else {
                                                                            this.placeAt(120, 120, 3);
                                                                          }
                                                                        } else {
                                                                          // Stage ap3519 has no else branch, so only spawn
                                                                          // point 67 moves the hero; ap4619, ap6418, ar1519,
                                                                          // ar2418, as1519 and as2418 behave the same way.
                                                                          if ((GameHelper.stageCode.equals("ap3519"))) {
                                                                            GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[43]).append(GameHelper.texts[51]).append(GameHelper.texts[53]).toString(), "", "");
                                                                            if ((this.spawnIndex == 67)) {
                                                                              this.placeAt(188, 71, 1);
                                                                            }
                                                                          } else {
                                                                            if ((GameHelper.stageCode.equals("ap4105"))) {
                                                                              GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[44]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                                              if (((this.spawnIndex == 30) || (this.spawnIndex == -1))) {
                                                                                this.placeAt(355, 582, 2);
                                                                              } else {
                                                                                this.placeAt(57, 149, 3);
                                                                              }
                                                                            } else {
                                                                              if ((GameHelper.stageCode.equals("ap4214"))) {
                                                                                GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[44]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                if ((this.spawnIndex == 68)) {
                                                                                  this.placeAt(95, 320, 1);
                                                                                } else {
                                                                                  this.placeAt(543, 80, 1);
                                                                                }
                                                                              } else {
                                                                                if ((GameHelper.stageCode.equals("ap4310"))) {
                                                                                  GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[44]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                  if ((this.spawnIndex == 69)) {
                                                                                    this.placeAt(356, 511, 2);
                                                                                  } else {
                                                                                    this.placeAt(544, 189, 2);
                                                                                  }
                                                                                } else {
                                                                                  if ((GameHelper.stageCode.equals("ap4416"))) {
                                                                                    GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[44]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                    if ((this.spawnIndex == 70)) {
                                                                                      this.placeAt(303, 64, 1);
                                                                                    } else {
                                                                                      this.placeAt(182, 520, 3);
                                                                                    }
                                                                                  } else {
                                                                                    if ((GameHelper.stageCode.equals("ap4513"))) {
                                                                                      GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[44]).append(GameHelper.texts[51]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                      if ((this.spawnIndex == 71)) {
                                                                                        this.placeAt(205, 74, 1);
                                                                                      } else {
                                                                                        this.placeAt(479, 425, 1);
                                                                                      }
                                                                                    } else {
                                                                                      if ((GameHelper.stageCode.equals("ap4619"))) {
                                                                                        GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[44]).append(GameHelper.texts[52]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                        if ((this.spawnIndex == 72)) {
                                                                                          this.placeAt(190, 70, 1);
                                                                                        }
                                                                                      } else {
                                                                                        if ((GameHelper.stageCode.equals("ap6106"))) {
                                                                                          GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                          if (((this.spawnIndex == 27) || (this.spawnIndex == -1))) {
                                                                                            this.placeAt(371, 555, 2);
                                                                                          } else {
                                                                                            this.placeAt(119, 118, 3);
                                                                                          }
                                                                                        } else {
                                                                                          if ((GameHelper.stageCode.equals("ap6209"))) {
                                                                                            GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                            if ((this.spawnIndex == 73)) {
                                                                                              this.placeAt(656, 710, 2);
                                                                                            } else {
                                                                                              this.placeAt(118, 117, 3);
                                                                                            }
                                                                                          } else {
                                                                                            if ((GameHelper.stageCode.equals("ap6311"))) {
                                                                                              GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                              if ((this.spawnIndex == 74)) {
                                                                                                this.placeAt(207, 70, 1);
                                                                                              } else {
                                                                                                this.placeAt(431, 618, 2);
                                                                                              }
                                                                                            } else {
                                                                                              if ((GameHelper.stageCode.equals("ap6418"))) {
                                                                                                GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                if ((this.spawnIndex == 75)) {
                                                                                                  this.placeAt(350, 72, 1);
                                                                                                }
                                                                                              } else {
                                                                                                if ((GameHelper.stageCode.equals("ar1102"))) {
                                                                                                  GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[46]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                  if (((this.spawnIndex == 25) || (this.spawnIndex == -1))) {
                                                                                                    this.placeAt(315, 75, 1);
                                                                                                  } else {
                                                                                                    this.placeAt(498, 711, 2);
                                                                                                  }
                                                                                                } else {
                                                                                                  if ((GameHelper.stageCode.equals("ar1214"))) {
                                                                                                    GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[46]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                    if ((this.spawnIndex == 76)) {
                                                                                                      this.placeAt(554, 90, 1);
                                                                                                    } else {
                                                                                                      this.placeAt(95, 318, 1);
                                                                                                    }
                                                                                                  } else {
                                                                                                    if ((GameHelper.stageCode.equals("ar1310"))) {
                                                                                                      GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[46]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                      if ((this.spawnIndex == 77)) {
                                                                                                        this.placeAt(543, 186, 2);
                                                                                                      } else {
                                                                                                        this.placeAt(357, 512, 2);
                                                                                                      }
                                                                                                    } else {
                                                                                                      if ((GameHelper.stageCode.equals("ar1415"))) {
                                                                                                        GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[46]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                        if ((this.spawnIndex == 78)) {
                                                                                                          this.placeAt(95, 91, 1);
                                                                                                        } else {
                                                                                                          this.placeAt(542, 73, 1);
                                                                                                        }
                                                                                                      } else {
                                                                                                        if ((GameHelper.stageCode.equals("ar1519"))) {
                                                                                                          GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[46]).append(GameHelper.texts[51]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                          if ((this.spawnIndex == 79)) {
                                                                                                            this.placeAt(189, 73, 1);
                                                                                                          }
                                                                                                        } else {
                                                                                                          if ((GameHelper.stageCode.equals("ar2101"))) {
                                                                                                            GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                            if (((this.spawnIndex == 24) || (this.spawnIndex == -1))) {
                                                                                                              this.placeAt(398, 74, 1);
                                                                                                            } else {
                                                                                                              this.placeAt(420, 523, 2);
                                                                                                            }
                                                                                                          } else {
                                                                                                            if ((GameHelper.stageCode.equals("ar2215"))) {
                                                                                                              GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                              if ((this.spawnIndex == 80)) {
                                                                                                                this.placeAt(542, 74, 1);
                                                                                                              } else {
                                                                                                                this.placeAt(92, 92, 1);
                                                                                                              }
                                                                                                            } else {
                                                                                                              if ((GameHelper.stageCode.equals("ar2309"))) {
                                                                                                                GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                if ((this.spawnIndex == 81)) {
                                                                                                                  this.placeAt(119, 125, 3);
                                                                                                                } else {
                                                                                                                  this.placeAt(658, 710, 2);
                                                                                                                }
                                                                                                              } else {
                                                                                                                if ((GameHelper.stageCode.equals("ar2418"))) {
                                                                                                                  GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                  if ((this.spawnIndex == 82)) {
                                                                                                                    this.placeAt(350, 73, 1);
                                                                                                                  }
                                                                                                                } else {
                                                                                                                  if ((GameHelper.stageCode.equals("as1108"))) {
                                                                                                                    GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[45]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                    if (((this.spawnIndex == 28) || (this.spawnIndex == -1))) {
                                                                                                                      this.placeAt(140, 270, 3);
                                                                                                                    } else {
                                                                                                                      this.placeAt(542, 308, 1);
                                                                                                                    }
                                                                                                                  } else {
                                                                                                                    if ((GameHelper.stageCode.equals("as1216"))) {
                                                                                                                      GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[45]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                      if ((this.spawnIndex == 83)) {
                                                                                                                        this.placeAt(183, 519, 3);
                                                                                                                      } else {
                                                                                                                        this.placeAt(302, 66, 1);
                                                                                                                      }
                                                                                                                    } else {
                                                                                                                      if ((GameHelper.stageCode.equals("as1311"))) {
                                                                                                                        GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[45]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                        if ((this.spawnIndex == 84)) {
                                                                                                                          this.placeAt(436, 618, 2);
                                                                                                                        } else {
                                                                                                                          this.placeAt(207, 72, 1);
                                                                                                                        }
                                                                                                                      } else {
                                                                                                                        if ((GameHelper.stageCode.equals("as1415"))) {
                                                                                                                          GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[45]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                          if ((this.spawnIndex == 85)) {
                                                                                                                            this.placeAt(541, 75, 1);
                                                                                                                          } else {
                                                                                                                            this.placeAt(93, 90, 1);
                                                                                                                          }
                                                                                                                        } else {
                                                                                                                          if ((GameHelper.stageCode.equals("as1519"))) {
                                                                                                                            GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[45]).append(GameHelper.texts[51]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                            if ((this.spawnIndex == 86)) {
                                                                                                                              this.placeAt(189, 74, 1);
                                                                                                                            }
                                                                                                                          } else {
                                                                                                                            if ((GameHelper.stageCode.equals("as2107"))) {
                                                                                                                              GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[47]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                              if (((this.spawnIndex == 29) || (this.spawnIndex == -1))) {
                                                                                                                                this.placeAt(592, 252, 1);
                                                                                                                              } else {
                                                                                                                                this.placeAt(89, 380, 3);
                                                                                                                              }
                                                                                                                            } else {
                                                                                                                              if ((GameHelper.stageCode.equals("as2214"))) {
                                                                                                                                GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[48]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                                if ((this.spawnIndex == 87)) {
                                                                                                                                  this.placeAt(541, 76, 1);
                                                                                                                                } else {
                                                                                                                                  this.placeAt(94, 316, 1);
                                                                                                                                }
                                                                                                                              } else {
                                                                                                                                if ((GameHelper.stageCode.equals("as2309"))) {
                                                                                                                                  GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[49]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                                  if ((this.spawnIndex == 88)) {
                                                                                                                                    this.placeAt(658, 712, 2);
                                                                                                                                  } else {
                                                                                                                                    this.placeAt(121, 116, 3);
                                                                                                                                  }
                                                                                                                                } else {
                                                                                                                                  if ((GameHelper.stageCode.equals("as2418"))) {
                                                                                                                                    GameCanvas.statusBar.showMessage(((byte)51), new StringBuffer().append(GameHelper.texts[42]).append(GameHelper.texts[50]).append(GameHelper.texts[53]).toString(), "", "");
                                                                                                                                    if ((this.spawnIndex == 89)) {
                                                                                                                                      this.placeAt(351, 74, 1);
                                                                                                                                    }
                                                                                                                                  }
                                                                                                                                }
                                                                                                                              }
                                                                                                                            }
                                                                                                                          }
                                                                                                                        }
                                                                                                                      }
                                                                                                                    }
                                                                                                                  }
                                                                                                                }
                                                                                                              }
                                                                                                            }
                                                                                                          }
                                                                                                        }
                                                                                                      }
                                                                                                    }
                                                                                                  }
                                                                                                }
                                                                                              }
                                                                                            }
                                                                                          }
                                                                                        }
                                                                                      }
                                                                                    }
                                                                                  }
                                                                                }
                                                                              }
                                                                            }
                                                                          }
                                                                        }
                                                                      }
                                                                    }
                                                                  }
                                                                }
                                                              }
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Applies the idle action in the facing placeAt just set; sceneKind was chosen above for this
    // stage.
    this.setState(0, this.frameFor(sceneKind), 0);
  }

  /**
   * Moves the hero to a map point and sets the view so the hero sits at a fixed screen offset
   * chosen per screen size, then clamps the view inside the map.
   */
  public final void placeAt(int mapX, int mapY, int faceDir) {
    // Offsets 114 and 150 apply to any screen size not listed below.
    int viewX = mapX - 114;
    int viewY = mapY - 150;
    // Example: on a 208 pixel high screen, mapY 558 gives viewY 444 before clamping.
    if ((GameHelper.screenHeight == 208)) {
      viewY = mapY - 114;
    } else {
      if ((GameHelper.screenHeight == 240)) {
        viewY = mapY - 122;
      }
    }
    if ((GameHelper.screenWidth == 176)) {
      viewX = mapX - 98;
    } else {
      if ((GameHelper.screenWidth == 320)) {
        viewX = mapX - 150;
      } else {
        if ((GameHelper.screenWidth == 208)) {
          viewX = mapX - 110;
        }
      }
    }
    // Clamping keeps the view inside the map. Example: mapX 50 on a 176 pixel wide screen gives
    // -48, clamped to 0; near the right edge the view is pulled back to mapWidth minus viewWidth.
    if ((viewX < 0)) {
      viewX = 0;
    } else {
      if ((viewX + TileMap.viewWidth() > TileMap.mapWidth())) {
        viewX = TileMap.mapWidth() - TileMap.viewWidth();
      }
    }
    if ((viewY < 0)) {
      viewY = 0;
    } else {
      if ((viewY + TileMap.viewHeight() > TileMap.mapHeight())) {
        viewY = TileMap.mapHeight() - TileMap.viewHeight();
      }
    }
    // Position goes first, then setDirection, which reapplies the frame, and the view origin last.
    this.moveTo(0, mapX, mapY);
    this.setDirection(((byte)faceDir));
    TileMap.setViewOrigin(viewX, viewY);
  }

  /**
   * Called each tick after onTick has read the blockers, and by enterMap.
   */
  public final void clearBlockers() {
    int k = 0;
    for (k = 0; k < this.slotFlags.length; k = k + 1) {
      this.slotFlags[k] = ((byte)(-1));
    }
  }

  /**
   * Frame index is action*3 plus a column for facing: 0 for up, 1 for down and 2 for left or
   * right, which differ only by mirroring. Example: action 5 facing left gives 17. A negative
   * direction falls back to column 0.
   */
  public final byte frameFor(int action) {
    if ((this.direction == 0)) {
      return ((byte)(action * 3));
    }
    if ((this.direction == 1)) {
      return ((byte)(action * 3 + 1));
    }
    if ((this.direction > 1)) {
      return ((byte)(action * 3 + 2));
    }
    return ((byte)(action * 3));
  }

  /**
   * Inverse of frameFor: state 17 gives action 5. This holds only while every state follows the
   * action*3 + column layout.
   */
  public final byte currentAction() {
    return ((byte)(this.getState(0) / 3));
  }

  /**
   * Key codes 1,6,2,5,8 press up, down, left, right and action; 12,13,10,11,14 release them. Input
   * is dropped entirely while the script controller locks input.
   */
  public final void handleKey(int key) {
    // A locked input also clears the held flags, so the hero stops instead of walking on when the
    // lock lifts.
    if ((GameCanvas.scriptController.inputLocked)) {
      this.resetKeys();
      return;
    }
    this.keyCode = ((byte)key);
    // Action 2 is the death action. While the revive prompt is up (gameOverState 0), only the
    // answer keys count and the key goes no further.
    if ((this.currentAction() == 2)) {
      if ((this.gameOverState == 0)) {
        // Key 8 or -6 revives in place: full hp and mp, action 12, deathTimer 0, and extraFlag
        // lowered by one; paintGame shows extraFlag in the prompt text.
        if ((this.keyCode == 8 || this.keyCode == -6)) {
          this.hp = GameCanvas.hero.maxHp;
          this.mp = GameCanvas.hero.maxMp;
          this.setState(0, GameCanvas.hero.frameFor(12), 0);
          this.deathTimer = 0;
          GameCanvas.windowPanel.extraFlag--;
          this.gameOverState = -1;
        } else {
          // Key -7 declines: deathTimer 40 lets the next counted dead tick pass 40, so onTick
          // respawns the hero on stage 1 at half hp.
          if ((this.keyCode == -7)) {
            this.gameOverState = -1;
            this.deathTimer = 40;
          }
        }
        this.resetKeys();
        return;
      } else {
        // Dead without a prompt: held flags are cleared, but the key still falls through to the
        // mapping below.
        this.resetKeys();
      }
    }
    // Press codes set a flag to 0 (held); release codes 12, 13, 10, 11 and 14 set it back to -1.
    // Press and release arrive in separate calls, and handleKeyPress reads the flags each frame.
    if ((this.keyCode == 1)) {
      this.pressUp = 0;
    }
    if ((this.keyCode == 6)) {
      this.pressDown = 0;
    }
    if ((this.keyCode == 2)) {
      this.pressLeft = 0;
    }
    if ((this.keyCode == 5)) {
      this.pressRight = 0;
    }
    if ((this.keyCode == 8)) {
      this.pressAction = 0;
    }
    if ((this.keyCode == 12)) {
      this.pressUp = -1;
    }
    if ((this.keyCode == 13)) {
      this.pressDown = -1;
    }
    if ((this.keyCode == 10)) {
      this.pressLeft = -1;
    }
    if ((this.keyCode == 11)) {
      this.pressRight = -1;
    }
    if ((this.keyCode == 14)) {
      this.pressAction = -1;
    }
  }

  /**
   * Changes facing only on a real change. Directions 2 and 3 share a frame column and differ only
   * in the setMirrored flag set here. The frame is reapplied so the current action shows the new
   * facing.
   */
  public final void setDirection(byte dir) {
    // Turning to the current facing does nothing here, which is why handleKeyPress also sets
    // mirroring itself for left and right.
    if ((this.direction != dir)) {
      if ((dir < 2)) {
        this.setMirrored(0, false);
      }
      this.direction = dir;
      if ((this.direction == 2)) {
        this.setMirrored(0, true);
      }
      if ((this.direction == 3)) {
        this.setMirrored(0, false);
      }
      this.setState(0, this.frameFor(this.currentAction()), 0);
    }
  }

  /**
   * Runs once per frame and spends the key state on the first mode that applies, returning after
   * it, so later modes are not reached in that frame. Errors are printed and swallowed.
   */
  public final void handleKeyPress() {
    try {
      // An actor with a running timer owns the keys: they go to its menu and the hero's held keys
      // are dropped.
      if ((this.targetActor != -1) && (GameCanvas.actorList.getTimer(this.targetActor) != 0)) {
        GameCanvas.actorList.handleMenuKey(this.targetActor, this.keyCode);
        this.resetKeys();
        return;
      }
      // During scripts, unfinished commands or fade-in the key is dropped but the held flags stay,
      // so movement resumes when input returns.
      if ((GameCanvas.scriptController.inputLocked) || (!NpcScriptController.commandDone) || (this.fadingIn)) {
        this.keyCode = 0;
        return;
      }
      // Any open window, page or message box blocks the hero without clearing the key. Status
      // types -1, 99 and 51 do not block; 99 is the type gainExp shows and 51 the type enterMap
      // shows.
      if (((GameCanvas.statusBar.currentType != -1) && (GameCanvas.statusBar.currentType != 99) && (GameCanvas.statusBar.currentType != 51)) || (GameCanvas.windowPanel.currentPage != -1) || (GameCanvas.messageBox.visible)) {
        return;
      }
      // Mine buy menu: up and down move between three rows, action buys and -7 closes. Every key
      // ends here while the menu is open.
      if ((this.mineMenuOpen)) {
        if ((this.keyCode == 1) && (this.mineMenuCursor > 0)) {
          this.mineMenuCursor = ((byte)(this.mineMenuCursor - 1));
        } else {
          if ((this.keyCode == 6) && (this.mineMenuCursor < 2)) {
            this.mineMenuCursor = ((byte)(this.mineMenuCursor + 1));
          } else {
            if ((this.keyCode == 8)) {
              // A new field can be bought only when no charges remain.
              if ((this.mineCharges != 0)) {
                GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[196], "", "");
                return;
              } else if ((this.mineMenuCursor == 0)) {
                if ((GameHelper.money >= 200)) {
                  this.mineCharges = 3;
                  GameHelper.money -= 200;
                } else {
                  GameCanvas.statusBar.currentType = 0;
                }
              } else if ((this.mineMenuCursor == 1)) {
                if ((GameHelper.money >= 400)) {
                  this.mineCharges = 5;
                  GameHelper.money -= 400;
                } else {
                  GameCanvas.statusBar.currentType = 0;
                }
              } else if ((this.mineMenuCursor == 2)) {
                if ((GameHelper.money >= 800)) {
                  this.mineCharges = 7;
                  GameHelper.money -= 800;
                } else {
                  GameCanvas.statusBar.currentType = 0;
                }
              }
              // The gate above left currentType at -1, 99 or 51, so 0 here can only mean the
              // purchase failed; otherwise a new field with at least 15 ore cells is laid.
              if ((GameCanvas.statusBar.currentType != 0)) {
                this.initMine(15);
              }
              this.mineMenuOpen = false;
            } else if ((this.keyCode == -7)) {
              this.mineMenuOpen = false;
            }
          }
        }
        this.resetKeys();
        return;
      }
      // Placement mode: the arrows move the cursor, action places, -7 cancels. It also ends when
      // the hero leaves action 12 or 1.
      if ((this.useSlot != -1)) {
        if ((this.currentAction() != 12) && (this.currentAction() != 1)) {
          this.useSlot = -1;
        } else if ((this.pressUp == 0) && (this.canMove(((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 6)), 0))) {
          // This bound keeps the cursor inside the map; canMove has already rejected walls and
          // cells off screen.
          if ((this.cursorY >= 16)) {
            this.cursorY = ((short)(this.cursorY - 16));
          }
          this.pressUp = -1;
        } else if ((this.pressDown == 0) && (this.canMove(((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 6)), 1))) {
          if ((this.cursorY <= TileMap.mapHeight() - 16)) {
            this.cursorY = ((short)(this.cursorY + 16));
          }
          this.pressDown = -1;
        } else if ((this.pressLeft == 0) && (this.canMove(((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 6)), 2))) {
          if ((this.cursorX >= 16)) {
            this.cursorX = ((short)(this.cursorX - 16));
          }
          this.pressLeft = -1;
        } else if ((this.pressRight == 0) && (this.canMove(((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 6)), 3))) {
          if ((this.cursorX <= TileMap.mapWidth() - 16)) {
            this.cursorX = ((short)(this.cursorX + 16));
          }
          this.pressRight = -1;
        } else if ((this.pressAction == 0)) {
          // Places the item only when checkFootprintBlocked reports the whole footprint free (-1).
          // Otherwise message 195 is shown and placement ends.
          if ((this.checkFootprintBlocked(((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 6))) == -1)) {
            // Column 0 picks the drop entry type: below 304 is 51, below 307 is 52, below 310 is
            // 53, below 314 is 54, below 318 is 55, else 56; each type has its own offset from the
            // snapped cell, and columns 7 and 8 supply its text and variant. Example: cursor 37,50
            // snaps to 32,48, and type 51 is added at 48,56.
            if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 0) < 304)) {
              GameCanvas.dropList.add(this.cursorX / 16 * 16 + 16, this.cursorY / 16 * 16 + 8, ((short)51), ((byte)0), ((byte)0), false, String.valueOf(unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 7)), ((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 8)), ((byte)0));
            } else {
              if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 0) < 307)) {
                GameCanvas.dropList.add(this.cursorX / 16 * 16 + 8, this.cursorY / 16 * 16, ((short)52), ((byte)0), ((byte)0), false, String.valueOf(unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 7)), ((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 8)), ((byte)0));
              } else {
                if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 0) < 310)) {
                  GameCanvas.dropList.add(this.cursorX / 16 * 16 + 8, this.cursorY / 16 * 16 + 16, ((short)53), ((byte)0), ((byte)0), false, String.valueOf(unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 7)), ((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 8)), ((byte)0));
                } else {
                  if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 0) < 314)) {
                    GameCanvas.dropList.add(this.cursorX / 16 * 16 + 8, this.cursorY / 16 * 16 + 8, ((short)54), ((byte)0), ((byte)0), false, String.valueOf(unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 7)), ((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 8)), ((byte)0));
                  } else {
                    if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 0) < 318)) {
                      GameCanvas.dropList.add(this.cursorX / 16 * 16 + 16, this.cursorY / 16 * 16, ((short)55), ((byte)0), ((byte)0), false, String.valueOf(unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 7)), ((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 8)), ((byte)0));
                    } else {
                      GameCanvas.dropList.add(this.cursorX / 16 * 16 + 8, this.cursorY / 16 * 16 + 32, ((short)56), ((byte)0), ((byte)0), false, String.valueOf(unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 7)), ((byte)unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 8)), ((byte)0));
                    }
                  }
                }
              }
            }
            // Extra column 0 is the stack count: placing the last one empties the bag row,
            // otherwise the count drops by one.
            if ((GameCanvas.windowPanel.bagPanel.getExtra(this.useSlot, 0) == 1)) {
              GameCanvas.windowPanel.bagPanel.clearSelect(2, this.useSlot);
            } else {
              GameCanvas.windowPanel.bagPanel.setExtra(this.useSlot, 0, ((byte)(GameCanvas.windowPanel.bagPanel.getExtra(this.useSlot, 0) - 1)));
            }
            int dx = 0;
            int dy = 0;
            dx = this.getX(0) - this.cursorX;
            dy = this.getY(0) - this.cursorY;
            Math.abs(dx);
            Math.abs(dy);
            // Action 13 follows every successful placement.
            this.setState(0, this.frameFor(13), 0);
          } else {
            GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[195], "", "");
          }
          // Success or failure, one action press always ends placement.
          this.useSlot = -1;
        } else if ((this.keyCode == -7)) {
          this.useSlot = -1;
        }
        // Only the flag that was spent is cleared, but the key code is always spent.
        this.keyCode = 0;
        return;
      }
      // Key -6 leaves play for game state 2 with menu index 0 and hides the status bar.
      if ((this.keyCode == -6)) {
        GameCanvas.gameState = 2;
        GameCanvas.menuIndex = 0;
        GameCanvas.statusBar.currentType = -1;
        GameHelper.resetScroll();
        this.resetKeys();
        return;
      }
      // Key -7 opens the menu only when none is open. A walking hero restarts the walk frame;
      // otherwise action 12 is queued as the next state.
      if ((this.keyCode == -7) && (GameCanvas.windowPanel.menuState == -1)) {
        GameCanvas.windowPanel.openMenu(-1);
        if ((this.currentAction() == 1)) {
          this.setState(0, this.frameFor(1), 0);
        } else {
          this.setNextState(0, this.frameFor(12));
        }
        this.resetKeys();
        return;
      }
      // Only one direction is handled per frame, in order up, down, left, right. The hero turns
      // only when idle or walking, and an idle hero starts walking (action 1).
      if ((this.pressUp == 0)) {
        if ((this.currentAction() == sceneKind) || (this.currentAction() == 1)) {
          this.setDirection(((byte)0));
          if ((this.currentAction() == sceneKind)) {
            this.setState(0, this.frameFor(1), 0);
          }
        }
      } else {
        if ((this.pressDown == 0)) {
          if ((this.currentAction() == sceneKind) || (this.currentAction() == 1)) {
            this.setDirection(((byte)1));
            if ((this.currentAction() == sceneKind)) {
              this.setState(0, this.frameFor(1), 0);
            }
          }
        } else {
          if ((this.pressLeft == 0)) {
            if ((this.currentAction() == sceneKind) || (this.currentAction() == 1)) {
              this.setDirection(((byte)2));
              // setDirection sets mirroring only on a real change; this also sets it when the hero
              // already faced left.
              this.setMirrored(0, true);
              if ((this.currentAction() == sceneKind)) {
                this.setState(0, this.frameFor(1), 0);
              }
            }
          } else {
            if ((this.pressRight == 0)) {
              if ((this.currentAction() == sceneKind) || (this.currentAction() == 1)) {
                this.setDirection(((byte)3));
                this.setMirrored(0, false);
                if ((this.currentAction() == sceneKind)) {
                  this.setState(0, this.frameFor(1), 0);
                }
              }
            } else {
              // With no direction held, releasing the key of the facing direction while walking
              // returns the hero to idle.
              if ((((this.pressUp == -1) && (this.direction == 0)) || ((this.pressDown == -1) && (this.direction == 1)) || ((this.pressLeft == -1) && (this.direction == 2)) || ((this.pressRight == -1) && (this.direction == 3))) && (this.currentAction() == 1)) {
                this.setState(0, this.frameFor(sceneKind), 0);
              }
            }
          }
        }
      }
      // Key 53 skips both the action key and the number keys.
      if ((this.keyCode != 53)) {
        if ((this.pressAction == 0)) {
          System.out.println(new StringBuffer().append("wihtsayNpc=").append(this.targetActor).toString());
          // With no target, the action key starts action 5, except on the listed stages, where it
          // does nothing.
          if ((this.targetActor == -1)) {
            if (!(GameHelper.stageCode.equals("1")) && !(GameHelper.stageCode.equals("lc")) && !(GameHelper.stageCode.equals("cz")) && !(GameHelper.stageCode.equals("hsn")) && !(GameHelper.stageCode.equals("wq")) && !(GameHelper.stageCode.equals("zj")) && !(GameHelper.stageCode.equals("xj")) && !(GameHelper.stageCode.equals("mf")) && ((this.currentAction() == sceneKind) || (this.currentAction() == 1))) {
              this.setState(0, this.frameFor(5), 0);
            }
          } else {
            // The target must give a result other than -1 from checkMissionValue. An actor with
            // timer 0 and quest rows has its timer advanced, which hands the keys to it on the
            // next frame; one with no quest rows goes through interact.
            if ((GameCanvas.windowPanel.checkMissionValue(GameCanvas.windowPanel.bagPanel, GameCanvas.actorList.getId(this.targetActor), GameCanvas.actorList.getVariant(this.targetActor)) != -1)) {
              if ((GameCanvas.actorList.getTimer(this.targetActor) == 0) && (GameCanvas.actorList.countQuestRows(this.targetActor) > 0)) {
                GameCanvas.actorList.advanceTimer(this.targetActor, true);
                this.keyCode = 0;
                this.setState(0, this.frameFor(sceneKind), 0);
                this.resetKeys();
              } else {
                if ((GameCanvas.actorList.countQuestRows(this.targetActor) <= 0)) {
                  this.interact(this.targetActor, 0);
                  this.resetKeys();
                  this.keyCode = 0;
                  this.setState(0, this.frameFor(sceneKind), 0);
                }
              }
            }
          }
          // Any target clears the held keys and returns the hero to idle, so talking never leaves
          // the hero walking.
          if ((this.targetActor != -1)) {
            this.resetKeys();
            if ((this.currentAction() != sceneKind)) {
              this.setState(0, this.frameFor(sceneKind), 0);
            }
          }
          // The action key is one-shot: its flag is cleared even while the key is still down.
          this.pressAction = -1;
        } else {
          // Keys 49, 51, 55 and 57 ('1', '3', '7', '9') use quick slots 0 to 3; 48 ('0') starts
          // action 4, which onTick treats as digging; 42 ('*') opens page 10.
          if ((this.keyCode == 49)) {
            this.useQuickSlot(((byte)0));
          } else {
            if ((this.keyCode == 51)) {
              this.useQuickSlot(((byte)1));
            } else {
              if ((this.keyCode == 55)) {
                this.useQuickSlot(((byte)2));
              } else {
                if ((this.keyCode == 57)) {
                  this.useQuickSlot(((byte)3));
                } else {
                  if ((this.keyCode == 48)) {
                    if ((this.currentAction() == sceneKind) || (this.currentAction() == 1)) {
                      this.setState(0, this.frameFor(4), 0);
                    }
                  } else {
                    if ((this.keyCode != -6) && (this.keyCode != -7) && (this.keyCode == 42)) {
                      GameCanvas.windowPanel.setPage(((byte)10));
                    }
                  }
                }
              }
            }
          }
        }
      }
      // The key code is spent at the end of every frame that reaches here.
      this.keyCode = 0;
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("KeyPress:").append(e.toString()).toString());
      e.printStackTrace();
    }
  }

  /**
   * Slots below 2 apply an item and show the status type it returns; slots 2 and 3 cast a skill.
   */
  private void useQuickSlot(byte slotNum) {
    if ((slotNum < 2)) {
      if ((this.quickSlots[slotNum] != -1)) {
        GameCanvas.statusBar.currentType = GameCanvas.windowPanel.applyGoodsEffect(GameCanvas.windowPanel.bagPanel, unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.quickSlots[slotNum]), 0), GameCanvas.windowPanel.bagPanel.getSelectData(2, this.quickSlots[slotNum]), this.quickSlots[slotNum]);
      }
    } else {
      // No skills on these stages; the list is the sceneKind 0 list plus cm.
      if ((GameHelper.stageCode.equals("1")) || (GameHelper.stageCode.equals("lc")) || (GameHelper.stageCode.equals("cm")) || (GameHelper.stageCode.equals("cz")) || (GameHelper.stageCode.equals("zj")) || (GameHelper.stageCode.equals("xj")) || (GameHelper.stageCode.equals("mf")) || (GameHelper.stageCode.equals("wq")) || (GameHelper.stageCode.equals("hsn"))) {
        return;
      }
      // Skills start only from idle or walking.
      if ((this.currentAction() != sceneKind) && (this.currentAction() != 1)) {
        return;
      } else if ((this.quickSlots[slotNum] != -1)) {
        // Skill row columns: 0 is the id, 2 the mp cost, 5 the duration and 6 the cooldown.
        short skillId = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 0);
        // a buff that is still cooling down cannot be cast again
        if (((skillId == 502 && this.skillCooldowns[this.idx502] > 0) || (skillId == 503 && this.skillCooldowns[this.idx503] > 0) || (skillId == 504 && this.skillCooldowns[this.idx504] > 0) || (skillId == 505 && this.skillCooldowns[this.idx505] > 0))) {
          GameCanvas.statusBar.currentType = 18;
          return;
        } else if ((GameCanvas.windowPanel.flag3 == 0) && (this.mp < unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 2))) {
          GameCanvas.statusBar.currentType = 12;
          return;
        } else {
          // Each id sets its cooldown and an action: 501 action 8, 506 action 10, 508 action 11,
          // the others action 3. 502 to 505 also set a duration, and 501, 507, 509 and 510 shake
          // the screen.
          switch (skillId) {
          case 501:
            this.startShake(true, ((byte)30));
            this.skillCooldowns[this.idx501] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.setState(0, this.frameFor(8), 0);
            this.lastSkill = 501;
            break;
          case 502:
            this.setState(0, this.frameFor(3), 0);
            this.lastSkill = 502;
            this.skillCooldowns[this.idx502] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.skillDurations[this.idx502] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 5);
            break;
          case 503:
            this.skillCooldowns[this.idx503] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.skillDurations[this.idx503] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 5);
            this.setState(0, this.frameFor(3), 0);
            this.lastSkill = 503;
            System.out.println("恢复");
            break;
          case 504:
            this.skillCooldowns[this.idx504] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.skillDurations[this.idx504] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 5);
            this.setState(0, this.frameFor(3), 0);
            this.lastSkill = 504;
            System.out.println("圣佑");
            break;
          case 505:
            this.skillCooldowns[this.idx505] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.skillDurations[this.idx505] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 5);
            this.setState(0, this.frameFor(3), 0);
            this.lastSkill = 505;
            System.out.println("狂暴");
            break;
          // 506 does not set lastSkill, so an earlier buff stays active while it plays.
          case 506:
            this.skillCooldowns[this.idx506] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.setState(0, this.frameFor(10), 0);
            System.out.println("火焰斩");
            break;
          case 507:
            this.startShake(true, ((byte)30));
            this.lastSkill = 507;
            this.skillCooldowns[this.idx507] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.setState(0, this.frameFor(3), 0);
            System.out.println("炎爆");
            break;
          case 508:
            this.skillCooldowns[this.idx508] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.setState(0, this.frameFor(11), 0);
            this.lastSkill = 508;
            System.out.println("寒冰斩");
            break;
          case 509:
            this.startShake(true, ((byte)30));
            this.lastSkill = 509;
            this.skillCooldowns[this.idx509] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.setState(0, this.frameFor(3), 0);
            System.out.println("暴风雪");
            break;
          case 510:
            this.startShake(true, ((byte)30));
            this.skillCooldowns[this.idx510] = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 6);
            this.setState(0, this.frameFor(3), 0);
            this.lastSkill = 510;
            System.out.println("雷神之怒");
          default:
          }
          System.out.println(new StringBuffer().append("UseJiNeng：").append(this.lastSkill).toString());
          // mp is paid after the cast, by the same cost the check above used.
          if ((GameCanvas.windowPanel.flag3 == 0)) {
            this.mp = ((short)(this.mp - unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[slotNum]), 2)));
          }
        }
      }
    }
  }

  /**
   * Runs each tick. Turns a requested item use into placement mode or action 6, then clears quick
   * item slots whose bag row has become empty.
   */
  private void applyPendingItemUse() {
    if ((this.pendingSlot != -1)) {
      short itemKind = unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.pendingSlot), 0);
      // placeable items switch to the placement cursor at the hero's feet
      if (((itemKind < 204) || (itemKind > 207)) && (itemKind > 300) && (itemKind < 324)) {
        // Kinds 301 to 323 take this path. useSlot takes the row, and the cursor starts at the
        // hero's x and the bottom edge of its box, not yet on the 16 pixel grid; snapping happens
        // when the cursor is drawn or the item placed.
        this.useSlot = this.pendingSlot;
        this.pendingSlot = -1;
        this.cursorX = ((short)this.getX(0));
        this.cursorY = ((short)(this.getY(0) + this.getBoxY(0) + this.getBoxH(0)));
        return;
      }
      // Any other item only plays action 6 here.
      this.setState(0, this.frameFor(6), 0);
      this.pendingSlot = -1;
    }
    // Only item slots 0 and 1 are checked; getSelectData returning -1 means the row is empty.
    for (int k = 0; k < 2; k = k + 1) {
      if (((this.quickSlots[k] != -1) && (GameCanvas.windowPanel.bagPanel.getSelectData(2, this.quickSlots[k]) == -1))) {
        this.quickSlots[k] = -1;
      }
    }
  }

  /**
   * Tests one map pixel. Negative coordinates and points at or past the screen's right or bottom
   * edge always block, as do tile 1 and, on stage sq while lockedTarget is -1, tile 3. With
   * forRead true nothing else blocks; with forRead false only tile 2 is free, so placement needs
   * open ground. Errors count as free.
   */
  private boolean isBlockedAt(int px, int py, boolean forRead) {
    try {
      if ((px < 0) || (py < 0)) {
        return true;
      }
      if ((px - TileMap.getOffsetX() >= GameHelper.screenWidth) || (py - TileMap.getOffsetY() >= GameHelper.screenHeight)) {
        return true;
      }
      // && binds tighter than ||, so tile 1 blocks anywhere and tile 3 only on sq while
      // lockedTarget is -1.
      if ((TileMap.tileAt(px, py) == 1) || (GameHelper.stageCode.equals("sq")) && (TileMap.tileAt(px, py) == 3) && this.lockedTarget == -1) {
        return true;
      }
      // With forRead false this is reached only on tile 2, which falls through to the final false.
      if ((TileMap.tileAt(px, py) == 2) || (forRead)) {
        if (forRead) {
          return false;
        }
      } else {
        return true;
      }
    } catch (Exception e) {
      return false;
    }
    return false;
  }

  /**
   * Undoes or adjusts this tick's step against the foot strip of the hit box, the 15 pixels above
   * its bottom edge, moved by the pending step. The vertical and horizontal moves are handled
   * separately. When only a corner is blocked, the step is undone and the hero is nudged 2 pixels
   * toward the free side, so it slides around corners.
   */
  private void checkCollision() {
    try {
      int hbX = 0;
      int hbY = 0;
      int hbW = 0;
      // Example: x 100, box x -8 and step 2 give hbX 94; the strip runs from hbY to hbY+15.
      hbX = this.getX(0) + this.getBoxX(0) + this.getStepX(0);
      hbW = this.getBoxW(0);
      hbY = this.getY(0) + this.getBoxY(0) + this.getBoxH(0) - 15 + this.getStepY(0);
      // A blocked center on the leading edge undoes the vertical step outright.
      if ((this.isBlockedAt(hbX + hbW / 2, hbY, true) && (this.direction == 0)) || (this.isBlockedAt(hbX + hbW / 2, hbY + 15, true) && (this.direction == 1))) {
        this.moveTo(0, this.getX(0), this.getY(0) - this.getStepY(0));
      } else {
        if ((this.direction == 0)) {
          // The left and right corners are each sampled at the edge and 3 pixels inward.
          boolean isBlockBottomBoth = this.isBlockedAt(hbX, hbY, true) || this.isBlockedAt(hbX + 3, hbY, true);
          boolean isBlockBottomBothRight = this.isBlockedAt(hbX + hbW, hbY, true) || this.isBlockedAt(hbX + hbW - 3, hbY, true);
          if ((isBlockBottomBoth && (!this.isBlockedAt(hbX + hbW / 2, hbY, true)) || isBlockBottomBothRight && (!this.isBlockedAt(hbX + hbW / 2, hbY, true)))) {
            this.moveTo(0, this.getX(0), this.getY(0) - this.getStepY(0));
            // A blocked left corner with a free center and free space just right of the box nudges
            // right; a blocked right corner with free space on the left nudges left.
            if (((isBlockBottomBoth || this.isBlockedAt(hbX + 3, hbY, true)) && (!this.isBlockedAt(hbX + hbW / 2, hbY, true)) && (!this.isBlockedAt(hbX + hbW + 2, hbY, true)))) {
              this.moveTo(0, this.getX(0) + 2, this.getY(0));
            } else {
              if ((isBlockBottomBothRight || this.isBlockedAt(hbX + hbW - 3, hbY, true)) && (!this.isBlockedAt(hbX + hbW / 2, hbY, true)) && (!this.isBlockedAt(hbX - 2, hbY, true))) {
                this.moveTo(0, this.getX(0) - 2, this.getY(0));
              }
            }
          }
          // Also undoes a downward step into a blocked bottom edge while facing up.
          if ((this.getStepY(0) > 0) && (this.isBlockedAt(hbX, hbY + 15, true) || this.isBlockedAt(hbX + hbW, hbY + 15, true))) {
            this.moveTo(0, this.getX(0), this.getY(0) - this.getStepY(0));
          }
        } else {
          if ((this.direction == 1)) {
            boolean isBlockTopBoth = this.isBlockedAt(hbX, hbY + 15, true) || this.isBlockedAt(hbX + 3, hbY + 15, true);
            boolean isBlockTopBothRight = this.isBlockedAt(hbX + hbW, hbY + 15, true) || this.isBlockedAt(hbX + hbW - 3, hbY + 15, true);
            if ((isBlockTopBoth && (!this.isBlockedAt(hbX + hbW / 2, hbY + 15, true)) || isBlockTopBothRight && (!this.isBlockedAt(hbX + hbW / 2, hbY + 15, true)))) {
              this.moveTo(0, this.getX(0), this.getY(0) - this.getStepY(0));
              if (((isBlockTopBoth || this.isBlockedAt(hbX + 3, hbY + 15, true)) && (!this.isBlockedAt(hbX + hbW / 2, hbY + 15, true)) && (!this.isBlockedAt(hbX + hbW + 2, hbY + 15, true)))) {
                this.moveTo(0, this.getX(0) + 2, this.getY(0));
              } else {
                if ((isBlockTopBothRight || this.isBlockedAt(hbX + hbW - 3, hbY + 15, true)) && (!this.isBlockedAt(hbX + hbW / 2, hbY + 15, true)) && (!this.isBlockedAt(hbX - 2, hbY + 15, true))) {
                  this.moveTo(0, this.getX(0) - 2, this.getY(0));
                }
              }
            }
            // Likewise undoes an upward step into a blocked top edge while facing down.
            if ((this.getStepY(0) < 0) && (this.isBlockedAt(hbX, hbY, true) || this.isBlockedAt(hbX + hbW, hbY, true))) {
              this.moveTo(0, this.getX(0), this.getY(0) - this.getStepY(0));
            }
          }
        }
      }
      // The horizontal pass samples the strip's middle row, hbY+7, on the leading side.
      if ((this.isBlockedAt(hbX, hbY + 7, true) && (this.direction == 2)) || (this.isBlockedAt(hbX + hbW, hbY + 7, true) && (this.direction == 3))) {
        this.moveTo(0, this.getX(0) - this.getStepX(0), this.getY(0));
      } else {
        if ((this.direction == 2)) {
          // Top and bottom corners of the leading edge, each sampled at the corner and 3 pixels
          // inward.
          boolean isBlockBottomBoth = this.isBlockedAt(hbX, hbY, true) || this.isBlockedAt(hbX, hbY + 3, true);
          boolean isBlockBottomBothRight = this.isBlockedAt(hbX, hbY + 15, true) || this.isBlockedAt(hbX, hbY + 15 - 3, true);
          if ((isBlockBottomBoth && (!this.isBlockedAt(hbX, hbY + 7, true)) || isBlockBottomBothRight && (!this.isBlockedAt(hbX, hbY + 7, true)))) {
            this.moveTo(0, this.getX(0) - this.getStepX(0), this.getY(0));
            // A blocked top corner nudges down by 2; a blocked bottom corner nudges up by 2.
            if (((isBlockBottomBoth || this.isBlockedAt(hbX, hbY + 3, true)) && (!this.isBlockedAt(hbX, hbY + 7, true)) && (!this.isBlockedAt(hbX, hbY + 15 + 2, true)))) {
              this.moveTo(0, this.getX(0), this.getY(0) + 2);
            } else {
              if ((isBlockBottomBothRight || this.isBlockedAt(hbX, hbY + 15 - 3, true)) && (!this.isBlockedAt(hbX, hbY + 7, true)) && (!this.isBlockedAt(hbX, hbY - 2, true))) {
                this.moveTo(0, this.getX(0), this.getY(0) - 2);
              }
            }
          }
          if ((this.getStepX(0) > 0) && (this.isBlockedAt(hbX + hbW, hbY, true) || this.isBlockedAt(hbX + hbW, hbY + 15, true))) {
            this.moveTo(0, this.getX(0) - this.getStepX(0), this.getY(0));
          }
        } else {
          if ((this.direction == 3)) {
            boolean isBlockTopBoth = this.isBlockedAt(hbX + hbW, hbY, true) || this.isBlockedAt(hbX + hbW, hbY + 3, true);
            boolean isBlockTopBothRight = this.isBlockedAt(hbX + hbW, hbY + 15, true) || this.isBlockedAt(hbX + hbW, hbY + 15 - 3, true);
            if ((isBlockTopBoth && (!this.isBlockedAt(hbX + hbW, hbY + 7, true)) || isBlockTopBothRight && (!this.isBlockedAt(hbX + hbW, hbY + 7, true)))) {
              this.moveTo(0, this.getX(0) - this.getStepX(0), this.getY(0));
              if (((isBlockTopBoth || this.isBlockedAt(hbX + hbW, hbY + 3, true)) && (!this.isBlockedAt(hbX + hbW, hbY + 7, true)) && (!this.isBlockedAt(hbX + hbW, hbY + 15 + 2, true)))) {
                this.moveTo(0, this.getX(0), this.getY(0) + 2);
              } else {
                if ((isBlockTopBothRight || this.isBlockedAt(hbX + hbW, hbY + 15 - 3, true)) && (!this.isBlockedAt(hbX + hbW, hbY + 7, true)) && (!this.isBlockedAt(hbX + hbW, hbY - 2, true))) {
                  this.moveTo(0, this.getX(0), this.getY(0) - 2);
                }
              }
            }
            if ((this.getStepX(0) < 0) && (this.isBlockedAt(hbX, hbY, true) || this.isBlockedAt(hbX, hbY + 15, true))) {
              this.moveTo(0, this.getX(0) - this.getStepX(0), this.getY(0));
            }
            return;
          }
        }
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("isWithMap:").append(e.toString()).toString());
    }
  }

  /**
   * Sets this frame's scroll: the shake first, then a follow with a 20 pixel dead zone around the
   * screen center and at most 8 pixels per frame. The vertical follow pauses while shaking so it
   * does not cancel the shake.
   */
  private void followCamera() {
    // Scroll amounts start at 0 each frame.
    TileMap.scrollX(0);
    TileMap.scrollY(0);
    if ((this.shaking)) {
      if ((this.shakeTime > 0)) {
        // shakePhase counts down except while a message box shows; from startShake's 30 it takes
        // 15 frames to drop below 16.
        if ((this.shakePhase > 0) && (!GameCanvas.messageBox.visible)) {
          this.shakePhase = ((byte)(this.shakePhase - 1));
        }
        // Decaying phase: shakeTime falls by 1 per frame and the offset alternates sign with
        // amplitude shakeTime/2. Example: 15 gives +7, 14 gives -7, 13 gives +6.
        if ((this.shakePhase < 16)) {
          this.shakeTime = ((byte)(this.shakeTime - 1));
          if ((this.shakeTime % 2 != 0)) {
            TileMap.scrollY(this.shakeTime / 2);
          } else {
            TileMap.scrollY(-this.shakeTime / 2);
          }
        } else {
          // While a message box shows, the phase toggles by one, which keeps the delay frozen
          // while its parity flips.
          if ((GameCanvas.messageBox.visible)) {
            if ((this.shakePhase % 2 == 0)) {
              this.shakePhase = ((byte)(this.shakePhase + 1));
            } else {
              this.shakePhase = ((byte)(this.shakePhase - 1));
            }
          }
          // Before the decay, the amplitude stays at shakeTime/2, 8 for a fresh shake, and its
          // sign follows the phase parity.
          if ((this.shakePhase % 2 != 0)) {
            TileMap.scrollY(this.shakeTime / 2);
          } else {
            TileMap.scrollY(-this.shakeTime / 2);
          }
        }
      } else {
        this.shaking = false;
      }
    }
    // Follow runs only while the script controller's home point is 0,0.
    if ((GameCanvas.scriptController.homeX == 0) && (GameCanvas.scriptController.homeY == 0)) {
      int camTargetX = 0;
      int camTargetY = 0;
      // Example on a 176 pixel wide screen: the dead zone spans 78 to 98. A hero at screen x 120
      // is 22 past it, so the view scrolls 8; at x 102 it scrolls 4.
      if ((this.getX(0) - TileMap.getOffsetX() > GameHelper.screenWidth / 2 + 10)) {
        if ((this.getX(0) - TileMap.getOffsetX() - (GameHelper.screenWidth / 2 + 10)) > 8) {
          TileMap.scrollX(8);
        } else {
          camTargetX = this.getX(0) - TileMap.getOffsetX() - (GameHelper.screenWidth / 2 + 10);
          TileMap.scrollX(camTargetX);
        }
      } else if ((this.getX(0) - TileMap.getOffsetX() < GameHelper.screenWidth / 2 - 10)) {
        if ((this.getX(0) - TileMap.getOffsetX() - (GameHelper.screenWidth / 2 - 10)) < -8) {
          TileMap.scrollX(-8);
        } else {
          camTargetX = this.getX(0) - TileMap.getOffsetX() - (GameHelper.screenWidth / 2 - 10);
          TileMap.scrollX(camTargetX);
        }
      }
      if (!(this.shaking)) {
        if ((this.getY(0) - TileMap.getOffsetY() > GameHelper.screenHeight / 2 + 10)) {
          if ((this.getY(0) - TileMap.getOffsetY() - (GameHelper.screenHeight / 2 + 10)) > 8) {
            TileMap.scrollY(8);
          } else {
            camTargetY = this.getY(0) - TileMap.getOffsetY() - (GameHelper.screenHeight / 2 + 10);
            TileMap.scrollY(camTargetY);
          }
        } else if ((this.getY(0) - TileMap.getOffsetY() < GameHelper.screenHeight / 2 - 10)) {
          if ((this.getY(0) - TileMap.getOffsetY() - (GameHelper.screenHeight / 2 - 10)) < -8) {
            TileMap.scrollY(-8);
          } else {
            camTargetY = this.getY(0) - TileMap.getOffsetY() - (GameHelper.screenHeight / 2 - 10);
            TileMap.scrollY(camTargetY);
          }
        }
      }
    }
  }

  /**
   * maxHp is 10 times the vitalityTable sum and maxMp is 10 times the intellectTable sum. At
   * level 1 these give 100 and 50. Current hp and mp are clamped down to the new maxima, and stamina
   * refills.
   */
  public final void computeStats() {
    // stSum collects vitalityTable and vitSum collects intellectTable.
    int stSum = 0;
    int vitSum = 0;
    for (int k = 0; k < this.levelCount; k = k + 1) {
      stSum += this.vitalityTable[k];
      vitSum += this.intellectTable[k];
    }
    this.maxHp = ((short)(stSum * 10));
    this.maxMp = ((short)(vitSum * 10));
    if ((this.hp > this.maxHp)) {
      this.hp = this.maxHp;
    }
    if ((this.mp > this.maxMp)) {
      this.mp = this.maxMp;
    }
    // Stamina refills to (skillLevel+1)*10, which is 20 at skill level 1.
    this.maxStamina = (this.skillLevel + 1) * 10;
    this.stamina = this.maxStamina;
    // Level threshold (L+1)^4 - L^3: 15 at level 1, 73 at level 2, 229 at level 3. The skill
    // threshold is S^4: 1, 16, 81.
    this.expNeeded = (this.level + 1) * (this.level + 1) * (this.level + 1) * (this.level + 1) - this.level * this.level * this.level;
    this.skillExpNeeded = this.skillLevel * this.skillLevel * this.skillLevel * this.skillLevel;
  }

  /**
   * Rebuilds attack, defense and critRate from the table sums, the equipped gear and the current
   * action. Errors are printed and swallowed.
   */
  public final void updateAttackValue() {
    try {
      int totalStrength = 0;
      int totalAgility = 0;
      int totalSpirit = 0;
      for (int k = 0; k < this.levelCount; k = k + 1) {
        totalStrength += this.strengthTable[k];
        totalAgility += this.agilityTable[k];
        totalSpirit += this.spiritTable[k];
      }
      // Equipment slot 1 gives weaponBonus; slots 0, 2, 3 and 4 add to armorBonus. Each reads
      // extra column 7 of bag row columns + k.
      this.weaponBonus = ((short)0);
      this.armorBonus = ((short)0);
      for (int k = 0; k < 5; k = k + 1) {
        if (((k == 1) && (GameCanvas.windowPanel.bagPanel.getSelectData(1, k) != -1))) {
          this.weaponBonus = ((short)GameCanvas.windowPanel.bagPanel.getExtra(GameCanvas.windowPanel.bagPanel.columns + k, 7));
        } else if (((k != 1) && (GameCanvas.windowPanel.bagPanel.getSelectData(1, k) != -1))) {
          this.armorBonus = ((short)(this.armorBonus + GameCanvas.windowPanel.bagPanel.getExtra(GameCanvas.windowPanel.bagPanel.columns + k, 7)));
        }
      }
      // nextInt() % 3 lies between -2 and 2 because Java keeps the sign. Example: strength 7, no
      // weapon and a roll of 1 give 8; action 10 with spirit 4 makes 12, and a still-active 502
      // buff (506 leaves lastSkill alone) makes 12 + 36 = 48.
      this.attackValue = ((short)(totalStrength + this.weaponBonus + this.random.nextInt() % 3));
      if ((this.currentAction() == 8)) {
        this.attackValue = ((short)(this.attackValue + this.attackValue));
      } else if ((this.currentAction() == 10)) {
        this.attackValue = ((short)(this.attackValue + totalSpirit));
      } else if ((this.currentAction() == 11)) {
        this.attackValue = ((short)(this.attackValue + totalSpirit + 10));
      }
      if ((this.lastSkill == 502) && (this.skillDurations[this.idx502] > 0)) {
        this.attackValue = ((short)(this.attackValue + this.attackValue * 3));
      }
      // Defense is agility/3 plus armor: agility 4 with no armor gives 1. armorBonus is read
      // through GameCanvas.hero.
      this.defenseValue = ((short)(totalAgility / 3 + GameCanvas.hero.armorBonus));
      this.random.nextInt();
      // critRate = 20 + agility/5. With agility 4 it is 20, and 100/20 = 5 gives about one hit
      // per 5 checks. A rate above 100 makes the divisor 0, and the division throws.
      this.critRate = ((byte)(20 + totalAgility / 5));
      // Attack actions advance the shared checkInterval cycle here too, so each recalculation
      // moves the crit window.
      if (((this.currentAction() == 5) || (this.currentAction() == 8) || (this.currentAction() == 10) || (this.currentAction() == 11))) {
        this.checkInterval(100 / this.critRate);
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("SetAttackValue:").append(e.toString()).toString());
    }
  }

  /**
   * Hits on roughly one check in 100/critRate. An active 505 buff makes every check hit.
   */
  public final boolean rollCritical() {
    boolean val = false;
    // Uses the same counter as updateAttackValue, so the two calls step through one cycle
    // together.
    val = this.checkInterval(100 / this.critRate);
    // A 505 buff that is still the last cast and still running forces a hit.
    if ((this.lastSkill == 505) && (this.skillDurations[this.idx505] > 0)) {
      val = true;
    }
    return val;
  }

  /**
   * Adds experience, levels up as often as the total allows, and shows the gain.
   */
  public final void gainExp(short rawAmount, boolean noBonus) {
    if ((!noBonus)) {
      // Unless noBonus is set, the amount is scaled by 4*flag1: raw 5 with flag1 1 gives 20, and
      // flag1 0 gives nothing. The short cast wraps very large results.
      rawAmount = ((short)(rawAmount * 4 * GameCanvas.windowPanel.flag1));
    }
    if ((rawAmount > 0)) {
      GameCanvas.statusBar.showMessage(((byte)99), new StringBuffer().append(GameHelper.texts[54]).append("+").append(rawAmount).toString(), "", "");
    }
    this.expGained += rawAmount;
    // k is reset to 0 on each level-up, so the loop repeats until expGained is below the
    // threshold; with no level-up it ends after two passes. Example: level 1 needs 15, so gaining
    // 20 gives level 2 with 5 left and a new threshold of 73.
    for (int k = 0; k < 2; k = k + 1) {
      if ((this.expGained >= this.expNeeded)) {
        k = 0;
        this.expGained -= this.expNeeded;
        this.level = ((byte)(this.level + 1));
        this.ore = ((short)(this.ore + 3));
        // Scans skill rows 0 to 9 while the level meets column 7, showing text 55 when the new
        // level equals one exactly. The scan stops at the first row whose requirement is above the
        // level.
        for (int i = 0; (i < 10) && (this.level >= unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, i), 7)); i = i + 1) {
          if ((this.level == unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, i), 7))) {
            GameCanvas.statusBar.showMessage(((byte)51), GameHelper.texts[55], "", "");
            break;
          }
        }
        GameCanvas.bottomList.add(this.getX(0), this.getY(0), ((short)80), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
        // maxHp is not recomputed here, so hp refills to the existing maximum.
        this.expNeeded = (this.level + 1) * (this.level + 1) * (this.level + 1) * (this.level + 1) - this.level * this.level * this.level;
        this.hp = this.maxHp;
      }
    }
  }

  /**
   * Spends stamina and adds skill experience, raising the skill level as often as the total
   * allows. Stamina is not floored at 0 here, and a higher maxStamina does not refill it. Example:
   * at skill level 1 (threshold 1), 3 exp gives level 2 with 2 left toward 16.
   */
  public final void gainSkillExp(byte staminaCost, byte expAmount) {
    this.stamina -= staminaCost;
    this.skillExp += expAmount;
    for (int k = 0; k < 2; k = k + 1) {
      if ((this.skillExp >= this.skillExpNeeded)) {
        k = 0;
        this.skillExp -= this.skillExpNeeded;
        this.skillLevel = ((byte)(this.skillLevel + 1));
        GameCanvas.bottomList.add(this.getX(0), this.getY(0) + this.getBoxY(0), ((short)80), ((byte)1), ((byte)0), false, "", ((byte)0), ((byte)0));
        this.maxStamina = (this.skillLevel + 1) * 10;
        this.skillExpNeeded = this.skillLevel * this.skillLevel * this.skillLevel * this.skillLevel;
      }
    }
  }

  /**
   * Applies a hit of the given damage and kind. Hits are ignored while a page, menu, message box
   * or game state 2 is up, and while the hero is in action 2 or 8.
   */
  public final void takeDamage(short damage, byte kind) {
    int hurtAmount = 0;
    try {
      if ((GameCanvas.windowPanel.currentPage != -1) || ((GameCanvas.gameState == 2) || (GameCanvas.messageBox.visible)) || (GameCanvas.windowPanel.menuState != -1)) {
        return;
      } else if ((this.currentAction() == 2) || (this.currentAction() == 8)) {
        return;
      } else {
        // abs(nextInt() % 100) spans 0 to 99; values 91 to 99, nine in a hundred, dodge and show a
        // miss.
        if ((Math.abs(this.random.nextInt() % 100) > 90)) {
          this.showDamage(0);
          return;
        } else {
          // A 504 buff that is still the last cast and still running blocks the hit without a
          // message.
          if ((this.skillDurations[this.idx504] > 0) && (this.lastSkill == 504)) {
            System.out.println("baohu.................");
            return;
          }
          // Three stages scale the hit: ap2619 by 4, as1519 by 7, and ap3519 doubles it, raising
          // hits under 30 to 70 instead.
          if ((GameHelper.stageCode.equals("ap2619"))) {
            damage = ((short)(damage * 4));
          } else {
            if ((GameHelper.stageCode.equals("ap3519"))) {
              if ((damage < 30)) {
                damage = ((short)70);
              } else {
                damage = ((short)(damage * 2));
              }
            } else {
              if ((GameHelper.stageCode.equals("as1519"))) {
                damage = ((short)(damage * 7));
              }
            }
          }
          // Example: damage 10 and defense 3 give 7. A negative result becomes 1, but exactly 0
          // stays 0.
          hurtAmount = damage - this.defenseValue;
          if ((hurtAmount < 0)) {
            hurtAmount = 1;
          }
          this.hp = ((short)(this.hp - hurtAmount));
          this.showDamage(hurtAmount);
          // Hit reactions interrupt only idle or walking: kind 0 plays action 7 with effect 162,
          // kind 1 action 9 without it; other kinds show only the effect.
          if ((this.currentAction() == sceneKind) || (this.currentAction() == 1)) {
            if ((kind != 1)) {
              GameCanvas.bottomList.add(this.getX(0), this.getY(0), ((short)162), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            }
            if ((kind == 0)) {
              this.setState(0, this.frameFor(7), 0);
            } else if ((kind == 1)) {
              this.setState(0, this.frameFor(9), 0);
            }
          }
          // Death (action 2) is entered once; onTick handles what follows.
          if ((this.hp <= 0) && (this.currentAction() != 2)) {
            this.setState(0, this.frameFor(2), 0);
          }
        }
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("HeroHurt:").append(e.toString()).toString());
    }
  }

  /**
   * An amount of 0 or less draws one miss entry, type 100 with variant 10. Otherwise each digit
   * becomes a type 99 entry whose variant is the digit, 8 pixels apart: 27 gives 2 at x and 7 at
   * x+8.
   */
  public final void showDamage(int amount) {
    if ((amount <= 0)) {
      GameCanvas.bottomList.add(this.getX(0), this.getY(0), ((short)100), ((byte)0), ((byte)10), false, "", ((byte)0), ((byte)0));
    } else {
      String sNum = String.valueOf(amount);
      for (int k = 0; k < sNum.length(); k = k + 1) {
        GameCanvas.bottomList.add(this.getX(0) + k * 8, this.getY(0), ((short)99), ((byte)0), ((byte)Integer.parseInt(sNum.substring(k, k + 1))), false, "", ((byte)0), ((byte)0));
      }
    }
  }

  /**
   * Dispatches on the actor's id and variant. Returns 0 when a message or heal was handled and -1
   * otherwise, including page opening, the mine menu and script starts; id 28 also returns 0 early
   * on two paths.
   */
  public final byte interact(int npcSlot, int actionKind) {
    byte result = -1;
    // Id 13 with variants 3 to 6 only shows text 197.
    if ((GameCanvas.actorList.getId(npcSlot) == 13) && ((GameCanvas.actorList.getVariant(npcSlot) == 3) || (GameCanvas.actorList.getVariant(npcSlot) == 4) || (GameCanvas.actorList.getVariant(npcSlot) == 5) || (GameCanvas.actorList.getVariant(npcSlot) == 6))) {
      GameCanvas.messageBox.show(GameHelper.texts[197], ((byte)2), ((byte)0));
      result = 0;
    } else {
      // Id 16: actionKind 0 shows text 56, and any other kind heals fully with effect 152.
      if ((GameCanvas.actorList.getId(npcSlot) == 16)) {
        if (actionKind == 0) {
          GameCanvas.messageBox.show(GameHelper.texts[56], ((byte)2), ((byte)0));
          result = 0;
        } else {
          this.hp = this.maxHp;
          this.mp = this.maxMp;
          GameCanvas.shadowList.add(GameCanvas.hero.getX(0) - 2, GameCanvas.hero.getY(0) + 15, ((short)152), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          result = 0;
        }
      } else {
        if ((GameCanvas.actorList.getId(npcSlot) == 19)) {
          GameCanvas.messageBox.show(GameHelper.texts[57], ((byte)2), ((byte)0));
          result = 0;
        } else {
          if ((GameCanvas.actorList.getId(npcSlot) == 13) && (GameCanvas.actorList.getVariant(npcSlot) == 8)) {
            // Id 13 variant 8 shows the stamina shortfall times 5: a maximum of 20 with 12 left
            // gives 40.
            GameCanvas.messageBox.show(new StringBuffer().append(GameHelper.texts[58]).append((GameCanvas.hero.maxStamina - GameCanvas.hero.stamina) * 5).append(GameHelper.texts[59]).toString(), ((byte)2), ((byte)0));
            result = 0;
          } else {
            if ((GameCanvas.actorList.getId(npcSlot) == 32)) {
              GameCanvas.windowPanel.setPage(((byte)8));
            } else {
              // Id 17 speaks only after progress 22; below that it falls through the remaining
              // checks to the script branch.
              if ((GameCanvas.actorList.getId(npcSlot) == 17) && (this.progress > 22)) {
                GameCanvas.messageBox.show(GameHelper.texts[60], ((byte)2), ((byte)0));
                result = 0;
              } else {
                // Id 13 variant 2 opens the mine menu at row 0 once progress is above 24.
                if ((GameCanvas.actorList.getId(npcSlot) == 13) && (GameCanvas.actorList.getVariant(npcSlot) == 2) && (this.progress > 24)) {
                  this.mineMenuOpen = true;
                  this.mineMenuCursor = ((byte)0);
                } else {
                  if ((GameCanvas.actorList.getId(npcSlot) == 28)) {
                    // Id 28 queues script fx at progress 18 on cw; below 18, or at 18 elsewhere,
                    // it does nothing; above 18 it shows text 61 on cw and 62 elsewhere.
                    if ((this.progress == 18) && (GameHelper.stageCode.equals("cw"))) {
                      GameCanvas.scriptController.scriptEngine.queueScriptByName("fx");
                      return 0;
                    } else {
                      if ((this.progress < 18) || (this.progress == 18) && (!GameHelper.stageCode.equals("cw"))) {
                        return 0;
                      } else if ((GameHelper.stageCode.equals("cw"))) {
                        GameCanvas.messageBox.show(GameHelper.texts[61], ((byte)2), ((byte)0));
                      } else {
                        GameCanvas.messageBox.show(GameHelper.texts[62], ((byte)2), ((byte)0));
                      }
                    }
                  } else {
                    // Any other actor runs the script named by its text, but only when the hero
                    // faces it; this branch reads targetActor, not npcSlot.
                    if ((this.isFacingTarget()) && (GameCanvas.actorList.getText(this.targetActor) != null) && (!GameCanvas.actorList.getText(this.targetActor).equals(""))) {
                      GameCanvas.scriptController.scriptEngine.queueScriptByName(GameCanvas.actorList.getText(this.targetActor));
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Checks that the hero stands beside targetActor on the side it faces, comparing the 15 pixel
   * foot strips of both boxes with 5 pixels of overlap allowed. Ids 21 to 25 also turn toward the
   * hero through setMode and get a fresh state.
   */
  public final boolean isFacingTarget() {
    int heroBaseX = 0;
    int heroBaseY = 0;
    byte heroW = 0;
    heroBaseX = this.getX(0) + this.getBoxX(0);
    // heroBaseY is the top of the foot strip, 15 pixels above the box bottom, so the strip's
    // bottom is heroBaseY + 15.
    heroBaseY = this.getY(0) + this.getBoxY(0) + this.getBoxH(0) - 15;
    heroW = this.getBoxW(0);
    int npcBoxX = 0;
    int npcBoxY = 0;
    int tolerance = 5;
    npcBoxX = GameCanvas.actorList.getX(this.targetActor) + GameCanvas.actorList.getBoxX(this.targetActor);
    npcBoxY = GameCanvas.actorList.getY(this.targetActor) + GameCanvas.actorList.getBoxY(this.targetActor) + GameCanvas.actorList.getBoxH(this.targetActor) - 15;
    byte npcBoxW = GameCanvas.actorList.getBoxW(this.targetActor);
    boolean canHit = false;
    boolean isBoss2 = false;
    if ((GameCanvas.actorList.getId(this.targetActor) == 21) || (GameCanvas.actorList.getId(this.targetActor) == 22) || (GameCanvas.actorList.getId(this.targetActor) == 23) || (GameCanvas.actorList.getId(this.targetActor) == 24) || (GameCanvas.actorList.getId(this.targetActor) == 25)) {
      isBoss2 = true;
    }
    // the hero must stand on the side of the target it is facing
    if ((heroBaseX + heroW < npcBoxX + tolerance) && (this.direction == 3)) {
      // Example facing right: a hero box ending at x 96 and a target box starting at 94 pass,
      // since 96 < 99.
      canHit = true;
      if (isBoss2) {
        // Modes 2, 3, 0 and 1 go with the hero facing right, left, down and up.
        GameCanvas.actorList.setMode(this.targetActor, ((short)2));
      }
    } else if ((heroBaseX > npcBoxX + npcBoxW - tolerance) && (this.direction == 2)) {
      canHit = true;
      if (isBoss2) {
        GameCanvas.actorList.setMode(this.targetActor, ((short)3));
      }
    } else if ((heroBaseY + 15 < npcBoxY + tolerance) && (this.direction == 1)) {
      canHit = true;
      if (isBoss2) {
        GameCanvas.actorList.setMode(this.targetActor, ((short)0));
      }
    } else if ((heroBaseY > npcBoxY + 15 - tolerance) && (this.direction == 0)) {
      canHit = true;
      if (isBoss2) {
        GameCanvas.actorList.setMode(this.targetActor, ((short)1));
      }
    }
    if (canHit == true) {
      if (isBoss2) {
        GameCanvas.actorList.setState(this.targetActor, GameCanvas.actorList.pickAnimFrame(this.targetActor, 0), 0);
      }
      return true;
    }
    return false;
  }

  /**
   * Draws the HUD over the map: money, bottom panel, held item and buff icons, the four bars,
   * stamina, quick slots and the revive prompt. Nothing is drawn while windowPanel.painted is set.
   * Errors are printed and swallowed.
   */
  public final void paintGame(javax.microedition.lcdui.Graphics g) {
    try {
      g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
      g.setColor(15912599);
      if ((GameCanvas.windowPanel.painted)) {
        return;
      } else {
        // The money figure is centered vertically on the money image, assuming 11 pixel high
        // digits.
        g.drawImage(GameCanvas.windowPanel.moneyImage, 5, 5, 0);
        GameHelper.drawNumber(g, 5 + GameCanvas.windowPanel.moneyImage.getWidth() + 5, 5 + (GameCanvas.windowPanel.moneyImage.getHeight() - 11) / 2, GameHelper.money, 6, 0);
        g.drawImage(this.uiImage, 0, GameHelper.screenHeight - this.uiImage.getHeight(), 0);
        if ((this.handItem != -1)) {
          GameHelper.drawImageRow(g, unnamed.ShopScreen.iconImage, GameHelper.screenWidth - 20, 5, GameCanvas.windowPanel.iconWidth, GameCanvas.windowPanel.iconHeight, unnamed.DataLoader.getShortValue(this.handItem, 19), 1);
        }
        // Buff icons run leftwards 18 pixels apart from the right edge, one place further left
        // when a hand item is shown; slot 0 (skill 501) never gets an icon.
        int barX = GameHelper.screenWidth - 18;
        if ((this.handItem != -1)) {
          barX -= 18;
        }
        for (int k = 1; k < 10; k = k + 1) {
          if ((this.skillDurations[k] > 0)) {
            GameHelper.drawImageRow(g, unnamed.ShopScreen.iconImage, barX, 5, GameCanvas.windowPanel.iconWidth, GameCanvas.windowPanel.iconHeight, unnamed.DataLoader.getShortValue(this.skillIcons[k], 19), 1);
            barX -= 18;
          }
        }
        // Bars fill in thousandths: hp 75 of 100 gives 750, so the clip shows 750/1000 of the fill
        // image's width. The thresholds and maxima must be nonzero.
        int fillWidth = this.expGained * 1000 / this.expNeeded;
        g.setClip(88, GameHelper.screenHeight - 13, this.expFillImage.getWidth() * fillWidth / 1000, this.expFillImage.getHeight());
        g.drawImage(this.expFillImage, 88, GameHelper.screenHeight - 13, 0);
        fillWidth = this.hp * 1000 / this.maxHp;
        g.setClip(4, GameHelper.screenHeight - 7, this.hpFillImage.getWidth() * fillWidth / 1000, this.hpFillImage.getHeight());
        g.drawImage(this.hpFillImage, 4, GameHelper.screenHeight - 7, 0);
        fillWidth = this.mp * 1000 / this.maxMp;
        g.setClip(119, GameHelper.screenHeight - 7, this.mpFillImage.getWidth() * fillWidth / 1000, this.mpFillImage.getHeight());
        g.drawImage(this.mpFillImage, 119, GameHelper.screenHeight - 7, 0);
        fillWidth = this.skillExp * 1000 / this.skillExpNeeded;
        g.setClip(165, GameHelper.screenHeight - 17, this.skillExpFillImage.getWidth() * fillWidth / 1000, this.skillExpFillImage.getHeight());
        g.drawImage(this.skillExpFillImage, 165, GameHelper.screenHeight - 17, 0);
        g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
        GameHelper.drawNumber(g, 134, GameHelper.screenHeight - 27, this.stamina, 4, 3);
        // Item slots show a count when it is above 1; skill slots show a cooldown bar only for
        // skills 502 to 505.
        for (int k = 0; k < this.quickSlots.length; k = k + 1) {
          if ((this.quickSlots[k] != -1)) {
            short itemDef = -1;
            if ((k < 2)) {
              itemDef = GameCanvas.windowPanel.bagPanel.getSelectData(2, this.quickSlots[k]);
            } else {
              itemDef = GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]);
            }
            short iconRow = unnamed.DataLoader.getShortValue(itemDef, 19);
            int slotX = 0;
            int slotY = 0;
            // Slot positions are fixed offsets up from the bottom edge.
            switch (k) {
            case 0:
              slotX = 89;
              slotY = 35;
              break;
            case 1:
              slotX = 103;
              slotY = 35;
              break;
            case 2:
              slotX = 42;
              slotY = 31;
              break;
            case 3:
              slotX = 65;
              slotY = 31;
            default:
            }
            GameHelper.drawImageRow(g, unnamed.ShopScreen.iconImage, slotX, GameHelper.screenHeight - slotY, GameCanvas.windowPanel.iconWidth, GameCanvas.windowPanel.iconHeight, iconRow, 1);
            if ((k < 2) && (GameCanvas.windowPanel.bagPanel.getExtra(this.quickSlots[k], 0) > 1)) {
              GameHelper.drawNumber(g, slotX + 2, GameHelper.screenHeight - slotY + 9, GameCanvas.windowPanel.bagPanel.getExtra(this.quickSlots[k], 0), 2, 4);
            } else {
              if ((k > 1)) {
                if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 0) == 502) && (this.skillCooldowns[this.idx502] > 0)) {
                  GameHelper.drawProgressBar(g, slotX, GameHelper.screenHeight - slotY, this.skillCooldowns[this.idx502], unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 6));
                } else if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 0) == 503) && (this.skillCooldowns[this.idx503] > 0)) {
                  GameHelper.drawProgressBar(g, slotX, GameHelper.screenHeight - slotY, this.skillCooldowns[this.idx503], unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 6));
                } else if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 0) == 504) && (this.skillCooldowns[this.idx504] > 0)) {
                  GameHelper.drawProgressBar(g, slotX, GameHelper.screenHeight - slotY, this.skillCooldowns[this.idx504], unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 6));
                } else if ((unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 0) == 505) && (this.skillCooldowns[this.idx505] > 0)) {
                  GameHelper.drawProgressBar(g, slotX, GameHelper.screenHeight - slotY, this.skillCooldowns[this.idx505], unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(3, this.quickSlots[k]), 6));
                }
              }
            }
          }
        }
        // The revive prompt covers the whole screen with a framed panel; handleKey reads the
        // answer.
        if ((this.gameOverState == 0)) {
          g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
          int hdrColor = 15912599;
          int bgColor = 4463616;
          int midColor = 5055249;
          int brdColor = 8277038;
          int dlgOffX = 0;
          int dlgOffY = 0;
          int dlgW = GameHelper.screenWidth;
          short dlgH = GameHelper.screenHeight;
          g.setColor(brdColor);
          g.fillRect(dlgOffX, dlgOffY, dlgW, dlgH);
          g.setColor(midColor);
          g.fillRect(dlgOffX + 1, dlgOffY + 1, dlgW - 2, dlgH - 2);
          g.setColor(bgColor);
          g.drawRect(dlgOffX + 2, dlgOffY + 2, dlgW - 4, dlgH - 4);
          g.setColor(hdrColor);
          g.fillRect(dlgOffX + 3, dlgOffY + 3, dlgW - 6, dlgH - 6);
          // The prompt text includes extraFlag, the count that reviving lowers.
          GameHelper.drawWrappedText(g, new StringBuffer().append("你还有").append(GameCanvas.windowPanel.extraFlag).append("次复活机会，要使用1次原地复活么？（恢复全血全魔）").toString(), ((short)10), ((short)10), ((short)(GameHelper.screenWidth - 20)), ((short)(GameHelper.screenHeight - 20)), 0, false);
          GameHelper.drawSoftKeyLabels(g, 0, 0);
        }
      }
    } catch (Exception exception) {
      System.out.println(new StringBuffer().append("gamePaint:").append(exception.toString()).toString());
    }
  }

  /**
   * Advances the fade by one step, then draws a grid of black squares, one per 20 pixel cell, each
   * fadeLevel pixels wide: 0 shows the whole map and 20 covers it.
   */
  public final void paintFade(javax.microedition.lcdui.Graphics g) {
    if (!(this.fadingIn)) {
      if ((this.fadeLevel > 0)) {
        this.fadeLevel = ((byte)(this.fadeLevel - 2));
      }
    } else {
      // During fade-in the hero is forced back to idle unless dead.
      if ((this.currentAction() != sceneKind) && (this.currentAction() != 2)) {
        this.setState(0, this.frameFor(sceneKind), 0);
      }
      if ((this.fadeLevel < 20)) {
        this.fadeLevel = ((byte)(this.fadeLevel + 2));
      } else {
        GameCanvas.loading = true;
        this.fadingIn = false;
      }
    }
    // Example: a 176 by 208 screen gives 9 columns and 11 rows.
    int maxCol = GameHelper.screenWidth / 20 + 1;
    int maxRow = GameHelper.screenHeight / 20 + 1;
    for (int r = 0; r < maxRow; r++) {
      for (int c = 0; c < maxCol; c++) {
        g.setColor(0, 0, 0);
        g.fillRect(c * 20, r * 20, this.fadeLevel, this.fadeLevel);
      }
    }
  }

  /**
   * Per-frame update; only slot 0, the hero, does anything. A dead hero runs the death branch;
   * otherwise the hero is moved, collided, dug, cooled down, animated and regenerated, and then
   * applyStep runs.
   */
  public final void onTick(int slot) {
    if (slot != 0) {
    } else if ((this.currentAction() == 2) && (this.hp <= 0)) {
      this.setState(0, this.frameFor(2), 0);
      if ((GameCanvas.windowPanel.extraFlag == 0) && (this.deathTimer < 40) && (GameCanvas.windowPanel.menuState == -1)) {
        GameCanvas.windowPanel.openMenu(12);
      } else if ((GameCanvas.windowPanel.extraFlag > 0) && (this.gameOverState == -1) && (this.deathTimer < 40)) {
        this.gameOverState = ((byte)0);
      }
      if ((GameCanvas.windowPanel.menuState == -1) && (this.gameOverState == -1)) {
        this.deathTimer = ((short)(this.deathTimer + 1));
        // After 40 counted ticks the hero respawns: fade-in starts, stage 1 at its default entry,
        // hp at half the maximum.
        if ((this.deathTimer > 40)) {
          this.fadingIn = true;
          this.spawnIndex = -1;
          GameHelper.stageCode = "1";
          this.deathTimer = 0;
          GameCanvas.windowPanel.setHeroDots(null, 5, true);
          this.hp = ((short)(this.maxHp / 2));
        }
        // Scrolling stops while the hero is dead.
        TileMap.scrollX(0);
        TileMap.scrollY(0);
      }
    } else {
      // The stored idle is swapped to this stage's idle: 12 becomes 0 on sceneKind 0 stages, and 0
      // becomes 12 elsewhere.
      if ((GameHelper.stageCode.equals("1")) || (GameHelper.stageCode.equals("lc")) || (GameHelper.stageCode.equals("hsn")) || (GameHelper.stageCode.equals("cz")) || (GameHelper.stageCode.equals("mf")) || (GameHelper.stageCode.equals("wq")) || (GameHelper.stageCode.equals("xj")) || (GameHelper.stageCode.equals("zj"))) {
        if ((this.currentAction() == 12)) {
          this.setState(0, this.frameFor(0), 0);
        }
      } else {
        if ((this.currentAction() == 0)) {
          this.setState(0, this.frameFor(12), 0);
        }
      }
      if ((slot == 0)) {
        // A blocker set for the facing direction undoes the whole step before the camera and
        // collision see it.
        if ((this.slotFlags[0] != -1) && (this.direction == 0) || (this.slotFlags[1] != -1) && (this.direction == 1) || (this.slotFlags[2] != -1) && (this.direction == 2) || (this.slotFlags[3] != -1) && (this.direction == 3)) {
          this.moveTo(0, this.getX(0) - this.getStepX(0), this.getY(0) - this.getStepY(0));
        }
        this.followCamera();
        // Collision is skipped while scripts lock input, so scripted moves are not stopped by
        // walls.
        if (!(GameCanvas.scriptController.inputLocked)) {
          this.checkCollision();
        }
        this.applyPendingItemUse();
        this.clearBlockers();
        // Digging resolves while action 4 has an attack box; the target is the box's center.
        if ((this.currentAction() == 4) && (this.getAttackW(0) != 0)) {
          int centerX = this.getX(0) + this.getAttackX(0) + this.getAttackW(0) / 2;
          int centerY = this.getY(0) + this.getAttackY(0) + this.getAttackH(0) / 2;
          // A center outside the map ends the tick here, skipping cooldowns, regeneration and
          // applyStep.
          if ((centerX < 0) || (centerX > TileMap.mapWidth()) || (centerY < 0) || (centerY > TileMap.mapHeight())) {
            return;
          }
          // Tile column and row are the pixel divided by 16: center 200,180 is column 12, row 11,
          // inside the lc block.
          byte targetTile = TileMap.tileAt(centerX, centerY);
          int tileCol = centerX / 16;
          int tileRow = centerY / 16;
          // The lc mine block: the first hit needs progress 25, a charge and an unopened cell
          // (tile 0); the third hit spends a charge and opens the cell through digMine.
          if ((GameHelper.stageCode.equals("lc")) && (tileCol >= 12) && (tileCol <= 17) && (tileRow >= 11) && (tileRow <= 15)) {
            if (this.progress < 25) {
              GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[63], "", "");
              this.setState(0, this.frameFor(ACTION_REFUSE), 0);
              return;
            }
            if ((this.mineCharges <= 0)) {
              if ((this.digCount == 0)) {
                GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[64], "", "");
                this.setState(0, this.frameFor(ACTION_REFUSE), 0);
                return;
              }
            }
            if ((targetTile != 0)) {
              if ((this.digCount == 0)) {
                GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[65], "", "");
                this.setState(0, this.frameFor(ACTION_REFUSE), 0);
                return;
              }
            }
            this.digCount = ((byte)(this.digCount + 1));
            if ((this.digCount == 3)) {
              this.mineCharges = ((byte)(this.mineCharges - 1));
              this.digMine(tileRow, tileCol);
            }
            return;
          }
          // These checks run only on the first hit. Tiles 6, 7 and 8 need skill levels 3, 6 and 9
          // and stamina 2, 3 and 4; a nonzero flag4 waives the stamina checks.
          if ((this.digCount == 0)) {
            if ((targetTile == 6) && (this.skillLevel < 3) || (targetTile == 7) && (this.skillLevel < 6) || (targetTile == 8) && (this.skillLevel < 9)) {
              GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[66], "", "");
              this.setState(0, this.frameFor(ACTION_REFUSE), 0);
              return;
            }
            if (((this.stamina == 0) && (GameCanvas.windowPanel.flag4 == 0))) {
              GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[67], "", "");
              this.setState(0, this.frameFor(ACTION_REFUSE), 0);
              return;
            } else {
              if ((targetTile == 6) && (this.stamina < 2) && (GameCanvas.windowPanel.flag4 == 0) || (targetTile == 7) && (this.stamina < 3) && (GameCanvas.windowPanel.flag4 == 0) || (targetTile == 8) && (this.stamina < 4) && (GameCanvas.windowPanel.flag4 == 0)) {
                GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[68], "", "");
                this.setState(0, this.frameFor(ACTION_REFUSE), 0);
                return;
              }
              // Tile 2 and the listed stages refuse digging with text 69, and tile 1 refuses with
              // text 70.
              if ((targetTile == 2) || (GameHelper.stageCode.equals("cz")) || (GameHelper.stageCode.equals("mf")) || (GameHelper.stageCode.equals("wq")) || (GameHelper.stageCode.equals("xj")) || (GameHelper.stageCode.equals("zj")) || (GameHelper.stageCode.equals("cm")) || (GameHelper.stageCode.equals("hsn"))) {
                GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[69], "", "");
                this.setState(0, this.frameFor(ACTION_REFUSE), 0);
                return;
              } else {
                if ((targetTile == 1)) {
                  GameCanvas.statusBar.showMessage(((byte)50), GameHelper.texts[70], "", "");
                  this.setState(0, this.frameFor(ACTION_REFUSE), 0);
                  return;
                }
              }
            }
          }
          // Every hit spawns effect 81 on the attack box's leading edge.
          this.digCount = ((byte)(this.digCount + 1));
          if ((this.direction == 0)) {
            GameCanvas.bottomList.add(this.getX(0) + this.getAttackX(0) + this.getAttackW(0) / 2, this.getY(0) + this.getAttackY(0), ((short)81), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          } else if ((this.direction == 1)) {
            GameCanvas.bottomList.add(this.getX(0) + this.getAttackX(0) + this.getAttackW(0) / 2, this.getY(0) + this.getAttackY(0) + this.getAttackH(0), ((short)81), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          } else if ((this.direction == 2)) {
            GameCanvas.bottomList.add(this.getX(0) + this.getAttackX(0), this.getY(0) + this.getAttackY(0) + this.getAttackH(0) / 2, ((short)81), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          } else if ((this.direction == 3)) {
            GameCanvas.bottomList.add(this.getX(0) + this.getAttackX(0) + this.getAttackW(0), this.getY(0) + this.getAttackY(0) + this.getAttackH(0) / 2, ((short)81), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          }
          // The third hit pays out: a stamina cost of 1 to 4 by tile and skill exp equal to the
          // cost plus skillLevel. Example: tile 7 at skill level 2 costs 3 and gives 5 exp. The
          // drop is rolled, then the cell becomes tile 1, which later digs refuse.
          if ((this.digCount == 3)) {
            int stPct = 0;
            int expPct = 0;
            switch (targetTile) {
            case 6:
              stPct = 2;
              expPct = 2 + this.skillLevel;
              break;
            case 7:
              stPct = 3;
              expPct = 3 + this.skillLevel;
              break;
            case 8:
              stPct = 4;
              expPct = 4 + this.skillLevel;
              break;
            case 0:
              stPct = 1;
              expPct = 1 + this.skillLevel;
            default:
            }
            // A nonzero flag4 waives both the cost and the exp.
            if ((GameCanvas.windowPanel.flag4 == 0)) {
              this.gainSkillExp(((byte)stPct), ((byte)expPct));
            }
            this.dropItems(((byte)targetTile));
            TileMap.setFlag(tileRow, tileCol, ((byte)2));
            TileMap.setTile(this.layer, tileRow, tileCol, ((byte)1));
          }
        }
        // Leaving action 4 resets the hit count, so the three hits must come in one unbroken dig.
        if ((this.currentAction() != 4)) {
          this.digCount = ((byte)0);
        }
        // Cooldowns and buff durations tick only while castTicks is 0, so they pause during the
        // cast animations (actions 3 and 8).
        if ((this.castTicks == 0)) {
          for (int j = 0; j < this.skillCooldowns.length; j = j + 1) {
            if ((this.skillCooldowns[j] > 0)) {
              this.skillCooldowns[j] = ((short)(this.skillCooldowns[j] - 1));
            }
            if ((this.skillDurations[j] > 0)) {
              this.skillDurations[j] = ((short)(this.skillDurations[j] - 1));
            }
          }
        }
        // Skill 503 heals 10 whenever its remaining duration is a multiple of 10, capped at maxHp.
        switch (this.lastSkill) {
        case 503:
          if ((this.skillDurations[this.idx503] > 0) && (this.skillDurations[this.idx503] % 10 == 0)) {
            GameCanvas.shadowList.add(this.getX(0) - 2, this.getY(0) + 15, ((short)152), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            this.hp = ((short)(this.hp + 10));
            if ((this.hp > this.maxHp)) {
              this.hp = this.maxHp;
            }
          }
        default:
        }
        // castTicks acts as the timeline for cast effects: each spawn fires on its frame number,
        // such as 3 or 12, 10, 15, 17, 21 and 25.
        if ((this.currentAction() == 3)) {
          this.castTicks = ((byte)(this.castTicks + 1));
          // Facing down, the first effect fires at tick 3; in any other facing it fires at tick
          // 12.
          if ((this.castTicks == 3) && (this.direction == 1) || (this.castTicks == 12) && (this.direction != 1)) {
            if ((this.direction == 1)) {
              GameCanvas.shadowList.add(this.getX(0) - 6, this.getY(0) + this.getBoxY(0) - 20, ((short)151), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            }
            if ((this.direction == 3) || (this.direction == 0)) {
              GameCanvas.shadowList.add(this.getX(0) + 3, this.getY(0) + this.getBoxY(0) - 25, ((short)151), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            }
            if ((this.direction == 2)) {
              GameCanvas.shadowList.add(this.getX(0) - 3, this.getY(0) + this.getBoxY(0) - 25, ((short)151), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            }
          } else if ((this.castTicks == 10)) {
            GameCanvas.shadowList.add(this.getX(0) - 2, this.getY(0) + 15, ((short)152), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          } else if ((this.castTicks == 15)) {
            GameCanvas.dropList.add(this.getX(0), this.getY(0) + this.getBoxY(0) + this.getBoxH(0) + 10, ((short)154), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          } else if ((this.castTicks == 17)) {
            // The variant of effect 155 is 1 for 503, 0 for 510 and 2 for any other skill.
            if ((this.lastSkill == 503)) {
              GameCanvas.dropList.add(this.getX(0), this.getY(0) + this.getBoxY(0) + this.getBoxH(0) + 10, ((short)155), ((byte)1), ((byte)0), false, "", ((byte)0), ((byte)0));
            } else if ((this.lastSkill == 510)) {
              GameCanvas.dropList.add(this.getX(0), this.getY(0) + this.getBoxY(0) + this.getBoxH(0) + 10, ((short)155), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            } else {
              GameCanvas.dropList.add(this.getX(0), this.getY(0) + this.getBoxY(0) + this.getBoxH(0) + 10, ((short)155), ((byte)2), ((byte)0), false, "", ((byte)0), ((byte)0));
            }
          } else if ((this.castTicks == 21)) {
            GameCanvas.dropList.add(this.getX(0), this.getY(0) + this.getBoxY(0) + this.getBoxH(0), ((short)154), ((byte)0), ((byte)1), false, "", ((byte)0), ((byte)0));
          } else if ((this.castTicks == 25)) {
            if ((this.lastSkill == 504)) {
              GameCanvas.shadowList.add(this.getX(0), this.getY(0), ((short)163), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            } else if ((this.lastSkill == 505)) {
              GameCanvas.shadowList.add(this.getX(0), this.getY(0) + this.getBoxY(0) + this.getBoxH(0), ((short)164), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
            }
          }
        } else if ((this.currentAction() == 8)) {
          // Action 8 adds one effect at tick 10.
          this.castTicks = ((byte)(this.castTicks + 1));
          if ((this.castTicks == 10)) {
            GameCanvas.shadowList.add(this.getX(0) - 5, this.getY(0) + 10, ((short)153), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          }
        } else {
          // Any other action resets the timeline, which also lets cooldowns run again.
          this.castTicks = ((byte)0);
        }
        // Once mapData holds taskCount entries, enabled actors with kind below 50 are removed
        // once. questListsBuilt stops this from repeating.
        if ((this.mapData != null) && (this.mapData.length == this.taskCount) && (!(this.questListsBuilt))) {
          for (int j = 0; j < GameCanvas.actorList.getCount(); j = j + 1) {
            if ((!(GameCanvas.actorList.isDisabled(j))) && (GameCanvas.actorList.getId(j) < 50)) {
              System.out.println(new StringBuffer().append("ID=").append(GameCanvas.actorList.getId(j)).toString());
              // initMission is called for each enabled actor whose id is below 50.
              GameCanvas.actorList.initMission(j);
            }
          }
          this.questListsBuilt = true;
        }
        if (!(this.fadingIn)) {
          // Story triggers run once each, because every trigger advances progress.
          if ((GameHelper.stageCode.equals("ap1617"))) {
            if ((this.progress == 1)) {
              GameCanvas.scriptController.scriptEngine.queueScriptByName("2");
              this.progress = ((short)2);
            }
          } else {
            if ((GameHelper.stageCode.equals("ap1102"))) {
              // Needs mapData[2][12] set to 1 as well as progress 5; the same cell gates the stage
              // 1 trigger at progress 4.
              if ((GameCanvas.hero.mapData[2][12] == 1) && (this.progress == 5)) {
                GameCanvas.scriptController.scriptEngine.queueScriptByName("7");
                this.progress = ((short)6);
              }
            } else {
              if ((GameHelper.stageCode.equals("zj"))) {
                if ((this.progress == 2)) {
                  GameCanvas.scriptController.scriptEngine.queueScriptByName("4");
                  this.progress = ((short)3);
                }
              } else {
                if ((GameHelper.stageCode.equals("1"))) {
                  if ((this.progress == 4) && (GameCanvas.hero.mapData[2][12] == 1)) {
                    GameCanvas.scriptController.scriptEngine.queueScriptByName("6");
                    this.progress = ((short)5);
                  } else if ((this.progress == 44)) {
                    GameCanvas.scriptController.scriptEngine.queueScriptByName("10");
                    this.progress = ((short)45);
                  }
                } else {
                  if ((GameHelper.stageCode.equals("ap4105"))) {
                    if ((this.progress == 42)) {
                      GameCanvas.scriptController.scriptEngine.queueScriptByName("tq");
                      this.progress = ((short)43);
                    }
                  }
                }
              }
            }
          }
        }
        // Regeneration counts only while no message box, page, menu or game state 2 is open.
        if ((!(GameCanvas.messageBox.visible)) && (GameCanvas.windowPanel.currentPage == -1) && (GameCanvas.gameState != 2) && (GameCanvas.windowPanel.menuState == -1)) {
          this.tickCounter = ((short)(this.tickCounter + 1));
          if ((this.tickCounter > 1000)) {
            this.tickCounter = ((short)0);
          }
          // Stamina gains 1 at counts 600 and 0, mp gains 1 every 75 counts. Because the counter
          // wraps from 1000 to 0 and 0 also matches, a 1001 tick cycle gives 2 stamina and 14 mp.
          if (((this.tickCounter % 600 == 0) && (this.stamina < this.maxStamina))) {
            this.stamina = ((int)(this.stamina + 1));
          }
          if (((this.tickCounter % 75 == 0) && (this.mp < this.maxMp))) {
            this.mp = ((short)(this.mp + 1));
          }
        }
        // applyStep runs after every check above has had its chance to adjust the position.
        this.applyStep(slot);
      }
    }
  }

  /**
   * Counts down each active respawn; when one passes below 0, effect 156 plays and the actor is
   * re-added from columns 1 to 4. Rows below 0 stay inactive until set again.
   */
  public final void updateMonsterTimers() {
    for (int j = 0; j < this.monsterTimers.length; j = j + 1) {
      if ((this.monsterTimers[j][0] >= 0)) {
        this.monsterTimers[j][0] = ((short)(this.monsterTimers[j][0] - 1));
        if ((this.monsterTimers[j][0] < 0)) {
          GameCanvas.bottomList.add(this.monsterTimers[j][2], this.monsterTimers[j][3], ((short)156), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
          GameCanvas.actorList.add(this.monsterTimers[j][2], this.monsterTimers[j][3], this.monsterTimers[j][1], ((byte)this.monsterTimers[j][4]), ((byte)0), false, "", ((byte)0), ((byte)0));
        }
      }
    }
  }

  /**
   * Bounds are inclusive: a point exactly on the right or bottom screen edge counts as on screen.
   */
  public final boolean isOffScreen(int worldX, int worldY) {
    if ((worldX - TileMap.getOffsetX() >= 0) && (worldX - TileMap.getOffsetX() <= GameHelper.screenWidth) && (worldY - TileMap.getOffsetY() >= 0) && (worldY - TileMap.getOffsetY() <= GameHelper.screenHeight)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Tests the cell one 16 pixel step from the cursor: it must be on screen and not tile 1, and so
   * must the other cells of the footprint shape. Only walls are tested here; the stricter
   * open-ground test is checkFootprintBlocked, so the cursor can rest where placing fails.
   */
  public final boolean canMove(byte action, int dir) {
    int nextX = 0;
    int nextY = 0;
    if (dir == 0) {
      nextX = this.cursorX;
      nextY = this.cursorY - 16;
    } else if (dir == 1) {
      nextX = this.cursorX;
      nextY = this.cursorY + 16;
    } else if (dir == 2) {
      nextX = this.cursorX - 16;
      nextY = this.cursorY;
    } else if (dir == 3) {
      nextX = this.cursorX + 16;
      nextY = this.cursorY;
    }
    if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY) == 1) {
      return false;
    }
    // every cell of the item's footprint must stay free of walls
    switch (action) {
    // Shape 0: the cell and the one to its right.
    case 0:
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY) == 1) {
        return false;
      }
      break;
    // Shape 1: left, right and below.
    case 1:
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX - 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY + 16) == 1) {
        return false;
      }
      break;
    // Shape 2: left, right and above.
    case 2:
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX - 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY - 16) == 1) {
        return false;
      }
      break;
    // Shape 3: all four neighbours, a cross.
    case 3:
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX - 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY - 16) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY + 16) == 1) {
        return false;
      }
      break;
    // Shape 4: right, above and above right, a 2 by 2 block.
    case 4:
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY - 16) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY - 16) == 1) {
        return false;
      }
      break;
    // Shape 5: all eight neighbours, a 3 by 3 block.
    case 5:
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX - 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX - 16, nextY - 16) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY - 16) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY - 16) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX - 16, nextY + 16) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX, nextY + 16) == 1) {
        return false;
      }
      if (this.isOffScreen(nextX, nextY) || TileMap.tileAt(nextX + 16, nextY + 16) == 1) {
        return false;
      }
      break;
    default:
    }
    return true;
  }

  /**
   * Returns 0 if the cursor cell or any cell of shape tool is not open ground (tile 2, which
   * isBlockedAt with forRead false requires), otherwise -1. The shapes are the same as in canMove.
   */
  public final byte checkFootprintBlocked(byte tool) {
    if ((this.isBlockedAt(this.cursorX, this.cursorY, false))) {
      return 0;
    }
    this.layer = ((byte)1);
    GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot);
    switch (tool) {
    case 0:
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY, false))) {
        return 0;
      }
      break;
    case 1:
      if ((this.isBlockedAt(this.cursorX - 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX, this.cursorY + 16, false))) {
        return 0;
      }
      break;
    case 2:
      if ((this.isBlockedAt(this.cursorX - 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX, this.cursorY - 16, false))) {
        return 0;
      }
      break;
    case 3:
      if ((this.isBlockedAt(this.cursorX - 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX, this.cursorY - 16, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX, this.cursorY + 16, false))) {
        return 0;
      }
      break;
    case 4:
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX, this.cursorY - 16, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY - 16, false))) {
        return 0;
      }
      break;
    case 5:
      if ((this.isBlockedAt(this.cursorX - 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX - 16, this.cursorY - 16, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX, this.cursorY - 16, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY - 16, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX - 16, this.cursorY + 16, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX, this.cursorY + 16, false))) {
        return 0;
      }
      if ((this.isBlockedAt(this.cursorX + 16, this.cursorY + 16, false))) {
        return 0;
      }
      break;
    default:
    }
    return -1;
  }

  /**
   * Draws one shadow per footprint cell, snapped to the 16 pixel grid in screen coordinates, each
   * marked blocked or free by the same test checkFootprintBlocked uses. Nothing is drawn outside
   * placement mode.
   */
  public final void paintPlacementCursor(javax.microedition.lcdui.Graphics g) {
    int x = 0;
    int y = 0;
    boolean canMove_ = false;
    if ((this.useSlot == -1)) {
      return;
    }
    // Example: cursor 37,50 with view offset 16,0 draws at 16,48.
    x = this.cursorX / 16 * 16 - TileMap.getOffsetX();
    y = this.cursorY / 16 * 16 - TileMap.getOffsetY();
    canMove_ = this.isBlockedAt(this.cursorX, this.cursorY, false);
    this.paintShadow(g, x, y, canMove_);
    switch (unnamed.DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, this.useSlot), 6)) {
    case 0:
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY, false);
      this.paintShadow(g, x + 16, y, canMove_);
      return;
    case 1:
      canMove_ = this.isBlockedAt(this.cursorX - 16, this.cursorY, false);
      this.paintShadow(g, x - 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY, false);
      this.paintShadow(g, x + 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX, this.cursorY + 16, false);
      this.paintShadow(g, x, y + 16, canMove_);
      return;
    case 2:
      canMove_ = this.isBlockedAt(this.cursorX - 16, this.cursorY, false);
      this.paintShadow(g, x - 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY, false);
      this.paintShadow(g, x + 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX, this.cursorY - 16, false);
      this.paintShadow(g, x, y - 16, canMove_);
      return;
    case 3:
      canMove_ = this.isBlockedAt(this.cursorX - 16, this.cursorY, false);
      this.paintShadow(g, x - 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY, false);
      this.paintShadow(g, x + 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX, this.cursorY - 16, false);
      this.paintShadow(g, x, y - 16, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX, this.cursorY + 16, false);
      this.paintShadow(g, x, y + 16, canMove_);
      return;
    case 4:
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY, false);
      this.paintShadow(g, x + 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX, this.cursorY - 16, false);
      this.paintShadow(g, x, y - 16, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY - 16, false);
      this.paintShadow(g, x + 16, y - 16, canMove_);
      return;
    case 5:
      canMove_ = this.isBlockedAt(this.cursorX - 16, this.cursorY, false);
      this.paintShadow(g, x - 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY, false);
      this.paintShadow(g, x + 16, y, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX - 16, this.cursorY - 16, false);
      this.paintShadow(g, x - 16, y - 16, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX, this.cursorY - 16, false);
      this.paintShadow(g, x, y - 16, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY - 16, false);
      this.paintShadow(g, x + 16, y - 16, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX - 16, this.cursorY + 16, false);
      this.paintShadow(g, x - 16, y + 16, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX, this.cursorY + 16, false);
      this.paintShadow(g, x, y + 16, canMove_);
      canMove_ = this.isBlockedAt(this.cursorX + 16, this.cursorY + 16, false);
      this.paintShadow(g, x + 16, y + 16, canMove_);
      break;
    default:
    }
  }

  /**
   * Draws one 14 pixel frame of the cursor strip inside the grid cell, clipped to it. Free cells
   * use frames 0 to 2 and blocked cells frames 3 to 5; the frame cycles 0, 1, 2, 1, four calls
   * each. Example: cursorFrame 9 on a blocked cell uses frame 2 + 3 = 5, so the strip is shifted
   * 70 pixels left.
   */
  public final void paintShadow(javax.microedition.lcdui.Graphics g, int mapX, int mapY, boolean canMove3) {
    int offsetX = 0;
    if ((canMove3)) {
      offsetX = 3;
    }
    byte[] xPositions = new byte[]{((byte)0),((byte)1),((byte)2),((byte)1)};
    g.setClip(mapX + 1, mapY + 1, 14, 14);
    g.drawImage(this.baitCursorImage, mapX - (xPositions[this.cursorFrame / 4] + offsetX) * 14 + 1, mapY + 1, 0);
    g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
    // The counter advances on every call, so a footprint of many cells animates faster than a
    // single cell.
    this.cursorFrame = ((short)(this.cursorFrame + 1));
    if ((this.cursorFrame > 15)) {
      this.cursorFrame = 0;
    }
  }

  /**
   * Rolls the result of a finished dig on a terrain type and adds it to overlayList as a type 98
   * entry; the second-to-last argument is 1 when the text is a count and 0 when it is a goods
   * value.
   */
  public final void dropItems(byte terrainType) {
    int maxDrop = 0;
    int quanMax = 20;
    int dropX = 0;
    int dropY = 0;
    short gold1 = 0;
    short gold2 = 0;
    short goodsMin = 0;
    int goodsRange = 0;
    byte[] positionFlags = new byte[GameCanvas.windowPanel.bagPanel.columns];
    positionFlags[0] = 1;
    short roll_ = 0;
    roll_ = GameCanvas.windowPanel.randomInt(100);
    System.out.println(new StringBuffer().append("oroxiyou=").append(roll_).append(",value=").append(99).toString());
    // The drop lands 15 pixels ahead of the hero, except when facing down, which uses the hero's
    // own point.
    dropX = this.getX(0);
    dropY = this.getY(0);
    if ((this.direction == 0)) {
      dropY -= 15;
    } else if ((this.direction == 2)) {
      dropX -= 15;
    } else if ((this.direction == 3)) {
      dropX += 15;
    }
    // A roll of 99 on tile 8 skips everything else and gives goodsD plus randomInt(5).
    if ((roll_ == 99) && (terrainType == 8)) {
      int quan = this.goodsD + GameCanvas.windowPanel.randomInt(5);
      GameCanvas.overlayList.add(dropX, dropY, ((short)98), ((byte)0), ((byte)1), false, String.valueOf(quan), ((byte)0), ((byte)(this.direction + 1)));
      return;
    }
    // Per terrain: the empty-roll cutoff maxDrop, the two fixed goods, the count ceiling and the
    // goods range. Unlisted types keep maxDrop 0 and all ranges at 0.
    switch (terrainType) {
    case 0:
      maxDrop = 20;
      gold1 = ((short)this.goodsA1);
      gold2 = ((short)this.goodsA2);
      quanMax = 20;
      goodsMin = ((short)this.goodsAMin);
      goodsRange = 14;
      System.out.println(new StringBuffer().append("Goods1=").append(gold1).append(",Goods2=").append(gold2).append(",QianMax=").append(20).append(",GoodsMin=").append(goodsMin).toString());
      break;
    case 6:
      maxDrop = 20;
      gold1 = ((short)this.goodsA1);
      gold2 = ((short)this.goodsA2);
      quanMax = 20;
      goodsMin = ((short)this.goodsAMin);
      goodsRange = 19;
      break;
    case 7:
      maxDrop = 20;
      gold1 = ((short)this.goodsB1);
      gold2 = ((short)this.goodsB2);
      quanMax = 50;
      goodsMin = ((short)this.goodsBMin);
      goodsRange = 18;
      break;
    case 8:
      maxDrop = 20;
      gold1 = ((short)this.goodsC1);
      gold2 = ((short)this.goodsC2);
      quanMax = 100;
      goodsMin = ((short)this.goodsCMin);
      goodsRange = 15;
      break;
    default:
    }
    short roll1 = 0;
    roll1 = GameCanvas.windowPanel.randomInt(100);
    // Rolls not above maxDrop give nothing. Then a roll up to 50 gives a count from
    // randomInt(quanMax) + 1, with quanMax 50 on tile 7.
    if ((roll1 > maxDrop)) {
      short roll2 = 0;
      roll2 = GameCanvas.windowPanel.randomInt(100);
      if ((roll2 <= 50)) {
        int count = GameCanvas.windowPanel.randomInt(quanMax) + 1;
        GameCanvas.overlayList.add(dropX, dropY, ((short)98), ((byte)0), ((byte)1), false, String.valueOf(count), ((byte)1), ((byte)(this.direction + 1)));
        return;
      }
      short rolls = GameCanvas.windowPanel.randomInt(100);
      System.out.println(new StringBuffer().append("oroShiTou1=").append(rolls).append(",ShiTou1=").append(50).toString());
      // Tile 0 tries gold1, then gold2, each on a roll under 50, before the ranged goods; other
      // tiles go straight to the ranged goods, goodsMin plus randomInt(goodsRange).
      if ((terrainType == 0)) {
        if ((rolls < 50)) {
          GameCanvas.overlayList.add(dropX, dropY, ((short)98), ((byte)0), ((byte)1), false, String.valueOf(gold1), ((byte)0), ((byte)(this.direction + 1)));
          return;
        }
        short rolls2 = GameCanvas.windowPanel.randomInt(100);
        System.out.println(new StringBuffer().append("oroShiTou2=").append(rolls2).append(",ShiTou2=").append(50).toString());
        if ((rolls2 < 50)) {
          GameCanvas.overlayList.add(dropX, dropY, ((short)98), ((byte)0), ((byte)1), false, String.valueOf(gold2), ((byte)0), ((byte)(this.direction + 1)));
          return;
        }
        int count = goodsMin + GameCanvas.windowPanel.randomInt(goodsRange);
        // Ranged goods land on the hero's own point, not on dropX, dropY.
        GameCanvas.overlayList.add(this.getX(0), this.getY(0), ((short)98), ((byte)0), ((byte)1), false, String.valueOf(count), ((byte)0), ((byte)(this.direction + 1)));
        return;
      }
      int count = goodsMin + GameCanvas.windowPanel.randomInt(goodsRange);
      GameCanvas.overlayList.add(this.getX(0), this.getY(0), ((short)98), ((byte)0), ((byte)1), false, String.valueOf(count), ((byte)0), ((byte)(this.direction + 1)));
    }
  }

  /**
   * A true trigger starts a 16 tick shake with alignMode as the delay counter but does not restart
   * a shake already running; false stops it at once.
   */
  public final void startShake(boolean trigger, byte alignMode) {
    if (trigger && (!this.shaking)) {
      this.shakeTime = ((byte)16);
      this.shakePhase = ((byte)alignMode);
      this.shaking = true;
    } else if (!trigger) {
      this.shakeTime = ((byte)0);
      this.shakePhase = ((byte)0);
      this.shaking = false;
    }
  }

  /**
   * Pushes the hero 5 pixels opposite its facing and sets it idle, acting on GameCanvas.hero
   * rather than this. No collision check is made.
   */
  public final void knockBack() {
    switch (GameCanvas.hero.direction) {
    case 0:
      GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) + 5);
      break;
    case 1:
      GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) - 5);
      break;
    case 2:
      GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0) + 5, GameCanvas.hero.getY(0));
      break;
    case 3:
      GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0) - 5, GameCanvas.hero.getY(0));
      break;
    default:
    }
    GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(sceneKind), 0);
  }

  /**
   * Charges 1000 money, clears the goods drops in a small area, then adds one to three new drops
   * there if enough disabled entries exist. The money is taken even when nothing is added.
   */
  public final void buyLootDrops() {
    int count = 0;
    count = GameCanvas.windowPanel.randomInt(3) + 1;
    int gold = 1000;
    if ((GameHelper.money < 1000)) {
      GameCanvas.statusBar.currentType = 0;
      return;
    }
    GameHelper.money -= 1000;
    GameCanvas.statusBar.showMessage(((byte)50), new StringBuffer().append(GameHelper.texts[71]).append(gold).toString(), "", "");
    int totalOre = 0;
    for (int k = 0; k < GameCanvas.overlayList.getCount(); k = k + 1) {
      // The area is x 181 to 211 and y 331 to 341, both with exclusive bounds; only type 98
      // entries with variant 0 are killed.
      if ((GameCanvas.overlayList.getId(k) == 98) && (GameCanvas.overlayList.getVariant(k) == 0) && (GameCanvas.overlayList.getX(k) > 180) && (GameCanvas.overlayList.getX(k) < 212) && (GameCanvas.overlayList.getY(k) > 330) && (GameCanvas.overlayList.getY(k) < 342)) {
        GameCanvas.overlayList.kill(k, true);
      }
      // Disabled entries, including the ones just killed, count as spare room.
      if ((GameCanvas.overlayList.isDisabled(k))) {
        totalOre++;
      }
    }
    // Both tests reduce to totalOre of at least 8 + 2*count: for count 2 that is 12.
    if ((count * 2 <= totalOre) && (count * 2 + (20 - totalOre) <= 12)) {
      for (int k = 0; k < count; k = k + 1) {
        if ((GameCanvas.windowPanel.randomInt(100) < 70)) {
          int oreNum = GameCanvas.windowPanel.randomInt(100) + 1;
          // Drops sit in rows of three, 10 pixels apart: k 0 to 2 at x 181, 191 and 201 on y 331.
          // A roll under 70 gives a count from 1 to 100, any other a goods value from
          // randomInt(65); each also gets effect 156.
          GameCanvas.overlayList.add(181 + k % 3 * 10, 331 + k / 3 * 10, ((short)98), ((byte)0), ((byte)0), false, String.valueOf(oreNum), ((byte)1), ((byte)0));
        } else {
          GameCanvas.overlayList.add(181 + k % 3 * 10, 331 + k / 3 * 10, ((short)98), ((byte)0), ((byte)0), false, String.valueOf(GameCanvas.windowPanel.randomInt(65)), ((byte)0), ((byte)0));
        }
        GameCanvas.overlayList.add(181 + k % 3 * 10, 331 + k / 3 * 10, ((short)156), ((byte)0), ((byte)0), false, "", ((byte)0), ((byte)0));
      }
    }
  }

  /**
   * Draws the three-row buy menu centered on screen, with rows starting 60 pixels below the frame
   * top; the selected row uses box mode 0 and the others mode 1 inside a clip. Labels are texts 72
   * to 74, centered as if five characters wide.
   */
  public final void paintMineMenu(javax.microedition.lcdui.Graphics g) {
    try {
      if ((this.mineMenuOpen)) {
        short winW = 0;
        short winH = 0;
        int winX = 0;
        int winY = 0;
        winW = GameCanvas.windowPanel.panelWidth;
        winH = GameCanvas.windowPanel.panelHeight;
        winX = (GameHelper.screenWidth - winW) / 2;
        winY = (GameHelper.screenHeight - winH) / 2;
        int itemOffX = 0;
        int itemOffY = 0;
        int lineH = 0;
        itemOffX = winX + (winW - GameCanvas.windowPanel.itemW) / 2;
        itemOffY = winY + 60;
        lineH = GameCanvas.windowPanel.rowH + 2;
        String titleLabel = "";
        GameCanvas.windowPanel.paintFrame(g, winX, winY);
        g.setColor(212, 196, 164);
        for (int k = 0; k < 3; k = k + 1) {
          if ((this.mineMenuCursor == k)) {
            GameCanvas.windowPanel.drawBox2(g, itemOffX, itemOffY + k * lineH, 0);
          } else {
            g.setClip(itemOffX + 13, itemOffY + k * lineH, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
            GameCanvas.windowPanel.drawBox2(g, itemOffX, itemOffY + k * lineH, 1);
            g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
          }
          if ((k == 0)) {
            titleLabel = GameHelper.texts[72];
          } else if ((k == 1)) {
            titleLabel = GameHelper.texts[73];
          } else if ((k == 2)) {
            titleLabel = GameHelper.texts[74];
          }
          GameHelper.drawOutlinedText(g, titleLabel, ((short)(itemOffX + (GameCanvas.windowPanel.itemW - 5 * (GameHelper.charWidth + 1)) / 2)), ((short)(itemOffY + k * lineH + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2)), 3, true);
        }
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("paintMission:").append(e.toString()).toString());
    }
  }

  /**
   * Resets the 5 by 6 block at tile rows 11 to 15 and columns 12 to 17 to flag 0 and tile 72, then
   * lays a fresh grid.
   */
  public final void initMine(int mineNum) {
    for (int row = 0; row < 5; row = row + 1) {
      for (int col = 0; col < 6; col = col + 1) {
        TileMap.setFlag(11 + row, 12 + col, ((byte)0));
        TileMap.setTile(this.layer, 11 + row, 12 + col, ((byte)72));
      }
    }
    int mineCount = mineNum;
    this.mineGrid = new short[30];
    for (int j = 0; j < this.mineGrid.length; j = j + 1) {
      // A cell holds ore on an even random, and once the remaining cells are no more than the ore
      // still owed, all of them do, so mineNum is a minimum. Example: if cells 0 to 14 all rolled
      // odd with 15 owed, cells 15 to 29 all get ore. mineCount can go negative, which only turns
      // the forcing off.
      if (((this.random.nextInt() % 2 == 0) || (this.mineGrid.length - j <= mineCount))) {
        this.mineGrid[j] = ((short)1);
        mineCount--;
      }
    }
  }

  /**
   * Opens one mine cell given in tile coordinates: row 13, col 14 is grid index 2*6 + 2 = 14. An
   * ore cell yields a drop at the hero; every dug cell becomes -1 with flag 2 and tile 1, the
   * values enterMap restores on lc.
   */
  public final void digMine(int row, int col) {
    int actualRow = row - 11;
    int actualCol = col - 12;
    int mineIdx = actualRow * 6 + actualCol;
    // Half of the mine hits give a 1..100 count. The other half give
    // mineGoodsMin + randomInt(mineGoodsMax - mineGoodsMin).
    if (this.mineGrid[mineIdx] == 1) {
      short roll_ = GameCanvas.windowPanel.randomInt(100);
      if ((roll_ < 50)) {
        int count = Math.abs(this.random.nextInt() % 100) + 1;
        GameCanvas.overlayList.add(getX(0), getY(0), ((short)98), ((byte)0), ((byte)1), false, String.valueOf(count), ((byte)1), ((byte)(this.direction + 1)));
      } else {
        int quan = this.mineGoodsMin + GameCanvas.windowPanel.randomInt(this.mineGoodsMax - this.mineGoodsMin);
        GameCanvas.overlayList.add(getX(0), getY(0), ((short)98), ((byte)0), ((byte)1), false, String.valueOf(quan), ((byte)0), ((byte)(this.direction + 1)));
      }
    }
    this.mineGrid[mineIdx] = -1;
    TileMap.setFlag(row, col, ((byte)2));
    TileMap.setTile(this.layer, row, col, ((byte)1));
  }

}
