/*
 * Draws a layered tile map that scrolls, using a back buffer one cell larger than the view, and
 * loads the map, the tileset and placed objects through ResourceLoader. All state is static and
 * shared. The constructor sizes the view and the buffer, and load reads the map and draws the
 * whole buffer. Each frame, scroll moves the pixel origin by the speeds set with scrollX and
 * scrollY, then paint redraws the row or column that came into view and copies the buffer in up to
 * four pieces. setTile and setFlag edit the map and the flag grid in place.
 */
package app.resource;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every field is static, so constructing an instance resets the shared view and replaces the back
 * buffer. The static methods read fTile, mapvsX and backGraphics, which only the constructor sets,
 * so it must run first.
 */
public final class TileMap
{
  /**
   * nX and nY are the view origin in pixels, sX and sY the scroll speeds, lX and lY the top-left
   * tile the buffer was last drawn around, bX and bY that tile as paint computes it, sBX and sBY
   * the pixel offset within it, and mapx and mapy the map size in cells.
   */
  private static int nX = 0, nY = 0, sX = 0, sY = 0, lY = 0, lX = 0, mapy = 0, mapx = 0, bX = 0, bY = 0, sBX = 0, sBY = 0, layers = 0;
  /**
   * Scratch tile id shared by drawTiles and drawTile.
   */
  private static short id;

  private static Image tileset;
  private static Image backBuffer;
  private static Graphics backGraphics;

  /**
   * Indexed [layer][row][col]; layers are drawn in index order, so later layers paint over earlier
   * ones.
   */
  protected static byte[][][] map;
  protected static byte[][] cMap;

  protected static int initY, initX;

  /**
   * vsX and vsY are the view size in pixels; cbX and cbY are the back buffer size in pixels.
   */
  private static short vsX, vsY, cbX, cbY;
  private static byte mapvsY, mapvsX;

  /**
   * fTile is the tile size in pixels, fPos the number of tiles per tileset row, and ids above
   * fAnim are animated.
   */
  protected static int fTile, lTile, fAnim, fPos, frms;
  protected static short[] anim;
  protected static byte[] tData;

  public TileMap(int width, int height, int tileSize)
  {
    sX = 0;
    sY = 0;
    nY = 0;
    nX = 0;

    vsX = (short) width;
    vsY = (short) height;
    fTile = tileSize;
    // Cells needed to cover the view plus one spare, or two when the view ends mid-tile. With
    // height=208 and tileSize=16 this gives 14 rows; with height=200 it also gives 14.
    mapvsY = (byte) (height % tileSize == 0 ? height / tileSize + 1 : height / tileSize + 2);
    mapvsX = (byte) (width % tileSize == 0 ? width / tileSize + 1 : width / tileSize + 2);
    // With width=240 and tileSize=16, mapvsX is 16, so the buffer is 256 pixels wide.
    cbX = (short) (mapvsX * tileSize);
    cbY = (short) (mapvsY * tileSize);
    backBuffer = Image.createImage(cbX, cbY);
    System.out.println(new StringBuffer().append("MapCanvasWidth=").append(cbX).append(",MapCanvasHeight=").append(cbY).toString());
    backGraphics = backBuffer.getGraphics();
  }

