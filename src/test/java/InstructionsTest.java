/*
 * Opens the instructions entry, two RIGHTs from New game, and checks the bold heading, the
 * scrolling limits and FIRE back to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InstructionsTest extends GameDriver {

	@Test
	public void drawsMarkedLinesBoldScrollsWithinTheTextAndFireGoesBack() {
		enterMainMenu(false);
		press(Canvas.RIGHT);
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals(5, GameCanvas.getState());

		// The first line starts with the bold marker: drawn bold, without the marker
		int[] heading = ((int[][]) get("helpText"))[0];
		// Draws the heading without its first code in the bold font at the expected spot, with
		// anchor 17 being TOP | HCENTER, so the strokes can be compared.
		RecordingGraphics expected = new RecordingGraphics();
		((VectorFont) get("boldFont")).draw(expected, BaseFont.copyArray(heading, 1),
				120 - GameCanvas.getChevronImage(canvas).getWidth() / 4,
				160 - GameCanvas.helpFieldHeight + (Integer) get("textLeading"), 17);
		RecordingGraphics drawn = new RecordingGraphics();
		canvas.paint(drawn);
		String strokes = expected.lines.toString();
		// The brackets of Vector.toString are trimmed so the heading's strokes match as one run
		// inside all the painted lines.
		assertTrue(drawn.lines.toString().contains(strokes.substring(1, strokes.length() - 1)));

		int max = ((int[][]) get("helpText")).length - (Integer) get("visibleRowCount");
		assertTrue("long enough to scroll", max > 0);
		press(Canvas.UP);
		assertEquals(0, get("textScrollIndex"));
		// One more DOWN than max checks that the index stops at max.
		for (int i = 0; i <= max; i++) {
			press(Canvas.DOWN);
		}
		assertEquals(max, get("textScrollIndex"));
		press(Canvas.UP);
		assertEquals(max - 1, get("textScrollIndex"));
		press(Canvas.FIRE);
		assertEquals(3, GameCanvas.getState());
	}
}
