/*
 * Tests MathUtil's hex digests and HMACs and its lenient number parsing and clamping. Each hash
 * call is checked for a result, an empty string, or a thrown IllegalArgumentException.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathUtilTest {

    @Test
    public void hashGivesHexAndRefusesWeakAlgorithms() throws Exception {
        // The well-known SHA-256 digest of "abc", as 64 lowercase hex digits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", MathUtil.sha256("abc"));
        // Empty input and an unknown algorithm name both give an empty string instead of throwing.
        assertEquals("", MathUtil.hash("", "SHA-256"));
        assertEquals("", MathUtil.hash("abc", "NO-SUCH-ALGORITHM"));
        // MD5 and SHA-1 are refused with IllegalArgumentException, and so is HmacSHA1 below.
        for (String weak : new String[]{"MD5", "SHA-1"}) {
            try {
                MathUtil.hash("abc", weak);
                fail(weak);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            MathUtil.hmacHex("key", "abc", "HmacSHA1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // HMAC-SHA256 gives 32 bytes, which is 64 hex digits.
        assertEquals(64, MathUtil.hmacHex("key", "abc", "HmacSHA256").length());
    }

    @Test
    public void parsingFallsBackOnBadInputAndClampLetsMinWin() {
        // " 5" falls back to 7, so parseInt does not trim, while parseDouble below accepts " 2.5
        // ".
        assertEquals(7, MathUtil.parseInt(" 5", 7));
        assertEquals(5, MathUtil.parseInt("5", 7));
        assertNull(MathUtil.parseLong("x", null));
        assertEquals(Double.valueOf(2.5), MathUtil.parseDouble(" 2.5 ", null));
        // With min 10 above max 3, the result is 10. 9 clamped to 0..3 gives 3.
        assertEquals(10, MathUtil.clamp(5, 10, 3));
        assertEquals(3f, MathUtil.clamp(9f, 0f, 3f), 0f);
    }
}
