package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 25, paid: with the billing stand-in set paid by this test's own call, each purchase grants its reward once. */
public class BillingRewardTest {
  private Host host;

  /** Confirms on the billing service's screen, waits for the paid answer and closes the result. */
  private void buyPaid() throws Exception {
    host.press(Host.SOFT_LEFT);
    // State 5 is the paid answer. The billing screen may take up to 20 s to give it.
    host.await("paid", 20000, () -> host.num("GameCanvas.archive.state") == 5);
    Host.sleep(500);
    host.press(Host.FIRE);
  }

  @Test
  public void paidPurchasesGrantTheirRewardOnce() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    // This is set before any purchase so every billing answer is paid.
    host.call(host.get("GameCanvas.archive"), "setPaid", true);
    int money = host.num("GameHelper.money");
    host.press(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.press(Host.FIRE);
    buyPaid();
    host.expect("20000 once", money + 20000, () -> host.num("GameHelper.money"));
    host.expect("back on the list", 0, () -> host.num("GameCanvas.windowPanel.menuState"));
    host.press(Host.DOWN);
    host.press(Host.FIRE);
    host.press(Host.FIRE);
    buyPaid();
    host.expect("double experience", 2, () -> host.num("GameCanvas.windowPanel.flag1"));
    // The second purchase must leave money unchanged, which shows the first reward was not granted
    // again.
    assertEquals(money + 20000, host.num("GameHelper.money"));
    host.press(Host.SOFT_RIGHT);

    // the first chapter gate: the second choice unlocks tier 1, kept in record store DDTQ
    host.set("GameCanvas.hero.progress", 9);
    ((short[][]) host.get("GameCanvas.hero.mapData"))[5][12] = 1;
    host.useDoor(751, 68);
    host.call(host.get("GameCanvas.hero"), "placeAt", 661, 120, 0);
    host.hold(Host.UP, 600);
    host.expect("unlock window", 7, () -> host.num("GameCanvas.windowPanel.menuState"));
    host.press(Host.FIRE);
    host.press(Host.DOWN);
    host.press(Host.FIRE);
    buyPaid();
    host.expect(1, () -> host.num("GameCanvas.windowPanel.levelId"));
    // The unlock is persisted: record 1 of archive 0 starts with 1.
    host.expect(1, () -> ((byte[]) host.call(host.get("GameCanvas.secondaryStore"), "getArchiveRecord", (byte) 0, (short) 1))[0]);
    // the chapter gate is open now: the door asks no more (the story's own gate answers)
    host.call(host.get("GameCanvas.hero"), "placeAt", 661, 120, 0);
    host.hold(Host.UP, 600);
    // -1 means no window opened at the door.
    host.expect(-1, () -> host.num("GameCanvas.windowPanel.menuState"));
    host.playScene();

    // the revive offer, paid: three revives and full health
    Object hero = host.get("GameCanvas.hero");
    host.set("GameCanvas.hero.hp", 0);
    host.call(hero, "setState", 0, host.call(hero, "frameFor", 2), 0);
    host.await("revive offer", 20000, () -> host.num("GameCanvas.windowPanel.menuState") == 12);
    host.press(Host.FIRE);
    buyPaid();
    // Three revives are granted and health is refilled to maxHp.
    host.expect(3, () -> host.num("GameCanvas.windowPanel.extraFlag"));
    host.expect(host.num("GameCanvas.hero.maxHp"), () -> host.num("GameCanvas.hero.hp"));
  }
}
