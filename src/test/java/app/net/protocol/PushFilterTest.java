/*
 * Checks which pushes PushFilter accepts, plus two VersionCodec helpers. A pid starts with its
 * send time in milliseconds on the filter's clock, which is elapsedRealtime plus clockOffset,
 * followed by four digits. shouldHandlePush accepts a pid only while its age is under the given
 * lifetime in seconds, and it remembers accepted pids so repeats are dropped until their records
 * expire. A lifetime of zero or less turns off the age check and leaves repeat detection to the
 * ten newest records.
 */
package app.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import vendor.sdk.client.intercom.data.VersionCodec;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Which pushes PushFilter lets through, and VersionCodec's version rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushFilterTest {

    private PushFilter filter;

    @Before
    public void setUp() {
        filter = new PushFilter();
    }

    /** A pid is its send time in milliseconds followed by four more digits. */
    private String pid(long ageMillis, int suffix) {
        // Using the filter's own clock makes the age exact: pid(9999, 1) with a 10 s lifetime is
        // one millisecond inside the window.
        long now = SystemClock.elapsedRealtime() + filter.clockOffset;
        return (now - ageMillis) + String.format("%04d", suffix);
    }

    @Test
    public void aPushIsHandledOnlyBeforeItsExpiry() {
        assertTrue(filter.shouldHandlePush(pid(9999, 1), 10));
        // Expiry must lie after now: exactly now is too late.
        assertFalse(filter.shouldHandlePush(pid(10000, 2), 10));
        assertFalse(filter.shouldHandlePush(pid(60000, 3), 10));
        // A pid whose time part is not numeric is refused, and only the single accepted push is
        // recorded.
        assertFalse(filter.shouldHandlePush("12ab0001", 10));
        assertEquals(1, filter.pushRecords.size());
    }

    @Test
    public void aRepeatIsDroppedUntilItsRecordExpires() {
        String first = pid(0, 1);
        assertTrue(filter.shouldHandlePush(first, 5));
        assertFalse(filter.shouldHandlePush(first, 5));

        // Advancing the clock 6 s expires the 5 s record, so the new push is accepted and the old
        // record is pruned, leaving one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        assertTrue(filter.shouldHandlePush(pid(0, 2), 5));

        assertEquals(1, filter.pushRecords.size());
        assertEquals(pid(0, 2), filter.pushRecords.get(0).pid);
    }

    @Test
    public void withNoValidTimeAnyAgeIsHandledAndTheTenNewestCatchRepeats() {
        String oldest = pid(86_400_000L, 0);
        assertTrue(filter.shouldHandlePush(oldest, 0));
        for (int i = 1; i < 10; i++) {
            // A lifetime of -1 behaves like 0, so day-old pids are still accepted.
            assertTrue(filter.shouldHandlePush(pid(86_400_000L, i), -1));
        }
        assertFalse(filter.shouldHandlePush(oldest, 0));

        assertTrue(filter.shouldHandlePush(pid(86_400_000L, 10), 0));
        // Eleven are recorded now, so the oldest is trimmed before the repeat check.
        assertTrue(filter.shouldHandlePush(oldest, 0));
    }

    @Test
    public void versionComesFromTheFirstFourHexDigitsOrFromTheLegacyType() {
        assertEquals(0x0306, VersionCodec.parseVersion("0306ABCD"));
        // Twenty-digit strings are read through a legacy type field instead of their first four
        // hex digits, so the same 0306 prefix can yield 0x0304.
        assertEquals(0x0306, VersionCodec.parseVersion("00001004000000000000"));
        assertEquals(0x0304, VersionCodec.parseVersion("03061005000000000000"));
    }

    @Test
    public void encodeLowByteKeepsTheSignExtendedLowestByte() {
        assertEquals(6, VersionCodec.encodeLowByte(0x0306));
        // Only the lowest byte survives, read as a signed byte, so 0xFF becomes -1.
        assertEquals(-1, VersionCodec.encodeLowByte(0x00FF));
        assertEquals(0x7F, VersionCodec.encodeLowByte(0x12345F7F));
    }
}
