package deepmapstate;

import deepmapmodel.DetailDataViewModel;

/**
 * What the venue section's indoor map shows: loading (empty), the map, or why there is none.
 */
public class TelroLinState {

    private final boolean empty;
    private final DetailDataViewModel dataModel;
    private final Throwable error;

    public TelroLinState(boolean empty) {
        this(empty, null, null);
    }

    public TelroLinState(boolean empty, DetailDataViewModel dataModel, Throwable error) {
        this.empty = empty;
        this.dataModel = dataModel;
        this.error = error;
    }

    public boolean isEmpty() {
        return empty;
    }

    public DetailDataViewModel dataModel() {
        return dataModel;
    }

    public Throwable error() {
        return error;
    }
}
