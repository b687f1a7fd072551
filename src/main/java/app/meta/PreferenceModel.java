/*
 * Holds the text attributes of one preference entry, copied as written from the parser's current
 * start tag into public fields that start as null.
 */
package app.meta;

import org.xmlpull.v1.XmlPullParser;

public class PreferenceModel
{
    public String key;
    public String title;
    public String dialogTitle;

    /**
     * entries and entryValues are stored as single raw strings, not split into items.
     */
    public String entries;
    public String entryValues;
    public String summary;
    public String summaryOff;
    public String summaryOn;

    public String positiveButtonText;
    public String negativeButtonText;

    public String switchTextOff;
    public String dialogMessage;
    public String switchTextOn;

    public String listPreferenceEntries;
    public String layoutName;

    /**
     * Each recognised attribute name sets the field with the same name, and other names are
     * ignored. Unlike the menu item model, no placeholders are resolved, so a value such as "$id"
     * is kept as written. A parser not on a start tag reports -1 attributes and leaves every field
     * null.
     */
    public PreferenceModel(final XmlPullParser parser)
    {
        for (int index = 0; index < parser.getAttributeCount(); index += 1)
        {
            final String name = parser.getAttributeName(index);
            final String value = parser.getAttributeValue(index);
            // Names are matched exactly and case-sensitively by the String switch; a null name
            // would throw NullPointerException.
            switch (name)
            {
                case "key":
                    key = value;
                    break;
                case "title":
                    title = value;
                    break;
                case "dialogTitle":
                    dialogTitle = value;
                    break;
                case "entries":
                    entries = value;
                    break;
                case "entryValues":
                    entryValues = value;
                    break;
                case "summary":
                    summary = value;
                    break;
                case "summaryOff":
                    summaryOff = value;
                    break;
                case "summaryOn":
                    summaryOn = value;
                    break;
                case "positiveButtonText":
                    positiveButtonText = value;
                    break;
                case "negativeButtonText":
                    negativeButtonText = value;
                    break;
                case "switchTextOff":
                    switchTextOff = value;
                    break;
                case "dialogMessage":
                    dialogMessage = value;
                    break;
                case "switchTextOn":
                    switchTextOn = value;
                    break;
                case "listPreferenceEntries":
                    listPreferenceEntries = value;
                    break;
                case "layoutName":
                    layoutName = value;
                    break;
                default:
                    break;
            }
        }
    }
}
