package app.resource;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A pooled list of map entities kept as parallel arrays. Every accessor takes a slot index; a
 * killed slot is free for the next add. Each live slot shows one state (an action of its sprite
 * set in SpriteBank) and walks through that action's frames; a frame carries the step the
 * entity moves by and its body and attack boxes.
 */
public class ObjectList {
  // Runs onTick for each live slot when set; plain object lists only animate.
  private boolean logic;
  /**
   * Passed to ScreenGrid.register for every drawn slot. The grid treats type 0 as an empty cell,
   * so a list allocated with type 0 never shows up in the grid's draw pass.
   */
  private byte type;
  // Spare slots init adds beyond the ones the map places, for entities spawned later.
  public int spareSlots = 0;

  private boolean[] dead;
  private boolean[] active;
  private boolean[] visible;
  private boolean[] mirrored;
  private int[] posX;
  private int[] posY;
  private short[] ids;
  private byte[] variants;
  private byte[] speeds;
  private byte[] kinds;
  private byte[] levels;
  private String[] texts;
  private byte[] sprites;
  private short[][] data;
  private int[] states;
  private int[] nextStates;
  private int[] frameIndex;
  private int[] frameTicks;

  public ObjectList(boolean logic) {
    this.logic = logic;
  }

  /**
   * Makes n free slots plus spareSlots spare ones.
   */
  public final void init(short n, byte type) {
    // The total is the capacity for the whole stage. add returns -1 once all n + spareSlots slots
    // are live.
    this.allocate(n + this.spareSlots, type);
  }

  /**
   * Replaces every array, so all live slots are lost. Callers must add their entities again after
   * calling it.
   */
  public final void allocate(int n, byte type) {
    this.type = type;
    this.dead = new boolean[n];
    this.active = new boolean[n];
    this.visible = new boolean[n];
    this.mirrored = new boolean[n];
    this.posX = new int[n];
    this.posY = new int[n];
    this.ids = new short[n];
    this.variants = new byte[n];
    this.speeds = new byte[n];
    this.kinds = new byte[n];
    this.levels = new byte[n];
    this.texts = new String[n];
    this.sprites = new byte[n];
    // Each slot gets twenty work shorts. ActorList uses indices 0..17 of them.
    this.data = new short[n][20];
    this.states = new int[n];
    this.nextStates = new int[n];
    this.frameIndex = new int[n];
    this.frameTicks = new int[n];
    for (int i = 0; i < n; i++) {
      // A dead slot is a free slot, so every slot starts dead and place can find it.
      this.dead[i] = true;
    }
  }

  /**
   * Takes the first free slot for an entity made at run time; its sprite set comes from the
   * object template of (id, variant). Returns the slot, or -1 when the list is full.
   */
  public final int add(int x, int y, short id, byte variant, byte speed, boolean flag, String text, byte kind, byte level) {
    // With no matching template the sprite slot is -1. The entity is still placed, but
    // actionHeader rejects it, so it draws nothing and all its frame values (steps and boxes) read
    // 0.
    byte[] entry = SpriteBank.getEntry(id, variant);
    return this.place(entry == null ? -1 : entry[2], x, y, id, variant, speed, text, kind, level);
  }

  /**
   * The form the map loader uses: the sprite slot comes from the template, kind and level from
   * the placement.
   */
  public final int add(byte sprite, short x, short y, short z, short id, byte variant, short entity, String name, byte p0, byte p1, byte p3, short[] extensions, byte kind, byte level) {
    // Entities placed by the loader start with speed 0.
    return this.place(sprite, x, y, id, variant, (byte)0, name, kind, level);
  }

