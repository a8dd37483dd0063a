package unnamed;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs the real MIDlet in MicroEmulator without a window, as org.microemu.app.Headless does, and
 * drives it by device keys. The game's classes live in the emulator's MIDlet class loader, so
 * their state is read by reflection; a restart loads them afresh and keeps the record stores.
 */
public final class Host {
  /**
   * Key codes as the default MicroEmulator device reports them. Printable keys such as '0' and '*'
   * are passed as their char codes.
   */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  /**
   * URLs the MIDlet asked to open. None is opened, because platformRequest answers false.
   */
  public final List<String> requestedUrls = new ArrayList<String>();
  /** Every line the MIDlet printed. */
  public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
  private final Common emulator;
  private ClassLoader loader;
  /** Frames the game has painted. */
  private volatile int frames;

  public Host() {
    // Every logged message goes to log, which CharacterTest scans for exceptions.
    Logger.addAppender(new LoggerAppender() {
      public void append(LoggingEvent event) {
        log.add(event.getMessage());
      }
    });
    EmulatorContext context = new EmulatorContext() {
      // Each repaint request counts as a frame; frames() waits on this count to know the game has
      // run.
      private final DisplayComponent displayComponent = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int width, int height) {
          super.repaintRequest(x, y, width, height);
          frames++;
        }
      };
      private final InputMethod inputMethod = new J2SEInputMethod();
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() {
        return displayComponent;
      }

      public InputMethod getDeviceInputMethod() {
        return inputMethod;
      }

