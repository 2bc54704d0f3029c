package items;

import app.interfaces.ListItem2;

/**
 * A message row of a date-sorted list; it has its own view type in the list.
 */
public interface MessageListItem extends ListItem2 {
}
