package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10: 5 next to an NPC opens its dialog with choices; the ferry, the ore lottery, the mine
 * and the innkeeper do what their dialogs say.
 */
public class TalkTest {
  private Host host;

  /** Walks up to the NPC standing at (x, y), from below or else from the left, presses 5 and waits for its dialog. */
  private void talkTo(int x, int y, boolean fromBelow) throws Exception {
    // From the left the hero stands 48 pixels west facing 3 and holds RIGHT; from below, 48 pixels
    // south facing 0 and holds UP.
    host.call(host.get("GameCanvas.hero"), "placeAt", fromBelow ? x : x - 48, fromBelow ? y + 48 : y, fromBelow ? 0 : 3);
    host.hold(fromBelow ? Host.UP : Host.RIGHT, 800);
    host.press(Host.FIRE);
    // Done once the box is hidden or has fully slid in (offsetY 0).
    host.await("dialog", 20000, () -> !(Boolean) host.get("GameCanvas.messageBox.visible")
        || host.num("GameCanvas.messageBox.offsetY") == 0);
  }

  private void travel(String stage) throws Exception {
    // Waiting for loading to start first keeps awaitPlay from returning on the stage being left.
    host.await("leaving for " + stage, 20000, host::loading);
    host.awaitPlay();
    assertEquals(stage, host.get("GameHelper.stageCode"));
  }

  @Test
  public void servicesDoWhatTheirDialogsSay() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    // the story has opened every service at step 25
    host.set("GameCanvas.hero.progress", 25);
    host.set("GameHelper.money", 3000);

    // the ferry at (959, 520) in cw takes the hero to the mine island lc
    talkTo(959, 520, true);
    assertTrue("choice dialog", (Boolean) host.get("GameCanvas.messageBox.visible"));
    assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[61]")));
    host.press(Host.FIRE);
    travel("lc");

    // the ore lottery (250, 316): 1000 money for one to three prizes on the counter
    talkTo(250, 316, false);
    assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[60]")));
    host.press(Host.FIRE);
    // 3000 - 1000 for the lottery.
    host.expect(2000, () -> host.num("GameHelper.money"));
    // Plays out the prize scene so that the next talk reaches the mine keeper.
    host.playScene();

    // the mine keeper (150, 176): three digs for 200 (the lottery's prizes may have been picked up)
    int money = host.num("GameHelper.money");
    talkTo(150, 176, true);
    host.expect(true, () -> (Boolean) host.get("GameCanvas.hero.mineMenuOpen"));
    host.press(Host.FIRE);
    host.expect(3, () -> host.num("GameCanvas.hero.mineCharges"));
    host.expect(money - 200, () -> host.num("GameHelper.money"));

    // the ferry (79, 20) back to cw, landing by the boat
    talkTo(79, 20, true);
    assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[62]")));
    host.press(Host.FIRE);
    travel("cw");
    // Landing by the boat puts the hero at the ferry's x of 959.
    assertEquals(959, host.num("GameCanvas.hero.posX[0]"));

    // the innkeeper (160, 90) of the inn cm refills stamina at 5 money a point
    host.travel("cm", 40);
    int max = host.num("GameCanvas.hero.maxStamina");
    host.set("GameCanvas.hero.stamina", max - 10);
    money = host.num("GameHelper.money");
    talkTo(160, 90, true);
    // 10 missing points × 5 money gives 50.
    assertTrue(host.screenText().contains(host.get("GameHelper.texts[58]") + "50"));
    host.press(Host.FIRE);
    host.expect(money - 50, () -> host.num("GameHelper.money"));
    host.expect(max, () -> host.num("GameCanvas.hero.stamina"));
  }
}
