/*
 * Represents one order line for display, together with its choices and recipe components, and
 * converts it to and from an <Item> XML block. The string constructor reads each tag, builds
 * choices from the <Choice> entries inside <Choices>, and builds a DisplayRecipeItem for each
 * <RecipeItem> inside <RecipeItems>. toXml writes the same tags back and asks each recipe item for
 * its own XML. DisplayOrder nests these blocks inside its <Items> element, and all three classes
 * are Serializable.
 */
package mobile.POSDataObjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import mobile.accuposdisplay.Utility;

public class DisplayItem implements Serializable
{
    /**
     * Leaves choices and recipeItems null, so addChoice and toXml cannot be used on an item built
     * this way until both lists have been assigned.
     */
    public DisplayItem()
    {
        itemCode = "";
        description = "";
        itemType = "";
        choices = null;
        quantity = 0;
        displayed = false;
        carryOut = false;
        isAppetizer = false;
        seat = "";
        key = 0;
        userGroup = "";
        processStatus = "";
        doNotPrint = false;
        lineStatus = "";
        isChoice = false;
        courseName = "";
    }
    
    public DisplayItem (String itemXml)
    {
        itemCode = Utility.getElement("Code", itemXml);
        description = Utility.getElement("Description", itemXml);
        itemType = Utility.getElement("ItemType", itemXml);
        // Quantity is parsed as a double and narrowed to float, so a value such as 0.1 is stored
        // as the nearest float.
        quantity = (float)Utility.getDoubleElement("Quantity", itemXml);
        displayed = Utility.getBooleanElement("Displayed", itemXml);
        carryOut = Utility.getBooleanElement("CarryOut", itemXml);
        isAppetizer = Utility.getBooleanElement("IsAppetizer", itemXml);
        seat = Utility.getElement("Seat", itemXml);
        key = Utility.getLongElement("Key", itemXml);
        userGroup = Utility.getElement("UserGroup", itemXml);
        // Choice entries are searched only within the <Choices> content, not across the whole
        // item. They are then copied from the returned Vector into a new ArrayList.
        String alc = Utility.getElement("Choices", itemXml);
        Vector choiceVec = Utility.getElementList("Choice", alc);
        choices = new ArrayList();
        choices.addAll(choiceVec);
        processStatus = Utility.getElement("ProcessStatus", itemXml);
        doNotPrint = Utility.getBooleanElement("DoNotPrint", itemXml);
        lineStatus = Utility.getElement("LineStatus", itemXml);
        isChoice = Utility.getBooleanElement("IsChoice", itemXml);
        courseName = Utility.getElement("CourseName", itemXml);
        
        // Recipe items are likewise taken only from the <RecipeItems> content, and each entry's
        // XML goes to the DisplayRecipeItem string constructor.
        String recipeItemsXml = Utility.getElement("RecipeItems", itemXml);
        Vector recipeItemXmls = Utility.getElementList("RecipeItem", recipeItemsXml);
        int recipeItemCnt = recipeItemXmls.size();
        recipeItems = new ArrayList();
        for (int i = 0; i < recipeItemCnt; i++)
        {
            String recipeItemXml = (String)recipeItemXmls.get(i);
            DisplayRecipeItem recipeItem = new DisplayRecipeItem(recipeItemXml);
            recipeItems.add(recipeItem);
        }
    }
    
    /**
     * Both lists start empty here, so addChoice and toXml work at once. key starts at 0 and every
     * flag at false.
     */
    public DisplayItem (String itemCode, String description, float orderQuant, String itemType)
    {
        this.displayed = false;
        this.carryOut = false;
        this.isAppetizer = false;
        this.seat = "";
        this.key = 0;
        this.userGroup = "";
        this.processStatus = "";
        this.doNotPrint = false;
        this.lineStatus = "";
        this.isChoice = false;
        this.courseName = "";
        this.description = description;
        this.itemType = itemType;
        this.itemCode = itemCode;
        this.quantity = orderQuant;
        choices = new ArrayList();
        recipeItems = new ArrayList();
    }
    
    public void setCarryOut()
    {
        this.carryOut = true;
    }
    
