package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 17: * in play opens the character screen: status, attribute points, the bag (use, bind,
 * upgrade, equip, discard), skills bound to quick slots, missions viewed and abandoned.
 */
public class CharacterTest {
  private Host host;
  private Object bag;

  private void keys(int... ks) {
    for (int k : ks) {
      host.press(k);
    }
  }

  /**
   * Shorthand for a field under GameCanvas.hero, as in num("hp").
   */
  private int num(String hero) throws Exception {
    return host.num("GameCanvas.hero." + hero);
  }

  /** The goods id in row r, column c of the bag panel (row 1 equipped, 2 bag, 3 skills), or -1. */
  private int id(int r, int c) throws Exception {
    int row = ((Number) host.call(bag, "getSelectData", r, c)).intValue();
    return row == -1 ? -1 : ((Number) host.load("DataLoader").getMethod("getShortValue", int.class, int.class).invoke(null, row, 0)).intValue();
  }

  private int extra(int record, int i) throws Exception {
    return ((Number) host.call(bag, "getExtra", record, i)).intValue();
  }

  @Test
  public void statusPointsBagSkillsAndMissions() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    bag = host.get("GameCanvas.windowPanel.bagPanel");
    // two small healing pills (201), a copper sword (6: attack 8, needs 8 strength) and a strength gem (295)
    for (int id : new int[] {201, 201, 6, 295}) {
      host.call(host.get("GameCanvas.scriptController"), "addBagItem", id);
    }
    // two attribute points, as a level-up gives them
    host.set("GameCanvas.hero.ore", 2);
    host.press('*');
    host.expect(10, () -> host.num("GameCanvas.windowPanel.currentPage"));
    host.expect("the status tab first", 0, () -> host.num("GameCanvas.windowPanel.bagPanel.currentRow"));

    // attribute tab: both points into strength, then confirmed
    int strength = num("strengthTable[0]");
    // The final fire commits both points, and only after texts[113] is on screen.
    keys(Host.RIGHT, Host.FIRE, Host.RIGHT, Host.RIGHT, Host.FIRE);
    host.expect(true, () -> host.screenText().contains((String) host.get("GameHelper.texts[113]")));
    host.press(Host.FIRE);
    host.expect(strength + 2, () -> num("strengthTable[0]"));
    host.expect(0, () -> num("ore"));

    // bag tab: a pill is used (a use closes the screen)
    int max = num("maxHp");
    // HP is set 60 below max, and the pill leaves it at max - 10, so one pill gives 50 and the
    // result stays under the cap.
    host.set("GameCanvas.hero.hp", max - 60);
    keys(Host.RIGHT, Host.FIRE);
    host.expect(true, () -> host.screenText().contains("小还魂丹"));
    keys(Host.FIRE, Host.FIRE);
    host.expect(max - 10, () -> num("hp"));
    // extra(0, 0) reads 1 once one of the two pills is used.
    host.expect(1, () -> extra(0, 0));
    host.expect(-1, () -> host.num("GameCanvas.windowPanel.currentPage"));
    // the other pill bound to the first item quick slot (key 1)
    host.press('*');
    keys(Host.RIGHT, Host.RIGHT, Host.FIRE, Host.FIRE, Host.RIGHT, Host.FIRE, Host.FIRE);
    // quickSlots[0] reads 0 once bound, not the goods id 201.
    host.expect(0, () -> ((short[]) host.get("GameCanvas.hero.quickSlots"))[0]);

    // upgrade: the gem set into the sword, given one gem slot as dropped and crafted pieces may have
    host.call(bag, "setExtra", 1, 6, (byte) 1);
    // The sword's points before the gem; the gem adds 2.
    int points = extra(1, 0);
    keys(Host.RIGHT, Host.RIGHT, Host.FIRE, Host.FIRE, Host.LEFT, Host.FIRE);
    host.expect(points + 2, () -> extra(1, 0));
    host.expect("slots used", 1, () -> extra(1, 5));
    // The gem's cell (row 2, column 2) empties once the gem is set.
    host.expect(-1, () -> id(2, 2));
    // Fire waits until the notice has shown for more than 10 ticks, so the press lands on it.
    host.await("the notice", 20000, () -> host.num("GameCanvas.statusBar.displayTicks") > 10);
    host.press(Host.FIRE);
    // equip the sword: the strength just spent meets its need, attack rises by its 8
    assertEquals(0, num("weaponBonus"));
    keys(Host.FIRE, Host.FIRE);
    // The sword moves to the equipped row (1, 1) and its bag cell (2, 1) empties.
    host.expect(6, () -> id(1, 1));
    host.expect(-1, () -> id(2, 1));
    host.await("attack", 20000, () -> num("weaponBonus") == 8);
    assertEquals(points + 2, num("strengthTable[2]"));
    // discard the last pill (third choice)
    keys(Host.LEFT, Host.FIRE, Host.RIGHT, Host.RIGHT, Host.FIRE);
    host.expect(true, () -> host.screenText().contains(host.get("GameHelper.texts[110]") + "" + host.get("GameHelper.texts[124]") + "小还魂丹"));
    host.press(Host.FIRE);
    // Column 0 held the pill stack, down to one after the use, so discarding empties it.
    host.expect(-1, () -> id(2, 0));

    // skills tab: the first skill (501) bound to the second skill quick slot (key 9)
    keys(Host.SOFT_RIGHT, Host.RIGHT, Host.FIRE, Host.FIRE, Host.RIGHT, Host.FIRE);
    host.expect(501, () -> id(3, 0));
    host.expect(0, () -> ((short[]) host.get("GameCanvas.hero.quickSlots"))[3]);

    // missions tab: a side quest accepted as its giver's dialog does, viewed, then abandoned
    host.call(host.get("GameCanvas.windowPanel"), "acceptMission", bag, 1);
    keys(Host.SOFT_RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN, Host.FIRE);
    String quest = ((String[]) host.get("GameCanvas.hero.mapNames"))[1];
    // Only the part after the first comma of mapNames[1] is looked for; a name with no comma is
    // looked for whole.
    host.expect(true, () -> host.screenText().contains(quest.substring(quest.indexOf(',') + 1)));
    keys(Host.FIRE, Host.FIRE);
    host.expect(-1, () -> ((Number) host.call(bag, "getSelectData", 4, 1)).intValue());
    // Abandoning resets mapData[1][12] to 0.
    host.expect(0, () -> ((short[][]) host.get("GameCanvas.hero.mapData"))[1][12]);
    assertEquals("the main quest stays", 0, ((Number) host.call(bag, "getSelectData", 4, 0)).intValue());

    // every tab drew and took its keys without a caught fault
    for (String line : host.log) {
      assertFalse(line, line.contains("Exception"));
    }
  }
}
