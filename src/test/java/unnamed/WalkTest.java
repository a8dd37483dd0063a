package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: arrows walk and animate the hero, the camera follows, walls, water and the map edge hold. */
public class WalkTest {
  @Test
  public void walkFollowAndBlock() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    host.playScene();
    Object hero = host.get("GameCanvas.hero");
    int x = host.num("GameCanvas.hero.posX[0]");
    int viewX = host.num("TileMap.nX");
    host.press(Host.RIGHT);
    host.hold(Host.RIGHT, 1000);
    // More than 40 pixels, so a single step does not pass.
    host.expect("walked right", true, () -> host.num("GameCanvas.hero.posX[0]") > x + 40);
    host.expect("camera followed", true, () -> host.num("TileMap.nX") > viewX);
    // cw: a wall block at tiles (33..36, 17..19), that is y 272..319, above the hero
    host.call(hero, "placeAt", 560, 340, 0);
    host.hold(Host.UP, 1500);
    // The wall starts at y 319 from below, so the hero never reaches 300 or less.
    assertTrue("stopped below the wall", host.num("GameCanvas.hero.posY[0]") >= 300);
    // the map's west edge
    host.call(hero, "placeAt", 60, 400, 2);
    host.hold(Host.LEFT, 1500);
    // 16 pixels is the nearest the hero gets to the west edge.
    assertTrue("held at the edge", host.num("GameCanvas.hero.posX[0]") >= 16);

    // sq: water blocks the hero unless a platform carries it
    host.travel("sq", 13);
    // Entrance 13 of sq puts the hero at x 68.
    assertEquals(68, host.num("GameCanvas.hero.posX[0]"));
    // the pond: water at tiles (30..39, 6..10), y 96..175
    host.call(hero, "placeAt", 560, 200, 0);
    host.hold(Host.UP, 1500);
    // The pond ends at y 175, so the hero stops before 150.
    assertTrue("stopped by the pond", host.num("GameCanvas.hero.posY[0]") >= 150);
    // platform 1 at the north end of the channel (tiles 18..19, 16..19) carries the hero over
    // the water to the south shore, where the hero steps off
    host.call(hero, "placeAt", 306, 230, 1);
    host.hold(Host.DOWN, 6000);
    // Past 330 only if the platform carried the hero across the channel.
    host.expect("on the south shore", true, () -> host.num("GameCanvas.hero.posY[0]") > 330);
  }
}
