package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: a key on the press-key screen opens the carousel; up and down slide through its entries. */
public class TitleMenuTest {
  @Test
  public void carouselSlidesThroughEveryEntry() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    host.press(Host.FIRE);
    host.expect(1, () -> host.num("MenuScreen.state"));
    assertEquals("more games is on the menu", 7, host.num("GameCanvas.menuScreen.itemCount"));
    // entry -> the screen it opens: load, more games, help, about, music; each goes back with -7
    int[][] entries = {{1, 7}, {2, 8}, {3, 4}, {4, 5}, {5, 6}};
    for (int[] entry : entries) {
      host.titleSelect(entry[0]);
      host.expect("entry " + entry[0], entry[1], () -> host.num("MenuScreen.state"));
      host.press(Host.SOFT_RIGHT);
      host.expect(1, () -> host.num("MenuScreen.state"));
    }
    int first = host.titleEntry();
    for (int i = 1; i <= 7; i++) {
      host.press(Host.UP);
      host.await("slide", 20000, () -> host.num("GameCanvas.menuScreen.slideOffset") == 0);
      // Each UP moves one entry back, wrapping over 7 entries; adding 7 keeps the value
      // non-negative, and after 7 presses the carousel is back at first.
      assertEquals((first - i + 7) % 7, host.titleEntry());
    }
  }
}
