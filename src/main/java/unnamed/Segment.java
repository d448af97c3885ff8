package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Three kinds of object share this class:
 * <ul>
 * <li>a group of radio Buttons, of which one is selected (new Segment());</li>
 * <li>a row of the directions list: one leg, or a group of sub-step legs that can be folded
 * (the Resources leg constructor);</li>
 * <li>a native text editor shown full screen, which reports OK or back to its listener
 * (Environment.createTextField / createTicker).</li>
 * </ul>
 */
public final class Segment implements CommandListener {
	// ---- radio group ----
	private final Vector buttons = new Vector();

	public Segment() {
	}

	public void add(Button button) {
		buttons.addElement(button);
	}

	public int size() {
		return buttons.size();
	}

	public Button get(int index) {
		return (Button) buttons.elementAt(index);
	}

	/** Index of the selected button, -1 when none is. */
	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (get(i).selected) {
				return i;
			}
		}
		return -1;
	}

	public void clear() {
		buttons.removeAllElements();
	}

	// ---- directions row ----
	/** The leg the row stands for; a group row also names the group through it. */
	public Resources info;
	public int legIndex;
	/** 0 plain group, 1 leg start, 2 at the next leg's start, 3 final, 4 part of a group. */
	public int type;
	public int pointIndex;
	public ImageData icon;
	/** Distance in legs from the group's own leg, for a part. */
	public int spanLength;
	/** Summed duration (s) of the legs in the row. */
	public int duration;
	/** Summed distance (m) of the legs in the row. */
	public int distance;
	public boolean collapsed;

	public Segment(Resources info, int legIndex, int type, int pointIndex, LatLng point, ImageData icon) {
		this.info = info;
		this.legIndex = legIndex;
		this.type = type;
		this.pointIndex = pointIndex;
		this.icon = icon;
	}

	/** Folds the row's sub-steps away; Route calls it for each leg added to a group. */
	public void collapse() {
		collapsed = true;
	}

	public void expand() {
		collapsed = false;
	}

	public boolean isSubSegment() {
		return type == 4;
	}

	// ---- text editor ----
	private AppCommandListener listener;
	private String title;
	private NamedConstant okCommand;
	private NamedConstant backCommand;
	private String text = "";
	private int constraints = TextField.ANY;
	private int maxSize = 256;
	private Displayable previous;
	private TextBox box;

	Segment(AppCommandListener listener, String title, NamedConstant ok, NamedConstant back) {
		this.listener = listener;
		this.title = title;
		this.okCommand = ok;
		this.backCommand = back;
	}

	/** Input constraints as TextField gives them, e.g. 2 for numbers only. */
	public void setMode(int mode) {
		constraints = mode;
	}

	/** The longest text the editor takes. */
	public void setDelay(int size) {
		maxSize = size;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public String getText() {
		return text;
	}

	/** Shows the editor over the current screen until OK or back is chosen. */
	public void show() {
		Display display = Display.getDisplay(com.google.googlenav.GoogleNav.getInstance());
		previous = display.getCurrent();
		String start = text.length() > maxSize ? text.substring(0, maxSize) : text;
		try {
			box = new TextBox(title, start, maxSize, constraints);
		} catch (IllegalArgumentException e) {
			box = new TextBox(title, start, maxSize, TextField.ANY);
		}
		box.addCommand(ViewParams.commandFor(okCommand));
		box.addCommand(ViewParams.commandFor(backCommand));
		box.setCommandListener(this);
		display.setCurrent(box);
	}

	public void commandAction(Command command, Displayable shown) {
		text = box.getString();
		Display.getDisplay(com.google.googlenav.GoogleNav.getInstance()).setCurrent(previous);
		box = null;
		listener.onCommand(command.getCommandType() == Command.OK ? okCommand : backCommand, this);
	}
}
