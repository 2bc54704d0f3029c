/*
 * Immutable wrapper around a single Ranking value.
 */
package game;

public class ValueHolder {

    private final Ranking value;

    public ValueHolder(Ranking value) {
        this.value = value;
    }

    public Ranking getValue() {
        return value;
    }

}
