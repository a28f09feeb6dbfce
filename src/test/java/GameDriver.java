import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher and presses its keys.
 * Each test class runs in a JVM of its own (see pom.xml).
 */
public abstract class GameDriver {

	static GameCanvas canvas;

	/** Start Main and wait for the press-a-key prompt. */
	static void start() {
		if (canvas != null) return;
		Headless.main(new String[] { "--appclassloader", "system", "Main" });
		waitFor(() -> Main.currentMidlet != null
				&& Display.getDisplay(Main.currentMidlet).getCurrent() instanceof GameCanvas);
		canvas = (GameCanvas) Display.getDisplay(Main.currentMidlet).getCurrent();
		waitFor(() -> GameCanvas.getLoadProgress(canvas) == 100 && (Boolean) get("loaded"));
	}

	/** Start, leave the loader and choose music on or off: the main menu. */
	static void enterMainMenu(boolean music) {
		start();
		press(Canvas.FIRE);
		if (!music) press(Canvas.LEFT);
		press(Canvas.FIRE);
	}

	/** Start a new game from the main menu. */
	static void newGame() {
		enterMainMenu(false);
		press(Canvas.FIRE);
	}

	/** Press a game action key (or a raw soft key code when negative) once the screen is idle. */
	static void press(int key) {
		settle();
		int code = key < 0 ? key : canvas.getKeyCode(key);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		// Let the event thread finish the key, then the screen switch it started
		final boolean[] done = new boolean[1];
		if (MIDletBridge.getCurrentMIDlet() == Main.currentMidlet) {
			Display.getDisplay(Main.currentMidlet).callSerially(() -> done[0] = true);
			waitFor(() -> done[0] || MIDletBridge.getCurrentMIDlet() != Main.currentMidlet);
		}
		sleep(150);
		settle();
	}

	static void settle() {
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != Main.currentMidlet
				|| !GameCanvas.inputLocked && !GameCanvas.busyWaiting && !(Boolean) get("ignoreInput")
				&& (GameCanvas.getState() != 3
						|| GameCanvas.getSelIdx(canvas) == GameCanvas.getTgtIdx(canvas)
						&& GameCanvas.getIconScrollOffset(canvas) == 0));
	}

	/** Wait until the MIDlet has been destroyed and the emulator's launcher took over. */
	static void waitForEnd() {
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != Main.currentMidlet);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A field of the canvas, private or static. */
	static Object get(String name) {
		try {
			return field(name).get(canvas);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(String name, Object value) {
		try {
			field(name).set(canvas, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static ScenarioFrame frame() {
		return (ScenarioFrame) get("currentFrame");
	}

	/** Graphics that records the lines drawn and ignores the rest. */
	static final class RecordingGraphics extends Graphics {
		final Vector lines = new Vector();

		public void drawLine(int x1, int y1, int x2, int y2) {
			lines.addElement(x1 + "," + y1 + "," + x2 + "," + y2);
		}

		public void setColor(int rgb) {
		}

		public void fillRect(int x, int y, int w, int h) {
		}

		public void drawRect(int x, int y, int w, int h) {
		}

		public void drawImage(Image img, int x, int y, int anchor) {
		}

		public void setClip(int x, int y, int w, int h) {
		}

		public void clipRect(int x, int y, int w, int h) {
		}
	}
}
