package app.res;

/**
 * Compile-time constant, copied into callers, so a change needs those callers rebuilt.
 */
public final class StyleResIds {

    public final static int style_a = 2130968722;

}
