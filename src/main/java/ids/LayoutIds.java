package ids;

/**
 * Holds one layout id fixed once in the static block.
 */
public final class LayoutIds {

    public static final int singleId;

    static {
        singleId = 2131558405;

    }
}
