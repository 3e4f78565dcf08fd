/*
 * Tests the connection screen dialog: a new install shows empty fields, a save with good values
 * stores them and ends the process with status 0, refused values and an unreachable server keep
 * the old settings, quitting asks for confirmation, saved settings with no server keep retrying,
 * and the scan fills in a server it finds. Exits surface as the SecurityException from ExitTrap,
 * so a successful save is asserted with assertThrows.
 */
package mobile.accuposdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class ConnectionScreenTest extends AppTestBase
{
    /**
     * Valid only while the connection screen is the most recent dialog.
     */
    static ServerConnectionScreen screen()
    {
        return (ServerConnectionScreen) latestDialog();
    }

    static void type(ServerConnectionScreen screen, String address, String port, String name)
    {
        screen.serverAddressEditText.setText(address);
        screen.serverPortEditText.setText(port);
        screen.displayNameEditText.setText(name);
    }

    @Test
    public void newInstallAsksForAddressPortAndName()
    {
        start();
        ServerConnectionScreen screen = screen();
        assertTrue(screen.isShowing());
        assertEquals("Please Enter Connection Information", screen.messageTextView.getText().toString());
        assertEquals("", screen.serverAddressEditText.getText().toString());
        assertEquals("Save", screen.saveButton.getText().toString());
        assertEquals("Scan for AccuServer", screen.scanSettingsButton.getText().toString());
    }

    @Test
    public void saveStoresGoodValuesAndRestarts() throws Exception
    {
        startServer();
        start();
        ServerConnectionScreen screen = screen();
        type(screen, "127.0.0.1", "" + PORT, "Kitchen");
        // A good save ends the process with status 0, which ExitTrap turns into this exception.
        assertThrows(SecurityException.class, () -> screen.saveButton.performClick());
        assertEquals(Integer.valueOf(0), exitStatus);
        assertEquals("127.0.0.1", RuntimeEnvironment.getApplication()
            .getSharedPreferences("AccuPOSDisplay", Context.MODE_PRIVATE).getString("ServerAddress", ""));
        // The context argument is passed as null because the file is read by path.
        String config = Utility.getXml(null, Environment.getExternalStorageDirectory() + "/AccuPOSDisplay/station.cfg");
        assertEquals("Kitchen", Utility.getElement("DisplayName", config));
        assertEquals("Restarting with new values . . .", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesBlankFieldsBadPortsAndUnreachableAddresses() throws Exception
    {
        start();
        ServerConnectionScreen screen = screen();
        // A blank port is refused on the screen itself, with no exit.
        type(screen, "127.0.0.1", "", "Kitchen");
        screen.saveButton.performClick();
        assertEquals("Server Address, Port, and Display Name cannot be blank", screen.messageTextView.getText().toString());

        // a refused value restarts the app with the values it had
        String[][] refused = {{"127.0.0.1", "80", "Port number out of range"}, {"127.0.0.1", "12x4", "Problem with port number"},
            {"no-such-host.invalid", "" + PORT, "Could not resolve address"}};
        for (String[] value : refused)
        {
            type(screen, value[0], value[1], "Kitchen");
            // Each refused value also ends the process, seen as the exception, and leaves a toast
            // naming the reason.
            assertThrows(SecurityException.class, () -> screen.saveButton.performClick());
            assertEquals(value[2], ShadowToast.getTextOfLatestToast());
        }
        // Reset so the assertNull below covers only the final save.
        exitStatus = null;

        // nothing listens on the port: the screen comes back with the message
        type(screen(), "127.0.0.1", "" + PORT, "Kitchen");
        screen().saveButton.performClick();
        assertTrue(screen().isShowing());
        assertEquals("Could not resolve address", screen().messageTextView.getText().toString());

        assertNull(exitStatus);
        assertEquals("", RuntimeEnvironment.getApplication()
            .getSharedPreferences("AccuPOSDisplay", Context.MODE_PRIVATE).getString("ServerAddress", ""));
        // No station.cfg means nothing reached storage either.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AccuPOSDisplay/station.cfg").exists());
    }

    @Test
    public void quitCancelAndBackAskBeforeEnding() throws Exception
    {
        AccuPOSDisplay app = start();
        app.serverConnectionScreen.cancelButton.performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertEquals("Are you sure you want to close the AccuPOS Display System?", shadowOf(confirm).getTitle().toString());
        // The negative button closes the confirmation without ending the process.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertFalse(confirm.isShowing());
        assertNull(exitStatus);

        app.serverConnectionScreen.onBackPressed();
        AlertDialog again = (AlertDialog) latestDialog();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The exit runs on the main looper after the positive click, so it is thrown out of run.
        assertThrows(SecurityException.class, () -> run(100));
        assertEquals(Integer.valueOf(0), exitStatus);
    }

    @Test
    public void serverDownRetriesUntilTheServerAnswers() throws Exception
    {
        saveSettings("127.0.0.1", "" + PORT, "Kitchen");
        AccuPOSDisplay app = start();
        ServerConnectionScreen screen = app.serverConnectionScreen;
        // With saved settings the button reads "Retry" instead of "Save".
        assertEquals("Retry", screen.saveButton.getText().toString());
        assertTrue(((ProgressDialog) latestDialog()).isShowing());
        assertNull(app.orderMonitorView);
        run(2000);
        // Counts live connect threads after 2 s of retries; fewer than 20 shows the attempts do
        // not pile up.
        long clients = Thread.getAllStackTraces().keySet().stream()
            .filter(thread -> thread.getName().startsWith("WebSocketConnectReadThread")).count();
        assertTrue(clients + " connect threads", clients < 20);

        startServer();
        // Up to 30 s for the retries to reach the new server and show its three orders.
        waitFor("the start to go on", () -> app.orderMonitorView != null && panels(app).size() == 3, 30000);
        assertFalse(screen.isShowing());
    }

    @Test
    public void scanFindsTheServerOnThisNetwork() throws Exception
    {
        startServer();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The scan takes the first three octets of the Wi-Fi address, "127.0.0.", and probes .1
        // first, where the server listens on PORT.
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        start();
        screen().scanSettingsButton.performClick();
        waitFor("the scan", () -> "127.0.0.1".equals(screen().serverAddressEditText.getText().toString()), 20000);
        assertEquals("" + PORT, screen().serverPortEditText.getText().toString());
        // After the scan finds a server the button reads "Settings".
        assertEquals("Settings", screen().scanSettingsButton.getText().toString());
    }
}
