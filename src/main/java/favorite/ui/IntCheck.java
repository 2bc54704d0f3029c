package favorite.ui;

/**
 * Method to perform comparison of an integer and return true or false.
 */
public interface IntCheck {
    /**
     * Returns true when the number passes the implementer's test.
     */
    boolean check(int number);
}
