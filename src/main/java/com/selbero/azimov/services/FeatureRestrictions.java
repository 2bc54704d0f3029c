package com.selbero.azimov.services;

import android.content.Context;

import app.config.AppConfig;
import app.core.SyncPrefs;
import app.util.AndroidUtils;
import app.util.LogUtil;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserSession;

import usermodel.ListItem;
import usermodel.UserState;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager to access to restriction info of features
 */
public class FeatureRestrictions {

	/**
	 * The restricted features
	 */
	public static enum RestrictedFeature {
		attendee_list, attendee_messaging_instant, attendee_messaging_email, attendee_stream,
		attendee_polls, custom_p1, custom_p2, custom_p3, custom_p4, custom_p5, custom_p6,
		custom_p7, custom_p8, media_video, action_connections
	}

	/**
	 * The enum type defining the possible visibility states for restricted GUI
	 * widgets
	 */
	public static enum VisibilityState {
		HIDDEN, DISABLED, NORMAL
	};

	// instance
	private static FeatureRestrictions instance;

	/**
	 * Singleton getter
	 */
	public static FeatureRestrictions getInstance() {
		if (instance == null) {
			instance = new FeatureRestrictions();
		}
		return instance;
	}

	protected FeatureRestrictions() {
		// protected constructor
	}

	/**
	 * Get the feature list allowed for this user, based on cms config user
	 * roles. NOTE it initialises to an empty list
	 */
	private List<String> getUserFeatures() {
		final List<String> asList;
		// When the user-roles option is on, role names come from the session and null roles give
		// an empty list. Otherwise the stored permissions are used.
		if (AppConfig.isAccessRestrictionUserRolesEnabled()) {
			final UserState roles = Product.getInstance().getComponent(UserSession.class).getState();
			final List<String> asArray = new LinkedList<String>();
			if (roles != null) {
				for (final ListItem role : roles.getItems()) {
					asArray.add(role.getName());
				}
			}
			asList = asArray;
		} else {
			final List<String> userPerms = SyncPrefs.getUserPermissions();
			asList = userPerms;
		}
		return asList;
	}

	/**
	 * Check this list against the given restrictions
	 */
	private boolean matchesRestrictions(List<String> userFeatures, String restrictions) {

		// Blank restrictions allow everything. Only a non-empty string can deny.
		boolean allowed = true;

		if (AndroidUtils.hasText(restrictions)) {
			try {
				JSONObject restrictionsAsJson = new JSONObject(restrictions);
				allowed = hasMatchingKey(userFeatures, restrictionsAsJson);
			} catch (JSONException e) {
				// not JSON, treat it as a single restriction key
				allowed = userFeatures.contains(restrictions);
			}
		}

		return allowed;
	}

	/**
	 * Match user features
	 */
	private boolean hasMatchingKey(List<String> userFeatures, JSONObject restrictionsAsJson) {
		if (restrictionsAsJson != null) {
			for (Iterator<String> it = restrictionsAsJson.keys(); it.hasNext();) {
				String key = it.next();
				// Any single key with the value 1 that the user holds is enough to match. optInt
				// also reads the string "1" stored by RestrictionBuilder as 1. An empty object
				// never matches.
				if (restrictionsAsJson.optInt(key) == 1 && userFeatures.contains(key)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get the visibility state of the UI widget with the given restrictions and
	 * visibility state
	 * @param restrictions a string containing restrictions
	 * @param visibilityState the visibility state of the UI widget - enabled,
	 *            hidden, or visible
	 * @return Returns the visibility state with respect to this user
	 */
	public VisibilityState getVisibility(Context context, String restrictions,
			String visibilityState) {
		VisibilityState result = VisibilityState.NORMAL;
		// Only a denied user with both strings set is affected. "enabled" gives DISABLED,
		// "visible" or "hidden" gives HIDDEN, and any other value stays NORMAL.
		if (AndroidUtils.hasText(restrictions) && AndroidUtils.hasText(visibilityState)
				&& !isAllowed(context, restrictions)) {
			if (visibilityState.equals("enabled")) {
				result = VisibilityState.DISABLED;
			} else if (visibilityState.equals("visible") || visibilityState.equals("hidden")) {
				result = VisibilityState.HIDDEN;
			}
		}
		return result;
	}

	/**
	 * Check permission to access this user feature
	 */
	public boolean isAllowed(Context context, String restrictions) {
		return matchesRestrictions(getUserFeatures(), restrictions);
	}

	public boolean isFeatureEnabled(RestrictedFeature feature) {
		// This always reads the stored permissions, whatever the user-roles setting that isAllowed
		// follows.
		List<String> userFeatures = SyncPrefs.getUserPermissions();
		return hasMatchingKey(userFeatures, RestrictionBuilder.forFeature(feature).toJson());
	}

	/**
	 * This builds a JSON object containing the restrictions
	 */
	public static class RestrictionBuilder {

		JSONObject json = new JSONObject();

		public static RestrictionBuilder forFeature(RestrictedFeature feature) {
			return new RestrictionBuilder().addFeature(feature);
		}

		public RestrictionBuilder addFeature(RestrictedFeature feature) {
			// Underscores become dots, for example attendee_messaging_email becomes
			// "attendee.messaging.email".
			addKey(feature.toString().replaceAll("_", "."));
			return this;
		}

		public RestrictionBuilder addKey(String key) {
			try {
				// Stored as the string "1", which hasMatchingKey accepts through optInt.
				json.put(key, "1");
			} catch (JSONException e) {
				LogUtil.logDebugOrError("Restriction", "add", e);
			}
			return this;
		}

		public JSONObject toJson() {
			return json;
		}
	}
}
