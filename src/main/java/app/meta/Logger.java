package app.meta;

import android.content.Context;
import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's log. Levels are android.util.Log priorities: a message is written when its priority
 * is at least the level, so 7, above every message, is silent. Messages are String.format
 * patterns; a trailing Throwable among the arguments is the cause, whose stack trace is written
 * with errors when printErrors is on.
 */
public class Logger
{
    private static int level = Log.INFO;
    private static boolean printErrors = false;
    private static String tag = "Localization";

    public static void verbose(final String format, final Object... args)
    {
        log(Log.VERBOSE, format, args);
    }

    public static void debug(final String format, final Object... args)
    {
        log(Log.DEBUG, format, args);
    }

    public static void info(final String format, final Object... args)
    {
        log(Log.INFO, format, args);
    }

    public static void warning(final String format, final Object... args)
    {
        log(Log.WARN, format, args);
    }

    public static void error(final String format, final Object... args)
    {
        log(Log.ERROR, format, args);
    }

    private static void log(final int priority, final String format, final Object[] args)
    {
        if (priority < level)
        {
            return;
        }
        String message = String.valueOf(format);
        if (args.length > 0)
        {
            try
            {
                message = String.format(Locale.US, message, args);
            }
            catch (final IllegalFormatException e)
            {
                // a message that is no pattern is written as it is
            }
        }
        final Object last = (args.length > 0 ? args[args.length - 1] : null);
        if (priority >= Log.ERROR && printErrors && last instanceof Throwable)
        {
            message += "\n" + Log.getStackTraceString((Throwable)last);
        }
        Log.println(priority, tag, message);
    }

    public static int getLevel()
    {
        return level;
    }

    public static void setLevel(final int newLevel)
    {
        level = newLevel;
    }

    /**
     * Takes a level's name (verbose, debug, info, warn or warning, error, none) or its number; null
     * and unknown names keep the level.
     */
    public static void setLogLevel(final String name)
    {
        if (name == null)
        {
            return;
        }
        switch (name.trim().toLowerCase(Locale.US))
        {
            case "verbose":
                level = Log.VERBOSE;
                break;
            case "debug":
                level = Log.DEBUG;
                break;
            case "info":
                level = Log.INFO;
                break;
            case "warn":
            case "warning":
                level = Log.WARN;
                break;
            case "error":
                level = Log.ERROR;
                break;
            case "none":
                level = 7;
                break;
            default:
                try
                {
                    level = Integer.parseInt(name.trim());
                }
                catch (final NumberFormatException e)
                {
                    warning("Unknown log level: %s", name);
                }
                break;
        }
    }

    public static boolean isPrintErrors()
    {
        return printErrors;
    }

    public static void setPrintErrors(final boolean print)
    {
        printErrors = print;
    }

    /**
     * Names the log after the host app, so that the SDK's lines of two apps can be told apart.
     */
    public static void setContext(final Context context)
    {
        tag = "Localization/" + context.getPackageName();
    }
}
