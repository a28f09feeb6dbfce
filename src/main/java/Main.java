import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the settings, shows the game canvas and starts loading.
 */
public final class Main extends MIDlet {

	public static Main currentMidlet;

	protected void startApp() {
		if (currentMidlet == this) return;
		currentMidlet = this;
		GameCanvas.loadSettings();
		GameCanvas canvas = new GameCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startLoading();
	}

	protected void pauseApp() {
	}

	/**
	 * Save the settings and end the MIDlet.
	 */
	public void destroyApp(boolean unconditional) {
		GameCanvas.saveSettings();
		notifyDestroyed();
	}
}
