import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	public Display display;
	public GameScreen screen;
	Thread thread;

	protected final void startApp() {
		// The host calls startApp again when it resumes the MIDlet after pauseApp: the game goes
		// on where it was, on its own screen and thread.
		if (this.screen != null) {
			this.display.setCurrent(this.screen);
			return;
		}
		this.screen = new GameScreen(this);
		// Created but not started here.
		this.thread = new Thread(this);
		this.display = Display.getDisplay(this);
		this.display.setCurrent(this.screen);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		System.gc();
		this.display.setCurrent(null);
	}

	public final void exit() {
		// notifyDestroyed does not call destroyApp, so cleanup must run first.
		this.destroyApp(true);
		this.notifyDestroyed();
	}

	@Override
	public final void run() {
		this.screen.initialize();
		// Set only after initialize returns.
		GameScreen.resourcesLoaded = true;
	}
}
