package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 16: 5 on a shop NPC opens its pages: buying and selling move goods and money, crafting
 * turns ingredients into a product, the healer cooks a dish that holds stats in the mount slot,
 * the warehouse keeps goods.
 */
public class ShopTest {
  private Host host;

  /**
   * No target (-1) means no menu; otherwise a non-zero timer on the targeted actor counts as its
   * menu being open.
   */
  private boolean menuOpen() throws Exception {
    int target = host.num("GameCanvas.hero.targetActor");
    return target != -1 && ((Number) host.call(host.get("GameCanvas.actorList"), "getTimer", target)).intValue() != 0;
  }

  /** Walks up to the NPC at (x, y) from below, presses 5 and waits for its dialog, menu or page. */
  private void talkTo(int x, int y) throws Exception {
    // 48 pixels below the NPC, facing 0, so holding UP walks the hero into it.
    host.call(host.get("GameCanvas.hero"), "placeAt", x, y + 48, 0);
    host.hold(Host.UP, 800);
    host.press(Host.FIRE);
    // NPCs answer 5 in three ways (a page straight away, a dialog, or a menu), so any one of them
    // ends the wait.
    host.await("dialog, menu or page", 20000, () -> page() != -1 || host.num("GameCanvas.messageBox.offsetY") == 0 || menuOpen());
  }

  /** In the shown choice dialog, picks with the key (0: the first choice), confirms and waits for the page. */
  private void choose(int key, int page) throws Exception {
    if (key != 0) {
      host.press(key);
    }
    host.press(Host.FIRE);
    // The page alone is not enough: the dialog must also have closed before the page takes keys.
    host.await("page " + page, 20000, () -> page() == page && !(Boolean) host.get("GameCanvas.messageBox.visible"));
  }

  private void keys(int... ks) {
    for (int k : ks) {
      host.press(k);
    }
  }

  private int page() throws Exception {
    return host.num("GameCanvas.windowPanel.currentPage");
  }

  /** Right soft key until the page has closed. */
  private void leave() throws Exception {
    // At most four presses; a page still open after that fails the expect below.
    for (int i = 0; i < 4 && page() != -1; i++) {
      host.press(Host.SOFT_RIGHT);
    }
    host.expect(-1, () -> page());
  }

  private int money() throws Exception {
    return host.num("GameHelper.money");
  }

  private boolean shows(int verb, String name) throws Exception {
    // The empty string makes this a String concatenation, since get returns plain Objects.
    return host.screenText().contains(host.get("GameHelper.texts[110]") + "" + host.get("GameHelper.texts[" + verb + "]") + name);
  }

  /** The first column of row r of the grid holding the goods id, or -1. */
  private int column(String grid, int r, int id) throws Exception {
    Object g = host.get("GameCanvas.windowPanel." + grid);
    for (int c = 0; c < host.num("GameCanvas.windowPanel." + grid + ".columns"); c++) {
      int row = ((Number) host.call(g, "getSelectData", r, c)).intValue();
      // Column 0 of a goods data row holds its goods id.
      if (row != -1 && ((Number) host.load("DataLoader").getMethod("getShortValue", int.class, int.class).invoke(null, row, 0)).intValue() == id) {
        return c;
      }
    }
    return -1;
  }

  /** Units of the goods id in the bag: the count of its stack, 1 for a piece of equipment, 0 when absent. */
  private int inBag(int id) throws Exception {
    int c = column("bagPanel", 2, id);
    // Ids below 200 are equipment and count 1 each; any other id reads its stack count from
    // getExtra.
    return c == -1 ? 0 : id < 200 ? 1 : ((Number) host.call(host.get("GameCanvas.windowPanel.bagPanel"), "getExtra", c, 0)).intValue();
  }

  @Test
  public void buySellCraftCookAndStore() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    host.set("GameCanvas.hero.progress", 25);
    host.set("GameHelper.money", 5000);
    Object scriptController = host.get("GameCanvas.scriptController");

    // the weapon shop wq, seller 13/4 at (100, 96): trade opens page 0, the wooden sword (1) costs 50
    host.travel("wq", 19);
    talkTo(100, 96);
    choose(0, 0);
    keys(Host.FIRE, Host.FIRE);
    host.expect(true, () -> shows(122, "木剑"));
    host.press(Host.FIRE);
    // 5000 - 50 for the sword.
    host.expect(4950, () -> money());
    host.expect(1, () -> inBag(1));
    // back to the header, right to the selling page 1: the bag's sword goes for 20% of 50
    keys(Host.SOFT_RIGHT, Host.RIGHT, Host.FIRE, Host.FIRE);
    host.expect(1, () -> page());
    host.expect(true, () -> shows(198, "木剑"));
    host.press(Host.FIRE);
    // 4950 + 10, the 20% of 50.
    host.expect(4960, () -> money());
    host.expect(0, () -> inBag(1));
    leave();

