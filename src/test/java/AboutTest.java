/*
 * Opens main menu entry 3, reached by two LEFTs wrapping from 0 past Exit, and checks that its
 * text screen holds the about text, does not scroll, and that FIRE returns to that entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AboutTest extends GameDriver {

	@Test
	public void showsTheAboutTextAndFireGoesBack() {
		enterMainMenu(false);
		press(Canvas.LEFT);
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertEquals("text screen", 5, GameCanvas.getState());
		assertSame(get("aboutText"), get("activeText"));
		press(Canvas.DOWN);
		assertEquals("too short to scroll", 0, get("textScrollIndex"));
		press(Canvas.FIRE);
		assertEquals(3, GameCanvas.getState());
		assertEquals(3, GameCanvas.getSelIdx(canvas));
	}
}
