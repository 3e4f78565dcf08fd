/*
 * Drives the order monitor against the HostServerStandIn server: startWithOrders shows its three
 * orders, 101 to 103, and the server's printed list records what the display sends back, status
 * updates and SMS text, so most tests click a panel and wait for a line there. order builds order
 * XML as the server sends it, push and server.push add orders while the app runs, and numbers
 * reports which of orders 101 to 107 a list of panels holds. Writing station.cfg before the start
 * sets the time thresholds and the grid size.
 */
package mobile.accuposdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.HostServerStandIn;

public class OrderMonitorTest extends AppTestBase
{
    /**
     * Assumes the left-to-right monitor; the other layout class would fail this cast.
     */
    static OrderMonitorViewGP monitor(AccuPOSDisplay app)
    {
        return (OrderMonitorViewGP) app.orderMonitorView;
    }

    /** An order as the host server sends it, created the given minutes ago. */
    static String order(long number, int ticket, String status, int minutesAgo, String... lines)
    {
        // Each line becomes one Food item of quantity 1, coded C0, C1 and so on, with keys from 1.
        ArrayList items = new ArrayList();
        for (int i = 0; i < lines.length; i++)
        {
            DisplayItem item = new DisplayItem("C" + i, lines[i], 1, "Food");
            item.key = i + 1;
            items.add(item);
        }
        DisplayOrder order = new DisplayOrder(number, items, "Guest", "", false, 1);
        // The chained assignment sets all six fields to "".
        order.customerPhone = order.table = order.server = order.userGroup = order.till = order.currentCourse = "";
        order.ticketNumber = ticket;
        order.processStatus = status;
        // For minutesAgo 20, created is 1,200,000 ms before now.
        order.created = new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L);
        // A prepared order gets its creation time as its completion time, so prepared orders sort
        // by that.
        order.dateCompleted = status.contains("Prepared") ? order.created : null;
        return order.toXml();
    }

    static void bump(View panel)
    {
        // Index 2 of the footer is the bump button.
        footer(panel, 2).performClick();
    }

    static View line(View panel, String description)
    {
        for (View view : find(panel, View.class))
        {
            // The first line whose text contains the description, as a substring.
            if (view.getClass().getSimpleName().equals("LineItemView") && shows(view, description)) { return view; }
        }
        return null;
    }

    static List<String> numbers(List<View> panels)
    {
        List<String> numbers = new ArrayList<String>();
        // Checked in numeric order, so the result is sorted by number, not by panel position.
        for (String number : new String[] {"101", "102", "103", "104", "105", "106", "107"})
        {
            if (panel(panels, number) != null) { numbers.add(number); }
        }
        return numbers;
    }

    @Test
    public void headerColourFollowsTheOrderAgeAndTimesRefresh() throws Exception
    {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
        // New under 1 minute, late from 3, overdue from 30; an order 5 minutes old falls in the
        // late band.
        writeConfig("<NewMinutes>1</NewMinutes><LateMinutes>3</LateMinutes><OverDueMinutes>30</OverDueMinutes>");
        startServer();
        // Backdates the server's first order before the display fetches it.
        server.orders.get(0).created = new Timestamp(System.currentTimeMillis() - 5 * 60000L);
        AccuPOSDisplay app = startShowing(3);
        View band = band(panel(panels(app), "101"));
        assertEquals(monitor(app).lateBackground, ((ColorDrawable) band.getBackground()).getColor());
        // The parent of the band holds the elapsed time, which must read "05:" although the
        // default zone's offset is not a whole number of hours.
        assertTrue(shows((View) band.getParent(), "05:"));

        // an order two seconds short of late turns late at a refresh
        DisplayOrder soon = new DisplayOrder(order(104, 1, "New", 0, "Tea"));
        // 178000 ms is 2 min 58 s, two seconds under the 3-minute late threshold, so the band
        // starts as new.
        soon.created = new Timestamp(System.currentTimeMillis() - 178000L);
        push(soon.toXml());
        waitFor("order 104", () -> panel(panels(app), "104") != null, 5000);
        View soonBand = band(panel(panels(app), "104"));
        assertEquals(monitor(app).newBackground, ((ColorDrawable) soonBand.getBackground()).getColor());
        waitFor("the 15 s refresh", () -> ((ColorDrawable) soonBand.getBackground()).getColor() == monitor(app).lateBackground, 20000);
    }

    @Test
    public void bumpPreparesEveryLineTellsTheCustomerAndMovesTheOrder() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        bump(panel(panels(app), "102"));
        waitForPrinted("SMS to 5550100: Main Street Grill: your order is ready for pickup");
        assertTrue(server.printed.contains("Order 102 line 1 status Prepared"));
        assertTrue(server.printed.contains("Order 102 line 2 status Prepared"));
        assertTrue(server.printed.contains("Order 102 ticket 1 status Prepared"));
        // The bumped order leaves the open panels and appears among the prepared ones.
        assertEquals("[101, 103]", numbers(panels(app)).toString());
        assertEquals("[102]", numbers(panelsIn(monitor(app).preparedOrdersLayout)).toString());

        // an order without a phone sends no SMS
        bump(panel(panels(app), "101"));
        waitForPrinted("Order 101 ticket 1 status Prepared");
        run(300);
        // Only the first bump produced an SMS line.
        assertEquals(1, server.printed.stream().filter(line -> line.startsWith("SMS")).count());
    }

    @Test
    public void tappedLinesArePreparedLongPressUndoesAndTheLastLineBumps() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        View panel = panel(panels(app), "101");
        line(panel, "Cheeseburger").performClick();
        waitForPrinted("Order 101 line 1 status Prepared");
        line(panel, "Cheeseburger").performLongClick();
        // After the long press the line is sent with an empty status.
        waitForPrinted("Order 101 line 1 status ");
        // With one line undone, the order is not sent as prepared.
        assertFalse(server.printed.contains("Order 101 ticket 1 status Prepared"));

        line(panel, "Cheeseburger").performClick();
        line(panel, "French Fries").performClick();
        // Preparing the last open line sends the whole order as prepared and removes its panel.
        waitForPrinted("Order 101 ticket 1 status Prepared");
        assertEquals("[102, 103]", numbers(panels(app)).toString());
    }

    @Test
    public void inPrepTogglesTheOrderStatusAndKeepsARushOrderChecked() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        View inPrep = footer(panel(panels(app), "101"), 0);
        inPrep.performClick();
        waitForPrinted("Order 101 ticket 0 status In-Process");
        assertTrue(inPrep.isSelected());
        inPrep.performClick();
        waitForPrinted("Order 101 ticket 0 status New");

        footer(panel(panels(app), "103"), 0).performClick();
        // A rush order keeps its RUSH suffix on the in-process status.
        waitForPrinted("Order 103 ticket 0 status In-ProcessRUSH");
        // A refetch rebuilds the panels from the server's statuses; 103 comes back checked and
        // 101, set back to New, unchecked.
        app.getMessageHandler().sendEmptyMessage(AccuPOSDisplayCore.MSG_GET_DISPLAY_ORDERS);
        run(2500);
        assertTrue(footer(panel(panels(app), "103"), 0).isSelected());
        assertFalse(footer(panel(panels(app), "101"), 0).isSelected());

        // once bumped, the rush order's in-prep button does nothing
        bump(panel(panels(app), "103"));
        waitFor("103 prepared", () -> panel(panelsIn(monitor(app).preparedOrdersLayout), "103") != null, 5000);
        footer(panel(panelsIn(monitor(app).preparedOrdersLayout), "103"), 0).performClick();
        run(300);
        // Still one In-ProcessRUSH line: the prepared panel's button sent nothing.
        assertEquals(1, Collections.frequency(server.printed, "Order 103 ticket 0 status In-ProcessRUSH"));
    }

    @Test
    public void showPreparedShowOpenRecallLastAndResetFromAPreparedPanel() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        OrderMonitorViewGP monitor = monitor(app);
        bump(panel(panels(app), "101"));
        monitor.showPrepared.performClick();
        // The two views swap which layout is the first child of scrollLayout.
        assertTrue(monitor.scrollLayout.getChildAt(0) == monitor.preparedOrdersLayout);
        monitor.showOpen.performClick();
        assertTrue(monitor.scrollLayout.getChildAt(0) == monitor.openOrdersLayout);

        monitor.recallLast.performClick();
        // Recall returns the last bumped order to the open panels with status In-Progress.
        waitForPrinted("Order 101 ticket 1 status In-Progress");
        assertEquals("[101, 102, 103]", numbers(panels(app)).toString());

        bump(panel(panels(app), "101"));
        monitor.showPrepared.performClick();
        // Bumping a prepared panel sends In-Progress again, the second such line, and returns the
        // order to the open panels.
        bump(panel(panelsIn(monitor.preparedOrdersLayout), "101"));
        run(300);
        assertEquals(2, Collections.frequency(server.printed, "Order 101 ticket 1 status In-Progress"));
        assertEquals("[101, 102, 103]", numbers(panels(app)).toString());
        assertTrue(panelsIn(monitor.preparedOrdersLayout).isEmpty());

        // an order arriving while the prepared orders show leaves them on show
        monitor.showPrepared.performClick();
        server.push(new File("stubs/data/push-order.xml"));
        waitFor("order 104", () -> panel(panels(app), "104") != null, 5000);
        assertTrue(monitor.scrollLayout.getChildAt(0) == monitor.preparedOrdersLayout);
        // A new order does not switch the view back to the open orders.
        assertTrue(monitor.showingCompletedOrders);
    }

    @Test
    public void summaryCountsTheItemsOfOpenOrders() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        OrderMonitorViewGP monitor = monitor(app);
        monitor.showSummary.performClick();
        assertEquals("Hide Summary", monitor.showSummary.getText().toString());
        assertTrue(monitor.summaryLayout.isAttachedToWindow());
        assertTrue(shows(monitor.summaryLayout, "Tomato Soup"));
        for (TextView item : find(monitor.summaryLayout, TextView.class))
        {
            if (item.getText().toString().equals("French Fries"))
            {
                // A substring check on the row holding French Fries, so any text containing "2"
                // passes.
                assertTrue(shows((View) item.getParent(), "2"));
            }
        }
        monitor.showSummary.performClick();
        assertFalse(monitor.summaryLayout.isAttachedToWindow());

        bump(panel(panels(app), "101"));
        monitor.showSummary.performClick();
        // After 101 is bumped, French Fries no longer appear while Tomato Soup stays.
        assertFalse(shows(monitor.summaryLayout, "French Fries"));
        assertTrue(shows(monitor.summaryLayout, "Tomato Soup"));
    }

    @Test
    public void previousAndNextScrollAcrossThePanels() throws Exception
    {
        // One row of three columns, so five panels overflow the screen and can scroll.
        writeConfig("<NumberRows>1</NumberRows><NumberColumns>3</NumberColumns>");
        AccuPOSDisplay app = startWithOrders();
        push(order(104, 1, "New", 1, "Tea") + order(105, 1, "New", 0, "Cake"));
        waitFor("five panels", () -> panels(app).size() == 5, 5000);
        run(300);
        OrderMonitorViewGP monitor = monitor(app);
        assertEquals(0, monitor.horizontalScrollView.getScrollX());
        monitor.scrollNext.performClick();
        int next = monitor.horizontalScrollView.getScrollX();
        // One step scrolls by one panel width plus the padding.
        assertEquals(monitor.panelWidth + monitor.pad, next);
        monitor.scrollPrevious.performClick();
        assertEquals(0, monitor.horizontalScrollView.getScrollX());
    }

    @Test
    public void aPushedOrderAppears() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        server.push(new File("stubs/data/push-order.xml"));
        waitFor("order 104", () -> panel(panels(app), "104") != null, 5000);
        assertEquals(4, panels(app).size());
    }

    @Test
    public void lostConnectionShowsTheDialogAndRecoveryFetchesTheOrdersAgain() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        stopServer();
        waitFor("the lost connection", () -> "AccuServer Connection Lost".equals(ShadowToast.getTextOfLatestToast()), 5000);
        ProgressDialog retrying = (ProgressDialog) latestDialog();
        assertTrue(retrying.isShowing());

        server = new HostServerStandIn(PORT, new File("stubs/data"));
        // Loaded before start, so the orders fetched on recovery include 104.
        server.load(new File("stubs/data/push-order.xml"));
        server.start();
        waitFor("the recovery", () -> "AccuServer Connection Recovered".equals(ShadowToast.getTextOfLatestToast()), 20000);
        waitFor("order 104", () -> panel(panels(app), "104") != null, 5000);
        assertFalse(retrying.isShowing());

        // a fetch asked for before the connector is up waits off the UI thread, then shows the orders
        WebSocketHostConnector live = app.webSocketConnector;
        // A new connector that has not connected takes the live one's place for the fetch.
        app.webSocketConnector = new WebSocketHostConnector();
        View shown = panel(panels(app), "104");
        long asked = System.currentTimeMillis();
        app.getMessageHandler().sendEmptyMessage(AccuPOSDisplayCore.MSG_GET_DISPLAY_ORDERS);
        run(100);
        // The run returned within a second of real time, so the fetch did not block the main
        // looper.
        assertTrue(System.currentTimeMillis() - asked < 1000);
        app.webSocketConnector = live;
        // The fetch completes once the live connector is back, and rebuilt panels make 104 a
        // different view object.
        waitFor("the orders again", () -> panel(panels(app), "104") != shown, 5000);
    }

    @Test
    public void ordersSortRushFirstThenOpenByAgeThenPreparedNewestFirst() throws Exception
    {
        AccuPOSDisplay app = startWithOrders();
        push(order(104, 1, "New", 20, "Tea") + order(105, 1, "NewRUSH", 0, "Cake")
            + order(106, 1, "Prepared", 30, "Pie") + order(107, 1, "Prepared", 40, "Jam"));
        waitFor("the pushed orders", () -> panel(panels(app), "105") != null, 5000);
        List<String> order = new ArrayList<String>();
        for (Object held : monitor(app).orderList)
        {
            order.add("" + ((DisplayOrder) held).number);
        }
        // Rush order 105 comes first, open orders follow by age with 104 at 20 minutes, and
        // prepared 106 at 30 minutes precedes 107 at 40.
        assertEquals("[105, 103, 104, 101, 102, 106, 107]", order.toString());
    }
}
