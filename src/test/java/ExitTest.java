/*
 * Exit sits one LEFT from New game; ending there saves the volume and music setting, which
 * loadSettings restores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest extends GameDriver {

	@Test
	public void exitEndsTheMidletAndKeepsMusicAndVolume() {
		enterMainMenu(false);
		GameCanvas.volume = 3;
		// A closing divisor above the panel's start offset still closes it
		set("menuAnimClosingSpeed", Integer.valueOf(100));
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		waitForEnd();
		// Both statics are changed first, so the asserts pass only if loadSettings reads the saved
		// values back.
		GameCanvas.volume = 7;
		GameCanvas.musicOn = true;
		GameCanvas.loadSettings();
		assertFalse(GameCanvas.musicOn);
		assertEquals(3, GameCanvas.volume);
	}
}
