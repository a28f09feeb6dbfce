/*
 * Forces the error screen after start, checks that the message is painted as many vector-font
 * strokes, and checks that a key press ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ErrorTest extends GameDriver {

	@Test
	public void showsTheMessageAndAKeyEndsTheMidlet() {
		start();
		GameCanvas.callShowError(canvas, "Can't load title.");
		assertEquals(99, GameCanvas.getState());
		RecordingGraphics drawn = new RecordingGraphics();
		canvas.paint(drawn);
		assertEquals("drawn in the text font", true, drawn.lines.size() > 20);
		press(Canvas.FIRE);
		waitForEnd();
	}
}
