/*
 * Covers start-up and app-wide behaviour. It connects with saved settings and shows the splash,
 * then the order panels, with an image cache sized from the memory class. It checks the System
 * menu's Exit and server-address items, the long press on the splash logo, and settings saved in
 * one start and read in the next, including fallbacks for unparsable numbers. It also covers
 * remote display lookup, logging of entries and uncaught exceptions to a rotating file or without
 * one, and how the connector stores and hands out replies by request name. Private fields are read
 * through reflection.
 */
package mobile.accuposdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.LruCache;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import mobile.POSDataObjects.DisplayPrinter;
import mobile.POSDataObjects.POSDataContainer;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class StartTest extends AppTestBase
{
    @Test
    public void startConnectsLoadsAndShowsTheSplashThenTheOrders() throws Exception
    {
        startServer();
        // Saved address, port and display name let start connect straight to the server without
        // asking.
        saveSettings("127.0.0.1", "" + PORT, "Kitchen");
        AccuPOSDisplay app = start();
        assertEquals("Main Street Grill: your order is ready for pickup", app.orderReadySMSMessage);
        assertEquals("Waiting for orders", app.getLiteral("Waiting for orders"));
        View screen = app.getWindow().getDecorView();
        assertTrue(shows(screen, "Copyright 2022 by Sample Register Systems, et al, all rights reserved. v20264"));
        // Right after start only the splash is up; the monitor view is expected only once the
        // orders have loaded.
        assertNull(app.orderMonitorView);

        waitFor("the orders", () -> app.orderMonitorView != null && panels(app).size() == 3, 20000);
        for (String number : new String[] {"101", "102", "103"})
        {
            assertTrue(number, panel(panels(app), number) != null);
        }
        // the image cache holds an eighth of the large memory class, in kilobytes like its entries
        Field images = GraphicsProviderWhite.class.getDeclaredField("images");
        images.setAccessible(true);
        int largeMemoryClass = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
        // Worked number: a large memory class of 256 MB gives 256 * 1024 / 8 = 32768 kilobytes.
        assertEquals(largeMemoryClass * 1024 / 8, ((LruCache) images.get(app.graphicsProvider)).maxSize());
    }

    @Test
    public void systemMenuExitsAfterConfirmingAndOpensTheServerAddress() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        // RoboMenu is an in-memory menu, so onCreateOptionsMenu can fill it without a real action
        // bar.
        Menu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        assertEquals("System", menu.getItem(0).getTitle().toString());
        SubMenu system = menu.getItem(0).getSubMenu();
        assertEquals("Exit", system.getItem(0).getTitle().toString());

        // Item 1 of the System submenu opens the connection screen, filled in from the saved
        // settings.
        app.onOptionsItemSelected(system.getItem(1));
        ServerConnectionScreen screen = app.serverConnectionScreen;
        assertTrue(screen.isShowing());
        assertEquals("127.0.0.1", screen.serverAddressEditText.getText().toString());
        assertEquals("Settings", screen.scanSettingsButton.getText().toString());
        // Closing this screen first leaves the Exit confirmation as the latest dialog.
        screen.cancelButton.performClick();

        app.onOptionsItemSelected(system.getItem(0));
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the queued work after confirming is expected to throw SecurityException, with
        // exitStatus recording status 0.
        assertThrows(SecurityException.class, () -> run(100));
        assertEquals(Integer.valueOf(0), exitStatus);
    }

    @Test
    public void longPressOnTheSplashLogoOpensTheConnectionScreen() throws Exception
    {
        startServer();
        saveSettings("127.0.0.1", "" + PORT, "Kitchen");
        AccuPOSDisplay app = start();
        for (TextView text : find(app.getWindow().getDecorView(), TextView.class))
        {
            if (text.getText().toString().startsWith("Copyright"))
            {
                ((android.view.ViewGroup) text.getParent()).getChildAt(0).performLongClick();
            }
        }
        assertTrue(app.serverConnectionScreen.isShowing());
        assertEquals("Settings", app.serverConnectionScreen.scanSettingsButton.getText().toString());
        // Four seconds on, the monitor view must still be absent while the connection screen is
        // open.
        run(4000);
        assertNull(app.orderMonitorView);
    }

    @Test
    public void settingsAreSavedAndReadAtTheNextStart() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        // Opens the connection screen, whose Settings button then leads to the settings dialog.
        app.getServerAddress();
        app.serverConnectionScreen.serverPortEditText.setText("" + (PORT + 1));
        app.serverConnectionScreen.scanSettingsButton.performClick();
        SettingsScreen settings = (SettingsScreen) latestDialog();
        settings.numberRowsDropDown.setItemSelected("1");
        settings.numberColumnsDropDown.setItemSelected("3");
        settings.rtlCheckBox.setChecked(true);
        settings.newMinutesEditView.setText("2");
        settings.lateMinutesEditView.setText("4");
        settings.overDueMinutesEditView.setText("6");
        settings.fontNameDropDown.setItemSelected("assistant");
        settings.saveButton.performClick();
        assertFalse(settings.isShowing());

        // A second start of the app must read back every value saved above.
        AccuPOSDisplay next = start();
        waitFor("the orders", () -> next.orderMonitorView != null, 20000);
        assertEquals("" + (PORT + 1), next.serverPort);
        assertEquals(1, next.numRows);
        assertEquals(3, next.numColumns);
        assertTrue(next.layoutIsRTL);
        // The right-to-left flag selects the right-to-left monitor class.
        assertTrue(next.orderMonitorView instanceof OrderMonitorViewRTLGP);
        assertEquals(2, next.newMinutes);
        assertEquals(4, next.lateMinutes);
        assertEquals(6, next.overDueMinutes);
        // the graphics provider takes the font chosen in Settings
        Field font = GraphicsProviderWhite.class.getDeclaredField("fontName");
        font.setAccessible(true);
        assertEquals("assistant", font.get(next.graphicsProvider));

        // unparsable numbers fall back as getConfig says
        writeConfig("<NumberRows>two</NumberRows><NumberColumns>x</NumberColumns><LateMinutes>?</LateMinutes>");
        // Worked fallbacks: "two" gives 2 rows, "x" gives 5 columns and "?" gives 0 late minutes.
        next.getConfig();
        assertEquals(2, next.numRows);
        assertEquals(5, next.numColumns);
        assertEquals(0, next.lateMinutes);
    }

    @Test
    public void getRemoteDisplaysReturnsOnlyTheMonitors() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        POSDataContainer displays = app.getRemoteDisplays();
        // Exactly one display, named Kitchen, is expected back from the server's data.
        assertEquals(1, displays.size());
        assertEquals("Kitchen", ((DisplayPrinter) displays.get(0)).name);
    }

    @Test
    public void logEntriesAndUncaughtExceptionsReachTheLogFile() throws Exception
    {
        AccuPOSDisplay app = start();
        app.log("entry from the test");
        // The exception is left uncaught so it reaches the default handler, and join waits for the
        // thread to end before the file is read.
        Thread crash = new Thread(() -> { throw new IllegalStateException("crash from the test"); });
        crash.start();
        crash.join();
        AccuPOSDisplay.logger = null;
        // the handler rotates through numbered files: the newest is .0
        File log = new File(Environment.getExternalStorageDirectory(), "AccuPOSDisplay/AccuPOSDisplayLog.xml.0");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("entry from the test"));
        assertTrue(text.contains("crash from the test"));
    }

    @Test
    public void withoutAUsableLogFileTheAppStillLogsAndRuns() throws Exception
    {
        // A plain file where the log folder would go keeps that folder from being created.
        new File(Environment.getExternalStorageDirectory(), "AccuPOSDisplay").createNewFile();
        AccuPOSDisplay app = start();
        app.log("entry without a log file");
        assertTrue(app.serverConnectionScreen.isShowing());
    }

    @Test
    public void connectorRepliesAreRoutedByRequestAndConsumedOnce() throws Exception
    {
        AccuPOSDisplay app = start();
        // The empty send means no socket is used, so replies are fed in by hand.
        WebSocketHostConnector connector = new WebSocketHostConnector() { @Override public void send(String message) { } };
        connector.program = app;
        String displays = "<Request>GetRemoteDisplays</Request><Status>OK</Status><DisplayPrinter></DisplayPrinter>";
        // Running the handler stores the reply under its Request name.
        new WebSocketHostRequestHandler(connector, "Kitchen", displays).run();
        assertEquals(displays, connector.getReply("GetRemoteDisplays"));
        // A second read gives null because each reply is handed out only once.
        assertNull(connector.getReply("GetRemoteDisplays"));

        // a FAILED company setup gives none; FAILED literals are still returned, once
        connector.setReply("GetCompanySetup", "<Request>GetCompanySetup</Request><Status>FAILED</Status>");
        // A FAILED status yields no company setup.
        assertNull(connector.getCompanySetup());
        String literals = "<Request>GetLiterals</Request><Status>FAILED</Status>";
        connector.setReply("GetLiterals", literals);
        assertEquals(literals, connector.getLiterals());
        assertNull(connector.getReply("GetLiterals"));

        // with no socket to send on, the requests return at once instead of waiting for a reply
        WebSocketHostConnector unsent = new WebSocketHostConnector();
        unsent.program = app;
        // Without a socket, each of the four requests must return rather than wait for a reply.
        Thread requests = new Thread(() -> { unsent.getLiterals(); unsent.getRemoteDisplays(); unsent.getRemoteOrders(); unsent.getCompanySetup(); });
        requests.start();
        requests.join(5000);
        // The thread has to finish within the 5 s join, showing that no request blocked.
        assertFalse(requests.isAlive());
    }
}
