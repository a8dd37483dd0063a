/*
 * Drives a new game into play, then hides the host; the game must reach state 5 with the music
 * stopped and text 26 on screen, ignore a held right key and fire, and return to state 1 with
 * music after right soft.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 24: when the host hides the MIDlet the game pauses; right soft resumes it with its music. */
public class PauseTest {
  @Test
  public void hideNotifyPausesAndRightSoftResumes() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_LEFT).newGame();
    host.playScene();
    assertEquals(true, host.get("GameHelper.midiPlaying"));
    host.hide();
    assertEquals(5, host.num("GameCanvas.gameState"));
    assertEquals(false, host.get("GameHelper.midiPlaying"));
    assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[26]")));
    // Read before the held right key so that the later comparison shows the paused game left the
    // hero where he was.
    int x = host.num("GameCanvas.hero.posX[0]");
    host.hold(Host.RIGHT, 500);
    host.press(Host.FIRE);
    assertEquals("keys other than right soft are ignored", 5, host.num("GameCanvas.gameState"));
    assertEquals(x, host.num("GameCanvas.hero.posX[0]"));
    host.press(Host.SOFT_RIGHT);
    host.expect(1, () -> host.num("GameCanvas.gameState"));
    host.expect(true, () -> host.get("GameHelper.midiPlaying"));
  }
}
