/*
 * Profile tile whose title lists the user's role names, visible only to authenticated users. Roles
 * are read once from the UserSession state in the constructor, so the title and tap behaviour
 * reflect the roles at that time. A tap posts the /roles target when roles exist and otherwise
 * calls prepareLogin with an empty callback, bypassing ProfileItem's clickable and login checks.
 */
package profile;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.FragmentActivity;

import usermodel.ListItem;
import usermodel.UserState;

import app.config.SemanticsStrings;
import app.events2.Nav;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.util.ReplaceInfoUtil;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AttendeeService;

import favorite.ui.EmptyBooleanCallback;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class RolesItem extends ProfileItem {

	private final List<String> roleNames;

	public RolesItem(String title) {
		super(title);
		// Replaces the theme tint that ProfileItem's constructor set.
		this.color = Controller.getApplication().getColor(ColorResIds.rolesTile);

		UserState helper = Product.getInstance().getComponent(UserSession.class).getState();
		// Without a session state the list is empty, so the title falls back to the configured
		// default and a tap calls prepareLogin.
		if (helper != null) {
			this.roleNames = helper.getItems().stream().map(ListItem::getName).collect(Collectors.toList());
		} else {
			this.roleNames = Collections.emptyList();
		}
		this.title = buildRoleTitle();
	}

	private void onRolesClick(FragmentActivity activity, View v) {
		if (roleNames.size() > 0) {
			ReplaceInfoUtil.postInfo(getTarget());
		} else {
			var service = AttendeeService.getInstance();
			service.prepareLogin(activity, new EmptyBooleanCallback());
		}
	}

	private String buildRoleTitle() {
		if (roleNames == null || roleNames.size() <= 0) {
			return SemanticsStrings.myProfileRolesTileTitle();
		}

		// Combine all roles into a title list
		StringBuilder sb = new StringBuilder();
		sb.append(roleNames.get(0));
		// Example: roles A, B and C give "A, B, C", and a single role gives just its name.
		for (int i = 1;  i < roleNames.size(); i++) {
			sb.append(", ").append(roleNames.get(i));
		}

		return sb.toString();
	}

	@Override
	public boolean isVisible(Context context) {
		return AttendeeService.getInstance().isAuthenticated();
	}

	@Override
	public int getIconResId() {
		int resId = super.getIconResId();
		// Prefers an icon name set through setIconName when it resolves to a nonzero id, otherwise
		// the fixed roles drawable.
		return resId == 0 ? DrawableResIds.profileRoles : resId;
	}

	@Override
	public OnClickListener getClickListener(FragmentActivity activity) {
		return (v) -> onRolesClick(activity, v);
	}

	@Override
	public Nav getTarget() {
		return Nav.forPath("/roles");
	}

	@Override
	protected String getBackgroundName() {
		return "my_profile_roles_tile_bg_image";
	}
}
