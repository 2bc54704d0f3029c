package app.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class containing helpful math functions and hashing
 */
public class MathUtil {

    /**
     * Clamps a float value between two values
     * @param value the value
     * @param min the minimum
     * @param max the maximum
     * @return the calculated value
     */
    public static float clamp(float value, float min, float max) {
        // If min exceeds max, min wins: clamp(5, 10, 3) gives 10. A NaN value passes through as
        // NaN.
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Clamps an int value between two values
     * @param value the value
     * @param min the minimum
     * @param max the maximum
     * @return the calculated value
     */
    public static int clamp(int value, int min, int max) {
        // Same ordering as the float version: min wins when min exceeds max.
        return Math.max(Math.min(value, max), min);
    }

    /**
     * Used to create a hash of a string
     * @param input the input so hash
     * @param algorithm the algorithm to use (e.g. SHA-256; MD5 and SHA-1 are rejected)
     * @return returns a hex string of the hashed string
     */
    public static String hash(String input, String algorithm) {
        // Null or empty input yields "" rather than the digest of zero bytes.
        if (TextUtils.isEmpty(input)) {
            return "";
        }

        // getBytes uses the platform default charset.
        return toHex(digest(input.getBytes(), algorithm));
    }

    /**
     * Digests a byte array
     * @param input byte array to hash
     * @param algo the algorithm
     * @return the digested byte array
     */
    private static byte[] digest(byte[] input, String algo) {
        if ("MD5".equals(algo)) {
            throw new IllegalArgumentException("MD5 is not allowed");
        } else if ("SHA-1".equals(algo)) {
            throw new IllegalArgumentException("SHA-1 is not allowed");
        }
        byte[] result = new byte[0];

        // ensure we have a value to hash
        if (input.length < 1) {
            return result;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance(algo);
                md.reset();
                md.update(input);
                result = md.digest();
            } catch (NoSuchAlgorithmException e) {
                // An unknown algorithm is logged rather than thrown, leaving the empty result, so
                // hash returns "".
                LogUtil.logTraceOrError("MathUtil", algo, e);
            }
        }
        return result;
    }

    /**
     * Converts a byte array to a Hex String
     * @param raw the array of raw bytes
     * @return a hex string of the raw byte array
     */
    private static String toHex(byte[] raw) {
        final byte[] HEX_CHAR_TABLE = {
                (byte)'0', (byte)'1', (byte)'2', (byte)'3',
                (byte)'4', (byte)'5', (byte)'6', (byte)'7',
                (byte)'8', (byte)'9', (byte)'a', (byte)'b',
                (byte)'c', (byte)'d', (byte)'e', (byte)'f'
        };

        // Two hex characters per byte; a 32-byte SHA-256 digest becomes 64 characters.
        byte[] hex = new byte[2 * raw.length];
        int index = 0;

        for (byte b : raw) {
            // Masking to 0..255 keeps negative bytes from indexing below zero; e.g. byte 0xAB
            // gives v = 171, so the high nibble 10 maps to 'a' and the low nibble 11 to 'b'.
            int v = b & 0xFF;
            hex[index++] = HEX_CHAR_TABLE[v >>> 4];
            hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }
        return new String(hex);
    }

    /**
     * Hashes a string using a hmac hash
     * @param key the key to use
     * @param input the string to hash
     * @param algo the algorithm to use (e.g. HmacSHA256; HmacMD5 and HmacSHA1 are rejected)
     * @return returns a hex string of the hashed string
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static String hmacHex(String key, String input, String algo) throws NoSuchAlgorithmException, InvalidKeyException {
        String out = "";

        // Checked before Mac.getInstance, so these names fail even where a provider offers them;
        // matching is exact and case-sensitive.
        if ("HmacMD5".equals(algo)) {
            throw new IllegalArgumentException("HmacMD5 is not allowed");
        } else if ("HmacSHA1".equals(algo)) {
            throw new IllegalArgumentException("HmacSHA1 is not allowed");
        }

        // Unlike hash, an unknown algorithm throws NoSuchAlgorithmException to the caller, and
        // empty input is still digested.
        Mac hmac = Mac.getInstance(algo);
        // An empty key makes SecretKeySpec throw IllegalArgumentException; a null key or input
        // throws NullPointerException.
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), hmac.getAlgorithm());
        hmac.init(secretKey);
        byte[] rawHmac = hmac.doFinal(input.getBytes());
        out = toHex(rawHmac);

        return out;
    }

    /**
     * Attempts to parse a Double from a string
     * @param str the string to convert to a double
     * @param fallback the value to return if parsing fails.
     * @return the converted double or the provided fallback.
     */
    public static Double parseDouble(String str, Double fallback) {
        // Null or unparsable input returns the fallback, which may itself be null.
        Double d = fallback;
        try {
            if (str != null) {
                // Double.parseDouble trims surrounding whitespace and accepts forms such as "NaN"
                // and "Infinity".
                d = Double.parseDouble(str);
            }
        } catch (NumberFormatException ignored) {
        }
        return d;
    }

    /**
     * Attempts to parse a int from a string
     * @param str the string to convert to an int
     * @param fallback the value to return if parsing fails.
     * @return the converted integer or the provided fallback.
     */
    public static int parseInt(String str, int fallback) {
        int d = fallback;
        try {
            if (str != null) {
                // Integer.parseInt does not trim whitespace and rejects values beyond int range,
                // so " 5" or "2147483648" return the fallback.
                d = Integer.parseInt(str);
            }
        } catch (NumberFormatException ignored) {
        }
        return d;
    }

    /**
     * Attempts to parse a Integer from a string
     * @param str the string to convert to an Integer
     * @param fallback the value to return if parsing fails.
     * @return the converted Integer or the provided fallback.
     */
    public static Integer parseInteger(String str, Integer fallback) {
        Integer d = fallback;
        try {
            if (str != null) {
                d = Integer.parseInt(str);
            }
        } catch (NumberFormatException ignored) {
        }
        return d;
    }

    /**
     * Attempts to parse a Long from a string
     * @param str the string to convert to a long
     * @param fallback the value to return if parsing fails.
     * @return the converted long or the provided fallback.
     */
    public static Long parseLong(String str, Long fallback) {
        Long d = fallback;
        try {
            if (str != null) {
                d = Long.parseLong(str);
            }
        } catch (NumberFormatException ignored) {
        }
        return d;
    }

    /**
     * Provides an sha256 string
     * @param password the password to sha2 hash
     * @return returns a sha2 hash of the password
     */
    public static String sha256(String password) {
        return hash(password, "SHA-256");
    }
}
