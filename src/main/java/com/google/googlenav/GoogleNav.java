package com.google.googlenav;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;
import unnamed.BaseContentScreen;
import unnamed.CacheEntry2;
import unnamed.ClientInfo;
import unnamed.Commands;
import unnamed.DirectionsCanvas;
import unnamed.ImageRequest;
import unnamed.Environment;
import unnamed.GraphicsContext;
import unnamed.HelpPage;
import unnamed.ItemListScreen;
import unnamed.Layouts;
import unnamed.LocationTracker;
import unnamed.MapActionHandler;
import unnamed.MapController;
import unnamed.NamedConstant;
import unnamed.NavigableBubble;
import unnamed.Panel;
import unnamed.RenderModes;
import unnamed.ResourceKey;
import unnamed.ResultsScreen;
import unnamed.Route;
import unnamed.KeyEvent;
import unnamed.ScreenBase;
import unnamed.ScreenManager;
import unnamed.Settings;
import unnamed.Sizeable;
import unnamed.Themes;
import unnamed.ViewParams;

/**
 * The MIDlet: creates the map, the screens and the dispatcher, joins keys, painting and a timer
 * to them, and shows the program's screen.
 */
public class GoogleNav extends MIDlet {
	/** Stored once the user has accepted the terms. */
	static final String TERMS_KEY = "TermsAccepted";
	private static GoogleNav instance;
	private final Screen screen = new Screen();
	private Menu menu;
	private MapController map;
	/** The UI event queue: network replies and errors, and the timer's map tick. */
	private CacheEntry2 events;
	private Settings settings;
	private ScreenManager manager;
	private MapActionHandler handler;
	private Timer timer;
	private LocationTracker tracker;

	public GoogleNav() {
		instance = this;
	}

	public static GoogleNav getInstance() {
		return instance;
	}

	/** The program's screen. */
	public Canvas getScreen() {
		return screen;
	}

	public MapActionHandler getHandler() {
		return handler;
	}

	protected void startApp() {
		Display display = Display.getDisplay(this);
		display.setCurrent(screen);
		if (handler == null) {
			start(display);
		} else {
			followLocationSetting();
		}
	}

	/** The location tracker runs only while the My location setting is on. */
	private void followLocationSetting() {
		if (HelpPage.isLocationEnabled()) {
			tracker.resume();
		} else {
			tracker.pause();
		}
	}

