package lanbemex;

import com.salesforce.dreamforce.R;

/**
 * View ids of the app's resources (src/main/res), as the generated R holds them.
 */
public final class TelroLinIds {

    public static final int addressText = R.id.addressText;
    public static final int favoriteView = R.id.favoriteView;
    public static final int infoDivider = R.id.infoDivider;
    public static final int infoIcon = R.id.infoIcon;
    public static final int infoLayout = R.id.infoLayout;
    public static final int infoText = R.id.infoText;
    public static final int nameText = R.id.nameText;
    public static final int navDivider = R.id.navDivider;
    public static final int navIcon = R.id.navIcon;
    public static final int navLayout = R.id.navLayout;
    public static final int navText = R.id.navText;
    public static final int phoneText = R.id.phoneText;
    public static final int txtLevel = R.id.txtLevel;
    public static final int upArrow = R.id.upArrow;

    private TelroLinIds() {
    }
}
