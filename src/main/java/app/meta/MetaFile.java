/*
 * Collects build metadata from XML assets into public collections: per-language reference strings,
 * allowed string keys, module name and version pairs, menu item and preference models, and a
 * package name. loadMeta lists the asset root and hands each matching file to parseMetaFile.
 * parseMetaFile walks the pull-parser events and remembers the last start tag, so the text event
 * that follows can be routed to addAllowStrings, addProjectModules, a reference-string map or the
 * package name. Results accumulate across files and across repeated loadMeta calls, because
 * nothing is cleared. findMenuItem and getReferenceString then answer lookups from the filled
 * collections.
 */
package app.meta;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.localization.AppUtils;

public class MetaFile
{
    /**
     * Maps a language code to a map from reference key to text. A language's inner map is filled
     * while inside a ReferenceStrings element and is stored here when that element ends.
     */
    public final Map<String, Map<String, String>> referencedStrings = new HashMap<>();
    public final Set<String> allowStrings = new HashSet<>();
    /**
     * ProjectModule does not override equals or hashCode, so this set compares by identity and
     * keeps every parsed module, even repeated name and version pairs.
     */
    public final Set<ProjectModule> projectModules = new HashSet<>();
    /**
     * Entries are kept in document order across files, so findMenuItem returns the earliest match.
     */
    public final ArrayList<MenuItemModel> menuItems = new ArrayList<>();
    public final ArrayList<PreferenceModel> preferences = new ArrayList<>();

    /**
     * This is set before a file is parsed, so it stays true even if that parse then fails.
     */
    public boolean metaFound = false;

    public String packageName;

    /**
     * These are final fields with literal initialisers, which makes them constant variables; that
     * is what lets them serve as case labels in parseMetaFile.
     */
    public final String referenceStringsTag = "ReferenceStrings";
    public final String referenceStringTag = "ReferenceString";
    public final String allowStringsTag = "AllowStrings";
    public final String pluginVersionTag = "PluginVersion";
    public final String packageNameTag = "PackageName";
    public final String menuTag = "Menu";
    public final String preferenceTag = "Preference";

    /**
     * Sums the sizes of the inner maps, so {en: {a, b}, de: {a}} gives 3.
     */
    private int countReferenceStrings()
    {
        int count = 0;
        for (final Map.Entry<String, Map<String, String>> entry : referencedStrings.entrySet())
        {
            count += entry.getValue().size();
        }
        return count;
    }

