/*
 * Checks DeviceIdUtil.normalizeId on null, empty, short, in-range and overlong ids.
 */
package com.cyrevo.dailyvr;

import com.cyrevo.dailyvr.util.DeviceIdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilTest {

    @Test
    public void idsArePaddedOrCutAndMaskedOutsideFifteenToThirtyTwo() {
        assertNull(DeviceIdUtil.normalizeId(null));
        assertNull(DeviceIdUtil.normalizeId(""));
        // Short ids are left-padded with zeros to 15 characters: abc123 (6) gains 9 zeros.
        assertEquals("000000000abc123", DeviceIdUtil.normalizeId("abc123"));
        // Outside 15 to 32 characters, non-hex characters become 0: xY01 pads to 00000000000xY01,
        // then x and Y turn to 0.
        assertEquals("000000000000001", DeviceIdUtil.normalizeId("xY01"));
        assertEquals("8af5c1d2e3b40967", DeviceIdUtil.normalizeId("8af5c1d2e3b40967"));
        // At 15 characters the id is kept as is, even with non-hex characters.
        assertEquals("zzzzzzzzzzzzzzz", DeviceIdUtil.normalizeId("zzzzzzzzzzzzzzz"));
        // The 35-character id is cut to its first 32, and ghijklmnop turns to zeros.
        assertEquals("0123456789abcdef0000000000abcdef",
                DeviceIdUtil.normalizeId("0123456789abcdefghijklmnopabcdefXYZ"));
    }
}
