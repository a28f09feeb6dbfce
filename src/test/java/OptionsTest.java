/*
 * Opens Options, turns music on from the sound row, checks that the volume stops at 10 and at 1,
 * and leaves through the row two below volume back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest extends GameDriver {

	@Test
	public void volumeStaysWithinOneToTenSoundTogglesAndOkGoesBack() {
		enterMainMenu(false);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals(6, GameCanvas.getState());
		press(Canvas.UP);
		press(Canvas.RIGHT);
		assertTrue("sound row turns the music on", GameCanvas.musicOn);
		waitFor(() -> GameCanvas.musicPlayer.getState() == Player.STARTED);
		press(Canvas.UP);
		for (int i = 0; i < 6; i++) {
			press(Canvas.RIGHT);
		}
		assertEquals(10, GameCanvas.volume);
		for (int i = 0; i < 10; i++) {
			// Ten LEFTs from 10 would reach 0 if the volume were unbounded, so ending at 1 shows
			// the lower bound holds.
			press(Canvas.LEFT);
		}
		assertEquals(1, GameCanvas.volume);
		press(Canvas.DOWN);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals("back to the main menu", 3, GameCanvas.getState());
		assertEquals(1, GameCanvas.getMenuType(canvas));
	}
}
