package fields;

/**
 * A field of a form (the create-account form): its key, type, hints and current value.
 */
public interface Field<T> {

    /**
     * The kinds of input a field takes; each has its own field view.
     */
    enum FieldType {
        text,
        email,
        number,
        password,
        bool
    }

    String getKey();

    FieldType getType();

    String getHint();

    String getConfirmHint();

    int getMaxLength();

    /**
     * The key of the field whose value this one must repeat, or null.
     */
    String getMatchingFieldKey();

    T getValue();

    void setValue(T value);
}
