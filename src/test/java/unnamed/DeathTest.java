package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 21: at 0 HP the hero dies; a revive left brings the prompt, none the paid revive offer, and unpaid it is back to village 1 at half HP. */
public class DeathTest {
  private Host host;

  private void dieNextToAMonster() throws Exception {
    Object monsters = host.get("GameCanvas.actorList");
    int m = 0;
    // Skips disabled entries and ids under 700; the first live id from 700 up is taken as the
    // monster.
    while ((Boolean) host.call(monsters, "isDisabled", m) || ((Number) host.call(monsters, "getId", m)).intValue() < 700) {
      m++;
    }
    // HP 1 so the first hit kills.
    host.set("GameCanvas.hero.hp", 1);
    final int monster = m;
    host.await("dead", 20000, () -> {
      // The hero is put on the monster again at every poll so a hit keeps landing.
      host.call(host.get("GameCanvas.hero"), "placeAt", host.call(monsters, "getX", monster), host.call(monsters, "getY", monster), 3);
      // A states[0] / 3 value of 2 is what the wait names dead.
      return host.num("GameCanvas.hero.states[0]") / 3 == 2;
    });
  }

  @Test
  public void reviveOrBackToTheVillage() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    host.useDoor(800, 500);

    // one revive left (as a bought revive leaves): the prompt, and 5 revives in place
    host.set("GameCanvas.windowPanel.extraFlag", 1);
    dieNextToAMonster();
    host.await("revive prompt", 20000, () -> host.num("GameCanvas.hero.gameOverState") == 0);
    host.press(Host.FIRE);
    host.expect(host.num("GameCanvas.hero.maxHp"), () -> host.num("GameCanvas.hero.hp"));
    host.expect(0, () -> host.num("GameCanvas.windowPanel.extraFlag"));
    // Reviving in place keeps the stage behind the cave door, ap1102.
    assertEquals("ap1102", host.get("GameHelper.stageCode"));

    // none left: the paid revive offer; declined, the hero wakes in the village at half HP
    dieNextToAMonster();
    host.await("revive offer", 20000, () -> host.num("GameCanvas.windowPanel.menuState") == 12);
    assertTrue(host.screenText().contains((String) host.call(host.get("GameCanvas.archive"), "getItemName", 12)));
    host.press(Host.SOFT_RIGHT);
    host.await("back to the village", 20000, host::loading);
    host.awaitPlay();
    assertEquals("1", host.get("GameHelper.stageCode"));
    // Declining the offer leaves the hero in stage 1 at half max HP by integer division.
    assertEquals(host.num("GameCanvas.hero.maxHp") / 2, host.num("GameCanvas.hero.hp"));
  }
}
