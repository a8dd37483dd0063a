package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Job 19: scripts run at stage starts, story points and boss triggers: speech, walks, camera pans, input lock, quest rows, story steps and stage changes. */
public class SceneTest {
  private Host host;

  /** Plays the running scene like a user, noting what it showed and moved. */
  private Set<String> watchScene(Object actor) throws Exception {
    final Set<String> seen = new HashSet<String>();
    final int viewX = host.num("TileMap.nX");
    // With no actor, walking is never noted.
    final int actorX = actor == null ? 0 : ((Number) host.call(host.get("GameCanvas.actorList"), "getX", actor)).intValue();
    // Waits for the lock first, so the end test cannot pass before the scene has started.
    host.await("scene start", 20000, () -> (Boolean) host.get("GameCanvas.scriptController.inputLocked"));
    host.await("scene end", 90000, () -> {
      if ((Boolean) host.get("GameCanvas.scriptController.inputLocked")) {
        seen.add("locked");
      }
      if (host.num("TileMap.nX") != viewX) {
        seen.add("pan");
      }
      if (actor != null && ((Number) host.call(host.get("GameCanvas.actorList"), "getX", actor)).intValue() != actorX) {
        seen.add("walk");
      }
      if ((Boolean) host.get("GameCanvas.messageBox.visible")) {
        seen.add("speech");
        host.press(Host.FIRE);
      }
      // && binds before ||. The scene is over once input is unlocked, the command is done and no
      // speech box is up, or as soon as a stage load starts.
      return !(Boolean) host.get("GameCanvas.scriptController.inputLocked") && (Boolean) host.get("NpcScriptController.commandDone")
          && !(Boolean) host.get("GameCanvas.messageBox.visible") || host.loading();
    });
    return seen;
  }

  @Test
  public void storyScenesRunTheirCommands() throws Exception {
    host = new Host().start().toTitle(Host.SOFT_RIGHT).newGame();
    // cw at story step 0: Eva (type 20) talks, the camera pans to the cave, she walks off
    Object actors = host.get("GameCanvas.actorList");
    int eva = ((Number) host.call(actors, "indexOfId", (short) 20)).intValue();
    Set<String> seen = watchScene(eva);
    // Sorting makes the comparison independent of the order things were seen in.
    assertEquals("[locked, pan, speech, walk]", new java.util.TreeSet<String>(seen).toString());
    host.expect("story step", 1, () -> host.num("GameCanvas.hero.progress"));
    host.expect("quest row 0 started", 1, () -> ((short[][]) host.get("GameCanvas.hero.mapData"))[0][12]);
    host.expect(0, () -> ((Number) host.call(host.get("GameCanvas.windowPanel.bagPanel"), "getSelectData", 4, 0)).intValue());

    // the start of ap1617 at step 1 hands in quest row 0
    host.travel("ap1617", -1);
    assertTrue(watchScene(null).contains("speech"));
    host.expect(2, () -> host.num("GameCanvas.hero.progress"));
    host.expect("quest 0 handed in", true, () -> ((short[][]) host.get("GameCanvas.hero.mapData"))[0][12] != 1);

    // nearing the snake king (730) at (224, 40): the ambush scene ends in a stage change to zj
    host.playScene();
    // Standing 80 pixels below the snake king sets off the ambush.
    host.call(host.get("GameCanvas.hero"), "placeAt", 224, 120, 0);
    watchScene(null);
    // The ambush ends in a stage load. Play starts on zj, then the zj scene runs.
    host.await("zj", 30000, host::loading);
    host.awaitPlay();
    assertEquals("zj", host.get("GameHelper.stageCode"));
    watchScene(null);
    host.expect(4, () -> host.num("GameCanvas.hero.progress"));
    host.expect("quest row 2 started", 1, () -> ((short[][]) host.get("GameCanvas.hero.mapData"))[2][12]);
  }
}
