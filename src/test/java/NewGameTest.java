/*
 * Plays frames 0 to 4 and on to 7 through plain text, a choice, a J frame and a C frame, then
 * checks how loading filled each frame's counts and jumps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest extends GameDriver {

	@Test
	public void followsFramesChoicesAnswersAndEarlierChoices() {
		newGame();
		assertEquals(10, GameCanvas.getState());
		assertEquals(0, frame().id);
		assertEquals("plain text", 3, GameCanvas.getDialogMode(canvas));
		press(Canvas.FIRE);
		assertEquals(1, frame().id);
		assertEquals("choosing", 1, GameCanvas.getDialogMode(canvas));
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("the (-) answer is skipped", 2, frame().id);
		press(Canvas.FIRE);
		assertEquals(3, frame().id);
		// Frame 3's first jump is frame 1, so its shown line copies the one chosen there.
		assertEquals("the J frame shows the line of the earlier choice", 1, get("selectedLine"));
		press(Canvas.FIRE);
		assertEquals(4, frame().id);
		assertEquals("key hints of the C frame", 5, get("keyHintMask"));
		press(Canvas.RIGHT);
		press(Canvas.FIRE);
		assertEquals("answer", 2, GameCanvas.getDialogMode(canvas));
		assertEquals(4, frame().id);
		press(Canvas.FIRE);
		assertEquals(7, frame().id);
	}

	@Test
	public void loadScenarioDerivesLineAndJumpCountsFromTheSceneType() {
		start();
		ScenarioFrame arcade = (ScenarioFrame) GameCanvas.getFrames(canvas).elementAt(5);
		// Frame 5 gets four lines, so lineCodes holds eight heads, one per line and then one per
		// answer; -1 at index 2 means that line has none.
		assertEquals("two subjects, the shot and the result", 4, arcade.lineCount);
		assertEquals(8, arcade.lineCodes.length);
		assertArrayEquals(new int[] { 6, 3, 7, 12, 7 }, arcade.jumps);
		assertEquals(-1, arcade.lineCodes[2]);
		ScenarioFrame choice = (ScenarioFrame) GameCanvas.getFrames(canvas).elementAt(4);
		assertArrayEquals("targets, then the key hint mask", new int[] { 5, 7, 5 }, choice.jumps);
		ScenarioFrame follow = (ScenarioFrame) GameCanvas.getFrames(canvas).elementAt(3);
		assertArrayEquals("the earlier frame, then a target per line", new int[] { 1, 4, 4 }, follow.jumps);
		ScenarioFrame text = (ScenarioFrame) GameCanvas.getFrames(canvas).elementAt(0);
		assertEquals("'I' text is not split at '#'", 1, text.textLines.length);
		assertNull(text.altTextLines[0]);
	}
}
