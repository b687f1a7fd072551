package app.meta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the printf placeholders of other platforms that Java's String.format can't read into ones
 * it can: "%@" and "%1$@" become "%s" and "%1$s", length modifiers are dropped ("%ld" becomes
 * "%d"), and "%i" and "%u" become "%d". Everything else stays, "%%" and Java's date
 * conversions ("%tY") included.
 */
public class PlaceholderConverter
{
    private static final Pattern placeholder = Pattern.compile("%%|%(\\d+\\$)?([-+ 0#,]*\\d*(?:\\.\\d+)?)(hh|h|ll|l|q|z|j|L)?([@a-zA-Z])");

    public String convert(final String text)
    {
        if (text == null)
        {
            return null;
        }
        final Matcher matcher = placeholder.matcher(text);
        final StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            String replacement = matcher.group();
            if (!replacement.equals("%%"))
            {
                String conversion = matcher.group(4);
                switch (conversion)
                {
                    case "@":
                        conversion = "s";
                        break;
                    case "i":
                    case "u":
                    case "D":
                    case "U":
                        conversion = "d";
                        break;
                    default:
                        break;
                }
                replacement = "%" + (matcher.group(1) != null ? matcher.group(1) : "") + matcher.group(2) + conversion;
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
