/*
 * Checks the phone-number clean-up helpers. removeCountryCode strips a country code written in
 * bracket, plus or double-zero form, and removeLongNumberPrefix cuts its prefix only from long
 * enough numbers.
 */
package com.cydelix.tangmeeting.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 电话号码的整理：参会人名单按去掉国家码的号码比对，拨号时去掉长途加拨前缀
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void countryCodeIsStrippedInEachWrittenForm() {
        assertEquals("13800000000", Util.removeCountryCode("(86)13800000000"));
        assertEquals("13800000000", Util.removeCountryCode("+86 13800000000"));
        assertEquals("2071234567", Util.removeCountryCode("00442071234567"));
        assertEquals("13800000000", Util.removeCountryCode("13800000000"));
        // A code the helper does not know, as in "+999123", is left in place.
        assertEquals("+999123", Util.removeCountryCode("+999123"));
    }

    @Test
    public void longDistancePrefixIsCutOnlyFromLongNumbers() {
        // Cutting "17951" from the 16-digit number leaves 11 digits; the 8-digit "17951000" is
        // kept whole.
        assertEquals("13800000000", Util.removeLongNumberPrefix("1795113800000000"));
        assertEquals("17951000", Util.removeLongNumberPrefix("17951000"));
        assertEquals("010123456789", Util.removeLongNumberPrefix("010123456789"));
    }
}
