import java.util.Vector;

/**
 * Text layout shared by the fonts: line height and wrapping by glyph widths.
 */
public abstract class BaseFont {

	public int lineHeight;

	/** Advance in pixels of the glyph with the given code. */
	protected abstract int charWidth(int code);

	public static int[] copyArray(int[] source, int from) {
		return range(source, from, source.length);
	}

	/** Width in pixels of codes[from..to). */
	protected final int width(int[] codes, int from, int to) {
		int w = 0;
		for (int i = from; i < to; i++) {
			w += charWidth(codes[i] & 0xFF);
		}
		return w;
	}

	/**
	 * Split codes into lines no wider than widthPx: at the break code, else at the
	 * last space, else inside a word that is wider than the line.
	 */
	public final int[][] wrapInPlace(int[] codes, int widthPx, int spaceCode, int breakCode) {
		Vector lines = new Vector();
		int start = 0;
		int space = -1;
		for (int i = 0; i < codes.length; i++) {
			int c = codes[i] & 0xFF;
			if (c == breakCode) {
				lines.addElement(range(codes, start, i));
				start = i + 1;
				space = -1;
				continue;
			}
			if (c == spaceCode) space = i;
			while (i > start && width(codes, start, i + 1) > widthPx) {
				boolean atSpace = space >= start;
				lines.addElement(range(codes, start, atSpace ? space : i));
				start = atSpace ? space + 1 : i;
				space = -1;
			}
		}
		lines.addElement(range(codes, start, codes.length));
		int[][] result = new int[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	private static int[] range(int[] codes, int from, int to) {
		int[] line = new int[to - from];
		System.arraycopy(codes, from, line, 0, line.length);
		return line;
	}
}
