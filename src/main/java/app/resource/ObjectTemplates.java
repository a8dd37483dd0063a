package app.resource;

/**
 * The object templates of the open map archive (its .obl entry): each pairs an object type and
 * variant with the sprite set that draws it and three properties. spriteExtensions holds the
 * extension table of tieqiao.exp.
 */
public final class ObjectTemplates {
  public static short[][] spriteExtensions;
  static short[] objectIds = new short[0];
  static byte[] objectVariants = new byte[0];
  static byte[][] objectProps = new byte[0][];
  static String[] objectNames = new String[0];

  public static final void setObjectCount(int n) {
    // A negative count gives empty tables instead of an exception.
    n = Math.max(n, 0);
    objectIds = new short[n];
    objectVariants = new byte[n];
    objectProps = new byte[n][];
    objectNames = new String[n];
  }

  public static final void addObject(int i, short id, byte variant, byte a, byte b, byte c, String name) {
    // i must be below the count last given to setObjectCount.
    objectIds[i] = id;
    objectVariants[i] = variant;
    objectProps[i] = new byte[]{a, b, c};
    objectNames[i] = name;
  }

  static int findObject(short id, byte variant) {
    // Linear scan. When an (id, variant) pair appears more than once, the first row wins.
    for (int i = 0; i < objectIds.length; i++) {
      if (objectIds[i] == id && objectVariants[i] == variant) {
        return i;
      }
    }
    return -1;
  }
}
