/*
 * Parses flat XML by plain text search: getElement takes the text between the first "<tag>" and
 * the next "</tag>" after it, and getElementList repeats that search from the end of each match.
 * The int, long, double and boolean readers pass getElement's result through trim and a parse, so
 * an absent element, a missing close tag or text that does not parse gives 0 or false instead of
 * an exception. getXml reads a whole file as one string for these readers, and getExceptionText
 * turns a stack trace into text.
 */
package mobile.accuposdisplay;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Reads the flat XML the host server and station.cfg use. An element is the text between the
 * first <tag> and the next </tag>; a missing element gives "" or 0.
 */
public class Utility
{
    public static String getElement(String tag, String xml)
    {
        if (xml == null) { return ""; }
        int start = xml.indexOf("<" + tag + ">");
        if (start < 0) { return ""; }
        // Skips the "<" and ">" around the tag name: for tag "N" in "<N>12</N>", start moves from
        // 0 to 3, end is 5 and the result is "12". Because the search includes ">", "<Item>" does
        // not match "<ItemType>".
        start += tag.length() + 2;
        // The close tag is searched only after the content start, so a nested element of the same
        // name ends the match at its own close tag.
        int end = xml.indexOf("</" + tag + ">", start);
        if (end < 0) { return ""; }
        return xml.substring(start, end);
    }

    public static Vector getElementList(String tag, String xml)
    {
        Vector list = new Vector();
        if (xml == null) { return list; }
        int start = xml.indexOf("<" + tag + ">");
        while (start >= 0)
        {
            start += tag.length() + 2;
            int end = xml.indexOf("</" + tag + ">", start);
            if (end < 0) { break; }
            list.add(xml.substring(start, end));
            // The next search starts past the close tag, whose length is the name plus 3: for
            // "Item", "</Item>" is 7 characters.
            start = xml.indexOf("<" + tag + ">", end + tag.length() + 3);
        }
        return list;
    }

    public static int getIntElement(String tag, String xml)
    {
        // An empty or missing element makes parseInt throw NumberFormatException, which maps to 0,
        // so 0 is also what a real "0" gives.
        try { return Integer.parseInt(getElement(tag, xml).trim()); }
        catch (NumberFormatException e) { return 0; }
    }

    public static long getLongElement(String tag, String xml)
    {
        try { return Long.parseLong(getElement(tag, xml).trim()); }
        catch (NumberFormatException e) { return 0; }
    }

    public static double getDoubleElement(String tag, String xml)
    {
        try { return Double.parseDouble(getElement(tag, xml).trim()); }
        catch (NumberFormatException e) { return 0; }
    }

    public static boolean getBooleanElement(String tag, String xml)
    {
        // Only "true" in any letter case counts; "yes", "1" or an empty element give false.
        return getElement(tag, xml).trim().equalsIgnoreCase("true");
    }

    public static String getXml(Context context, String path) throws IOException
    {
        try (FileInputStream in = new FileInputStream(path))
        {
            // Reads every byte and decodes with the platform default charset; a missing file
            // surfaces as the IOException.
            return new String(in.readAllBytes(), Charset.defaultCharset());
        }
    }

    public static String getExceptionText(Exception exception)
    {
        StringWriter text = new StringWriter();
        exception.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
