package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: a placeable item from a quick slot shows a cursor; 5 sets it on dug ground in a cave, right soft cancels. */
public class PlaceTest {
  private Host host;

  @Test
  public void placeBaitOrCancel() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    Object hero = host.get("GameCanvas.hero");
    // This door leads into the cave ap1102, where ground can be dug.
    host.useDoor(800, 500);
    assertEquals("ap1102", host.get("GameHelper.stageCode"));
    // bait 301 (footprint: its cell and the one to the right) bound to item slot 0
    Object scriptController = host.get("GameCanvas.scriptController");
    // Two baits, so that after one is placed the slot still holds one, checked at the end.
    host.call(scriptController, "addBagItem", 301);
    host.call(scriptController, "addBagItem", 301);
    Object bag = host.get("GameCanvas.windowPanel.bagPanel");
    int slot = 0;
    // The first filled column of bag row 2 is taken as the bait's column.
    while (((Number) host.call(bag, "getSelectData", 2, slot)).intValue() == -1) {
      slot++;
    }
    ((short[]) host.get("GameCanvas.hero.quickSlots"))[0] = (short) slot;
    // dig the two cells of tile row 8 at columns 12 and 13 (y 128..143)
    host.digAt(200, 96);
    host.digAt(216, 96);
    host.playScene();
    // The hero stands at the first dug cell facing 1, so the cursor lands on the dug row.
    host.call(hero, "placeAt", 200, 96, 1);
    host.press('1');
    host.expect("cursor shown", slot, () -> host.num("GameCanvas.hero.useSlot"));
    // 128 is the top of tile row 8 at 16 pixels a tile: 8 * 16 = 128.
    host.expect(128, () -> host.num("GameCanvas.hero.cursorY"));
    // the hero is drawn on a frame painted while the cursor is up
    int[] heroColour = new int[1];
    ((javax.microedition.lcdui.Image) host.get("SpriteBank.images[" + host.num("GameCanvas.hero.sprites[0]") + "]"))
        .getRGB(heroColour, 0, 1, 0, 0, 1, 1);
    java.awt.image.BufferedImage frame = host.screen(null);
    int heroPixels = 0;
    // The whole 240 x 320 frame is searched for the colour of the top-left pixel of the hero's
    // first sprite image.
    for (int y = 0; y < 320; y++) {
      for (int x = 0; x < 240; x++) {
        heroPixels += (frame.getRGB(x, y) & 0xFFFFFF) == (heroColour[0] & 0xFFFFFF) ? 1 : 0;
      }
    }
    assertTrue("hero drawn under the cursor", heroPixels > 0);
    host.press(Host.SOFT_RIGHT);
    host.expect("cancelled", -1, () -> host.num("GameCanvas.hero.useSlot"));
    // Cancelling places nothing: no kind 51 entry in the drop list.
    assertEquals(0, host.count("dropList", 51));
    host.press('1');
    host.press(Host.FIRE);
    host.expect(-1, () -> host.num("GameCanvas.hero.useSlot"));
    // A placed bait shows as one kind 51 entry in the drop list.
    host.expect("the bait stands on the map", 1, () -> host.count("dropList", 51));
    assertEquals("one used", 1, ((Number) host.call(bag, "getExtra", slot, 0)).intValue());
  }
}