  private int place(byte sprite, int x, int y, short id, byte variant, byte speed, String text, byte kind, byte level) {
    // This is a first-fit search. The lowest dead index is reused, so a slot number killed earlier
    // in a frame can come back for a different entity in the same frame.
    for (int i = 0; i < this.dead.length; i++) {
      if (this.dead[i]) {
        // A fresh array is made rather than the old one cleared, so a caller still holding the old
        // slot() array does not see the new entity's values.
        this.data[i] = new short[20];
        this.dead[i] = false;
        this.active[i] = true;
        this.visible[i] = true;
        this.mirrored[i] = false;
        this.posX[i] = x;
        this.posY[i] = y;
        this.ids[i] = id;
        this.variants[i] = variant;
        this.speeds[i] = speed;
        this.texts[i] = text;
        this.kinds[i] = kind;
        this.levels[i] = level;
        this.sprites[i] = sprite;
        // This must come after the sprite assignment, because setState looks up the follow-up
        // state in this slot's sprite set. It also resets the frame index and its tick count.
        this.setState(i, 0, 0);
        return i;
      }
    }
    return -1;
  }

  /**
   * Only the dead flags change. place overwrites every other field when a slot is reused.
   */
  public final void clear() {
    for (int i = 0; i < this.dead.length; i++) {
      this.dead[i] = true;
    }
  }

  public final int getCount() {
    // This is the capacity, dead slots included, not the number of live entities. It is 0 before
    // allocate.
    return this.dead == null ? 0 : this.dead.length;
  }

  public final void kill(int i, boolean dead) {
    // kill(i, false) revives a slot with whatever values it held when it died.
    this.dead[i] = dead;
  }

  public final boolean isDisabled(int i) {
    return this.dead[i];
  }

  /**
   * An inactive slot is still drawn but runs no update.
   */
  public void setActive(int i, boolean active) {
    this.active[i] = active;
  }

  public final void setVisible(int i, boolean visible) {
    this.visible[i] = visible;
  }

  /**
   * Mirrors the slot horizontally: its drawing, steps and boxes.
   */
  public final void setMirrored(int i, boolean mirrored) {
    this.mirrored[i] = mirrored;
  }

  public final int getX(int i) {
    return this.posX[i];
  }

  public final int getY(int i) {
    return this.posY[i];
  }

  public final void moveTo(int i, int x, int y) {
    this.posX[i] = x;
    this.posY[i] = y;
  }

  public final short getId(int i) {
    return this.ids[i];
  }

  public final byte getVariant(int i) {
    return this.variants[i];
  }

  public final byte getKind(int i) {
    return this.kinds[i];
  }

  public final byte getLevel(int i) {
    return this.levels[i];
  }

  public final String getText(int i) {
    return this.texts[i];
  }

  public final byte getSpeed(int i) {
    return this.speeds[i];
  }

  /**
   * The slot's own work values, zeroed when the slot is taken.
   */
  public final short[] slot(int i) {
    return this.data[i];
  }

  public final int indexOfId(short id) {
    // Returns the first live slot with that id. Dead slots are skipped even though they keep their
    // old id.
    for (int i = 0; i < this.dead.length; i++) {
      if (!this.dead[i] && this.ids[i] == id) {
        return i;
      }
    }
    return -1;
  }

  public final int getState(int i) {
    return this.states[i];
  }

  /**
   * Starts the state's action at the given frame; when the action ends it goes on to the
   * action's own follow-up state, or loops when it has none.
   */
  public final void setState(int i, int state, int frame) {
    // The state must be stored before actionHeader runs, because actionHeader reads it. Calling
    // setState with the current state restarts its action.
    this.states[i] = state;
    this.frameIndex[i] = frame;
    this.frameTicks[i] = 0;
    int header = this.actionHeader(i);
    this.nextStates[i] = header < 0 ? -1 : SpriteBank.actions[this.sprites[i]][header + 2];
  }

  /**
   * Sets the state that follows once the current action ends.
   */
  public final void setNextState(int i, int next) {
    this.nextStates[i] = next;
  }

  public final int getFrameIndex(int i) {
    return this.frameIndex[i];
  }

