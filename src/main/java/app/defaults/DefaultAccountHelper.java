package app.defaults;

import java.util.ArrayList;
import java.util.List;

import app.items.ListItem;

import com.selbero.azimov.Controller;

import profile.ProfileTiles;

/**
 * The product's default profile: the My Profile tiles that the user may see (a product changes
 * them by overriding Product.createAccountHelper()).
 */
public class DefaultAccountHelper implements AccountHelper {
    @Override
    public List<ListItem> getProfileItems() {
        return ProfileTiles.create(Controller.getContext());
    }
}
