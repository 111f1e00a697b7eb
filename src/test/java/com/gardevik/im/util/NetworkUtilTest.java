/*
 * Checks two helpers. getServerIP keeps a dotted address as given and resolves a host name, giving
 * null when it cannot. isReturnXml reads the root's md5 attribute from a reply.
 */
package com.gardevik.im.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server names from the service directory and the md5 of cached replies. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void dottedAddressesAreKeptAndNamesResolved() {
        assertEquals("10.1.2.3", NetworkUtil.getServerIP("10.1.2.3"));
        assertEquals("127.0.0.1", NetworkUtil.getServerIP("localhost"));
        // Names under .invalid are reserved and never resolve, so this exercises the null result.
        assertNull(NetworkUtil.getServerIP("no-such-host.invalid"));
    }

    @Test
    public void md5IsTakenFromTheReplyOrMissing() {
        assertEquals("ab12CD", NetworkUtil.isReturnXml("<root md5=\"ab12CD\"><SoftInfo/></root>"));
        assertNull(NetworkUtil.isReturnXml("<root><SoftInfo/></root>"));
    }
}