    /**
     * Exceptions from opening or parsing reach the caller after the finally block closes the
     * stream. Only a call with isBaseLanguage true may set packageName.
     */
    private void parseMetaFile(final Context context, final String fileName, final boolean isBaseLanguage) throws IOException, XmlPullParserException
    {
        InputStream is = null;

        // tag holds the name of the latest start tag and is cleared on every end tag, so
        // whitespace text after a closing tag falls to the default branches.
        String tag = "";
        String language = "";
        String reference = "";

        Map<String, String> values = null;
        try
        {
            is = context.getAssets().open(fileName);

            final XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(is, null);

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        switch (tag)
                        {
                            // Only the key attribute is kept; if it appeared twice, the later
                            // value would win.
                            case referenceStringTag:
                                for (int index = 0; index < xpp.getAttributeCount(); index += 1)
                                {
                                    if ("key".equals(xpp.getAttributeName(index)))
                                    {
                                        reference = xpp.getAttributeValue(index);
                                    }
                                }
                                break;
                            case referenceStringsTag:
                                if (language == null)
                                {
                                    Logger.error("ApplangaMeta: parse reference strings no language found?");
                                    break;
                                }

                                for (int index = 0; index < xpp.getAttributeCount(); index += 1)
                                {
                                    if ("lang".equals(xpp.getAttributeName(index)))
                                    {
                                        language = xpp.getAttributeValue(index);
                                        language = AppUtils.normalizeLanguage(language);
                                    }
                                }
                                // An existing map for the same language is reused, so repeated
                                // blocks for that language, even in later files, merge instead of
                                // replacing each other. A repeated key overwrites the earlier
                                // text.
                                values = referencedStrings.get(language) != null ? referencedStrings.get(language) : new HashMap<String, String>();
                                break;
                            case allowStringsTag:
                                break;
                            case menuTag:
                                menuItems.add(new MenuItemModel(xpp));
                                break;
                            case preferenceTag:
                                preferences.add(new PreferenceModel(xpp));
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        switch (tag)
                        {
                            case referenceStringTag:
                                final String referenceString = xpp.getText();
                                // values is null outside a ReferenceStrings block, so such text is
                                // dropped. Nulling reference after the first store keeps only the
                                // first text event for each key.
                                if (reference != null && referenceString != null && values != null)
                                {
                                    values.put(reference, referenceString);
                                    reference = null;
                                }
                                break;
                            case pluginVersionTag:
                                addProjectModules(xpp.getText());
                                break;
                            case allowStringsTag:
                                addAllowStrings(xpp.getText());
                                break;
                            case packageNameTag:
                                // isBaseLanguage is true only for the asset whose whole name
                                // equals the suffix that loadMeta matches.
                                if (isBaseLanguage)
                                {
                                    packageName = xpp.getText();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The map is stored under its language and the state is reset, so a later
                        // ReferenceString outside any block finds values null.
                        if (referenceStringsTag.equals(xpp.getName()))
                        {
                            referencedStrings.put(language, values);
                            language = "";
                            values = null;
                        }
                        tag = "";
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        }
        finally
        {
            // The stream is closed even when parsing throws.
            if (is != null)
            {
                is.close();
            }
        }
    }

    /**
     * Splits on commas without trimming and skips empty pieces: "a,,b," adds "a" and "b", while
     * "a, b" adds "a" and " b". Repeats collapse in the set.
     */
    private void addAllowStrings(final String allowStrings)
    {
        final char[] value = allowStrings.toCharArray();
        final int len = value.length;
        int off = 0;

        int count = 0;
        int index = 0;
        while (index < len)
        {
            char c = value[index];
            if (c == ',')
            {
                // A comma with no characters since the previous one produces no entry.
                if (count > 0)
                {
                    this.allowStrings.add(new String(value, off, count));
                }
                count = 0;
                off = index + 1;
            }
            else
            {
                count++;
            }
            index++;
        }

        // Adds the piece after the last comma, which has no comma of its own to trigger the add.
        if (count > 0)
        {
            this.allowStrings.add(new String(value, off, count));
        }
    }

    /**
     * "core:1.2,ui:3.0" yields modules core/1.2 and ui/3.0. Text is split at the first colon, so
     * "a:b:c" gives name "a" and version "b:c". A piece with no colon makes substring(0, -1) throw
     * StringIndexOutOfBoundsException, which leaves parseMetaFile and is caught in loadMeta.
     */
    private void addProjectModules(final String pluginVersion)
    {
        final String[] splits = pluginVersion.split(",");
        for (final String moduleString : splits)
        {
            final ProjectModule module = new ProjectModule();
            module.name = moduleString.substring(0, moduleString.indexOf(":"));
            module.version = moduleString.substring(moduleString.indexOf(":") + 1, moduleString.length());
            projectModules.add(module);
        }
    }

    /**
     * Passing a null layout skips the layout pass, so the first item with this id is returned.
     */
    public MenuItemModel findMenuItemById(final String id)
    {
        return findMenuItem(null, id);
    }

    /**
     * With items (A, x) and (B, x), findMenuItem("B", "x") returns the second, while
     * findMenuItem("C", "x") falls back to the first. id must be non-null or equals throws
     * NullPointerException.
     */
    public MenuItemModel findMenuItem(final String layoutName, final String id)
    {
        if (layoutName != null)
        {
            for (final MenuItemModel model : menuItems)
            {
                if (layoutName.equals(model.getLayoutName()) && id.equals(model.getId()))
                {
                    return model;
                }
            }
        }

        for (final MenuItemModel model : menuItems)
        {
            if (id.equals(model.getId()))
            {
                return model;
            }
        }

        return null;
    }

    /**
     * When the requested language equals primaryLanguage, the lookup uses the map stored under
     * "baselanguage". language must be non-null. The result is null when either the language or
     * the key is unknown.
     */
    public String getReferenceString(String language, final String reference, String primaryLanguage)
    {
        if (language.equals(primaryLanguage))
        {
            language = "baselanguage";
        }
        final Map<String, String> values = referencedStrings.get(language);
        String referenceString = null;
        if (values != null)
        {
            referenceString = values.get(reference);
        }
        return referenceString;
    }

    /**
     * Any exception from listing or parsing is caught once around the whole loop, so a failing
     * file stops the files after it, while data from earlier files stays. The checks afterwards
     * always run.
     */
    public void loadMeta(final Context context)
    {
        try
        {
            final String[] list = context.getAssets().list("");
            // The missing-file messages appear only for a null listing; an empty listing logs
            // nothing here and leaves metaFound false.
            if (list != null)
            {
                for (final String fileName : list)
                {
                    // A suffix match also picks up prefixed names, and each one is parsed; only an
                    // exact name counts as the base file.
                    if (fileName.endsWith("applanga_meta.xml"))
                    {
                        final boolean mainMetaFile = fileName.equals("applanga_meta.xml");
                        metaFound = true;
                        Logger.info("applanga_meta found : " + fileName);
                        parseMetaFile(context, fileName, mainMetaFile);
                    }
                }
            }
            else
            {
                if (AppUtils.isReactNative() || AppUtils.isCrossPlatform())
                {
                    Logger.warning("Error 300 - No applanga_meta.xml found. If your app is vanilla react native or flutter you can ignore this message else you need to use the Applanga Plugin.");
                }
                else
                {
                    Logger.error("Error 300 - No applanga_meta.xml found. Are you using the Applanga Plugin?");
                }
            }
        }
        catch (final Exception e)
        {
            Logger.error("Error 301 - Parsing of applanga_meta.xml failed. Please clean and build your project again.");
        }

        // These checks run after any failure, so a partial load still reports which pieces are
        // missing.
        if (allowStrings.size() <= 0)
        {
            Logger.warning("%s not found! Is the applanga plugin running correctly?", "allow strings");
        }

        if (projectModules.size() <= 0)
        {
            Logger.warning("%s not found! Is the applanga plugin running correctly?", "plugin versions");
        }

        if (packageName == null)
        {
            Logger.warning("%s not found! Is the applanga plugin running correctly?", "package name");
        }
    }

    public Set<String> getAllowStrings()
    {
        return allowStrings;
    }

    public Set<ProjectModule> getProjectModules()
    {
        return projectModules;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public boolean isMetaFound()
    {
        return metaFound;
    }

    /**
     * Reports counts rather than contents; the reference count comes from countReferenceStrings.
     */
    @Override
    public String toString()
    {
        return "ApplangaMeta : " +
            "allowStrings: " + allowStrings.size() +
            "; modules : " + projectModules.size() +
            " package name : " + packageName +
            "; referenced strings: (languages: " + referencedStrings.keySet().size() +
            "; references: " + countReferenceStrings() + ")";
    }
}
