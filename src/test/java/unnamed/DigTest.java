package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: 0 digs the ground in front of the hero by shovel level, costs stamina and turns up finds; the mine in lc digs with bought charges. */
public class DigTest {
  private Host host;

  /**
   * tileAt is static and lives in the MIDlet's loader, so it is reached by reflection.
   */
  private int tile(int x, int y) throws Exception {
    return ((Number) host.load("TileMap").getMethod("tileAt", int.class, int.class).invoke(null, x, y)).intValue();
  }

  @Test
  public void digFieldAndMine() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    int stamina = host.num("GameCanvas.hero.stamina");
    int dug = 0;
    // Digs every 32 px from x 400 until a find (overlay id 98) appears or x reaches 600. The dig
    // point is 40 px below the hero, so y 500 digs row 540.
    for (int x = 400; x < 600 && host.count("overlayList", 98) == 0; x += 32) {
      assertEquals(0, tile(x, 540));
      host.digAt(x, 500);
      assertEquals("dug", 2, tile(x, 540));
      dug++;
    }
    // One stamina per dig; for example, 3 digs cost 3.
    assertEquals("one stamina a dig", stamina - dug, host.num("GameCanvas.hero.stamina"));
    assertTrue("a find came out", host.count("overlayList", 98) > 0);
    // tile code 8 (dig9 at tiles 40..42, 12..13) needs shovel level 9
    assertEquals(8, tile(664, 200));
    // Without shovel level 9 the tile stays 8 and texts[66] shows.
    host.digAt(664, 160);
    assertEquals(8, tile(664, 200));
    host.expect(true, () -> host.screenText().contains((String) host.get("GameHelper.texts[66]")));
    // Confirms the notice so input is free again.
    host.playScene();

    // lc: three charges from the mine keeper (150, 176), then a dig in the grid uses one
    host.set("GameCanvas.hero.progress", 25);
    host.set("GameHelper.money", 1000);
    host.travel("lc", -1);
    host.call(host.get("GameCanvas.hero"), "placeAt", 150, 224, 0);
    host.hold(Host.UP, 800);
    host.press(Host.FIRE);
    host.press(Host.FIRE);
    host.expect(3, () -> host.num("GameCanvas.hero.mineCharges"));
    // Standing at y 176 digs y 216, inside the grid, which costs a charge.
    host.digAt(232, 176);
    assertEquals(2, host.num("GameCanvas.hero.mineCharges"));
    assertEquals("cell revealed", 2, tile(232, 216));
    // the row below the grid digs as plain ground and takes no charge
    host.digAt(232, 224);
    assertEquals("dug below the grid", 2, tile(232, 264));
    assertEquals(2, host.num("GameCanvas.hero.mineCharges"));
  }
}
