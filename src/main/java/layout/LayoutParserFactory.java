package layout;

import parsing.LayoutContext;
import parsing.LayoutParser;

/**
 * Factory class that creates {@link LayoutParser}s.
 */
public class LayoutParserFactory implements LayoutParser.Provider {

    /**
     * Creates a {@link LayoutParser} for the given context.
     *
     * @param context the LayoutContext
     * @return a LayoutParser.
     */
    @Override
    public LayoutParser createParser(LayoutContext context) {
        // Parser choice is delegated entirely to LayoutParsers.forContext.
        return LayoutParsers.forContext(context);
    }
}
