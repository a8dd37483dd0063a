/*
 * Drives the running game through Host from the title to the About screen, checks that its text
 * holds every expected line, then leaves with the right soft key and expects menu state 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: About shows the publisher, the studio and, with configFlags[1] == 0, the service line. */
public class AboutTest {
  @Test
  public void aboutShowsPublisherStudioAndServiceLine() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.titleSelect(4);
    host.expect(5, () -> host.num("MenuScreen.state"));
    // The service line belongs on this screen only when this flag is 0, so the flag is checked
    // first.
    assertEquals(0, ((byte[]) host.get("GameHelper.configFlags"))[1]);
    String screen = host.screenText();
    // Two lines come from the game's own config values rather than fixed text.
    for (String line : new String[] {"代理发行:", (String) host.get("GameHelper.configValues[2]"), "内容提供：", "示例游戏工作室",
        "客服电话：", (String) host.get("GameHelper.configValues[3]")}) {
      assertTrue(line + " in " + screen, screen.contains(line));
    }
    host.press(Host.SOFT_RIGHT);
    host.expect(1, () -> host.num("MenuScreen.state"));
  }
}
