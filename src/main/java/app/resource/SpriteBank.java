package app.resource;

import javax.microedition.lcdui.Image;

/**
 * The bank of sprite sets a stage uses. Slot 0 holds the hero's set, which is loaded once and kept
 * across stages; the stage's other sets take the slots after it. A set named N is read from the
 * open archive as the entries N.png (image), N.mod (modules), N.frm (frames) and N.act (actions).
 */
public final class SpriteBank {
  static String[] names;
  static Image[] images;
  static short[][] modules;
  static byte[][] frames;
  static byte[][] actions;
  // The template row the last getEntry found.
  private static int entryRow = -1;

  /**
   * Drops the loaded sets; with keepHero, slot 0 stays for the next allocate.
   */
  public static final void reset(boolean keepHero) {
    // With nothing loaded there is no hero set to keep, so everything is dropped.
    if (!keepHero || names == null) {
      names = null;
      images = null;
      modules = null;
      frames = null;
      actions = null;
    } else {
      // Shrinks the bank to the single hero slot.
      allocate(1);
    }
  }

  /**
   * Makes room for n sets, keeping the one in slot 0.
   */
  public static final void allocate(int n) {
    String[] oldNames = names;
    Image[] oldImages = images;
    short[][] oldModules = modules;
    byte[][] oldFrames = frames;
    byte[][] oldActions = actions;
    names = new String[n];
    images = new Image[n];
    modules = new short[n][];
    frames = new byte[n][];
    actions = new byte[n][];
    // Only slot 0 carries over. Every other set must be loaded again after allocate.
    if (oldNames != null && n > 0) {
      names[0] = oldNames[0];
      images[0] = oldImages[0];
      modules[0] = oldModules[0];
      frames[0] = oldFrames[0];
      actions[0] = oldActions[0];
    }
  }

  /**
   * Reads set name from the archive that is open now into the given slot.
   */
  public static final void load(String name, int slot) {
    // Loading before allocate, or past its size, only logs and leaves the bank unchanged.
    if (names == null || slot >= names.length) {
      System.out.println("no sprite slot " + slot + " for " + name);
      return;
    }
    // The name is stored first, because getEntry matches templates against these names.
    names[slot] = name;
    images[slot] = ResourceLoader.loadImage(name + ".png");
    modules[slot] = ResourceLoader.loadModule(name + ".mod");
    frames[slot] = ResourceLoader.loadFrames(name + ".frm");
    actions[slot] = ResourceLoader.loadActions(name + ".act");
  }

  /**
   * The object template of type id and variant: its three properties and, as byte 2, the slot
   * of the sprite set it names (-1 when this stage has not loaded it). Null when no template
   * matches.
   */
  public static final byte[] getEntry(short id, short variant) {
    // getExtensions reads this static row too, so it must be called right after the getEntry it
    // belongs to.
    entryRow = ObjectTemplates.findObject(id, (byte)variant);
    if (entryRow < 0) {
      return null;
    }
    byte slot = -1;
    // The loop has no break, so if one name is loaded into several slots the last one wins. Empty
    // slots never match.
    for (int i = 0; names != null && i < names.length; i++) {
      if (ObjectTemplates.objectNames[entryRow].equals(names[i])) {
        slot = (byte)i;
      }
    }
    // The byte order is prop 0, prop 1, sprite slot, prop 2. ObjectList.add reads the slot at
    // index 2.
    return new byte[]{ObjectTemplates.objectProps[entryRow][0], ObjectTemplates.objectProps[entryRow][1], slot, ObjectTemplates.objectProps[entryRow][2]};
  }

  /**
   * The extension row of the template the last getEntry found, or null.
   */
  public static final short[] getExtensions() {
    if (entryRow < 0 || ObjectTemplates.spriteExtensions == null || entryRow >= ObjectTemplates.spriteExtensions.length) {
      return null;
    }
    return ObjectTemplates.spriteExtensions[entryRow];
  }
}
