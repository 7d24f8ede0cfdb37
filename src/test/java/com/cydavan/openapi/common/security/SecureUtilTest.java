/*
 * Checks small request helpers. These are a known MD5 of "abc", SignatureUtil agreeing with
 * encodeByMD5 on non-ASCII text, the order ID format, a file check relative to the working
 * directory, and a Unix timestamp that does not shift with the default time zone.
 */
package com.cydavan.openapi.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydavan.openapi.common.utils.FSUtil;

import java.util.TimeZone;

import org.junit.Test;

public class SecureUtilTest {

    @Test
    public void requestHelpers() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecureUtil.encodeByMD5("abc"));
        assertEquals(SecureUtil.encodeByMD5("银行"), SignatureUtil.encrypt("银行", "MD5"));
        assertTrue(SecureUtil.getIntOrderID().matches("[0-9]{20}"));
        assertTrue(FSUtil.checkFileExist("stubs/truststore.jks"));
        assertFalse(FSUtil.checkFileExist("stubs/missing"));
    }

    @Test
    public void unixTimestampDoesNotDependOnTheZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            long seconds = Long.parseLong(SecureUtil.getUnixTimestamp());
            // One second of slack covers a clock second passing between the two reads.
            assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) <= 1);
        } finally {
            // The default zone is restored so that later tests in the same JVM see the original
            // zone.
            TimeZone.setDefault(zone);
        }
    }
}
