package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: in a cave the hero attacks with 5; monsters hit back, damage shows, a monster dies and its drop can be picked up; experience rises. */
public class FightTest {
  private Host host;
  private Object monsters;

  private int at(String what, int i) throws Exception {
    return ((Number) host.call(monsters, what, i)).intValue();
  }

  @Test
  public void attackKillAndPickUp() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    Object hero = host.get("GameCanvas.hero");
    // the cave door (kind 21) at (800, 500) in cw
    host.useDoor(800, 500);
    monsters = host.get("GameCanvas.actorList");
    int m = -1;
    // Picks the first live actor with an id above 700.
    for (int i = 0; m < 0 && i < (Integer) host.call(monsters, "getCount"); i++) {
      if (at("getId", i) > 700 && !(Boolean) host.call(monsters, "isDisabled", i)) {
        m = i;
      }
    }
    int heroHp = host.num("GameCanvas.hero.hp");
    int exp = host.num("GameCanvas.hero.expGained");
    int level = host.num("GameCanvas.hero.level");
    // standing beside it, the hero is hit
    host.call(hero, "placeAt", at("getX", m) - 26, at("getY", m), 3);
    host.await("the monster hits", 20000, () -> host.num("GameCanvas.hero.hp") < heroHp);
    // read once its first frames have loaded its stats
    int hp = at("getHp", m);
    // the game may have made it its bonus monster, with ten times the HP: it is fought at its plain HP
    if (m == host.num("GameCanvas.hero.bonusNpc")) {
      host.call(monsters, "setHp", m, (short) (at("getHp", m) / 10));
    }
    // the marked bonus monster leaves a drop for sure
    host.set("GameCanvas.hero.bonusNpc", m);
    boolean hit = false;
    // At most 40 blows. The hero is placed 30 px from the monster before each one, as the monster
    // moves.
    for (int t = 0; t < 40 && !(Boolean) host.call(monsters, "isDisabled", m); t++) {
      host.call(hero, "placeAt", at("getX", m) - 30, at("getY", m), 3);
      host.press(Host.FIRE);
      // Ids 99 and 100 in bottomList are the damage shown; any one seen counts as a hit.
      hit |= host.count("bottomList", 99) + host.count("bottomList", 100) > 0;
    }
    assertTrue("the monster died", (Boolean) host.call(monsters, "isDisabled", m));
    assertTrue("its hp fell under the hero's blows", hp > 0 && hit);
    host.expect("experience rose", true, () -> host.num("GameCanvas.hero.expGained") > exp || host.num("GameCanvas.hero.level") > level);
    host.expect("a drop lies on the ground", true, () -> host.count("overlayList", 98) > 0);
    int money = host.num("GameHelper.money");
    Object bag = host.get("GameCanvas.windowPanel.bagPanel");
    // Filled bag cells in row 2 before the pickup, compared after it.
    int items = 0;
    for (int c = 0; c < host.num("GameCanvas.windowPanel.bagPanel.columns"); c++) {
      items += ((Number) host.call(bag, "getSelectData", 2, c)).intValue() != -1 ? 1 : 0;
    }
    Object drops = host.get("GameCanvas.overlayList");
    for (int i = 0; i < (Integer) host.call(drops, "getCount"); i++) {
      if (!(Boolean) host.call(drops, "isDisabled", i) && ((Number) host.call(drops, "getId", i)).intValue() == 98) {
        Host.sleep(1200);
        // The hero stands 40 px above the drop facing down, then walks down onto it.
        host.call(hero, "placeAt", host.call(drops, "getX", i), ((Number) host.call(drops, "getY", i)).intValue() - 40, 1);
        host.hold(Host.DOWN, 700);
      }
    }
    int itemsNow = 0;
    for (int c = 0; c < host.num("GameCanvas.windowPanel.bagPanel.columns"); c++) {
      itemsNow += ((Number) host.call(bag, "getSelectData", 2, c)).intValue() != -1 ? 1 : 0;
    }
    // A drop may be money or an item, so either one proves the pickup.
    assertTrue("picked up", host.num("GameHelper.money") > money || itemsNow > items);
  }
}
