/*
 * Drives every non-hero entity in an ObjectList: townsfolk, signposts, doors, pickups, damage
 * digits, projectiles, monsters and four bosses. onTick is called per index and dispatches by id.
 * Per-entity state lives in the short array from slot(idx), and many kinds reuse the same slots
 * for unrelated meanings, so each branch must be read with its own slot usage in mind.
 * updateCollision fills shared scratch fields (both boxes, leash flags, free-side flags) that
 * pickDirection, wanderNearHome, checkRangedAttack and the boss branches read straight after, and
 * any later call overwrites them. Combat runs through touchHero, takeHeroHit and npcAttackHero,
 * while initMission, countQuestRows, handleMenuKey and paintMission share the missions table and
 * reuse Hp as a menu cursor and Frame as the row count.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import app.resource.TileMap;

public final class ActorList extends app.resource.ObjectList {
   /**
    * Source for random facings, attack choices, position jitter and critical damage. release sets
    * it to null, so a tick that rolls after that throws inside the method's own catch.
    */
   private Random random;
   /**
    * One-shot latch shared by the boss branches: it becomes 1 when a boss intro script is queued,
    * so the script is not queued again. Boss 733 also uses it as a short counter after its intro
    * message closes: it counts up to 20, and state 0 ends once it passes 10. Because it is a
    * single field for the whole list, a second boss on the same list would find the latch already
    * set.
    */
   public byte bossIntro = 0;
   /**
    * Set to 4 by boss 731 when its roll is 1 and the count is not above 0. Each orbiting 603 with
    * a nonzero level lowers it when it ends, by contact or by timing out.
    */
   public byte orbCount = 0;
   /**
    * A 20-step sine table scaled by 1000: entry k is 1000·sin(18°·(k+1)), so index 4 is 90° (1000)
    * and index 9 is 180° (0). Callers index it with an angle value % 20, multiply by a radius and
    * divide by 1000. For example, radius 15 at index 4 gives 15.
    */
   private static final int[] sinTable = new int[]{309, 587, 809, 951, 1000, 951, 809, 587, 309, 0, -309, -587, -809, -951, -1000, -951, -809, -587, -309, 0};
   /**
    * Cosine companion on the same 18° steps: entry k is 1000·cos(18°·(k+1)), so index 19 is 360°
    * (1000). Screen y grows downward and callers subtract the sine term, so a growing index moves
    * counter-clockwise on screen.
    */
   private static final int[] cosTable = new int[]{951, 809, 587, 309, 0, -309, -587, -809, -951, -1000, -951, -809, -587, -309, 0, 309, 587, 809, 951, 1000};
   /**
    * Per-actor list of mission indexes into hero.mapData, with rows built by initMission. The
    * outer array is sized to getCount() the first time it is needed. An actor with no matching
    * mission keeps a null row, which countQuestRows reports as -1 unless the id is 16.
    */
   public byte[][] missions;
   /**
    * Scratch geometry written by updateCollision: the left edge and top of this actor's box or
    * foot strip, and the same for the hero. The values hold only until the next updateCollision
    * call, and pickDirection makes one internally.
    */
   private short npcLeft = 0;
   private short npcTop = 0;
   private short heroLeft = 0;
   private short heroTop = 0;
   /**
    * Leash flags use 0 for true and -1 for false. updateCollision resets them to -1 and then sets
    * 0 when the box reaches past spawn ± range on that side.
    */
   byte tooFarUp = -1;
   byte tooFarDown = -1;
   byte tooFarLeft = -1;
   byte tooFarRight = -1;
   /**
    * npcWidth and heroWidth are box widths. The heights are either the full box height or the
    * feetHeight passed to updateCollision. Case 602 also writes heroWidth and heroHeight directly
    * for its own overlap test.
    */
   byte npcWidth = 0;
   byte npcHeight = 0;
   byte heroWidth = 0;
   byte heroHeight = 0;
   /**
    * 0 means both probe points 6 pixels beyond that edge are open according to isBlocked, and -1
    * means at least one is blocked. For example, leftFree probes x = npcLeft − 6 at the top and at
    * the bottom of the box.
    */
   byte leftFree = -1;
   byte rightFree = -1;
   byte upFree = -1;
   byte downFree = -1;

   /**
    * Each NPC's extra state lives in a short array from slot(idx). The accessors below fix the
    * layout: 0 Hp, 1 Mode, 2 Timer, 3 Counter, 4 Frame, 5 DataRow, 6 TargetX, 7 OffsetX, 8 Anim,
    * 9 Sub, 10 HitLanded, 11 OffsetY, 12 Step, 13 Phase, 14 Charge, 15 Hits, 16 AimX, 17 AimY.
    * Several entity kinds reuse these fields for other meanings, noted where they do.
    */
   public final void setHp(int idx, short value) {
      this.slot(idx)[0] = value;
   }

   public final short getHp(int idx) {
      return this.slot(idx)[0];
   }

   /**
    * The mode is the facing; only mode 2 is drawn mirrored.
    */
   public final void setMode(int idx, short value) {
      this.setMirrored(idx, value == 2);
      this.slot(idx)[1] = value;
   }

   public final short getMode(int idx) {
      return this.slot(idx)[1];
   }

   /**
    * Passing true adds 1 to slot 2 and passing false resets it to 0. The other advance methods
    * follow the same rule for their own slots. Slots are shorts, so a counter left running past
    * 32767 wraps to a negative value.
    */
   public final void advanceTimer(int idx, boolean advance) {
      if(advance) {
         this.slot(idx)[2]++;
      } else {
         this.slot(idx)[2] = 0;
      }

   }

   public final short getTimer(int idx) {
      return this.slot(idx)[2];
   }

   public final void advanceCounter(int idx, boolean advance) {
      if(advance) {
         this.slot(idx)[3]++;
      } else {
         this.slot(idx)[3] = 0;
      }

   }

   public final short getCounter(int idx) {
      return this.slot(idx)[3];
   }

   /**
    * Frame has several uses. It is a one-shot latch for pickups and signs. For monsters it is the
    * attack request flag (1 means an attack is wanted). countQuestRows stores the menu row count
    * in it. Several projectile and boss branches use it as an animation counter or a start angle.
    */
   public final void setFrame(int idx, short value) {
      this.slot(idx)[4] = value;
   }

   public final short getFrame(int idx) {
      return this.slot(idx)[4];
   }

   /**
    * The row in DataLoader table 0 that initSpawn found. Column 2 gives the starting Hp and column
    * 3 the drop slot count. Column 4 feeds exp, the damage range in npcAttackHero and the coin
    * amount in dropReward. From column 6 onward the columns come in item/chance pairs.
    */
   public final void setDataRow(int idx, short value) {
      this.slot(idx)[5] = value;
   }

   public final short getDataRow(int idx) {
      return this.slot(idx)[5];
   }

   /**
    * For entities that went through initSpawn this is the spawn y, not an x. Case 600 shifts it
    * each tick, and case 606 variant 1 overwrites it with the hero's y.
    */
   public final void setTargetX(int idx, short value) {
      this.slot(idx)[6] = value;
   }

   public final short getTargetX(int idx) {
      return this.slot(idx)[6];
   }

   /**
    * OffsetX means different things by id. It is the signed speed of platform 36, an idle-tick
    * counter for ids below 50 in wanderNearHome, an angle offset for orbiting projectiles, an x
    * velocity in 606, and 733's attack choice. takeHeroHit also subtracts it from
    * hero.attackValue.
    */
   public final void setOffsetX(int idx, short value) {
      this.slot(idx)[7] = value;
   }

   public final short getOffsetX(int idx) {
      return this.slot(idx)[7];
   }

   /**
    * Anim latches contact. takeHeroHit applies damage only while it is 0 and bumps it on each
    * frame of contact. Case 607 uses it to hurt the hero once.
    */
   public final void advanceAnim(int idx, boolean advance) {
      if(advance) {
         this.slot(idx)[8]++;
      } else {
         this.slot(idx)[8] = 0;
      }

   }

   public final short getAnim(int idx) {
      return this.slot(idx)[8];
   }

   /**
    * Sub is the hound timer for monsters. touchHero starts it when contact ends, and runState then
    * counts it past 100 and resets it. paintQuestMarker also advances it while drawing icon 2.
    */
   public final void advanceSub(int idx, boolean advance) {
      if(advance) {
         this.slot(idx)[9]++;
      } else {
         this.slot(idx)[9] = 0;
      }

   }

   public final short getSub(int idx) {
      return this.slot(idx)[9];
   }

   /**
    * Stored as 1 or 0; hasHitLanded reads any nonzero value as true.
    */
   public final void setHitLanded(int idx, boolean active) {
      if(active) {
         this.slot(idx)[10] = 1;
      } else if(!active) {
         this.slot(idx)[10] = 0;
      }

   }

   public final boolean hasHitLanded(int idx) {
      return this.slot(idx)[10] == 0?false:true;
   }

   /**
    * The spawn x stored by initSpawn. Leash checks and orbit centres read it.
    */
   public final void setOffsetY(int idx, short value) {
      this.slot(idx)[11] = value;
   }

   public final short getOffsetY(int idx) {
      return this.slot(idx)[11];
   }

   /**
    * Step can only grow here. Nonzero Step on ids above 700 marks a running death sequence (see
    * takeHeroHit).
    */
   public final void bumpStep(int idx) {
      this.slot(idx)[12]++;
   }

   public final short getStep(int idx) {
      return this.slot(idx)[12];
   }

   /**
    * Phase sets the wandering rhythm in wanderNearHome. Boss 730 uses it to count attack
    * sequences, and projectiles use it to count lifetime.
    */
   public final short getPhase(int idx) {
      return this.slot(idx)[13];
   }

   public final void advancePhase(int idx, boolean advance) {
      if(advance) {
         this.slot(idx)[13]++;
      } else {
         this.slot(idx)[13] = 0;
      }

   }

   /**
    * Counts the frames the hero spends in the ranged band in checkRangedAttack. Case 600 reuses it
    * as a hover timer.
    */
   public final short getCharge(int idx) {
      return this.slot(idx)[14];
   }

   public final void advanceCharge(int idx, boolean advance) {
      if(advance) {
         this.slot(idx)[14]++;
      } else {
         this.slot(idx)[14] = 0;
      }

   }

   /**
    * Counts the frames spent outside the leash in wanderNearHome. Cases 720 and 731 use the same
    * slot (index 15) directly to store a hero x.
    */
   public final void advanceHits(int idx, boolean advance) {
      if(advance) {
         this.slot(idx)[15]++;
      } else {
         this.slot(idx)[15] = 0;
      }

   }

   public final short getHits(int idx) {
      return this.slot(idx)[15];
   }

   /**
    * AimX holds a stored hero y for the aimed attacks of 720, 731 and 732. Case 600 keeps a drift
    * sign in it, and 606 a y velocity.
    */
   public final void setAimX(int idx, short value) {
      this.slot(idx)[16] = value;
   }

   public final short getAimX(int idx) {
      return this.slot(idx)[16];
   }

   /**
    * AimY has no getter in this class. pickDirection writes the previous mode and then the chosen
    * chase direction into it.
    */
   public final void setAimY(int idx, short value) {
      this.slot(idx)[17] = value;
   }

   /**
    * flag goes to ObjectList unchanged. The Random made here is the one release clears.
    */
   public ActorList(boolean flag) {
      super(flag);
      this.random = new Random();
   }

   /**
    * Fills the shared scratch fields for actor idx and the hero, then sets the leash and free-side
    * flags. With useFeet the vertical extent is only the bottom feetHeight pixels of each box, so
    * walls are tested at foot level. For example, a box at y 100 with boxY 0, boxH 40 and
    * feetHeight 15 gives npcTop 125 and npcHeight 15.
    */
   private void updateCollision(int idx, boolean useFeet, int feetHeight, int range) {
      // Both flag groups start at -1 (false), so results left by the previous actor never carry
      // over.
      this.tooFarUp = this.tooFarDown = this.tooFarLeft = this.tooFarRight = -1;
      this.leftFree = this.rightFree = this.upFree = this.downFree = -1;
      this.npcLeft = (short)(this.getX(idx) + this.getBoxX(idx));
      this.npcWidth = this.getBoxW(idx);
      this.heroLeft = (short)(GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0));
      this.heroWidth = GameCanvas.hero.getBoxW(0);
      if(useFeet) {
         this.npcTop = (short)(this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) - feetHeight);
         this.npcHeight = (byte)feetHeight;
         this.heroTop = (short)(GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) - feetHeight);
         this.heroHeight = (byte)feetHeight;
      } else {
         this.npcTop = (short)(this.getY(idx) + this.getBoxY(idx));
         this.npcHeight = this.getBoxH(idx);
         this.heroTop = (short)(GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0));
         this.heroHeight = GameCanvas.hero.getBoxH(0);
      }

      // The leash is measured from the spawn point that initSpawn stored: OffsetY holds the spawn x
      // and TargetX holds the spawn y. range is the allowed distance either side. A range of 0, as
      // used by pickDirection, marks any move off the spawn point as too far.
      if(this.npcLeft < this.getOffsetY(idx) - range) {
         this.tooFarLeft = 0;
      }

      if(this.npcLeft + this.npcWidth > this.getOffsetY(idx) + range) {
         this.tooFarRight = 0;
      }

      if(this.npcTop < this.getTargetX(idx) - range) {
         this.tooFarUp = 0;
      }

      if(this.npcTop + this.npcHeight > this.getTargetX(idx) + range) {
         this.tooFarDown = 0;
      }

      // Each edge is probed at two corners 6 pixels outside the box, and one blocked corner keeps
      // the flag at -1. The leash and wall tests are independent, so an edge can be past the leash
      // and still free.
      if(!this.isBlocked(this.npcLeft, this.npcTop - 6) && !this.isBlocked(this.npcLeft + this.npcWidth, this.npcTop - 6)) {
         this.upFree = 0;
      }

      if(!this.isBlocked(this.npcLeft, this.npcTop + this.npcHeight + 6) && !this.isBlocked(this.npcLeft + this.npcWidth, this.npcTop + this.npcHeight + 6)) {
         this.downFree = 0;
      }

      if(!this.isBlocked(this.npcLeft - 6, this.npcTop) && !this.isBlocked(this.npcLeft - 6, this.npcTop + this.npcHeight)) {
         this.leftFree = 0;
      }

      if(!this.isBlocked(this.npcLeft + this.npcWidth + 6, this.npcTop) && !this.isBlocked(this.npcLeft + this.npcWidth + 6, this.npcTop + this.npcHeight)) {
         this.rightFree = 0;
      }

   }

   /**
    * Sprite states come in groups of three per action. Column 0 is for mode 0 and column 1 for
    * mode 1. Modes 2 and 3 share column 2 and differ only by the mirroring setMode applies. For
    * example, action 2 with mode 3 gives state 8, and a negative mode falls back to column 0.
    */
   public final byte pickAnimFrame(int idx, int action) {
      return this.getMode(idx) == 0?(byte)(action * 3 + 0):(this.getMode(idx) == 1?(byte)(action * 3 + 1):(this.getMode(idx) > 1?(byte)(action * 3 + 2):(byte)(action * 3 + 0)));
   }

   /**
    * Recovers the action from a state made by pickAnimFrame, e.g. state 8 / 3 = 2. Callers use
    * action 0 for standing, 1 for walking, 2 for attacks, 3 for a hit reaction and 4 for death,
    * and 732 also uses 4 for its close attack.
    */
   public final byte getDirectionIndex(int idx) {
      return (byte)(this.getState(idx) / 3);
   }

   /**
    * Records the spawn point that leashes and orbits measure from, then sets up the entity by id.
    * Ids 701-799 get a data row, Hp and, below 730, a random start. Id 4 gets Hp 40 and is killed
    * at once. Platforms with id 36 on spawn index 28 are moved from three exact positions. onTick
    * calls this on the first frame that finds both spawn slots at 0.
    */
   public final void initSpawn(int idx) {
      this.setTargetX(idx, (short)this.getY(idx));
      this.setOffsetY(idx, (short)this.getX(idx));
      if(this.getId(idx) > 700 && this.getId(idx) < 800) {
         if(this.getId(idx) < 730) {
            // Math.abs of nextInt() % 5 yields 0 to 4. Rolls 0-3 pick a facing and start walking.
            // Roll 4 keeps the current mode and stands, which is why the walking state is set only
            // for other rolls.
            int roll = Math.abs(this.random.nextInt() % 5);
            switch(roll) {
            case 0:
               this.setMode(idx, (short)0);
               break;
            case 1:
               this.setMode(idx, (short)1);
               break;
            case 2:
               this.setMode(idx, (short)2);
               break;
            case 3:
               this.setMode(idx, (short)3);
               break;
            case 4:
               this.setState(idx, this.pickAnimFrame(idx, 0), 0);
            }

            if(roll != 4) {
               this.setState(idx, this.pickAnimFrame(idx, 1), 0);
            }
         }

         // Some id and variant pairs read another row of table 0; for example, id 707 with variant
         // 2 loads the row for 717. The actor keeps its own id, so in onTick it still behaves as a
         // 707.
         short kindId = this.getId(idx);
         if(this.getId(idx) == 709 && this.getVariant(idx) == 1) {
            kindId = 722;
         } else if(this.getId(idx) == 720 && this.getVariant(idx) == 1) {
            kindId = 723;
         } else if(this.getId(idx) == 707 && this.getVariant(idx) == 1) {
            kindId = 729;
         } else if(this.getId(idx) == 707 && this.getVariant(idx) == 2) {
            kindId = 717;
         } else if(this.getId(idx) == 701 && this.getVariant(idx) == 1) {
            kindId = 711;
         } else if(this.getId(idx) == 721 && this.getVariant(idx) == 0) {
            kindId = 718;
         } else if(this.getId(idx) == 721 && this.getVariant(idx) == 2) {
            kindId = 724;
         } else if(this.getId(idx) == 714 && this.getVariant(idx) == 1) {
            kindId = 719;
         } else if(this.getId(idx) == 713 && this.getVariant(idx) == 1) {
            kindId = 726;
         } else if(this.getId(idx) == 713 && this.getVariant(idx) == 2) {
            kindId = 728;
         }

         // The row is stored so that exp, damage and drops later read the same row that gave the
         // starting Hp from column 2.
         short row = DataLoader.findRow(0, kindId, 275);
         this.setDataRow(idx, (short)row);
         this.setHp(idx, DataLoader.getShortValue(row, 2));
         // On stage codes starting with "ap1", id 720 gets a fixed 60 Hp in place of the table
         // value.
         if(GameHelper.stageCode.substring(0, 1).equals("a")) {
            if(GameHelper.stageCode.substring(0, 3).equals("ap1") && this.getId(idx) == 720) {
               this.setHp(idx, (short)60);
            }
         }

         // Bosses get fixed Hp whatever the table says, and 731 has less on ap2619. On ap3519
         // every other monster spawns with 6000. Otherwise, while no bonus monster is set and the
         // list size equals hero.bonusNpcCount, a randomInt(100) result below 20 makes this actor
         // the bonus monster with ten times its Hp.
         if(this.getId(idx) == 730) {
            this.setHp(idx, (short)2000);
         } else if(this.getId(idx) == 731) {
            if(GameHelper.stageCode.equals("ap2619")) {
               this.setHp(idx, (short)9000);
            } else {
               this.setHp(idx, (short)21000);
            }
         } else if(this.getId(idx) == 732) {
            this.setHp(idx, (short)12000);
         } else if(this.getId(idx) == 733) {
            this.setHp(idx, (short)30000);
         } else if(GameHelper.stageCode.equals("ap3519")) {
            this.setHp(idx, (short)6000);
         } else if(GameCanvas.hero.bonusNpc == -1 && this.getCount() == GameCanvas.hero.bonusNpcCount) {
            if(GameCanvas.windowPanel.randomInt(100) < 20) {
               this.setHp(idx, (short)(this.getHp(idx) * 10));
               GameCanvas.hero.bonusNpc = (short)idx;
            }
         }
      } else if(this.getId(idx) == 4) {
         this.setHp(idx, (short)40);
         this.kill(idx, true);
      } else {
         // Three platforms are relocated by exact spawn coordinates when the hero arrives through
         // spawn index 28. Any other position is left alone.
         if(this.getId(idx) == 36 && GameCanvas.hero.spawnIndex == 28) {
            if(this.getX(idx) == 306 && this.getY(idx) == 251) {
               this.moveTo(idx, 306, 291);
            } else if(this.getX(idx) == 347 && this.getY(idx) == 426) {
               this.moveTo(idx, 347, 578);
            } else if(this.getX(idx) == 305 && this.getY(idx) == 623) {
               this.moveTo(idx, 215, 623);
            }
         }
      }

   }

   public final void checkNonEmpty(String text) {
      if(text != null && !text.equals(""))
         return;
   }

   /**
    * Per-frame update for entity idx, and the order of steps matters. Id 80 is handled first, then
    * lazy spawn setup and culling by stage and mission, where each kill returns at once. Next come
    * talkable NPC targeting, the monster death sequence, the ap3519 freeze, the timed spawners and
    * the per-id switch. applyStep runs last unless a dialog, window or menu is open. Any exception
    * is printed, and the rest of this entity's frame is skipped.
    */
   public final void onTick(int idx) {
      try {
         // Id 80 is an effect tied to the hero. Variant 0 rises 2 pixels per tick above the hero
         // and ends at tick 20. Variant 1 sits at the hero's box top for 20 ticks. Other variants
         // drift up 1 pixel, and variant 2 ends at tick 8. On even ticks variants 0 and 1 add an
         // id 80 to bottomList, offset by nextInt() % 10 (-9 to 9 pixels), forming a trail.
         if(this.getId(idx) == 80) {
            this.advanceTimer(idx, true);
            if(this.getVariant(idx) == 0) {
               this.moveTo(idx, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) - this.getTimer(idx) * 2);
            } else if(this.getVariant(idx) == 1) {
               this.moveTo(idx, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0));
            } else {
               this.moveTo(idx, this.getX(idx), this.getY(idx) - 1);
            }

            if(this.getVariant(idx) == 0 && this.getTimer(idx) == 20) {
               this.kill(idx, true);
            } else if(this.getVariant(idx) == 1 && this.getTimer(idx) == 20) {
               this.kill(idx, true);
            } else if(this.getVariant(idx) == 2 && this.getTimer(idx) == 8) {
               this.kill(idx, true);
            }

            if(this.getVariant(idx) < 2 && this.getTimer(idx) % 2 == 0) {
               GameCanvas.bottomList.add(this.getX(idx) + this.random.nextInt() % 10, this.getY(idx) + this.random.nextInt() % 10, (short)80, (byte)2, (byte)0, false, "", (byte)0, (byte)0);
            }

            return;
         }

         // A spawn point still at (0,0) means initSpawn has not run. An entity actually placed at
         // (0,0) would run it again each frame.
         if(this.getOffsetY(idx) == 0 && this.getTargetX(idx) == 0) {
            this.initSpawn(idx);
            // The mission table is created with the list size when the first actor is set up, so
            // the paint and menu code always finds an outer array to index by idx.
            if(this.missions == null) {
               this.missions = new byte[this.getCount()][];
            }
         }

         // Ids 5-13 are hidden on each tick, and only id 13 with variant 0 and kind 1 is shown
         // again. Visibility is therefore recomputed per frame rather than kept.
         if(this.getId(idx) >= 5 && this.getId(idx) <= 13) {
            this.setVisible(idx, false);
         }

         if(this.getId(idx) == 13 && this.getVariant(idx) == 0 && this.getKind(idx) == 1) {
            this.setVisible(idx, true);
         }

         // Culling by stage and story progress. On cw, ids 16 and 20 exist only at progress 3 or
         // less, 17 and 18. On stage 1 they exist from progress 44. Monsters on cw are removed at
         // progress 0 or below and at 17. Each removal returns so nothing else runs for the entity
         // this frame.
         if(GameHelper.stageCode.equals("cw") && GameCanvas.hero.progress > 3 && GameCanvas.hero.progress != 17 && GameCanvas.hero.progress != 18 && (this.getId(idx) == 16 || this.getId(idx) == 20)) {
            this.kill(idx, true);
            return;
         }

         if(GameHelper.stageCode.equals("1") && GameCanvas.hero.progress < 44 && (this.getId(idx) == 16 || this.getId(idx) == 20)) {
            this.kill(idx, true);
            return;
         }

         if(GameHelper.stageCode.equals("cw") && (GameCanvas.hero.progress <= 0 || GameCanvas.hero.progress == 17) && this.getId(idx) > 700) {
            this.kill(idx, true);
            return;
         }

         // A level-0 boss 730 stays only at progress 3 or less and at exactly 16.
         if((GameCanvas.hero.progress > 3 && GameCanvas.hero.progress < 16 || GameCanvas.hero.progress > 16) && this.getId(idx) == 730 && this.getLevel(idx) == 0) {
            this.kill(idx, true);
            return;
         }

         // Level-0 bosses 731, 732 and 733, and id 721 on ap3519, stay only while the first entry
         // of bag page 4 is their mission (18 or 34, 25, 31, 37). That mission's column 12 in
         // hero.mapData must also be 1. The quest code compares the same column against 0, 1 and
         // 2.
         if(this.getId(idx) == 731 && this.getLevel(idx) == 0 && (GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) != 18 && GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) != 34 || (GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) == 18 || GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) == 34) && GameCanvas.hero.mapData[GameCanvas.windowPanel.bagPanel.getSelectData(4, 0)][12] != 1)) {
            this.kill(idx, true);
            return;
         }

         if(this.getId(idx) == 732 && this.getLevel(idx) == 0 && (GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) != 25 || GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) == 25 && GameCanvas.hero.mapData[GameCanvas.windowPanel.bagPanel.getSelectData(4, 0)][12] != 1)) {
            this.kill(idx, true);
            return;
         }

         if(GameHelper.stageCode.equals("ap3519") && this.getId(idx) == 721 && this.getLevel(idx) == 0 && (GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) != 31 || GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) == 31 && GameCanvas.hero.mapData[GameCanvas.windowPanel.bagPanel.getSelectData(4, 0)][12] != 1)) {
            this.kill(idx, true);
            return;
         }

         if(this.getId(idx) == 733 && this.getLevel(idx) == 0 && (GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) != 37 || GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) == 37 && GameCanvas.hero.mapData[GameCanvas.windowPanel.bagPanel.getSelectData(4, 0)][12] != 1)) {
            this.kill(idx, true);
            return;
         }

         // Talkable NPCs are ids 13-41 except 26, 27, 29, 30 and 36. They block the hero through
         // touchHero. When the 19-pixel foot strips of hero and NPC overlap, each widened by 2
         // pixels on both sides, the NPC becomes hero.targetActor (except id 33). The target is
         // dropped when the strips part, but not while a message box is open, so a conversation
         // keeps its partner.
         if(this.getId(idx) < 42 && this.getId(idx) != 27 && this.getId(idx) != 4 && this.getId(idx) != 36 && this.getId(idx) != 26 && this.getId(idx) > 12 && this.getId(idx) != 29 && this.getId(idx) != 30) {
            this.touchHero(idx, 15);
            if(GameHelper.rectsOverlap(GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0) - 2, GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxH(0) + GameCanvas.hero.getBoxY(0) - 17, GameCanvas.hero.getBoxW(0) + 4, 19, this.getX(idx) + this.getBoxX(idx) - 2, this.getY(idx) + this.getBoxH(idx) + this.getBoxY(idx) - 17, this.getBoxW(idx) + 4, 19)) {
               if(this.getId(idx) != 33 && this.getId(idx) != 5) {
                  GameCanvas.hero.targetActor = (short)idx;
               }
            } else if(!GameCanvas.messageBox.visible && GameCanvas.hero.targetActor == idx) {
               GameCanvas.hero.targetActor = -1;
            }

            // Ids 21-25 step through the applyStep call here and wander within 100 pixels of home
            // before progress 44. The return skips the per-id switch and the closing applyStep, so
            // they move once per frame.
            if(this.getId(idx) == 21 || this.getId(idx) == 22 || this.getId(idx) == 23 || this.getId(idx) == 24 || this.getId(idx) == 25) {
               this.applyStep(idx);
               if(GameCanvas.hero.progress < 44) {
                  this.wanderNearHome(idx, 100);
               }

               return;
            }

            // On stage cz, id 20 is held facing mode 1 and standing.
            if(GameHelper.stageCode.equals("cz") && this.getId(idx) == 20 && this.getMode(idx) != 1) {
               this.setMode(idx, (short)1);
               this.setState(idx, this.pickAnimFrame(idx, 0), 0);
            }
         }

         if(this.getId(idx) > 700) {
            // Level-80 monsters below 730 stand facing mode 1 and take no normal combat.
            // getAttackDamage with showEffect true both spawns the skill effect and reports a
            // skill tick. On the second such frame they leave an id 156 effect and die.
            if(this.getId(idx) < 730 && this.getLevel(idx) == 80) {
               if(this.getMode(idx) != 1) {
                  this.setMode(idx, (short)1);
                  this.setState(idx, this.pickAnimFrame(idx, 0), 0);
               }

               if(this.getDirectionIndex(idx) != 0) {
                  this.setState(idx, this.pickAnimFrame(idx, 0), 0);
               }

               if(this.getAttackDamage(idx, true) != -1) {
                  this.advanceTimer(idx, true);
                  if(this.getTimer(idx) == 2) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx), (short)156, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                     this.kill(idx, true);
                     return;
                  }
               }

               return;
            }

            // A nonzero Step means the death sequence is running; takeHeroHit starts it. It
            // advances only while no message box is open. The return keeps the rest of onTick,
            // including takeHeroHit, from running again, so rewards are given once. Monsters below
            // 730 are killed inside takeHeroHit, so this countdown serves the bosses.
            if(this.getStep(idx) != 0) {
               if(!GameCanvas.messageBox.visible) {
                  this.bumpStep(idx);
                  // At step 2 a level-0 boss starts its defeat scene. 730 shows a message, shakes
                  // the hero and skips one step. The others queue their script, chosen by stage,
                  // and 733 also sets progress to 44.
                  if(this.getId(idx) > 729 && this.getStep(idx) == 2 && this.getLevel(idx) == 0) {
                     if(this.getId(idx) == 730) {
                        GameCanvas.messageBox.show(GameHelper.texts[98], (byte)0, (byte)-1);
                        this.bumpStep(idx);
                        GameCanvas.messageBox.iconIndex = 15;
                        GameCanvas.hero.startShake(true, (byte)50);
                     } else if(this.getId(idx) == 731) {
                        if(GameHelper.stageCode.equals("ap2619")) {
                           GameCanvas.scriptController.scriptEngine.queueScriptByName("wy2");
                        } else if(GameHelper.stageCode.equals("as1519")) {
                           GameCanvas.scriptController.scriptEngine.queueScriptByName("wy4");
                        }
                     } else if(this.getId(idx) == 732) {
                        GameCanvas.scriptController.scriptEngine.queueScriptByName("hyl2");
                     } else if(this.getId(idx) == 733) {
                        GameCanvas.scriptController.scriptEngine.queueScriptByName("mlx2");
                        GameCanvas.hero.progress = 44;
                     }
                  }

                  // Past step 20 the boss is killed and leaves an id 601 effect. It also drops an
                  // id 98 pickup whose text is the row index findRow returns for the boss's key;
                  // 730 does so only at progress 16 and moves progress to 17. For exp, level 99
                  // adds a fifth, so a column 4 value of 50 yields 60. Other levels get the plain
                  // value.
                  if(this.getStep(idx) > 20) {
                     this.kill(idx, true);
                     if(this.getId(idx) > 729) {
                        GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)601, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                        if(this.getId(idx) == 730 && GameCanvas.hero.progress == 16) {
                           GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(DataLoader.findRow(0, (short)217, 70)), (byte)2, (byte)0);
                           GameCanvas.hero.progress = 17;
                        } else if(this.getId(idx) == 731 && this.getLevel(idx) == 0) {
                           if(GameHelper.stageCode.equals("ap2619")) {
                              GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(DataLoader.findRow(0, (short)218, 70)), (byte)2, (byte)0);
                           } else {
                              GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(DataLoader.findRow(0, (short)220, 70)), (byte)2, (byte)0);
                           }
                        } else if(this.getId(idx) == 732 && this.getLevel(idx) == 0) {
                           GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(DataLoader.findRow(0, (short)219, 70)), (byte)2, (byte)0);
                        } else if(this.getId(idx) == 733 && this.getLevel(idx) == 0) {
                           GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(DataLoader.findRow(0, (short)222, 70)), (byte)2, (byte)0);
                        }
                     }

                     this.dropReward(idx, true);
                     if(this.getLevel(idx) != 99) {
                        GameCanvas.hero.gainExp(DataLoader.getShortValue(this.getDataRow(idx), 4), false);
                        return;
                     }

                     GameCanvas.hero.gainExp((short)(DataLoader.getShortValue(this.getDataRow(idx), 4) + DataLoader.getShortValue(this.getDataRow(idx), 4) / 5), false);
                  }

                  return;
               }

               return;
            }
         }

         // On ap3519, while a message box shows, living level-0 actors hold their standing pose
         // and do nothing else.
         if(GameCanvas.messageBox.visible && GameHelper.stageCode.equals("ap3519") && this.getLevel(idx) == 0 && this.getHp(idx) > 0) {
            if(this.getDirectionIndex(idx) != 0) {
               this.setState(idx, this.pickAnimFrame(idx, 0), 0);
            }

            return;
         }

         // Ids 51-56 are timed spawners. They switch to state 1 after 80 ticks, and after 100
         // ticks they release what their text names and die. Text "999" spawns ids 720, 721 and
         // 714, and any other text is parsed as an id. At tick 60 a hero in action 13 is put in
         // action 12. Mission 2 at state 1 queues script "8" once by moving it to state 2.
         if(this.getId(idx) > 50 && this.getId(idx) < 57) {
            this.advanceTimer(idx, true);
            if(this.getState(idx) == 1) {
               this.setNextState(idx, (byte)0);
            }

            if(this.getTimer(idx) > 80 && this.getState(idx) != 1) {
               this.setState(idx, 1, 0);
            }

            if(this.getTimer(idx) == 60 && GameCanvas.hero.currentAction() == 13) {
               GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(12), 0);
            }

            if(this.getTimer(idx) > 100) {
               if(GameCanvas.hero.mapData[2][12] == 1) {
                  GameCanvas.scriptController.scriptEngine.queueScriptByName("8");
                  GameCanvas.hero.mapData[2][12] = 2;
               }

               if(this.getText(idx).equals("999")) {
                  GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)720, (byte)0, (byte)0, false, "", (byte)0, (byte)99);
                  GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)721, (byte)1, (byte)0, false, "", (byte)0, (byte)99);
                  GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)714, (byte)1, (byte)0, false, "", (byte)0, (byte)99);
               } else {
                  GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)Integer.parseInt(this.getText(idx)), this.getKind(idx), (byte)0, false, "", (byte)0, (byte)99);
               }

               this.kill(idx, true);
            }
         }

         // While input is locked by a script, monsters other than 730 freeze and also skip
         // applyStep.
         if(this.getId(idx) > 700 && this.getId(idx) != 730 && GameCanvas.scriptController.inputLocked) {
            return;
         }

         switch(this.getId(idx)) {
         // Signposts: on the matching stage, while the hero's 30×40 box at its position overlaps a
         // 100×100 square around the sign, the text is shown once, with Timer as the latch.
         // Leaving clears the status bar, but only if the text was shown, and resets the latch. On
         // other stages the branch returns before applyStep.
         case 5:
            if(!GameHelper.stageCode.equals("1")) {
               return;
            }

            if(GameHelper.rectsOverlap(this.getX(idx) - 50, this.getY(idx) - 50, 100, 100, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), 30, 40)) {
               if(this.getTimer(idx) == 0) {
                  GameCanvas.statusBar.showMessage((byte)51, GameHelper.texts[187], "", "");
                  this.advanceTimer(idx, true);
               }
            } else {
               if(this.getTimer(idx) != 0) {
                  GameCanvas.statusBar.clear();
               }

               this.advanceTimer(idx, false);
            }
            break;
         case 6:
            if(!GameHelper.stageCode.equals("1")) {
               return;
            }

            if(GameHelper.rectsOverlap(this.getX(idx) - 50, this.getY(idx) - 50, 100, 100, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), 30, 40)) {
               if(this.getTimer(idx) == 0) {
                  GameCanvas.statusBar.showMessage((byte)51, GameHelper.texts[34], "", "");
                  this.advanceTimer(idx, true);
               }
            } else {
               if(this.getTimer(idx) != 0) {
                  GameCanvas.statusBar.clear();
               }

               this.advanceTimer(idx, false);
            }
            break;
         case 7:
            if(!GameHelper.stageCode.equals("1")) {
               return;
            }

            if(GameHelper.rectsOverlap(this.getX(idx) - 50, this.getY(idx) - 50, 100, 100, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), 30, 40)) {
               if(this.getTimer(idx) == 0) {
                  GameCanvas.statusBar.showMessage((byte)51, GameHelper.texts[36], "", "");
                  this.advanceTimer(idx, true);
               }
            } else {
               if(this.getTimer(idx) != 0) {
                  GameCanvas.statusBar.clear();
               }

               this.advanceTimer(idx, false);
            }
            break;
         case 8:
            if(!GameHelper.stageCode.equals("hs")) {
               return;
            }

            if(GameHelper.rectsOverlap(this.getX(idx) - 50, this.getY(idx) - 50, 100, 100, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), 30, 40)) {
               if(this.getTimer(idx) == 0) {
                  GameCanvas.statusBar.showMessage((byte)51, GameHelper.texts[35], "", "");
                  this.advanceTimer(idx, true);
               }
            } else {
               if(this.getTimer(idx) != 0) {
                  GameCanvas.statusBar.clear();
               }

               this.advanceTimer(idx, false);
            }
            break;
         case 10:
            if(!GameHelper.stageCode.equals("1")) {
               return;
            }

            if(GameHelper.rectsOverlap(this.getX(idx) - 50, this.getY(idx) - 50, 100, 100, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), 30, 40)) {
               if(this.getTimer(idx) == 0) {
                  GameCanvas.statusBar.showMessage((byte)51, GameHelper.texts[37], "", "");
                  this.advanceTimer(idx, true);
               }
            } else {
               if(this.getTimer(idx) != 0) {
                  GameCanvas.statusBar.clear();
               }

               this.advanceTimer(idx, false);
            }
            break;
         case 11:
            if(!GameHelper.stageCode.equals("1")) {
               return;
            }

            if(GameHelper.rectsOverlap(this.getX(idx) - 50, this.getY(idx) - 50, 100, 100, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), 30, 40)) {
               if(this.getTimer(idx) == 0) {
                  GameCanvas.statusBar.showMessage((byte)51, GameHelper.texts[38], "", "");
                  this.advanceTimer(idx, true);
               }
            } else {
               if(this.getTimer(idx) != 0) {
                  GameCanvas.statusBar.clear();
               }

               this.advanceTimer(idx, false);
            }
            break;
         case 12:
            if(!GameHelper.stageCode.equals("1")) {
               return;
            }

            if(GameHelper.rectsOverlap(this.getX(idx) - 50, this.getY(idx) - 50, 100, 100, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), 30, 40)) {
               if(this.getTimer(idx) == 0) {
                  GameCanvas.statusBar.showMessage((byte)51, GameHelper.texts[39], "", "");
                  this.advanceTimer(idx, true);
               }
            } else {
               if(this.getTimer(idx) != 0) {
                  GameCanvas.statusBar.clear();
               }

               this.advanceTimer(idx, false);
            }
            break;
         // Id 27 blocks the hero only in state 2 and is reset to state 0 once progress passes 40.
         case 27:
            if(this.getState(idx) == 2) {
               this.touchHero(idx, 15);
            }

            if(GameCanvas.hero.progress > 40) {
               this.setState(idx, 0, 0);
            }
            break;
         // Id 28 leaves state 1 once progress passes 17.
         case 28:
            if(GameCanvas.hero.progress > 17 && this.getState(idx) == 1) {
               this.setState(idx, 0, 0);
            }
            break;
         // Id 33 is removed once progress passes its stage's threshold: cw 18, jt 26, sd 31, sq
         // 35, dq 40.
         case 33:
            if(GameHelper.stageCode.equals("cw") && GameCanvas.hero.progress > 18 || GameHelper.stageCode.equals("jt") && GameCanvas.hero.progress > 26 || GameHelper.stageCode.equals("sd") && GameCanvas.hero.progress > 31 || GameHelper.stageCode.equals("sq") && GameCanvas.hero.progress > 35 || GameHelper.stageCode.equals("dq") && GameCanvas.hero.progress > 40) {
               this.kill(idx, true);
            }
            break;
         case 36: {
            // moving platform: carries the hero standing on it
            int boxLeft = this.getX(idx) + this.getBoxX(idx);
            int boxTop = this.getY(idx) + this.getBoxY(idx);
            byte boxWidth = this.getBoxW(idx);
            byte boxHeight = this.getBoxH(idx);
            int heroX = GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0);
            int heroY = GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) - 15;
            byte heroW = GameCanvas.hero.getBoxW(0);
            if(GameHelper.rectsOverlap(boxLeft, boxTop, boxWidth, boxHeight, heroX, heroY, heroW, 15)) {
               // At rest, a hero overlapping an edge whose two corners are open is pushed so the
               // foot strip lines up with that edge. The hero therefore ends either clear of the
               // platform or fully on it.
               if(this.getOffsetX(idx) == 0) {
                  if(!this.isBlocked(boxLeft, boxTop) && !this.isBlocked(boxLeft + boxWidth, boxTop) && heroY + 15 > boxTop + boxHeight) {
                     GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop + boxHeight - GameCanvas.hero.getBoxH(0) - GameCanvas.hero.getBoxY(0));
                  } else if(!this.isBlocked(boxLeft, boxTop + boxHeight) && !this.isBlocked(boxLeft + boxWidth, boxTop + boxHeight) && heroY < boxTop) {
                     GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop - (GameCanvas.hero.getBoxH(0) - 15) - GameCanvas.hero.getBoxY(0));
                  }

                  if(!this.isBlocked(boxLeft, boxTop) && !this.isBlocked(boxLeft, boxTop + boxHeight) && heroX + heroW > boxLeft + boxWidth) {
                     GameCanvas.hero.moveTo(0, boxLeft + boxWidth - GameCanvas.hero.getBoxW(0) - GameCanvas.hero.getBoxX(0), GameCanvas.hero.getY(0));
                  } else if(!this.isBlocked(boxLeft + boxWidth, boxTop) && !this.isBlocked(boxLeft + boxWidth, boxTop + boxHeight) && heroX < boxLeft) {
                     GameCanvas.hero.moveTo(0, boxLeft - GameCanvas.hero.getBoxX(0), GameCanvas.hero.getY(0));
                  }
               }

               // Once the foot strip is fully inside a resting platform, it starts moving. The
               // checks run in order: open top corners send it down at +2, an open bottom up at
               // −2, an open left side right at +2, and an open right side left at −2.
               if(boxLeft <= heroX && boxTop <= heroY && boxLeft + boxWidth >= heroX + heroW && boxTop + boxHeight >= heroY + 15 && this.getOffsetX(idx) == 0) {
                  if(!this.isBlocked(boxLeft, boxTop) && !this.isBlocked(boxLeft + boxWidth, boxTop)) {
                     this.setHp(idx, (short)1);
                     this.setOffsetX(idx, (short)2);
                  } else if(!this.isBlocked(boxLeft, boxTop + boxHeight) && !this.isBlocked(boxLeft + boxWidth, boxTop + boxHeight)) {
                     this.setHp(idx, (short)0);
                     this.setOffsetX(idx, (short)-2);
                  } else if(!this.isBlocked(boxLeft, boxTop) && !this.isBlocked(boxLeft, boxTop + boxHeight)) {
                     this.setHp(idx, (short)3);
                     this.setOffsetX(idx, (short)2);
                  } else if(!this.isBlocked(boxLeft + boxWidth, boxTop) && !this.isBlocked(boxLeft + boxWidth, boxTop + boxHeight)) {
                     this.setHp(idx, (short)2);
                     this.setOffsetX(idx, (short)-2);
                  }
               } else if(this.getOffsetX(idx) != 0) {
                  // For each direction the two probes sit on the leading edge. Movement continues
                  // while at least one of them is blocked. When both are open, the platform holds
                  // and only clamps the hero back inside its box.
                  if(this.getHp(idx) == 0 && !this.isBlocked(boxLeft, boxTop + 2) && !this.isBlocked(boxLeft + boxWidth, boxTop) || this.getHp(idx) == 1 && !this.isBlocked(boxLeft, boxTop + boxHeight - 2) && !this.isBlocked(boxLeft + boxWidth, boxTop + boxHeight) || this.getHp(idx) == 2 && !this.isBlocked(boxLeft + 2, boxTop) && !this.isBlocked(boxLeft, boxTop + boxHeight) || this.getHp(idx) == 3 && !this.isBlocked(boxLeft + boxWidth - 2, boxTop) && !this.isBlocked(boxLeft + boxWidth, boxTop + boxHeight)) {
                     if(this.getHp(idx) == 0) {
                        if(boxLeft > heroX) {
                           GameCanvas.hero.moveTo(0, boxLeft - GameCanvas.hero.getBoxX(0), GameCanvas.hero.getY(0));
                        } else if(boxLeft + boxWidth < heroX + heroW) {
                           GameCanvas.hero.moveTo(0, boxLeft + boxWidth - GameCanvas.hero.getBoxX(0) - GameCanvas.hero.getBoxW(0), GameCanvas.hero.getY(0));
                        } else if(boxTop + boxHeight < heroY + 15) {
                           GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop + boxHeight - GameCanvas.hero.getBoxY(0) - GameCanvas.hero.getBoxH(0));
                        }
                     } else if(this.getHp(idx) == 1) {
                        if(boxLeft > heroX) {
                           GameCanvas.hero.moveTo(0, boxLeft - GameCanvas.hero.getBoxX(0), GameCanvas.hero.getY(0));
                        } else if(boxTop > heroY) {
                           GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop - GameCanvas.hero.getBoxY(0) - (GameCanvas.hero.getBoxH(0) - 15));
                        } else if(boxLeft + boxWidth < heroX + heroW) {
                           GameCanvas.hero.moveTo(0, boxLeft + boxWidth - GameCanvas.hero.getBoxX(0) - GameCanvas.hero.getBoxW(0), GameCanvas.hero.getY(0));
                        }
                     } else if(this.getHp(idx) == 2) {
                        if(boxTop > heroY) {
                           GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop - GameCanvas.hero.getBoxY(0) - (GameCanvas.hero.getBoxH(0) - 15));
                        } else if(boxLeft + boxWidth < heroX + heroW) {
                           GameCanvas.hero.moveTo(0, boxLeft + boxWidth - GameCanvas.hero.getBoxX(0) - GameCanvas.hero.getBoxW(0), GameCanvas.hero.getY(0));
                        } else if(boxTop + boxHeight < heroY + 15) {
                           GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop + boxHeight - GameCanvas.hero.getBoxY(0) - GameCanvas.hero.getBoxH(0));
                        }
                     } else if(this.getHp(idx) == 3) {
                        if(boxLeft > heroX) {
                           GameCanvas.hero.moveTo(0, boxLeft - GameCanvas.hero.getBoxX(0), GameCanvas.hero.getY(0));
                        } else if(boxTop > heroY) {
                           GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop - GameCanvas.hero.getBoxY(0) - (GameCanvas.hero.getBoxH(0) - 15));
                        } else if(boxTop + boxHeight < heroY + 15) {
                           GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), boxTop + boxHeight - GameCanvas.hero.getBoxY(0) - GameCanvas.hero.getBoxH(0));
                        }
                     }
                  } else {
                     // The hero is carried by the same offset as the platform. Then the hero is
                     // clamped to the platform's new box, so a wall stopping the hero cannot leave
                     // them hanging past an edge.
                     if(this.getHp(idx) < 2) {
                        this.moveTo(idx, this.getX(idx), this.getY(idx) + this.getOffsetX(idx));
                        GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) + this.getOffsetX(idx));
                     } else {
                        this.moveTo(idx, this.getX(idx) + this.getOffsetX(idx), this.getY(idx));
                        GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0) + this.getOffsetX(idx), GameCanvas.hero.getY(0));
                     }

                     int newLeft = this.getX(idx) + this.getBoxX(idx);
                     int newTop = this.getY(idx) + this.getBoxY(idx);
                     byte newWidth = this.getBoxW(idx);
                     byte newHeight = this.getBoxH(idx);
                     int newHeroX = GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0);
                     int newHeroY = GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) - 15;
                     byte newHeroW = GameCanvas.hero.getBoxW(0);
                     if(newLeft > newHeroX) {
                        GameCanvas.hero.moveTo(0, newLeft - GameCanvas.hero.getBoxX(0), GameCanvas.hero.getY(0));
                     } else if(newTop > newHeroY) {
                        GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), newTop - GameCanvas.hero.getBoxY(0) - (GameCanvas.hero.getBoxH(0) - 15));
                     } else if(newLeft + newWidth < newHeroX + newHeroW) {
                        GameCanvas.hero.moveTo(0, newLeft + newWidth - GameCanvas.hero.getBoxX(0) - GameCanvas.hero.getBoxW(0), GameCanvas.hero.getY(0));
                     } else if(newTop + newHeight < newHeroY + 15) {
                        GameCanvas.hero.moveTo(0, GameCanvas.hero.getX(0), newTop + newHeight - GameCanvas.hero.getBoxY(0) - GameCanvas.hero.getBoxH(0));
                     }
                  }
               }

               // lockedTarget marks the platform the hero rides. Leaving it resets the speed, so
               // the platform waits where it stopped for the next ride.
               GameCanvas.hero.lockedTarget = (short)idx;
               break;
            }

            if(GameCanvas.hero.lockedTarget == idx) {
               GameCanvas.hero.lockedTarget = -1;
               this.setOffsetX(idx, (short)0);
            }
            break;
         }
         case 81:
            this.stepAnim(idx, 4);
            break;
         // A door. Level is the direction the hero must face to use it, and levels 2 and up show
         // state 1. The checks below run in order, and the first failing one knocks the hero back.
         // After that, spawnIndex takes the door's kind (except on cm) and stageCode is set from
         // the current stage and the kind. fadingIn starts the transition.
         case 97:
            if(this.getLevel(idx) >= 2) {
               this.setState(idx, 1, 0);
            }

            if(GameHelper.isPlayerTouching(this, idx) && !GameCanvas.hero.fadingIn && GameCanvas.hero.direction == this.getLevel(idx)) {
               System.out.println("var1=" + this.getKind(idx));
               // Before progress 4 on stage 1, only doors of kind 14-20 and 40-43 open; the rest
               // refuse with a message.
               if(GameCanvas.hero.progress < 4 && GameHelper.stageCode.equals("1") && (this.getKind(idx) < 14 || this.getKind(idx) > 20 && this.getKind(idx) < 40 || this.getKind(idx) > 43)) {
                  GameCanvas.hero.knockBack();
                  GameCanvas.messageBox.show(GameHelper.texts[99], (byte)0, (byte)-1);
                  GameCanvas.messageBox.iconIndex = 19;
                  return;
               }

               // Stage 1 doors below kind 14 first open a menu for each unlocked level: mission 5,
               // 18 or 31 at state 1 while windowPanel.levelId is below 1, 2 or 3 respectively.
               if(GameHelper.stageCode.equals("1") && this.getKind(idx) < 14) {
                  if(GameCanvas.hero.mapData[5][12] == 1 && GameCanvas.windowPanel.levelId < 1) {
                     System.out.println("dddddddddddddddd");
                     GameCanvas.windowPanel.openMenu(7);
                     GameCanvas.hero.knockBack();
                     return;
                  }

                  if(GameCanvas.hero.mapData[18][12] == 1 && GameCanvas.windowPanel.levelId < 2) {
                     System.out.println("wwwwwwwwwwwwwwww");
                     GameCanvas.windowPanel.openMenu(9);
                     GameCanvas.hero.knockBack();
                     return;
                  }

                  if(GameCanvas.hero.mapData[31][12] == 1 && GameCanvas.windowPanel.levelId < 3) {
                     GameCanvas.windowPanel.openMenu(10);
                     GameCanvas.hero.knockBack();
                     return;
                  }
               }

               // Progress gates by door kind. For example, kind 10 stays shut until progress 22,
               // and kind 13 while progress is 31 or less.
               if(GameCanvas.hero.progress <= 18 && (this.getKind(idx) > 8 && this.getKind(idx) < 14 || this.getKind(idx) > 21 && this.getKind(idx) < 31)) {
                  GameCanvas.hero.knockBack();
                  GameCanvas.messageBox.show(GameHelper.texts[100], (byte)0, (byte)-1);
                  GameCanvas.messageBox.iconIndex = 19;
                  return;
               }

               if(GameCanvas.hero.progress < 22 && this.getKind(idx) == 10) {
                  GameCanvas.hero.knockBack();
                  GameCanvas.messageBox.show(GameHelper.texts[100], (byte)0, (byte)-1);
                  GameCanvas.messageBox.iconIndex = 19;
                  return;
               }

               if(GameCanvas.hero.progress <= 26 && this.getKind(idx) > 10 && this.getKind(idx) < 14) {
                  GameCanvas.hero.knockBack();
                  GameCanvas.messageBox.show(GameHelper.texts[100], (byte)0, (byte)-1);
                  GameCanvas.messageBox.iconIndex = 19;
                  return;
               }

               if(GameCanvas.hero.progress <= 31 && this.getKind(idx) == 13) {
                  GameCanvas.hero.knockBack();
                  GameCanvas.messageBox.show(GameHelper.texts[100], (byte)0, (byte)-1);
                  GameCanvas.messageBox.iconIndex = 19;
                  return;
               }

               // On each hub stage, the doors to its side areas stay shut until that hub's
               // progress threshold.
               if(GameHelper.stageCode.equals("cw") && GameCanvas.hero.progress < 18 && (this.getKind(idx) == 22 || this.getKind(idx) == 23) || GameHelper.stageCode.equals("jt") && GameCanvas.hero.progress < 26 && (this.getKind(idx) == 25 || this.getKind(idx) == 24) || GameHelper.stageCode.equals("sd") && GameCanvas.hero.progress < 31 && (this.getKind(idx) == 26 || this.getKind(idx) == 27) || GameHelper.stageCode.equals("sq") && GameCanvas.hero.progress <= 35 && this.getKind(idx) == 28 || GameHelper.stageCode.equals("dq") && GameCanvas.hero.progress <= 40 && (this.getKind(idx) == 29 || this.getKind(idx) == 30)) {
                  GameCanvas.hero.knockBack();
                  GameCanvas.messageBox.show(GameHelper.texts[100], (byte)0, (byte)-1);
                  GameCanvas.messageBox.iconIndex = 19;
                  return;
               }

               if(!GameHelper.stageCode.equals("cm")) {
                  GameCanvas.hero.spawnIndex = this.getKind(idx);
               }

               // From stage 1 the door kind picks the destination hub: 7 and 8 lead to hs, and 14
               // and 40-43 lead to cm. Each hub then maps its own kinds to its dungeons or back to
               // 1.
               if(GameHelper.stageCode.equals("1")) {
                  if(GameCanvas.hero.spawnIndex == 6) {
                     GameHelper.stageCode = "cw";
                  } else if(GameCanvas.hero.spawnIndex != 7 && GameCanvas.hero.spawnIndex != 8) {
                     if(GameCanvas.hero.spawnIndex == 9) {
                        GameHelper.stageCode = "jt";
                     } else if(GameCanvas.hero.spawnIndex == 10) {
                        GameHelper.stageCode = "dq";
                     } else if(GameCanvas.hero.spawnIndex == 14) {
                        GameHelper.stageCode = "cm";
                     } else if(GameCanvas.hero.spawnIndex == 15) {
                        GameHelper.stageCode = "cz";
                     } else if(GameCanvas.hero.spawnIndex == 18) {
                        GameHelper.stageCode = "mf";
                     } else if(GameCanvas.hero.spawnIndex == 19) {
                        GameHelper.stageCode = "wq";
                     } else if(GameCanvas.hero.spawnIndex == 20) {
                        GameHelper.stageCode = "xj";
                     } else if(GameCanvas.hero.spawnIndex == 16) {
                        GameHelper.stageCode = "zj";
                     } else if(GameCanvas.hero.spawnIndex >= 40 && GameCanvas.hero.spawnIndex <= 43) {
                        GameHelper.stageCode = "cm";
                     }
                  } else {
                     GameHelper.stageCode = "hs";
                  }
               } else if(GameHelper.stageCode.equals("cm")) {
                  GameHelper.stageCode = "1";
               } else if(GameHelper.stageCode.equals("cw")) {
                  if(GameCanvas.hero.spawnIndex == 6) {
                     GameHelper.stageCode = "1";
                  } else if(GameCanvas.hero.spawnIndex == 21) {
                     GameHelper.stageCode = "ap1102";
                  } else if(GameCanvas.hero.spawnIndex == 22) {
                     GameHelper.stageCode = "ap5103";
                  } else if(GameCanvas.hero.spawnIndex == 23) {
                     GameHelper.stageCode = "ap2108";
                  }
               } else if(GameHelper.stageCode.equals("dq")) {
                  if(GameCanvas.hero.spawnIndex == 30) {
                     GameHelper.stageCode = "ap4105";
                  } else if(GameCanvas.hero.spawnIndex == 29) {
                     GameHelper.stageCode = "as2107";
                  } else {
                     GameHelper.stageCode = "1";
                  }
               } else if(GameHelper.stageCode.equals("hs")) {
                  if(GameCanvas.hero.spawnIndex != 7 && GameCanvas.hero.spawnIndex != 8) {
                     if(GameCanvas.hero.spawnIndex != 11 && GameCanvas.hero.spawnIndex != 12) {
                        if(GameCanvas.hero.spawnIndex == 13) {
                           GameHelper.stageCode = "sq";
                        } else if(GameCanvas.hero.spawnIndex == 17) {
                           GameHelper.stageCode = "hsn";
                        }
                     } else {
                        GameHelper.stageCode = "sd";
                     }
                  } else {
                     GameHelper.stageCode = "1";
                  }
               } else if(GameHelper.stageCode.equals("hsn")) {
                  GameHelper.stageCode = "hs";
               } else if(GameHelper.stageCode.equals("jt")) {
                  if(GameCanvas.hero.spawnIndex == 25) {
                     GameHelper.stageCode = "ar1102";
                  } else if(GameCanvas.hero.spawnIndex == 24) {
                     GameHelper.stageCode = "ar2101";
                  } else {
                     GameHelper.stageCode = "1";
                  }
               } else if(GameHelper.stageCode.equals("sd")) {
                  if(GameCanvas.hero.spawnIndex != 11 && GameCanvas.hero.spawnIndex != 12) {
                     if(GameCanvas.hero.spawnIndex == 26) {
                        GameHelper.stageCode = "ap3104";
                     } else if(GameCanvas.hero.spawnIndex == 27) {
                        GameHelper.stageCode = "ap6106";
                     }
                  } else {
                     GameHelper.stageCode = "hs";
                  }
               } else if(GameHelper.stageCode.equals("sq")) {
                  if(GameCanvas.hero.spawnIndex == 28) {
                     GameHelper.stageCode = "as1108";
                  } else {
                     GameHelper.stageCode = "hs";
                  }
               } else if(!GameHelper.stageCode.equals("wn")) {
                  // Dungeon floors form chains. Each floor's back-door kind leads to the previous
                  // floor, and on the first floor to the hub. Any other door leads to the next
                  // floor. For example, on ap1209 kind 51 returns to ap1102 and any other kind
                  // goes to ap1316. The last floor of a chain changes stage only on its back-door
                  // kind. Stages cz, mf, wq, xj, zj and cm lead to 1, and wn keeps its code.
                  if(!GameHelper.stageCode.equals("cz") && !GameHelper.stageCode.equals("mf") && !GameHelper.stageCode.equals("wq") && !GameHelper.stageCode.equals("xj") && !GameHelper.stageCode.equals("zj") && !GameHelper.stageCode.equals("cm")) {
                     if(GameHelper.stageCode.equals("ap1102")) {
                        if(this.getKind(idx) == 21) {
                           GameHelper.stageCode = "cw";
                        } else {
                           GameHelper.stageCode = "ap1209";
                        }
                     } else if(GameHelper.stageCode.equals("ap1209")) {
                        if(this.getKind(idx) == 51) {
                           GameHelper.stageCode = "ap1102";
                        } else {
                           GameHelper.stageCode = "ap1316";
                        }
                     } else if(GameHelper.stageCode.equals("ap1316")) {
                        if(this.getKind(idx) == 52) {
                           GameHelper.stageCode = "ap1209";
                        } else {
                           GameHelper.stageCode = "ap1414";
                        }
                     } else if(GameHelper.stageCode.equals("ap1414")) {
                        if(this.getKind(idx) == 53) {
                           GameHelper.stageCode = "ap1316";
                        } else {
                           GameHelper.stageCode = "ap1510";
                        }
                     } else if(GameHelper.stageCode.equals("ap1510")) {
                        if(this.getKind(idx) == 54) {
                           GameHelper.stageCode = "ap1414";
                        } else {
                           GameHelper.stageCode = "ap1617";
                        }
                     } else if(GameHelper.stageCode.equals("ap1617")) {
                        // ap1617 refuses its doors before progress 3 with a fixed message.
                        if(GameCanvas.hero.progress < 3) {
                           GameCanvas.hero.knockBack();
                           GameCanvas.messageBox.show("\u5feb\u53bb\u6551\u4f0a\u5a03\u5427!", (byte)0, (byte)-1);
                           GameCanvas.messageBox.iconIndex = 19;
                           return;
                        }

                        if(this.getKind(idx) == 55) {
                           GameHelper.stageCode = "ap1510";
                        } else {
                           GameHelper.stageCode = "ap1510";
                        }
                     } else if(GameHelper.stageCode.equals("ap2108")) {
                        if(this.getKind(idx) == 23) {
                           GameHelper.stageCode = "cw";
                        } else {
                           GameHelper.stageCode = "ap2213";
                        }
                     } else if(GameHelper.stageCode.equals("ap2213")) {
                        if(this.getKind(idx) == 56) {
                           GameHelper.stageCode = "ap2108";
                        } else {
                           GameHelper.stageCode = "ap2314";
                        }
                     } else if(GameHelper.stageCode.equals("ap2314")) {
                        if(this.getKind(idx) == 57) {
                           GameHelper.stageCode = "ap2213";
                        } else {
                           GameHelper.stageCode = "ap2409";
                        }
                     } else if(GameHelper.stageCode.equals("ap2409")) {
                        if(this.getKind(idx) == 58) {
                           GameHelper.stageCode = "ap2314";
                        } else {
                           GameHelper.stageCode = "ap2515";
                        }
                     } else if(GameHelper.stageCode.equals("ap2515")) {
                        if(this.getKind(idx) == 59) {
                           GameHelper.stageCode = "ap2409";
                        } else {
                           GameHelper.stageCode = "ap2619";
                        }
                     } else if(GameHelper.stageCode.equals("ap2619")) {
                        if(this.getKind(idx) == 60) {
                           GameHelper.stageCode = "ap2515";
                        }
                     } else if(GameHelper.stageCode.equals("ap5103")) {
                        if(this.getKind(idx) == 22) {
                           GameHelper.stageCode = "cw";
                        } else {
                           GameHelper.stageCode = "ap5212";
                        }
                     } else if(GameHelper.stageCode.equals("ap5212")) {
                        if(this.getKind(idx) == 61) {
                           GameHelper.stageCode = "ap5103";
                        } else {
                           GameHelper.stageCode = "ap5313";
                        }
                     } else if(GameHelper.stageCode.equals("ap5313")) {
                        if(this.getKind(idx) == 62) {
                           GameHelper.stageCode = "ap5212";
                        } else {
                           GameHelper.stageCode = "ap5418";
                        }
                     } else if(GameHelper.stageCode.equals("ap5418")) {
                        if(this.getKind(idx) == 63) {
                           GameHelper.stageCode = "ap5313";
                        }
                     } else if(GameHelper.stageCode.equals("ap3104")) {
                        if(this.getKind(idx) == 26) {
                           GameHelper.stageCode = "sd";
                        } else {
                           GameHelper.stageCode = "ap3210";
                        }
                     } else if(GameHelper.stageCode.equals("ap3210")) {
                        if(this.getKind(idx) == 64) {
                           GameHelper.stageCode = "ap3104";
                        } else {
                           GameHelper.stageCode = "ap3314";
                        }
                     } else if(GameHelper.stageCode.equals("ap3314")) {
                        if(this.getKind(idx) == 65) {
                           GameHelper.stageCode = "ap3210";
                        } else {
                           GameHelper.stageCode = "ap3409";
                        }
                     } else if(GameHelper.stageCode.equals("ap3409")) {
                        if(this.getKind(idx) == 66) {
                           GameHelper.stageCode = "ap3314";
                        } else {
                           GameHelper.stageCode = "ap3519";
                        }
                     } else if(GameHelper.stageCode.equals("ap3519")) {
                        if(this.getKind(idx) == 67) {
                           GameHelper.stageCode = "ap3409";
                        }
                     } else if(GameHelper.stageCode.equals("ap4105")) {
                        if(this.getKind(idx) == 30) {
                           GameHelper.stageCode = "dq";
                        } else {
                           GameHelper.stageCode = "ap4214";
                        }
                     } else if(GameHelper.stageCode.equals("ap4214")) {
                        if(this.getKind(idx) == 68) {
                           GameHelper.stageCode = "ap4105";
                        } else {
                           GameHelper.stageCode = "ap4310";
                        }
                     } else if(GameHelper.stageCode.equals("ap4310")) {
                        if(this.getKind(idx) == 69) {
                           GameHelper.stageCode = "ap4214";
                        } else {
                           GameHelper.stageCode = "ap4416";
                        }
                     } else if(GameHelper.stageCode.equals("ap4416")) {
                        if(this.getKind(idx) == 70) {
                           GameHelper.stageCode = "ap4310";
                        } else {
                           GameHelper.stageCode = "ap4513";
                        }
                     } else if(GameHelper.stageCode.equals("ap4513")) {
                        if(this.getKind(idx) == 71) {
                           GameHelper.stageCode = "ap4416";
                        } else {
                           GameHelper.stageCode = "ap4619";
                        }
                     } else if(GameHelper.stageCode.equals("ap4619")) {
                        if(this.getKind(idx) == 72) {
                           GameHelper.stageCode = "ap4513";
                        }
                     } else if(GameHelper.stageCode.equals("ap6106")) {
                        if(this.getKind(idx) == 27) {
                           GameHelper.stageCode = "sd";
                        } else {
                           GameHelper.stageCode = "ap6209";
                        }
                     } else if(GameHelper.stageCode.equals("ap6209")) {
                        if(this.getKind(idx) == 73) {
                           GameHelper.stageCode = "ap6106";
                        } else {
                           GameHelper.stageCode = "ap6311";
                        }
                     } else if(GameHelper.stageCode.equals("ap6311")) {
                        if(this.getKind(idx) == 74) {
                           GameHelper.stageCode = "ap6209";
                        } else {
                           GameHelper.stageCode = "ap6418";
                        }
                     } else if(GameHelper.stageCode.equals("ap6418")) {
                        if(this.getKind(idx) == 75) {
                           GameHelper.stageCode = "ap6311";
                        }
                     } else if(GameHelper.stageCode.equals("ar1102")) {
                        if(this.getKind(idx) == 25) {
                           GameHelper.stageCode = "jt";
                        } else {
                           GameHelper.stageCode = "ar1214";
                        }
                     } else if(GameHelper.stageCode.equals("ar1214")) {
                        if(this.getKind(idx) == 76) {
                           GameHelper.stageCode = "ar1102";
                        } else {
                           GameHelper.stageCode = "ar1310";
                        }
                     } else if(GameHelper.stageCode.equals("ar1310")) {
                        if(this.getKind(idx) == 77) {
                           GameHelper.stageCode = "ar1214";
                        } else {
                           GameHelper.stageCode = "ar1415";
                        }
                     } else if(GameHelper.stageCode.equals("ar1415")) {
                        if(this.getKind(idx) == 78) {
                           GameHelper.stageCode = "ar1310";
                        } else {
                           GameHelper.stageCode = "ar1519";
                        }
                     } else if(GameHelper.stageCode.equals("ar1519")) {
                        if(this.getKind(idx) == 79) {
                           GameHelper.stageCode = "ar1415";
                        }
                     } else if(GameHelper.stageCode.equals("ar2101")) {
                        if(this.getKind(idx) == 24) {
                           GameHelper.stageCode = "jt";
                        } else {
                           GameHelper.stageCode = "ar2215";
                        }
                     } else if(GameHelper.stageCode.equals("ar2215")) {
                        if(this.getKind(idx) == 80) {
                           GameHelper.stageCode = "ar2101";
                        } else {
                           GameHelper.stageCode = "ar2309";
                        }
                     } else if(GameHelper.stageCode.equals("ar2309")) {
                        if(this.getKind(idx) == 81) {
                           GameHelper.stageCode = "ar2215";
                        } else {
                           GameHelper.stageCode = "ar2418";
                        }
                     } else if(GameHelper.stageCode.equals("ar2418")) {
                        if(this.getKind(idx) == 82) {
                           GameHelper.stageCode = "ar2309";
                        }
                     } else if(GameHelper.stageCode.equals("as1108")) {
                        if(this.getKind(idx) == 28) {
                           GameHelper.stageCode = "sq";
                        } else {
                           GameHelper.stageCode = "as1216";
                        }
                     } else if(GameHelper.stageCode.equals("as1216")) {
                        if(this.getKind(idx) == 83) {
                           GameHelper.stageCode = "as1108";
                        } else {
                           GameHelper.stageCode = "as1311";
                        }
                     } else if(GameHelper.stageCode.equals("as1311")) {
                        if(this.getKind(idx) == 84) {
                           GameHelper.stageCode = "as1216";
                        } else {
                           GameHelper.stageCode = "as1415";
                        }
                     } else if(GameHelper.stageCode.equals("as1415")) {
                        if(this.getKind(idx) == 85) {
                           GameHelper.stageCode = "as1311";
                        } else {
                           GameHelper.stageCode = "as1519";
                        }
                     } else if(GameHelper.stageCode.equals("as1519")) {
                        if(this.getKind(idx) == 86) {
                           GameHelper.stageCode = "as1415";
                        }
                     } else if(GameHelper.stageCode.equals("as2107")) {
                        if(this.getKind(idx) == 29) {
                           GameHelper.stageCode = "dq";
                        } else {
                           GameHelper.stageCode = "as2214";
                        }
                     } else if(GameHelper.stageCode.equals("as2214")) {
                        if(this.getKind(idx) == 87) {
                           GameHelper.stageCode = "as2107";
                        } else {
                           GameHelper.stageCode = "as2309";
                        }
                     } else if(GameHelper.stageCode.equals("as2309")) {
                        if(this.getKind(idx) == 88) {
                           GameHelper.stageCode = "as2214";
                        } else {
                           GameHelper.stageCode = "as2418";
                        }
                     } else if(GameHelper.stageCode.equals("as2418")) {
                        if(this.getKind(idx) == 89) {
                           GameHelper.stageCode = "as2309";
                        }
                     }
                  } else {
                     GameHelper.stageCode = "1";
                  }
               }

               // Touching a door requires fadingIn to be false, so setting it here keeps the door
               // from firing again during the transition.
               GameCanvas.hero.fadingIn = true;
            }
            break;
         // Pickup. A nonzero level launches it: 1 up, 2 down, 3 left, 4 right, with Hp as speed.
         // Hp starts at 10 and drops by 2 before each move, so it travels 8+6+4+2 = 20 pixels
         // unless a foot corner touches a wall.
         case 98:
            if(this.getTimer(idx) == 0 && this.getLevel(idx) != 0) {
               this.setHp(idx, (short)10);
            }

            if(this.getLevel(idx) != 0 && this.getHp(idx) > 0 && !this.touchesLeftMid(idx) && !this.touchesLeftBottom(idx) && !this.touchesRightMid(idx) && !this.touchesRightBottom(idx)) {
               this.setHp(idx, (short)(this.getHp(idx) - 2));
               if(this.getLevel(idx) == 1) {
                  this.moveTo(idx, this.getX(idx), this.getY(idx) - this.getHp(idx));
               } else if(this.getLevel(idx) == 2) {
                  this.moveTo(idx, this.getX(idx), this.getY(idx) + this.getHp(idx));
               } else if(this.getLevel(idx) == 3) {
                  this.moveTo(idx, this.getX(idx) - this.getHp(idx), this.getY(idx));
               } else if(this.getLevel(idx) == 4) {
                  this.moveTo(idx, this.getX(idx) + this.getHp(idx), this.getY(idx));
               }
            }

            this.advanceTimer(idx, true);
            // After 20 ticks, touching the hero collects it once per touch, and Frame latches
            // until the hero steps off. Kind 1 is money, with the amount in text. Kinds 0 and 2
            // are items, with the id in text. Items whose column 0 is below 200 get random
            // attributes. Others stack by raising extra byte 0 of their slot.
            if(this.getTimer(idx) > 20 && this.getFrame(idx) == 0 && GameHelper.isPlayerTouching(this, idx) && (this.getState(idx) == 0 || this.getState(idx) == 2)) {
               int picked = 0;
               this.setFrame(idx, (short)1);
               if(this.getKind(idx) != 0 && this.getKind(idx) != 2) {
                  if(this.getKind(idx) == 1) {
                     picked = 1;
                     int amount = Integer.parseInt(this.getText(idx));
                     if(this.getState(idx) == 0) {
                        this.setState(idx, 1, 0);
                     } else {
                        this.setState(idx, 3, 0);
                     }

                     GameCanvas.statusBar.showMessage((byte)99, GameHelper.texts[102] + amount + GameHelper.texts[59], "", "");
                     GameHelper.money += amount;
                  }
               } else {
                  int itemId = Integer.parseInt(this.getText(idx));
                  int slotIndex;
                  if((slotIndex = GameCanvas.windowPanel.findSlotFor(GameCanvas.windowPanel.bagPanel, 2, itemId, 1)) != -1) {
                     if(DataLoader.getShortValue(itemId, 0) < 200) {
                        GameCanvas.windowPanel.bagPanel.setRow(2, slotIndex, (short)itemId, (short)slotIndex, GameCanvas.windowPanel.randomAttrs((short)itemId, true));
                     } else {
                        byte[] record;
                        (record = new byte[GameCanvas.windowPanel.bagPanel.extraSize])[0] = 1;
                        if(GameCanvas.windowPanel.bagPanel.getSelectData(2, slotIndex) == -1) {
                           GameCanvas.windowPanel.bagPanel.setRow(2, slotIndex, (short)itemId, (short)slotIndex, record);
                        } else {
                           GameCanvas.windowPanel.bagPanel.setExtra(slotIndex, 0, (byte)(GameCanvas.windowPanel.bagPanel.getExtra(slotIndex, 0) + 1));
                        }
                     }
                  }

                  if(slotIndex != -1) {
                     picked = 1;
                     if(this.getState(idx) == 0) {
                        this.setState(idx, 1, 0);
                     } else {
                        this.setState(idx, 3, 0);
                     }

                     GameCanvas.statusBar.showMessage((byte)99, GameHelper.texts[101] + DataLoader.getStringValue((short)itemId, 1), "", "");
                     GameCanvas.windowPanel.updateMissionProgress(GameCanvas.windowPanel.bagPanel, (short)itemId, 1, true);
                  } else {
                     // With no free slot, the status bar type changes and the hero plays the
                     // refuse action, but the pickup stays on the ground.
                     GameCanvas.statusBar.currentType = 1;
                     if(GameCanvas.hero.currentAction() != Hero.ACTION_REFUSE) {
                        GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(Hero.ACTION_REFUSE), 0);
                     }
                  }
               }

               // A collected pickup jumps to tick 160 so it fades over the next 20 ticks. Past
               // 160, state 0 becomes 2 and state 1 becomes 3, and past 180 it dies.
               if(this.getTimer(idx) < 160 && picked == 1) {
                  this.slot(idx)[2] = 160;
               }
            }

            if(!GameHelper.isPlayerTouching(this, idx)) {
               this.setFrame(idx, (short)0);
            }

            // Kind 2 is pinned at tick 30, advanced to 31 and reset each frame, so it never times
            // out. It stays until it is collected, and the jump to 160 lifts it past this check.
            if(this.getKind(idx) == 2 && this.getTimer(idx) < 40) {
               this.slot(idx)[2] = 30;
            }

            if(this.getTimer(idx) > 160) {
               if(this.getState(idx) == 0) {
                  this.setState(idx, 2, 0);
               } else if(this.getState(idx) == 1) {
                  this.setState(idx, 3, 0);
               }
            }

            if(this.getTimer(idx) > 180) {
               this.kill(idx, true);
            }
            break;
         // Damage digits spawned by drawNumber. The state is taken from getSpeed, and the digit
         // rises 2 pixels per tick and dies after 11 ticks.
         case 99:
            this.setState(idx, this.getSpeed(idx), 0);
            this.moveTo(idx, this.getX(idx), this.getY(idx) - 2);
            this.advanceTimer(idx, true);
            if(this.getTimer(idx) > 10) {
               this.kill(idx, true);
            }
            break;
         case 100:
            this.setState(idx, this.getSpeed(idx), 0);
            this.moveTo(idx, this.getX(idx), this.getY(idx) - 2);
            this.advanceTimer(idx, true);
            if(this.getTimer(idx) > 10) {
               this.kill(idx, true);
            }
            break;
         case 150:
            this.stepAnim(idx, 5);
            break;
         case 151:
            this.stepAnim(idx, 6);
            break;
         case 152:
            this.stepAnim(idx, 5);
            break;
         case 153:
            this.stepAnim(idx, 17);
            break;
         case 154:
            this.stepAnim(idx, 4);
            break;
         // Id 155 kind 0 lasts while the hero is in action 3. Other kinds count Frame, spawn an id
         // 600 at 20 and die at 22.
         case 155:
            if(this.getKind(idx) == 0) {
               if(GameCanvas.hero.currentAction() != 3) {
                  this.kill(idx, true);
               }
               break;
            }

            this.setFrame(idx, (short)(this.getFrame(idx) + 1));
            if(this.getFrame(idx) == 20) {
               GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)600, (byte)1, (byte)0, false, "", (byte)0, (byte)99);
            }

            if(this.getFrame(idx) == 22) {
               this.kill(idx, true);
            }
            break;
         case 156:
            this.stepAnim(idx, 5);
            break;
         case 157:
            this.playHitSpark(idx);
            break;
         case 158:
            this.stepAnim(idx, 7);
            break;
         case 159:
            this.stepAnim(idx, 7);
            break;
         case 160:
            this.stepAnim(idx, 7);
            break;
         case 161:
            this.stepAnim(idx, 11);
            break;
         case 162:
            this.stepAnim(idx, 4);
            break;
         // 163 follows the hero while skill duration idx504 lasts. 164 kind 0 does the same just
         // below the hero's feet for idx505, and its other kinds count like 155.
         case 163:
            if(GameCanvas.hero.skillDurations[GameCanvas.hero.idx504] > 0) {
               this.moveTo(idx, GameCanvas.hero.getX(0), GameCanvas.hero.getY(0));
               break;
            }

            this.kill(idx, true);
            break;
         case 164:
            if(this.getKind(idx) == 0) {
               if(GameCanvas.hero.skillDurations[GameCanvas.hero.idx505] > 0) {
                  this.moveTo(idx, GameCanvas.hero.getX(0) - 2, GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) + 3);
                  break;
               }

               this.kill(idx, true);
               break;
            }

            this.setFrame(idx, (short)(this.getFrame(idx) + 1));
            if(this.getFrame(idx) == 20) {
               GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)600, (byte)1, (byte)0, false, "", (byte)0, (byte)99);
            }

            if(this.getFrame(idx) == 22) {
               this.kill(idx, true);
            }
            break;
         case 165:
            this.playHitSpark(idx);
            break;
         // A fireball with five states: 0 circles a moving centre, 1 spirals out, 2 hovers, and 3
         // and 4 fade. Level 99 starts it hovering. At progress 2 or less it is held in state 2
         // and does nothing else. Kind -1 only advances its timer.
         case 600:
            if(this.getLevel(idx) == 99 && this.getState(idx) != 2 && this.getTimer(idx) == 0) {
               this.setState(idx, 2, 0);
            }

            if(GameCanvas.hero.progress <= 2) {
               if(this.getState(idx) != 2) {
                  this.setState(idx, 2, 0);
               }

               return;
            }

            this.advanceTimer(idx, true);
            if(this.getKind(idx) == -1) {
               return;
            }

            // In state 0 the radius Hp grows 3 per tick while below 25 (3, 6, …, 24, 27), and the
            // angle index steps 18° per tick from kind. At tick 38 the drift sign is fixed toward
            // the hero's side. After that the centre falls 6 pixels per tick and shifts by the
            // drift. It dies once below the screen.
            if(this.getState(idx) == 0) {
               if(this.getHp(idx) < 25) {
                  this.setHp(idx, (short)(this.getHp(idx) + 3));
               }

               if(this.getTimer(idx) == 38) {
                  if(this.getX(idx) < GameCanvas.hero.getX(0)) {
                     this.setAimX(idx, (short)1);
                  } else if(this.getX(idx) > GameCanvas.hero.getX(0)) {
                     this.setAimX(idx, (short)-1);
                  }
               }

               if(this.getTimer(idx) > 38) {
                  this.setTargetX(idx, (short)(this.getTargetX(idx) + 6));
                  this.setOffsetY(idx, (short)(this.getOffsetY(idx) + this.getAimX(idx)));
               }

               this.setOffsetX(idx, (short)(this.getOffsetX(idx) + 1));
               this.moveTo(idx, (short)(this.getOffsetY(idx) + this.getHp(idx) * cosTable[(this.getKind(idx) + this.getOffsetX(idx)) % 20] / 1000), (short)(this.getTargetX(idx) - this.getHp(idx) * sinTable[(this.getKind(idx) + this.getOffsetX(idx)) % 20] / 1000));
               if(this.getY(idx) - TileMap.getOffsetY() > GameHelper.screenHeight) {
                  this.kill(idx, true);
               }
            } else if(this.getState(idx) == 1) {
               // State 1 spirals out 12 pixels per tick until the radius passes 120 + level, then
               // hovers in state 2. For example, level -1 caps at 119 on tick 10.
               int radius = this.getTimer(idx) * 12;
               if(this.getTimer(idx) * 12 > 120 + this.getLevel(idx)) {
                  radius = 120 + this.getLevel(idx);
                  if(this.getState(idx) == 1) {
                     this.setState(idx, 2, 0);
                  }
               }

               this.moveTo(idx, (short)(this.getOffsetY(idx) + radius * cosTable[(this.getKind(idx) + this.getOffsetX(idx)) % 20] / 1000), (short)(this.getTargetX(idx) - radius * sinTable[(this.getKind(idx) + this.getOffsetX(idx)) % 20] / 1000));
            } else if(this.getState(idx) == 2) {
               // State 2 hovers until Charge passes 30, then goes to state 4, which dies after 3
               // phase ticks. State 3 dies after 4.
               this.advanceCharge(idx, true);
               if(this.getCharge(idx) > 30) {
                  this.setState(idx, 4, 0);
               }
            } else if(this.getState(idx) > 2) {
               this.advancePhase(idx, true);
               if(this.getState(idx) == 3 && this.getPhase(idx) == 4 || this.getState(idx) == 4 && this.getPhase(idx) == 3) {
                  this.kill(idx, true);
               }
            }

            // Contact deals 30 damage in states 0-2; in state 2 only on ticks divisible by 5. A
            // hit in state 0 or 1 turns the fireball into fading state 3.
            if(GameHelper.isPlayerTouching(this, idx)) {
               boolean hurts = true;
               if(this.getState(idx) == 2 && this.getTimer(idx) % 5 != 0) {
                  hurts = false;
               }

               if(hurts && this.getState(idx) < 3) {
                  GameCanvas.hero.takeDamage((short)30, (byte)0);
               }

               if(this.getState(idx) == 0) {
                  this.setState(idx, 3, 0);
                  break;
               }

               if(this.getState(idx) == 1) {
                  this.setState(idx, 3, 0);
               }
            }
            break;
         // While the active mission is 12, this effect sends the hero to stage cw at spawn 6.
         case 601:
            if(GameCanvas.windowPanel.bagPanel.getSelectData(4, 0) == 12) {
               GameCanvas.hero.fadingIn = true;
               GameHelper.stageCode = "cw";
               GameCanvas.hero.spawnIndex = 6;
            }

            this.stepAnim(idx, 11);
            break;
         // A straight shot moving 4 pixels per tick by kind: 0 up, 1 down, 2 left and 3 right,
         // with the last two also sinking 1. Its test box is the bottom 15 pixels of its box moved
         // 25 pixels down. It stops on meeting the hero's foot strip (10 damage), on any blocked
         // corner or at tick 20, then sits in state 3 and dies four ticks later.
         case 602:
            this.advanceTimer(idx, true);
            if(this.getState(idx) < 3) {
               switch(this.getKind(idx)) {
               case 0:
                  this.moveTo(idx, this.getX(idx), this.getY(idx) - 4);
                  break;
               case 1:
                  this.moveTo(idx, this.getX(idx), this.getY(idx) + 4);
                  break;
               case 2:
                  this.moveTo(idx, this.getX(idx) - 4, this.getY(idx) + 1);
                  break;
               case 3:
                  this.moveTo(idx, this.getX(idx) + 4, this.getY(idx) + 1);
               }

               int heroX = GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0);
               int heroY = GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) - 15;
               this.heroWidth = GameCanvas.hero.getBoxW(0);
               this.heroHeight = 15;
               int shotX = this.getX(idx) + this.getBoxX(idx);
               int shotY = this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) - 15;
               byte shotW = this.getBoxW(idx);
               shotY += 25;
               if(this.getTimer(idx) != 20 && !GameHelper.rectsOverlap(heroX, heroY, this.heroWidth, this.heroHeight, shotX, shotY, shotW, 15) && !this.isBlocked(shotX, shotY) && !this.isBlocked(shotX + shotW, shotY) && !this.isBlocked(shotX, shotY + 15) && !this.isBlocked(shotX + shotW, shotY + 15)) {
                  break;
               }

               if(GameHelper.rectsOverlap(heroX, heroY, this.heroWidth, this.heroHeight, shotX, shotY, shotW, 15)) {
                  GameCanvas.hero.takeDamage((short)10, (byte)0);
               }

               this.setState(idx, 3, 0);
               this.advanceTimer(idx, false);
               break;
            }

            if(this.getTimer(idx) > 3) {
               this.kill(idx, true);
            }
            break;
         // Variant 0 is a blast at a fixed point. It hurts once, latched by Frame, and dies after
         // 6 ticks. If its kind is nonzero, it first spawns seven variant 1 pieces, passing 0 and
         // then part*3-1. Variant 1 at level 0 spirals out 3 pixels per tick from its spawn point.
         // Other levels orbit 20 pixels above the actor whose index is in text, with the radius
         // growing to 40, for 200 ticks.
         case 603:
            this.advanceTimer(idx, true);
            if(this.getVariant(idx) == 0) {
               if(GameHelper.isPlayerTouching(this, idx) && this.getFrame(idx) == 0) {
                  this.setFrame(idx, (short)1);
                  GameCanvas.hero.takeDamage((short)10, (byte)1);
               }

               if(this.getTimer(idx) > 6) {
                  if(this.getKind(idx) != 0) {
                     for(int part = 0; part < 7; ++part) {
                        if(part != 0) {
                           GameCanvas.bottomList.add(this.getX(idx), this.getY(idx), (short)603, (byte)1, (byte)0, false, "", (byte)(part * 3 - 1), (byte)0);
                        } else {
                           GameCanvas.bottomList.add(this.getX(idx), this.getY(idx), (short)603, (byte)1, (byte)0, false, "", (byte)0, (byte)0);
                        }
                     }
                  }

                  this.kill(idx, true);
               }
               break;
            }

            if(this.getLevel(idx) == 0) {
               this.moveTo(idx, (short)(this.getOffsetY(idx) + this.getTimer(idx) * 3 * cosTable[(this.getTimer(idx) + this.getKind(idx)) % 20] / 1000), (short)(this.getTargetX(idx) - this.getTimer(idx) * 3 * sinTable[(this.getTimer(idx) + this.getKind(idx)) % 20] / 1000));
            } else {
               byte radius;
               if(this.getTimer(idx) < 40) {
                  radius = (byte)this.getTimer(idx);
               } else {
                  radius = 40;
               }

               this.setOffsetX(idx, (short)(this.getOffsetX(idx) + 1));
               // Text holds the parent's index in GameCanvas.actorList, written by boss 731 as
               // String.valueOf(idx). OffsetX advances the angle one 18° step per tick.
               this.moveTo(idx, (short)(GameCanvas.actorList.getX(Integer.parseInt(this.getText(idx))) + radius * cosTable[(this.getKind(idx) + this.getOffsetX(idx)) % 20] / 1000), (short)(GameCanvas.actorList.getY(Integer.parseInt(this.getText(idx))) - 20 - radius * sinTable[(this.getKind(idx) + this.getOffsetX(idx)) % 20] / 1000));
               if(this.getTimer(idx) > 200) {
                  this.kill(idx, true);
                  this.orbCount--;
               }
            }

            // Hero contact deals 10 damage and ends the orb. Spiralling pieces also end on walls.
            // Orbiting pieces lower orbCount when they end.
            if(GameHelper.isPlayerTouching(this, idx) || this.getLevel(idx) == 0 && (this.touchesLeftMid(idx) || this.touchesLeftBottom(idx) || this.touchesRightMid(idx) || this.touchesRightBottom(idx))) {
               if(GameHelper.isPlayerTouching(this, idx)) {
                  GameCanvas.hero.takeDamage((short)10, (byte)1);
               }

               if(this.getLevel(idx) != 0) {
                  this.orbCount--;
               }

               this.kill(idx, true);
            }
            break;
         // A shot moving 3 pixels per tick by kind. It stops after 30 ticks, on the hero (10
         // damage) or on a wall, then dies three ticks later.
         case 604:
            this.advanceTimer(idx, true);
            if(this.getState(idx) < 4) {
               switch(this.getKind(idx)) {
               case 0:
                  this.moveTo(idx, this.getX(idx), this.getY(idx) - 3);
                  break;
               case 1:
                  this.moveTo(idx, this.getX(idx), this.getY(idx) + 3);
                  break;
               case 2:
                  this.moveTo(idx, this.getX(idx) - 3, this.getY(idx));
                  break;
               case 3:
                  this.moveTo(idx, this.getX(idx) + 3, this.getY(idx));
               }

               if(this.getTimer(idx) > 30 || GameHelper.isPlayerTouching(this, idx) || this.touchesLeftMid(idx) || this.touchesLeftBottom(idx) || this.touchesRightMid(idx) || this.touchesRightBottom(idx)) {
                  if(GameHelper.isPlayerTouching(this, idx)) {
                     GameCanvas.hero.takeDamage((short)10, (byte)0);
                  }

                  this.setState(idx, 4, 0);
                  this.advanceTimer(idx, false);
               }
            } else if(this.getTimer(idx) > 2) {
               this.kill(idx, true);
            }
            break;
         // An arrow whose mode follows its kind, while the variant picks the state block (0, 3 or
         // 6). Kinds 2 and 3 share the side state, and setMode mirrors kind 2. It moves 3 pixels
         // per tick and dies on the hero (10 damage) or on a wall.
         case 605: {
            this.setMode(idx, (short)this.getKind(idx));
            int baseState = 0;
            if(this.getVariant(idx) == 0) {
               baseState = 0;
            } else if(this.getVariant(idx) == 1) {
               baseState = 3;
            } else if(this.getVariant(idx) == 2) {
               baseState = 6;
            }

            switch(this.getKind(idx)) {
            case 0:
               if(this.getState(idx) != baseState) {
                  this.setState(idx, baseState, 0);
               }

               this.moveTo(idx, this.getX(idx), this.getY(idx) - 3);
               break;
            case 1:
               if(this.getState(idx) != baseState + 1) {
                  this.setState(idx, baseState + 1, 0);
               }

               this.moveTo(idx, this.getX(idx), this.getY(idx) + 3);
               break;
            case 2:
               if(this.getState(idx) != baseState + 2) {
                  this.setState(idx, baseState + 2, 0);
               }

               this.moveTo(idx, this.getX(idx) - 3, this.getY(idx));
               break;
            case 3:
               if(this.getState(idx) != baseState + 2) {
                  this.setState(idx, baseState + 2, 0);
               }

               this.moveTo(idx, this.getX(idx) + 3, this.getY(idx));
            }

            if(GameHelper.isPlayerTouching(this, idx) || this.touchesLeftMid(idx) || this.touchesLeftBottom(idx) || this.touchesRightMid(idx) || this.touchesRightBottom(idx)) {
               if(GameHelper.isPlayerTouching(this, idx)) {
                  GameCanvas.hero.takeDamage((short)10, (byte)0);
               }

               this.kill(idx, true);
            }
            break;
         }
         // Variant 2 at level 80 circles the point (745, 615) at radius 15 for 40 ticks, with a
         // start angle index picked from its spawn position. Other variant 2 effects roam: every
         // 20 ticks they roll a new direction, they reverse on a wall, and they die after 100
         // ticks.
         case 606:
            this.advanceTimer(idx, true);
            if(this.getVariant(idx) == 2) {
               if(this.getLevel(idx) == 80) {
                  if(this.getTimer(idx) == 1) {
                     if(this.getX(idx) == 732 && this.getY(idx) == 615) {
                        this.setFrame(idx, (short)6);
                     } else if(this.getX(idx) == 766 && this.getY(idx) == 615) {
                        this.setFrame(idx, (short)2);
                     } else {
                        this.setFrame(idx, (short)14);
                     }
                  }

                  if(this.getTimer(idx) > 0) {
                     this.moveTo(idx, (short)(745 + 15 * cosTable[(this.getFrame(idx) + this.getOffsetX(idx)) % 20] / 1000), (short)(615 - 15 * sinTable[(this.getFrame(idx) + this.getOffsetX(idx)) % 20] / 1000));
                     this.setOffsetX(idx, (short)(this.getOffsetX(idx) + 1));
                  }

                  if(this.getTimer(idx) == 40) {
                     this.kill(idx, true);
                  }
               } else {
                  if(this.getTimer(idx) % 20 == 0 || this.getTimer(idx) == 1) {
                     this.setFrame(idx, (short)Math.abs(this.random.nextInt() % 4));
                  }

                  if(this.getFrame(idx) == 0 && (this.touchesLeftMid(idx) || this.touchesRightMid(idx))) {
                     this.setFrame(idx, (short)1);
                  } else if(this.getFrame(idx) == 1 && (this.touchesLeftBottom(idx) || this.touchesRightBottom(idx))) {
                     this.setFrame(idx, (short)0);
                  } else if(this.getFrame(idx) == 2 && (this.touchesLeftMid(idx) || this.touchesLeftBottom(idx))) {
                     this.setFrame(idx, (short)3);
                  } else if(this.getFrame(idx) == 3 && (this.touchesRightMid(idx) || this.touchesRightBottom(idx))) {
                     this.setFrame(idx, (short)2);
                  }

                  if(this.getFrame(idx) == 0) {
                     this.moveTo(idx, this.getX(idx), this.getY(idx) - 3);
                  }

                  if(this.getFrame(idx) == 1) {
                     this.moveTo(idx, this.getX(idx), this.getY(idx) + 3);
                  }

                  if(this.getFrame(idx) == 2) {
                     this.moveTo(idx, this.getX(idx) - 3, this.getY(idx));
                  }

                  if(this.getFrame(idx) == 3) {
                     this.moveTo(idx, this.getX(idx) + 3, this.getY(idx));
                  }

                  if(this.getTimer(idx) > 100) {
                     this.kill(idx, true);
                  }
               }
            } else if(this.getVariant(idx) == 0) {
               if(this.getTimer(idx) == 1) {
                  this.setFrame(idx, (short)(100 + Math.abs(this.random.nextInt() % 30)));
               }

               if(this.getState(idx) == 0) {
                  this.moveTo(idx, this.getX(idx) - 6, this.getY(idx) + 6);
               }

               if(this.getY(idx) - this.getTargetX(idx) > this.getFrame(idx) && this.getState(idx) == 0) {
                  this.setState(idx, 1, 0);
               }

               if(this.getState(idx) == 1) {
                  this.advancePhase(idx, true);
               }

               if(this.getPhase(idx) > 10) {
                  this.kill(idx, true);
               }
            } else if(this.getVariant(idx) == 1) {
               if(this.getTimer(idx) < 10) {
                  if(this.getKind(idx) == 0) {
                     this.moveTo(idx, this.getX(idx) + 3, this.getY(idx) - 6);
                  }

                  if(this.getKind(idx) == 1) {
                     this.moveTo(idx, this.getX(idx) - 3, this.getY(idx) - 6);
                  }
               } else if(this.getTimer(idx) < 20) {
                  if(this.getKind(idx) == 0) {
                     this.moveTo(idx, this.getX(idx) - 2, this.getY(idx) - 6);
                  }

                  if(this.getKind(idx) == 1) {
                     this.moveTo(idx, this.getX(idx) + 2, this.getY(idx) - 6);
                  }
               } else {
                  if(this.getTimer(idx) == 20) {
                     this.setOffsetY(idx, (short)GameCanvas.hero.getX(0));
                     this.setTargetX(idx, (short)GameCanvas.hero.getY(0));
                     if(this.getX(idx) > this.getOffsetY(idx)) {
                        this.setOffsetX(idx, (short)-6);
                     } else {
                        this.setOffsetX(idx, (short)6);
                     }

                     if(this.getY(idx) > this.getTargetX(idx)) {
                        this.setAimX(idx, (short)-6);
                     } else {
                        this.setAimX(idx, (short)6);
                     }

                     int distX = Math.abs(this.getX(idx) - this.getOffsetY(idx));
                     int distY = Math.abs(this.getY(idx) - this.getTargetX(idx));
                     int stepsX = distX / 6;
                     int stepsY = distY / 6;
                     if(stepsX < stepsY) {
                        if(this.getOffsetX(idx) > 0) {
                           this.setOffsetX(idx, (short)(distX / stepsY));
                        } else {
                           this.setOffsetX(idx, (short)(-distX / stepsY));
                        }
                     } else if(this.getAimX(idx) > 0) {
                        this.setAimX(idx, (short)(distY / stepsX));
                     } else {
                        this.setAimX(idx, (short)(-distY / stepsX));
                     }
                  }

                  this.moveTo(idx, this.getX(idx) + this.getOffsetX(idx), this.getY(idx) + this.getAimX(idx));
               }
            }

            // Contact deals 85 (variants 0 and 1) or 80 and ends the effect. Aimed variant 1
            // effects also end once they leave the screen.
            if(GameHelper.isPlayerTouching(this, idx)) {
               if(this.getVariant(idx) == 0) {
                  GameCanvas.hero.takeDamage((short)85, (byte)2);
               } else if(this.getVariant(idx) == 1) {
                  GameCanvas.hero.takeDamage((short)85, (byte)1);
               } else {
                  GameCanvas.hero.takeDamage((short)80, (byte)0);
               }

               this.kill(idx, true);
            }

            if(this.getVariant(idx) == 1 && (this.getX(idx) < 0 || this.getY(idx) < 0 || this.getX(idx) - TileMap.getOffsetX() > GameHelper.screenWidth || this.getY(idx) - TileMap.getOffsetY() > GameHelper.screenHeight)) {
               this.kill(idx, true);
            }
            break;
         // Kind 0 is an 8-tick effect that ends before the damage check. Kind 2 moves 15 pixels in
         // its level's direction each time its frame index reaches 5 and dies on a wall. Other
         // kinds last 6 ticks. Every kind except 0 hurts the hero for 65 once, latched by Anim.
         case 607:
            if(this.getKind(idx) == 0) {
               this.stepAnim(idx, 7);
               break;
            }

            if(this.getKind(idx) == 2) {
               if(this.getState(idx) != 1) {
                  this.setState(idx, 1, 0);
               }

               if(this.getFrameIndex(idx) == 5) {
                  if(this.getLevel(idx) == 0) {
                     this.moveTo(idx, this.getX(idx), this.getY(idx) - 15);
                  } else if(this.getLevel(idx) == 1) {
                     this.moveTo(idx, this.getX(idx), this.getY(idx) + 15);
                  } else if(this.getLevel(idx) == 2) {
                     this.moveTo(idx, this.getX(idx) - 15, this.getY(idx));
                  }

                  if(this.getLevel(idx) == 3) {
                     this.moveTo(idx, this.getX(idx) + 15, this.getY(idx));
                  }

                  if(this.touchesLeftMid(idx) || this.touchesLeftBottom(idx) || this.touchesRightMid(idx) || this.touchesRightBottom(idx)) {
                     this.kill(idx, true);
                  }
               }

               this.stepAnim(idx, 8);
            } else {
               this.stepAnim(idx, 5);
            }

            if(GameHelper.isPlayerTouching(this, idx) && this.getAnim(idx) == 0) {
               this.advanceAnim(idx, true);
               GameCanvas.hero.takeDamage((short)65, (byte)0);
            }
            break;
         // Melee monsters share runState with leash range 80, contact range 15 and pattern 0.
         case 701:
            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         case 705:
            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         case 706:
            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         // Shooters. In the attack action they fire one 602 on tick 5, from a point offset by
         // facing (12 pixels to the side for modes 2 and 3), and keep blocking the hero. Otherwise
         // the timer resets and runState runs pattern 1 with leash range 130.
         case 707:
            if(this.getDirectionIndex(idx) == 2) {
               this.advanceTimer(idx, true);
               if(this.getTimer(idx) == 5) {
                  if(this.getMode(idx) == 0) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 30, (short)602, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 1) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 25, (short)602, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 2) {
                     GameCanvas.bottomList.add(this.getX(idx) - 12, this.getY(idx) - 29, (short)602, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 3) {
                     GameCanvas.bottomList.add(this.getX(idx) + 12, this.getY(idx) - 29, (short)602, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  }
               }

               this.touchHero(idx, 15);
               break;
            }

            this.advanceTimer(idx, false);
            this.runState(idx, 130, 15, 60, 30, 1);
            break;
         case 708:
            if(this.getDirectionIndex(idx) == 2) {
               this.advanceTimer(idx, true);
               if(this.getTimer(idx) == 5) {
                  if(this.getMode(idx) == 0) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 30, (short)604, (byte)GameCanvas.windowPanel.randomInt(4), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 1) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 25, (short)604, (byte)GameCanvas.windowPanel.randomInt(4), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 2) {
                     GameCanvas.bottomList.add(this.getX(idx) - 14, this.getY(idx) - 24, (short)604, (byte)GameCanvas.windowPanel.randomInt(4), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 3) {
                     GameCanvas.bottomList.add(this.getX(idx) + 14, this.getY(idx) - 24, (short)604, (byte)GameCanvas.windowPanel.randomInt(4), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  }
               }

               this.touchHero(idx, 15);
               break;
            }

            this.advanceTimer(idx, false);
            this.runState(idx, 130, 15, 60, 30, 1);
            break;
         case 709:
            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         case 710:
            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         case 713:
            if(this.getDirectionIndex(idx) == 2) {
               this.advanceTimer(idx, true);
               if(this.getTimer(idx) == 2) {
                  if(this.getMode(idx) == 0) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 30, (short)605, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 1) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 25, (short)605, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 2) {
                     GameCanvas.bottomList.add(this.getX(idx) - 10, this.getY(idx) - 15, (short)605, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  } else if(this.getMode(idx) == 3) {
                     GameCanvas.bottomList.add(this.getX(idx) + 10, this.getY(idx) - 15, (short)605, this.getVariant(idx), (byte)0, false, "", (byte)this.getMode(idx), (byte)0);
                  }
               }

               this.touchHero(idx, 15);
               break;
            }

            this.advanceTimer(idx, false);
            this.runState(idx, 130, 15, 60, 30, 1);
            break;
         // On ap3519 these monsters run runState with the wider 200 and 300 ranges.
         case 714:
            if(GameHelper.stageCode.equals("ap3519")) {
               this.runState(idx, 200, 15, 300, 300, 0);
            }

            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         case 715:
            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         case 720:
            if(this.getDirectionIndex(idx) == 2) {
               this.advanceTimer(idx, true);
               if(this.getTimer(idx) == 11) {
                  // Slot 15 (Hits) is used raw here as the stored hero x, and it is cleared with
                  // AimX after the shot. The blast lands where the hero stood 10 ticks earlier.
                  GameCanvas.bottomList.add(this.slot(idx)[15], this.getAimX(idx), (short)603, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                  this.setAimX(idx, (short)0);
                  this.slot(idx)[15] = 0;
               } else if(this.getTimer(idx) == 1) {
                  this.slot(idx)[15] = (short)GameCanvas.hero.getX(0);
                  this.setAimX(idx, (short)GameCanvas.hero.getY(0));
               }

               this.touchHero(idx, 15);
               break;
            }

            this.advanceTimer(idx, false);
            if(GameHelper.stageCode.equals("ap3519")) {
               this.runState(idx, 200, 15, 300, 300, 0);
            }

            this.runState(idx, 130, 15, 60, 30, 1);
            break;
         // The ap3519 intro script is queued once through bossIntro.
         case 721:
            if(GameHelper.stageCode.equals("ap3519") && this.getLevel(idx) == 0 && this.bossIntro == 0) {
               this.bossIntro = 1;
               GameCanvas.scriptController.scriptEngine.queueScriptByName("nq1");
            }

            if(GameHelper.stageCode.equals("ap3519")) {
               this.runState(idx, 200, 15, 300, 300, 0);
               break;
            }

            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         case 727:
            this.runState(idx, 80, 15, 20, 15, 0);
            break;
         // Before progress 4, boss 730 is a scripted figure. It holds state 5 until the hero
         // enters the zone with x 206-239 and y below 220, which queues script "3" once. In state
         // 3 it drops fireballs to the left of, right of and below the hero at ticks 16, 20 and
         // 24.
         case 730:
            if(GameCanvas.hero.progress < 4) {
               if(this.getPhase(idx) == 0) {
                  this.setState(idx, 5, 0);
               }

               if(GameCanvas.hero.getX(0) > 205 && GameCanvas.hero.getX(0) < 240 && GameCanvas.hero.getY(0) < 220) {
                  this.advancePhase(idx, true);
                  if(this.getPhase(idx) == 1) {
                     GameCanvas.scriptController.scriptEngine.queueScriptByName("3");
                  }
               }

               if(this.getState(idx) == 3) {
                  this.advanceTimer(idx, true);
                  if(this.getTimer(idx) == 16) {
                     GameCanvas.overlayList.add(GameCanvas.hero.getX(0) - 30, GameCanvas.hero.getY(0), (short)600, (byte)1, (byte)2, false, "", (byte)-1, (byte)-1);
                  }

                  if(this.getTimer(idx) == 20) {
                     GameCanvas.overlayList.add(GameCanvas.hero.getX(0) + 30, GameCanvas.hero.getY(0), (short)600, (byte)1, (byte)2, false, "", (byte)-1, (byte)-1);
                  }

                  if(this.getTimer(idx) == 24) {
                     GameCanvas.overlayList.add(GameCanvas.hero.getX(0), GameCanvas.hero.getY(0) + 50, (short)600, (byte)1, (byte)2, false, "", (byte)-1, (byte)-1);
                     return;
                  }
               }

               return;
            }

            // From progress 4, the first time the boss is fully on screen it announces itself and
            // puts the hero in action 12. Frame latches so this happens once.
            if(this.getX(idx) - TileMap.getOffsetX() > 0 && this.getX(idx) - TileMap.getOffsetX() < GameHelper.screenWidth && this.getY(idx) - TileMap.getOffsetY() > 0 && this.getY(idx) - TileMap.getOffsetY() < GameHelper.screenHeight && this.getFrame(idx) == 0 && this.getLevel(idx) == 0) {
               this.setFrame(idx, (short)1);
               GameCanvas.messageBox.show(GameHelper.texts[103], (byte)0, (byte)-1);
               GameCanvas.messageBox.iconIndex = 15;
               GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(12), 0);
               return;
            }

            // Combat cycle. Every 80 ticks a nextInt() % 2 test picks state 1, which fires five
            // fireballs on the fourth tick of the cycle, or state 3, which marks the hero with an
            // id 155 on phases 16, 24, 32, 40 and 48. From tick 500 to 650 it rests in state 4 and
            // may reach 5, where hits cost Hp. Elsewhere takeHeroHit gets applyDamage false, so
            // hits show 0.
            if(!GameCanvas.messageBox.visible && (this.getFrame(idx) != 0 || this.getLevel(idx) != 0)) {
               this.advanceTimer(idx, true);
               if(this.getTimer(idx) >= 500 && (this.getState(idx) == 0 || this.getState(idx) >= 4)) {
                  if(this.getState(idx) == 0) {
                     this.setState(idx, 4, 0);
                  }

                  if(this.getTimer(idx) > 650) {
                     this.advanceTimer(idx, false);
                     this.setState(idx, 0, 0);
                  }

                  if(this.getState(idx) == 5) {
                     this.takeHeroHit(idx, false, true);
                  }
               } else {
                  if(this.getTimer(idx) % 80 == 0) {
                     if(this.random.nextInt() % 2 == 0) {
                        this.setState(idx, 1, 0);
                     } else {
                        this.setState(idx, 3, 0);
                     }
                  }

                  if(this.getState(idx) == 1 && this.getTimer(idx) % 80 == 4) {
                     for(int shot = 0; shot < 5; ++shot) {
                        GameCanvas.overlayList.add(this.getX(idx) + 14, this.getY(idx) - 61, (short)600, (byte)0, (byte)0, false, "", (byte)(shot * 4), (byte)0);
                     }
                  } else if(this.getState(idx) == 3) {
                     this.advancePhase(idx, true);
                     if(this.random.nextInt() % 2 == 0 && this.getPhase(idx) == 1) {
                        this.setAimX(idx, (short)1);
                     }

                     if(this.getPhase(idx) == 16 || this.getPhase(idx) == 24 || this.getPhase(idx) == 32 || this.getPhase(idx) == 40 || this.getPhase(idx) == 48) {
                        GameCanvas.dropList.add(GameCanvas.hero.getX(0), GameCanvas.hero.getY(0), (short)155, (byte)2, (byte)0, false, "", (byte)1, (byte)0);
                     }
                  } else {
                     this.advancePhase(idx, false);
                  }

                  this.takeHeroHit(idx, false, false);
               }

               this.touchHero(idx, 15);
               break;
            }

            return;
         // Boss 731 queues its intro script once when it is 50 pixels inside the screen. In the
         // attack action, tick 1 stores the hero's position and tick 11 rolls 0-2. Roll 0 drops a
         // 603 blast there. Rolls 1 and 2 release four orbiting 603s, and roll 1 resets orbCount
         // to 4 when it is empty. Otherwise it hunts through updateHound.
         case 731: {
            int bossX = this.getX(idx);
            int bossY = this.getY(idx);
            if(this.getLevel(idx) == 0 && this.bossIntro == 0 && bossX - TileMap.getOffsetX() > 50 && bossX - TileMap.getOffsetX() < GameHelper.screenWidth - 50 && bossY - TileMap.getOffsetY() > 50 && bossY - TileMap.getOffsetY() < GameHelper.screenHeight - 50) {
               if(GameHelper.stageCode.equals("ap2619")) {
                  GameCanvas.scriptController.scriptEngine.queueScriptByName("wy1");
               } else if(GameHelper.stageCode.equals("as1519")) {
                  GameCanvas.scriptController.scriptEngine.queueScriptByName("wy3");
               }

               this.bossIntro = 1;
            }

            if(this.getDirectionIndex(idx) == 2) {
               this.advanceTimer(idx, true);
               if(this.getTimer(idx) == 11) {
                  int roll;
                  if((roll = Math.abs(this.random.nextInt() % 3)) == 0) {
                     GameCanvas.bottomList.add(this.slot(idx)[15], this.getAimX(idx), (short)603, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                  } else {
                     for(int orb = 0; orb < 4; ++orb) {
                        // orb*5-1 gives -1, 4, 9 and 14, five 18° steps apart, so the four orbs
                        // start 90° apart.
                        GameCanvas.bottomList.add(this.getX(idx), this.getY(idx), (short)603, (byte)1, (byte)0, false, String.valueOf(idx), (byte)(orb * 5 - 1), (byte)0);
                     }

                     if(roll == 1 && this.orbCount <= 0) {
                        this.orbCount = 4;
                     }
                  }

                  this.setAimX(idx, (short)0);
                  this.slot(idx)[15] = 0;
               } else if(this.getTimer(idx) == 1) {
                  this.slot(idx)[15] = (short)GameCanvas.hero.getX(0);
                  this.setAimX(idx, (short)GameCanvas.hero.getY(0));
               }

               this.touchHero(idx, 15);
            } else {
               this.advanceTimer(idx, false);
               if(this.getDirectionIndex(idx) == 0 || this.getDirectionIndex(idx) == 1) {
                  if(this.getSub(idx) == 0) {
                     this.updateHound(idx, 300);
                  } else {
                     this.advanceSub(idx, true);
                     this.updateHound(idx, 300);
                     if(this.getSub(idx) > 100) {
                        this.advanceSub(idx, false);
                     }
                  }

                  this.checkRangedAttack(idx, 30, 100);
                  this.touchHero(idx, 15);
                  // The hero counts as left when their right edge is more than 5 pixels left of
                  // the boss's left edge; right, above and below are then tried in turn. For
                  // example, a hero box spanning 100-120 against a boss left edge at 130 gives 115
                  // < 130, so mode 2.
                  if(this.getFrame(idx) != 0) {
                     this.updateCollision(idx, true, 15, 300);
                     if(this.heroLeft + this.heroWidth - 5 < this.npcLeft) {
                        this.setMode(idx, (short)2);
                     } else if(this.heroLeft > this.npcLeft + this.npcWidth - 5) {
                        this.setMode(idx, (short)3);
                     } else if(this.heroTop + this.heroHeight - 5 < this.npcTop) {
                        this.setMode(idx, (short)0);
                     } else if(this.heroTop > this.npcTop + this.npcHeight - 5) {
                        this.setMode(idx, (short)1);
                     }

                     this.setState(idx, this.pickAnimFrame(idx, 2), 0);
                     this.setFrame(idx, (short)0);
                  }
               }
            }

            this.takeHeroHit(idx, false, true);
            this.snapOutOfWalls(idx);
            break;
         }
         // Boss 732. A nonzero Timer marks a burst: in the attack action it fires a 607 every 14
         // ticks at a hero position refreshed every 7 ticks, and before tick 50 the next state
         // stays the attack. Outside actions 2 and 4 it hunts through updateHound. On an attack
         // request it faces the hero and stabs when within 20. When the timer is 0 or past 500 and
         // the hero is beyond 50, it starts a new burst instead.
         case 732: {
            int bossX = this.getX(idx);
            int bossY = this.getY(idx);
            if(this.getLevel(idx) == 0 && this.bossIntro == 0 && bossX - TileMap.getOffsetX() > 50 && bossX - TileMap.getOffsetX() < GameHelper.screenWidth - 50 && bossY - TileMap.getOffsetY() > 50 && bossY - TileMap.getOffsetY() < GameHelper.screenHeight - 50) {
               GameCanvas.scriptController.scriptEngine.queueScriptByName("hyl1");
               this.bossIntro = 1;
            }

            if(this.getTimer(idx) > 0) {
               this.advanceTimer(idx, true);
               if(this.getTimer(idx) < 50 && this.getDirectionIndex(idx) == 2) {
                  this.setNextState(idx, this.pickAnimFrame(idx, 2));
               }

               if(this.getDirectionIndex(idx) == 2) {
                  if(this.getTimer(idx) % 14 == 0) {
                     GameCanvas.bottomList.add(this.slot(idx)[15], this.getAimX(idx), (short)607, (byte)0, (byte)0, false, "", (byte)1, (byte)0);
                  }

                  if(this.getTimer(idx) % 7 == 0) {
                     this.slot(idx)[15] = (short)GameCanvas.hero.getX(0);
                     this.setAimX(idx, (short)GameCanvas.hero.getY(0));
                  }
               }
            }

            if(this.getDirectionIndex(idx) != 2 && this.getDirectionIndex(idx) != 4) {
               this.setFrame(idx, (short)0);
               this.advanceSub(idx, true);
               if(this.getDirectionIndex(idx) == 0 || this.getDirectionIndex(idx) == 1) {
                  if(this.getSub(idx) == 0) {
                     this.updateHound(idx, 15);
                  } else {
                     this.updateHound(idx, 15);
                     if(this.getSub(idx) > 100) {
                        this.advanceSub(idx, false);
                     }
                  }

                  this.checkRangedAttack(idx, 30, 100);
                  this.touchHero(idx, 15);
                  if(this.getFrame(idx) == 1) {
                     this.updateCollision(idx, true, 15, 300);
                     if(this.heroLeft + this.heroWidth - 5 < this.npcLeft) {
                        this.setMode(idx, (short)2);
                     } else if(this.heroLeft > this.npcLeft + this.npcWidth - 5) {
                        this.setMode(idx, (short)3);
                     } else if(this.heroTop + this.heroHeight - 5 < this.npcTop) {
                        this.setMode(idx, (short)0);
                     } else if(this.heroTop > this.npcTop + this.npcHeight - 5) {
                        this.setMode(idx, (short)1);
                     }

                     if(this.getTimer(idx) <= 500 && this.getTimer(idx) != 0 || this.isInHeroRange(idx, 50)) {
                        if(this.isInHeroRange(idx, 20)) {
                           if(this.random.nextInt() % 2 == 0) {
                              this.setState(idx, this.pickAnimFrame(idx, 2), 0);
                           }

                           this.setState(idx, this.pickAnimFrame(idx, 4), 0);
                        } else {
                           this.setFrame(idx, (short)0);
                        }
                     } else {
                        this.setState(idx, this.pickAnimFrame(idx, 2), 0);
                        // Resetting and then advancing leaves the timer at 1, which starts a
                        // burst.
                        this.advanceTimer(idx, false);
                        this.advanceTimer(idx, true);
                     }
                  }
               }
            } else {
               // Outside a burst (Timer 0), Frame counts the attack's ticks. At 9 a 607 is
               // launched in the facing direction unless the hero is within 20.
               this.setFrame(idx, (short)(this.getFrame(idx) + 1));
               if(this.getTimer(idx) == 0 && this.getDirectionIndex(idx) == 2 && !this.isInHeroRange(idx, 20) && this.getFrame(idx) == 9) {
                  if(this.getMode(idx) == 0) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 20, (short)607, (byte)0, (byte)0, false, "", (byte)2, (byte)this.getMode(idx));
                  } else if(this.getMode(idx) == 1) {
                     GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) + 10, (short)607, (byte)0, (byte)0, false, "", (byte)2, (byte)this.getMode(idx));
                  } else if(this.getMode(idx) == 2) {
                     GameCanvas.bottomList.add(this.getX(idx) - 20, this.getY(idx), (short)607, (byte)0, (byte)0, false, "", (byte)2, (byte)this.getMode(idx));
                  } else if(this.getMode(idx) == 3) {
                     GameCanvas.bottomList.add(this.getX(idx) + 20, this.getY(idx), (short)607, (byte)0, (byte)0, false, "", (byte)2, (byte)this.getMode(idx));
                  }
               }

               this.touchHero(idx, 15);
            }

            this.takeHeroHit(idx, false, true);
            this.npcAttackHero(idx);
            this.snapOutOfWalls(idx);
            break;
         }
         // Boss 733 waits while a message box is open, with Timer creeping up to 50. bossIntro
         // then counts to 20, and the fight starts once it passes 10. State 2 turns into 4 at tick
         // 52. On tick 66, state 4 jumps to one of four spots and spawns three 606s at fixed
         // points. Past tick 90 in state 2 it picks state 6, a 606 near the hero every 2 ticks, or
         // state 7, two 606s at itself every 10 ticks.
         case 733: {
            int bossX = this.getX(idx);
            int bossY = this.getY(idx);
            if(this.getLevel(idx) == 0 && this.bossIntro == 0 && bossX - TileMap.getOffsetX() > 50 && bossX - TileMap.getOffsetX() < GameHelper.screenWidth - 50 && bossY - TileMap.getOffsetY() > 50 && bossY - TileMap.getOffsetY() < GameHelper.screenHeight - 50) {
               GameCanvas.scriptController.scriptEngine.queueScriptByName("mlx1");
               this.bossIntro = 1;
            }

            if(GameCanvas.messageBox.visible) {
               if(this.getTimer(idx) < 50) {
                  this.advanceTimer(idx, true);
               }

               return;
            }

            if(this.bossIntro < 20) {
               ++this.bossIntro;
            }

            if(this.getState(idx) == 0 && this.bossIntro > 10) {
               this.setState(idx, 1, 0);
            }

            this.advanceTimer(idx, true);
            if(this.getState(idx) > 1) {
               if(this.getTimer(idx) > 50) {
                  if(this.getState(idx) == 2 && this.getTimer(idx) == 52) {
                     this.setState(idx, 4, 0);
                     this.setNextState(idx, (byte)3);
                  } else if(this.getState(idx) == 4 && this.getTimer(idx) == 66) {
                     // Frame is the current spot index. Adding nextInt() % 3 + 1 moves it by -1 to
                     // 3, and the two checks wrap it into 0-3. For example, Frame 3 plus 3 gives
                     // 6, wrapped to 2; Frame 0 minus 1 gives 3.
                     this.setFrame(idx, (short)(this.getFrame(idx) + this.random.nextInt() % 3 + 1));
                     if(this.getFrame(idx) < 0) {
                        this.setFrame(idx, (short)(this.getFrame(idx) + 4));
                     }

                     if(this.getFrame(idx) > 3) {
                        this.setFrame(idx, (short)(this.getFrame(idx) - 4));
                     }

                     GameCanvas.overlayList.add(188, 112, (short)606, (byte)2, (byte)0, false, "", (byte)0, (byte)0);
                     GameCanvas.overlayList.add(115, 203, (short)606, (byte)2, (byte)0, false, "", (byte)0, (byte)0);
                     GameCanvas.overlayList.add(244, 205, (short)606, (byte)2, (byte)0, false, "", (byte)0, (byte)0);
                     switch(this.getFrame(idx)) {
                     case 0:
                        this.moveTo(idx, 114, 125);
                        break;
                     case 1:
                        this.moveTo(idx, 260, 125);
                        break;
                     case 2:
                        this.moveTo(idx, 260, 276);
                        break;
                     case 3:
                        this.moveTo(idx, 114, 276);
                     }
                  } else if(this.getTimer(idx) > 90 && this.getState(idx) == 2) {
                     this.setOffsetX(idx, (short)Math.abs(this.random.nextInt() % 2));
                     this.advanceTimer(idx, false);
                     switch(this.getOffsetX(idx)) {
                     case 0:
                        this.setState(idx, 6, 0);
                        break;
                     case 1:
                        this.setState(idx, 7, 0);
                     }
                  }
               }

               switch(this.getState(idx)) {
               case 6:
                  if(this.getTimer(idx) % 2 == 0) {
                     GameCanvas.overlayList.add(GameCanvas.hero.getX(0) + 50 + this.random.nextInt() % 30, GameCanvas.hero.getY(0) - 100, (short)606, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                  }
                  break;
               case 7:
                  if(this.getTimer(idx) % 10 == 0) {
                     GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)606, (byte)1, (byte)0, false, "", (byte)1, (byte)0);
                     GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)606, (byte)1, (byte)0, false, "", (byte)0, (byte)0);
                  }
               }
            }

            // 733 can be hurt only in states 2, 5, 6 and 7.
            if(this.getState(idx) != 2 && this.getState(idx) != 5 && this.getState(idx) != 6 && this.getState(idx) != 7) {
               break;
            }

            this.takeHeroHit(idx, false, true);
            break;
         }
         }

         // Movement waits while a message box, window page or menu is open, or while the game
         // state is 2.
         if(GameCanvas.messageBox.visible || GameCanvas.windowPanel.currentPage != -1 || GameCanvas.gameState == 2 || GameCanvas.windowPanel.menuState != -1) {
            return;
         }

         this.applyStep(idx);
      } catch (Exception ex) {
         System.out.println("NPCMOVE:" + ex.toString());
         ex.printStackTrace();
      }

   }

   /**
    * For 733 in state 4 only. It picks one of four fixed points and moves off the index equal to
    * Frame: 3 becomes 2, 0 becomes 1, and others shift one step either way. It then sets state 3
    * as the next state and jumps there.
    */
   public final void jumpToRandomCorner(int idx) {
      if(this.getId(idx) == 733 && this.getState(idx) == 4) {
         short[][] corners;
         (corners = new short[4][2])[0][0] = 50;
         corners[0][1] = 150;
         corners[1][0] = 150;
         corners[1][1] = 50;
         corners[2][0] = 300;
         corners[2][1] = 150;
         corners[3][0] = 150;
         corners[3][1] = 300;
         int corner = Math.abs(this.random.nextInt() % 4);
         if(this.getFrame(idx) == corner && corner == 3) {
            corner = 2;
         } else if(this.getFrame(idx) == corner && corner == 0) {
            corner = 1;
         } else if(this.getFrame(idx) == corner) {
            if(this.random.nextInt() % 2 == 0) {
               --corner;
            } else {
               ++corner;
            }
         }

         this.setNextState(idx, (byte)3);
         this.moveTo(idx, corners[corner][0], corners[corner][1]);
      }

   }

   /**
    * At tick 0, Frame picks one of three state orders. On ticks 2 and 5 (tick % 3 == 2) the
    * entries order[0] and order[1] set the state, and value 0 also hides the spark. It dies when
    * the timer passes 7.
    */
   public final void playHitSpark(int idx) {
      try {
         byte[] order = new byte[3];
         if(this.getTimer(idx) == 0) {
            this.setFrame(idx, (short)Math.abs(this.random.nextInt() % 3));
         }

         switch(this.getFrame(idx)) {
         case 0:
            order[0] = 0;
            order[1] = 1;
            order[2] = 2;
            break;
         case 1:
            order[0] = 1;
            order[1] = 0;
            order[2] = 2;
            break;
         case 2:
            order[0] = 2;
            order[1] = 0;
            order[2] = 1;
         }

         if(this.getTimer(idx) % 3 == 2) {
            if(order[this.getTimer(idx) / 3] == 0) {
               this.setState(idx, 0, 0);
               this.setVisible(idx, false);
            } else if(order[this.getTimer(idx) / 3] == 1) {
               this.setState(idx, 1, 0);
            } else if(order[this.getTimer(idx) / 3] == 2) {
               this.setState(idx, 4, 0);
            }
         }

         this.advanceTimer(idx, true);
         if(this.getTimer(idx) > 7) {
            this.kill(idx, true);
         }
      } catch (Exception ex) {
         System.out.println("DaJiTeXiao=" + ex.toString());
      }

   }

   /**
    * An effect using this lasts limit + 1 ticks: Step runs from 1 and the effect is killed once
    * Step exceeds limit, so limit 4 gives 5 ticks.
    */
   public final void stepAnim(int idx, int limit) {
      this.bumpStep(idx);
      if(this.getStep(idx) > limit) {
         this.kill(idx, true);
      }

   }

   /**
    * Wandering within range of the spawn point. Phase advances on every call and sets the rhythm.
    * The rest runs only for actions 0 and 1, and for ids below 50 also action 2.
    */
   public final void wanderNearHome(int idx, int range) {
      this.advancePhase(idx, true);
      if(this.getDirectionIndex(idx) != 0 && this.getDirectionIndex(idx) != 1 && (this.getId(idx) >= 50 || this.getDirectionIndex(idx) != 2)) {
         return;
      }

      // For NPCs below 50 that are the hero's target, OffsetX counts ticks. For 30 ticks they
      // stand, then every 10 ticks they turn at random and walk. While a message box is open
      // OffsetX is pinned at 1; ids 21-23 take their action 2 pose and others stand. Non-target
      // NPCs reset OffsetX, so the count restarts.
      if(this.getId(idx) < 50) {
         if(idx == GameCanvas.hero.targetActor) {
            this.setOffsetX(idx, (short)(this.getOffsetX(idx) + 1));
            if(!GameCanvas.messageBox.visible) {
               if(this.getOffsetX(idx) < 30 && this.getDirectionIndex(idx) != 0) {
                  this.setState(idx, this.pickAnimFrame(idx, 0), 0);
                  return;
               }

               if(this.getOffsetX(idx) > 30 && this.getOffsetX(idx) % 10 == 0) {
                  this.setMode(idx, (short)Math.abs(this.random.nextInt() % 4));
                  this.setState(idx, this.pickAnimFrame(idx, 1), 0);
                  return;
               }
            } else if(GameCanvas.messageBox.visible) {
               this.setOffsetX(idx, (short)1);
               if(this.getId(idx) != 21 && this.getId(idx) != 22 && this.getId(idx) != 23) {
                  if(this.getDirectionIndex(idx) != 0) {
                     this.setState(idx, this.pickAnimFrame(idx, 0), 0);
                  }
               } else if(this.getOffsetX(idx) < 30 && this.getDirectionIndex(idx) != 2) {
                  this.setState(idx, this.pickAnimFrame(idx, 2), 0);
                  return;
               }
            }

            return;
         }

         this.setOffsetX(idx, (short)0);
      }

      boolean changed = false;
      // Inside the leash, a new direction is picked when Phase is a multiple of 30 while walking
      // or of 10 while standing. For ids at or below 700 this happens only when OffsetX is 0 or at
      // least 30.
      this.updateCollision(idx, true, 15, range);
      if(this.tooFarLeft == -1 && this.tooFarRight == -1 && this.tooFarUp == -1 && this.tooFarDown == -1) {
         if((this.getOffsetX(idx) >= 30 || this.getOffsetX(idx) == 0 || this.getId(idx) > 700) && (this.getPhase(idx) % 30 == 0 && this.getDirectionIndex(idx) == 1 || this.getPhase(idx) % 10 == 0 && this.getDirectionIndex(idx) == 0)) {
            this.setMode(idx, (short)this.pickDirection(idx, 15, false));
            changed = true;
         }
      } else {
         // Outside the leash, Hits counts frames. After 10 frames the actor turns back: a sideways
         // overreach turns to the opposite side if it is free, and a vertical one does the same
         // vertically. Failing that, any free side is tried. Hits then resets.
         this.advanceHits(idx, true);
         if(this.getHits(idx) > 10) {
            if(this.tooFarLeft == -1 && this.tooFarRight == -1) {
               if(this.tooFarUp != -1 || this.tooFarDown != -1) {
                  if(this.tooFarUp != -1 && this.downFree != -1 && this.getMode(idx) != 1) {
                     this.setMode(idx, (short)1);
                     changed = true;
                  } else if(this.tooFarDown != -1 && this.upFree != -1 && this.getMode(idx) != 0) {
                     this.setMode(idx, (short)0);
                     changed = true;
                  } else if(this.leftFree != -1 && this.getMode(idx) != 2) {
                     this.setMode(idx, (short)2);
                     changed = true;
                  } else if(this.rightFree != -1 && this.getMode(idx) != 3) {
                     this.setMode(idx, (short)3);
                     changed = true;
                  }
               }
            } else if(this.tooFarLeft != -1 && this.rightFree != -1 && this.getMode(idx) != 3) {
               this.setMode(idx, (short)3);
               changed = true;
            } else if(this.tooFarRight != -1 && this.leftFree != -1 && this.getMode(idx) != 2) {
               this.setMode(idx, (short)2);
               changed = true;
            } else if(this.upFree != -1 && this.getMode(idx) != 0) {
               this.setMode(idx, (short)0);
               changed = true;
            } else if(this.downFree != -1 && this.getMode(idx) != 1) {
               this.setMode(idx, (short)1);
               changed = true;
            }

            this.advanceHits(idx, false);
         }
      }

      // A facing into a blocked side is replaced at once.
      if(this.getMode(idx) == 0 && this.upFree == -1 || this.getMode(idx) == 1 && this.downFree == -1 || this.getMode(idx) == 2 && this.leftFree == -1 || this.getMode(idx) == 3 && this.rightFree == -1) {
         this.setMode(idx, (short)this.pickDirection(idx, 15, false));
         changed = true;
      }

      // pickDirection overwrites the scratch flags with a range-0 probe, so only the free flags
      // stay meaningful from here on. After a change or a wall snap the direction is picked again.
      // A walking actor then usually, when nextInt() % 4 is not 0, faces mode 1 and stands;
      // otherwise it walks in the new direction.
      boolean snapped = this.snapOutOfWalls(idx);
      if(changed || snapped) {
         this.setMode(idx, (short)this.pickDirection(idx, 15, false));
         if(this.random.nextInt() % 4 != 0 && this.getDirectionIndex(idx) == 1) {
            this.setMode(idx, (short)1);
            this.setState(idx, this.pickAnimFrame(idx, 0), 0);
            return;
         }

         this.setState(idx, this.pickAnimFrame(idx, 1), 0);
      }

   }

   /**
    * While the hero is beyond nearRange but within farRange and this actor is standing or walking,
    * Charge counts up. Past 20, if the two boxes share a row or a column, Frame 1 requests an
    * attack and Charge resets. The probe uses range 80, but only the box fields are read here.
    */
   public final void checkRangedAttack(int idx, int nearRange, int farRange) {
      this.updateCollision(idx, true, 15, 80);
      if(!this.isInHeroRange(idx, nearRange) && this.isInHeroRange(idx, farRange) && (this.getDirectionIndex(idx) == 0 || this.getDirectionIndex(idx) == 1)) {
         this.advanceCharge(idx, true);
         if(this.getCharge(idx) > 20 && (this.heroLeft + this.heroWidth > this.npcLeft && this.heroLeft < this.npcLeft + this.npcWidth || this.heroTop + this.heroHeight > this.npcTop && this.heroTop < this.npcTop + this.npcHeight)) {
            this.advanceCharge(idx, false);
            this.setFrame(idx, (short)1);
         }
      }

   }

   /**
    * Shared monster loop. pattern 0 moves in any state. pattern 1 moves only when idle or walking
    * and adds the ranged checkRangedAttack trigger. reserved is not read here. Sub counts a
    * 100-frame "hound" period after the hero breaks contact; while it runs, updateHound replaces
    * the chase.
    */
   public final void runState(int idx, int chaseRange, int touchRange, int reserved, int houndRange, int pattern) {
      try {
         if(pattern == 0) {
            if(this.getSub(idx) == 0) {
               this.wanderNearHome(idx, chaseRange);
            } else {
               this.advanceSub(idx, true);
               this.updateHound(idx, houndRange);
               if(this.getSub(idx) > 100) {
                  this.advanceSub(idx, false);
               }
            }

            this.touchHero(idx, touchRange);
            // An attack request from touchHero or checkRangedAttack (nonzero Frame) is consumed
            // here. The actor turns toward the hero by the same 5-pixel rule the bosses use and
            // starts its attack action.
            if(this.getFrame(idx) != 0) {
               this.updateCollision(idx, true, 15, chaseRange);
               if(this.heroLeft + this.heroWidth - 5 < this.npcLeft) {
                  this.setMode(idx, (short)2);
               } else if(this.heroLeft > this.npcLeft + this.npcWidth - 5) {
                  this.setMode(idx, (short)3);
               } else if(this.heroTop + this.heroHeight - 5 < this.npcTop) {
                  this.setMode(idx, (short)0);
               } else if(this.heroTop > this.npcTop + this.npcHeight - 5) {
                  this.setMode(idx, (short)1);
               }

               this.setState(idx, this.pickAnimFrame(idx, 2), 0);
               this.setFrame(idx, (short)0);
            }
         } else if(pattern == 1 && (this.getDirectionIndex(idx) == 0 || this.getDirectionIndex(idx) == 1)) {
            if(this.getSub(idx) == 0) {
               this.wanderNearHome(idx, chaseRange);
            } else {
               this.advanceSub(idx, true);
               this.updateHound(idx, houndRange);
               if(this.getSub(idx) > 100) {
                  this.advanceSub(idx, false);
               }
            }

            this.checkRangedAttack(idx, 30, 60);
            this.touchHero(idx, touchRange);
            if(this.getFrame(idx) != 0) {
               this.updateCollision(idx, true, 15, chaseRange);
               if(this.heroLeft + this.heroWidth - 5 < this.npcLeft) {
                  this.setMode(idx, (short)2);
               } else if(this.heroLeft > this.npcLeft + this.npcWidth - 5) {
                  this.setMode(idx, (short)3);
               } else if(this.heroTop + this.heroHeight - 5 < this.npcTop) {
                  this.setMode(idx, (short)0);
               } else if(this.heroTop > this.npcTop + this.npcHeight - 5) {
                  this.setMode(idx, (short)1);
               }

               this.setState(idx, this.pickAnimFrame(idx, 2), 0);
               this.setFrame(idx, (short)0);
            }
         }

         // runState ends with hits in both directions and a wall snap of this frame's step.
         this.takeHeroHit(idx, true, true);
         this.npcAttackHero(idx);
         this.snapOutOfWalls(idx);
      } catch (Exception ex) {
         System.out.println("NpcMove:" + ex.toString());
      }

   }

   /**
    * A rectangle test padded by range. The hero box, widened by range on both sides, must reach
    * the actor box horizontally, and the 15-pixel foot strips may be up to range apart vertically.
    * For example, with range 15 a hero right edge at 85 reaches an actor box starting at 100.
    */
   public final boolean isInHeroRange(int idx, int range) {
      return GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0) + GameCanvas.hero.getBoxW(0) + range >= this.getX(idx) + this.getBoxX(idx) && GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0) - range <= this.getX(idx) + this.getBoxX(idx) + this.getBoxW(idx) && GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) + range >= this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) - 15 && GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) - 15 - range <= this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx)?true:false;
   }

   /**
    * Hunting. The current step is first undone if it runs into a wall. A hero-ward direction is
    * picked again every 10 Sub ticks or after a snap. A standing actor is set walking, and the
    * walk restarts when the facing changed.
    */
   public final void updateHound(int idx, int range) {
      try {
         this.updateCollision(idx, true, 16, 80);
         boolean snapped = this.snapOutOfWalls(idx);
         short oldMode = this.getMode(idx);
         if(this.getSub(idx) % 10 == 0 || snapped) {
            this.setMode(idx, (short)this.pickDirection(idx, 15, true));
         }

         if(this.getDirectionIndex(idx) == 0) {
            this.setState(idx, this.pickAnimFrame(idx, 1), 0);
         }

         if((snapped || oldMode != this.getMode(idx)) && (this.getDirectionIndex(idx) == 1 || this.getDirectionIndex(idx) == 0)) {
            this.setState(idx, this.pickAnimFrame(idx, 1), 0);
         }
      } catch (Exception ex) {
         System.out.println("NPCHoundPlay:" + ex.toString());
      }

   }

   /**
    * Returns a mode from 0 to 3. The probe uses range 0, so every leash flag is set by any move
    * from home. With towardHero false it rolls 0-3, and a blocked roll falls back in a fixed
    * order; for example, a blocked left tries right, then down, then up. With towardHero true,
    * AimY records the previous and then the chosen direction. A dir of -1 returns the current
    * mode.
    */
   public final byte pickDirection(int idx, int feetHeight, boolean towardHero) {
      this.updateCollision(idx, true, feetHeight, 0);
      byte dir = -1;
      if(!towardHero) {
         if((dir = (byte)Math.abs(this.random.nextInt() % 4)) == 0 && this.upFree == -1) {
            if(this.downFree != -1) {
               dir = 1;
            } else if(this.leftFree != -1) {
               dir = 2;
            } else if(this.rightFree != -1) {
               dir = 3;
            }
         } else if(dir == 1 && this.downFree == -1) {
            if(this.upFree != -1) {
               dir = 0;
            } else if(this.leftFree != -1) {
               dir = 2;
            } else if(this.rightFree != -1) {
               dir = 3;
            }
         } else if(dir == 2 && this.leftFree == -1) {
            if(this.rightFree != -1) {
               dir = 3;
            } else if(this.downFree != -1) {
               dir = 1;
            } else if(this.upFree != -1) {
               dir = 0;
            }
         } else if(dir == 3 && this.rightFree == -1) {
            if(this.leftFree != -1) {
               dir = 2;
            } else if(this.downFree != -1) {
               dir = 1;
            } else if(this.upFree != -1) {
               dir = 0;
            }
         }
      } else {
         this.setAimY(idx, this.getMode(idx));
         // With the hero wholly to the left and the left side blocked, a sideways-moving actor
         // slides up or down toward the hero's top, and one blocked ahead vertically turns right
         // to get round. With left open it goes left when vertical sides allow; otherwise it steps
         // away from a blocked vertical side or turns toward the hero's row. The other three cases
         // mirror this.
         if(this.heroLeft + this.heroWidth < this.npcLeft) {
            if(this.leftFree == -1) {
               if(this.getMode(idx) > 1 && (this.upFree != -1 || this.downFree != -1)) {
                  if(this.upFree != -1 && this.heroTop < this.npcTop) {
                     dir = 0;
                  } else if(this.downFree != -1 && this.heroTop > this.npcTop) {
                     dir = 1;
                  } else if(this.upFree == -1) {
                     dir = 1;
                  } else if(this.downFree == -1) {
                     dir = 0;
                  }
               }

               if(this.upFree == -1 && this.getMode(idx) == 0) {
                  dir = 3;
               } else if(this.downFree == -1 && this.getMode(idx) == 1) {
                  dir = 3;
               }
            } else if(this.getMode(idx) < 2 && this.upFree != -1 && this.downFree != -1 || this.rightFree == -1) {
               dir = 2;
            } else if(this.upFree == -1 && this.getMode(idx) == 0) {
               dir = 1;
            } else if(this.downFree == -1 && this.getMode(idx) == 1) {
               dir = 0;
            } else if(this.getMode(idx) == 3 && this.upFree != -1 && this.heroTop + this.heroHeight < this.npcTop) {
               dir = 0;
            } else if(this.getMode(idx) == 3 && this.downFree != -1 && this.heroTop > this.npcTop + this.npcHeight) {
               dir = 1;
            }
         } else if(this.heroLeft > this.npcLeft + this.npcWidth) {
            if(this.rightFree == -1) {
               if(this.getMode(idx) > 1 && (this.upFree != -1 || this.downFree != -1)) {
                  if(this.upFree != -1 && this.heroTop < this.npcTop) {
                     dir = 0;
                  } else if(this.downFree != -1 && this.heroTop > this.npcTop) {
                     dir = 1;
                  } else if(this.upFree == -1) {
                     dir = 1;
                  } else if(this.downFree == -1) {
                     dir = 0;
                  }
               }

               if(this.upFree == -1 && this.getMode(idx) == 0) {
                  dir = 2;
               } else if(this.downFree == -1 && this.getMode(idx) == 1) {
                  dir = 2;
               }
            } else if(this.getMode(idx) < 2 && this.upFree != -1 && this.downFree != -1 || this.leftFree == -1) {
               dir = 3;
            } else if(this.upFree == -1 && this.getMode(idx) == 0) {
               dir = 1;
            } else if(this.downFree == -1 && this.getMode(idx) == 1) {
               dir = 0;
            } else if(this.getMode(idx) == 2 && this.upFree != -1 && this.heroTop + this.heroHeight < this.npcTop) {
               dir = 0;
            } else if(this.getMode(idx) == 2 && this.downFree != -1 && this.heroTop > this.npcTop + this.npcHeight) {
               dir = 1;
            }
         } else if(this.heroTop + this.heroHeight < this.npcTop) {
            if(this.upFree == -1) {
               if(this.getMode(idx) < 2 && (this.leftFree != -1 || this.rightFree != -1)) {
                  if(this.leftFree != -1 && this.heroLeft < this.npcLeft) {
                     dir = 2;
                  } else if(this.rightFree != -1 && this.heroLeft > this.npcLeft) {
                     dir = 3;
                  } else if(this.leftFree == -1) {
                     dir = 3;
                  } else if(this.rightFree == -1) {
                     dir = 2;
                  }
               }

               if(this.leftFree == -1 && this.getMode(idx) == 2) {
                  dir = 1;
               } else if(this.rightFree == -1 && this.getMode(idx) == 3) {
                  dir = 1;
               }
            } else if(this.getMode(idx) > 1 && this.leftFree != -1 && this.rightFree != -1 || this.downFree == -1) {
               dir = 0;
            } else if(this.leftFree == -1 && this.getMode(idx) == 2) {
               dir = 3;
            } else if(this.rightFree == -1 && this.getMode(idx) == 3) {
               dir = 2;
            } else if(this.getMode(idx) == 1 && this.leftFree != -1 && this.heroLeft + this.heroWidth < this.npcLeft) {
               dir = 2;
            } else if(this.getMode(idx) == 1 && this.rightFree != -1 && this.heroLeft > this.npcLeft + this.npcWidth) {
               dir = 3;
            }
         } else if(this.heroTop > this.npcTop + this.npcHeight) {
            if(this.downFree == -1) {
               if(this.getMode(idx) < 2 && (this.leftFree != -1 || this.rightFree != -1)) {
                  if(this.leftFree != -1 && this.heroLeft < this.npcLeft) {
                     dir = 2;
                  } else if(this.rightFree != -1 && this.heroLeft > this.npcLeft) {
                     dir = 3;
                  } else if(this.leftFree == -1) {
                     dir = 3;
                  } else if(this.rightFree == -1) {
                     dir = 2;
                  }
               }

               if(this.leftFree == -1 && this.getMode(idx) == 2) {
                  dir = 0;
               } else if(this.rightFree == -1 && this.getMode(idx) == 3) {
                  dir = 0;
               }
            } else if(this.getMode(idx) > 1 && this.leftFree != -1 && this.rightFree != -1 || this.upFree == -1) {
               dir = 1;
            } else if(this.leftFree == -1 && this.getMode(idx) == 2) {
               dir = 3;
            } else if(this.rightFree == -1 && this.getMode(idx) == 3) {
               dir = 2;
            } else if(this.getMode(idx) == 0 && this.leftFree != -1 && this.heroLeft + this.heroWidth < this.npcLeft) {
               dir = 2;
            } else if(this.getMode(idx) == 0 && this.rightFree != -1 && this.heroLeft > this.npcLeft + this.npcWidth) {
               dir = 3;
            }
         }

         this.setAimY(idx, (short)dir);
      }

      return dir == -1?(byte)this.getMode(idx):dir;
   }

   /**
    * Contact response, skipped while the hero is in action 7. In range, a standing or walking
    * actor counts Counter. When the foot strips overlap, the side comes from the hero's position:
    * 3 left of the actor, 2 right, 1 above, 0 below. hero.slotFlags[side] then holds idx. Actors
    * that turn face the hero and stand. If side equals hero.direction they also undo this frame's
    * step.
    */
   public final void touchHero(int idx, int range) {
      try {
         if(GameCanvas.hero.currentAction() == 7) {
            return;
         }

         int pushed = 0;
         int turns = 0;
         int side = -1;
         if(this.isInHeroRange(idx, range)) {
            if(this.getDirectionIndex(idx) == 0 || this.getDirectionIndex(idx) == 1) {
               this.advanceCounter(idx, true);
            }

            int heroX = GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0);
            int heroY = GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxY(0) + GameCanvas.hero.getBoxH(0) - 15;
            byte heroW = GameCanvas.hero.getBoxW(0);
            int npcX = this.getX(idx) + this.getBoxX(idx);
            int npcY = this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) - 15;
            byte npcW = this.getBoxW(idx);
            // Actors that turn are ids 21-25 while OffsetX is 0 and every monster, with boss 730
            // excluded below.
            if((this.getId(idx) == 21 || this.getId(idx) == 22 || this.getId(idx) == 23 || this.getId(idx) == 24 || this.getId(idx) == 25) && this.getOffsetX(idx) == 0 || this.getId(idx) > 700) {
               turns = 1;
            }

            if(this.getId(idx) == 730) {
               turns = 0;
            }

            if(GameHelper.rectsOverlap(GameCanvas.hero.getX(0) + GameCanvas.hero.getBoxX(0), GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxH(0) + GameCanvas.hero.getBoxY(0) - 15, GameCanvas.hero.getBoxW(0) + 4, 15, this.getX(idx) + this.getBoxX(idx), this.getY(idx) + this.getBoxH(idx) + this.getBoxY(idx) - 15, this.getBoxW(idx) + 4, 15)) {
               if(heroX + heroW < npcX + 5) {
                  side = 3;
                  if(turns != 0) {
                     this.setMode(idx, (short)2);
                     pushed = 1;
                  }

                  GameCanvas.hero.slotFlags[3] = (byte)idx;
               } else if(heroX > npcX + npcW - 5) {
                  side = 2;
                  if(turns != 0) {
                     this.setMode(idx, (short)3);
                     pushed = 1;
                  }

                  GameCanvas.hero.slotFlags[2] = (byte)idx;
               } else if(heroY + 15 < npcY + 5) {
                  side = 1;
                  if(turns != 0) {
                     this.setMode(idx, (short)0);
                     pushed = 1;
                  }

                  GameCanvas.hero.slotFlags[1] = (byte)idx;
               } else if(heroY > npcY + 15 - 5) {
                  side = 0;
                  if(turns != 0) {
                     this.setMode(idx, (short)1);
                     pushed = 1;
                  }

                  // When the strips overlap with no clear side, a monster from 701 to 799 other
                  // than 730 hunts through updateHound.
                  GameCanvas.hero.slotFlags[0] = (byte)idx;
               } else if((this.getDirectionIndex(idx) == 0 || this.getDirectionIndex(idx) == 1) && this.getId(idx) > 700 && this.getId(idx) < 800 && this.getId(idx) != 730) {
                  this.updateHound(idx, 15);
               }

               if(pushed == 1 && this.getId(idx) != 730) {
                  if(this.getDirectionIndex(idx) == 1) {
                     this.setState(idx, this.pickAnimFrame(idx, 0), 0);
                  }

                  if(side == GameCanvas.hero.direction) {
                     this.moveTo(idx, this.getX(idx) - this.getStepX(idx), this.getY(idx) - this.getStepY(idx));
                  }
               }
            }

            // More than 10 frames in contact makes a monster request an attack (Frame 1), as
            // checkRangedAttack does.
            if(this.getId(idx) > 700 && this.getId(idx) != 730 && this.getCounter(idx) > 10 && (this.getDirectionIndex(idx) == 0 || this.getDirectionIndex(idx) == 1)) {
               this.setFrame(idx, (short)1);
               this.advanceCounter(idx, false);
            }
         } else if(this.getId(idx) > 700 && this.getId(idx) < 800) {
            if(this.getCounter(idx) != 0) {
               this.advanceSub(idx, true);
            }

            this.advanceCounter(idx, false);
         }
      } catch (Exception ex) {
         System.out.println("HeroTouchNpc:" + ex.toString());
      }

   }

   /**
    * Resolves the hero's hits on idx. A hit comes from the hero's attack or a skill tick reported
    * by getAttackDamage, and it is ignored while the hero is in action 4. Damage lands only on the
    * first frame of each hit, when Anim is 0. Negative Hp returns at once.
    */
   public final void takeHeroHit(int idx, boolean playHurtAnim, boolean applyDamage) {
      try {
         if(this.getHp(idx) < 0) {
            return;
         }

         if(!GameHelper.isPlayerAttackingTarget(this, idx) && this.getAttackDamage(idx, false) <= 0 || GameCanvas.hero.currentAction() == 4) {
            this.advanceAnim(idx, false);
         } else {
            System.out.println("attack....................");
            if(this.getAnim(idx) == 0) {
               if(GameCanvas.hero.battleStarted == 0) {
                  GameCanvas.hero.battleStarted = 1;
               }

               // Damage is hero.attackValue minus OffsetX; a skill tick replaces it. It is floored
               // at 0 and forced to 0 when applyDamage is false. A critical hit adds a random 0 to
               // damage-1, so 20 becomes 20-39, and id 733 loses half. Hero actions 5 and 8 spawn
               // 157, or 165 on a critical; action 10 spawns 158 and action 11 spawns 160.
               int damage = GameCanvas.hero.attackValue - this.getOffsetX(idx);
               if(this.getAttackDamage(idx, false) > 0) {
                  damage = this.getAttackDamage(idx, true);
               }

               if(damage < 1) {
                  damage = 0;
               }

               if(!applyDamage) {
                  damage = 0;
               }

               boolean critical = GameCanvas.hero.rollCritical();
               if(GameHelper.isPlayerAttackingTarget(this, idx)) {
                  if(!critical) {
                     System.out.println(".................bubao");
                     if(GameCanvas.hero.currentAction() != 5 && GameCanvas.hero.currentAction() != 8) {
                        if(GameCanvas.hero.currentAction() == 10) {
                           GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) / 2, (short)158, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                        } else if(GameCanvas.hero.currentAction() == 11) {
                           GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) / 2, (short)160, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                        }
                     } else {
                        GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) / 2, (short)157, (byte)2, (byte)0, false, "", (byte)0, (byte)0);
                     }
                  } else {
                     System.out.println("..................bao");
                     GameCanvas.hero.startShake(true, (byte)20);
                     if(GameCanvas.hero.currentAction() != 5 && GameCanvas.hero.currentAction() != 8) {
                        if(GameCanvas.hero.currentAction() == 10) {
                           GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) / 2, (short)158, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                        } else if(GameCanvas.hero.currentAction() == 11) {
                           GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) / 2, (short)160, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                        }
                     } else {
                        GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) / 2, (short)165, (byte)3, (byte)0, false, "", (byte)0, (byte)0);
                     }
                  }
               }

               if(!critical) {
                  if(this.getId(idx) != 733) {
                     this.setHp(idx, (short)(this.getHp(idx) - damage));
                  } else {
                     this.setHp(idx, (short)(this.getHp(idx) - damage / 2));
                  }
               } else if(damage > 0) {
                  damage += Math.abs(this.random.nextInt() % damage);
                  if(this.getId(idx) != 733) {
                     this.setHp(idx, (short)(this.getHp(idx) - damage));
                  } else {
                     this.setHp(idx, (short)(this.getHp(idx) - damage / 2));
                  }
               }

               if(critical) {
                  this.drawNumber(this.getX(idx), this.getY(idx), damage, 1);
               } else {
                  this.drawNumber(this.getX(idx), this.getY(idx), damage, 0);
               }

               // Bumping Step starts onTick's death sequence. Monsters below 730 are finished
               // here: ap3519 chain scripts, killCount, an id 156 effect, a drop and exp (four
               // times for level 99). Outside ap3519 they also get a bonus reward and a respawn
               // record. Bosses wait for onTick's countdown, which returns early, so this branch
               // runs once for them.
               if(this.getHp(idx) <= 0) {
                  if(playHurtAnim && this.getId(idx) < 730) {
                     this.setState(idx, this.pickAnimFrame(idx, 4), 0);
                  }

                  this.bumpStep(idx);
                  if(this.getId(idx) < 730) {
                     if(GameHelper.stageCode.equals("ap3519") && this.getLevel(idx) == 0) {
                        if(this.getId(idx) == 721) {
                           GameCanvas.scriptController.scriptEngine.queueScriptByName("nq2");
                        } else if(this.getId(idx) == 720) {
                           GameCanvas.scriptController.scriptEngine.queueScriptByName("nq3");
                        } else if(this.getId(idx) == 714) {
                           GameCanvas.scriptController.scriptEngine.queueScriptByName("nq4");
                        }

                        GameCanvas.messageBox.iconIndex = -1;
                     }

                     GameCanvas.hero.killCount++;
                     GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)156, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                     this.dropReward(idx, false);
                     if(this.getLevel(idx) != 99) {
                        GameCanvas.hero.gainExp(DataLoader.getShortValue(this.getDataRow(idx), 4), false);
                     } else {
                        GameCanvas.hero.gainExp((short)(DataLoader.getShortValue(this.getDataRow(idx), 4) * 4), false);
                     }

                     if(!GameHelper.stageCode.equals("ap3519") && this.getId(idx) < 730 && this.getLevel(idx) == 0) {
                        // The bonus monster pays (v + v) × 4 exp, so 50 gives 400. It also makes a
                        // guaranteed drop and clears the bonus slot.
                        if(GameCanvas.hero.bonusNpc == idx && this.getCount() == GameCanvas.hero.bonusNpcCount) {
                           GameCanvas.hero.bonusNpc = -1;
                           GameCanvas.hero.gainExp((short)((DataLoader.getShortValue(this.getDataRow(idx), 4) + DataLoader.getShortValue(this.getDataRow(idx), 4)) * 4), false);
                           this.dropReward(idx, true);
                        }

                        // The first entry of hero.monsterTimers whose first column is below 0
                        // records 200, the id, the spawn point and the variant. When no entry is
                        // free, nothing is recorded.
                        for(int entry = 0; entry < GameCanvas.hero.monsterTimers.length; ++entry) {
                           if(GameCanvas.hero.monsterTimers[entry][0] < 0) {
                              GameCanvas.hero.monsterTimers[entry][0] = 200;
                              GameCanvas.hero.monsterTimers[entry][1] = this.getId(idx);
                              GameCanvas.hero.monsterTimers[entry][2] = this.getOffsetY(idx);
                              GameCanvas.hero.monsterTimers[entry][3] = this.getTargetX(idx);
                              GameCanvas.hero.monsterTimers[entry][4] = (short)this.getVariant(idx);
                              break;
                           }
                        }
                     }

                     this.kill(idx, true);
                     // On ap3519 each level-0 death brings the next of the chain: 721 leaves a
                     // 720, 720 leaves a 714, and 714 drops an item.
                     if(GameHelper.stageCode.equals("ap3519") && this.getLevel(idx) == 0) {
                        if(this.getId(idx) == 721) {
                           GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)720, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                        } else if(this.getId(idx) == 720) {
                           GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)714, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
                        } else if(this.getId(idx) == 714) {
                           GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(DataLoader.findRow(0, (short)221, 70)), (byte)2, (byte)0);
                        }
                     }
                  }

                  GameCanvas.windowPanel.updateMissionProgress(GameCanvas.windowPanel.bagPanel, this.getDataRow(idx), 1, true);
                  return;
               }

               // After a hit that does not kill, 730 goes to state 6 only when damage applies, and
               // monsters below 730 other than 733 play action 3. Anim then holds until contact
               // ends.
               if(this.getId(idx) == 730) {
                  if(applyDamage) {
                     this.setState(idx, 6, 0);
                  }
               } else if(this.getId(idx) != 733 && applyDamage && this.getId(idx) < 730) {
                  this.setState(idx, this.pickAnimFrame(idx, 3), 0);
               }
            }

            this.advanceAnim(idx, true);
         }

      } catch (Exception ex) {
         System.out.println("HeroAttakNpc:" + ex.toString());
      }
   }

   /**
    * Skill damage for an actor whose position is on screen. On each tenth castTick of skill 510,
    * 507 or 509 it returns 30, 20 or 25. A random spread is added (nextInt() % 5 or % 3, so ±4 or
    * ±2), plus the summed spiritTable bonus. Other frames return -1. showEffect spawns that
    * skill's hit effect on the actor.
    */
   public final short getAttackDamage(int idx, boolean showEffect) {
      if(this.getX(idx) - TileMap.getOffsetX() <= GameHelper.screenWidth && this.getX(idx) + this.getBoxX(idx) - TileMap.getOffsetX() >= 0 && this.getY(idx) - TileMap.getOffsetY() <= GameHelper.screenHeight && this.getY(idx) + this.getBoxY(idx) - TileMap.getOffsetY() >= 0) {
         int bonus = 0;
         if(GameCanvas.hero.lastSkill == 510 || GameCanvas.hero.lastSkill == 509 || GameCanvas.hero.lastSkill == 507) {
            for(int k = 0; k < GameCanvas.hero.spiritTable.length; ++k) {
               bonus += GameCanvas.hero.spiritTable[k];
            }
         }

         if(GameCanvas.hero.castTicks != 0 && GameCanvas.hero.castTicks % 10 == 0 && GameCanvas.hero.lastSkill == 510) {
            System.out.println("use510........");
            if(showEffect) {
               GameCanvas.bottomList.add(this.getX(idx), this.getY(idx) - 10, (short)159, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
            }

            return (short)(30 + this.random.nextInt() % 5 + bonus);
         } else if(GameCanvas.hero.castTicks != 0 && GameCanvas.hero.castTicks % 10 == 0 && GameCanvas.hero.lastSkill == 507) {
            System.out.println("use507........");
            if(showEffect) {
               GameCanvas.bottomList.add(this.getX(idx), this.getY(idx), (short)607, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
            }

            return (short)(20 + this.random.nextInt() % 3 + bonus);
         } else if(GameCanvas.hero.castTicks != 0 && GameCanvas.hero.castTicks % 10 == 0 && GameCanvas.hero.lastSkill == 509) {
            System.out.println("use509........");
            if(showEffect) {
               GameCanvas.bottomList.add(this.getX(idx), this.getY(idx), (short)161, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
            }

            return (short)(25 + this.random.nextInt() % 3 + bonus);
         } else {
            return -1;
         }
      } else {
         return -1;
      }
   }

   /**
    * One hit per attack contact: HitLanded latches while isTargetAttackingPlayer holds and resets
    * when it stops. With v from column 4, damage is normally 0 to v-1, or 0 to 2v-1 on a 10-in-100
    * critical. The bonus monster deals 3 or 5 times a 0 to v-1 roll, so v 10 gives 0, 5, …, 45 on
    * its critical. A zero v throws inside the catch.
    */
   public final void npcAttackHero(int idx) {
      try {
         if(GameHelper.isTargetAttackingPlayer(this, idx)) {
            if(!this.hasHitLanded(idx)) {
               this.setHitLanded(idx, true);
               if(GameCanvas.hero.bonusNpc == idx && this.getCount() == GameCanvas.hero.bonusNpcCount) {
                  if(Math.abs(this.random.nextInt() % 100) < 10) {
                     GameCanvas.hero.takeDamage((short)Math.abs(this.random.nextInt() % DataLoader.getShortValue(this.getDataRow(idx), 4) * 5), (byte)4);
                  } else {
                     GameCanvas.hero.takeDamage((short)Math.abs(this.random.nextInt() % DataLoader.getShortValue(this.getDataRow(idx), 4) * 3), (byte)0);
                  }
               } else if(Math.abs(this.random.nextInt() % 100) < 10) {
                  GameCanvas.hero.takeDamage((short)Math.abs(this.random.nextInt() % (DataLoader.getShortValue(this.getDataRow(idx), 4) * 2)), (byte)4);
               } else {
                  GameCanvas.hero.takeDamage((short)Math.abs(this.random.nextInt() % DataLoader.getShortValue(this.getDataRow(idx), 4)), (byte)0);
               }
            }
         } else {
            this.setHitLanded(idx, false);
         }

      } catch (Exception ex) {
         System.out.println("NpcAttackHero:" + ex.toString());
      }
   }

   /**
    * Draws an icon above a quest-type actor once progress is above 0 and the quest lists are
    * built. Icon 0 is for a mission whose column 12 is 0 with column 1 set. Icons 1 and 2 are for
    * state 1 or 2 when this actor's id and variant match columns 9 and 15; a higher icon replaces
    * a lower one. step records how far drawing got, for the error message.
    */
   public final void paintQuestMarker(Graphics g, int idx) {
      int step = 0;

      try {
         if(GameCanvas.hero.progress <= 0 || GameCanvas.scriptController.inputLocked) {
            return;
         }

         if(!this.isQuestType(idx)) {
            return;
         }

         if(GameCanvas.hero.mapData == null || !GameCanvas.hero.questListsBuilt || this.getId(idx) <= 12) {
            return;
         }

         int icon = -1;
         step = 1;
         // A mission in the actor's own row counts when column 10 is at or below progress and its
         // state is at most 2.
         if(this.missions[idx] != null) {
            for(int k = 0; k < this.missions[idx].length; ++k) {
               byte mission;
               if((mission = this.missions[idx][k]) != -1 && (mission == -1 || GameCanvas.hero.mapData[mission][10] <= GameCanvas.hero.progress && GameCanvas.hero.mapData[mission][12] <= 2)) {
                  if(GameCanvas.hero.mapData[mission][12] == 0 && GameCanvas.hero.mapData[mission][1] == 1) {
                     icon = 0;
                  }

                  if(icon < 1 && GameCanvas.hero.mapData[mission][12] == 1 && GameCanvas.actorList.getId(idx) == GameCanvas.hero.mapData[mission][9] && GameCanvas.actorList.getVariant(idx) == GameCanvas.hero.mapData[mission][15]) {
                     icon = 1;
                  }

                  if(icon < 2 && GameCanvas.hero.mapData[mission][12] == 2 && GameCanvas.actorList.getId(idx) == GameCanvas.hero.mapData[mission][9] && GameCanvas.actorList.getVariant(idx) == GameCanvas.hero.mapData[mission][15]) {
                     icon = 2;
                  }
               }
            }
         }

         // Active missions on bag page 4 follow the same icon rules, except that any of them in
         // state 0 sets the icon to 0.
         for(int k = 0; k < GameCanvas.windowPanel.selectSlots; ++k) {
            short mission;
            if((mission = GameCanvas.windowPanel.bagPanel.getSelectData(4, k)) != -1) {
               if(GameCanvas.hero.mapData[mission][12] == 0) {
                  icon = 0;
               }

               if(icon < 1 && GameCanvas.hero.mapData[mission][12] == 1 && GameCanvas.actorList.getId(idx) == GameCanvas.hero.mapData[mission][9] && GameCanvas.actorList.getVariant(idx) == GameCanvas.hero.mapData[mission][15]) {
                  icon = 1;
               }

               if(icon < 2 && GameCanvas.hero.mapData[mission][12] == 2 && GameCanvas.actorList.getId(idx) == GameCanvas.hero.mapData[mission][9] && GameCanvas.actorList.getVariant(idx) == GameCanvas.hero.mapData[mission][15]) {
                  icon = 2;
               }
            }
         }

         // Icons are 20×17 cells of hero.faceImage (cells 8, 7 and 9), drawn 10 pixels left of x
         // and 20 pixels above the box top under a 20×24 clip. Icon 2 also advances Sub. The clip
         // goes back to the full screen afterward.
         if(icon != -1) {
            int drawX = this.getX(idx) - TileMap.getOffsetX();
            int drawY = this.getY(idx) + this.getBoxY(idx) - 20 - TileMap.getOffsetY();
            g.setClip(drawX, drawY, 20, 24);
            if(icon == 0) {
               GameHelper.drawImageRow(g, GameCanvas.hero.faceImage, drawX - 10, drawY, 20, 17, 8, 1);
            } else if(icon == 1) {
               GameHelper.drawImageRow(g, GameCanvas.hero.faceImage, drawX - 10, drawY, 20, 17, 7, 1);
            } else if(icon == 2) {
               this.advanceSub(idx, true);
               GameHelper.drawImageRow(g, GameCanvas.hero.faceImage, drawX - 10, drawY, 20, 17, 9, 1);
            }

            step = 2;
            g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
            return;
         }
      } catch (Exception ex) {
         System.out.println("paintAwoke:" + ex.toString() + "," + step);
      }
   }

   /**
    * Shows a number as one entity per digit, 8 pixels apart, using id 99 for style 0 and id 100
    * otherwise. For example, 125 spawns the digits 1, 2 and 5 at x, x+8 and x+16. Zero or less
    * spawns a single id 100 with the value 10 instead.
    */
   public final void drawNumber(int x, int y, int value, int style) {
      try {
         if(value <= 0) {
            GameCanvas.bottomList.add(x, y, (short)100, (byte)0, (byte)10, false, "", (byte)0, (byte)0);
            return;
         }

         String digits = String.valueOf(value);

         for(int k = 0; k < digits.length(); ++k) {
            if(style == 0) {
               GameCanvas.bottomList.add(x + k * 8, y, (short)99, (byte)0, (byte)Integer.parseInt(digits.substring(k, k + 1)), false, "", (byte)0, (byte)0);
            } else {
               GameCanvas.bottomList.add(x + k * 8, y, (short)100, (byte)0, (byte)Integer.parseInt(digits.substring(k, k + 1)), false, "", (byte)0, (byte)0);
            }
         }

      } catch (Exception ex) {
         System.out.println("addNumber=" + ex.toString());
      }
   }

   /**
    * The four probes sample the box's left and right edges at the foot strip's top (15 above the
    * box bottom) and at the bottom. Projectiles use them to end on walls.
    */
   public final boolean touchesLeftMid(int idx) {
      return this.isBlocked(this.getX(idx) + this.getBoxX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) - 15);
   }

   public final boolean touchesLeftBottom(int idx) {
      return this.isBlocked(this.getX(idx) + this.getBoxX(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx));
   }

   public final boolean touchesRightMid(int idx) {
      return this.isBlocked(this.getX(idx) + this.getBoxX(idx) + this.getBoxW(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) - 15);
   }

   public final boolean touchesRightBottom(int idx) {
      return this.isBlocked(this.getX(idx) + this.getBoxX(idx) + this.getBoxW(idx), this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx));
   }

   /**
    * Counts negative coordinates, tiles 1, 3 and 4, and any exception from TileMap.tileAt as
    * blocked; every other tile is open.
    */
   public final boolean isBlocked(int x, int y) {
      try {
         return x < 0 || y < 0 || TileMap.tileAt(x, y) != 1 && TileMap.tileAt(x, y) != 4 && TileMap.tileAt(x, y) != 3?(x < 0 || y < 0):true;
      } catch (Exception ex) {
         return true;
      }
   }

   /**
    * Checks where this frame's step (getStepX, getStepY) takes the foot strip and undoes the step
    * on each axis whose leading edge is blocked. A downward step or mode 1 tests the strip's
    * bottom, otherwise the top. A rightward step or mode 3 tests the right edge, otherwise the
    * left. Returns true when any axis was undone, and callers then pick a new direction.
    */
   public final boolean snapOutOfWalls(int idx) {
      boolean snapped = false;

      try {
         int left = this.getX(idx) + this.getBoxX(idx) + this.getStepX(idx);
         int top = this.getY(idx) + this.getBoxY(idx) + this.getBoxH(idx) - 15 + this.getStepY(idx);
         byte width = this.getBoxW(idx);
         if(this.getMode(idx) != 0 && this.getStepY(idx) >= 0) {
            if((this.getMode(idx) == 1 || this.getStepY(idx) > 0) && (this.isBlocked(left, top + 15) || this.isBlocked(left + width, top + 15))) {
               this.moveTo(idx, this.getX(idx), this.getY(idx) - this.getStepY(idx));
               snapped = true;
               System.out.println(">>>>>>111111111111=====" + idx);
            }
         } else if(this.isBlocked(left, top) || this.isBlocked(left + width, top)) {
            this.moveTo(idx, this.getX(idx), this.getY(idx) - this.getStepY(idx));
            snapped = true;
            System.out.println(">>>>>>0000000000000=====" + idx);
         }

         if(this.getMode(idx) != 2 && this.getStepX(idx) >= 0) {
            if((this.getMode(idx) == 3 || this.getStepX(idx) > 0) && (this.isBlocked(left + width, top) || this.isBlocked(left + width, top + 15))) {
               this.moveTo(idx, this.getX(idx) - this.getStepX(idx), this.getY(idx));
               snapped = true;
               System.out.println(">>>>>>3333333333333=====" + idx);
            }
         } else if(this.isBlocked(left, top) || this.isBlocked(left, top + 15)) {
            this.moveTo(idx, this.getX(idx) - this.getStepX(idx), this.getY(idx));
            snapped = true;
            System.out.println(">>>>>>2222222222222=====" + idx);
         }
      } catch (Exception ex) {
         System.out.println("SetWithMap:" + ex.toString());
      }

      return snapped;
   }

   /**
    * Draws the talk menu while Timer is nonzero. The centred panel has one row per mission passing
    * the countQuestRows filter, titled by the text before the first comma of its mapNames entry.
    * Certain ids then add a fixed extra row, or two for id 16. The row equal to Hp, the cursor,
    * uses box style 0; the others use style 1 inside a clip 13 pixels in from each side.
    */
   public final void paintMission(Graphics g, int idx) {
      try {
         if(!GameCanvas.actorList.isQuestType(idx)) {
            return;
         }

         if(GameCanvas.hero.mapData == null) {
            return;
         }

         if(GameCanvas.messageBox.visible) {
            return;
         }

         if(GameCanvas.actorList.getTimer(idx) != 0) {
            int row = 0;
            short boxW = GameCanvas.windowPanel.panelWidth;
            short boxH = GameCanvas.windowPanel.panelHeight;
            int boxX = (GameHelper.screenWidth - boxW) / 2;
            int boxY = (GameHelper.screenHeight - boxH) / 2;
            int itemX = boxX + (boxW - GameCanvas.windowPanel.itemW) / 2;
            int itemY = boxY + 60;
            int rowStep = GameCanvas.windowPanel.rowH + 2;
            GameCanvas.windowPanel.paintFrame(g, boxX, boxY);
            g.setColor(212, 196, 164);

            for(int k = 0; GameCanvas.actorList.missions[idx] != null && k < GameCanvas.actorList.missions[idx].length; ++k) {
               byte mission;
               if((mission = GameCanvas.actorList.missions[idx][k]) != -1 && (mission == -1 || (GameCanvas.hero.mapData[mission][1] != 0 || GameCanvas.hero.mapData[mission][12] != 0) && GameCanvas.hero.mapData[mission][10] <= GameCanvas.hero.progress && GameCanvas.hero.mapData[mission][12] <= 1 && (GameCanvas.hero.mapData[mission][12] != 1 || GameCanvas.hero.mapData[mission][9] == GameCanvas.actorList.getId(idx) && GameCanvas.hero.mapData[mission][15] == GameCanvas.actorList.getVariant(idx)))) {
                  if(this.getHp(idx) == row) {
                     GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 0);
                  } else {
                     g.setClip(itemX + 13, itemY + row * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
                     GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 1);
                     g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
                  }

                  String title = GameCanvas.hero.mapNames[mission].substring(0, GameCanvas.hero.mapNames[mission].indexOf(","));
                  // Centring assumes each character takes charWidth + 1 pixels. For example, itemW
                  // 100, 4 characters and charWidth 11 give an x offset of (100 − 48)/2 = 26.
                  GameHelper.drawOutlinedText(g, title, (short)(itemX + (GameCanvas.windowPanel.itemW - title.length() * (GameHelper.charWidth + 1)) / 2), (short)(itemY + row * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
                  ++row;
               }
            }

            // Extra rows: id 13 variant 4 shows texts 104 and 105; variants 3, 5 and 6 show text
            // 104; id 16 shows two rows (106, 107); id 19 shows 104; id 13 variant 8 shows 108 and
            // variant 2 shows 109. Variant 4 is matched by the first test, and each row's
            // character count for centring is fixed.
            if(GameCanvas.actorList.getId(idx) == 13 && GameCanvas.actorList.getVariant(idx) == 4) {
               if(this.getHp(idx) == row) {
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 0);
               } else {
                  g.setClip(itemX + 13, itemY + row * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 1);
                  g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
               }

               GameHelper.drawOutlinedText(g, GameHelper.texts[104] + GameHelper.texts[105], (short)(itemX + (GameCanvas.windowPanel.itemW - 4 * (GameHelper.charWidth + 1)) / 2), (short)(itemY + row * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
            } else if(GameCanvas.actorList.getId(idx) == 13 && (GameCanvas.actorList.getVariant(idx) == 3 || GameCanvas.actorList.getVariant(idx) == 4 || GameCanvas.actorList.getVariant(idx) == 5 || GameCanvas.actorList.getVariant(idx) == 6)) {
               if(this.getHp(idx) == row) {
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 0);
               } else {
                  g.setClip(itemX + 13, itemY + row * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 1);
                  g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
               }

               GameHelper.drawOutlinedText(g, GameHelper.texts[104], (short)(itemX + (GameCanvas.windowPanel.itemW - 2 * (GameHelper.charWidth + 1)) / 2), (short)(itemY + row * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
            } else if(GameCanvas.actorList.getId(idx) == 16) {
               g.setClip(itemX + 13, itemY + row * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
               GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 1);
               g.setClip(itemX + 13, itemY + (row + 1) * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
               GameCanvas.windowPanel.drawBox2(g, itemX, itemY + (row + 1) * rowStep, 1);
               g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
               if(this.getHp(idx) == row) {
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 0);
               } else if(this.getHp(idx) == row + 1) {
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + (row + 1) * rowStep, 0);
               }

               GameHelper.drawOutlinedText(g, GameHelper.texts[106], (short)(itemX + (GameCanvas.windowPanel.itemW - 3 * (GameHelper.charWidth + 1)) / 2), (short)(itemY + row * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
               GameHelper.drawOutlinedText(g, GameHelper.texts[107], (short)(itemX + (GameCanvas.windowPanel.itemW - 3 * (GameHelper.charWidth + 1)) / 2), (short)(itemY + (row + 1) * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
            } else if(GameCanvas.actorList.getId(idx) == 19) {
               if(this.getHp(idx) == row) {
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 0);
               } else {
                  g.setClip(itemX + 13, itemY + row * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 1);
                  g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
               }

               GameHelper.drawOutlinedText(g, GameHelper.texts[104], (short)(itemX + (GameCanvas.windowPanel.itemW - 2 * (GameHelper.charWidth + 1)) / 2), (short)(itemY + row * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
            } else if(GameCanvas.actorList.getId(idx) == 13 && GameCanvas.actorList.getVariant(idx) == 8) {
               if(this.getHp(idx) == row) {
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 0);
               } else {
                  g.setClip(itemX + 13, itemY + row * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 1);
                  g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
               }

               GameHelper.drawOutlinedText(g, GameHelper.texts[108], (short)(itemX + (GameCanvas.windowPanel.itemW - 4 * (GameHelper.charWidth + 1)) / 2), (short)(itemY + row * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
            } else if(GameCanvas.actorList.getId(idx) == 13 && GameCanvas.actorList.getVariant(idx) == 2) {
               if(this.getHp(idx) == row) {
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 0);
               } else {
                  g.setClip(itemX + 13, itemY + row * rowStep, GameCanvas.windowPanel.itemW - 26, GameCanvas.windowPanel.rowH);
                  GameCanvas.windowPanel.drawBox2(g, itemX, itemY + row * rowStep, 1);
                  g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
               }

               GameHelper.drawOutlinedText(g, GameHelper.texts[109], (short)(itemX + (GameCanvas.windowPanel.itemW - 4 * (GameHelper.charWidth + 1)) / 2), (short)(itemY + row * rowStep + (GameCanvas.windowPanel.rowH - GameHelper.lineHeight) / 2), 3, true);
            }
         }

      } catch (Exception ex) {
         System.out.println("paintMission:" + ex.toString());
      }
   }

   /**
    * Menu input. Key 1 moves the cursor up and key 6 moves it down. Frame holds the row count from
    * countQuestRows, and ids with a fixed extra row may reach it. Key 8 confirms and -7 closes;
    * both reset the cursor and close the menu.
    */
   public final void handleMenuKey(int idx, int key) {
      // A script lock closes the menu by clearing Timer.
      if(GameCanvas.scriptController.inputLocked) {
         this.advanceTimer(idx, false);
         return;
      }

      if(key == 1) {
         if(this.getHp(idx) > 0) {
            this.setHp(idx, (short)(this.getHp(idx) - 1));
         }
      } else if(key == 6) {
         if(GameCanvas.actorList.getId(idx) == 13 && (GameCanvas.actorList.getVariant(idx) == 3 || GameCanvas.actorList.getVariant(idx) == 4 || GameCanvas.actorList.getVariant(idx) == 5 || GameCanvas.actorList.getVariant(idx) == 6) || GameCanvas.actorList.getId(idx) == 16 || GameCanvas.actorList.getId(idx) == 19 || GameCanvas.actorList.getId(idx) == 13 && GameCanvas.actorList.getVariant(idx) == 8) {
            if(this.getHp(idx) < this.getFrame(idx)) {
               this.setHp(idx, (short)(this.getHp(idx) + 1));
            }
         } else if(this.getHp(idx) < this.getFrame(idx) - 1) {
            this.setHp(idx, (short)(this.getHp(idx) + 1));
         }
      } else {
         // With the cursor on a mission row, key 8 queues the script named "mission" plus that
         // mission's index, counting only missions that pass the filter. For id 16 the second-last
         // row calls interact(idx, 1); any row past the missions otherwise calls interact(idx, 0).
         // For example, id 16 with two missions has Frame 3: cursor 0-1 are missions, 2 gives
         // interact 1 and 3 gives interact 0.
         if(key == 8) {
            int row = 0;
            if(this.getHp(idx) <= this.getFrame(idx) - 1 && GameCanvas.actorList.getId(idx) != 16 || this.getHp(idx) <= this.getFrame(idx) - 2 && GameCanvas.actorList.getId(idx) == 16) {
               for(int k = 0; k < this.missions[idx].length; ++k) {
                  byte mission;
                  if((mission = this.missions[idx][k]) != -1 && (mission == -1 || (GameCanvas.hero.mapData[mission][1] != 0 || GameCanvas.hero.mapData[mission][12] != 0) && GameCanvas.hero.mapData[mission][10] <= GameCanvas.hero.progress && GameCanvas.hero.mapData[mission][12] <= 1 && (GameCanvas.hero.mapData[mission][12] != 1 || GameCanvas.hero.mapData[mission][9] == GameCanvas.actorList.getId(idx) && GameCanvas.hero.mapData[mission][15] == GameCanvas.actorList.getVariant(idx)))) {
                     if(row == this.getHp(idx)) {
                        GameCanvas.scriptController.scriptEngine.queueScriptByName("mission" + mission);
                        break;
                     }

                     ++row;
                  }
               }
            } else if(this.getHp(idx) == this.getFrame(idx) - 1 && GameCanvas.actorList.getId(idx) == 16) {
               GameCanvas.hero.interact(idx, 1);
            } else {
               GameCanvas.hero.interact(idx, 0);
            }

            this.setHp(idx, (short)0);
            this.advanceTimer(idx, false);
            return;
         }

         if(key == -7) {
            this.setHp(idx, (short)0);
            this.advanceTimer(idx, false);
         }
      }

   }

   /**
    * Stores the menu row count in Frame and returns it: the missions passing the filter, plus one
    * for id 16. It returns -1 when the actor has no mission row and is not id 16. The filter
    * requires an index other than -1, column 1 or state nonzero, column 10 at or below progress
    * and state at most 1. In state 1 the actor must also match columns 9 and 15.
    */
   public final byte countQuestRows(int idx) {
      try {
         if(this.missions[idx] == null && GameCanvas.actorList.getId(idx) != 16) {
            return -1;
         }

         this.setFrame(idx, (short)0);
         if(this.missions[idx] != null) {
            for(int k = 0; k < this.missions[idx].length; ++k) {
               byte mission;
               if((mission = this.missions[idx][k]) != -1 && (mission == -1 || (GameCanvas.hero.mapData[mission][1] != 0 || GameCanvas.hero.mapData[mission][12] != 0) && GameCanvas.hero.mapData[mission][10] <= GameCanvas.hero.progress && GameCanvas.hero.mapData[mission][12] <= 1 && (GameCanvas.hero.mapData[mission][12] != 1 || GameCanvas.hero.mapData[mission][9] == GameCanvas.actorList.getId(idx) && GameCanvas.hero.mapData[mission][15] == GameCanvas.actorList.getVariant(idx)))) {
                  this.setFrame(idx, (short)(this.getFrame(idx) + 1));
               }
            }
         }

         if(GameCanvas.actorList.getId(idx) == 16) {
            this.setFrame(idx, (short)(this.getFrame(idx) + 1));
         }
      } catch (Exception ex) {
         System.out.println("GetIsMission:" + ex.toString());
      }

      return (byte)this.getFrame(idx);
   }

   /**
    * Appends to this actor's row every mission with state at most 2 whose giver (columns 8 and 14)
    * or target (columns 9 and 15) matches its id and variant. hero.mapData is scanned in order.
    * Each match copies the row into one a single entry longer, keeping the earlier order, and
    * indexes are stored as bytes.
    */
   public final void initMission(int idx) {
      try {
         if(this.missions == null) {
            this.missions = new byte[this.getCount()][];
         }

         for(int mission = 0; mission < GameCanvas.hero.mapData.length; ++mission) {
            if(GameCanvas.hero.mapData[mission][12] <= 2 && (this.getId(idx) == GameCanvas.hero.mapData[mission][8] && this.getVariant(idx) == GameCanvas.hero.mapData[mission][14] || this.getId(idx) == GameCanvas.hero.mapData[mission][9] && this.getVariant(idx) == GameCanvas.hero.mapData[mission][15])) {
               if(this.missions[idx] == null) {
                  this.missions[idx] = new byte[1];
                  this.missions[idx][0] = (byte)mission;
               } else {
                  byte[] previous = this.missions[idx];
                  this.missions[idx] = null;
                  this.missions[idx] = new byte[previous.length + 1];

                  for(int k = 0; k < previous.length + 1; ++k) {
                     if(k < previous.length) {
                        this.missions[idx][k] = previous[k];
                     } else {
                        this.missions[idx][k] = (byte)mission;
                     }
                  }
               }
            }
         }

      } catch (Exception ex) {
         System.out.println("InitMission:" + ex.toString());
      }
   }

   /**
    * Drops the mission table and the Random, and nothing in this class creates them again except
    * the mission table's lazy allocation.
    */
   public final void release() {
      this.missions = (byte[][])null;
      this.random = null;
   }

   /**
    * Quest givers are ids 14, 15, 16, 19, 20 and 32, and id 13 with variants 2-8.
    */
   public final boolean isQuestType(int idx) {
      return this.getId(idx) == 20 || this.getId(idx) == 16 || this.getId(idx) == 14 || this.getId(idx) == 15 || this.getId(idx) == 19 || this.getId(idx) == 32 || this.getId(idx) == 16 || this.getId(idx) == 13 && (this.getVariant(idx) == 2 || this.getVariant(idx) == 3 || this.getVariant(idx) == 4 || this.getVariant(idx) == 5 || this.getVariant(idx) == 6 || this.getVariant(idx) == 7 || this.getVariant(idx) == 8);
   }

   /**
    * Drops loot at the actor. A first randomInt(100) result of 99 gives nothing, even when
    * guaranteed. Unless guaranteed, a second roll must exceed 70, and then a roll below 70 drops
    * coins worth 1 to the column 4 value. Otherwise one of column 3's slots is picked: slot p has
    * its item at column 6 + 2p and its chance at 7 + 2p, so p 1 uses columns 8 and 9. Guaranteed
    * drops skip the coins and the chance test.
    */
   public final void dropReward(int idx, boolean guaranteed) {
      short roll = GameCanvas.windowPanel.randomInt(100);
      if(roll == 99) {
         GameCanvas.windowPanel.randomInt(5);
         return;
      }

      if(GameCanvas.windowPanel.randomInt(100) > 70 || guaranteed) {
         if(GameCanvas.windowPanel.randomInt(100) < 70 && !guaranteed) {
            int amount = GameCanvas.windowPanel.randomInt(DataLoader.getShortValue(this.getDataRow(idx), 4)) + 1;
            GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)1, false, String.valueOf(amount), (byte)1, (byte)0);
            return;
         }

         byte dropCount = (byte)DataLoader.getShortValue(this.getDataRow(idx), 3);
         short chance = GameCanvas.windowPanel.randomInt(100);
         short pick = GameCanvas.windowPanel.randomInt(dropCount);
         if(guaranteed) {
            short item = DataLoader.getShortValue(this.getDataRow(idx), 6 + pick * 2);
            GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(item), (byte)0, (byte)0);
            return;
         }

         if(chance < DataLoader.getShortValue(this.getDataRow(idx), 6 + pick * 2 + 1)) {
            short item = DataLoader.getShortValue(this.getDataRow(idx), 6 + pick * 2);
            GameCanvas.overlayList.add(this.getX(idx), this.getY(idx), (short)98, (byte)0, (byte)0, false, String.valueOf(item), (byte)0, (byte)0);
         }
      }

   }
}
