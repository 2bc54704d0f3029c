package ids;

/**
 * Holds two view ids fixed once in the static block.
 */
public final class ViewIds {

    public static final int firstId;


    public static final int secondId;

    static {
        firstId = 2131361815;
        secondId = 2131361833;

    }
}
