package com.google.googlenav;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the program's parts, joins them and shows the program's screen.
 */
public class GoogleNav extends MIDlet {
	private static GoogleNav instance;
	private final Screen screen = new Screen();

	public GoogleNav() {
		instance = this;
	}

	public static GoogleNav getInstance() {
		return instance;
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/** The full-screen canvas that the map and the task screens are painted on. */
	static final class Screen extends javax.microedition.lcdui.Canvas {
		Screen() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
}
