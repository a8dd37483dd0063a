/*
 * Launches the game and records each change of gameState until it reaches 4, requiring 7, 3, 4
 * with text 27 shown. Left soft must then lead to state 0 with loading done, music on and playing,
 * and menu state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 1: launch shows the splash, the logo and the music prompt, then the title. */
public class StartTest {
  @Test
  public void splashLogoMusicPromptThenTitle() throws Exception {
    final Host host = new Host().start();
    assertEquals(7, host.num("GameCanvas.gameState"));
    assertNotNull("splash image from /duan.dat", host.get("MIDACT.instance.gameCanvas.introImage"));
    final List<Integer> seen = new ArrayList<Integer>();
    host.await("music prompt", 20000, () -> {
      int state = host.num("GameCanvas.gameState");
      // A state is added only when it differs from the last one recorded, so polls of 7, 7, 3, 3,
      // 4 record [7, 3, 4].
      if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
        seen.add(state);
      }
      return state == 4;
    });
    assertEquals("[7, 3, 4]", seen.toString());
    assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[27]")));
    host.press(Host.SOFT_LEFT);
    host.await("title", 20000, () -> host.num("GameCanvas.gameState") == 0 && !host.loading());
    host.expect(true, () -> host.get("GameHelper.musicOn"));
    host.expect(true, () -> host.get("GameHelper.midiPlaying"));
    assertEquals(0, host.num("MenuScreen.state"));
  }
}
