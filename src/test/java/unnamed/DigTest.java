package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: 0 digs the ground in front of the hero by shovel level, costs stamina and turns up finds; the mine in lc digs with bought charges. */
public class DigTest {
  private Host host;

  private int tile(int x, int y) throws Exception {
    return ((Number) host.load("TileMap").getMethod("tileAt", int.class, int.class).invoke(null, x, y)).intValue();
  }

  private int drops() throws Exception {
    Object l = host.get("GameCanvas.overlayList");
    int n = 0;
    for (int i = 0; i < (Integer) host.call(l, "getCount"); i++) {
      n += !(Boolean) host.call(l, "isDisabled", i) && ((Number) host.call(l, "getId", i)).intValue() == 98 ? 1 : 0;
    }
    return n;
  }

  /** Stands at (x, y) facing down and presses 0: the dig point is 40 px below. */
  private void digAt(int x, int y) throws Exception {
    host.call(host.get("GameCanvas.hero"), "placeAt", x, y, 1);
    Host.sleep(200);
    host.press('0');
    Host.sleep(600);
  }

  @Test
  public void digFieldAndMine() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    int stamina = host.num("GameCanvas.hero.stamina");
    int dug = 0;
    for (int x = 400; x < 600 && drops() == 0; x += 32) {
      assertEquals(0, tile(x, 540));
      digAt(x, 500);
      assertEquals("dug", 2, tile(x, 540));
      dug++;
    }
    assertEquals("one stamina a dig", stamina - dug, host.num("GameCanvas.hero.stamina"));
    assertTrue("a find came out", drops() > 0);
    // tile code 8 (dig9 at tiles 40..42, 12..13) needs shovel level 9
    assertEquals(8, tile(664, 200));
    digAt(664, 160);
    assertEquals(8, tile(664, 200));
    assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[66]")));
    host.playScene();

    // lc: three charges from the mine keeper (150, 176), then a dig in the grid uses one
    host.set("GameCanvas.hero.progress", 25);
    host.set("GameHelper.money", 1000);
    host.set("GameHelper.stageCode", "lc");
    host.set("GameCanvas.hero.fadingIn", true);
    host.await("lc", 10000, host::loading);
    host.awaitPlay();
    host.call(host.get("GameCanvas.hero"), "placeAt", 150, 224, 0);
    host.hold(Host.UP, 800);
    host.press(Host.FIRE);
    host.press(Host.FIRE);
    assertEquals(3, host.num("GameCanvas.hero.mineCharges"));
    digAt(232, 176);
    assertEquals(2, host.num("GameCanvas.hero.mineCharges"));
    assertEquals("cell revealed", 2, tile(232, 216));
  }
}