    // the seller's second choice, page 16: 6 iron ore (229), 4 coal (230) and 2 lodestone (239) make a 青锋剑 (21)
    for (int i = 0; i < 12; i++) {
      // i 0..5 gives 6 ore, 6..9 gives 4 coal, 10..11 gives 2 lodestone: 12 items.
      host.call(scriptController, "addBagItem", i < 6 ? 229 : i < 10 ? 230 : 239);
    }
    talkTo(100, 96);
    choose(Host.RIGHT, 16);
    keys(Host.FIRE, Host.FIRE);
    host.expect(true, () -> shows(105, "青锋剑"));
    host.press(Host.FIRE);
    host.expect(1, () -> inBag(21));
    host.expect(0, () -> inBag(229) + inBag(230) + inBag(239));
    assertEquals("crafting is free", 4960, money());
    leave();

    // the pill shop xj, seller 13/3: three small healing pills (201, 20 each) through the amount picker
    host.travel("xj", 20);
    talkTo(100, 96);
    choose(0, 2);
    keys(Host.FIRE, Host.FIRE, Host.RIGHT, Host.RIGHT, Host.FIRE);
    // 4960 - 3 × 20; the two RIGHT presses take the amount from 1 to 3.
    host.expect(4900, () -> money());
    host.expect(3, () -> inBag(201));
    // page 3: one of the stack sold back for 4
    keys(Host.SOFT_RIGHT, Host.RIGHT);
    // Moves the cursor onto the pill stack, wherever it sits in the bag row.
    for (int i = 0; i < column("bagPanel", 2, 201); i++) {
      host.press(Host.RIGHT);
    }
    keys(Host.FIRE, Host.FIRE, Host.FIRE, Host.FIRE);
    // 4900 + 4 for one pill.
    host.expect(4904, () -> money());
    host.expect(2, () -> inBag(201));
    leave();
    // NPC 19 beside him sells armour and sundries on page 14: a cloth shirt (100) for 40
    talkTo(240, 96);
    choose(0, 14);
    keys(Host.FIRE, Host.FIRE, Host.FIRE);
    // 4904 - 40 for the shirt.
    host.expect(4864, () -> money());
    host.expect(1, () -> inBag(100));
    leave();

    // the healer NPC 16 in mf: its menu's second row cooks (page 6); a roast (422) from 2 meat (405)
    // and salt (403) is held in the mount slot 5 for +2 strength
    host.travel("mf", 18);
    for (int id : new int[] {405, 405, 403}) {
      host.call(scriptController, "addBagItem", id);
    }
    talkTo(100, 96);
    assertTrue("the healer's menu", menuOpen());
    String menu = host.screenText();
    assertTrue(menu, menu.contains((String) host.get("GameHelper.texts[106]")) && menu.contains((String) host.get("GameHelper.texts[107]")));
    keys(Host.DOWN, Host.FIRE);
    host.await("dialog", 20000, () -> host.num("GameCanvas.messageBox.offsetY") == 0);
    choose(0, 6);
    keys(Host.DOWN, Host.DOWN, Host.FIRE, Host.FIRE);
    host.expect(true, () -> shows(112, "烤肉"));
    host.press(Host.FIRE);
    // handItem holds a data row, so the roast is checked by the id in its column 0.
    host.expect(422, () -> ((Number) host.load("DataLoader").getMethod("getShortValue", int.class, int.class)
        .invoke(null, host.num("GameCanvas.hero.handItem"), 0)).intValue());
    // strengthTable[6] holds the +2 strength from the roast in the mount slot.
    host.expect(2, () -> host.num("GameCanvas.hero.strengthTable[6]"));
    host.expect(0, () -> inBag(405) + inBag(403));
    leave();

    // the warehouse keeper NPC 32 in cz opens page 8; right to page 9 deposits the sword, page 8 takes it back
    host.travel("cz", 15);
    talkTo(240, 96);
    assertEquals(8, page());
    keys(Host.RIGHT, Host.FIRE);
    for (int i = 0; i < column("bagPanel", 2, 21); i++) {
      host.press(Host.RIGHT);
    }
    host.press(Host.FIRE);
    host.expect(0, () -> inBag(21));
    // The deposited sword lands in the first column of the warehouse's top row.
    host.expect(0, () -> column("warehousePanel", 0, 21));
    keys(Host.SOFT_RIGHT, Host.LEFT, Host.FIRE, Host.FIRE);
    host.expect(8, () -> page());
    host.expect(1, () -> inBag(21));
    host.expect(-1, () -> column("warehousePanel", 0, 21));
    assertEquals("the warehouse is free", 4864, money());
    leave();
  }
}
