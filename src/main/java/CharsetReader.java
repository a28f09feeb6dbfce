import java.io.DataInputStream;
import java.io.IOException;

/**
 * Turns strings into glyph codes of the vector fonts. The charset file holds the
 * characters in glyph order: the n-th character has code n + 1, code 0 is the
 * font's missing-glyph box.
 */
public final class CharsetReader {

	private final String chars;
	/** If true, a character outside the charset gets code 0 instead of an error. */
	private final boolean lenient;

	public CharsetReader(String path, boolean lenient) throws IOException {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
		chars = dis.readUTF();
		dis.close();
		this.lenient = lenient;
	}

	/**
	 * One int per character: its code in the low byte, the codes of the next two
	 * characters in the bytes above it (0 past the end).
	 */
	public int[] encode(String text) {
		int[] codes = new int[text.length()];
		for (int i = codes.length - 1; i >= 0; i--) {
			codes[i] = code(text.charAt(i)) | (i + 1 < codes.length ? (codes[i + 1] & 0xFFFF) << 8 : 0);
		}
		return codes;
	}

	private int code(char c) {
		int index = chars.indexOf(c);
		if (index < 0 && !lenient) throw new IllegalArgumentException("No glyph for " + c);
		return index + 1;
	}
}
