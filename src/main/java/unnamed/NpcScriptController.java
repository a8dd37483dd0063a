/*
 * Runs NPC scene scripts. The constructor hands itself to a ScriptRunner and loads it. runCommand
 * maps each command number to one method, reading the arguments from the runner, and stores the
 * method's result in commandDone; false means the step is still in progress. Steps that span calls
 * (speech, task prompt, bubble, walking, camera pans, waits) keep their progress in instance
 * fields and reset those fields when they finish, so one step of each kind must end before the
 * next begins. Task data lives in the hero's mapData table, which initTaskTable must build before
 * addTask, startTask or queryValue 124 use it.
 */
package unnamed;

import app.resource.TileMap;
import app.script.ScriptRunner;
import javax.microedition.lcdui.Graphics;

public final class NpcScriptController {
   /**
    * Created in the constructor; dispose sets it to null, after which nothing can read arguments
    * through it.
    */
   public ScriptRunner scriptEngine;   //剧本运行器
   /**
    * Static, so all instances share it; runCommand returns it for numbers it does not handle.
    */
   public static boolean commandDone = true;   //上一条剧本命令的执行结果
   /**
    * showSpeech sets it to 0 once its box is open and back to -1 after the box closes.
    */
   private short dialogState = -1;   //对话状态，-1表示没有对话
   private short bubbleState = -1;    //气泡状态，-1表示空闲
   /**
    * Counts calls to showBubble after a bubble starts, and 0 means no bubble has started.
    * drawBubble also reads it to pick the frame.
    */
   public byte bubbleTicks = 0;        //气泡显示的计时
   /**
    * -1 makes drawBubble draw nothing; showBubble sets it when a bubble starts and back to -1 when
    * it ends.
    */
   public byte bubbleFrame = -1;      //对话气泡图片的帧
   /**
    * bubbleX and bubbleY are screen coordinates fixed when the bubble starts, so the bubble does
    * not follow a target that moves.
    */
   public short bubbleX;             //对话气泡图片的X坐标
   public short bubbleY;             //对话气泡图片的Y坐标
   /**
    * The actorList index is cached across calls so the id search runs once per move; -1 means no
    * move is in progress.
    */
   private short movingActor = -1;     //剧本103移动的角色下标
   /**
    * homeX and homeY both at 0 mean no camera position is saved.
    */
   public short homeX;               //镜头原位置X
   public short homeY;               //镜头原位置Y
   public boolean inputLocked = false;      //"不用钥匙"检查点
   /**
    * Stays true while checkTaskAccepted's prompt is open, so later calls wait instead of opening
    * the prompt again.
    */
   public boolean waitingReply = false;    //等待对话回复检查点
   /**
    * Counts calls for waitTicks; all wait commands share it, and it is reset when one finishes.
    */
   private byte tickCounter = (byte)0;    //Tick计数器

