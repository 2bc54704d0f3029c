package app.ui;

/**
 * The view of the side menu drawer: the lists of menu entries, drawn again on request.
 */
public interface MenuView {

    void refresh();
}
