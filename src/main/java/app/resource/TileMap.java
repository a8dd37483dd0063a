package app.resource;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
  private static int nX = 0, nY = 0, sX = 0, sY = 0, lY = 0, lX = 0, mapy = 0, mapx = 0, bX = 0, bY = 0, sBX = 0, sBY = 0, layers = 0;
  private static short id;

  private static Image tileset;
  private static Image bogi;
  private static Graphics bogk;

  protected static byte[][][] map;
  protected static byte[][] cMap;

  protected static int initY, initX;

  private static short vsX, vsY, cbX, cbY;
  private static byte mapvsY, mapvsX;

  protected static int fTile, lTile, fAnim, fPos, frms;
  protected static short[] anim;
  protected static byte[] tData;

  public TileMap(int x, int y, int z)
  {
    sX = 0;
    sY = 0;
    nY = 0;
    nX = 0;

    vsX = (short) x;
    vsY = (short) y;
    fTile = z;
    // Cells needed to cover the view plus one spare, or two when the view ends mid-tile. With
    // y=208 and z=16 this gives 14 rows; with y=200 it also gives 14.
    mapvsY = (byte) (y % z == 0 ? y / z + 1 : y / z + 2);
    mapvsX = (byte) (x % z == 0 ? x / z + 1 : x / z + 2);
    cbX = (short) (mapvsX * z);
    cbY = (short) (mapvsY * z);
    bogi = Image.createImage(cbX, cbY);
    System.out.println(new StringBuffer().append("MapCanvasWidth=").append(cbX).append(",MapCanvasHeight=").append(cbY).toString());
    bogk = bogi.getGraphics();
  }

  public static final void setViewOrigin(int x, int y)
  {
    nX = x;
    nY = y;
    lX = nX / fTile;
    lY = nY / fTile;
    drawTiles(lY, lX, 0, mapvsY, 0, mapvsX);
  }

  public static final void setTilePosition(short y, short x)
  {
    lX = x;
    lY = y;
    nX = tileColToPixel(x);
    nY = tileRowToPixel(y);
    drawTiles(lY, lX, 0, mapvsY, 0, mapvsX);
  }

  public static final void load(String map2, String data, String map3)
  {
    initX = 0;
    initY = 0;
    ResourceLoader.loadMap(map2);
    ResourceLoader.tileName = new StringBuffer().append(data).append(".tst").toString();
    ResourceLoader.loadTiles();
    ResourceLoader.imageName = new StringBuffer().append(data).append(".png").toString();
    ResourceLoader.spriteName = new StringBuffer().append(map3).append(".mob").toString();
    tileset = ResourceLoader.getImage();
    System.gc();
    layers = map.length;
    mapy = map[0].length;
    mapx = map[0][0].length;
    // Keeps the starting window inside the map, with two columns and mapvsY-2 rows of margin.
    int x = initX - 2 < 0 ? 2 : initX;
    x = initX + mapvsX - 2 > map[0][0].length ? map[0][0].length - mapvsX + 3 : x;
    int y = initY - mapvsY + 2 < 0 ? mapvsY - 2 : initY;
    y = initY + mapvsY - 2 > map[0].length ? map[0].length - 1 : y;
    // Arguments are row first, then column.
    setTilePosition((short) (y - (mapvsY - 2)), (short) (x - 2));
  }

  public static final void loadObjects(String map, ObjectList npcs, ObjectList enemies, ObjectList items)
  {
    ResourceLoader.loadObjects(map);
    byte[] data = ResourceLoader.loadSpriteData();
    // Counts are little-endian 16-bit values.
    short npcCount = (short)((data[1] << 8) | (data[0] & 255));
    short enemyCount = (short)((data[3] << 8) | (data[2] & 255));
    short itemCount = (short)((data[5] << 8) | (data[4] & 255));
    npcs.init(npcCount, (byte)0);
    enemies.init(enemyCount, (byte)1);
    items.init(itemCount, (byte)2);
    for (int i = 0; i < npcCount + enemyCount + itemCount; i++)
    {
      // A failing record is logged and skipped, and the loop goes on with the next one.
      try
      {
        byte[] spr = ResourceLoader.getNextSprite();
        // Record layout: x, y and z as 16-bit values, then a list selector at 6, d at 7, entity at
        // 9, a 20-byte name at 11, t at 51, frames at 60 and transform at 61.
        short x = (short)((spr[1] << 8) | (spr[0] & 255));
        short y = (short)((spr[3] << 8) | (spr[2] & 255));
        short z = (short)((spr[5] << 8) | (spr[4] & 255));
        byte arrived = spr[6];
        short d = (short)((spr[8] << 8) | (spr[7] & 255));
        short entity = (short)((spr[10] << 8) | (spr[9] & 255));
        String s = readString(spr, 11, 20);
        short t = (short)((spr[52] << 8) | (spr[51] & 255));
        byte frms = spr[60];
        byte trans = spr[61];
        byte[] data2 = SpriteBank.getEntry(t, d);
        short[] snd = SpriteBank.getIndices();
        // Selectors other than 0 to 2 are dropped.
        switch(arrived)
        {
          case 0:
          {
            npcs.add(data2[2], x, y, z, t, (byte)d, entity, s, data2[0], data2[1], data2[3], snd, frms, trans);
            break;
          }
          case 1:
          {
            enemies.add(data2[2], x, y, z, t, (byte)d, entity, s, data2[0], data2[1], data2[3], snd, frms, trans);
            break;
          }
          case 2:
          {
            items.add(data2[2], x, y, z, t, (byte)d, entity, s, data2[0], data2[1], data2[3], snd, frms, trans);
            break;
          }
        }
      }
      catch(Exception e2)
      {
        System.out.println(new StringBuffer().append("loadmap2:").append(e2.toString()).toString());
      }
    }
  }

  private static String readString(byte[] arr, int start, int len)
  {
    StringBuffer sb = new StringBuffer();
    int c = 0;
    try
    {
      // Stops quietly at the end of the array, so a short record gives a shorter name.
      for (int i = start; i < len + start; i++)
        sb.append((char) arr[i]);
    }
    catch(Exception e)
    {}
    return sb.toString().trim();
  }

  public static final void scroll()
  {
    if (sX != 0)
    {
      // Clamps to 0 first, then to the last offset that still fills the view.
      nX = nX + sX <= 0 ? 0 : nX + sX;
      nX = nX + vsX > mapx * fTile ? mapx * fTile - vsX : nX;
    }
    if (sY != 0)
    {
      nY = nY + sY <= 0 ? 0 : nY + sY;
      nY = nY + vsY > mapy * fTile ? mapy * fTile - vsY : nY;
    }
  }

  public static final void paint(Graphics g)
  {
    try
    {
      bX = (int) pixelToTileCol(nX);
      bY = (int) pixelToTileRow(nY);
      bY = bY < 0 ? 0 : bY;
      bX = bX < 0 ? 0 : bX;
      // The mask equals the remainder only when fTile is a power of two. With nX=37 and fTile=16,
      // sBX is 5 and bX is 2.
      sBX = nX & fTile - 1;
      sBY = nY & fTile - 1;
      if (bY != lY || bX != lX)
        shiftView(bY, bX, sBX, sBY);
      // The back buffer wraps around, so it is drawn up to four times to cover the view
      g.drawImage(bogi, -sBX - ((bX % mapvsX) * fTile), -sBY - ((bY % mapvsY) * fTile), 20);
      if (! ((boolean)(bX % mapvsX == 0)))
        g.drawImage(bogi, -sBX + (cbX - ((bX % mapvsX) * fTile)), -sBY - ((bY % mapvsY) * fTile), 20);
      if (! ((boolean)(bY % mapvsY == 0)))
        g.drawImage(bogi, -sBX - ((bX % mapvsX) * fTile), -sBY + (cbY - ((bY % mapvsY) * fTile)), 20);
      if (! ((boolean)(bY % mapvsY == 0)) && ! ((boolean)(bX % mapvsX == 0)))
        g.drawImage(bogi, -sBX + (cbX - ((bX % mapvsX) * fTile)), -sBY + (cbY - ((bY % mapvsY) * fTile)), 20);
    }
    catch(Exception e)
    {
      System.out.println(new StringBuffer().append("PaintMap Error: ").append(e.toString()).toString());
    }
  }

  private static final void shiftView(int y, int x, int sBX, int sBY)
  {
    // Only a change of exactly one tile redraws a strip. A larger jump updates lY and lX without
    // refreshing the buffer, so each scroll step must stay within one tile.
    switch (-(y - lY))
    {
      case -1:
        // Moving down by one row refreshes the bottom row of the wrapped buffer.
        drawTiles(y, x, mapvsY - 1, mapvsY, 0, mapvsX);
        break;
      case 1:
        drawTiles(y, x, 0, 1, 0, mapvsX);
        break;
    }
    // lY is updated before the column strip is drawn so that strip uses the new top row.
    lY = y;
    switch (-(x - lX))
    {
      case -1:
        drawTiles(y, x, 0, mapvsY, mapvsX - 1, mapvsX);
        break;
      case 1:
        drawTiles(y, x, 0, mapvsY, 0, 1);
        break;
    }
    lX = x;
  }

  /**
   * x and y are the top-left map row and column. Rows z to s-1 and columns q to w-1 are drawn
   * relative to that corner, into buffer cells taken modulo mapvsX and mapvsY.
   */
  private static final void drawTiles(int x, int y, int z, int s, int q, int w)
  {
    try
    {
      for (int k = 0; k < layers; k++)
      {
        for (int i = z; i < s; i++)
        {
          for (int j = q; j < w; j++)
          {
            if (x + i < mapy && y + j < mapx)
            {
              id = (short)(map[k][x + i][y + j]);
              if (id != 0)
              {
                // Map bytes are unsigned tile ids; 0 means empty and draws nothing.
                id = id < 0 ? (short)(id + 256) : id;
                // Ids above fAnim are looked up in the anim table and drawn mirrored
                if (id > fAnim)
                {
                  id = anim[(id - fAnim)];
                  // Tile ids start at 1, and the tileset holds fPos tiles per row. With id=7 and
                  // fPos=5 the source is row 1, column 1.
                  int row = ((int)(id - 1)) / fPos;
                  int col = ((int)(id - 1)) - (row * fPos);
                  int destX = col * fTile;
                  int destY = row * fTile;
                  bogk.setClip(0, 0, cbX, cbY);
                  bogk.drawRegion(tileset, destX, destY, fTile, fTile, 2, (y + j) % mapvsX * fTile, (x + i) % mapvsY * fTile, 20);
                }
                else
                {
                  int row = ((int)(id - 1)) / fPos;
                  int col = ((int)(id - 1)) - (row * fPos);
                  int destX = col * fTile;
                  int destY = row * fTile;
                  // The clip limits the full tileset image to the one target cell.
                  bogk.setClip((y + j) % mapvsX * fTile, (x + i) % mapvsY * fTile, fTile, fTile);
                  bogk.drawImage(tileset, (y + j) % mapvsX * fTile - destX, (x + i) % mapvsY * fTile - destY, 20);
                }
              }
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      System.out.println(new StringBuffer().append("BufferMap Error: ").append(e.toString()).toString());
    }
  }

  private static final void drawTile(int z, int x, int y)
  {
    // Read as drawTiles reads it: unsigned, 0 draws nothing, ids above fAnim are animated tiles
    // drawn mirrored.
    if (x < mapy && y < mapx && map[z][x][y] != 0)
    {
      id = (short)(map[z][x][y] & 0xFF);
      boolean animated = id > fAnim;
      id = animated ? anim[(id - fAnim)] : id;
      int row = ((int)(id - 1)) / fPos;
      int col = ((int)(id - 1)) - (row * fPos);
      int destX = col * fTile;
      int destY = row * fTile;
      int indX = y % mapvsX * fTile;
      int indY = x % mapvsY * fTile;
      bogk.setClip(indX, indY, fTile, fTile);
      if (animated)
        bogk.drawRegion(tileset, destX, destY, fTile, fTile, 2, indX, indY, 20);
      else
        bogk.drawImage(tileset, indX - destX, indY - destY, 20);
    }
  }

  public static final void scrollX(int spd)
  {
    sX = spd;
  }

  public static final void scrollY(int spd)
  {
    sY = spd;
  }

  public static final int viewWidth()
  {
    return vsX;
  }

  public static final int viewHeight()
  {
    return vsY;
  }

  public static final int getOffsetX()
  {
    return nX;
  }

  public static final int getOffsetY()
  {
    return nY;
  }

  public static final int tileRowToPixel(short r)
  {
    return r * fTile;
  }

  public static final int tileColToPixel(short c)
  {
    return c * fTile;
  }

  public static final int pixelToTileRow(long p)
  {
    return (int)(p / fTile);
  }

  public static final int pixelToTileCol(long p)
  {
    return (int)(p / fTile);
  }

  public static final short toScreenX(long wX)
  {
    return (short)(wX - nX);
  }

  public static final short toScreenY(long wY)
  {
    return (short)(wY - nY);
  }

  public static final byte tileAt(int x, int y)
  {
    // Takes pixel coordinates; cMap is indexed by row, then column.
    return (byte)cMap[y / fTile][x / fTile];
  }

  public static final int mapWidth()
  {
    return mapx * fTile;
  }

  public static final int mapHeight()
  {
    return mapy * fTile;
  }

  public static final void setTile(int layer, int col, int row, byte data)
  {
    map[layer][col][row] = data;
    // Redraws only when the cell lies inside the buffered window.
    if (row >= pixelToTileCol(nX)
     && row <= pixelToTileCol(nX) + mapvsX - 1
     && col >= pixelToTileRow(nY)
     && col <= pixelToTileRow(nY) + mapvsY - 1)
      drawTile(layer, col, row);
  }

  public static final void setFlag(int col, int row, byte coll)
  {
    cMap[col][row] = coll;
  }

  public static final void release()
  {
    bogi = null;
    tileset = null;
    bogk = null;
    map = null;
    cMap = null;
    cMap = null;
    try
    {
      System.gc();
      Thread.yield();
      // An interruption of the pause is ignored.
      Thread.sleep(500L);
    }
    catch(Exception e)
    {}
  }
}
