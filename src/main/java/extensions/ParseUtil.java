package extensions;

/**
 * Reads flags stored as text in the event database.
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /**
     * "1", "true" and "yes" give true, "0", "false" and "no" give false, in any case; anything
     * else, or null, gives defaultValue.
     */
    public static boolean parseBoolean(String value, boolean defaultValue) {
        if (value != null) {
            String text = value.trim();
            if ("1".equals(text) || "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text)) {
                return true;
            }
            if ("0".equals(text) || "false".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }
}