  public static final void setViewOrigin(int x, int y)
  {
    nX = x;
    nY = y;
    // Integer division picks the tile holding the origin, e.g. x=37 with fTile=16 gives column 2.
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

  public static final void load(String mapFile, String tilesetName, String mobFile)
  {
    initX = 0;
    initY = 0;
    // loadTiles and getImage take no arguments, so the file names are assigned on ResourceLoader
    // before the calls that follow them.
    ResourceLoader.loadMap(mapFile);
    ResourceLoader.tileName = new StringBuffer().append(tilesetName).append(".tst").toString();
    ResourceLoader.loadTiles();
    ResourceLoader.imageName = new StringBuffer().append(tilesetName).append(".png").toString();
    ResourceLoader.spriteName = new StringBuffer().append(mobFile).append(".mob").toString();
    tileset = ResourceLoader.getImage();
    System.gc();
    // Sizes are read only after the loader has run; layer 0 sets the row and column counts for all
    // layers.
    layers = map.length;
    mapy = map[0].length;
    mapx = map[0][0].length;
    int x = initX - 2 < 0 ? 2 : initX;
    x = initX + mapvsX - 2 > map[0][0].length ? map[0][0].length - mapvsX + 3 : x;
    // With initX and initY both 0, mapvsX=16 and mapvsY=14 on a 50x40 map, x becomes 2 and y
    // becomes 12, so setTilePosition(0, 0) puts the view at the top-left corner.
    int y = initY - mapvsY + 2 < 0 ? mapvsY - 2 : initY;
    y = initY + mapvsY - 2 > map[0].length ? map[0].length - 1 : y;
    setTilePosition((short) (y - (mapvsY - 2)), (short) (x - 2));
  }

  public static final void loadObjects(String oblFile, ObjectList objects, ObjectList actors, ObjectList effects)
  {
    ResourceLoader.loadObjects(oblFile);
    byte[] data = ResourceLoader.loadSpriteData();
    // The header holds three little-endian 16-bit counts, for objects, actors and effects.
    short objectCount = (short)((data[1] << 8) | (data[0] & 255));
    short actorCount = (short)((data[3] << 8) | (data[2] & 255));
    short effectCount = (short)((data[5] << 8) | (data[4] & 255));
    objects.init(objectCount, (byte)0);
    actors.init(actorCount, (byte)1);
    effects.init(effectCount, (byte)2);
    // A record that throws is logged and skipped, and the loop goes on to the next one.
    for (int i = 0; i < objectCount + actorCount + effectCount; i++)
    {
      try
      {
        byte[] spr = ResourceLoader.getNextSprite();
        // Record layout: x, y and z as 16-bit values, then a list selector at 6, variant at 7,
        // entity at 9, a 20-byte name at 11, object id at 51, kind at 60 and level at 61.
        short x = (short)((spr[1] << 8) | (spr[0] & 255));
        short y = (short)((spr[3] << 8) | (spr[2] & 255));
        short z = (short)((spr[5] << 8) | (spr[4] & 255));
        byte listType = spr[6];
        short variant = (short)((spr[8] << 8) | (spr[7] & 255));
        short entity = (short)((spr[10] << 8) | (spr[9] & 255));
        String name = readString(spr, 11, 20);
        short objectId = (short)((spr[52] << 8) | (spr[51] & 255));
        byte kind = spr[60];
        byte level = spr[61];
        byte[] template = SpriteBank.getEntry(objectId, variant);
        short[] extensions = SpriteBank.getExtensions();
        // A list selector other than 0, 1 or 2 adds the record to no list.
        switch(listType)
        {
          case 0:
          {
            objects.add(template[2], x, y, z, objectId, (byte)variant, entity, name, template[0], template[1], template[3], extensions, kind, level);
            break;
          }
          case 1:
          {
            actors.add(template[2], x, y, z, objectId, (byte)variant, entity, name, template[0], template[1], template[3], extensions, kind, level);
            break;
          }
          case 2:
          {
            effects.add(template[2], x, y, z, objectId, (byte)variant, entity, name, template[0], template[1], template[3], extensions, kind, level);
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

  /**
   * Each byte becomes one char; if the array ends early the characters read so far are kept, and
   * padding spaces are trimmed.
   */
  private static String readString(byte[] arr, int start, int len)
  {
    StringBuffer sb = new StringBuffer();
    try
    {
      for (int i = start; i < len + start; i++)
        sb.append((char) arr[i]);
    }
    catch(Exception e)
    {}
    return sb.toString().trim();
  }

  public static final void scroll()
  {
    // Clamping happens only while a speed is nonzero. A speed set by scrollX stays in effect on
    // every call until it is changed. With a map 50 tiles wide, fTile=16 and vsX=240, nX is capped
    // at 560, so nX=550 with sX=20 ends at 560.
    if (sX != 0)
    {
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
      bX = pixelToTileCol(nX);
      bY = pixelToTileRow(nY);
      bY = bY < 0 ? 0 : bY;
      bX = bX < 0 ? 0 : bX;
      // Precedence makes this nX & (fTile-1), which is the offset within the tile when fTile is a
      // power of two, e.g. 37 & 15 = 5.
      sBX = nX & fTile - 1;
      sBY = nY & fTile - 1;
      // The buffer is updated only when the base tile has changed since the last draw.
      if (bY != lY || bX != lX)
        shiftView(bY, bX, sBX, sBY);
      // The back buffer wraps around, so it is drawn up to four times to cover the view
      g.drawImage(backBuffer, -sBX - ((bX % mapvsX) * fTile), -sBY - ((bY % mapvsY) * fTile), 20);
      // With mapvsX=16 and bX=18, the first copy starts at x=-sBX-32 and shows buffer columns 2 to
      // 15. This copy, at 224-sBX, shows columns 0 and 1, which hold map columns 32 and 33. Anchor
      // 20 is TOP|LEFT.
      if (! (bX % mapvsX == 0))
        g.drawImage(backBuffer, -sBX + (cbX - ((bX % mapvsX) * fTile)), -sBY - ((bY % mapvsY) * fTile), 20);
      if (! (bY % mapvsY == 0))
        g.drawImage(backBuffer, -sBX - ((bX % mapvsX) * fTile), -sBY + (cbY - ((bY % mapvsY) * fTile)), 20);
      if (! (bY % mapvsY == 0) && ! (bX % mapvsX == 0))
        g.drawImage(backBuffer, -sBX + (cbX - ((bX % mapvsX) * fTile)), -sBY + (cbY - ((bY % mapvsY) * fTile)), 20);
    }
    catch(Exception e)
    {
      System.out.println(new StringBuffer().append("PaintMap Error: ").append(e.toString()).toString());
    }
  }

  /**
   * lY-y is -1 when the view moved down a row, so only the new bottom row is drawn; at 1 only the
   * top row is drawn. Columns work the same way with the updated row.
   */
  private static final void shiftView(int y, int x, int sBX, int sBY)
  {
    switch (-(y - lY))
    {
      case -1:
        drawTiles(y, x, mapvsY - 1, mapvsY, 0, mapvsX);
        break;
      case 1:
        drawTiles(y, x, 0, 1, 0, mapvsX);
        break;
    }
    // lY is updated before the column pass so the column is drawn around the new row.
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
   * topRow and leftCol are the top-left map row and column. Rows rowFrom to rowEnd-1 and columns
   * colFrom to colEnd-1 are drawn relative to that corner, into buffer cells taken modulo mapvsX
   * and mapvsY.
   */
  private static final void drawTiles(int topRow, int leftCol, int rowFrom, int rowEnd, int colFrom, int colEnd)
  {
    try
    {
      for (int k = 0; k < layers; k++)
      {
        for (int i = rowFrom; i < rowEnd; i++)
        {
          for (int j = colFrom; j < colEnd; j++)
          {
            // Only upper bounds are checked; cells past the map edge are left as they were.
            if (topRow + i < mapy && leftCol + j < mapx)
            {
              id = map[k][topRow + i][leftCol + j];
              if (id != 0)
              {
                // Map bytes are signed, so adding 256 makes them 0 to 255.
                id = id < 0 ? (short)(id + 256) : id;
                // Ids above fAnim are looked up in the anim table and drawn mirrored
                if (id > fAnim)
                {
                  id = anim[(id - fAnim)];
                  // With fPos=8 and fTile=16, id 11 gives row 1, column 2, so the source region
                  // starts at (32, 16).
                  int row = (id - 1) / fPos;
                  int col = (id - 1) - (row * fPos);
                  int destX = col * fTile;
                  int destY = row * fTile;
                  // drawRegion copies just the tile, so the clip can cover the whole buffer.
                  backGraphics.setClip(0, 0, cbX, cbY);
                  backGraphics.drawRegion(tileset, destX, destY, fTile, fTile, Sprite.TRANS_MIRROR, (leftCol + j) % mapvsX * fTile, (topRow + i) % mapvsY * fTile, 20);
                }
                else
                {
                  int row = (id - 1) / fPos;
                  int col = (id - 1) - (row * fPos);
                  int destX = col * fTile;
                  int destY = row * fTile;
                  // The clip limits the tileset image, which is shifted so the chosen tile lands
                  // in the target cell.
                  backGraphics.setClip((leftCol + j) % mapvsX * fTile, (topRow + i) % mapvsY * fTile, fTile, fTile);
                  backGraphics.drawImage(tileset, (leftCol + j) % mapvsX * fTile - destX, (topRow + i) % mapvsY * fTile - destY, 20);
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

  private static final void drawTile(int layer, int mapRow, int mapCol)
  {
    // Read as drawTiles reads it: unsigned, 0 draws nothing, ids above fAnim are animated tiles
    // drawn mirrored.
    if (mapRow < mapy && mapCol < mapx && map[layer][mapRow][mapCol] != 0)
    {
      id = (short)(map[layer][mapRow][mapCol] & 0xFF);
      boolean animated = id > fAnim;
      id = animated ? anim[(id - fAnim)] : id;
      int row = (id - 1) / fPos;
      int col = (id - 1) - (row * fPos);
      int destX = col * fTile;
      int destY = row * fTile;
      int indX = mapCol % mapvsX * fTile;
      int indY = mapRow % mapvsY * fTile;
      backGraphics.setClip(indX, indY, fTile, fTile);
      if (animated)
        backGraphics.drawRegion(tileset, destX, destY, fTile, fTile, Sprite.TRANS_MIRROR, indX, indY, 20);
      else
        backGraphics.drawImage(tileset, indX - destX, indY - destY, 20);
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

  /**
   * Takes pixel coordinates and reads the flag grid by [row][col].
   */
  public static final byte tileAt(int x, int y)
  {
    return cMap[y / fTile][x / fTile];
  }

  public static final int mapWidth()
  {
    return mapx * fTile;
  }

  public static final int mapHeight()
  {
    return mapy * fTile;
  }

  public static final void setTile(int layer, int row, int col, byte data)
  {
    map[layer][row][col] = data;
    // Redraws only when the cell lies in the window held by the buffer, from the origin tile
    // through mapvsX-1 columns and mapvsY-1 rows beyond it; cells outside it are drawn when they
    // scroll in.
    if (col >= pixelToTileCol(nX)
     && col <= pixelToTileCol(nX) + mapvsX - 1
     && row >= pixelToTileRow(nY)
     && row <= pixelToTileRow(nY) + mapvsY - 1)
      drawTile(layer, row, col);
  }

  public static final void setFlag(int row, int col, byte flag)
  {
    cMap[row][col] = flag;
  }

  /**
   * After the references are dropped, the garbage collector is asked to run and the thread yields
   * and sleeps 500 ms; an interrupt is ignored.
   */
  public static final void release()
  {
    backBuffer = null;
    tileset = null;
    backGraphics = null;
    map = null;
    cMap = null;
    try
    {
      System.gc();
      Thread.yield();
      Thread.sleep(500L);
    }
    catch(Exception e)
    {}
  }
}
