/*
 * Checks the text parsing in Utility and that order, item, display and company objects come back
 * unchanged after their toXml output is parsed again.
 */
package mobile.accuposdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import mobile.POSDataObjects.CompanySetupInfo;
import mobile.POSDataObjects.DisplayItem;
import mobile.POSDataObjects.DisplayOrder;
import mobile.POSDataObjects.DisplayPrinter;
import mobile.POSDataObjects.DisplayRecipeItem;

import org.junit.Test;

/** The element parsing and the XML forms that the host server and the display share. */
public class DataRulesTest
{
    @Test
    public void elementsAreTheTextBetweenTheFirstTagAndItsEnd()
    {
        // An absent tag, null input and a missing close tag each give "".
        assertEquals("", Utility.getElement("Status", "<Request>Ping</Request>"));
        assertEquals("", Utility.getElement("Status", null));
        assertEquals("", Utility.getElement("Status", "<Status>OK"));
        // a pushed message names itself first; the order inside has its own Request
        String push = "<Request>DisplayOrder</Request><Message><Order><Request>No salt</Request></Order></Message>";
        // The outer Request comes first in the text, so the order's inner Request is not read.
        assertEquals("DisplayOrder", Utility.getElement("Request", push));
        // The content runs to the first "</Message>", nested elements included.
        assertEquals("<Order><Request>No salt</Request></Order>", Utility.getElement("Message", push));
        // a tag is matched whole: Item is not ItemType, Order is not OrderProcessStatus
        Vector items = Utility.getElementList("Item", "<Item><ItemType>Food</ItemType></Item><Item>B</Item>");
        assertEquals(2, items.size());
        assertEquals("<ItemType>Food</ItemType>", items.get(0));
        assertEquals(1, Utility.getElementList("Order", "<Order><OrderProcessStatus>New</OrderProcessStatus></Order>").size());
        // Absent tags and null input give an empty list, not null.
        assertTrue(Utility.getElementList("Literal", "<Request>GetLiterals</Request>").isEmpty());
        assertTrue(Utility.getElementList("Literal", null).isEmpty());
    }

    @Test
    public void numbersAndBooleansFallBackWhenAbsentOrUnparsable()
    {
        assertEquals(12, Utility.getIntElement("N", "<N>12</N>"));
        // Trailing letters make the parse fail, giving 0.
        assertEquals(0, Utility.getIntElement("N", "<N>12x</N>"));
        assertEquals(0, Utility.getIntElement("N", ""));
        // The value exceeds the int range, so it needs the long reader.
        assertEquals(1797519921151L, Utility.getLongElement("Created", "<Created>1797519921151</Created>"));
        assertEquals(2.5, Utility.getDoubleElement("Quantity", "<Quantity>2.5</Quantity>"), 0);
        assertEquals(0, Utility.getDoubleElement("Quantity", "<Quantity>two</Quantity>"), 0);
        assertTrue(Utility.getBooleanElement("IsMonitor", "<IsMonitor>TRUE</IsMonitor>"));
        // Only "true" in any letter case is true.
        assertFalse(Utility.getBooleanElement("IsMonitor", "<IsMonitor>yes</IsMonitor>"));
        assertFalse(Utility.getBooleanElement("IsMonitor", ""));
    }

    @Test
    public void ordersWithChoicesAndRecipeItemsSurviveTheirXml()
    {
        DisplayItem burger = new DisplayItem("BURG", "Cheeseburger", 2, "Food");
        burger.key = 7;
        burger.processStatus = "Prepared";
        // One choice with a CRLF inside comes back as two entries.
        burger.addChoice("Medium rare\r\nNo onions");
        burger.recipeItems.add(new DisplayRecipeItem("BUN", "Bun", 1.5f, ""));
        ArrayList items = new ArrayList();
        items.add(burger);
        items.add(new DisplayItem("FRY", "French Fries", 1, "Food"));
        // The asserts below show the name, the request text and the carry-out flag coming back
        // from these arguments.
        DisplayOrder order = new DisplayOrder(101, items, "Maria", "Extra napkins", true, 2);
        order.customerPhone = "5550100";
        order.processStatus = "NewRUSH";
        order.ticketNumber = 2;
        order.fireOrder = true;
        // The timestamp comes back equal to the millisecond.
        order.created = new Timestamp(1797519921151L);

        DisplayOrder back = new DisplayOrder(order.toXml());
        assertEquals(101, back.number);
        assertEquals("Maria", back.name);
        assertEquals("5550100", back.customerPhone);
        assertEquals("Extra napkins", back.request);
        assertTrue(back.carryOutOrder && back.fireOrder);
        assertEquals("NewRUSH", back.processStatus);
        assertEquals(2, back.ticketNumber);
        assertEquals(order.created, back.created);
        // An unset completion date stays null after parsing.
        assertNull(back.dateCompleted);
        assertEquals(2, back.items.size());
        DisplayItem item = (DisplayItem) back.items.get(0);
        assertEquals("Cheeseburger", item.description);
        assertEquals(2, item.quantity, 0);
        assertEquals(7, item.key);
        assertEquals("Prepared", item.processStatus);
        assertEquals("[Medium rare, No onions]", item.choices.toString());
        assertEquals(1, item.recipeItems.size());
        assertEquals("Bun", ((DisplayRecipeItem) item.recipeItems.get(0)).description);
        assertEquals(1.5, ((DisplayRecipeItem) item.recipeItems.get(0)).quantity, 0);
        // An item with no choices comes back with an empty list, not null.
        assertTrue(((DisplayItem) back.items.get(1)).choices.isEmpty());
    }

    @Test
    public void displaysAndTheCompanySetupSurviveTheirXml() throws Exception
    {
        DisplayPrinter display = new DisplayPrinter();
        display.name = "Kitchen";
        display.isMonitor = true;
        display.itemTypes.add("Food");
        display.tills.add("Till 1");
        DisplayPrinter back = new DisplayPrinter(display.toXml(), true);
        assertEquals("Kitchen", back.name);
        assertTrue(back.isMonitor);
        assertEquals("[Food]", back.itemTypes.toString());
        assertEquals("[Till 1]", back.tills.toString());
        // An explicit false parses as false.
        assertFalse(new DisplayPrinter("<DisplayPrinter><IsMonitor>false</IsMonitor></DisplayPrinter>", true).isMonitor);
        // no types or tills given: both are written to JSON as empty lists
        assertEquals(0, new DisplayPrinter("Kitchen").toJson().getJSONArray("tills").length());
        assertEquals(0, new DisplayPrinter("<DisplayName>Bar</DisplayName>", true).toJson().getJSONArray("itemTypes").length());

        // Built from XML holding only SiteName; the other fields are set afterwards to test that
        // they round-trip too.
        CompanySetupInfo company = new CompanySetupInfo("<CompanySetup><SiteName>Grill</SiteName></CompanySetup>");
        company.orderReadySMSMessage = "Ready";
        company.serviceFeePercent = 2.5;
        company.useVat = true;
        company.credsOnFile = true;
        CompanySetupInfo again = new CompanySetupInfo(company.toXml());
        assertEquals("Grill", again.siteName);
        assertEquals("Ready", again.orderReadySMSMessage);
        assertEquals(2.5, again.serviceFeePercent, 0);
        assertTrue(again.useVat);
        assertTrue(again.credsOnFile);
    }
}
