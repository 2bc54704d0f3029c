package items;

/**
 * A row of a detail list (DetailAdapter), shown by its title.
 */
public interface ListItem {

    String getTitle();
}
