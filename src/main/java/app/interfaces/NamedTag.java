package app.interfaces;

/**
 * A tag with a serial and a display name that a list can select.
 */
public interface NamedTag {

    String getName();

    String getSerial();

    boolean isSelected();

    void setSelected(boolean selected);
}
