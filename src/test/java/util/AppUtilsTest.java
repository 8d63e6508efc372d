/*
 * Checks AppUtils' size text, which switches unit at 1024 with one decimal, and its MIME type
 * lookup by file extension, whose unknown-type fallback depends on the boolean argument.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void sizesSwitchUnitAt1024() {
        assertEquals("1023 B", AppUtils.formatSize(1023));
        // Built with String.format because the decimal separator follows the default locale: 1024
        // gives 1.0 KB and 1536 * 1024 gives 1.5 MB.
        assertEquals(String.format("%.1f KB", 1.0), AppUtils.formatSize(1024));
        assertEquals(String.format("%.1f MB", 1.5), AppUtils.formatSize(1536L * 1024));
    }

    @Test
    public void mimeTypeFromTheExtensionWithAFallbackPerUse() {
        // The uppercase extension JPG still maps, so the lookup ignores case.
        assertEquals("image/jpeg", AppUtils.getMimeType("Photo.JPG", false));
        // Unknown: a wildcard for an intent, the extension for a message.
        assertEquals("*/*", AppUtils.getMimeType("data.qqz", false));
        assertEquals("qqz", AppUtils.getMimeType("data.qqz", true));
        // A name without an extension gives the wildcard even when the message fallback is asked
        // for.
        assertEquals("*/*", AppUtils.getMimeType("README", true));
    }
}
