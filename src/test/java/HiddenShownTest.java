/*
 * With music chosen on, showing another Displayable (a Form, as for a call) stops the player, and
 * showing the canvas again restarts it; the player changes state asynchronously, so each state is
 * polled.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class HiddenShownTest extends GameDriver {

	@Test
	public void musicStopsWhenHiddenAndStartsWhenShownAgain() {
		enterMainMenu(true);
		assertTrue(GameCanvas.musicOn);
		waitFor(() -> GameCanvas.musicPlayer.getState() == Player.STARTED);
		Display display = Display.getDisplay(Main.currentMidlet);
		display.setCurrent(new Form("Call"));
		waitFor(() -> GameCanvas.musicPlayer.getState() != Player.STARTED);
		display.setCurrent(canvas);
		waitFor(() -> GameCanvas.musicPlayer.getState() == Player.STARTED);
	}
}
