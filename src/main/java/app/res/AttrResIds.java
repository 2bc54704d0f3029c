package app.res;

/**
 * Compile-time constants are copied into callers, so changes need those callers rebuilt.
 */
public final class AttrResIds {

    public final static int attr_a = 2130771981;

    public final static int attr_b = 2130771982;

}
