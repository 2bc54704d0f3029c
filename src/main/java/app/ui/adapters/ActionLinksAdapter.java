/*
 * Shows action links from a Cursor as list rows and turns taps on rows, banners, tiles and videos
 * into actions such as opening a URL, an HTML page, a PDF download, an email or a navigation
 * event. newView inflates one row layout. bindView resets the reused row, reads an ActionLink at
 * the cursor position and chooses between a banner, a nested ROW layout, a hidden row or an
 * icon-and-title row; FeatureRestrictions can make a row hidden or disabled. ROW and COLUMN links
 * are expanded recursively by createItemView, which queries child links by the parent's serial.
 * The banner, row, tile and video click handlers all call trackAction, which records the serial
 * with GameManager and then lets handleAction dispatch on the action type.
 */
package app.ui.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.ActionLink.ActionType;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.FeatureRestrictions;
import com.selbero.azimov.services.FeatureRestrictions.VisibilityState;
import com.selbero.azimov.view.ResizableImageView;
import com.selbero.azimov.view.VideoView2;

import app.config.SemanticsStrings;
import app.events2.Nav;
import app.fragments.AboutFragment;
import app.fragments.ActionLinksFragment.OnRowClickListener;
import app.product.core.ProductModule;
import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.social.types.LinkMode;
import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.ReplaceInfoUtil;

import game.GameManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import app.navigation.NavigationHost;