    /**
     * Splits tempAlcs on CR LF pairs and appends each piece to choices in order. For A, CR LF, B
     * the first pass adds A and keeps B, and the second pass adds B. A trailing CR LF adds no
     * empty entry, so A followed by CR LF adds only A. When the text starts with CR LF the
     * position is 0, which fails the > 0 test, so all the remaining text is added as one choice.
     * An empty string adds nothing.
     */
    public void addChoice (String tempAlcs)
    {
        String alc;
        String nextAlcs = "";
        int alcCrPos;
        
        while (tempAlcs.length() > 0)
        {
            alcCrPos = tempAlcs.indexOf("\r\n");
            if (alcCrPos > 0)
            {
                alc = tempAlcs.substring(0, alcCrPos);
                nextAlcs = tempAlcs.substring(alcCrPos + 2);
            }
            else
            {
                nextAlcs = "";
                alc = tempAlcs;
            }
            choices.add(alc);
            tempAlcs = nextAlcs;
        }
    }
    
    /**
     * Builds the recipe item XML first, then writes the item's own tags with the recipe list
     * nested at the end. A null or empty choices list still yields an empty <Choices> element.
     */
    public String toXml()
    {
        //DisplayRecipeItem
        StringBuilder rienList = new StringBuilder();        
        int recipeItemCnt = recipeItems.size();
        for (int i = 0; i < recipeItemCnt; i++)
        {
            DisplayRecipeItem recipeItem = (DisplayRecipeItem)recipeItems.get(i);
            rienList.append(recipeItem.toXml());
        }

        StringBuilder data = new StringBuilder();
        data.append("<Item>\r\n");
        data.append("  <Code>" + this.itemCode + "</Code>\r\n");
        data.append("  <Description>" + description + "</Description>\r\n");
        data.append("  <ItemType>" + itemType + "</ItemType>\r\n");
        data.append("  <Quantity>" + quantity + "</Quantity>\r\n");
        data.append("  <Displayed>" + displayed + "</Displayed>\r\n");
        data.append("  <CarryOut>" + carryOut + "</CarryOut>\r\n");
        data.append("  <IsAppetizer>" + isAppetizer + "</IsAppetizer>\r\n");
        data.append("  <Seat>" + seat + "</Seat>\r\n");
        data.append("  <Key>" + key + "</Key>\r\n");
        data.append("  <UserGroup>" + userGroup + "</UserGroup>\r\n");
        
        StringBuilder altItemXml = new StringBuilder();
        if (choices != null && !choices.isEmpty())
        {
            int altItemCnt = choices.size();
            for (int i = 0; i < altItemCnt; i++)
            {
                String xltItem = (String)this.choices.get(i);
                altItemXml.append("    <Choice>"+xltItem+"</Choice>\r\n");
            }
        }
        
        data.append("  <Choices>\r\n"+altItemXml+"  </Choices>\r\n");
        data.append("<ProcessStatus>"+processStatus+"</ProcessStatus>\r\n");
        data.append("<DoNotPrint>"+doNotPrint+"</DoNotPrint>\r\n");
        data.append("<LineStatus>"+lineStatus+"</LineStatus>\r\n");
        data.append("<IsChoice>"+isChoice+"</IsChoice>");
        data.append("<CourseName>"+courseName+"</CourseName>");
        data.append ("<RecipeItems>"+rienList+"</RecipeItems>\r\n");
        data.append("</Item>\r\n");
        return data.toString();
    }

    public String itemCode = "";
    public String description = "";
    public String itemType = "";
    public ArrayList choices = null;
    public float quantity = 0;
    public boolean displayed = false;
    public boolean carryOut = false;
    public boolean isAppetizer = false;
    public String seat = "";
    public long key = 0;
    public String userGroup = "";
    public String processStatus = "";
    public boolean doNotPrint = false;
    public String lineStatus = "";
    public boolean isChoice = false;
    public String courseName = "";
    /**
     * Holds DisplayRecipeItem objects; toXml casts each entry to that type.
     */
    public ArrayList recipeItems;
}
