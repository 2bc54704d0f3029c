/*
 * Builds the About screen as a list of rows: a header image, action rows for settings, rating,
 * sharing, feedback, terms, contact and powered-by links, custom link rows, and a block of info
 * text. initList reads a JSON layout from AppConfig and turns each entry's type into a call that
 * appends a row to one ListBuilder. When no entry is recognised, it falls back to the header, the
 * default actions and the info text. Row clicks go to the static helpers, which are public so
 * other screens can send feedback, rate, share or email support without this fragment. The
 * useIcons field is set at the start of initList and read by the row builders after that.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.core.model.AppInfo;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.DebugInfoKt;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovImageView;
import com.selbero.azimov.view.AzimovTextView;

import app.util.AndroidUtils;
import app.util.ViewUtil;
import app.util.ApiSupport;
import app.util.LogUtil;
import app.util.ReplaceInfoUtil;

import app.config.AppConfig;
import app.config.AttendeeObject;

import dialogs.ShareDialogFragment;

import app.res.BoolResIds;
import app.res.DimenIds;
import app.res.DrawableResIds;
import app.res.Settings;
import app.res.StringRes;

import app.events2.Nav;

import game.ActionType;
import game.GameManager;

import termsofservice.TosConfig;

import lists.ListBuilder;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AboutFragment displays information and url link navigation buttons
 */
public class AboutFragment extends BaseListFragment2 {

    /**
     * Whether action rows get an icon. It is assigned from AppConfig in initList before any row is
     * built, so the add*Item methods only see a meaningful value when called from there.
     */
    boolean useIcons;

    /**
     * Opens the powered-by link only when ApiSupport.requireNetwork() passes and the string
     * resource is non-empty; otherwise the click does nothing.
     */
    private void openWebsite() {
        if (ApiSupport.requireNetwork()) {
            String websiteLink = getString(StringRes.powered_by_url);
            if (!TextUtils.isEmpty(websiteLink)) {
                AndroidUtils.openUrl(getActivity(), websiteLink);
            }
        }
    }

    /**
     * The rating event is tracked only after the network check passes, so offline taps are neither
     * opened nor counted. The label passed on is the rate_app string followed by "...".
     */
    public static void rateApp(Activity activity) {
        if (ApiSupport.requireNetwork()) {
            AndroidUtils.rateApp(activity, activity.getString(StringRes.rate_app) + "...");
            GameManager.getInstance().track(ActionType.ABOUT_RATE);
        }
    }


    /**
     * The body is the configured feedback text with placeholders expanded, followed directly by
     * the build debug report for the current AppInfo, with no separator inserted. The expanded
     * feedback subject goes in as the title argument, the send_feedback string as the last
     * argument, and no attachment is passed.
     */
    public static void sendFeedbackEmail(Context context) {
        // Now also append details of the device in a details section
        String supportText = AttendeeObject.getFeedbackMessage();
        supportText = Settings.expandPlaceholders(supportText);
        String title = Settings.expandPlaceholders(AttendeeObject.getFeedbackSubject());

        String message = supportText;
        message += DebugInfoKt.getBuildDebugReport(Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo());

        String[] addresses = {AttendeeObject.getFeedbackEmail()};
        java.io.File attachmentPath = null;

        String subject = context.getString(StringRes.send_feedback);
        AndroidUtils.sendEmail(context, addresses, title, message, attachmentPath, subject);

        GameManager.getInstance().track(ActionType.ABOUT_SEND_FEEDBACK);
    }

    /**
     * The activity must be a FragmentActivity, since it is cast to reach the support fragment
     * manager. The dialog is shown with an empty tag.
     */
    @Deprecated
    public static void showFeedbackDialog(Activity activity) {
        ShareDialogFragment dlg = new ShareDialogFragment();
        dlg.show(((FragmentActivity)activity).getSupportFragmentManager(), "");
    }

