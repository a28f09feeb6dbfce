/*
 * LEFT and RIGHT move the selection by one and wrap between index 0 and Exit at 4; FIRE on index 1
 * opens Options, state 6.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest extends GameDriver {

	@Test
	public void slidesBothWaysWrappingAndOpensTheChosenEntry() {
		enterMainMenu(false);
		assertEquals(0, GameCanvas.getSelIdx(canvas));
		press(Canvas.RIGHT);
		assertEquals(1, GameCanvas.getSelIdx(canvas));
		press(Canvas.LEFT);
		press(Canvas.LEFT);
		assertEquals("past the first entry to Exit", 4, GameCanvas.getSelIdx(canvas));
		press(Canvas.RIGHT);
		assertEquals("past Exit to New game", 0, GameCanvas.getSelIdx(canvas));
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("Options", 6, GameCanvas.getState());
	}
}
