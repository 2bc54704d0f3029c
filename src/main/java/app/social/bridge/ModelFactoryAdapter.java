/*
 * Implements the LayoutParser.Provider hook by handing parser creation for a context to
 * ModelFactory.createParser.
 */
package app.social.bridge;

import app.layout.LayoutContext;
import app.layout.LayoutParser;

public class ModelFactoryAdapter implements LayoutParser.Provider {
    @Override
    public LayoutParser create(LayoutContext context) {
        return ModelFactory.createParser(context);
    }
}
