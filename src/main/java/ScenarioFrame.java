/**
 * One frame of the story: its background, scene type, text lines and jumps.
 */
public final class ScenarioFrame {

	public int id;
	/** Background image letter, '@' keeps the current one. */
	public int mapId;
	public int sceneType;
	public int lineCount;
	/** Target frame ids (and key hint masks for C and A frames). */
	public int[] jumps;
	/** Head per line, then head per answer; -1 for none. */
	public int[] lineCodes;
	public int[][][] textLines;
	public int[][][] altTextLines;

	public ScenarioFrame(int id, int mapId, int sceneType, int lineCount, int jumpCount) {
		this.id = id;
		this.mapId = mapId;
		this.sceneType = sceneType;
		this.lineCount = lineCount;
		jumps = new int[jumpCount];
		lineCodes = new int[2 * lineCount];
		textLines = new int[lineCount][][];
		altTextLines = new int[lineCount][][];
	}
}
