/*
 * Checks plural categories per count and language, the rewriting of other platforms' format
 * placeholders into Java ones, and the settings archive being unpacked, kept on reload, refused
 * when not a zip, and cleared. Each test builds its own input.
 */
package app.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import app.localization.PluralRuleTypes.PluralCategory;

/**
 * Plural categories, placeholder conversion and the settings archive; Robolectric only for the
 * log, with no app started.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RulesTest {

    /**
     * JUnit gives each test a new folder and deletes it afterwards, so unpacked files never carry
     * over.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pluralCategoriesFollowEachLanguage() {
        assertEquals(PluralCategory.One, PluralRules.forLocale(1, "en-US", "en"));
        assertEquals(PluralCategory.Other, PluralRules.forLocale(0, "en-US", "en"));
        // In Russian, 21 ends in 1 but not in 11, so it is One; 23 gives Few; 11 is a teen and
        // gives Many.
        assertEquals(PluralCategory.One, PluralRules.forLocale(21, "ru", "ru"));
        assertEquals(PluralCategory.Few, PluralRules.forLocale(23, "ru", "ru"));
        assertEquals(PluralCategory.Many, PluralRules.forLocale(11, "ru", "ru"));
        // Polish differs from Russian here: 21 gives Many, not One.
        assertEquals(PluralCategory.Many, PluralRules.forLocale(21, "pl", "pl"));
        assertEquals(PluralCategory.Two, PluralRules.forLocale(2, "ar", "ar"));
        // In Arabic, 103 gives Few because its last two digits, 03, fall in the few range.
        assertEquals(PluralCategory.Few, PluralRules.forLocale(103, "ar", "ar"));
        assertEquals(PluralCategory.Other, PluralRules.forLocale(1, "ja-JP", "ja"));
    }

    @Test
    public void placeholdersOfOtherPlatformsBecomeJavaOnes() {
        final PlaceholderConverter converter = new PlaceholderConverter();
        assertEquals("%s and %1$s", converter.convert("%@ and %1$@"));
        // The l length modifier is dropped and %u becomes %d, while width and precision 5.2 are
        // kept.
        assertEquals("%d, %d, %5.2f", converter.convert("%ld, %u, %5.2lf"));
        // Input that is already valid Java, including %% and the date conversion %tY, comes back
        // unchanged.
        assertEquals("100%% %s %tY", converter.convert("100%% %s %tY"));
        assertNull(converter.convert(null));
    }

    @Test
    public void theArchiveIsUnpackedKeptOrRefused() throws Exception {
        final File dir = folder.newFolder();
        assertTrue(ErrorKind.unpack(dir.getPath(), archive("{\"__v\":1}"), true));
        final File settings = new File(dir, "app.applanga");
        assertEquals("{\"__v\":1}", Files.readString(settings.toPath()));
        // a reload keeps what the first load unpacked
        assertTrue(ErrorKind.unpack(dir.getPath(), archive("{\"__v\":2}"), false));
        assertEquals("{\"__v\":1}", Files.readString(settings.toPath()));
        // Bytes that are not a zip make unpack return false and leave ARCHIVE_ERROR in the static
        // lastError.
        assertFalse(ErrorKind.unpack(dir.getPath(), new ByteArrayInputStream("no zip".getBytes()), true));
        assertEquals(ErrorKind.Type.ARCHIVE_ERROR, ErrorKind.lastError);
        ErrorKind.clear(dir.getPath(), true);
        assertFalse(settings.exists());
    }

    /**
     * Closing the ZipOutputStream before toByteArray writes the central directory, without which
     * the bytes are not a complete archive.
     */
    private static ByteArrayInputStream archive(final String settings) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("app.applanga"));
            zip.write(settings.getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