   public NpcScriptController() {

        // Code, strings and names are loaded before activate. Any exception is only logged; if the
        // ScriptRunner constructor throws, scriptEngine stays null.
        try {
            this.scriptEngine = new ScriptRunner(this, false, 3, 3);   //加载剧本
            this.scriptEngine.loadCode("/jiaben.sct");
            this.scriptEngine.loadStringTable("/jiaben.str");
            this.scriptEngine.loadScriptNames("/jiaben.stn");
            this.scriptEngine.activate();          //剧本激活
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("UseScript:").append(e.toString()).toString());
        }

    }

    /**
     * After this call, anything that reads scriptEngine would dereference null.
     */
    public final void dispose() {   //释放剧本
        //先销毁我的剧本，然后释放内存
       this.scriptEngine.deactivate();   //销毁
       this.scriptEngine = null;         //释放内存
    }

    /**
     * Any id not listed gives 0. For 124 the script argument is a row index into mapData, not a
     * task id.
     */
    public final int queryValue(int id) {
        switch(id) {
		  case 117:
            return GameCanvas.windowPanel.randomInt(2);    //返回属性值
          case 121:
            return GameCanvas.hero.progress;   //返回目前所在地图
          case 124:
             System.out.println(new StringBuffer().append("value=").append(this.scriptEngine.getArgValue(0)).toString());
             return GameCanvas.hero.mapData[this.scriptEngine.getArgValue(0)][12];  //返回任务状态 // 0未完成，1开始，2完成待领取
          case 125:
            return GameCanvas.messageBox.selection;  //返回对话框的选择
        default:
          return 0;
        }
      }

    /**
     * Arguments are read by position with getCmdArgValue. Where a method takes a String, the
     * argument is an index into the loaded string table, resolved with getString.
     */
    public final boolean runCommand(int command) {    //剧本命令的集合，根据命令编号调用
        switch(command) {
        case 100:
          commandDone = this.moveHeroToward(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1));
          break;
        case 101:   //这是101的对话剧本运行
          commandDone = this.showSpeech(this.scriptEngine.getString(this.scriptEngine.getCmdArgValue(0)),(byte)this.scriptEngine.getCmdArgValue(1));
          break;
        case 102:   //显示对话气泡
          commandDone = this.showBubble(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1));
          break;
        case 103:
          commandDone = this.moveTaskNpc(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1), this.scriptEngine.getCmdArgValue(2));
          break;
        case 104:
          commandDone = this.moveToPosition(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1));
          break;
        case 105:
          commandDone = this.moveBackHome();
          break;
        case 106:
          commandDone = this.setHeroAction(this.scriptEngine.getCmdArgValue(0));
          break;
        case 107:
          commandDone = this.startTask(this.scriptEngine.getCmdArgValue(0));
          break;
        case 108:
          commandDone = this.setNpcAction(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1));
          break;
        case 109:
          commandDone = this.setDirection(this.scriptEngine.getCmdArgValue(0));
          break;
        case 110:
          commandDone = this.setNpcDirection(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1));
          break;
        case 111:
          commandDone = this.lockInput();
          break;
        case 112:
          commandDone = this.unlockInput();
          break;
        case 113:
          // Command 113 passes fifteen arguments; argument 13 is the string index of the task
          // name.
          commandDone = this.addTask(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1), this.scriptEngine.getCmdArgValue(2), this.scriptEngine.getCmdArgValue(3),this.scriptEngine.getCmdArgValue(4), this.scriptEngine.getCmdArgValue(5), this.scriptEngine.getCmdArgValue(6), this.scriptEngine.getCmdArgValue(7), this.scriptEngine.getCmdArgValue(8), this.scriptEngine.getCmdArgValue(9),this.scriptEngine.getCmdArgValue(10), this.scriptEngine.getCmdArgValue(11), this.scriptEngine.getCmdArgValue(12), this.scriptEngine.getString(this.scriptEngine.getCmdArgValue(13)),this.scriptEngine.getCmdArgValue(14));
          break;
        case 114:
          commandDone = this.initTaskTable(this.scriptEngine.getCmdArgValue(0));
          break;
        case 115:
          commandDone = this.hideNpc(this.scriptEngine.getCmdArgValue(0));
          break;
        case 116:
          commandDone = this.changeStage(this.scriptEngine.getString(this.scriptEngine.getCmdArgValue(0)));
          break;
        case 118:
          commandDone = this.waitTicks(this.scriptEngine.getCmdArgValue(0));
          break;
        case 119:
          commandDone = this.addBagItem(this.scriptEngine.getCmdArgValue(0));
          break;
        case 120:
          commandDone = this.spawnBottomObject(this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1), this.scriptEngine.getCmdArgValue(2), this.scriptEngine.getCmdArgValue(3));
          break;
        case 122:
          commandDone = this.setProgress(this.scriptEngine.getCmdArgValue(0));
          break;
        case 123:
           GameCanvas.hero.startShake(true, (byte)30);   //英雄摇晃
           commandDone = true;
           break;
        case 126:
          commandDone = this.checkTaskAccepted(this.scriptEngine.getCmdArgValue(0));   //检测任务是否接收
          break;
        case 127:
          commandDone = this.submitTask(this.scriptEngine.getCmdArgValue(0));         //获取道具
          break;
        case 128:
           // Records the skill, then switches the hero to action 3.
           GameCanvas.hero.lastSkill = (short)this.scriptEngine.getCmdArgValue(0);
           GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(3), 0);
           return true;
        case 129:
           GameCanvas.hero.nextAction = Hero.sceneKind;
           return true;
        case 130:
           // moveTo takes a list index, so the actor id is converted first.
           int index = GameCanvas.actorList.indexOfId((short)this.scriptEngine.getCmdArgValue(0));
           GameCanvas.actorList.moveTo(index, this.scriptEngine.getCmdArgValue(1), this.scriptEngine.getCmdArgValue(2));
           return true;
        case 131:
           GameCanvas.hero.moveTo(0, this.scriptEngine.getCmdArgValue(0), this.scriptEngine.getCmdArgValue(1));
           return true;
        case 132:
           // Sets game state 0, raises the loading flag and puts the menu screen into state 1.
           GameCanvas.gameState = 0;
           GameCanvas.loading = true;
           MenuScreen.state = 1;
           return true;
        }
        // Commands 128-132 return true directly and leave commandDone untouched. Any other
        // unhandled number returns the previous result.
        return commandDone;
      }


     /**
      * Finishes at once; submitMission does the work on the bag panel.
      */
     public final boolean submitTask(int itemId) {
       GameCanvas.windowPanel.submitMission(GameCanvas.windowPanel.bagPanel, itemId);
       return true;
   }

   /**
    * Runs over several calls. The first call opens a type-5 prompt and returns false, and calls
    * while the prompt is visible also return false. The first call after it closes clears
    * waitingReply and returns true. The third show argument re-reads command argument 0, the same
    * value runCommand passed in as taskId. The player's answer can then be read through queryValue
    * 125.
    */
   public final boolean checkTaskAccepted(int taskId) {
	   if(!GameCanvas.messageBox.visible && !waitingReply){
		   GameCanvas.messageBox.show("你接受任务吗!", (byte)5, (byte)scriptEngine.getCmdArgValue(0));
		   waitingReply = true;
		   return false;
	   }else if(GameCanvas.messageBox.visible){
		   return false;
	   }else{  //对话框已关闭
		   waitingReply = false;  //waitingReply是接受任务提示框的锁，对话框关闭后才解开。
		   return true;
	   }
   }

   public final boolean setProgress(int progress) {   //剧本122，设置当前所在地图
        GameCanvas.hero.progress = (short)progress;
        return true;
    }

    /**
     * Adds an object with this id and kind to bottomList at map position x,y; the other add
     * arguments are fixed.
     */
    public final boolean spawnBottomObject(int id, int kind, int x, int y) {
       GameCanvas.bottomList.add(x, y, (short)id, (byte)kind, (byte)0, false, "", (byte)0, (byte)80);
       return true;
    }

    public final boolean addBagItem(int itemId) {
        // The bag stores the row index found in table 0, not the raw item id.
        short rowId = DataLoader.findRow(0, (short)itemId, 0);   //根据编号查找物品
        int slot;
        // With no slot (-1) nothing is added, and the command still finishes.
        if((slot = GameCanvas.windowPanel.findSlotFor(GameCanvas.windowPanel.bagPanel, 2, rowId, 1)) > -1) {
           if(GameCanvas.windowPanel.bagPanel.getSelectData(2, slot) != -1) {
              // An occupied slot already holds this item, so only its count in extra column 0 goes
              // up by one.
              GameCanvas.windowPanel.bagPanel.setExtra(slot, 0, (byte)(GameCanvas.windowPanel.bagPanel.getExtra(slot, 0) + 1));
           } else {    //空位，新建记录
              byte[] record = new byte[GameCanvas.windowPanel.bagPanel.recordSize];
              // Items below 200 replace the blank record with random attributes from randomAttrs.
              // Other items keep the blank record with byte 0 set to 1.
              if(itemId < 200) {
                 record = GameCanvas.windowPanel.randomAttrs((short)rowId, false);
              } else {
                 record[0] = 1;
              }

              GameCanvas.windowPanel.bagPanel.setRow(2, slot, (short)rowId, (short)slot, record);
           }
        }

        return true;
    }

    /**
     * Finishes on the call where the counter reaches tick. For tick 3, calls 1 and 2 return false,
     * and call 3 returns true and resets the counter. A tick of 1 or less finishes on the first
     * call.
     */
    public final boolean waitTicks(int tick) {
        tickCounter++;
        if (tickCounter < tick)
            return false;
        tickCounter = 0;
        return true;
      }

    public final boolean showBubble(int targetId, int frame) {
        // A new bubble starts only when idle: the first call records the frame and position and
        // returns false, and later calls only count.
        if(this.bubbleState == -1 && this.bubbleTicks == 0) {
           this.bubbleFrame = (byte)frame;
           this.bubbleTicks = 1;
           // The position is 20 px above the bottom of the target's box, converted to screen
           // coordinates by subtracting the map offset.
           if(targetId == 999) {   //999表示英雄
              this.bubbleX = (short)(GameCanvas.hero.getX(0) - TileMap.getOffsetX());
              this.bubbleY = (short)(GameCanvas.hero.getY(0) + GameCanvas.hero.getBoxH(0) - TileMap.getOffsetY() - 20);
           } else {
              int index = GameCanvas.actorList.indexOfId((short)targetId);
              this.bubbleX = (short)(GameCanvas.actorList.getX(index) - TileMap.getOffsetX());
              this.bubbleY = (short)(GameCanvas.actorList.getY(index) + GameCanvas.actorList.getBoxH(index) - TileMap.getOffsetY() - 20);
           }

           return false;
        } else {
           ++this.bubbleTicks;
           // bubbleTicks starts at 1, so the bubble lasts through 20 more calls and the command
           // finishes on the 21st call overall.
           if(this.bubbleTicks > 20) {
              this.bubbleState = -1;
              this.bubbleTicks = 0;
              this.bubbleFrame = -1;
              return true;
           } else {
              return false;
           }
        }
    }


    /**
     * While bubbleTicks is 1 to 3, frame 10 of the hero's face image is drawn; from the fourth
     * tick the script's frame is drawn. Each frame is 20 px wide and centred on bubbleX.
     */
    public final void drawBubble(Graphics g) {
        if(this.bubbleFrame == -1) {
           return;
        }

        if(this.bubbleTicks <= 3) {
           GameHelper.drawImageRow(g, GameCanvas.hero.faceImage, (int)this.bubbleX - 10, (int)this.bubbleY, 20, GameCanvas.hero.faceImage.getHeight(), 10, 1);
        } else {
           GameHelper.drawImageRow(g, GameCanvas.hero.faceImage, (int)this.bubbleX - 10, (int)this.bubbleY, 20, GameCanvas.hero.faceImage.getHeight(), this.bubbleFrame, 1);
        }

    }

    /**
     * Never moves the hero itself; each call sets facing and the walk action (1), then compares
     * the position. X is settled before Y, each to within 4 px. For example, hero x 100 and target
     * 110 give -10, so the hero faces 3 and walks; at x 106 the difference is -4, which counts as
     * arrived. When both axes are in range the hero switches to Hero.sceneKind and the method
     * returns true.
     */
    public final boolean moveHeroToward(int targetX, int targetY) {
        short x = (short)GameCanvas.hero.getX(0);
        short y = (short)GameCanvas.hero.getY(0);
        if(x - targetX < -4 || x - targetX > 4) {
           // On a change of direction, setState restarts the walk in the new facing; the check
           // below restarts walking if another action has replaced it.
           if(x < targetX && GameCanvas.hero.direction != 3) {
              GameCanvas.hero.setDirection((byte)3);
              GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(1), 0);
           } else if(x > targetX && GameCanvas.hero.direction != 2) {
              GameCanvas.hero.setDirection((byte)2);
              GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(1), 0);
           }

           if(GameCanvas.hero.currentAction() != 1) {    //1是走路
              GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(1), 0);
           }

           return false;
        } else if(y - targetY >= -4 && y - targetY <= 4) {
           if(GameCanvas.hero.currentAction() != Hero.sceneKind) {    //到达后恢复站立动作
              GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(Hero.sceneKind), 0);
           }

           return true;
        } else {
           if(y < targetY && GameCanvas.hero.direction != 1) {
              GameCanvas.hero.setDirection((byte)1);    //这里是向1-前，2-左，3-右，0-后 设置方向
              GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(1), 0);
           } else if(y > targetY && GameCanvas.hero.direction != 0) {
              GameCanvas.hero.setDirection((byte)0);
              GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(1), 0);
           }

           if(GameCanvas.hero.currentAction() != 1) {
              GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(1), 0);
           }

           return false;
        }
    }

    public final boolean moveTaskNpc(int npcId, int targetX, int targetY) {
        short x;
        int i;
        // Only the first actor with npcId is used.
        if(this.movingActor == -1) {
           for(i = 0; i < GameCanvas.actorList.getCount(); ++i) {
              if(GameCanvas.actorList.getId(i) == npcId) {
                 this.movingActor = (short)i;
                 break;
              }
           }
        }

        if(this.movingActor == -1) {
           // An id not found in actorList ends the command at once.
           return true;
        } else {
           x = (short)GameCanvas.actorList.getX(this.movingActor);
           short y = (short)GameCanvas.actorList.getY(this.movingActor);
           // Same scheme as moveHeroToward: X first, then Y, with 4 px tolerance and mode values 3,
           // 2, 1, 0 as used for hero directions.
           if(x - targetX < -4 || x - targetX > 4) {
              if(x < targetX && GameCanvas.actorList.getMode(this.movingActor) != 3) {
                 GameCanvas.actorList.setMode(this.movingActor, (short)3);
                 GameCanvas.actorList.setState(this.movingActor, GameCanvas.actorList.pickAnimFrame(this.movingActor, 1), 0);
              } else if(x > targetX && GameCanvas.actorList.getMode(this.movingActor) != 2) {
                 GameCanvas.actorList.setMode(this.movingActor, (short)2);
                 GameCanvas.actorList.setState(this.movingActor, GameCanvas.actorList.pickAnimFrame(this.movingActor, 1), 0);
              }

              if(GameCanvas.actorList.getDirectionIndex(this.movingActor) != 1) {
                 GameCanvas.actorList.setState(this.movingActor, GameCanvas.actorList.pickAnimFrame(this.movingActor, 1), 0);
              }

              return false;
           } else if(y - targetY >= -4 && y - targetY <= 4) {
              // On arrival, animation 0 is played unless the actor already shows it.
              if(GameCanvas.actorList.getDirectionIndex(this.movingActor) != 0) {
                 GameCanvas.actorList.setState(this.movingActor, GameCanvas.actorList.pickAnimFrame(this.movingActor, 0), 0);
              }

              // Cleared so that the next 103 command searches again, possibly for a different id.
              this.movingActor = -1;
              return true;
           } else {
              if(y < targetY && GameCanvas.actorList.getMode(this.movingActor) != 1) {
                 GameCanvas.actorList.setMode(this.movingActor, (short)1);
                 GameCanvas.actorList.setState(this.movingActor, GameCanvas.actorList.pickAnimFrame(this.movingActor, 1), 0);
              } else if(y > targetY && GameCanvas.actorList.getMode(this.movingActor) != 0) {
                 GameCanvas.actorList.setMode(this.movingActor, (short)0);
                 GameCanvas.actorList.setState(this.movingActor, GameCanvas.actorList.pickAnimFrame(this.movingActor, 1), 0);
              }

              if(GameCanvas.actorList.getDirectionIndex(this.movingActor) != 1) {
                 GameCanvas.actorList.setState(this.movingActor, GameCanvas.actorList.pickAnimFrame(this.movingActor, 1), 0);
              }

              return false;
           }
        }
    }

	/**
	 * Acts on the first actor with this id only; the command finishes even if no actor matches.
	 */
	public final boolean setNpcAction(int npcId, int action) {   //剧本108的动作设置
        for(int i = 0; i < GameCanvas.actorList.getCount(); ++i) {    //找到要设置动作的角色，npcId是剧本里设置的角色编号
           if(npcId == GameCanvas.actorList.getId(i)) {
              GameCanvas.actorList.setState(i, GameCanvas.actorList.pickAnimFrame(i, action), 0);
              return true;
           }
        }

        return true;
    }


    /**
     * Acts on the first matching actor only and always finishes at once.
     */
    public final boolean setNpcDirection(int id, int direction) {    //剧本110设置角色方向
       for(int i = 0; i < GameCanvas.actorList.getCount(); ++i) {
          if(id == GameCanvas.actorList.getId(i)) {
             GameCanvas.actorList.setMode(i, (short)direction);   //设置为面对的方向
             GameCanvas.actorList.setState(i, GameCanvas.actorList.pickAnimFrame(i, GameCanvas.actorList.getDirectionIndex(i)), 0);   //播放动作
             return true;
          }
       }

       return true;
    }

    /**
     * Changes only the hero's facing, not its action.
     */
    public final boolean setDirection(int direction) {
        GameCanvas.hero.setDirection((byte)direction);
        return true;
    }

    /**
     * lockInput and unlockInput only set inputLocked and log it; both finish at once.
     */
    public final boolean lockInput() {
        inputLocked = true;
        System.out.println(new StringBuffer().append("isNotKey======================").append(inputLocked).toString());
        return true;
    }

    public final boolean unlockInput() {
        inputLocked = false;
        System.out.println(new StringBuffer().append("isNotKey======================").append(inputLocked).toString());
        return true;
    }


    public final boolean hideNpc(int npcId) {
        for(int i = 0; i < GameCanvas.actorList.getCount(); ++i) {
           if(npcId == GameCanvas.actorList.getId(i)) {
              // Boss 733 leaves overlay object 601 at its last position before it is removed.
              if(GameCanvas.actorList.getId(i) == 733) {            //最终boss
                 GameCanvas.overlayList.add(GameCanvas.actorList.getX(i), GameCanvas.actorList.getY(i), (short)601, (byte)0, (byte)0, false, "", (byte)0, (byte)0);
              }
              GameCanvas.actorList.kill(i, true);
              return true;
           }
        }

        return true;
    }


    /**
     * Setting fadingIn also hides boss bars in NpcDrawer. The first letter of the new code decides
     * whether NpcDrawer draws quest markers or bars.
     */
    public final boolean changeStage(String stageCode) {   //切换关卡
        GameHelper.stageCode = stageCode;
		System.out.println(new StringBuffer().append("loadGame=").append(stageCode).toString());
        GameCanvas.hero.fadingIn = true;
        return true;
    }

    /**
     * Follows the same open, wait, finish pattern as checkTaskAccepted, tracked by dialogState.
     * nextKind is written to the box's iconIndex after the box is shown.
     */
    public final boolean showSpeech(String text, byte nextKind) {
        if(!GameCanvas.messageBox.visible && this.dialogState == -1) {
           GameCanvas.messageBox.show(text, (byte)0, (byte)-1);
           this.dialogState = 0;
           GameCanvas.messageBox.iconIndex = nextKind;
           return false;
        } else if(GameCanvas.messageBox.visible) {
           return false;
        } else {
           this.dialogState = -1;
           return true;
        }
    }

    public final boolean moveToPosition(int targetX, int targetY) {
        // The offset is saved only while nothing is stored, so the position from before the first
        // pan survives several 104 commands until 105 pans back to it.
        if(this.homeX == 0 && this.homeY == 0) {   //记录镜头原位置
           this.homeX = (short)TileMap.getOffsetX();
           this.homeY = (short)TileMap.getOffsetY();
        }

        return this.moveCameraTo(targetX, targetY);
    }

    public final boolean moveBackHome() {
        return this.moveCameraTo(this.homeX, this.homeY);
    }

    /**
     * Pans at most 8 px per call, X fully before Y, with an exact final step. For example, offset
     * 0 to target 20 goes 8, 16, 20 over three calls before Y starts. Returns true only when both
     * axes match.
     */
    public final boolean moveCameraTo(int targetX, int targetY) {
       TileMap.scrollX(0);
       TileMap.scrollY(0);
       if(TileMap.getOffsetX() != targetX) {
          if(TileMap.getOffsetX() + 8 < targetX) { //每帧最多移动8
             TileMap.scrollX(8);
          } else if(TileMap.getOffsetX() - 8 > targetX) {
             TileMap.scrollX(-8);
          } else {
             TileMap.scrollX(targetX - TileMap.getOffsetX());
          }

          return false;
       } else if(TileMap.getOffsetY() != targetY) {
          if(TileMap.getOffsetY() + 8 < targetY) {
             TileMap.scrollY(8);
          } else if(TileMap.getOffsetY() - 8 > targetY) {
             TileMap.scrollY(-8);
          } else {
             TileMap.scrollY(targetY - TileMap.getOffsetY());
          }

          return false;
       } else {                           //回到原位置后清除记录
          // Reaching the saved position clears it, so the next 104 saves a new one.
          if(this.homeX == targetX && this.homeY == targetY) {
             this.homeX = 0;
             this.homeY = 0;
          }

          return true;
       }
    }




    /**
     * If the hero is already in the action, it finishes at once. From Hero.sceneKind or walking it
     * switches immediately. During any other action it returns false and waits for that action to
     * end.
     */
    public final boolean setHeroAction(int action) {
        if(GameCanvas.hero.currentAction() != action) {
           if(GameCanvas.hero.currentAction() != Hero.sceneKind && GameCanvas.hero.currentAction() != 1) {
              return false;
           }

           GameCanvas.hero.setState(0, GameCanvas.hero.frameFor(action), 0);
           return true;
        } else {
           return true;
        }
    }

    /**
     * Fills the first row whose column 0 is -1. Columns 4 and 5 hold row indices from
     * DataLoader.findRow, not item ids, and column 12 starts at 0, the not-started status.
     * taskCount is incremented after the loop whether or not a free row was found.
     */
    public final boolean addTask(int taskId, int lineType, int areaId, int nodeId, int targetA, int targetB, int rewardA, int taskKind, int rewardB, int rewardC, int countA, int countB, int storyId, String taskName, int subItem) {
        for(int row = 0; row < GameCanvas.hero.mapData.length; ++row) {
           if(GameCanvas.hero.mapData[row][0] == -1) {
              GameCanvas.hero.mapData[row][0] = (short)taskId;    //编号
              GameCanvas.hero.mapData[row][1] = (short)lineType;
              GameCanvas.hero.mapData[row][2] = (short)areaId;
              GameCanvas.hero.mapData[row][3] = (short)nodeId;
              GameCanvas.hero.mapData[row][4] = DataLoader.findRow(0,(short)targetA, 0);
              GameCanvas.hero.mapData[row][5] = DataLoader.findRow(0,(short)targetB, 0);
              GameCanvas.hero.mapData[row][6] = (short)rewardA;
              GameCanvas.hero.mapData[row][7] = (short)taskKind;
              GameCanvas.hero.mapData[row][8] = (short)rewardB;
              GameCanvas.hero.mapData[row][14] = (short)rewardC;
              GameCanvas.hero.mapData[row][9] = (short)countA;
              GameCanvas.hero.mapData[row][15] = (short)countB;
              GameCanvas.hero.mapData[row][10] = (short)storyId;
              GameCanvas.hero.mapData[row][11] = 0;
              GameCanvas.hero.mapData[row][12] = 0;              //任务完成标志
              GameCanvas.hero.mapData[row][13] = (short)subItem;
              GameCanvas.hero.mapNames[row] = taskName;      //名字
              break;
           }
        }

        GameCanvas.hero.taskCount++;
        return true;
    }

    public final boolean initTaskTable(int size) {
        // Replaces any earlier table and names. Each row has 16 columns, and -1 in column 0 marks
        // it free, which addTask depends on.
        GameCanvas.hero.mapData = new short[size][16];
        GameCanvas.hero.mapNames = new String[size];

        for(int row = 0; row < size; ++row) {
           GameCanvas.hero.mapData[row][0] = -1;   //-1表示空行
        }

        System.out.println(new StringBuffer().append("Max=").append(size).toString());
        return true;
    }

    /**
     * taskId is used directly as a row index into mapData. A task with 0 in column 1 is a main
     * task and always takes bag table 4 slot 0; side tasks take the first free slot counting up
     * from 1.
     */
    public final boolean startTask(int taskId) {
        int line;
	       byte count;

        if(GameCanvas.hero.mapData[taskId][1] == 0) {        //主线任务
           GameCanvas.windowPanel.bagPanel.setRow(4, 0, (short)taskId, (short)-1, (byte[])null);
           // Kind 1 tasks are set to status 2, done and waiting for reward, at once; other kinds
           // are set to 1, started.
           if(GameCanvas.hero.mapData[taskId][7] == 1) {
              GameCanvas.hero.mapData[taskId][12] = 2;
           } else {
              GameCanvas.hero.mapData[taskId][12] = 1;         //先设置为进行中
           }

           //检查已有的目标物品
           if(GameCanvas.hero.mapData[taskId][7] == 2 && DataLoader.getShortValue(GameCanvas.hero.mapData[taskId][5], 0) < 500) {
              for(int row = 0; row < GameCanvas.windowPanel.bagPanel.columns; ++row) {
                 if(GameCanvas.windowPanel.bagPanel.getSelectData(2, row) != -1) {
                    short itemValue = DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, row), 0);
                    count = 0;
                    if(DataLoader.getShortValue(GameCanvas.hero.mapData[taskId][5], 0) == itemValue) {
                       count = GameCanvas.windowPanel.bagPanel.getExtra(row, 0);
					   GameCanvas.windowPanel.updateMissionProgress(GameCanvas.windowPanel.bagPanel, GameCanvas.windowPanel.bagPanel.getSelectData(2, row), count, true);
                    }
                 }
              }
           }

           GameCanvas.statusBar.showMessage((byte)50, "接到主线任务", "", "");
           // The first of tasks 5, 18 and 31 found in progress while levelId is below 1, 2 or 3
           // respectively opens menu 7, 9 or 10.
           if(GameCanvas.hero.mapData[5][12] == 1 && GameCanvas.windowPanel.levelId < 1) {
              GameCanvas.windowPanel.openMenu(7);
           } else if(GameCanvas.hero.mapData[18][12] == 1 && GameCanvas.windowPanel.levelId < 2) {
              GameCanvas.windowPanel.openMenu(9);
           } else if(GameCanvas.hero.mapData[31][12] == 1 && GameCanvas.windowPanel.levelId < 3) {
              GameCanvas.windowPanel.openMenu(10);
           }

           return true;
        } else {
           for(line = 1; line < GameCanvas.windowPanel.selectSlots; ++line) {
              if(GameCanvas.windowPanel.bagPanel.getSelectData(4, line) == -1) {
                 GameCanvas.windowPanel.bagPanel.setRow(4, line, (short)taskId, (short)-1, (byte[])null);
                 if(GameCanvas.hero.mapData[taskId][7] == 1) {
                    GameCanvas.hero.mapData[taskId][12] = 2;
                 } else {
                    GameCanvas.hero.mapData[taskId][12] = 1;
                 }

                 GameCanvas.statusBar.showMessage((byte)50, "接到支线任务", "", "");
                 //收集类的任务。
                 if(GameCanvas.hero.mapData[taskId][7] == 2 && DataLoader.getShortValue(GameCanvas.hero.mapData[taskId][5], 0) < 500) {
                    for(int i = 0; i < GameCanvas.windowPanel.bagPanel.columns; i++) {
                       if(GameCanvas.windowPanel.bagPanel.getSelectData(2, i) != -1) {
						   short itemValue = DataLoader.getShortValue(GameCanvas.windowPanel.bagPanel.getSelectData(2, i), 0);
						   count = 0;
                          if(DataLoader.getShortValue(GameCanvas.hero.mapData[taskId][5], 0) == itemValue) {
                             count = GameCanvas.windowPanel.bagPanel.getExtra(i, 0);
                             GameCanvas.windowPanel.updateMissionProgress(GameCanvas.windowPanel.bagPanel, GameCanvas.windowPanel.bagPanel.getSelectData(2, i), count, true);
                          }
                       }
                    }
                 }

                 return true;
              }
           }

           // With no free side slot the task is not stored and the status bar type becomes 7; the
           // command still finishes.
           GameCanvas.statusBar.currentType = 7;
           return true;
        }
    }
}
