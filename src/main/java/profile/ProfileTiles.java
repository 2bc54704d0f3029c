package profile;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.items.ListItem;
import app.res.StringRes;

/**
 * The tiles of the My Profile grid: roles, notes, inbox, badge, settings and the configured web
 * profile (CONFIG_my_profile_tile), each only where it is visible for the user.
 */
public final class ProfileTiles {

    private ProfileTiles() {
    }

    public static List<ListItem> create(Context context) {
        List<ListItem> tiles = new ArrayList<>();
        tiles.add(new RolesItem(SemanticsStrings.myProfileRolesTileTitle()));
        tiles.add(new NotesItem(context.getString(StringRes.my_profile_notes_tile_title)));
        tiles.add(new InboxItem(context.getString(StringRes.my_profile_inbox_tile_title)));
        tiles.add(new BarcodeItem(context.getString(StringRes.my_profile_barcode_tile_title), "/barcode_viewer"));
        if (AppConfig.isMyProfileShowSettings()) {
            tiles.add(new SettingsItem(context.getString(StringRes.my_profile_settings_tile_title)));
        }
        String website = AppConfig.myProfileTile();
        if (!TextUtils.isEmpty(website)) {
            tiles.add(new WebsiteItem(context.getString(StringRes.my_profile_website_tile_title), website));
        }
        tiles.removeIf(tile -> !tile.isVisible(context));
        return tiles;
    }
}
