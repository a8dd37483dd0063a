package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 25: right soft in play opens the billing shop; each row shows the billing service's own
 * screens and every purchase answers unpaid: no reward, the chapter gates stay shut, the revive
 * offer gives no revive.
 */
public class BillingTest {
  private Host host;
  private Object archive;

  /** On the billing service's confirm screen: confirm (left soft), see it fail, dismiss it (right soft). */
  private void buyUnpaid() throws Exception {
    host.expect("confirm", 1, () -> host.num("GameCanvas.archive.state"));
    host.expect(true, () -> host.screenText().contains("？"));
    host.press(Host.SOFT_LEFT);
    host.await("answer", 20000, () -> host.num("GameCanvas.archive.state") == 3);
    host.expect(true, () -> host.screenText().contains("购买失败"));
    host.press(Host.SOFT_RIGHT);
  }

  @Test
  public void everyPurchaseAnswersUnpaid() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    archive = host.get("GameCanvas.archive");
    int money = host.num("GameHelper.money");
    host.press(Host.SOFT_RIGHT);
    host.expect("the billing list", 0, () -> host.num("GameCanvas.windowPanel.menuState"));
    String list = host.screenText();
    // Each of these GameHelper texts must appear on the list screen; 223 and 224 are not checked.
    for (int t : new int[] {216, 217, 218, 219, 220, 221, 222, 225, 226}) {
      assertTrue(list.contains((String) host.get("GameHelper.texts[" + t + "]")));
    }
    // Seven rows. Each is opened with fire, bought unpaid, then right soft returns to the list
    // (menuState 1 after the failure) and down moves to the next row.
    for (int row = 0; row < 7; row++) {
      host.press(Host.FIRE);
      String text = (String) host.call(archive, "getItemText", row);
      host.expect(true, () -> host.screenText().contains(text));
      host.press(Host.FIRE);
      buyUnpaid();
      host.expect(1, () -> host.num("GameCanvas.windowPanel.menuState"));
      host.press(Host.SOFT_RIGHT);
      host.press(Host.DOWN);
    }
    host.press(Host.SOFT_RIGHT);
    host.expect("closed", -1, () -> host.num("GameCanvas.windowPanel.menuState"));
    assertEquals("no money", money, host.num("GameHelper.money"));
    // flag1 stays 1 and flags 2 to 4 stay 0, so no row granted its reward.
    assertEquals("no double experience", 1, host.num("GameCanvas.windowPanel.flag1"));
    assertEquals(0, host.num("GameCanvas.windowPanel.flag2") + host.num("GameCanvas.windowPanel.flag3") + host.num("GameCanvas.windowPanel.flag4"));

    // the first chapter gate: with quest 5 under way, a village door outward offers the unlock
    host.set("GameCanvas.hero.progress", 9);
    ((short[][]) host.get("GameCanvas.hero.mapData"))[5][12] = 1;
    host.useDoor(751, 68);
    host.call(host.get("GameCanvas.hero"), "placeAt", 661, 120, 0);
    host.hold(Host.UP, 600);
    host.expect("unlock window", 7, () -> host.num("GameCanvas.windowPanel.menuState"));
    host.expect(true, () -> host.screenText().contains((String) host.call(archive, "getItemName", 8)));
    // Two fire presses lead from the unlock window to the confirm screen that buyUnpaid expects.
    host.press(Host.FIRE);
    host.press(Host.FIRE);
    buyUnpaid();
    // buyUnpaid already dismissed the failure; two more right softs back out to play, which is
    // checked by menuState -1.
    host.press(Host.SOFT_RIGHT);
    host.press(Host.SOFT_RIGHT);
    host.expect(-1, () -> host.num("GameCanvas.windowPanel.menuState"));
    assertTrue("still locked", host.num("GameCanvas.windowPanel.levelId") < 1);
    // The secondary store's archive record (0, 1) must still hold -1 in its first byte, so the
    // unlock was not stored.
    assertEquals(-1, ((byte[]) host.call(host.get("GameCanvas.secondaryStore"), "getArchiveRecord", (byte) 0, (short) 1))[0]);
    assertEquals("1", host.get("GameHelper.stageCode"));
    // Holding up again must reopen the unlock window (7) instead of leading on.
    host.hold(Host.UP, 600);
    host.expect("the gate stays shut", 7, () -> host.num("GameCanvas.windowPanel.menuState"));
    host.press(Host.SOFT_RIGHT);
    host.expect(-1, () -> host.num("GameCanvas.windowPanel.menuState"));

    // the revive offer when the hero falls with no revive left
    Object hero = host.get("GameCanvas.hero");
    // Zero HP plus the state change makes the hero fall without a monster.
    host.set("GameCanvas.hero.hp", 0);
    host.call(hero, "setState", 0, host.call(hero, "frameFor", 2), 0);
    host.await("revive offer", 20000, () -> host.num("GameCanvas.windowPanel.menuState") == 12);
    host.press(Host.FIRE);
    buyUnpaid();
    // extraFlag 0 shows the offer granted no revive.
    assertEquals(0, host.num("GameCanvas.windowPanel.extraFlag"));
    host.press(Host.SOFT_RIGHT);
    host.await("back to the village", 20000, host::loading);
    host.awaitPlay();
    // The declined hero returns at half max HP by integer division; for example, maxHp 101 gives
    // 50.
    assertEquals(host.num("GameCanvas.hero.maxHp") / 2, host.num("GameCanvas.hero.hp"));
  }
}
