/*
 * Describes one display or printer target: its name, address, template, page width, exclude group,
 * and the item types and tills it serves. The two-argument constructor fills it from XML, toXml
 * writes it back to XML, and toJson writes it to an org.json object. Either list may be null,
 * depending on how the object was made, and both writers check for null before walking them.
 */
package mobile.POSDataObjects;

import java.util.ArrayList;
import java.util.Vector;

import mobile.accuposdisplay.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayPrinter
{
    /**
     * Both lists start empty, and every other field keeps its default, with pageWidth at 600.
     */
    public DisplayPrinter()
    {
        this.itemTypes = new ArrayList();
        this.tills = new ArrayList();
    }
    
    /**
     * Only itemTypes is created here. Tills stays null until set; toJson writes it as empty.
     */
    public DisplayPrinter(String name)
    {
        this.name = name;
        this.itemTypes = new ArrayList();
    }
    
    /**
     * Each list is created only when at least one matching element is found, so a printer with no
     * ItemType or TillName entries keeps that list null. pageWidth is replaced by the parsed
     * PageWidth value, overriding the 600 default.
     */
    public DisplayPrinter (String printerXml, boolean temp)
    {
        name = Utility.getElement("DisplayName", printerXml);
        address = Utility.getElement("DisplayAddress", printerXml);
        isMonitor = Utility.getBooleanElement("IsMonitor", printerXml);
        excludeGroup = Utility.getElement("ExcludeGroup", printerXml);
        templateName = Utility.getElement("TemplateName", printerXml);
        pageWidth = Utility.getIntElement("PageWidth", printerXml);
        
        // ItemType and TillName elements are searched across the whole printerXml string, not
        // within a wrapper element.
        Vector itemTypeList = Utility.getElementList("ItemType", printerXml);
        int cnt = itemTypeList.size();
        if (cnt > 0)
        {
            itemTypes = new ArrayList();
            for (int i = 0; i < cnt; i++)
            {
                String itemType = (String)itemTypeList.get(i);
                itemTypes.add(itemType);
            }
        }
        
        Vector tillList = Utility.getElementList("TillName", printerXml);
        cnt = tillList.size();
        if (cnt > 0)
        {
            tills = new ArrayList();
            for (int i = 0; i < cnt; i++)
            {
                String till = (String)tillList.get(i);
                tills.add(till);
            }
        }
    }
    
    /**
     * Joins exclude groups with a double bar when one is already set: setting Bar and then Patio
     * gives Bar||Patio. A null or empty current value is simply replaced.
     */
    public void setExcludeGroup(String excludeGroup)
    {
        if (this.excludeGroup != null && !this.excludeGroup.isEmpty())
        {
            this.excludeGroup += "||"+excludeGroup;
        }
        else
        {
            this.excludeGroup = excludeGroup;
        }
    }
    
    /**
     * Writes the scalar fields first, then one <ItemType> per item type and one <TillName> per
     * till, the same repeated tags that the XML constructor collects.
     */
    public String toXml()
    {
        StringBuffer data = new StringBuffer();
        data.append ("<DisplayPrinter>");
        data.append ("<DisplayName>"+this.name+"</DisplayName>");
        data.append ("<DisplayAddress>"+this.address+"</DisplayAddress>");
        data.append ("<IsMonitor>"+this.isMonitor+"</IsMonitor>");
        data.append ("<ExcludeGroup>"+this.excludeGroup+"</ExcludeGroup>");
        data.append ("<TemplateName>"+this.templateName+"</TemplateName>");
        data.append ("<PageWidth>"+this.pageWidth+"</PageWidth>");
        if (itemTypes != null)
        {
            int cnt = itemTypes.size();
            for (int i = 0; i < cnt; i++)
            {
                String itemType = (String)itemTypes.get(i);
                data.append ("<ItemType>"+itemType+"</ItemType>");
            }
        }
        if (tills != null)
        {
            int cnt = tills.size();
            for (int i = 0; i < cnt; i++)
            {
                String tillName = (String)tills.get(i);
                data.append("<TillName>" + tillName + "</TillName>");
            }
        }
        data.append ("</DisplayPrinter>");
        return data.toString();
    }

    /**
     * A null list is written as an empty array. A JSONException stops the remaining puts, and the
     * object built so far is returned.
     */
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            JSONArray jsonItemTypes = new JSONArray();
            // The loop condition tests for null before calling size(), so a null list makes zero
            // passes.
            for (int i = 0; this.itemTypes != null && i < this.itemTypes.size(); i++)
            {
                Object itemType = this.itemTypes.get(i);
                // A failure on one element drops only that element, and the loop goes on with the
                // next one.
                try
                {
                    jsonItemTypes.put(itemType);
                }
                catch (Exception ex)
                {
                }
            }
            
            JSONArray jsonTills = new JSONArray();
            for(int i = 0; this.tills != null && i < this.tills.size(); i++)
            {
                Object tillName = this.tills.get(i);
                try
                {
                    jsonTills.put(tillName);
                }
                catch (Exception ex)
                {
                }
            }
            
            // The two arrays are put first, so they are present even if a later put fails.
            json.put("itemTypes", jsonItemTypes);
            json.put("tills", jsonTills);
            json.put("name", this.name);
            json.put("address", this.address);
            json.put("isMonitor", this.isMonitor);
            json.put("excludeGroup", this.excludeGroup);
            json.put("templateName", this.templateName);
            json.put("pageWidth", this.pageWidth);
        }
        catch (JSONException ex)
        {
            
        }
        return json;
    }
    
    public String name;
    public String address;
    public boolean isMonitor;
    public String excludeGroup;
    public String templateName;
    public int pageWidth = 600;
    public ArrayList itemTypes;
    public ArrayList tills;
}
