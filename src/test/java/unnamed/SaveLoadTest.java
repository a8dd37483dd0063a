/*
 * Builds a game with a chosen story step, money, ore, panel flag, bag goods, a warehouse row and a
 * strength value, and snapshots it. It then saves through the in-game menu twice, the second time
 * through the overwrite prompt, quits to the title and ends the program. Finally it restarts and
 * loads the slot. The snapshot taken after loading must match the one taken before saving field by
 * field, and the game must come back in stage "1".
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 23: the in-game menu saves to a slot (asking before overwriting); after a restart, Load on the title restores the game in the village. */
public class SaveLoadTest {
  private Host host;

  /**
   * Returns eleven entries in a fixed order; progress and goods are short arrays and the rest are
   * boxed ints, which decides how the test compares each one.
   */
  private Object[] state() throws Exception {
    short[][] quests = (short[][]) host.get("GameCanvas.hero.mapData");
    // Two entries per quest row, columns 11 and 12 interleaved, so row 3 fills indices 6 and 7.
    short[] progress = new short[quests.length * 2];
    for (int i = 0; i < quests.length; i++) {
      progress[2 * i] = quests[i][11];
      progress[2 * i + 1] = quests[i][12];
    }
    Object bag = host.get("GameCanvas.windowPanel.bagPanel");
    Object store = host.get("GameCanvas.windowPanel.warehousePanel");
    // Indices 0 to 29 take the stack count of each bag column of row 2, or -1 when it is empty; 30
    // to 33 take row 4's first four columns; 34 takes the warehouse's first cell; 35 to 39 stay 0.
    short[] goods = new short[40];
    for (int c = 0; c < 30; c++) {
      goods[c] = ((Number) host.call(bag, "getSelectData", 2, c)).intValue() == -1 ? -1 : ((Number) host.call(bag, "getExtra", c, 0)).shortValue();
    }
    for (int c = 0; c < 4; c++) {
      goods[30 + c] = ((Number) host.call(bag, "getSelectData", 4, c)).shortValue();
    }
    goods[34] = ((Number) host.call(store, "getSelectData", 0, 0)).shortValue();
    return new Object[] {host.num("GameCanvas.hero.level"), host.num("GameCanvas.hero.expGained"), host.num("GameCanvas.hero.hp"),
        host.num("GameCanvas.hero.ore"), host.num("GameCanvas.hero.progress"), host.num("GameCanvas.hero.stamina"),
        host.num("GameHelper.money"), host.num("GameCanvas.windowPanel.flag1"), progress, goods,
        ((short[]) host.get("GameCanvas.hero.strengthTable"))[0]};
  }

  private void openSaveMenu() throws Exception {
    // Presses left soft only when the game state is not already 2, then goes four rows down and
    // confirms; menu state 7 must follow.
    if (host.num("GameCanvas.gameState") != 2) {
      host.press(Host.SOFT_LEFT);
    }
    for (int i = 0; i < 4; i++) {
      host.press(Host.DOWN);
    }
    host.press(Host.FIRE);
    host.expect("save slots", 7, () -> host.num("MIDACT.instance.gameCanvas.menuState"));
  }

  @Test
  public void saveRestartLoad() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    // a game some way along: story step 3, money, goods in the bag and the warehouse, a bonus
    host.set("GameCanvas.hero.progress", 3);
    host.set("GameHelper.money", 4321);
    host.set("GameCanvas.hero.ore", 6);
    host.set("GameCanvas.windowPanel.flag1", 2);
    Object scriptController = host.get("GameCanvas.scriptController");
    host.call(scriptController, "addBagItem", 201);
    host.call(scriptController, "addBagItem", 201);
    host.call(scriptController, "addBagItem", 224);
    Object store = host.get("GameCanvas.windowPanel.warehousePanel");
    host.call(store, "setRow", 0, 0, (short) 100, (short) 0, new byte[8]);
    ((short[]) host.get("GameCanvas.hero.strengthTable"))[0] = 9;
    Object[] saved = state();

    openSaveMenu();
    host.press(Host.FIRE);
    host.expect("saved notice", 19, () -> host.num("GameCanvas.statusBar.currentType"));
    // Reads slot 0's record asking for 1100 bytes and requires exactly that length.
    byte[] record = (byte[]) host.call(host.get("GameCanvas.saveStore"), "getArchiveRecord", (byte) 0, (short) 1100);
    assertEquals(1100, record.length);
    host.press(Host.FIRE);
    // saving to the same slot again asks first
    openSaveMenu();
    host.press(Host.FIRE);
    host.expect("overwrite confirm", 8, () -> host.num("MIDACT.instance.gameCanvas.menuState"));
    host.press(Host.FIRE);
    host.expect(19, () -> host.num("GameCanvas.statusBar.currentType"));
    host.press(Host.FIRE);

    // the game is left and started again
    for (int i = 0; i < 5; i++) {
      host.press(Host.DOWN);
    }
    host.press(Host.FIRE);
    host.press(Host.FIRE);
    host.await("title", 20000, () -> host.num("GameCanvas.gameState") == 0 && !host.loading());
    host.press(Host.FIRE);
    host.titleSelect(6);
    host.await("ended", 20000, () -> !host.running());
    host.start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.titleSelect(1);
    host.expect("load slots", 7, () -> host.num("MenuScreen.state"));
    host.press(Host.FIRE);
    host.awaitPlay();
    assertEquals("1", host.get("GameHelper.stageCode"));
    Object[] loaded = state();
    // Both snapshots share one layout, so index i names the same field in each, and the message
    // carries i to point at a mismatch.
    for (int i = 0; i < saved.length; i++) {
      if (saved[i] instanceof short[]) {
        assertArrayEquals("field " + i, (short[]) saved[i], (short[]) loaded[i]);
      } else {
        assertEquals("field " + i, saved[i], loaded[i]);
      }
    }
  }
}
