/*
 * During frame 1's choice the right soft key opens the pause menu; FIRE resumes with the frame and
 * the chosen line kept, and LEFT then FIRE ends the game, leaving no current frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseMenuTest extends GameDriver {

	/**
	 * The value is negative, so press sends it as a raw key code.
	 */
	private static final int RIGHT_SOFT_KEY = -7;

	@Test
	public void continuesWhereItWasOrEndsTheGame() {
		newGame();
		press(Canvas.FIRE);
		press(Canvas.RIGHT);
		press(RIGHT_SOFT_KEY);
		assertEquals(3, GameCanvas.getState());
		assertEquals("pause menu", 2, GameCanvas.getMenuType(canvas));
		press(Canvas.FIRE);
		assertEquals(10, GameCanvas.getState());
		assertEquals(1, frame().id);
		assertEquals("the chosen line is kept", 1, get("selectedLine"));
		press(RIGHT_SOFT_KEY);
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertEquals(3, GameCanvas.getState());
		assertEquals("main menu", 1, GameCanvas.getMenuType(canvas));
		assertNull(frame());
	}
}
