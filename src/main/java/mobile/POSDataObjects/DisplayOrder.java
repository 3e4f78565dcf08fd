/*
 * Represents one order for display: its header details, its list of DisplayItem lines and up to
 * three optional timestamps, converted to and from an <Order> XML block. The string constructor
 * reads the header tags and builds a DisplayItem from each <Item> inside <Items>. It also turns
 * the millisecond counts in Created, DateCompleted and DateRequested into Timestamps. toXml writes
 * the same tags back and emits each timestamp only when it is set.
 */
package mobile.POSDataObjects;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

import mobile.accuposdisplay.Utility;

public class DisplayOrder implements Serializable
{
    public DisplayOrder()
    {
        fireOrder = false;
        delivery = false;
        reprint = false;
        created = null;
        processStatus = "";
        dateCompleted = null;
        dateRequested = null;
    }
    
    /**
     * Stores the given items list itself rather than a copy, so a later change made through either
     * reference is seen by both. customerPhone, table, server, till and currentCourse stay null.
     */
    public DisplayOrder (long number, ArrayList items, String name, String request, boolean carryOut, int guestCount) 
    {
        fireOrder = false;
        delivery = false;
        reprint = false;
        created = null;
        processStatus = "";
        dateCompleted = null;
        dateRequested = null;
        this.number = number;
        this.items = items;
        this.name = name;
        this.request = request;
        this.carryOutOrder = carryOut;
        this.guestCount = guestCount;
    }
    
    /**
     * Starts from the same defaults as the other constructors, then overwrites every field read
     * from orderXml. reprint is not read from the XML and stays false.
     */
    public DisplayOrder (String orderXml)
    {
        fireOrder = false;
        delivery = false;
        reprint = false;
        created = null;
        processStatus = "";
        dateCompleted = null;
        dateRequested = null;
        number = Utility.getLongElement("Number", orderXml);
        name = Utility.getElement("Name", orderXml);
        customerPhone = Utility.getElement("CustomerPhone", orderXml);
        request = Utility.getElement("Request", orderXml);
        table = Utility.getElement("Table", orderXml);
        server = Utility.getElement("Server", orderXml);
        userGroup = Utility.getElement("UserGroup", orderXml);
        carryOutOrder = Utility.getBooleanElement("CarryOut", orderXml);
        guestCount = Utility.getIntElement("GuestCount", orderXml);
        delivery = Utility.getBooleanElement("Delivery", orderXml);
        till = Utility.getElement("Till", orderXml);
        fireOrder = Utility.getBooleanElement("FireOrder", orderXml);
        // Item elements are searched only within the <Items> content, and each string goes to the
        // DisplayItem string constructor in document order.
        items = new ArrayList();
        String itemsXml = Utility.getElement("Items", orderXml);
        
        Vector iList = Utility.getElementList("Item", itemsXml);
        int itemCnt = iList.size();
        for (int i = 0; i < itemCnt; i++)
        {
            String dItemXml = (String)iList.get(i);
            DisplayItem dItem = new DisplayItem(dItemXml);
            items.add(dItem);
        }
        // This local variable shadows the created field, so the assignment below needs this. to
        // reach the field. Only a positive count makes a Timestamp, and 0 or a negative count
        // leaves the field null; a count of 1000, for example, gives a time one second after the
        // epoch.
        long created = Utility.getLongElement("Created", orderXml);
        if (created > 0)
        {
            this.created = new Timestamp(created);
        }
        
        // The order's status uses the tag OrderProcessStatus, which is distinct from the
        // ProcessStatus tag that each nested item writes.
        this.processStatus = Utility.getElement("OrderProcessStatus", orderXml);
        this.ticketNumber = Utility.getIntElement("TicketNumber", orderXml);
        this.currentCourse = Utility.getElement("CurrentCourse", orderXml);
        long dateCompletedInMilliseconds = Utility.getLongElement("DateCompleted", orderXml);
        if (dateCompletedInMilliseconds > 0)
        {
            dateCompleted = new Timestamp(dateCompletedInMilliseconds);
        }
        long dateRequestedInMilliseconds = Utility.getLongElement("DateRequested", orderXml);
        if (dateRequestedInMilliseconds > 0)
        {
            dateRequested = new Timestamp(dateRequestedInMilliseconds);
        }
    }
    
    public void setUserGroup (String userGroup)
    {
        this.userGroup = userGroup;
    }
    
    public void setServer (String server)
    {
        this.server = server;
    }
    
    /**
     * Joins the XML of every item into one string first, then writes the header tags, the items
     * inside <Items>, and the optional timestamps. The timestamps are written as getTime
     * millisecond counts, the form the string constructor turns back into Timestamps. reprint is
     * not written.
     */
    public String toXml()
    {
        StringBuilder xmlItems = new StringBuilder();
        int itemCnt = items.size();
        for (int i = 0; i < itemCnt; i++)
        {
            DisplayItem item = (DisplayItem)items.get(i);
            xmlItems.append(item.toXml());
        }
        
        StringBuilder data = new StringBuilder();
        data.append("<Order>\r\n");
        data.append("  <Number>" + this.number + "</Number>\r\n");
        data.append("  <Name>" + name + "</Name>\r\n");
        data.append("  <CustomerPhone>" + customerPhone + "</CustomerPhone>\r\n");
        data.append("  <Request>" + this.request + "</Request>\r\n");
        data.append("  <Table>" + this.table + "</Table>\r\n");
        data.append("  <Server>" + this.server + "</Server>\r\n");
        data.append("  <UserGroup>" + this.userGroup + "</UserGroup>\r\n");
        data.append("  <Till>" + this.till + "</Till>\r\n");
        data.append("  <CarryOut>" + this.carryOutOrder + "</CarryOut>\r\n");
        data.append("  <GuestCount>" + this.guestCount + "</GuestCount>\r\n");
        data.append("  <Items>" + xmlItems.toString() + "</Items>\r\n");
        data.append("  <FireOrder>" + fireOrder + "</FireOrder>\r\n");
        data.append("  <Delivery>" + this.delivery + "</Delivery>\r\n");
        // Written only when set, the counterpart of the positive-count check in the string
        // constructor.
        if (created != null)
        {
            data.append("  <Created>" + created.getTime() + "</Created>\r\n");
        }
        data.append("  <OrderProcessStatus>" + processStatus + "</OrderProcessStatus>\r\n");
        data.append("  <TicketNumber>" + ticketNumber + "</TicketNumber>\r\n");
        data.append("  <CurrentCourse>" + this.currentCourse + "</CurrentCourse>\r\n");
        if (dateCompleted != null)
        {
            data.append("<DateCompleted>"+dateCompleted.getTime()+"</DateCompleted>\r\n");
        }
        if (dateRequested != null)
        {
            data.append("<DateRequested>"+dateRequested.getTime()+"</DateRequested>\r\n");
        }
        data.append("</Order>\r\n");
        return data.toString();
    }
    
    public long number;
    public String name;
    public String customerPhone;
    public String request;
    public boolean carryOutOrder;
    public String table;
    public String server;
    public String userGroup;
    public String till;
    /**
     * Holds DisplayItem objects. toXml casts each entry to that type and needs the list to be
     * non-null, which the no-argument constructor does not ensure.
     */
    public ArrayList items;
    public boolean delivery;
    public int guestCount;
    public Timestamp created;
    public String processStatus;
    public int ticketNumber;
    public boolean reprint;
    public String currentCourse;
    public boolean fireOrder;
    public Timestamp dateCompleted;
    public Timestamp dateRequested;
}
