/*
 * Checks the block bounds and host count of LanAddressRange for several prefix lengths.
 */
package com.cyrevo.dailyvr;

import com.cyrevo.dailyvr.network.IpUtils;
import com.cyrevo.dailyvr.network.LanAddressRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LanAddressRangeTest {

    /** First address, the address after the last, and the host count of the address's block. */
    private static String bounds(String address, int prefix) throws Exception {
        LanAddressRange range = new LanAddressRange(InetAddress.getByName(address), prefix);
        // Start and end are ints converted back through IpUtils; end is the address after the
        // last, so it is exclusive.
        return IpUtils.intToInetAddress(range.getStartAddress()).getHostAddress() + " "
                + IpUtils.intToInetAddress(range.getEndAddress()).getHostAddress() + " " + range.getHostCount();
    }

    @Test
    public void rangeCoversTheWholeBlockOfThePrefix() throws Exception {
        assertEquals("127.0.0.0 127.0.0.4 4", bounds("127.0.0.1", 30));
        assertEquals("192.168.1.0 192.168.2.0 256", bounds("192.168.1.77", 24));
        assertEquals("10.0.0.0 10.1.0.0 65536", bounds("10.0.200.9", 16));
        // A /32 covers only the address itself: one host.
        assertEquals("192.168.1.77 192.168.1.78 1", bounds("192.168.1.77", 32));
    }
}
