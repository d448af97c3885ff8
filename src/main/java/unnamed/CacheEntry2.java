/*
 * Serves several separate roles, and the constructor used decides which fields exist: an HTTP
 * request wrapper, a serial event queue drained by run() that dispatches named events to an
 * AppController, a 16.16 fixed-point linear stepper, a date-picker Form with two commands,
 * parallel name and renderer lists, a properties writer, and a cached icon holding bytes and a
 * lazily decoded image. Fields set by one constructor are null under the others, so each method
 * works only on an instance built by its matching constructor. For example, enqueue() needs both
 * queue and scheduler from the AppController constructor.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class CacheEntry2 implements CommandListener, Sizeable, Runnable, ChangeListener {
    private AppController controller;
    public char key;
    public long lastTime;
    public byte[] data;
    private Hashtable properties;
    public ImageData decoded;
    private HttpConnection connection;
    private ViewParams scheduler;
    private static final Object[] timerEvent = new Object[]{"timer"};
    private Vector listeners;
    private Vector queue;
    public CacheEntry2 parentEntry;
    public CacheEntry2 nextEntry;
    public CacheEntry2 previousEntry;

    /**
     * The request method is set here, before any stream is opened on the connection.
     */
    public CacheEntry2(HttpConnection connection, boolean isPost) throws IOException {
        this.connection = connection;
        connection.setRequestMethod(isPost ? "POST" : "GET");
    }

    public DataOutputStream openOutput() throws IOException
    {
        return this.connection.openDataOutputStream();
    }

    public DataInputStream openInput() throws IOException {
        return this.connection.openDataInputStream();
    }

    public int getResponseCode() throws IOException {
        return this.connection.getResponseCode();
    }

    public void close() throws IOException {
        this.connection.close();
    }

    public long getLength() {
        return this.connection.getLength();
    }

    public String getContentType() throws IOException {
        return this.connection.getHeaderField("Content-Type");
    }

    public void setHeader(String name, String value) throws IOException {
        this.connection.setRequestProperty(name, value);
    }

    /**
     * Builds the two-element event array that run() reads, with the event name at index 0 and its
     * argument at index 1.
     */
    public void enqueuePair(Object first, Object second)
    {
        enqueue(new Object[]{first, second});
    }

    /**
     * Renderers are added in step with names by addListener(), so index i here matches index i of
     * getKeys().
     */
    public static FontRenderer[] getListeners(CacheEntry2 e)
    {
        FontRenderer[] arr = new FontRenderer[e.listeners.size()];
        e.listeners.copyInto(arr);
        return arr;
    }

    /**
     * In the list mode, queue holds the names added by addListener(). copyInto throws
     * ArrayStoreException if it holds anything that is not a String.
     */
    public static String[] getKeys(CacheEntry2 e)
    {
        String[] arr = new String[e.queue.size()];
        e.queue.copyInto(arr);
        return arr;
    }

    /**
     * Span state for computeSpan() and step(). step and fixed are 16.16 fixed-point, and value is
     * the rounded integer result.
     */
    public int startCoord;
    public int endCoord;
    public int startValue;
    public int endValue;
    public int step;
    public int fixed;
    public int value;

    /**
     * Precondition: endCoord differs from startCoord, or the integer division throws
     * ArithmeticException. For example, coords 0..4 and values 0..10 give step = (10 << 16) / 4 =
     * 163840 (2.5), and position 1 gives fixed 163840.
     */
    public void computeSpan(int position)
    {
        step = (endValue - startValue << 16) / (endCoord - startCoord);
        fixed = startValue << 16;
        int delta = position - startCoord;

        if(delta != 0)
        {
            fixed += step * delta;
        }

        // Adding 32768 (half of 1 << 16) rounds to nearest. 163840 + 32768 = 196608, and shifting
        // right by 16 gives 3.
        value = fixed + 32768 >> 16;
    }

    /**
     * Advances one coordinate past the last position by adding one step, then rounds the same way
     * as computeSpan().
     */
    public void step()
    {
        fixed += step;
        value = fixed + 32768 >> 16;
    }

    /**
     * Decodes on first use and caches the result. If the decoder returns null, each later call
     * tries again. RemoteIconCache.put() sets decoded to null when the bytes change, so the next
     * call decodes the new bytes.
     */
    public static ImageData getDecoded(CacheEntry2 entry) {
        if(entry.decoded == null) {
            entry.decoded = Environment.getInstance().getImageDecoder().decode(entry.data, 0, entry.data.length);
        }

        return entry.decoded;
    }

    /**
     * Drains the queue until it is empty, then returns. Each event is taken out under the queue
     * lock but handled outside it, so other threads can enqueue while a handler runs.
     */
    public void run()
    {
        while(true)
        {
            Object[] item;
            synchronized(queue) {
                if(queue.isEmpty()) {
                    break;
                }

                item = (Object[]) queue.elementAt(0);
                queue.removeElementAt(0);
            }

            try
            {
                String event = (String) item[0];

                // The names are compared by reference, so an event matches only when its name is
                // the same String instance as the literal, such as a literal passed to
                // enqueuePair(). Names that match nothing are dropped.
                if(event == "timer")
                {
                    controller.onTimer();
                }
                else if(event == "datarequest")
                {
                    controller.handleDataRequest((Sizeable) item[1]);
                }
                else if(event == "gpsfix")
                {
                    controller.onGpsFix();
                }
                else if(event == "gpserror")
                {
                    controller.onGpsError(((Integer) item[1]).intValue());
                }
                else if(event == "loginrequest")
                {
                    controller.onLoginRequest();
                }
                else if(event == "photomapcellid")
                {
                    controller.onPhotoMapCellId();
                }
                else if(event == "etaRequest")
                {
                    controller.requestEta((EtaRequest) item[1], true);
                }
            }
            catch(Throwable t)
            {
                // Catching every Throwable per event lets one failing handler be logged while the
                // rest of the queue is still handled.
                Log.error("UI", t);
            }
        }

    }

    private Display display;
    private AppCommandListener listener;
    private String title;
    private NamedConstant primaryAction;
    private NamedConstant secondaryAction;
    private Date date;
    public int inputMode;
    private Command primaryCommand;
    private Command secondaryCommand;
    private Form form;
    private Displayable previous;
    private DateField dateField;

    public boolean isEnabled()
    {
        return false;
    }

    public int getRequestType()
    {
        return 25;
    }

    public boolean isVisible()
    {
        return false;
    }

    /**
     * Only requests whose isVisible() is true are queued for the controller.
     */
    public void onReplyRead(Sizeable request)
    {
        if(request.isVisible())
        {
            enqueuePair("datarequest", request);
        }
    }

    public Date getDate() {
        return date;
    }

    public static char getKey(CacheEntry2 entry) {
        return entry.key;
    }

    /**
     * Keeps at most one pending timer event. It checks and adds under the same lock, and the lock
     * is re-entrant, so enqueue() can take it again.
     */
    public void scheduleTimer()
    {
        synchronized(queue) {
            for(int i = 0; i < queue.size(); ++i)
            {
                if(((Object[]) queue.elementAt(i))[0] == "timer")
                {
                    return;
                }
            }

            enqueue(timerEvent);
        }
    }

    public void writeTo(DataOutput output) {
        try {
            synchronized(properties) {
                // Only the low 8 bits of the count are written, so the count reads back correctly
                // only for fewer than 256 properties.
                output.writeByte(this.properties.size());
                Enumeration keys = this.properties.keys();

                while(keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    output.writeUTF(key);
                    output.writeUTF((String) this.properties.get(key));
                }
            }
        } catch (Throwable t) {
            // Any IOException from output is rethrown unchanged, even though writeTo declares no
            // checked exception.
            throw sneakyThrow(t);
        }
    }

    public boolean readFrom(DataInput input)
    {
        return true;
    }

    /**
     * Only the add that finds the queue empty hands this Runnable to the scheduler. Later adds
     * join the drain that is already pending.
     */
    public void enqueue(Object[] event)
    {
        boolean wasEmpty = false;

        synchronized(queue) {
            if(queue.isEmpty()) {
                wasEmpty = true;
            }

            queue.addElement(event);
        }

        if(wasEmpty)
        {
            scheduler.schedule(this);
        }
    }

    public void setDate(Date newDate)
    {
        date = newDate;

        if(dateField != null)
        {
            dateField.setDate(date);
        }
    }

    public void setInputMode(int mode)
    {
        inputMode = mode;

        if(dateField != null)
        {
            dateField.setInputMode(inputMode);
        }
    }

    /**
     * The form is built once and reused. Afterwards setDate() and setInputMode() update its field
     * directly.
     */
    public void showForm()
    {
        Displayable current = display.getCurrent();

        // When the form is already showing, previous is kept, so the form never becomes its own
        // return target.
        if(current != form)
        {
            previous = current;
        }

        // Marks when the form was shown. commandAction() ignores commands that arrive within 1000
        // ms of this time.
        lastTime = System.currentTimeMillis();

        if(form == null) {
            form = new Form(title);
            dateField = new DateField("", inputMode);
            dateField.setDate(date);
            form.append(dateField);
            form.addCommand(primaryCommand);
            form.addCommand(secondaryCommand);
            form.setCommandListener(this);
        }

        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        // Commands inside the one-second window after showForm() are dropped entirely, so the date
        // is not read and the display does not change.
        if(System.currentTimeMillis() > lastTime + 1000)
        {
            date = dateField.getDate();
            display.setCurrent(previous);
            // Only the secondary command maps to secondaryAction. Any other command, including the
            // primary one, maps to primaryAction.
            NamedConstant action = command != secondaryCommand ? primaryAction : secondaryAction;
            listener.onCommand(action, this);
        }
    }

    /**
     * The name goes into queue and the renderer into listeners at the same index. This needs both
     * lists from the int constructor.
     */
    public void addListener(String name, FontRenderer renderer)
    {
        queue.addElement(name);
        listeners.addElement(renderer);
    }

    public void onRequestFailed(int state, boolean alternate) {
        Object[] messages = getMessages(state, alternate);
        controller.showMessage((String) messages[0], (String) messages[1], ((Boolean) messages[2]).booleanValue());
    }

    /**
     * Returns {title, message, Boolean recoverable}. For example, state 3 with alternate true
     * gives strings 8 and 7 and recoverable false, while any state outside 0 to 5 uses strings 6
     * and 5.
     */
    public static Object[] getMessages(int state, boolean alternate) {
        String title;
        String message;
        boolean recoverable = true;
        switch (state) {
            case 0: {
                title = Environment.getString(3);
                message = Environment.getString(2);
                break;
            }
            case 1: 
            case 2: {
                title = Environment.getString(13);
                message = Environment.getString(12);
                break;
            }
            case 3: {
                title = Environment.getString(8);
                message = alternate ? Environment.getString(7) : Environment.getString(4);
                recoverable = !alternate;
                break;
            }
            case 4: {
                title = "${I18N_EMBED.BLACKBERRY_MDS_ERROR}";
                message = "";
                break;
            }
            case 5: {
                title = Environment.getString(11);
                message = Environment.getString(10);
                break;
            }
            default: {
                title = Environment.getString(6);
                message = Environment.getString(5);
            }
        }
        return new Object[]{title, message, new Boolean(recoverable)};
    }

    /**
     * Event-queue mode. It leaves listeners and properties null.
     */
    public CacheEntry2(AppController controller, ViewParams scheduler)
    {
        queue = new Vector();
        this.controller = controller;
        this.scheduler = scheduler;
    }

    /**
     * Date-picker mode. It starts with the current date and the DATE_TIME input mode, and builds
     * the OK and CANCEL commands from the two actions' names and priorities.
     */
    public CacheEntry2(Display display, AppCommandListener listener, String title, NamedConstant primaryAction, NamedConstant secondaryAction)
    {
        date = new Date();
        inputMode = DateField.DATE_TIME;
        this.display = display;
        this.listener = listener;
        this.title = title;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        primaryCommand = new Command(primaryAction.name, Command.OK, primaryAction.priority);
        secondaryCommand = new Command(secondaryAction.name, Command.CANCEL, secondaryAction.priority);
    }

    public CacheEntry2(int initialCapacity)
    {
        queue = new Vector(initialCapacity);
        listeners = new Vector(initialCapacity);
    }

    public CacheEntry2(Hashtable properties)
    {
        this.properties = properties;
    }

    /**
     * Whatever the argument, the input mode becomes DATE.
     */
    public CacheEntry2(boolean dateOnly)
    {
        inputMode = DateField.DATE;
    }

    public CacheEntry2()
    {
    }

    /**
     * Icon-entry mode. lastTime holds the id here, and RemoteIconCache reads it back as the id
     * when saving.
     */
    private CacheEntry2(RemoteIconCache cache, byte[] content, long id, char keyChar)
    {
        key = keyChar;
        lastTime = id;
        data = content;
    }

    public CacheEntry2(RemoteIconCache cache, byte[] content, long id, char keyChar, BaseContentScreen x)
    {
        this(cache, content, id, keyChar);
    }

    static
    {
        String[] protocols = {"TLS", "SSL"};
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
