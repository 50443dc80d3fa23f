/*
 * Checks ErrorCodes.mapErrorCode and toCodeString. Several codes map to one, 101 and 205204 both
 * to 104, and codes with no entry such as 999 and -1 pass through unchanged. Mapping is not
 * idempotent: 124 gives 113, which maps again to 100, and 409 gives 1, which maps to 122.
 * toCodeString returns the mapped code in decimal, 207021 giving "6", and an unlisted code such as
 * 207999 as its own digits.
 */
package com.tuya.sdk.hardware;

import static com.tuya.sdk.hardware.ErrorCodes.mapErrorCode;
import static com.tuya.sdk.hardware.ErrorCodes.toCodeString;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodesTest {
    @Test
    public void mappingIsManyToOnePassesUnlistedAndIsNotIdempotent() {
        assertEquals(104, mapErrorCode(101));
        assertEquals(104, mapErrorCode(205204));
        assertEquals(999, mapErrorCode(999));
        assertEquals(-1, mapErrorCode(-1));
        assertEquals(113, mapErrorCode(124));
        assertEquals(100, mapErrorCode(113));
        assertEquals(1, mapErrorCode(409));
        assertEquals(122, mapErrorCode(1));
        assertEquals("6", toCodeString(207021));
        assertEquals("207999", toCodeString(207999));
    }
}
