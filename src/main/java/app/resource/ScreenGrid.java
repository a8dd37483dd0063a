package app.resource;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of cells over the screen. Entities drawn in a frame are entered in the cell under their
 * anchor as their list type and slot; draw then visits the filled cells top to bottom, so what a
 * subclass draws per entity lies over every sprite.
 */
public abstract class ScreenGrid {
  private int cellW;
  private int cellH;
  private byte[][] types;
  private short[][] indices;

  public ScreenGrid(int cellW, int cellH, int width, int height) {
    this.cellW = cellW;
    this.cellH = cellH;
    // Integer division drops any partial cell at the right and bottom edges, so points there are
    // not kept.
    this.types = new byte[width / cellW][height / cellH];
    this.indices = new short[width / cellW][height / cellH];
  }

  public final void reset() {
    for (int col = 0; col < this.types.length; col++) {
      for (int row = 0; row < this.types[col].length; row++) {
        // Only types are cleared. A type of 0 marks an empty cell, so stale indices are never
        // read.
        this.types[col][row] = 0;
      }
    }
  }

  /**
   * Enters slot index of a list of the given type at screen point (x, y); off-screen points are
   * not kept.
   */
  public final void register(byte type, int index, int x, int y) {
    int col = x / this.cellW;
    int row = y / this.cellH;
    // Negatives are tested directly because Java division truncates toward zero. With cells 10
    // wide, x -5 would otherwise land in column 0.
    if (x >= 0 && y >= 0 && col < this.types.length && row < this.types[col].length) {
      // A cell holds one entity. A later register in the same cell replaces the earlier one.
      this.types[col][row] = type;
      this.indices[col][row] = (short)index;
    }
  }

  public final byte getType(int col, int row) {
    return this.types[col][row];
  }

  public final short getIndex(int col, int row) {
    return this.indices[col][row];
  }

  /**
   * Draws every filled cell's entity, then empties the grid for the next frame.
   */
  public final void draw(Graphics g) {
    // The outer loop runs over rows, so entities lower on screen are drawn later, over those above
    // them.
    for (int row = 0; row < this.types[0].length; row++) {
      for (int col = 0; col < this.types.length; col++) {
        if (this.types[col][row] != 0) {
          this.drawEntity(g, col, row);
        }
      }
    }
    this.reset();
  }

  public abstract void drawEntity(Graphics g, int col, int row);
}
