/*
 * Runs the right-to-left monitor with one row of two columns and new, late and overdue minute
 * limits. Bumps and the in-prep toggle are checked against the status lines the server prints. The
 * test also covers pushed orders, Next and Previous scrolling, band colours by order age and the
 * timed refresh. The first server order is backdated five minutes, and a pushed order is built
 * just under the late limit, so both colour ranges are reached. A second test checks that
 * rush-only data still shows the open orders in this layout.
 */
package mobile.accuposdisplay;

import static mobile.accuposdisplay.OrderMonitorTest.bump;
import static mobile.accuposdisplay.OrderMonitorTest.numbers;
import static mobile.accuposdisplay.OrderMonitorTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.sql.Timestamp;
import java.util.TimeZone;

import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;

import org.junit.Test;

public class RtlMonitorTest extends AppTestBase
{
    @Test
    public void rightToLeftMonitorShowsColoursBumpsTogglesAndScrolls() throws Exception
    {
        // The default zone is JVM-wide state, so it stays set for anything that runs later in the
        // same JVM.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
        writeConfig("<LayoutRTL>true</LayoutRTL><NumberRows>1</NumberRows><NumberColumns>2</NumberColumns>"
            + "<NewMinutes>1</NewMinutes><LateMinutes>3</LateMinutes><OverDueMinutes>30</OverDueMinutes>");
        startServer();
        // Five minutes is past LateMinutes 3 and under OverDueMinutes 30, so order 101 is expected
        // in the late colour with 05: in its header.
        server.orders.get(0).created = new Timestamp(System.currentTimeMillis() - 5 * 60000L);
        AccuPOSDisplay app = startShowing(3);
        OrderMonitorViewRTLGP monitor = (OrderMonitorViewRTLGP) app.orderMonitorView;

        bump(panel(panels(app), "102"));
        // Bumping 102 sends ticket 1 with status Prepared, which the server applies to that order
        // and prints.
        waitForPrinted("Order 102 ticket 1 status Prepared");
        assertEquals("[102]", numbers(panelsIn(monitor.preparedOrdersLayout)).toString());

        // Footer 0 of 103 is the in-prep toggle. It sends ticket 0, which the server applies to
        // every ticket of the order, and the status keeps its RUSH marker.
        footer(panel(panels(app), "103"), 0).performClick();
        waitForPrinted("Order 103 ticket 0 status In-ProcessRUSH");

        server.push(new File("stubs/data/push-order.xml"));
        waitFor("order 104", () -> panel(panels(app), "104") != null, 5000);
        // The toggle must still be selected after the push redraws the panels.
        assertTrue(footer(panel(panels(app), "103"), 0).isSelected());

        // The open orders start at the right edge; Next reaches the newest one and Previous comes back
        assertTrue(monitor.showingOpenOrders);
        View newest = panel(panels(app), "104");
        View rush = panel(panels(app), "103");
        // Only two columns fit on screen, so 103 is fully shown while the newest order 104 is not.
        assertTrue(onScreen(rush) && !onScreen(newest));
        monitor.scrollNext.performClick();
        assertTrue(onScreen(newest) && !onScreen(rush));
        monitor.scrollPrevious.performClick();
        assertTrue(onScreen(rush) && !onScreen(newest));

        View band = band(panel(panels(app), "101"));
        assertEquals(monitor.lateBackground, ((ColorDrawable) band.getBackground()).getColor());
        assertTrue(shows((View) band.getParent(), "05:"));

        // a new order leaves the panel in view where it was; its lines keep their order around a returned one;
        // it turns late at a refresh
        monitor.scrollNext.performClick();
        int[] before = new int[2];
        panel(panels(app), "101").getLocationOnScreen(before);
        // Item 1 (Pie) is made a returned line by giving it a negative quantity and Prepared
        // status; Tea and Cake sit on either side of it.
        DisplayOrder soon = new DisplayOrder(order(105, 1, "New", 0, "Tea", "Pie", "Cake", "Jam"));
        ((DisplayItem) soon.items.get(1)).quantity = -1;
        ((DisplayItem) soon.items.get(1)).processStatus = "Prepared";
        // 178 s is just under the 180 s of LateMinutes 3, so the band starts in the new colour and
        // should turn late at the first refresh after two more seconds.
        soon.created = new Timestamp(System.currentTimeMillis() - 178000L);
        push(soon.toXml());
        waitFor("order 105", () -> panel(panels(app), "105") != null, 5000);
        run(300);
        int[] after = new int[2];
        panel(panels(app), "101").getLocationOnScreen(after);
        assertEquals(before[0], after[0]);
        String lines = "";
        for (TextView text : find(panel(panels(app), "105"), TextView.class)) { lines += text.getText() + "|"; }
        // The texts are joined with bars in view order, and the whole string serves as the failure
        // message.
        assertTrue(lines, lines.indexOf("Tea") >= 0 && lines.indexOf("Tea") < lines.indexOf("Cake"));
        View soonBand = band(panel(panels(app), "105"));
        assertEquals(monitor.newBackground, ((ColorDrawable) soonBand.getBackground()).getColor());
        // The 20 s wait leaves room for one 15 s refresh.
        waitFor("the 15 s refresh", () -> ((ColorDrawable) soonBand.getBackground()).getColor() == monitor.lateBackground, 20000);

        // an order arriving while the prepared orders show leaves them on show
        monitor.showPrepared.performClick();
        View shown = panel(panels(app), "104");
        server.push(new File("stubs/data/push-order.xml"));
        // A different View for 104 shows the pushed order rebuilt its panel.
        waitFor("the pushed order", () -> panel(panels(app), "104") != shown, 5000);
        assertTrue(monitor.scrollLayout.getChildAt(0) == monitor.preparedOrdersLayout);
    }

    /**
     * True only when the view is visible and none of its width is clipped, so a partly scrolled
     * panel counts as off screen.
     */
    static boolean onScreen(View view)
    {
        Rect visible = new Rect();
        return view.getGlobalVisibleRect(visible) && visible.width() == view.getWidth();
    }

    @Test
    public void onlyRushOrdersOpenStillShowTheirPanels() throws Exception
    {
        writeConfig("<LayoutRTL>true</LayoutRTL>");
        startServer();
        server.orders.removeIf(order -> !order.processStatus.contains("RUSH"));
        AccuPOSDisplay app = startShowing(1);
        OrderMonitorViewRTLGP monitor = (OrderMonitorViewRTLGP) app.orderMonitorView;
        // Same rush-only check as OrderRulesTest, run against the right-to-left view.
        assertTrue(monitor.scrollLayout.getChildAt(0) == monitor.openOrdersLayout);
    }
}
