package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: 1/3 use the bag items bound to the item quick slots; 7/9 cast the bound skills for MP, with a cool-down; no skills in towns. */
public class QuickSlotTest {
  private Host host;
  private Object bag;

  /** The bag column of row r holding the goods id, or -1. */
  private int column(int r, int id) throws Exception {
    for (int c = 0; c < host.num("GameCanvas.windowPanel.bagPanel.columns"); c++) {
      int row = ((Number) host.call(bag, "getSelectData", r, c)).intValue();
      // A bag entry holds a data row. Column 0 of that row in the DataLoader short table is the
      // goods id.
      if (row != -1 && ((Number) host.load("DataLoader").getMethod("getShortValue", int.class, int.class).invoke(null, row, 0)).intValue() == id) {
        return c;
      }
    }
    return -1;
  }

  @Test
  public void itemsAndSkillsFromQuickSlots() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    bag = host.get("GameCanvas.windowPanel.bagPanel");
    Object hero = host.get("GameCanvas.hero");
    short[] slots = (short[]) host.get("GameCanvas.hero.quickSlots");
    // two small healing pills (201) in the bag, bound to item slot 0 (key 1)
    Object scriptController = host.get("GameCanvas.scriptController");
    host.call(scriptController, "addBagItem", 201);
    host.call(scriptController, "addBagItem", 201);
    // Bag row 2 holds goods and row 3 holds skills.
    int pill = column(2, 201);
    slots[0] = (short) pill;
    int max = host.num("GameCanvas.hero.maxHp");
    // HP is 60 short of the maximum. One pill heals 50, so HP ends at max - 10.
    host.set("GameCanvas.hero.hp", max - 60);
    host.press('1');
    host.expect(max - 10, () -> host.num("GameCanvas.hero.hp"));
    host.expect("one pill left", 1, () -> ((Number) host.call(bag, "getExtra", pill, 0)).intValue());

    // the buff skill 502 bound to skill slot 2 (key 7)
    slots[2] = (short) column(3, 502);
    // idx502 indexes the cool-down and duration arrays for skill 502.
    int idx = host.num("GameCanvas.hero.idx502");
    int mp = host.num("GameCanvas.hero.mp");
    host.press('7');
    host.expect("cooling down", true, () -> ((short[]) host.get("GameCanvas.hero.skillCooldowns"))[idx] > 0);
    host.expect("in effect", true, () -> ((short[]) host.get("GameCanvas.hero.skillDurations"))[idx] > 0);
    assertTrue("MP spent", host.num("GameCanvas.hero.mp") < mp);
    // states[0] / 3 == 12 marks the cast as over. The second 7 then meets the cool-down, shows
    // notice 18 and spends no MP.
    host.await("cast over", 20000, () -> host.num("GameCanvas.hero.states[0]") / 3 == 12);
    mp = host.num("GameCanvas.hero.mp");
    host.press('7');
    host.expect("refused while cooling", 18, () -> host.num("GameCanvas.statusBar.currentType"));
    assertEquals(mp, host.num("GameCanvas.hero.mp"));
    host.playScene();

    // no skills in the village
    host.useDoor(751, 68);
    assertEquals("1", host.get("GameHelper.stageCode"));
    // Skill 501 goes in skill slot 3 (key 9). In the village, pressing it must spend no MP and
    // leave states[0] / 3 at 0.
    slots[3] = (short) column(3, 501);
    mp = host.num("GameCanvas.hero.mp");
    host.press('9');
    assertEquals(mp, host.num("GameCanvas.hero.mp"));
    assertEquals(0, host.num("GameCanvas.hero.states[0]") / 3);
  }
}
