/*
 * Pairs an Android Typeface with a size; the no-argument constructor gives a null typeface and a
 * size of 10.
 */
package mobile.POSDataObjects;

import android.graphics.Typeface;

public class Font
{

    public Font()
    {
        typeface = null;
        size = 10F;
    }
    
    public Font(Typeface typeface, float size)
    {
        this.typeface = typeface;
        this.size = size;
    }
    
    public Typeface typeface;
    public float size;
}
