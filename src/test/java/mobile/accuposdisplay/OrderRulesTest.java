/*
 * Checks how the monitor treats order data. When the server holds only rush orders, the
 * open-orders layout still shows and no waiting message appears. Pushed orders replace a held
 * order with the same number and ticket, and another ticket adds a new order. A prepared-panel
 * limit of one keeps just the latest bumped panel. A voided line is shown as cancelled, while a
 * negative-quantity line is left out.
 */
package mobile.accuposdisplay;

import static mobile.accuposdisplay.OrderMonitorTest.bump;
import static mobile.accuposdisplay.OrderMonitorTest.monitor;
import static mobile.accuposdisplay.OrderMonitorTest.numbers;
import static mobile.accuposdisplay.OrderMonitorTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;

import org.junit.Test;

public class OrderRulesTest extends AppTestBase
{
    @Test
    public void onlyRushOrdersOpenStillShowTheirPanels() throws Exception
    {
        startServer();
        // Orders whose process status lacks RUSH are removed from the server before the app
        // starts, so every order it sends is a rush order.
        server.orders.removeIf(order -> !order.processStatus.contains("RUSH"));
        AccuPOSDisplay app = startShowing(1);
        // Identity check that the open-orders layout is the first child of the scroll layout, not
        // a waiting message.
        assertTrue(monitor(app).scrollLayout.getChildAt(0) == monitor(app).openOrdersLayout);
        assertFalse(shows(monitor(app).scrollLayout, "Waiting for orders"));
    }

    @Test
    public void pushedOrdersMergeByNumberAndTicketPreparedPanelsAreLimitedAndVoidedLinesMarked() throws Exception
    {
        writeConfig("<PreparedPanelLimit>1</PreparedPanelLimit>");
        AccuPOSDisplay app = startWithOrders();

        // the same number and ticket replaces the order in place; another ticket is a new order
        push(order(101, 1, "New", 0, "Onion Rings") + order(101, 2, "New", 0, "Milkshake"));
        // Starting from orders 101 to 103, ticket 1 of 101 replaces its held copy and ticket 2
        // adds one, so the list reaches four rather than five.
        waitFor("ticket 2", () -> monitor(app).orderList.size() == 4, 5000);
        run(300);
        assertTrue(shows(panel(panels(app), "101"), "Onion Rings"));
        assertFalse(shows(panel(panels(app), "101"), "Cheeseburger"));
        assertTrue(shows(panel(panels(app), "101-2"), "Milkshake"));

        // only the most recently prepared panel is kept
        bump(panel(panels(app), "102"));
        // Spaces the two bumps apart so that 103 is plainly the later prepared order.
        run(1100);
        bump(panel(panels(app), "103"));
        run(300);
        // With the limit of one, 102 leaves the prepared layout once 103 is bumped.
        assertEquals("[103]", numbers(panelsIn(monitor(app).preparedOrdersLayout)).toString());

        // a voided line is listed as cancelled; a negative quantity line is dropped
        DisplayOrder voided = new DisplayOrder(order(104, 1, "New", 0, "Tea", "Cake", "Pie"));
        ((DisplayItem) voided.items.get(1)).lineStatus = "V";
        ((DisplayItem) voided.items.get(2)).quantity = -1;
        // Item 1 (Cake) is voided and item 2 (Pie) has quantity -1; both changes travel to the
        // display in the pushed XML.
        push(voided.toXml());
        waitFor("order 104", () -> panel(panels(app), "104") != null, 5000);
        View panel = panel(panels(app), "104");
        assertTrue(shows(panel, "Tea"));
        assertTrue(shows(panel, "CANCELLED"));
        assertTrue(shows(panel, "Cake"));
        assertFalse(shows(panel, "Pie"));
    }
}
