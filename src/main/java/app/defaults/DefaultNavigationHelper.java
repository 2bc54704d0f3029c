package app.defaults;

import app.contracts.NavigationHelper;

/**
 * The product's default navigation hook, which changes nothing.
 */
public class DefaultNavigationHelper implements NavigationHelper {
}