      public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
      }

      public FontManager getDeviceFontManager() {
        return fontManager;
      }

      // Resources are looked up from the MIDlet's own class, so its loader is searched.
      public InputStream getResourceAsStream(String name) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
      }

      public boolean platformRequest(String url) {
        requestedUrls.add(url);
        return false;
      }
    };
    emulator = new Common(context);
    List<String> params = new ArrayList<String>();
    // Memory record stores last only as long as this Host, across restarts. The 240 by 320 screen
    // matches the image in screen().
    for (String p : new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "240", "320", "unnamed.MIDACT"}) {
      params.add(p);
    }
    emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
  }

  /** Starts the MIDlet, or starts it again after it ended. */
  public Host start() {
    // The loader is taken again after each start, because a restart loads the game classes afresh
    // and get and load must see those.
    emulator.initMIDlet(true);
    loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    return this;
  }

  /**
   * The text one paint of the game's canvas draws now, in drawing order. Outlined text is drawn
   * several times around its place; it is kept once.
   */
  public String screenText() throws Exception {
    StringBuilder text = new StringBuilder();
    screen(text);
    return text.toString();
  }

  /** One paint of the game's canvas; with text given, its strings go there instead of the image. */
  public java.awt.image.BufferedImage screen(final StringBuilder text) throws Exception {
    // Holds the previous string and its x and y. The -9 start keeps the first string from being
    // taken as a repeat.
    final Object[] last = {"", -9, -9};
    java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics2D awt = image.createGraphics();
    awt.setClip(0, 0, 240, 320);
    javax.microedition.lcdui.Graphics g = new org.microemu.device.j2se.J2SEDisplayGraphics(awt,
        new org.microemu.device.j2se.J2SEMutableImage(240, 320)) {
      public void drawString(String str, int x, int y, int anchor) {
        if (text == null) {
          super.drawString(str, x, y, anchor);
          return;
        }
        // The same string again within 1 px of the last is an outline pass and is dropped.
        if (!(str.equals(last[0]) && Math.abs(x - (Integer) last[1]) <= 1 && Math.abs(y - (Integer) last[2]) <= 1)) {
          // Strings longer than one character start a new line, so text drawn one character at a
          // time stays on one line.
          text.append(str.length() > 1 && text.length() > 0 ? "\n" : "").append(str);
        }
        last[0] = str;
        last[1] = x;
        last[2] = y;
      }
    };
    Object canvas = get("MIDACT.instance.gameCanvas");
    // paint runs on this thread, apart from the emulator's own painting.
    canvas.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(canvas, g);
    return image;
  }

  /** From the start, answers the music prompt (left soft: on) and waits for the title screen. */
  public Host toTitle(int musicKey) throws Exception {
    await("music prompt", 20000, new Condition() {
      public boolean holds() throws Exception {
        // gameState 4 is the music prompt.
        return num("GameCanvas.gameState") == 4;
      }
    });
    press(musicKey);
    await("title", 20000, new Condition() {
      public boolean holds() throws Exception {
        // gameState 0 is the title, and it counts only once loading has ended.
        return num("GameCanvas.gameState") == 0 && !loading();
      }
    });
    return this;
  }

  /** From the title, starts a new game, skipping the story pages, and waits for play. */
  public Host newGame() throws Exception {
    // Two fires and a left soft pass the title and the story pages.
    press(FIRE);
    press(FIRE);
    press(SOFT_LEFT);
    awaitPlay();
    return this;
  }

  /** The title entry in the carousel's middle slot: the one after focusIndex. */
  public int titleEntry() throws Exception {
    // With 7 entries, focusIndex 5 puts entry 6 in the middle, and focusIndex 6 wraps to entry 0.
    return (num("GameCanvas.menuScreen.focusIndex") + 1) % num("GameCanvas.menuScreen.itemCount");
  }

  /** On the title carousel, presses down until the entry is in the middle, then confirms it. */
  public void titleSelect(int entry) throws Exception {
    // The entry must be below itemCount, or the loop never ends.
    while (titleEntry() != entry) {
      press(DOWN);
      // Each slide must settle to offset 0 before titleEntry is read again.
      await("title slide", 20000, new Condition() {
        public boolean holds() throws Exception {
          return num("GameCanvas.menuScreen.slideOffset") == 0;
        }
      });
    }
    press(FIRE);
  }

  /** Plays a scripted scene as a user does: confirms each line of speech until input is free. */
  public void playScene() throws Exception {
    await("scene", 60000, new Condition() {
      public boolean holds() throws Exception {
        // Fire is pressed inside the poll, so each pass confirms one line of speech.
        if ((Boolean) get("GameCanvas.messageBox.visible")) {
          press(FIRE);
        }
        // Input is free only when it is unlocked, the script command is done, no box shows and no
        // status notice is up (currentType -1).
        return !(Boolean) get("GameCanvas.scriptController.inputLocked") && (Boolean) get("NpcScriptController.commandDone")
            && !(Boolean) get("GameCanvas.messageBox.visible") && num("GameCanvas.statusBar.currentType") == -1;
      }
    });
  }

  /** Changes stage the way doors and scripts do: stage code, arrival door, then the fade. */
  public void travel(String stage, int spawn) throws Exception {
    set("GameHelper.stageCode", stage);
    set("GameCanvas.hero.spawnIndex", spawn);
    set("GameCanvas.hero.fadingIn", true);
    // Waits for loading to start, then for play.
    awaitStage(stage);
  }

  /** Walks up into the door standing at (x, y) and waits until the next stage plays. */
  public void useDoor(int x, int y) throws Exception {
    call(get("GameCanvas.hero"), "placeAt", x, y + 52, 0);
    hold(UP, 800);
    awaitStage("the stage behind the door");
  }

  private void awaitStage(String what) throws Exception {
    // Loading must be seen starting first. Waiting for play alone could pass on the old stage
    // before the change begins.
    await(what, 20000, new Condition() {
      public boolean holds() throws Exception {
        return loading();
      }
    });
    awaitPlay();
  }

  /** How many live entities of the type id a list (such as "actorList") holds. */
  public int count(String list, int id) throws Exception {
    Object l = get("GameCanvas." + list);
    int n = 0;
    // Disabled entries are no longer live and are skipped.
    for (int i = 0; i < (Integer) call(l, "getCount"); i++) {
      n += !(Boolean) call(l, "isDisabled", i) && ((Number) call(l, "getId", i)).intValue() == id ? 1 : 0;
    }
    return n;
  }

  /** Stands at (x, y) facing down and presses 0: the dig point is 40 px below. */
  public void digAt(int x, int y) throws Exception {
    // Facing 1 is down. The 200 ms sleep lets the new place show before the key.
    call(get("GameCanvas.hero"), "placeAt", x, y, 1);
    sleep(200);
    press('0');
    await("the dig", 20000, new Condition() {
      public boolean holds() throws Exception {
        // states[0] / 3 reads 4 while digging; the wait ends when it leaves that value.
        return num("GameCanvas.hero.states[0]") / 3 != 4;
      }
    });
  }

  public boolean loading() throws Exception {
    return (Boolean) get("GameCanvas.loading");
  }

  /** Waits until a stage has loaded and play goes on. */
  public void awaitPlay() throws Exception {
    await("play", 60000, new Condition() {
      public boolean holds() throws Exception {
        // gameState 1 with no loading and a hero object.
        return num("GameCanvas.gameState") == 1 && !loading() && get("GameCanvas.hero") != null;
      }
    });
  }

  public boolean running() {
    // Checked by class name, since each restart brings a new class from a new loader.
    return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("unnamed.MIDACT");
  }

  /** Presses and releases a key, then lets the game run a few frames. */
  public void press(int key) {
    hold(key, 120);
  }

  /** Holds a key down for the given time, and for as many frames as the game runs in it at its 55 ms pace. */
  public void hold(int key, long millis) {
    // Keys go in through the display access, as device key events do.
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    frames(millis);
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    // 120 ms of frames after the release so it is taken before the next press.
    frames(120);
  }

  /** Waits the time and at least as many frames as fit in it (two at least), while the game runs. */
  private void frames(long millis) {
    int start = frames;
    sleep(millis);
    long end = System.currentTimeMillis() + 10000;
    // For example, 800 ms asks for 14 frames and 120 ms for 2. The wait gives up 10 s later or
    // once the MIDlet has ended.
    while (frames - start < Math.max(2, millis / 55) && running() && System.currentTimeMillis() < end) {
      sleep(10);
    }
  }

  /** Calls hideNotify as the host does when the MIDlet is hidden. */
  public void hide() throws Exception {
    Object canvas = get("MIDACT.instance.gameCanvas");
    // hideNotify is protected in Canvas, so it is opened by reflection.
    Method m = canvas.getClass().getDeclaredMethod("hideNotify");
    m.setAccessible(true);
    m.invoke(canvas);
  }

  /**
   * A value of the game's own state: "Class.staticField.field...", or a [n] index after an
   * array; classes are those of package unnamed or app.resource.
   */
  public Object get(String path) throws Exception {
    // For example, "GameCanvas.hero.posX[0]" reads the static GameCanvas.hero, then its posX, then
    // index 0.
    String[] parts = path.split("\\.");
    Object value = null;
    Class<?> type = load(parts[0]);
    for (int i = 1; i < parts.length; i++) {
      String name = parts[i];
      int index = -1;
      if (name.endsWith("]")) {
        index = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
        name = name.substring(0, name.indexOf('['));
      }
      Field f = field(type, name);
      // value is null on the first step, so the first field must be static.
      value = f.get(value);
      if (index >= 0) {
        value = Array.get(value, index);
      }
      // A null leaves no type, and a further step throws the NullPointerException that await
      // treats as not built yet.
      type = value == null ? null : value.getClass();
    }
    return value;
  }

  public int num(String path) throws Exception {
    return ((Number) get(path)).intValue();
  }

  public void set(String path, Object v) throws Exception {
    int dot = path.lastIndexOf('.');
    // With one dot the field is static on the named class; with more, it belongs to the object
    // before the last dot.
    Object owner = dot > path.indexOf('.') ? get(path.substring(0, dot)) : null;
    Class<?> type = owner == null ? load(path.substring(0, path.indexOf('.'))) : owner.getClass();
    Field f = field(type, path.substring(dot + 1));
    // byte and short fields are narrowed from any Number, so set(path, 9) works for them. Other
    // fields take v as given, with only reflection's widening.
    if (f.getType() == byte.class) {
      f.setByte(owner, ((Number) v).byteValue());
    } else if (f.getType() == short.class) {
      f.setShort(owner, ((Number) v).shortValue());
    } else {
      f.set(owner, v);
    }
  }

  /** Calls a public method of a game object. */
  public Object call(Object target, String name, Object... args) throws Exception {
    // Takes the first public method with the name and argument count, so overloads of equal count
    // are not told apart. Arguments must unbox to the exact parameter types.
    for (Method m : target.getClass().getMethods()) {
      if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
        return m.invoke(target, args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  public Class<?> load(String simpleName) throws ClassNotFoundException {
    try {
      // Classes are initialised in the MIDlet's loader; unnamed is tried first, then app.resource.
      return Class.forName("unnamed." + simpleName, true, loader);
    } catch (ClassNotFoundException e) {
      return Class.forName("app.resource." + simpleName, true, loader);
    }
  }

  private static Field field(Class<?> type, String name) throws NoSuchFieldException {
    if (type == null) {
      throw new NullPointerException("no object holds " + name);
    }
    // Walks up the superclasses so inherited fields resolve, and forces access open.
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // try the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  public interface Condition {
    boolean holds() throws Exception;
  }

  /** Waits until the condition holds; fails the test after the timeout. */
  public void await(String what, long millis, Condition c) throws Exception {
    if (!holdsWithin(millis, c)) {
      throw new AssertionError("timed out waiting for " + what);
    }
  }

  /** Whether the condition comes to hold before the timeout. */
  private boolean holdsWithin(long millis, Condition c) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      try {
        if (c.holds()) {
          return true;
        }
      } catch (NullPointerException e) {
        // the state is not built yet
      }
      sleep(50);
    }
    return false;
  }

  /**
   * Waits until the value reads as the expected one, as a key's effect shows some frames later,
   * then asserts it; numbers of any type compare by their digits.
   */
  public void expect(String message, Object expected, final java.util.concurrent.Callable<?> actual) throws Exception {
    // Compared as strings so that Integer 1, Short 1, Byte 1 and the String "1" all match.
    final String want = String.valueOf(expected);
    holdsWithin(20000, new Condition() {
      public boolean holds() throws Exception {
        return want.equals(String.valueOf(actual.call()));
      }
    });
    // The result of the wait is not used. The last read decides, with JUnit's usual message.
    org.junit.Assert.assertEquals(message, want, String.valueOf(actual.call()));
  }

  public void expect(Object expected, java.util.concurrent.Callable<?> actual) throws Exception {
    expect(null, expected, actual);
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so callers can still see it.
      Thread.currentThread().interrupt();
    }
  }
}
