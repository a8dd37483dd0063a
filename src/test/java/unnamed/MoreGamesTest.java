package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/** Job 7: More games shows the link text; confirm asks the host to open the URL and ends the MIDlet. */
public class MoreGamesTest {
  @Test
  public void confirmOpensConfiguredUrlAndEnds() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    // Title entry 2 is More games. Menu state 8 shows config value 1 as the link text, and value 0
    // is the URL handed to the host.
    host.titleSelect(2);
    host.expect(8, () -> host.num("MenuScreen.state"));
    assertTrue(host.screenText().contains((String) host.get("GameHelper.configValues[1]")));
    String url = (String) host.get("GameHelper.configValues[0]");
    host.press(Host.FIRE);
    host.expect(Collections.singletonList(url), () -> host.requestedUrls);
    host.expect(false, () -> (Boolean) host.get("GameCanvas.running"));
    host.await("MIDlet ended", 20000, () -> !host.running());
  }
}
