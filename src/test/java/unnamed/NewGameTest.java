/*
 * Starts a new game from the title and checks each of the three story pages by the start of
 * texts[page]. It then checks the loading screen for texts[32] and a percentage after texts[33],
 * and finally checks that play begins on stage cw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: New game shows the three story pages, the loading screen, then play on stage cw. */
public class NewGameTest {
  @Test
  public void storyPagesThenLoadingThenPlayOnCw() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.titleSelect(0);
    host.expect(2, () -> host.num("MenuScreen.state"));
    for (int page = 0; page < 3; page++) {
      assertEquals(page, host.num("GameCanvas.menuScreen.subPage"));
      String story = (String) host.get("GameHelper.texts[" + page + "]");
      assertTrue(host.screenText().contains(story.substring(0, 4)));
      // FIRE repeats until the page changes, or on the last page until loading begins.
      do {
        host.press(Host.FIRE);
      } while (page < 2 ? host.num("GameCanvas.menuScreen.subPage") == page : !host.loading());
    }
    host.await("loading screen", 20000, host::loading);
    String loading = host.screenText();
    assertTrue(loading, loading.contains((String) host.get("GameHelper.texts[32]")));
    // (?s) lets .* cross the newlines that screenText adds, and \d+% requires digits and a percent
    // sign right after texts[33].
    assertTrue(loading, loading.matches("(?s).*" + host.get("GameHelper.texts[33]") + "\\d+%.*"));
    host.awaitPlay();
    assertEquals("cw", host.get("GameHelper.stageCode"));
  }
}
