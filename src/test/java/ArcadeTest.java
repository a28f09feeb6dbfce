/*
 * Plays to the arcade frame 5, misses a shot and falls back to frame 6, returns through the menu's
 * arcade entry, and then hits to reach frame 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ArcadeTest extends GameDriver {

	/** Stop both markers: the radius decides hit or miss wherever they stop. */
	private static void shoot(int radius) {
		set("winningAreaRadius", Integer.valueOf(radius));
		press(Canvas.FIRE);
		assertEquals(3, GameCanvas.getArcadeState(canvas));
		press(Canvas.FIRE);
		assertEquals(4, GameCanvas.getArcadeState(canvas));
	}

	@Test
	public void missGoesToTheFallbackAndTheMenuOffersTheArcadeThenAHitGoesOn() {
		newGame();
		// Eight FIREs advance from frame 0 to frame 5, where the arcade state starts at 1.
		for (int i = 0; i < 8; i++) {
			press(Canvas.FIRE);
		}
		assertEquals(5, frame().id);
		assertEquals(1, GameCanvas.getArcadeState(canvas));
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("answer", 2, GameCanvas.getDialogMode(canvas));
		press(Canvas.FIRE);
		assertEquals("markers start after the hint", 2, GameCanvas.getArcadeState(canvas));
		press(Canvas.FIRE);
		assertEquals("second subject's key hints", 12, get("keyHintMask"));
		shoot(-1);
		assertFalse((Boolean) get("arcadeWon"));
		press(Canvas.FIRE);
		assertEquals("fallback", 6, frame().id);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		// After the fallback frame the game shows state 89, as it does at an end frame, and FIRE
		// opens a menu led by the arcade entry.
		assertEquals(89, GameCanvas.getState());
		press(Canvas.FIRE);
		assertEquals("arcade entry first", 6, GameCanvas.getActiveMenuIds(canvas)[0]);
		press(Canvas.FIRE);
		assertEquals(10, GameCanvas.getState());
		assertEquals(5, frame().id);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals(2, GameCanvas.getArcadeState(canvas));
		shoot(100);
		assertTrue((Boolean) get("arcadeWon"));
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		press(Canvas.FIRE);
		assertEquals("hit target of the first subject", 7, frame().id);
		// The hit clears the flag that offered the arcade entry in the menu.
		assertFalse(GameCanvas.arcadeMenuEnabled);
	}
}
