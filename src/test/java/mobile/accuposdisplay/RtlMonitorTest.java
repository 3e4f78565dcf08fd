package mobile.accuposdisplay;

import static mobile.accuposdisplay.OrderMonitorTest.bump;
import static mobile.accuposdisplay.OrderMonitorTest.numbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.sql.Timestamp;

import org.junit.Test;

public class RtlMonitorTest extends AppTestBase
{
    @Test
    public void rightToLeftMonitorShowsColoursBumpsTogglesAndScrolls() throws Exception
    {
        writeConfig("<LayoutRTL>true</LayoutRTL><NumberRows>1</NumberRows><NumberColumns>2</NumberColumns>"
            + "<NewMinutes>1</NewMinutes><LateMinutes>3</LateMinutes><OverDueMinutes>30</OverDueMinutes>");
        startServer();
        server.orders.get(0).created = new Timestamp(System.currentTimeMillis() - 5 * 60000L);
        AccuPOSDisplay app = startShowing(3);
        OrderMonitorViewRTLGP monitor = (OrderMonitorViewRTLGP) app.orderMonitorView;

        bump(panel(panels(app), "102"));
        waitForPrinted("Order 102 ticket 1 status Prepared");
        assertEquals("[102]", numbers(panelsIn(monitor.preparedOrdersLayout)).toString());

        footer(panel(panels(app), "103"), 0).performClick();
        waitForPrinted("Order 103 ticket 0 status In-ProcessRUSH");

        server.push(new File("stubs/data/push-order.xml"));
        waitFor("order 104", () -> panel(panels(app), "104") != null, 5000);
        assertTrue(footer(panel(panels(app), "103"), 0).isSelected());

        // The open orders start at the right edge; Next reaches the newest one and Previous comes back
        assertTrue(monitor.showingOpenOrders);
        View newest = panel(panels(app), "104");
        View rush = panel(panels(app), "103");
        assertTrue(onScreen(rush) && !onScreen(newest));
        monitor.scrollNext.performClick();
        assertTrue(onScreen(newest) && !onScreen(rush));
        monitor.scrollPrevious.performClick();
        assertTrue(onScreen(rush) && !onScreen(newest));

        View band = band(panel(panels(app), "101"));
        waitFor("the 15 s refresh", () -> ((ColorDrawable) band.getBackground()).getColor() == monitor.lateBackground, 20000);
    }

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
        assertTrue(monitor.scrollLayout.getChildAt(0) == monitor.openOrdersLayout);
    }
}
