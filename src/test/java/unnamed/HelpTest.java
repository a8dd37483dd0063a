package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: Help on the title and in the in-game menu: five topics, each paged, right soft goes back. */
public class HelpTest {
  @Test
  public void helpTopicsOnTitleAndInGame() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.titleSelect(3);
    assertEquals(4, host.num("DialogBox.state"));
    for (int topic = 0; topic < 5; topic++) {
      assertEquals(topic, host.num("GameCanvas.dialogBox.itemSelect"));
      assertTrue(host.screenText().contains((String) host.get("GameHelper.texts[" + (14 + topic) + "]")));
      host.press(Host.FIRE);
      String text = (String) host.get("GameHelper.texts[" + (8 + topic) + "]");
      assertTrue(host.screenText().contains(text.substring(0, 4)));
      int pages = host.num("DialogBox.pageCount");
      for (int page = 1; page < pages; page++) {
        host.press(Host.RIGHT);
        assertEquals(page, host.num("DialogBox.pageIndex"));
      }
      if (pages > 1) {
        host.press(Host.LEFT);
        assertEquals(pages - 2, host.num("DialogBox.pageIndex"));
      }
      host.press(Host.SOFT_RIGHT);
      assertEquals(0, host.num("GameCanvas.dialogBox.inSub"));
      host.press(Host.DOWN);
    }
    host.press(Host.SOFT_RIGHT);
    assertEquals(1, host.num("DialogBox.state"));
    host.titleSelect(0);
    host.press(Host.SOFT_LEFT);
    host.awaitPlay();
    host.playScene();
    host.press(Host.SOFT_LEFT);
    assertEquals(2, host.num("GameCanvas.gameState"));
    host.press(Host.DOWN);
    host.press(Host.DOWN);
    host.press(Host.FIRE);
    assertEquals("help topics", 1, host.num("MIDACT.instance.gameCanvas.menuState"));
    host.press(Host.DOWN);
    host.press(Host.FIRE);
    assertEquals("second topic", 3, host.num("MIDACT.instance.gameCanvas.menuState"));
    String shown = host.screenText();
    assertTrue(shown, shown.contains(((String) host.get("GameHelper.texts[9]")).substring(0, 4)));
    host.press(Host.SOFT_RIGHT);
    assertEquals(1, host.num("MIDACT.instance.gameCanvas.menuState"));
  }
}
