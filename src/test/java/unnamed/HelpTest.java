/*
 * Walks the Help screen twice, first from the title and then from the in-game menu, matching the
 * screen text against the game's text table read by reflection. On the title, each of the five
 * topics is checked by its label texts[14+topic] and the start of its body texts[8+topic], and its
 * pages are stepped forward and then one back.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: Help on the title and in the in-game menu: five topics, each paged, right soft goes back. */
public class HelpTest {
  @Test
  public void helpTopicsOnTitleAndInGame() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.titleSelect(3);
    host.expect(4, () -> host.num("MenuScreen.state"));
    for (int topic = 0; topic < 5; topic++) {
      host.expect(topic, () -> host.num("GameCanvas.menuScreen.itemSelect"));
      assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[" + (14 + topic) + "]")));
      host.press(Host.FIRE);
      String text = (String) host.get("GameHelper.texts[" + (8 + topic) + "]");
      // Only four characters are compared, because screenText puts newlines between drawn strings,
      // so a whole body may not appear as one run.
      host.expect(true, () -> host.screenText().contains(text.substring(0, 4)));
      int pages = host.num("MenuScreen.pageCount");
      for (int page = 1; page < pages; page++) {
        host.press(Host.RIGHT);
        host.expect(page, () -> host.num("MenuScreen.pageIndex"));
      }
      // A one-page topic has no earlier page; with three pages, for example, RIGHT ends at index 2
      // and LEFT returns to 1.
      if (pages > 1) {
        host.press(Host.LEFT);
        host.expect(pages - 2, () -> host.num("MenuScreen.pageIndex"));
      }
      host.press(Host.SOFT_RIGHT);
      host.expect(0, () -> host.num("GameCanvas.menuScreen.inSub"));
      // DOWN moves to the next topic, which the check at the top of the loop reads.
      host.press(Host.DOWN);
    }
    host.press(Host.SOFT_RIGHT);
    host.expect(1, () -> host.num("MenuScreen.state"));
    host.titleSelect(0);
    host.press(Host.SOFT_LEFT);
    host.awaitPlay();
    host.playScene();
    host.press(Host.SOFT_LEFT);
    host.expect(2, () -> host.num("GameCanvas.gameState"));
    // Two DOWNs reach the help row after shop and resume.
    host.press(Host.DOWN);
    host.press(Host.DOWN);
    host.press(Host.FIRE);
    host.expect("help topics", 1, () -> host.num("MIDACT.instance.gameCanvas.menuState"));
    // The topic list opens on the first topic, so one DOWN selects the second, whose body is
    // texts[9].
    host.press(Host.DOWN);
    host.press(Host.FIRE);
    host.expect("second topic", 3, () -> host.num("MIDACT.instance.gameCanvas.menuState"));
    String shown = host.screenText();
    assertTrue(shown, shown.contains(((String) host.get("GameHelper.texts[9]")).substring(0, 4)));
    host.press(Host.SOFT_RIGHT);
    host.expect(1, () -> host.num("MIDACT.instance.gameCanvas.menuState"));
  }
}
