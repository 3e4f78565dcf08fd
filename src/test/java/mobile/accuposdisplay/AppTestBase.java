package mobile.accuposdisplay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.HostServerStandIn;

/**
 * Starts the app as a device would, each start a fresh process: storage granted, settings saved
 * beforehand, the stand-in host server on this machine, the main looper run in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = DisplayLauncher.DeviceSpinner.class)
public abstract class AppTestBase
{
    /** The scan probes this port, so the stand-in's plain listener takes it. */
    static final int PORT = 10000;
    /**
     * Written by whatever thread called System.exit and read by the test thread, hence volatile;
     * null means no exit was attempted.
     */
    static volatile Integer exitStatus = null;
    /**
     * Cleared in tearDownDevice, so after the tests checkExit lets an exit through.
     */
    static volatile boolean trapExit = false;

    /**
     * Set by startServer and nulled by stopServer, so a second stopServer does nothing.
     */
    HostServerStandIn server = null;

    /** The app ends itself with System.exit; here that is recorded and thrown instead. */
    static class ExitTrap extends SecurityManager
    {
        /**
         * Empty overrides allow every other permission check; the default SecurityManager would
         * deny what the policy does not grant.
         */
        @Override public void checkPermission(Permission permission) { }
        @Override public void checkPermission(Permission permission, Object context) { }
        @Override public void checkExit(int status)
        {
            if (trapExit)
            {
                exitStatus = status;
                // The throw makes System.exit return to its caller as a SecurityException, which
                // the tests catch with assertThrows.
                throw new SecurityException("exit " + status);
            }
        }
    }

    @Before
    public void setUpDevice() throws Exception
    {
        // The manager is installed once per JVM and reused by later tests.
        if (!(System.getSecurityManager() instanceof ExitTrap))
        {
            System.setSecurityManager(new ExitTrap());
        }
        trapExit = true;
        // Cleared per test so a status from an earlier test is not read as this one's.
        exitStatus = null;
        // Needed before writeConfig and before the app reads station.cfg from external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a new process: the logger singleton starts again, on this device's storage
        Field instance = AccuPOSDisplayLogger.class.getDeclaredField("thisInstance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next use build a new instance, as a new
        // process would.
        instance.set(null, null);
        Logger log = Logger.getLogger("accuServerLog");
        for (Handler handler : log.getHandlers())
        {
            log.removeHandler(handler);
            // Closing releases what the handler holds open, such as a file handler's file and
            // lock, before the next test adds its own.
            handler.close();
        }
    }

    /** The process ends: its connectors can no longer log, so they stop instead of retrying. */
    @After
    public void tearDownDevice() throws Exception
    {
        AccuPOSDisplay.logger = null;
        // A null default restores the JVM's own zone, undoing a zone a test set.
        TimeZone.setDefault(null);
        stopServer();
        // A real-time pause, not looper time, so threads outside the main looper can run on before
        // the next test starts.
        Thread.sleep(300);
        trapExit = false;
    }

    void startServer() throws Exception
    {
        // The data directory is resolved against the working directory.
        server = new HostServerStandIn(PORT, new File("stubs/data"));
        server.start();
        // Polls SECURE_PORT up to 100 times, 50 ms apart, about 5 s; if it never answers this
        // returns without failing and the test's later waits fail instead.
        for (int tries = 0; tries < 100; tries++)
        {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", HostServerStandIn.SECURE_PORT)) { return; }
            catch (Exception e) { Thread.sleep(50); }
        }
    }

    void stopServer() throws Exception
    {
        if (server != null)
        {
            server.shutdown();
            server = null;
        }
    }

    static void saveSettings(String address, String port, String name)
    {
        // commit writes synchronously, so the values are present before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("AccuPOSDisplay", Context.MODE_PRIVATE).edit()
            .putString("ServerAddress", address).putString("ServerPort", port).putString("DeviceId", name).commit();
    }

    static void writeConfig(String config) throws Exception
    {
        // Created if absent; an existing station.cfg is overwritten.
        File dir = new File(Environment.getExternalStorageDirectory(), "AccuPOSDisplay");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "station.cfg")))
        {
            out.write(config.getBytes());
        }
    }

    static AccuPOSDisplay start()
    {
        // setup moves the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(AccuPOSDisplay.class).setup().get();
    }

    /** The stand-in up, then the start with its orders shown. */
    AccuPOSDisplay startWithOrders() throws Exception
    {
        startServer();
        return startShowing(3);
    }

    /** Saved settings, the splash passed and this many open order panels shown. */
    AccuPOSDisplay startShowing(int count) throws Exception
    {
        // Port is stored as a string, as the connection screen stores it.
        saveSettings("127.0.0.1", "" + PORT, "Kitchen");
        AccuPOSDisplay app = start();
        // The null check comes first because panels casts orderMonitorView; the 300 ms run
        // afterwards lets layout settle.
        waitFor(count + " panels", () -> app.orderMonitorView != null && panels(app).size() == count, 20000);
        run(300);
        return app;
    }

    static void run(long millis) throws InterruptedException
    {
        DisplayLauncher.run(millis);
    }

    static void waitFor(String what, BooleanSupplier done, long millis) throws InterruptedException
    {
        // Checks first, then runs the looper 50 ms; with millis 5000 it fails when waited reaches
        // 5050, after 101 runs.
        for (long waited = 0; !done.getAsBoolean(); waited += 50)
        {
            if (waited > millis) { fail("waited in vain for " + what); }
            run(50);
        }
    }

    /** The stand-in loads these orders and pushes them to the display. */
    void push(String orders) throws Exception
    {
        // A temporary file because the server's push takes a File.
        File file = File.createTempFile("orders", ".xml");
        Files.write(file.toPath(), orders.getBytes());
        server.push(file);
    }

    void waitForPrinted(String line) throws InterruptedException
    {
        // An exact match against a whole recorded line.
        waitFor(line, () -> server.printed.contains(line), 5000);
    }

    static Object latestDialog()
    {
        return ShadowDialog.getLatestDialog();
    }

    static <T> List<T> find(View root, Class<T> type)
    {
        // Depth-first: a parent comes before its children, children in index order.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) { found.add(type.cast(root)); }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static boolean shows(View root, String text)
    {
        for (TextView view : find(root, TextView.class))
        {
            // A substring match, so "2" also matches "12".
            if (view.getText().toString().contains(text)) { return true; }
        }
        return false;
    }

    /** The open order panels, left to right as laid out. */
    static List<View> panels(AccuPOSDisplay app)
    {
        // The layout class decides which field holds the open panels; with a null orderMonitorView
        // the cast gives null and reading openOrdersLayout throws.
        View open = app.orderMonitorView instanceof OrderMonitorViewGP
            ? ((OrderMonitorViewGP) app.orderMonitorView).openOrdersLayout
            : ((OrderMonitorViewRTLGP) app.orderMonitorView).openOrdersLayout;
        return panelsIn(open);
    }

    static List<View> panelsIn(View layout)
    {
        List<View> panels = new ArrayList<View>();
        for (View view : find(layout, View.class))
        {
            // Matched by simple class name.
            if (view.getClass().getSimpleName().equals("OrderPanel")) { panels.add(view); }
        }
        return panels;
    }

    /** The panel whose heading shows this order number. */
    static View panel(List<View> panels, String number)
    {
        for (View panel : panels)
        {
            for (TextView view : find(panel, TextView.class))
            {
                // Whole-text equality, so "101" does not match "1010".
                if (view.getText().toString().equals(number)) { return panel; }
            }
        }
        return null;
    }

    /** The coloured band of the panel's heading. */
    static View band(View panel)
    {
        for (View view : find(panel, View.class))
        {
            // Returns the first child of the first HeadingView found.
            if (view.getClass().getSimpleName().equals("HeadingView")) { return ((ViewGroup) view).getChildAt(0); }
        }
        return null;
    }

    /** The footer's buttons: in-prep, rush label, bump. */
    static View footer(View panel, int index)
    {
        // Looks up the footer by id 6005 and takes the child at that index; a panel without that
        // id throws.
        return ((ViewGroup) panel.findViewById(6005)).getChildAt(index);
    }
}