  // Where the current state's action header starts in its sprite set's action table: data
  // offset (2 bytes), 5 properties (the first is the follow-up state, -1 to loop), frame count.
  private int actionHeader(int i) {
    // A sprite set that was never loaded, or a sprite slot of -1, yields -1. Every frame read then
    // gives 0.
    if (SpriteBank.actions == null || this.sprites[i] < 0 || this.sprites[i] >= SpriteBank.actions.length || SpriteBank.actions[this.sprites[i]] == null) {
      return -1;
    }
    byte[] actions = SpriteBank.actions[this.sprites[i]];
    // The table starts with a 2-byte action count, followed by an 8-byte header per action. State
    // 3 gives header 26: the data offset is at 26-27, the follow-up at 28 and the frame count at
    // 33. A state at or past the count yields -1.
    return this.states[i] < readShort(actions, 0) ? this.states[i] * 8 + 2 : -1;
  }

  // A byte of the current frame's 12-byte record: frame, ticks, step x/y, body box, attack box.
  private int frameByte(int i, int k) {
    int header = this.actionHeader(i);
    // Past the last frame, or with no action, every byte reads 0. That means no step, empty boxes
    // and an attack width of 0.
    if (header < 0 || this.frameIndex[i] >= SpriteBank.actions[this.sprites[i]][header + 7]) {
      return 0;
    }
    byte[] actions = SpriteBank.actions[this.sprites[i]];
    // Frame records are 12 bytes each from the action's data offset. Frame 2 of an action whose
    // data starts at 300 begins at 324.
    return actions[readShort(actions, header) + this.frameIndex[i] * 12 + k];
  }

  private byte mirrorX(int i, int x, int w) {
    // A mirrored box keeps its width but flips about the anchor. A box at x 4 with width 10
    // (4..14) becomes -14 (-14..-4). The byte cast wraps results outside -128..127.
    return (byte)(this.mirrored[i] ? -(x + w) : x);
  }

  public final byte getStepX(int i) {
    // Mirroring flips only the x step; the y step is unchanged.
    return (byte)(this.mirrored[i] ? -this.frameByte(i, 2) : this.frameByte(i, 2));
  }

  public final byte getStepY(int i) {
    return (byte)this.frameByte(i, 3);
  }

  /**
   * Moves the slot by the current frame's step.
   */
  public final void applyStep(int i) {
    this.moveTo(i, this.posX[i] + this.getStepX(i), this.posY[i] + this.getStepY(i));
  }

  public final byte getBoxX(int i) {
    return this.mirrorX(i, this.frameByte(i, 4), this.frameByte(i, 6));
  }

  public final byte getBoxY(int i) {
    return (byte)this.frameByte(i, 5);
  }

  public final byte getBoxW(int i) {
    return (byte)this.frameByte(i, 6);
  }

  public final byte getBoxH(int i) {
    return (byte)this.frameByte(i, 7);
  }

  public final byte getAttackX(int i) {
    return this.mirrorX(i, this.frameByte(i, 8), this.frameByte(i, 10));
  }

  public final byte getAttackY(int i) {
    return (byte)this.frameByte(i, 9);
  }

  /**
   * 0 when the current frame does not attack.
   */
  public final byte getAttackW(int i) {
    return (byte)this.frameByte(i, 10);
  }

  public final byte getAttackH(int i) {
    return (byte)this.frameByte(i, 11);
  }

  /**
   * The per-slot update, run before each live, active slot is drawn.
   */
  public void onTick(int i) {
  }

  /**
   * Updates and draws every live slot; with register set, each drawn slot is entered in the
   * camera's grid so its bars and markers are drawn over all sprites.
   */
  public final void draw(Graphics g, ScreenGrid camera, boolean register) {
    // Walks the whole capacity. drawSlot skips dead slots.
    for (int i = 0; i < this.getCount(); i++) {
      if (this.drawSlot(g, i) && register) {
        // Registered in screen coordinates, the same ones used for painting.
        camera.register(this.type, i, this.posX[i] - TileMap.getOffsetX(), this.posY[i] - TileMap.getOffsetY());
      }
    }
  }

