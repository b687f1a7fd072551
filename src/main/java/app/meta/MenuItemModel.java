/*
 * Builds one menu item description from the attributes of the parser's current start tag, keeping
 * four known attributes and then replacing placeholder values.
 */
package app.meta;

import org.xmlpull.v1.XmlPullParser;

public class MenuItemModel
{
    public String titleCondensed;
    public String layoutName;
    public String title;
    public String id;

    /**
     * Attributes are read in parser order, unknown names are skipped, and absent ones stay null.
     * If the parser is not on a start tag, getAttributeCount returns -1 and no field is set.
     */
    public MenuItemModel(final XmlPullParser parser)
    {
        for (int index = 0; index < parser.getAttributeCount(); index += 1)
        {
            final String name = parser.getAttributeName(index);
            final String value = parser.getAttributeValue(index);
            switch (name)
            {
                case "id":
                    id = value;
                    break;
                case "layoutName":
                    layoutName = value;
                    break;
                case "title":
                    title = value;
                    break;
                case "titleCondensed":
                    titleCondensed = value;
                    break;
                default:
                    break;
            }
        }
        // This runs after the loop, so placeholders resolve no matter where id or title appear
        // among the attributes.
        resolveTokens();
    }

    // Replaces the "$id" and "$title" placeholders with the values they refer to
    private void resolveTokens()
    {
        if (title != null && title.equals("$id"))
        {
            title = id;
        }

        // This is checked after title has been resolved, so title="$id", id="save",
        // titleCondensed="$title" leaves both fields as "save"; "$id" with no id attribute becomes
        // null.
        if (titleCondensed != null)
        {
            if (titleCondensed.equals("$id"))
            {
                titleCondensed = id;
            }
            else if (titleCondensed.equals("$title"))
            {
                titleCondensed = title;
            }
        }
    }

    public String getId()
    {
        return id;
    }

    public String getLayoutName()
    {
        return layoutName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getTitleCondensed()
    {
        return titleCondensed;
    }

    @Override
    public String toString()
    {
        return "MenuModel: " +
            "id = " + id +
            "; title = " + title +
            "; titleCondensed = " + titleCondensed +
            "; layoutName = " + layoutName +
            ";";
    }
}
