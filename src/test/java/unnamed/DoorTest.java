package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: walking into a door loads the next stage with the hero at that door's spawn point; a door the story has not opened pushes the hero back with a notice. */
public class DoorTest {
  @Test
  public void doorsLeadOnOrPushBack() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    // cw: the village door (kind 6, faced upward) at (751, 68)
    host.useDoor(751, 68);
    assertEquals("1", host.get("GameHelper.stageCode"));
    // (690, 678) is where that door's arrival puts the hero in stage 1.
    assertEquals(690, host.num("GameCanvas.hero.posX[0]"));
    assertEquals(678, host.num("GameCanvas.hero.posY[0]"));

    // the village door to jt (kind 9) at (661, 68) stays shut before story step 4
    assertTrue(host.num("GameCanvas.hero.progress") < 4);
    host.call(host.get("GameCanvas.hero"), "placeAt", 661, 120, 0);
    host.hold(Host.UP, 600);
    host.await("refusal", 20000, () -> (Boolean) host.get("GameCanvas.messageBox.visible"));
    assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[99]")));
    assertEquals("1", host.get("GameHelper.stageCode"));
    // The hero walks up from y 120 toward the door at y 68, and the push-back keeps it below 80.
    host.expect("pushed back", true, () -> host.num("GameCanvas.hero.posY[0]") > 80);
  }
}
