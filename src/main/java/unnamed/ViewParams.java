package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * The UI host passed to screens: it runs work on the UI thread and maps lcdui commands back to
 * the app's commands.
 */
public class ViewParams {
    private static final Hashtable appCommands = new Hashtable();
    private static final Hashtable lcduiCommands = new Hashtable();
    private final Display display;

    public ViewParams(Display display) {
        this.display = display;
    }

    /** Runs task later on the UI thread (on a thread of its own without a display). */
    public void schedule(Runnable task) {
        if (display != null) {
            display.callSerially(task);
        } else {
            new Thread(task).start();
        }
    }

    /** The lcdui command of an app command, made once. */
    public static Command commandFor(NamedConstant command) {
        Command c = (Command) lcduiCommands.get(command);
        if (c == null) {
            c = new Command(command.name, command.commandType, command.priority);
            lcduiCommands.put(command, c);
            appCommands.put(c, command);
        }
        return c;
    }

    public static NamedConstant commandOf(Command command) {
        return (NamedConstant) appCommands.get(command);
    }
}
