/*
 * Holds one recipe component of a DisplayItem, with a code, a description and a quantity, and
 * converts it to and from a <RecipeItem> XML block whose tags the string constructor reads back.
 */
package mobile.POSDataObjects;

import java.io.Serializable;

import mobile.accuposdisplay.Utility;

public class DisplayRecipeItem implements Serializable
{

    public DisplayRecipeItem()
    {
        itemCode = "";
        description = "";
        quantity = 0;
    }
    
    public DisplayRecipeItem(String recipeItemXml)
    {
        itemCode = Utility.getElement("Code", recipeItemXml);
        description = Utility.getElement("Description", recipeItemXml);
        quantity = (float)Utility.getDoubleElement("Quantity", recipeItemXml);
    }
    
    public DisplayRecipeItem(String itemCode, String description, float quantity, String id)
    {
        this.description = description;
        this.itemCode = itemCode;
        this.quantity = quantity;
    }
    
    /**
     * Quantity is written in Java's float text form, so 2 becomes 2.0. DisplayItem places this
     * block inside its <RecipeItems> element.
     */
    public String toXml()
    {
        String ols5 = "  <Code>" + itemCode + "</Code>\r\n";
        String ols6 = "  <Description>" + description + "</Description>\r\n";
        String ols7 = "  <Quantity>" + quantity + "</Quantity>\r\n";
        return "<RecipeItem>\r\n" + ols5 + ols6 + ols7 + "</RecipeItem>\r\n";
    }
    
    public String itemCode = "";
    public String description = "";
    public float quantity = 0;
    
}
