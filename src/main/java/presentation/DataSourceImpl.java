package presentation;

import app.multievent.MultiEventStrings;

/**
 * The multi-event texts, from the app's strings.
 */
public class DataSourceImpl implements DataSource {

    private final MultiEventStrings strings;

    public DataSourceImpl(MultiEventStrings strings) {
        this.strings = strings;
    }
}
