package app.meta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the settings archive into the cache folder and tells why the last unpack failed.
 */
public class ErrorKind
{
    /**
     * loadSettings stops on NO_MEMORY_LEFT and reports ARCHIVE_ERROR.
     */
    public enum Type
    {
        NO_MEMORY_LEFT,
        ARCHIVE_ERROR,
        NO_ERROR
    }

    private static final String settingsFileName = "app.applanga";

    public static Type lastError = Type.NO_ERROR;

    /**
     * Writes the archive's settings file into the folder and closes the stream. With overwrite
     * false an already unpacked settings file is kept, so a reload reads what the first load
     * unpacked, and only a folder that was emptied is filled again.
     */
    public static boolean unpack(final String dirPath, final InputStream in, final boolean overwrite)
    {
        final File target = new File(dirPath, settingsFileName);
        try (ZipInputStream zip = new ZipInputStream(in))
        {
            if (!overwrite && target.exists())
            {
                lastError = Type.NO_ERROR;
                return true;
            }
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                if (entry.getName().equals(settingsFileName))
                {
                    try (OutputStream out = new FileOutputStream(target))
                    {
                        final byte[] buffer = new byte[8192];
                        for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
                        {
                            out.write(buffer, 0, n);
                        }
                    }
                    lastError = Type.NO_ERROR;
                    return true;
                }
            }
            Logger.error("The settings archive holds no %s.", settingsFileName);
            lastError = Type.ARCHIVE_ERROR;
        }
        catch (final IOException e)
        {
            final String reason = String.valueOf(e.getMessage());
            lastError = (reason.contains("ENOSPC") || reason.contains("No space left") ? Type.NO_MEMORY_LEFT : Type.ARCHIVE_ERROR);
            Logger.error("Unpacking the settings failed: %s", reason, e);
        }
        return false;
    }

    /**
     * Deletes what the folder holds, with recursive the content of its subfolders too.
     */
    public static void clear(final String dirPath, final boolean recursive)
    {
        final File[] files = new File(dirPath).listFiles();
        if (files == null)
        {
            return;
        }
        for (final File file : files)
        {
            if (file.isDirectory() && recursive)
            {
                clear(file.getPath(), true);
            }
            file.delete();
        }
    }
}
