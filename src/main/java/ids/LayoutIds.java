/*
 * Holds layout resource ids as int constants: one is set from a literal in a static initializer,
 * two are read from a generated R class.
 */
package ids;

public final class LayoutIds {

    public static final int singleId;

    static {
        singleId = 2131558405;

    }
    public static final int match_tile = com.salesforce.dreamforce.R.layout.match_tile;
    public static final int tag_tile = com.salesforce.dreamforce.R.layout.tag_tile;
}
