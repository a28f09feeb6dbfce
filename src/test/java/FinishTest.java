/*
 * Six FIREs, a RIGHT choice and its answer reach end frame 7; the finish state 89 then titles
 * itself with that frame's second text, and FIRE opens the main menu (type 1).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FinishTest extends GameDriver {

	@Test
	public void anEndFrameOpensTheFinishScreenAndFireGoesToTheMainMenu() {
		newGame();
		for (int i = 0; i < 6; i++) {
			press(Canvas.FIRE);
		}
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals(7, frame().id);
		press(Canvas.FIRE);
		assertEquals(89, GameCanvas.getState());
		assertSame("its title is the E frame's second text", frame().altTextLines, get("shownText"));
		press(Canvas.FIRE);
		assertEquals(3, GameCanvas.getState());
		assertEquals(1, GameCanvas.getMenuType(canvas));
	}
}