  public final void drawAll(Graphics g) {
    for (int i = 0; i < this.getCount(); i++) {
      this.drawSlot(g, i);
    }
  }

  private boolean drawSlot(Graphics g, int i) {
    if (this.dead[i]) {
      return false;
    }
    // onTick runs only for lists built with logic true, and it may kill the slot.
    if (this.logic && this.active[i]) {
      this.onTick(i);
      // This second check keeps a slot killed by its own update from being drawn, advanced or
      // registered this frame.
      if (this.dead[i]) {
        return false;
      }
    }
    if (this.visible[i]) {
      this.paintFrame(g, i, this.posX[i] - TileMap.getOffsetX(), this.posY[i] - TileMap.getOffsetY());
    }
    // The frame advances after painting, so onTick and the draw both saw the same frame this tick.
    // Invisible slots still animate.
    this.nextFrame(i);
    return true;
  }

  private void paintFrame(Graphics g, int i, int x, int y) {
    if (this.actionHeader(i) < 0) {
      return;
    }
    byte[] frames = SpriteBank.frames[this.sprites[i]];
    short[] modules = SpriteBank.modules[this.sprites[i]];
    javax.microedition.lcdui.Image image = SpriteBank.images[this.sprites[i]];
    // Masked so that frame numbers 128..255 do not turn negative.
    int frame = this.frameByte(i, 0) & 0xFF;
    if (frames == null || modules == null || image == null || frame >= readShort(frames, 0)) {
      return;
    }
    // Frame table layout: a 2-byte count, then 3 bytes per frame (a 2-byte offset of its module
    // list and a 1-byte module count). Frame 2 reads bytes 8, 9 and 10.
    int offset = readShort(frames, frame * 3 + 2);
    int count = frames[frame * 3 + 4];
    // Each module reference: module, x (2 bytes), y (2 bytes), mirror flag, unused.
    for (int k = 0; k < count; k++) {
      int ref = offset + k * 7;
      // Each module is 4 shorts: x, y, width and height in the image. Module 3 starts at index 12.
      int m = (frames[ref] & 0xFF) * 4;
      int mx = readShort(frames, ref + 1);
      int my = readShort(frames, ref + 3);
      int w = modules[m + 2];
      int h = modules[m + 3];
      // A module already flagged as mirrored is drawn unmirrored when the whole slot is mirrored.
      boolean flip = this.mirrored[i] != (frames[ref + 5] != 0);
      // Mirrored offsets are measured leftward. A module at mx 5 with width 10 is drawn from x-15
      // to x-5.
      int dx = this.mirrored[i] ? x - mx - w : x + mx;
      // Modules with no width or height are skipped.
      if (w > 0 && h > 0) {
        g.drawRegion(image, modules[m], modules[m + 1], w, h, flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, dx, y + my, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  private void nextFrame(int i) {
    int header = this.actionHeader(i);
    // A frame whose tick count is 0 or 1 advances on every draw. A frame with a tick count of 3
    // shows for three draws.
    if (header < 0 || ++this.frameTicks[i] < this.frameByte(i, 1)) {
      return;
    }
    this.frameTicks[i] = 0;
    // frameIndex is raised before the test, so the action ends only after its last frame has
    // shown.
    if (++this.frameIndex[i] >= SpriteBank.actions[this.sprites[i]][header + 7]) {
      if (this.nextStates[i] >= 0) {
        // setState loads the new state's own follow-up, so chains of actions continue by
        // themselves.
        this.setState(i, this.nextStates[i], 0);
      } else {
        this.frameIndex[i] = 0;
      }
    }
  }

  private static int readShort(byte[] b, int k) {
    // Little-endian signed 16-bit read. Bytes 0x34, 0x12 give 0x1234 (4660), and a high byte of
    // 0xFF makes the value negative.
    return (short)((b[k + 1] << 8) | (b[k] & 0xFF));
  }
}
