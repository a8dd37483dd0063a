package unnamed;

import org.junit.Test;

/** Job 18: a quest is offered and accepted from an NPC's quest menu, its progress counts, and handing it in pays its reward. */
public class QuestTest {
  private Host host;

  /**
   * One row of quest data. Index 11 holds the progress count. Index 12 holds the state: 1
   * accepted, 2 complete, 0 takeable again.
   */
  private short[] quest(int row) throws Exception {
    return ((short[][]) host.get("GameCanvas.hero.mapData"))[row];
  }

  /** Walks up to the NPC at (x, y) from below and presses 5. */
  private void talkTo(int x, int y) throws Exception {
    // The hero starts 48 pixels below the NPC facing 0 and walks up into it before 5 is pressed.
    host.call(host.get("GameCanvas.hero"), "placeAt", x, y + 48, 0);
    host.hold(Host.UP, 800);
    host.press(Host.FIRE);
  }

  /** In the open quest menu, moves to the quest of that title and takes it; plays its scene. */
  private void pick(String title) throws Exception {
    Object actors = host.get("GameCanvas.actorList");
    // The quest menu counts as open once the talked-to actor's timer is non-zero.
    host.expect("quest menu", true, () -> ((Number) host.call(actors, "getTimer", host.num("GameCanvas.hero.targetActor"))).intValue() != 0);
    // the menu lists quest titles (the part of a quest's name before the comma)
    java.util.List<String> titles = new java.util.ArrayList<String>();
    for (String name : (String[]) host.get("GameCanvas.hero.mapNames")) {
      titles.add(name.substring(0, name.indexOf(',')));
    }
    int row = 0;
    // The row to move to is the number of quest titles listed above the wanted one. Other screen
    // lines are not counted.
    for (String line : host.screenText().split("\n")) {
      if (line.equals(title)) {
        break;
      }
      row += titles.contains(line) ? 1 : 0;
    }
    for (int i = 0; i < row; i++) {
      host.press(Host.DOWN);
    }
    host.press(Host.FIRE);
    // the offer, the accept prompt (5 accepts), the thanks
    host.playScene();
  }

  @Test
  public void acceptCountAndHandIn() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    host.set("GameCanvas.hero.progress", 8);
    host.travel("hsn", 17);
    talkTo(150, 200);
    pick("清剿绿豆丁");
    host.expect("accepted", 1, () -> quest(6)[12]);

    // five green beans (701) in cw; each kill counts
    host.travel("cw", -1);
    for (int kill = 1; kill <= 5; kill++) {
      // Finds the first enabled actor with id 701 and variant 0.
      int m = -1;
      Object actors = host.get("GameCanvas.actorList");
      for (int i = 0; m < 0 && i < (Integer) host.call(actors, "getCount"); i++) {
        if (!(Boolean) host.call(actors, "isDisabled", i) && ((Number) host.call(actors, "getId", i)).intValue() == 701
            && ((Number) host.call(actors, "getVariant", i)).intValue() == 0) {
          m = i;
        }
      }
      // None left on this stage. cw is entered again for a fresh set, and this kill number is
      // tried again.
      if (m < 0) {
        host.travel("cw", -1);
        kill--;
        continue;
      }
      // its first frame on a fresh stage loads its stats, hp too: it is worn down after that, to its
      // last hit point
      final int monster = m;
      host.expect("stats loaded", true, () -> ((Number) host.call(actors, "getTargetX", monster)).intValue() != 0
          || ((Number) host.call(actors, "getOffsetY", monster)).intValue() != 0);
      host.call(actors, "setHp", m, (short) 1);
      // Up to 20 tries. Each puts the hero on the monster and then 30 pixels to its left facing 3,
      // and strikes with 5, until the count reaches this kill.
      for (int t = 0; t < 20 && quest(6)[11] < kill; t++) {
        host.call(host.get("GameCanvas.hero"), "placeAt", host.call(actors, "getX", m), host.call(actors, "getY", m), 3);
        host.call(host.get("GameCanvas.hero"), "placeAt", ((Number) host.call(actors, "getX", m)).intValue() - 30, host.call(actors, "getY", m), 3);
        host.press(Host.FIRE);
      }
      host.expect("counted", kill, () -> quest(6)[11]);
    }
    // After the fifth kill the quest turns complete by itself.
    host.expect("complete", 2, () -> quest(6)[12]);

    int money = host.num("GameHelper.money");
    host.travel("hsn", 17);
    talkTo(150, 200);
    host.playScene();
    // Handing the quest in pays 300.
    host.expect("paid", money + 300, () -> host.num("GameHelper.money"));
    host.expect("a side quest can be taken again", 0, () -> quest(6)[12]);

    // a collecting quest counts what the bag already holds, in any bag slot: three healing pills
    // (201) behind six other goods, taken to Xiaofang (760, 250) in the village
    host.set("GameCanvas.hero.progress", 8);
    Object scriptController = host.get("GameCanvas.scriptController");
    // Goods 224 to 229 take six bag slots first, so the pills lie further along the bag.
    for (int id = 224; id < 230; id++) {
      host.call(scriptController, "addBagItem", id);
    }
    for (int i = 0; i < 3; i++) {
      host.call(scriptController, "addBagItem", 201);
    }
    host.travel("1", -1);
    talkTo(760, 250);
    pick("奶奶的药");
    // Pills already in the bag count as soon as the quest is taken, which completes it (state 2).
    host.expect("counted at once", 3, () -> quest(7)[11]);
    host.expect(2, () -> quest(7)[12]);
  }
}
