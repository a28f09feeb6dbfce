/*
 * After loading, the splash image is set and the state is 1 with no error; logoReady changing and
 * then changing back shows the prompt blinking.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest extends GameDriver {

	@Test
	public void showsSplashLoadsEverythingAndBlinksThePrompt() {
		start();
		assertNotNull(get("splashImage"));
		assertEquals(1, GameCanvas.getState());
		assertNull(get("errorText"));
		boolean shown = GameCanvas.logoReady;
		waitFor(() -> GameCanvas.logoReady != shown);
		waitFor(() -> GameCanvas.logoReady == shown);
	}
}
