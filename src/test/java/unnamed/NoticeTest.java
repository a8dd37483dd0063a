package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: status notices show for a while; a blocking one holds the hero until 5 is pressed. */
public class NoticeTest {
  @Test
  public void noticesTimeOutAndBlockingOnesWaitForFive() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    // the opening scene ends by giving the first main-line quest, with a notice (type 50)
    host.await("quest notice", 90000, () -> {
      if ((Boolean) host.get("GameCanvas.messageBox.visible")) {
        host.press(Host.FIRE);
      }
      return host.num("GameCanvas.statusBar.currentType") == 50;
    });
    assertTrue(host.screenText().contains("接到主线任务"));
    host.await("scene over", 20000, () -> !(Boolean) host.get("GameCanvas.scriptController.inputLocked"));
    int x = host.num("GameCanvas.hero.posX[0]");
    // Walking right while the quest notice is up must leave the hero where he stood.
    host.hold(Host.RIGHT, 400);
    assertEquals("the notice holds the hero", x, host.num("GameCanvas.hero.posX[0]"));
    // 5 is pressed only after the notice has been shown for more than 10 ticks. -1 means no notice
    // is shown.
    host.await("shown a moment", 20000, () -> host.num("GameCanvas.statusBar.displayTicks") > 10);
    host.press(Host.FIRE);
    host.expect(-1, () -> host.num("GameCanvas.statusBar.currentType"));
    host.hold(Host.RIGHT, 400);
    host.expect(true, () -> host.num("GameCanvas.hero.posX[0]") > x);

    // a notice nobody answers goes away by itself after 60 frames
    host.call(host.get("GameCanvas.statusBar"), "showMessage", (byte) 99, "notice", "", "");
    assertEquals(99, host.num("GameCanvas.statusBar.currentType"));
    host.hold(Host.LEFT, 400);
    // Having walked right of x, holding left must bring the hero back below x + 20, so a type 99
    // notice does not hold him.
    assertTrue("type 99 does not hold the hero", host.num("GameCanvas.hero.posX[0]") < x + 20);
    host.await("timed out", 20000, () -> host.num("GameCanvas.statusBar.currentType") == -1);
  }
}
