package app.contracts;

/**
 * The product's hook into navigation; a product overrides Product.createNavigation() to give one.
 */
public interface NavigationHelper {
}
