/*
 * Answers the music prompt, picks entry 6 on the title carousel and waits until the emulator's
 * current MIDlet is no longer the game.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 8: Exit on the title ends the MIDlet. */
public class ExitTest {
  @Test
  public void exitEndsTheMidlet() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.titleSelect(6);
    host.await("MIDlet ended", 20000, () -> !host.running());
    assertFalse((Boolean) host.get("GameCanvas.running"));
  }
}
