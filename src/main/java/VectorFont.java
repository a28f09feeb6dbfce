import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Font of straight strokes. File: line height (u1), glyph count (u2), then per
 * glyph its advance (u1), stroke count (u1) and strokes x1, y1, x2, y2 (s1 each).
 */
public final class VectorFont extends BaseFont {

	private final int[] advances;
	private final byte[][] strokes;

	public VectorFont(String path) throws IOException {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
		lineHeight = dis.readUnsignedByte();
		int count = dis.readUnsignedShort();
		advances = new int[count];
		strokes = new byte[count][];
		for (int i = 0; i < count; i++) {
			advances[i] = dis.readUnsignedByte();
			strokes[i] = new byte[dis.readUnsignedByte() * 4];
			dis.readFully(strokes[i]);
		}
		dis.close();
	}

	protected int charWidth(int code) {
		return advances[code < advances.length ? code : 0];
	}

	/**
	 * Draw one line; anchor as in Graphics (HCENTER/RIGHT, BOTTOM), else left/top.
	 */
	public void draw(Graphics g, int[] line, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width(line, 0, line.length) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width(line, 0, line.length);
		}
		if ((anchor & Graphics.BOTTOM) != 0) y -= lineHeight;
		for (int i = 0; i < line.length; i++) {
			int code = line[i] & 0xFF;
			if (code >= advances.length) code = 0;
			byte[] s = strokes[code];
			for (int j = 0; j < s.length; j += 4) {
				g.drawLine(x + s[j], y + s[j + 1], x + s[j + 2], y + s[j + 3]);
			}
			x += advances[code];
		}
	}
}
