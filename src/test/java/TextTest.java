/*
 * Tests CharsetReader and VectorFont directly: three codes packed per int, lenient missing
 * characters, and wrapping at spaces, at the break code and inside an over-wide word.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextTest {

	private final CharsetReader charset;
	private final VectorFont font;

	public TextTest() throws Exception {
		charset = new CharsetReader("/charset.txt.JUTF", true);
		font = new VectorFont("/ls_15.font");
	}

	private int code(char c) {
		return charset.encode(String.valueOf(c))[0];
	}

	@Test
	public void eachIntHoldsItsCodeAndTheNextTwo() {
		int first = charset.encode(" \\*")[0];
		assertEquals(code(' '), first & 0xFF);
		assertEquals(code('\\'), (first >> 8) & 0xFF);
		assertEquals(code('*'), (first >> 16) & 0xFF);
		// The first int of "(-)" packs all three codes, so any text starting with "(-)" shares it,
		// and changing the middle character changes it.
		assertEquals("(-) marks a text as skipped", charset.encode("(-)")[0], charset.encode("(-) later")[0]);
		assertNotEquals(charset.encode("(-)")[0], charset.encode("(x)")[0]);
		assertEquals("nothing past the end", code('x'), charset.encode("ax")[1]);
		assertEquals("a missing character gets the missing-glyph code", 0, code('\u00e9'));
		// A text holding code 0 must still draw without throwing.
		font.draw(new GameDriver.RecordingGraphics(), charset.encode("caf\u00e9"), 0, 0, 17);
	}

	private int[][] wrap(String text, int width) {
		return font.wrapInPlace(charset.encode(text), width, code(' '), code('\\'));
	}

	/**
	 * Sums the advances of the low bytes; charWidth is protected and reachable here because the
	 * test shares BaseFont's default package.
	 */
	private int width(int[] line) {
		int w = 0;
		for (int i = 0; i < line.length; i++) {
			w += font.charWidth(line[i] & 0xFF);
		}
		return w;
	}

	@Test
	public void wrapsBetweenWordsWithinTheWidth() {
		String text = "one two three four five six seven";
		int[][] lines = wrap(text, 60);
		assertTrue(lines.length > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(width(lines[i]) <= 60);
			for (int j = 0; j < lines[i].length; j++) {
				// Joining each line's low bytes plus a space code gives the whole text's codes
				// only if every break fell on a space that was dropped.
				joined.append((char) (lines[i][j] & 0xFF));
			}
			joined.append((char) code(' '));
		}
		StringBuffer codes = new StringBuffer();
		int[] all = charset.encode(text + " ");
		for (int i = 0; i < all.length; i++) {
			codes.append((char) (all[i] & 0xFF));
		}
		assertEquals("lines end where a space stood", codes.toString(), joined.toString());
	}

	@Test
	public void breaksAtTheBreakCodeAndInsideAWordWiderThanTheLine() {
		int[][] lines = wrap("ab\\cd", 200);
		assertEquals(2, lines.length);
		assertEquals(code('c'), lines[1][0] & 0xFF);
		assertEquals("the ints keep their following codes", charset.encode("cd")[0], lines[1][0]);
		// Twenty w's at 50 pixels contain no space, so each cut falls inside the word; a total of
		// 20 shows that no code is lost or repeated.
		lines = wrap("wwwwwwwwwwwwwwwwwwww", 50);
		assertTrue(lines.length > 1);
		int total = 0;
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i].length > 0 && width(lines[i]) <= 50);
			total += lines[i].length;
		}
		assertEquals(20, total);
	}
}