    /**
     * Sends a plain-text ACTION_SEND through a system chooser that has no title. The subject is
     * share_subject formatted with the event title.
     */
    public static void shareApp(Activity activity) {

        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        AppInfo appInfo = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo();

        // Generate the message to post
        String nameSlug = appInfo.getEvent().getTitle();
        String title = String.format(activity.getString(StringRes.share_subject), nameSlug);

        String message;
        // Both web fields must be non-null for the web message, which is formatted with the title,
        // URL and slug. With either missing, the app message is formatted with the title and the
        // activity's package name.
        if(appInfo.getWebUrl() != null && appInfo.getWebSlug() != null) {
            // Use proper web links if available
            String webUrl = appInfo.getWebUrl();
            message = String.format(activity.getString(StringRes.share_message_web), nameSlug, webUrl, appInfo.getWebSlug());
        } else {
            String appUrl = activity.getPackageName();

            // Fallback to using an app link if we don't have web details
            message = String.format(Controller.getInstance().getString(StringRes.share_message_app), nameSlug, appUrl);
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        activity.startActivity(Intent.createChooser(shareIntent, null));
    }


    /**
     * Opens through WebLinkOpener with no network check, unlike openWebsite. An empty terms
     * resource leaves the click without effect.
     */
    private void openTermsOfService(Context context) {
        String link = context.getString(StringRes.terms_of_service_url);
        if (!TextUtils.isEmpty(link)) {
            AndroidUtils.WebLinkOpener.forUrl(getActivity(), link).open();
        }
    }


    /**
     * Rows are built directly in initList, so the loader callbacks supply and handle nothing.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Mail goes to the contact_email_address resource. The body is a footer after three blank
     * lines. For example, app code A1 and event code E9 give "----\nApp Code: A1\nEvent Code: E9",
     * and placeholders are then expanded across the whole string.
     */
    public static void emailSupport(Context context) {

        AppInfo appInfo = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo();

        String[] addresses = {context.getString(StringRes.contact_email_address)};
        String title = Settings.expandPlaceholders(AttendeeObject.getSupportSubject());
        String subject = context.getString(StringRes.contact_email_title);
        String message = Settings.expandPlaceholders("\n\n\n----\nApp Code: " + appInfo.getAppCode() + "\nEvent Code: " + appInfo.getEventCode());

        AndroidUtils.sendEmail(context, addresses, title, message, null, subject);

    }

    private void openPrivacyPolicy(Context context) {
        String link = context.getString(StringRes.privacy_policy_url);
        if (!TextUtils.isEmpty(link)) {
            AndroidUtils.openUrl(getActivity(), link);
        }
    }

    /**
     * Appends the default rows in a fixed order: settings, rate, tell a friend, feedback and
     * powered by, each gated by its AppConfig flag. Terms and contact email are added together
     * when the terms-of-service config is enabled. The null titles make each row use its default
     * string.
     */
    private void addDefaultItems(ListBuilder listBuilder) {
        if (AppConfig.isSettingsEnabled()) {
            addSettingsItem(listBuilder, null);
        }
        if (AppConfig.isRateEnabled()) {
            addRateItem(listBuilder, null);
        }
        if (AppConfig.isTellAFriendEnabled()) {
            addTellAFriendItem(listBuilder, null);
        }
        if (AppConfig.isFeedbackEnabled()) {
            addFeedbackItem(listBuilder, null);
        }
        if (AppConfig.isPoweredByEnabled()) {
            addPoweredByItem(listBuilder, null);
        }
        TosConfig tosConfig = new TosConfig();
        if (tosConfig.isEnabled()) {
            addTermsItem(listBuilder, null);
            addContactEmailItem(listBuilder, null);
        }
    }

    /**
     * A null or empty title falls back to the contact_email_title resource; tapping the row starts
     * an email to support.
     */
    private void addContactEmailItem(ListBuilder listBuilder, @Nullable String title) {

        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.contact_email_title);
        }
        ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);
        if (useIcons) {
            builder.setIcon(Theme.getDrawable("ic_contact_data_protection_officer", true));
        }
        builder.setClickListener(this::onEmailClick);
        listBuilder.addRow(builder.build(), true);

    }

    /**
     * Uses the same fallback title as the contact email row, but its click opens the privacy
     * policy URL.
     */
    private void addContactUrlItem(ListBuilder listBuilder, @Nullable String title) {

        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.contact_email_title);
        }
        ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);
        if (useIcons) {
            builder.setIcon(Theme.getDrawable("ic_contact_data_protection_officer", true));
        }
        builder.setClickListener(this::onPrivacyClick);
        listBuilder.addRow(builder.build(), true);

    }

    /**
     * When show_device_id is set, the id string is parsed as a UUID, and the absolute value of its
     * upper 64 bits is shown in decimal through the device_id string, after two newlines. For
     * example, info text "Hello" and upper bits of -42 give "Hello\n\n" followed by device_id
     * formatted with "42".
     */
    private void addInfoText(ListBuilder listBuilder) {
        boolean showDeviceID = getResources().getBoolean(BoolResIds.show_device_id);
        String deviceId = "";
        if (showDeviceID) {
            try {
                String devIDStr = AndroidUtils.getUniqueId(getActivity());
                UUID devUID = UUID.fromString(devIDStr);
                long msb = devUID.getMostSignificantBits();
                long devLong = Math.abs(msb);
                deviceId += "";
                deviceId += "\n\n";
                deviceId += getString(StringRes.device_id, String.valueOf(devLong));
            } catch (java.lang.NullPointerException npe) {
                this.getActivity().finish();
            }
        }

        String text = getInfoText();
        // A null info text leaves only the device id part.
        if (text != null) {
            deviceId = text + deviceId;
        }

        // When both parts are empty no view is added. Otherwise the text is set as HTML with 10dp
        // padding on every side and line spacing taken from the theme dimension.
        if (!TextUtils.isEmpty(deviceId)) {
            AzimovTextView info = new AzimovTextView(getActivity());
            ViewUtil.setHtmlText(deviceId, info);
            info.setLineSpacing(Theme.DimenBuilder.of(getActivity()).setDefaultResource(DimenIds.info_line_spacing).resolveFloat(), 1.0f);
            int padding = AndroidUtils.dpToPx(10);
            info.setPadding(padding, padding, padding, padding);
            listBuilder.addView(info);
        }
    }

    /**
     * Row linking to the powered-by website; its default title is the powered_by string.
     */
    private void addPoweredByItem(ListBuilder listBuilder, @Nullable String title) {

        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.powered_by);
        }


        ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);
        if (useIcons) {
            builder.setIcon(Theme.getDrawable("ic_social_eventbase", true));
        }
        builder.setClickListener(this::onWebsiteClick);
        listBuilder.addRow(builder.build(), true);
    }


    /**
     * Reads the icon flag from AppConfig directly, not from the useIcons field.
     */
    private void addRateItem(ListBuilder listBuilder, @Nullable String title) {


        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.rate_app);
        }

        boolean hasIcon = AppConfig.useAboutIcons();
        ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);
        if (hasIcon) {
            builder.setIcon(Theme.getDrawable("ic_social_rate", true));
        }
        builder.setClickListener(this::onRateClick);
        listBuilder.addRow(builder.build(), true);
    }

    /**
     * Tapping this row composes the feedback email that carries the debug report.
     */
    private void addFeedbackItem(ListBuilder listBuilder, @Nullable String title) {

        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.send_feedback);
        }

        ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);
        if (useIcons) {
            builder.setIcon(Theme.getDrawable("ic_social_feedback", true));
        }
        builder.setClickListener(this::onFeedbackClick);
        listBuilder.addRow(builder.build(), true);
    }

    /**
     * Adds nothing when SettingsFragment reports no settings, even when the layout lists a
     * settings entry. The click handler is static because it only posts navigation.
     */
    private void addSettingsItem(ListBuilder listBuilder, @Nullable String title) {

        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.settings);
        }
        boolean hasAnySetting = SettingsFragment.hasAnySetting(getAppContext());
        if (hasAnySetting) {
            ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);

            if (useIcons) {
                builder.setIconRes(DrawableResIds.ic_settings);
            }
            builder.setClickListener(AboutFragment::onSettingsClick);
            listBuilder.addRow(builder.build(), true);
        }
    }


    /**
     * Tapping this row opens the share chooser built by shareApp.
     */
    private void addTellAFriendItem(ListBuilder listBuilder, @Nullable String title) {

        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.tell_a_friend);
        }
        ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);

        if (useIcons) {
            builder.setIcon(Theme.getDrawable("ic_social_tellafriend", true));
        }
        builder.setClickListener(this::onShareClick);
        listBuilder.addRow(builder.build(), true);
    }


    /**
     * The default title is the view_terms_of_service string; tapping opens the terms URL.
     */
    private void addTermsItem(ListBuilder listBuilder, @Nullable String title) {

        if (TextUtils.isEmpty(title)) {
            title = getAppContext().getString(StringRes.view_terms_of_service);
        }

        ViewUtil.RowBuilder builder = ViewUtil.RowBuilder.create(getActivity(), title);
        if (useIcons) {
            builder.setIcon(Theme.getDrawable("ic_view_terms_of_service", true));
        }
        builder.setClickListener(this::onTermsClick);
        listBuilder.addRow(builder.build(), true);
    }


    private void onEmailClick(View view) {
        emailSupport(getActivity());
    }
    private void onPrivacyClick(View view) {
        openPrivacyPolicy(getActivity());
    }


    private void onWebsiteClick(View view) {
        openWebsite();
    }

    private void onRateClick(View view) {
        rateApp(getActivity());
    }


    private void onFeedbackClick(View item) {
        AboutFragment.sendFeedbackEmail(getActivity());
    }

    /**
     * Settings navigation is posted as a Nav for "/settings" through ReplaceInfoUtil rather than
     * started here, so it needs no fragment instance.
     */
    private static void onSettingsClick(View view) {
        Nav nav = new Nav("/settings");
        ReplaceInfoUtil.postInfo(nav);
    }

    private void onShareClick(View item) {
        AboutFragment.shareApp(getActivity());
    }


    /**
     * A custom link opens only when the network check passes and the url has text.
     */
    private void onLinkClick(String url, View view) {
        if (ApiSupport.requireNetwork()) {
            if (AndroidUtils.hasText(url)) {
                AndroidUtils.WebLinkOpener.forUrl(getActivity(), url).open();
            }
        }
    }

    private void onTermsClick(View view) {
        this.openTermsOfService(getActivity());
    }


    @Override
    protected void initList() {
        ListBuilder listBuilder = new ListBuilder();
        useIcons = AppConfig.useAboutIcons();
        // The default string handed to AppConfig lists the header image, the action list and the
        // info text, in that order.
        String layout = AppConfig.getAboutLayout("[{\"type\":\"info_image\"}, {\"type\":\"action_list\"}, {\"type\":\"info_text\"}]");
        // Set by every recognised entry. If it stays false, the three standard sections are added
        // after the loop, so an empty array, or one with only unknown types, still gives a full
        // screen.
        boolean builderPopulated = false;
        try {
            JSONArray layoutArray = new JSONArray(layout);
            for (int i = 0, size = layoutArray.length(); i < size; i++) {
                JSONObject obj = layoutArray.getJSONObject(i);
                // getString throws when an entry has no type, which jumps to the catch and stops
                // the loop; rows added before it remain. optString gives "" for a missing title,
                // which each add method replaces with its default.
                String type = obj.getString("type");
                String title = obj.optString("title");

                // An unknown type leaves the index at -1, which matches no case below, so the
                // entry is skipped. For example, [{"type":"ratethisapp","title":"Rate
                // us"},{"type":"foo"}] yields one rate row titled "Rate us" and no default
                // sections.
                int typeIndex = -1;
                switch (type) {
                    case "info_image":
                        typeIndex = 0;
                        break;
                    case "settings":
                        typeIndex = 1;
                        break;
                    case "ratethisapp":
                        typeIndex = 2;
                        break;
                    case "tellafriend":
                        typeIndex = 3;
                        break;
                    case "sendfeedback":
                        typeIndex = 4;
                        break;
                    case "view_terms_of_service":
                        typeIndex = 5;
                        break;
                    case "contact_data_protection_officer_email":
                        typeIndex = 6;
                        break;
                    case "contact_data_protection_officer_url":
                        typeIndex = 7;
                        break;
                    case "poweredby":
                        typeIndex = 8;
                        break;
                    case "action_list":
                        typeIndex = 9;
                        break;
                    case "info_text":
                        typeIndex = 10;
                        break;
                    case "custom":
                        typeIndex = 11;
                        break;
                    case "url":
                        typeIndex = 12;
                        break;
                }

                switch (typeIndex) {
                    case 0:
                        builderPopulated = true;
                        addHeaderImage(listBuilder);
                        break;
                    case 1:
                        builderPopulated = true;
                        addSettingsItem(listBuilder, title);
                        break;
                    case 2:
                        builderPopulated = true;
                        addRateItem(listBuilder, title);
                        break;
                    case 3:
                        builderPopulated = true;
                        addTellAFriendItem(listBuilder, title);
                        break;
                    case 4:
                        builderPopulated = true;
                        addFeedbackItem(listBuilder, title);
                        break;
                    case 5:
                        builderPopulated = true;
                        addTermsItem(listBuilder, title);
                        break;
                    case 6:
                        builderPopulated = true;
                        addContactEmailItem(listBuilder, title);
                        break;
                    case 7:
                        builderPopulated = true;
                        addContactUrlItem(listBuilder, title);
                        break;
                    case 8:
                        builderPopulated = true;
                        addPoweredByItem(listBuilder, title);
                        break;
                    case 9:
                        builderPopulated = true;
                        addDefaultItems(listBuilder);
                        break;
                    case 10:
                        builderPopulated = true;
                        addInfoText(listBuilder);
                        break;
                    // Custom and url entries build a link row. The label is "text", else "title";
                    // the target is "url", else "link_url", else "link"; the icon is
                    // "icon_android", else "icon_url", else "picture_url". At each step an empty
                    // value is skipped.
                    case 11:
                    case 12:
                        String uri = obj.optString("text");
                        if (TextUtils.isEmpty(uri)) {
                            uri = obj.optString("title");
                        }

                        String link = obj.optString("url");
                        if (TextUtils.isEmpty(link)) {
                            link = obj.optString("link_url");
                        }

                        if (TextUtils.isEmpty(link)) {
                            link = obj.optString("link");
                        }

                        String iconUrl = obj.optString("icon_android");
                        if (TextUtils.isEmpty(iconUrl)) {
                            iconUrl = obj.optString("icon_url");
                        }

                        if (TextUtils.isEmpty(iconUrl)) {
                            iconUrl = obj.optString("picture_url");
                        }

                        builderPopulated = true;
                        addActionItem(listBuilder, uri, link, iconUrl);
                        break;
                }
            }
        } catch (JSONException e) {
            // Malformed layout JSON is only logged. Sections added before the error are kept, and
            // the fallback below runs only if none were added.
            LogUtil.logDebug("About_Fragment", e.getMessage());
        }

        if (!builderPopulated) {
            addHeaderImage(listBuilder);
            addDefaultItems(listBuilder);
            addInfoText(listBuilder);
        }

        // Set the adapter
        setListContent(listBuilder);

        // A navigation action of "send_feedback" opens the feedback email right after the list is
        // set, using the application context.
        Nav nav = getNavigation();
        if( nav != null) {
            if (TextUtils.equals(nav.getAction(), "send_feedback")) {
                AboutFragment.sendFeedbackEmail(getAppContext());
            }
        }
    }

    /**
     * Subclasses may override this to supply other text; null means only the device id part can
     * appear.
     */
    protected String getInfoText() {
        return AttendeeObject.getInfoText();
    }

    /**
     * The image spans the full width and is scaled to fit inside its bounds, and adjustViewBounds
     * makes its height follow the drawable's aspect ratio. It is added with false as the second
     * addRow argument, unlike the action rows.
     */
    protected void addHeaderImage(ListBuilder listBuilder) {
        // Add a image
        ImageView headerImage = new AzimovImageView(getActivity());
        headerImage.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        headerImage.setImageDrawable(Theme.DrawableBuilder.of(getActivity()).setDefaultResource(DrawableResIds.about_header).build());
        headerImage.setAdjustViewBounds(true);

        listBuilder.addRow(headerImage, false);
    }


    /**
     * The url is captured by the click lambda, so each row opens its own link. Both an image URL
     * and the ic_link resource are set on the row.
     */
    protected void addActionItem(ListBuilder listBuilder, String title, String url, String iconUrl) {
        View view = ViewUtil.RowBuilder.create(getActivity(), title).setImageUrl(iconUrl).setIconRes(DrawableResIds.ic_link).setClickListener((item) -> onLinkClick(url, item)).build();
        listBuilder.addRow(view, true);
    }
}
