/*
 * Checks music in three places. With the prompt answered "off", the title's Music entry switches
 * musicOn and MIDI playback on and then off. The MIDlet then ends and restarts in the same
 * emulator, and the stored setting is read back before the prompt is answered. Answering the
 * prompt with left soft starts the stage track, and the in-game music row turns music off, which
 * the test checks once play resumes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: the music prompt, the title's Music entry (kept in record store MusicType) and the in-game music row. */
public class MusicTest {
  @Test
  public void promptTitleToggleAndInGameRow() throws Exception {
    final Host host = new Host().start().toTitle(Host.SOFT_RIGHT);
    assertEquals(false, host.get("GameHelper.musicOn"));
    assertEquals(false, host.get("GameHelper.midiPlaying"));
    host.press(Host.FIRE);
    // Entry 5 opens the Music screen, state 6, where each FIRE flips the setting.
    host.titleSelect(5);
    host.expect(6, () -> host.num("MenuScreen.state"));
    host.press(Host.FIRE);
    host.expect(true, () -> host.get("GameHelper.musicOn"));
    host.expect("title track m.mid playing", true, () -> host.get("GameHelper.midiPlaying"));
    host.press(Host.FIRE);
    host.expect(false, () -> host.get("GameHelper.musicOn"));
    host.expect(false, () -> host.get("GameHelper.midiPlaying"));
    host.press(Host.SOFT_RIGHT);
    host.titleSelect(6);
    host.await("MIDlet ended", 20000, () -> !host.running());

    // started again, the setting saved by the title is read back before the prompt
    host.start();
    host.await("music prompt", 20000, () -> host.num("GameCanvas.gameState") == 4);
    assertEquals(false, host.get("GameHelper.musicOn"));
    // Left soft answers the prompt with "on" for this run, so the stage track plays.
    host.toTitle(Host.SOFT_LEFT).newGame();
    host.expect("stage track playing", true, () -> host.get("GameHelper.midiPlaying"));
    host.playScene();
    host.press(Host.SOFT_LEFT);
    // Three DOWNs reach the music row of the in-game menu.
    for (int i = 0; i < 3; i++) {
      host.press(Host.DOWN);
    }
    host.press(Host.FIRE);
    host.expect(false, () -> host.get("GameHelper.musicOn"));
    host.press(Host.SOFT_RIGHT);
    host.expect(1, () -> host.num("GameCanvas.gameState"));
    host.expect(false, () -> host.get("GameHelper.midiPlaying"));
  }
}
