/*
 * Starts the game as a MIDlet. The constructor builds the game canvas, runs it on its own thread
 * and shows it. Static fields expose the display, canvas and thread to other classes.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import mobi.hayday.HayDayMobiClient;

public class Contra_I extends MIDlet {
	public static Display display;
	public static GameScreen gameCanvas;
	public static boolean isAlive = true;
	public static Thread runThread;
	public static boolean m_Pause = false;

	public Contra_I() {
		display = Display.getDisplay(this);
		gameCanvas = new GameScreen(this);
		runThread = new Thread(gameCanvas);
		runThread.start();
		display.setCurrent(gameCanvas);
	}

	public void startApp() {
		new HayDayMobiClient(this);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		m_Pause = true;
	}
}