	/** Creates the program's parts and joins them; display is null when there is none. */
	public synchronized void start(Display display) {
		Themes.screenWidth = screen.getWidth();
		Themes.screenHeight = screen.getHeight();
		Route.setInstance(new Route());
		Route.getInstance().checkUpgrade();
		Route.assignExpGroup();
		map = MapController.getInstance();
		map.setSize(screen.getWidth(), screen.getHeight());
		map.setCenter(Route.getDefaultLocation());
		map.setZoom(Route.getDefaultZoom());
		map.setRepainter(new Runnable() {
			public void run() {
				screen.repaint();
			}
		});
		settings = new Settings(map);
		final ResultsScreen results = new ResultsScreen(settings, map, null);
		ViewParams params = new ViewParams(display);
		Commands commands = new Commands();
		events = new CacheEntry2(new AppController(map, display) {
			public void handleDataRequest(Sizeable request) {
				if (request instanceof Route) {
					results.onResult((Route) request);
					handler.setMode((Route) request);
				} else if (request.getRequestType() == ImageRequest.ICON_TYPE
						&& handler.activeTask instanceof DirectionsCanvas) {
					// The route's icons came in after its screen was built: built again with them.
					handler.refresh();
				}
				super.handleDataRequest(request);
			}
		}, params);
		map.setListener(events);
		ItemListScreen routes = new ItemListScreen(settings, map, map.getOverlay());
		manager = new ScreenManager(this, map, settings, results, routes);
		tracker = new LocationTracker(true, getAppProperty("LocationUrl"));
		LocationTracker.createListener(tracker);
		handler = new MapActionHandler(params, commands, null, map, map,
				tracker, this, Layouts.current(), getAppProperty("Features"), routes, false,
				settings, manager);
		handler.setResultsScreen(results);
		manager.setHandler(handler);
		menu = new Menu(handler, commands.menu);
		if (Environment.getInstance().getStore().read(TERMS_KEY) == null) {
			handler.onStart();
		}
		handler.restoreSession();
		// The client state goes to the server, which answers with the session key to keep.
		map.submit(new MapActionHandler(map.getCenter(), 0, 3, ResourceKey.current(),
				ClientInfo.getInstance(), tracker, null, 0, false, null));
		followLocationSetting();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 100, 100);
		screen.repaint();
	}

	protected void pauseApp() {
		if (tracker != null) {
			tracker.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (timer != null) {
			timer.cancel();
			tracker.stop();
		}
		if (handler != null) {
			handler.refreshCache();
			Environment.getInstance().getStore().commit();
		}
	}

	private void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** Runs a menu command. */
	void run(NamedConstant command) {
		if (command == Commands.LAYERS) {
			handler.startLayerTask();
		} else if (command == Commands.RECENT_PLACES) {
			handler.getTripTask().open();
		} else if (command == Commands.ABOUT) {
			handler.startInfoTask();
		} else if (command == Commands.EXIT) {
			exit();
		} else {
			handler.handleMenuCommand(command, null);
		}
	}

	/** A key as the program sees it: raw code, character, and action (see KeyEvent). */
	KeyEvent toKeyEvent(int keyCode, boolean repeated) {
		int action = 0;
		if (keyCode == -6) {
			action = 6;
		} else if (keyCode == -7) {
			action = 8;
		} else if (keyCode == -8) {
			action = 5;
		} else if (keyCode < 0) {
			switch (screen.getGameAction(keyCode)) {
				case Canvas.UP:
					action = 1;
					break;
				case Canvas.DOWN:
					action = 2;
					break;
				case Canvas.LEFT:
					action = 3;
					break;
				case Canvas.RIGHT:
					action = 4;
					break;
				case Canvas.FIRE:
					action = 7;
					break;
			}
		}
		return new KeyEvent(keyCode, keyCode > 0 ? keyCode : 0, action, repeated);
	}

	/**
	 * A key goes to the active task screen unless the map is in control; then to the bubble on
	 * show, then to the map. A task that is done lets the dispatcher run the next one.
	 */
	public synchronized void onKey(KeyEvent key) {
		if (handler.hasActiveTask() && (!handler.isIdle() || handler.isKeyHandled(key))) {
			switch (handler.handleKey(key)) {
				case 1:
					act(handler.runNextTask());
					break;
				case 2:
					handler.closeCurrent();
					break;
				case 5:
					map.handleKey(key);
					break;
				case 13:
					handler.refresh();
					followLocationSetting();
					break;
			}
			return;
		}
		if (menu.active) {
			int r = menu.handleKey(key);
			if (r != 3) {
				menu.close();
			}
			if (r == 1) {
				run(menu.chosen);
			}
			return;
		}
		BaseContentScreen bubble = settings.getBubble();
		if (bubble == null && key.action == 6) {
			menu.open();
		} else if (bubble != null && bubble.handleKey(key)) {
			String link = settings.takeLink();
			if (link != null) {
				if (!handler.handleUrlAction(link, link.substring(link.indexOf(':') + 1), bubble)) {
					manager.open(link);
				}
			}
		} else if (bubble instanceof NavigableBubble && key.action == 8) {
			settings.onBackStateChanged();
		} else if (key.getCharValue() == '*') {
			handler.handleStarKey(key);
		} else if (key.getCharValue() == '0' && HelpPage.isLocationEnabled() && tracker.hasFix()) {
			manager.showLocation(tracker.getProviderPosition());
		} else {
			// While a key repeats, the map moves on and the bubble draws its markers plainly.
			settings.fastMode = key.repeated;
			map.handleKey(key);
			if (bubble instanceof NavigableBubble) {
				((NavigableBubble) bubble).selectItemAtCenter();
			}
			if (bubble != null) {
				bubble.runUpdate();
			}
		}
	}

	/** Acts on the action code that runNextTask returned. */
	void act(int code) {
		switch (code) {
			case 2:
				Environment.getInstance().getStore().write(new byte[] { 1 }, TERMS_KEY);
				break;
			case 3:
				exit();
				break;
			case 5: {
				NavigableBubble places = new NavigableBubble(settings, map, map, handler.getNavTask().getPlaces());
				if (handler.processEvent(places, settings.getBubble())) {
					settings.setListener(places);
				}
				break;
			}
			case 6:
				handler.closeCurrent();
				break;
			case 7:
			case 8:
			case 9:
			case 11:
			case 15:
				map.toggleLayer(code);
				break;
			case 12:
				handler.attachResult(handler.getMapTask().current);
				break;
			case 13:
			case 14:
				handler.getDirectionsTask().open();
				break;
		}
	}

	void tick() {
		boolean dirty;
		synchronized (this) {
			handler.checkPendingTimeout();
			events.scheduleTimer();
			ScreenBase task = handler.activeTask;
			dirty = task != null && task.tick(true);
			dirty |= menu.active && menu.tick(true);
			BaseContentScreen bubble = settings.getBubble();
			dirty |= bubble != null && bubble.tickTimer();
			dirty |= settings.changed;
			settings.changed = false;
		}
		if (dirty) {
			screen.repaint();
		}
	}

	synchronized void paintAll(Graphics g) {
		GraphicsContext gc = new GraphicsContext(g);
		map.paint(gc);
		BaseContentScreen bubble = settings.getBubble();
		if (bubble != null) {
			bubble.drawItems(gc);
			bubble.drawAll(gc);
		}
		handler.paint(gc);
		ScreenBase task = handler.activeTask;
		if (menu.active) {
			menu.paint(gc);
			task = menu;
		}
		if (task != null) {
			paintSoftKey(g, task.getLeftCommand(), Graphics.LEFT);
			paintSoftKey(g, task.getRightCommand(), Graphics.RIGHT);
		} else if (settings.getBubble() == null) {
			paintSoftKey(g, RenderModes.HINT_ALT, Graphics.LEFT);
		}
	}

	private void paintSoftKey(Graphics g, NamedConstant command, int anchor) {
		if (command != null) {
			int x = anchor == Graphics.LEFT ? 2 : screen.getWidth() - 2;
			g.setColor(0x000000);
			g.setFont(Font.getDefaultFont());
			g.drawString(command.name, x, screen.getHeight() - 2, anchor | Graphics.BOTTOM);
		}
	}

	/** The map screen's menu: the commands in a list; select picks one, back leaves. */
	static final class Menu extends Panel {
		private final NamedConstant[] items;
		NamedConstant chosen;

		Menu(MapActionHandler handler, NamedConstant[] items) {
			super(handler);
			this.items = items;
		}

		public void layoutContent() {
			root = Themes.createScreen(false, false);
			form = Layouts.createPage(root);
			root.show(form);
			for (int i = 0; i < items.length; i++) {
				createLabel(items[i].name, 4);
			}
			form.layoutItems();
			form.selectFirst();
		}

		/** 1 = a command chosen, 2 = back, 3 = consumed. */
		public int handleKey(KeyEvent key) {
			if (key.action == 8) {
				return 2;
			}
			if (form.findIndex(key) == -3) {
				chosen = items[form.getFocusIndex()];
				return 1;
			}
			return 3;
		}
	}

	/** The full-screen canvas that the map and the task screens are painted on. */
	final class Screen extends Canvas {
		Screen() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics g) {
			if (handler == null) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, getWidth(), getHeight());
			} else {
				paintAll(g);
			}
		}

		protected void keyPressed(int keyCode) {
			if (handler != null) {
				onKey(toKeyEvent(keyCode, false));
				repaint();
			}
		}

		protected void keyRepeated(int keyCode) {
			if (handler != null) {
				onKey(toKeyEvent(keyCode, true));
				repaint();
			}
		}

		/** A tap on a zoom button shown on the map, with no task screen or menu over it, is its key. */
		protected void pointerPressed(int x, int y) {
			int key = handler == null || menu.active || !handler.isIdle() ? 0 : map.keyAt(x, y);
			if (key != 0) {
				keyPressed(key);
			}
		}
	}
}
