package unnamed;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

import com.google.googlenav.GoogleNav;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper (not a test): sets up MicroEmulator's default device headless, so that lcdui
 * Image, Graphics and Font and RMS RecordStore (in memory) work inside a plain JUnit test. App
 * properties come from src/main/resources/phonemap.jad and can be overridden.
 */
public final class TestDevice {
    private static Emulator emulator;
    /** The programs started and not yet stopped. */
    private static final Vector programs = new Vector();
    /** How many times a program told the phone it has ended (MIDlet.notifyDestroyed). */
    public static int ended;

    private TestDevice() {
    }

    /** Common with its jad open to the tests. */
    private static final class Emulator extends Common {
        Emulator(EmulatorContext context) {
            super(context);
        }

        void setProperty(String key, String value) {
            if (value == null) {
                jad.getMainAttributes().remove(new java.util.jar.Attributes.Name(key));
            } else {
                jad.getMainAttributes().putValue(key, value);
            }
        }

        void load(InputStream in) throws java.io.IOException {
            jad.read(in);
        }

        /** Counts the end instead of starting MicroEmulator's launcher. */
        public void notifyDestroyed(MIDletContext context) {
            ended++;
        }
    }

    /** Safe to call any number of times; only the first call does the work. */
    public static synchronized void setUp() {
        if (emulator != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        final FontManager fonts = new J2SEFontManager();
        final DeviceDisplay[] deviceDisplay = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay[0];
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return TestDevice.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        deviceDisplay[0] = new J2SEDeviceDisplay(context);
        Emulator e = new Emulator(context);
        ArrayList params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        e.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        try {
            InputStream jad = TestDevice.class.getResourceAsStream("/phonemap.jad");
            if (jad != null) {
                e.load(jad);
                jad.close();
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("phonemap.jad: " + ex);
        }
        emulator = e;
    }

    /** Sets (or with null removes) an app property as MIDlet.getAppProperty reports it. */
    public static void setAppProperty(String key, String value) {
        setUp();
        emulator.setProperty(key, value);
    }

    /** Waits until the help file (and so the terms page, asked for first) has come in. */
    public static void awaitHelp() throws InterruptedException {
        for (int i = 0; i < 100 && Environment.getInstance().getStore()
                .read("help12.dat_" + Environment.getLocaleCode()) == null; i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the program as the phone does (with no display); stopPrograms stops it. */
    public static GoogleNav start() {
        setUp();
        GoogleNav nav = new GoogleNav();
        nav.start(null);
        programs.addElement(nav);
        return nav;
    }

    /** Starts the program; if it shows the terms, accepts them as a user does: down, then select. */
    public static GoogleNav startAccepted() throws InterruptedException {
        GoogleNav nav = start();
        if (nav.getHandler().activeTask instanceof HelpPage) {
            awaitHelp();
            nav.onKey(new KeyEvent(-1, 0, 2, false));
            nav.onKey(new KeyEvent(-1, 0, 7, false));
        }
        return nav;
    }

    /** Stops the programs started, as the phone does when it closes one: destroyApp. */
    public static void stopPrograms() throws Exception {
        Method destroy = GoogleNav.class.getDeclaredMethod("destroyApp", new Class[] {boolean.class});
        destroy.setAccessible(true);
        for (int i = 0; i < programs.size(); i++) {
            destroy.invoke(programs.elementAt(i), new Object[] {Boolean.TRUE});
        }
        programs.removeAllElements();
    }

    /** Deletes every record store, for a test that needs empty storage. */
    public static void clearRecordStores() {
        setUp();
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
    }
}
