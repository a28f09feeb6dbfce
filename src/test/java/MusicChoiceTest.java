/*
 * FIRE at the load prompt asks about music (menu type 3) with on preselected; LEFT and FIRE choose
 * off, so musicOn is false, the player is not started and the main menu (type 1) opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicChoiceTest extends GameDriver {

	@Test
	public void choosingOffLeavesThePlayerAndOpensTheMainMenu() {
		start();
		press(Canvas.FIRE);
		assertEquals(3, GameCanvas.getState());
		assertEquals(3, GameCanvas.getMenuType(canvas));
		assertEquals("on is offered first after a fresh install", 1, GameCanvas.getSelIdx(canvas));
		press(Canvas.LEFT);
		press(Canvas.FIRE);
		assertFalse(GameCanvas.musicOn);
		assertNotEquals(Player.STARTED, GameCanvas.musicPlayer.getState());
		assertEquals(3, GameCanvas.getState());
		assertEquals(1, GameCanvas.getMenuType(canvas));
	}
}
