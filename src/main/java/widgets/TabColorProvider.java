package widgets;

/**
 * A pager adapter that gives each page's tab a colour.
 */
public interface TabColorProvider {
    int getTabColor(int position);
}