import androidx.cursoradapter.widget.CursorAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionLinksAdapter extends CursorAdapter {
    /**
     * Created from the host activity; newView uses it to inflate every row.
     */
    private LayoutInflater inflater;
    private OnRowClickListener listener;
    private boolean hideImages;
    /**
     * Set from AndroidUtils.isTabletLayout and isLandscapeMode for the host's LinkMode, and used
     * only as filters passed to ActionLink.queryByParent when child links are fetched.
     */
    private boolean canEdit, canDelete;
    /**
     * Taken from Controller.getContext() rather than the activity; used for tiles, views built in
     * code, the PDF ProgressDialog, theme lookups and resource lookups.
     */
    private Context context;
    private FragmentActivity activity;

    /**
     * Holds every unread-badge subscription; badgeSubscriptions maps each badge TextView to its
     * current one, so that bindView can remove it when the row view is recycled.
     */
    protected io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    private final HashMap<View, io.reactivex.disposables.Disposable> badgeSubscriptions = new HashMap<>();

    public ActionLinksAdapter(NavigationHost nav, Cursor cursor, boolean hideImages, OnRowClickListener listener) {
        // Passing false turns off CursorAdapter's automatic requery, so the owner must swap or
        // refresh the cursor itself.
        super(nav.getActivity(), cursor, false);
        this.inflater = LayoutInflater.from(nav.getActivity());
        this.context = Controller.getContext();
        this.activity = nav.getActivity();
        this.listener = listener;
        this.hideImages = hideImages;
        LinkMode mode = nav.getLinkMode();
        this.canEdit = AndroidUtils.isTabletLayout(activity, mode);
        this.canDelete = AndroidUtils.isLandscapeMode(activity, mode);
    }

    /**
     * Resolved on each call through the theme, with DimenIds.listMargin as the default resource;
     * tiles, videos and the extra container all share this value.
     */
    private int getMargin() {
        return Theme.DimenBuilder.of(context)
                .setDefaultResource(DimenIds.listMargin)
                .resolveInt();
    }

    /**
     * Builds an image card for a leaf link: an optional fixed aspect ratio, a remote image or a
     * placeholder, the title as text or as a content description, and a click handler unless the
     * link is BLANK.
     */
    private View createTileView(final ActionLink link) {
        View v = View.inflate(context, LayoutIds.imageCardLayout, null);

        ResizableImageView c = v.findViewById(ResourceIds.tileImage);
        // The ratio is fixed only when pictureSize is set; otherwise the image view keeps its own
        // sizing.
        if (!TextUtils.isEmpty(link.pictureSize))
            c.setFixedRatioFromString(link.pictureSize);
        Drawable loading = Theme.DrawableBuilder.of(context)
                .setDefaultResource(DrawableResIds.defaultImage)
                .build();

        // The theme's default image serves both as the loading placeholder and as the final image
        // when there is no URL.
        if (!TextUtils.isEmpty(link.pictureUrl))
            ImageUtil.ImageRequest.createFromString(c, link.pictureUrl).setPlaceholder(loading).load();
        else
            c.setImageDrawable(loading);

        TextView text = v.findViewById(ResourceIds.tileTitle);
        TextView badge = v.findViewById(ResourceIds.title);

        // With no picture the title is drawn as text. With a picture the text is hidden and the
        // title becomes the content description, so screen readers still announce it.
        if (TextUtils.isEmpty(link.pictureUrl)) {
            text.setText(link.title);
            text.setTextColor(Theme.getColor(context, ColorResIds.titleColor));
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
            v.setContentDescription(link.title);
        }

        // Tiles never show a badge; only inbox rows in bindView do.
        badge.setVisibility(View.GONE);

        if (link.actionType != ActionType.BLANK) {
            v.setClickable(true);
            v.setOnClickListener((view) -> onLinkClicked(link, view));
        } else {
            // A BLANK tile loses its foreground and its click listener, so it gives no press
            // feedback and does nothing when tapped.
            if (v instanceof FrameLayout) {
                ((FrameLayout) v).setForeground(null);
            }

            v.setOnClickListener(null);
            v.setClickable(false);
        }

        int margin = getMargin();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Only the left and top edges get the margin; bindView pads the extra container on the
        // right and, for the last row, on the bottom.
        params.setMargins(margin, margin, 0, 0);
        v.setLayoutParams(params);

        return v;
    }

    /**
     * ROW becomes a horizontal LinearLayout and COLUMN a vertical one, each filled with the link's
     * children. HTMLTILE becomes a WebView, and every other type becomes a video or a tile.
     */
    private View createItemView(ActionLink link) {
        View v;
        if (link.actionType == ActionType.ROW || link.actionType == ActionType.COLUMN) {
            v = new LinearLayout(context);
            ((LinearLayout) v).setOrientation(link.actionType == ActionType.ROW ?
                    LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            ViewGroup.LayoutParams params;
            if (link.actionType == ActionType.COLUMN) {
                // A COLUMN gets width 0 and a weight, so columns share the row's width. A
                // digits-only actionValue such as "2" takes twice the space of a sibling with the
                // default weight 1.
                int weight = 1;

                if (!TextUtils.isEmpty(link.actionValue) &&
                        TextUtils.isDigitsOnly(link.actionValue)) {
                    weight = Integer.parseInt(link.actionValue);
                }

                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) params).weight = weight;
            } else {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }

            // child links of a row/column are laid out recursively
            Cursor cursor = ActionLink.queryByParent(context, link.serial, canEdit, canDelete);

            // Each child is built through createItemView, so the recursion continues until it
            // reaches links that are neither ROW nor COLUMN. The cursor is closed once the loop
            // ends.
            while (cursor.moveToNext()) {
                ActionLink rep = new ActionLink(cursor);
                ((LinearLayout) v).addView(createItemView(rep));
            }

            cursor.close();

            v.setLayoutParams(params);
        } else if (link.actionType == ActionType.HTMLTILE) {
            WebView htmlView = new WebView(context);
            // The HTML source is actionValue itself, and the asset base URL makes relative
            // references resolve against the app's bundled assets.
            htmlView.loadDataWithBaseURL("file:///android_asset/",
                    link.actionValue, "text/html", "utf-8", null);
            v = htmlView;
        } else {
            // Any pictureUrl that contains ".mp4" anywhere is treated as a video; every other
            // value gives an image tile.
            if (link.pictureUrl.contains(".mp4")) {
                v = createVideoView(link);
            } else {
                v = createTileView(link);
            }
        }

        return v;
    }

    private View createVideoView(ActionLink link) {
        VideoView2 videoView = new VideoView2(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        videoView.setLayoutParams(params);

        int margin = getMargin();
        // The margins are set on the params object after it is attached, which works because the
        // view holds that same object. Unlike tiles, videos get a margin on all four sides.
        params.setMargins(margin, margin, margin, margin);
        videoView.setVideo(link.pictureUrl);
        videoView.setContentDescription(link.title);
        videoView.setOnClickListener((view) -> onVideoClicked(link, view));

        return videoView;
    }

    private void onBannerClicked(ActionLink link, View view) {
        trackAction(view, link);
    }

    /**
     * Declared to throw Exception so it fits the RxJava Consumer used in bindView. A count of 3
     * shows "3" in the default locale, and 0 hides the badge.
     */
    private static void updateBadge(TextView view, Integer unreadCount) throws Exception {
        if (unreadCount > 0) {
            view.setVisibility(View.VISIBLE);
            view.setText(String.format(Locale.getDefault(), "%d", unreadCount));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Error callback of the unread-count stream; the badge simply disappears.
     */
    private static void hideBadgeOnError(TextView view, Throwable throwable) throws Exception {
        view.setVisibility(View.GONE);
    }

    /**
     * Used for rows whose restriction state is DISABLED. The OK button has no listener, so it only
     * closes the dialog.
     */
    private static void showDisabledDialog(Context context, View view) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(SemanticsStrings.actionLinksDisabledTitle())
                .setMessage(SemanticsStrings.actionLinksDisabledMessage())
                .setPositiveButton(StringRes.okLabel, null)
                .create();
        dialog.show();
    }

    /**
     * Besides running the action, this tells the fragment's row listener about the tap, but only
     * when the secondary panel is shown.
     */
    private void onItemClicked(ActionLink link, View view) {
        trackAction(view, link);
        if (AndroidUtils.isSecondaryPanelShown(activity))
            listener.onRowClick(view);
    }

    private void onLinkClicked(ActionLink link, View view) {
        trackAction(view, link);
    }

    private void onVideoClicked(ActionLink link, View view) {
        trackAction(view, link);
    }

    /**
     * A null file means nothing was downloaded; the dialog is still dismissed and no viewer is
     * opened.
     */
    private void onDownloadFinished(ProgressDialog progressDialog, File dest) {
        progressDialog.dismiss();
        if (dest != null)
            AndroidUtils.openPdfFile(context, dest);
    }

    /**
     * Only the dialog and the file are used from the FileCacher callback. The work is moved to the
     * main thread because it dismisses a dialog and opens a viewer.
     */
    private void onPdfReady(ProgressDialog progressDialog, String url, File dest, String error, boolean wasRemote) {
        AndroidUtils.runOnMainThread(() -> onDownloadFinished(progressDialog, dest));
    }

    /**
     * Reports progress as a percentage on the dialog that openPdf stored in FileCacher's static
     * field, e.g. 512 of 2048 bytes gives 25.
     */
    private static void updateDownloadProgress(long progress, long total) {
        if (FileCacher.progressDialog != null)
            FileCacher.progressDialog.setProgress((int) (progress * 100 / total));
    }

    /**
     * Records the link's serial under ACTION_LINK before running the action, so every tap is
     * tracked even when handleAction finds nothing to do.
     */
    private void trackAction(View view, ActionLink link) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", link.serial);
        GameManager.getInstance().trackWithParams(game.ActionType.ACTION_LINK, params);

        handleAction(view, link);
    }

    private void openSettings() {
        Nav ni = new Nav("/settings");
        ReplaceInfoUtil.postInfo(ni);
    }

    protected void openHtml(String url) {
        AndroidUtils.WebLinkOpener.forTitle(activity, url).open();
    }

    /**
     * The dialog cannot be cancelled, ignores search requests and uses a horizontal bar. It is
     * stored in FileCacher.progressDialog before the download starts, so the static progress
     * callback can reach it.
     */
    protected void openPdf(String url) {
        final ProgressDialog pd = new ProgressDialog(context) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };

        pd.setTitle(StringRes.loadingMessage);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        FileCacher.progressDialog = pd;

        FileCacher.show(context, url, false, null,
                (u, d, e, r) -> onPdfReady(pd, u, d, e, r),
                (p, t) -> updateDownloadProgress(p, t));

    }

    /**
     * Dispatches on actionType. YOUTUBE, WEBSITE, BANNER, HTML and PDF act only when actionValue
     * has text, and types that match no branch, such as ROW, COLUMN, BLANK or HTMLTILE, do
     * nothing.
     */
    protected void handleAction(View view, ActionLink link) {
        if (link.actionType == ActionType.YOUTUBE && AndroidUtils.hasText(link.actionValue)) {
            // YOUTUBE links pass their actionValue to ContentItem.playSound.
            ContentItem.playSound(activity, link.actionValue);
        } else if ((link.actionType == ActionType.WEBSITE ||
                link.actionType == ActionType.BANNER) &&
                AndroidUtils.hasText(link.actionValue)) {
            openUrl(link.actionValue, link.title);

        } else if (link.actionType == ActionType.HTML &&
                AndroidUtils.hasText(link.actionValue)) {
            openHtml(link.actionValue);

        } else if (link.actionType == ActionType.PDF &&
                AndroidUtils.hasText(link.actionValue)) {
            openPdf(link.actionValue);

        } else if (link.actionType == ActionType.ABOUTUS) {
            openAbout();

        } else if (link.actionType == ActionType.SUBGROUP) {
            // Opens the action-link list again with this link's serial as the parent reference, so
            // the new list shows this link's children.
            Nav ni = new Nav("/action_links");
            ni.setParentRef(link.serial);
            ReplaceInfoUtil.postInfo(ni);

        } else if (link.actionType == ActionType.EMAIL) {
            // For EMAIL, actionValue holds JSON with the recipient, subject and body; sendEmail
            // parses it.
            sendEmail(link.actionValue);

        } else if (link.actionType == ActionType.UAINBOX) {
            openRichPush();

        } else if (link.actionType == ActionType.APP_PREFERENCES) {
            openSettings();

        } else if (link.actionType == ActionType.RATE_THIS_APP) {
            AboutFragment.rateApp(activity);

        } else if (link.actionType == ActionType.TELL_A_FRIEND) {
            AboutFragment.showFeedbackDialog(activity);

        } else if (link.actionType == ActionType.SEND_FEEDBACK) {
            AboutFragment.sendFeedbackEmail(activity);
        }
    }

    protected void openRichPush() {
        ReplaceInfoUtil.postInfo(new Nav("/richpush"));
    }

    protected void openUrl(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("/")) {
                url = context.getString(StringRes.schemeName) + "://" + url;
            }

            AndroidUtils.WebLinkOpener.forUrl(activity, url)
                    .setReferrer(title)
                    .open();
        }
    }

    /**
     * The row view may be recycled, so every visibility, padding, listener and badge subscription
     * is reset before the new link is applied.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewGroup extra = view.findViewById(ResourceIds.extraContainer);
        // Row views without the extra container are left as they are.
        if (extra == null) {
            return;
        }

        ViewGroup row = view.findViewById(ResourceIds.rowContent);
        ImageView banner = view.findViewById(ResourceIds.bannerImage);
        View arrow = view.findViewById(ResourceIds.arrow);
        ImageView icon = view.findViewById(ResourceIds.icon);
        TextView text = view.findViewById(ResourceIds.title);
        final TextView badge = view.findViewById(ResourceIds.badge);

        // Removing the old subscription from the CompositeDisposable disposes it, so a stream
        // started for an earlier link cannot write into this row's badge.
        io.reactivex.disposables.Disposable oldBadgeSubscription = badgeSubscriptions.remove(badge);
        if (oldBadgeSubscription != null) {
            subscriptions.remove(oldBadgeSubscription);
        }
        badge.setVisibility(View.GONE);
        extra.removeAllViews();
        extra.setVisibility(View.GONE);

        int margin = getMargin();

        // The right padding is always the margin, and the bottom padding is the margin only on the
        // cursor's last row, which closes off the tiles' left and top margins at the list's edge.
        extra.setPadding(0, 0, margin, cursor.isLast() ? margin : 0);

        row.setVisibility(View.VISIBLE);
        banner.setVisibility(View.GONE);
        arrow.setVisibility(View.VISIBLE);

        final ActionLink link = new ActionLink(cursor);

        // Restrictions are checked only when both accessRestriction and accessEffect have text;
        // otherwise the row stays NORMAL.
        VisibilityState state = VisibilityState.NORMAL;
        if (AndroidUtils.hasText(link.accessRestriction) && AndroidUtils.hasText(link.accessEffect)) {
            state = FeatureRestrictions.getInstance().getVisibility(this.context, link.accessRestriction, link.accessEffect);
        }

        // BANNER and ROW are tested before the HIDDEN state, so restriction states never hide or
        // disable those two types.
        if (link.actionType == ActionType.BANNER) {
            // Only the theme's banner placeholder is shown; no remote image is loaded for banners
            // here.
            Drawable bg = Theme.DrawableBuilder.of(context)
                    .setDefaultResource(DrawableResIds.bannerPlaceholder)
                    .build();
            if (bg != null) {
                banner.setImageDrawable(bg);
                banner.setVisibility(View.VISIBLE);
            }

            text.setVisibility(View.INVISIBLE);
            row.setVisibility(View.GONE);
            icon.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.GONE);

            view.setContentDescription(link.title);
            view.setOnClickListener((v) -> onBannerClicked(link, v));
        } else if (link.actionType == ActionType.ROW) {
            // A ROW drops the row background and shows only the nested layout built by
            // createItemView in the extra container.
            ResourceUtils.setBackground(view, null);
            view.setBackgroundColor(Color.TRANSPARENT);

            extra.setVisibility(View.VISIBLE);
            row.setVisibility(View.GONE);
            view.setContentDescription(link.title);
            arrow.setVisibility(View.GONE);

            View content = createItemView(link);
            extra.addView(content);
        } else if (state == VisibilityState.HIDDEN) {
            // A hidden link keeps its list slot, but its content and arrow are gone and a tap does
            // nothing.
            row.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            view.setOnClickListener(null);
        } else {
            text.setText(link.title);
            text.setVisibility(View.VISIBLE);

            if (!hideImages) {
                icon.setVisibility(View.VISIBLE);
                // The picture_url_android column decides the icon: "blank" hides it, an http URL
                // is loaded remotely with the type icon as placeholder, any other name is looked
                // up as a drawable resource and falls back to the type icon, and an empty value
                // uses the type icon.
                String imgName = cursor.getString(cursor.getColumnIndexOrThrow("picture_url_android"));
                Drawable d = getIconDrawable(context, link);
                if ("blank".equals(imgName)) {
                    icon.setVisibility(View.GONE);
                } else if (AndroidUtils.hasText(imgName)) {
                    if (imgName.startsWith("http")) {
                        ImageUtil.ImageRequest.createFromString(icon, imgName)
                                .setPlaceholder(d).load();
                    } else {
                        Drawable customDrawable = ResourceUtils.getDrawableByName(context, imgName);
                        icon.setImageDrawable(customDrawable != null ? customDrawable : d);
                    }
                } else {
                    icon.setImageDrawable(d);
                }
            } else {
                icon.setVisibility(View.GONE);
            }

            if (link.actionType == ActionType.UAINBOX) {
                // The unread count is fetched on the io scheduler and delivered on the main
                // thread, where updateBadge or hideBadgeOnError sets the badge visibility.
                badge.setVisibility(View.VISIBLE);

                io.reactivex.disposables.Disposable badgeSubscription = Product.getInstance().getComponent(ProductModule.class)
                        .getPresentationModule()
                        .getMessages().getUnreadCount()
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((c) -> updateBadge(badge, c),
                                (e) -> hideBadgeOnError(badge, e));
                subscriptions.add(badgeSubscription);
                badgeSubscriptions.put(badge, badgeSubscription);
            }

            // A DISABLED row still shows normally, but a tap opens the explanation dialog instead
            // of running the action.
            if (state == VisibilityState.DISABLED) {
                view.setOnClickListener((v) -> showDisabledDialog(context, v));
            } else {
                view.setOnClickListener((v) -> onItemClicked(link, v));
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row uses the same layout and is inflated without a parent; bindView then
        // configures it.
        return inflater.inflate(LayoutIds.actionLinkRow, null);
    }

    protected void openAbout() {
        Nav ni = new Nav("/about");
        ReplaceInfoUtil.postInfo(ni);
    }

    /**
     * Expects a JSON object with email, subject and body. A missing key throws after the earlier
     * fields are read, so with email present but subject missing, the email is kept and the
     * subject and body stay empty. The composer opens even when the value is empty or invalid.
     */
    protected void sendEmail(String json) {
        String email = "";
        String subject = "";
        String body = "";

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                email = jsonObject.getString("email");
                subject = jsonObject.getString("subject");
                body = jsonObject.getString("body");

            } catch (JSONException e) {
                LogUtil.logTrace("ActionLinksAdapter", "Unable to parse email json");
            }
        }

        AndroidUtils.sendEmail(context, new String[]{email}, subject, body, null, null);
    }

    /**
     * Takes the first rule that matches, testing the lowercased title and the type in a fixed
     * order. A SUBGROUP titled "About Twitter" gets the twitter icon, because that check comes
     * before "about". Links that match no rule get the default action icon.
     */
    protected Drawable getIconDrawable(Context context, ActionLink link) {
        String title = link.title.toLowerCase();
        int id = DrawableResIds.defaultActionIcon;
        ActionType type = link.actionType;

        if (title.contains("youtube") || type == ActionType.YOUTUBE) {
            id = DrawableResIds.youtubeIcon;

        } else if (title.contains("twitter") || title.contains("tweet")) {
            id = DrawableResIds.twitterIcon;

        } else if (title.contains("about") || type == ActionType.ABOUTUS) {
            id = DrawableResIds.aboutIcon;

        } else if (title.contains("facebook")) {
            id = DrawableResIds.facebookIcon;

        } else if (type == ActionType.EMAIL || type == ActionType.UAINBOX) {
            id = DrawableResIds.emailIcon;

        } else if (type == ActionType.RSS) {
            id = DrawableResIds.rssIcon;

        } else if (type == ActionType.AURASMA) {
            id = DrawableResIds.aurasmaIcon;

        } else if (title.matches("(l|L)inked.*(i|I)n.*")) {
            id = DrawableResIds.linkedinIcon;

        } else if (title.matches("(?i).*Instagram.*")) {
            id = DrawableResIds.instagramIcon;

        } else if (type == ActionType.APP_PREFERENCES) {
            id = DrawableResIds.preferencesIcon;

        } else if (type == ActionType.RATE_THIS_APP) {
            id = DrawableResIds.rateIcon;

        } else if (type == ActionType.TELL_A_FRIEND) {
            id = DrawableResIds.tellFriendIcon;

        } else if (type == ActionType.SEND_FEEDBACK) {
            id = DrawableResIds.feedbackIcon;
        }

        return Theme.DrawableBuilder.of(context).setDefaultResource(id).build();
    }
}
