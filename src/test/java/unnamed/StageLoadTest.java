/*
 * Starts one new game and sends it through every code in STAGES with travel, clearing the host log
 * first each time. For each stage, no log line may contain "err" in any case or begin with one of
 * three prefixes. The stage code must match, load progress must be 100, the tile map must be set,
 * and the actor count must equal the hero's bonusNpcCount.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every stage code the game can reach loads through the game's own stage change. */
public class StageLoadTest {
  static final String[] STAGES = {"1", "cw", "lc", "dq", "hs", "jt", "sd", "sq", "cz", "mf", "wq", "xj", "zj", "cm", "hsn",
      "ap1102", "ap1209", "ap1316", "ap1414", "ap1510", "ap1617", "ap2108", "ap2213", "ap2314", "ap2409", "ap2515", "ap2619",
      "ap3104", "ap3210", "ap3314", "ap3409", "ap3519", "ap4105", "ap4214", "ap4310", "ap4416", "ap4513", "ap4619",
      "ap5103", "ap5212", "ap5313", "ap5418", "ap6106", "ap6209", "ap6311", "ap6418", "ar1102", "ar1214", "ar1310", "ar1415",
      "ar1519", "ar2101", "ar2215", "ar2309", "ar2418", "as1108", "as1216", "as1311", "as1415", "as1519", "as2107", "as2214",
      "as2309", "as2418"};

  @Test
  public void everyStageLoads() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    for (String stage : STAGES) {
      // Clearing the log before each trip ties any failing line to the stage whose load wrote it.
      host.log.clear();
      host.travel(stage, -1);
      for (String line : host.log) {
        String l = line.toLowerCase();
        assertTrue(stage + ": " + line, !l.contains("err") && !l.startsWith("loadgame:") && !l.startsWith("loadmap2:") && !l.startsWith("paint:"));
      }
      assertEquals(stage, host.get("GameHelper.stageCode"));
      assertEquals(100, host.num("GameCanvas.loadProgress"));
      assertNotNull(host.get("TileMap.map"));
      assertEquals(host.call(host.get("GameCanvas.actorList"), "getCount"), (int) host.num("GameCanvas.hero.bonusNpcCount"));
    }
  }
}
