/*
 * Opens the in-game menu from play, checks its six labels, then confirms rows one at a time
 * through row(). Right soft and the resume row return to play. The shop row opens the billing shop
 * list, the save row leaves the menu state at 0 this early in the story, and the exit row asks for
 * confirmation before returning to the title.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 22: left soft in play opens the menu: billing shop, resume, help, music, save (from story step 3), exit to title. */
public class MenuTest {
  private Host host;

  /**
   * Waiting for state 2 before moving keeps the DOWN presses from landing before the menu is open.
   */
  private void row(int row) throws Exception {
    host.press(Host.SOFT_LEFT);
    host.expect(2, () -> host.num("GameCanvas.gameState"));
    for (int i = 0; i < row; i++) {
      host.press(Host.DOWN);
    }
    host.press(Host.FIRE);
  }

  @Test
  public void menuRows() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    host.press(Host.SOFT_LEFT);
    String menu = host.screenText();
    for (int t : new int[] {227, 19, 20, 21, 24, 25}) {
      assertTrue(t + " in " + menu, menu.contains((String) host.get("GameHelper.texts[" + t + "]")));
    }
    host.press(Host.SOFT_RIGHT);
    host.expect("right soft resumes", 1, () -> host.num("GameCanvas.gameState"));
    row(1);
    host.expect("resume", 1, () -> host.num("GameCanvas.gameState"));
    row(0);
    host.expect(1, () -> host.num("GameCanvas.gameState"));
    host.expect("the billing shop list", 0, () -> host.num("GameCanvas.windowPanel.menuState"));
    host.press(Host.SOFT_RIGHT);
    host.expect(-1, () -> host.num("GameCanvas.windowPanel.menuState"));
    // saving opens only from story step 3
    row(4);
    // A menu state of 0 means no save screen opened.
    host.expect(0, () -> host.num("MIDACT.instance.gameCanvas.menuState"));
    host.press(Host.SOFT_RIGHT);
    row(5);
    host.expect("exit confirm", 9, () -> host.num("MIDACT.instance.gameCanvas.menuState"));
    host.press(Host.FIRE);
    host.await("title", 20000, () -> host.num("GameCanvas.gameState") == 0 && !host.loading());
    // Back on the title, the hero object has been cleared, so the played game is gone.
    assertEquals(null, host.get("GameCanvas.hero"));
  }
}
