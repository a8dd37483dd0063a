/*
 * Draws the per-cell extras of an NPC screen grid: quest markers on stages whose code does not
 * start with "a", and health bars for a few boss ids on stages that do. drawEntity reads a type
 * and a list index from the grid cell. drawNpcBar looks that index up in an ActorList to size and
 * place the bar.
 */
package unnamed;

import app.resource.ScreenGrid;
import app.resource.TileMap;
import javax.microedition.lcdui.Graphics;

public final class NpcDrawer extends ScreenGrid {

    /**
     * The canvas argument is not stored; only the rectangle reaches ScreenGrid.
     */
    public NpcDrawer(int x, int y, int width, int height, GameCanvas canvas) {
        super(x, y, width, height);
    }

    public final void drawEntity(Graphics g, int col, int row) {
        byte type = this.getType(col, row);
        short index = this.getIndex(col, row);
        // Type 1 indexes actorList and type 6 indexes overlayList; every other type draws nothing.
        // Case 1 falls through into case 2, whose return ends the method.
        switch(type) {
           case 0:
           default:
              return;
           case 1:
           if(!GameHelper.stageCode.substring(0,1).equals("a")){
              GameCanvas.actorList.paintQuestMarker(g, index);    //绘制角色
           }else{
			  drawNpcBar(g, GameCanvas.actorList, index);   //绘制血条
		   }
		   case 2:
              return;
           case 6:
			  if(GameHelper.stageCode.substring(0,1).equals("a")){
			     drawNpcBar(g, GameCanvas.overlayList, index);
			  }
        }
    }

    /**
     * maxHp and barWidth are chosen by NPC id in the order below. On stage ap3519 this means any
     * id above 700 except 730 gets 6000, including 731 to 733. Ids that match nothing leave hasBar
     * at 0, so no bar is drawn.
     */
    public final void drawNpcBar(Graphics g, ActorList npcs, int index) {
		try{
           int maxHp = 0;
           int barWidth = 0;
		   int hasBar = 0;
             if(npcs.getId(index) == 730) {
                  maxHp = 2000;
                  barWidth = 60;
                  hasBar = 1;
               } else if(GameHelper.stageCode.equals("ap3519") && npcs.getId(index) > 700) {
                     maxHp = 6000;
                     barWidth = 40;
                     hasBar = 1;
               } else if(npcs.getId(index) == 731) {
                  if(GameHelper.stageCode.equals("ap2619")) {
                     maxHp = 9000;
                  } else {
                     maxHp = 21000;
                  }

                  barWidth = 40;
                  hasBar = 1;
               } else if(npcs.getId(index) == 732) {
                  maxHp = 12000;
                  barWidth = 40;
                  hasBar = 1;
               } else if(npcs.getId(index) == 733) {
                  maxHp = 30000;          //最终boss血量
                  barWidth = 50;			 //血条宽度
                  hasBar = 1;
               }

               // Bars are hidden while the hero fades in, which changeStage starts. The fill is
               // kept in thousandths: hp 1000 of 2000 gives 500, so a bar 60 px wide gets 30 px of
               // red inside its white outline.
               if(hasBar != 0&&!GameCanvas.hero.fadingIn) {
                  int ratio = npcs.getHp(index) * 1000 / maxHp;
                  int barX = npcs.getX(index) - TileMap.getOffsetX();
                  // The bar is centred on the NPC's x and sits 10 px above the bottom of its box,
                  // in screen coordinates; boss 733 is lifted a further 30 px.
                  int barY = npcs.getY(index) + npcs.getBoxH(index) - TileMap.getOffsetY() - 10;
                  if(npcs.getId(index) == 733) {

                     barY -= 30;
                  }


                  // The clip is set to the whole screen so that no clip left from earlier drawing
                  // cuts off the bar.
                  g.setClip(0, 0, GameHelper.screenWidth, GameHelper.screenHeight);
                  g.setColor(255, 0, 0);
                  g.fillRect(barX - barWidth / 2, barY, barWidth * ratio / 1000, 4);
                  g.setColor(255, 255, 255);
                  g.drawRect(barX - barWidth / 2, barY, barWidth, 4);
               }		
		}catch (Exception e) {
                // Any exception, such as a bad index, only logs the index and the bar is skipped.
                System.out.println(new StringBuffer().append("draw npc error ").append(index).toString());
           }
    }
}
