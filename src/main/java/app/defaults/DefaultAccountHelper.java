package app.defaults;

import java.util.ArrayList;
import java.util.List;

import app.items.ListItem;

/**
 * The product's default profile: no extra tiles (a product adds its own by overriding
 * Product.createAccountHelper()).
 */
public class DefaultAccountHelper implements AccountHelper {
    @Override
    public List<ListItem> getProfileItems() {
        return new ArrayList<>();
    }
}
