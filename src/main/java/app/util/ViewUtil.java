/*
 * Helpers that build and style Android views: list rows, headers, dividers, spacers, placeholders,
 * menu text actions and expandable HTML text. RowBuilder.build passes its settings to buildIconRow
 * or buildIconTitleRow, depending on whether a subtitle is set, and both load the image through
 * ImageUtil when a URL or placeholder exists. Expandable text runs from setupExpandableText into
 * bindExpandableText, which renders through setHtmlTextWithLinks and waits for the first pre-draw
 * to decide whether a show more/less toggle is needed. Colours, sizes and drawables come from
 * Theme builders given a default resource and, in places, a prefix, suffix or key.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.ListTagHandler;
import com.selbero.azimov.view.TitleHeaderView;

import app.social.types.LayoutStyle;

import app.analytics.ObjectEventPayload;

import metrics.MetricsComponent;

import app.config.AppConfig;

import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.DrawableResIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.StringRes;
import app.res.ViewIds;

/**
 * Utilities for common view patterns.
 */
public class ViewUtil {

    public static void setVisibilityIfPresent(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * A tint of 0 leaves the drawable untouched. MULTIPLY multiplies each channel by the tint, so
     * a white drawable takes the tint colour exactly while darker areas stay darker.
     */
    public static void tintDrawable(Drawable drawable, int tintColor) {
        if (tintColor != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));
        }
    }

    /**
     * Add a compact TextView-based menu action.
     */
    public static void addMenuTextItem(Menu menu, String text, View.OnClickListener listener) {
        // The item is drawn as a themed 12 sp text view with 6 dp padding on every side. The
        // listener is attached to that view, so clicks are handled by the view itself, and with a
        // null listener the text has no click handler.
        MenuItem menuItem = menu.add(text);
        TextView textView = new AzimovTextView(Controller.getAppContext(), 1);
        int padding = AndroidUtils.dipToPixels(6);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(12.0f);
        textView.setTextColor(Theme.getColor(Controller.getAppContext(), ColorResIds.menu_action_text));
        textView.setBackgroundResource(0);
        textView.setText(text);
        if (listener != null) textView.setOnClickListener(listener);
        menuItem.setActionView(textView);
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the text in the action bar rather than
        // in the overflow menu.
        menuItem.setShowAsAction(2);
    }

    /**
     * A cache colour hint of 0 is transparent, so no solid colour shows behind rows while
     * scrolling over a custom background. The fading edge length comes from an integer resource,
     * and setDividerHeight takes pixels, so dividers are 1 px.
     */
    public static void styleListView(final Activity ctx, ListView listView, final boolean withBackground) {
        if (withBackground) {
            Drawable background = Theme.DrawableBuilder.of(ctx).setDefaultResource(ColorResIds.event_main_background_normal).build();
            ResourceUtils.setScaledBackground(listView, background, Boolean.TRUE);
        }
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(ctx.getResources().getInteger(IntegerRes.list_fading_edge_length));
        listView.setFastScrollEnabled(true);
        listView.setDividerHeight(1);
    }

    /**
     * Each child is looked up by id and styled only if present, so layouts lacking a card title,
     * title2 or subtitle are fine. The extra item padding applies only while the secondary panel
     * is shown. Colour lookups combine the given prefix and suffix with the default colour
     * resources.
     */
    public static void applyItemStyle(Activity ctx, View view, String colorPrefix, String colorSuffix, int titleColorRes,
            int subtitleColorRes) {
        if (AndroidUtils.isSecondaryPanelShown(ctx)) {
            int horizontalPadding = Theme.DimenBuilder.of(ctx.getApplicationContext()).setDefaultResource(DimenIds.item_padding_horizontal).resolveInt();
            int verticalPadding = Theme.DimenBuilder.of(ctx.getApplicationContext()).setDefaultResource(DimenIds.item_padding_vertical).resolveInt();
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        }

        TextView textView = view.findViewById(ViewIds.card_title);
        if (textView != null) {
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            // The margin comes from an integer resource converted from dp and goes on all four
            // sides. Only LinearLayout and RelativeLayout params are handled, so titles under
            // other parent types keep their margins.
            int margin = AndroidUtils.dipToPixels(Theme.getIntegerResource(IntegerRes.card_title_margin));
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
            }
        }

        TextView titleView = view.findViewById(ViewIds.title2);
        if (titleView != null) {
            // A null from resolveColorOrDefault leaves the title with the colour from its layout.
            Integer titleColor = Theme.ColorBuilder.of(Controller.getAppContext()).setPrefix(colorPrefix).setSuffix(colorSuffix).setDefaultResource(titleColorRes).resolveColorOrDefault();
            if (titleColor != null) {
                titleView.setTextColor(titleColor.intValue());
            }
            int textSize = Theme.getIntegerResource(IntegerRes.card_text_size);
            // Tablets get 6 sp more, so a size of 14 becomes 20.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AndroidUtils.isTablet() ? textSize + 6 : textSize);
        }

        TextView subtitleView = view.findViewById(ViewIds.subtitle);
        if (subtitleView != null) {
            // When subtitles are off, the subtitle is set to GONE and keeps its colour and
            // size.
            if (AppConfig.isShowDetailsHeaderSubtitle()) {
                Integer subtitleColor = Theme.ColorBuilder.of(Controller.getAppContext()).setPrefix(colorPrefix).setSuffix(colorSuffix).setDefaultResource(subtitleColorRes).resolveColorOrDefault();
                if (subtitleColor != null) {
                    subtitleView.setTextColor(subtitleColor.intValue());
                }
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Theme.getIntegerResource(IntegerRes.card_subtitle_text_size));
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The walk starts at the view itself and moves up through each parent that is a View. It
     * returns the first RelativeLayout tagged "bottom_alert_holder". It ends at the root, whose
     * parent is not a View, and returns null there.
     */
    public static RelativeLayout findBottomAlertHolder(View view) {
        if (view == null) {
            return null;
        }

        View parent = view;
        do {
            if (RelativeLayout.class.isInstance(parent) &&
                    "bottom_alert_holder".equals(parent.getTag())) {
                return (RelativeLayout) parent;
            }

            ViewParent parentParent = parent.getParent();
            if (parentParent instanceof View) {
                parent = (View) parentParent;
            } else {
                parent = null;
            }
        } while (parent != null);

        return null;
    }

    public enum PlaceholderType {
        GENERIC,
        EVENT,
        INDEX,
        VENUE,
        ATTENDEE,
        SPEAKER,
        EXHIBITOR,
        DETAILS_EVENT
    }

    /**
     * The title is set as soon as the builder is made, and setSidePadding and setTopMargin act on
     * the header view at once. Start and end text are held and applied only in build(), so they
     * must be set before build is called; both default to empty.
     */
    public static class HeaderBuilder {
        private final TitleHeaderView headerView;
        private String startText = "";
        private String endText = "";

        private HeaderBuilder(Context context, String title) {
            this.headerView = new TitleHeaderView(context);
            this.headerView.setTitle(title);
        }

        public static HeaderBuilder createWithResId(Context context, int titleRes) {
            return new HeaderBuilder(context, context.getString(titleRes));
        }

        public static HeaderBuilder create(Context context, String title) {
            return new HeaderBuilder(context, title);
        }

        public TitleHeaderView build() {
            headerView.applyStyle(startText, endText);
            return headerView;
        }

        public HeaderBuilder setStartText(String text) {
            this.startText = text;
            return this;
        }

        public HeaderBuilder setSidePadding(int sidePadding) {
            this.headerView.setSidePadding(sidePadding);
            return this;
        }

        public HeaderBuilder setEndText(String text) {
            this.endText = text;
            return this;
        }

        public HeaderBuilder setTopMargin(int topMargin) {
            this.headerView.setTopMargin(topMargin);
            return this;
        }
    }

    /**
     * Settings are collected and the layout is chosen in build. No subtitle, or an empty one,
     * gives the single-line icon row. Any other subtitle gives the two-line row. Either path falls
     * back to its default layout when layoutResId is 0. A title or subtitle colour of 0 keeps the
     * layout's colour. Every row gets tag 0 and a visible arrow, since no setter here changes tag
     * or showArrow.
     */
    public static class RowBuilder {
        private final Context context;
        private final String title;
        private View.OnClickListener clickListener;
        private int tag;
        private String subtitle;
        private int subtitleColor;
        private Drawable icon;
        private String imageUrl;
        private int titleColor;
        private boolean showArrow = true;
        private int layoutResId;

        private RowBuilder(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        public static RowBuilder create(Context context, String title) {
            return new RowBuilder(context, title);
        }

        public View build() {
            View view;
            if (TextUtils.isEmpty(subtitle)) {
                if (layoutResId == 0) {
                    layoutResId = LayoutIds.row_title_icon;
                }
                view = buildIconRow(context, imageUrl, icon, title, tag, clickListener, layoutResId, showArrow);
                if (titleColor != 0) {
                    ((TextView) view.findViewById(ViewIds.title)).setTextColor(titleColor);
                }
            } else {
                if (layoutResId == 0) {
                    layoutResId = LayoutIds.row_title_two_line_icon;
                }
                view = buildIconTitleRow(context, imageUrl, icon, title, subtitle, tag, clickListener, layoutResId, showArrow);
                if (titleColor != 0) {
                    ((TextView) view.findViewById(ViewIds.title)).setTextColor(titleColor);
                }
                if (subtitleColor != 0) {
                    ((TextView) view.findViewById(ViewIds.subtitle)).setTextColor(subtitleColor);
                }
            }
            return view;
        }

        public RowBuilder setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public RowBuilder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public RowBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public RowBuilder setSubtitleColor(int subtitleColor) {
            this.subtitleColor = subtitleColor;
            return this;
        }

        /**
         * With a null context the icon keeps its previous value.
         */
        public RowBuilder setIconRes(int iconRes) {
            if (context != null) {
                icon = ContextCompat.getDrawable(context, iconRes);
            }
            return this;
        }

        public RowBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public RowBuilder setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public RowBuilder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }
    }

    /**
     * Delegates with an empty prefix, so only the type decides the theme lookup.
     */
    public static Drawable getPlaceholder(Context context, PlaceholderType type) {
        return getPlaceholderDrawable(context, type, "");
    }

    /**
     * Each type picks a default drawable, and memberName is passed as the prefix in every case.
     * Speakers, exhibitors and venues also add a theme key through addKey. Speakers and exhibitors
     * share the index default image. DETAILS_EVENT has no case of its own, so it falls to the
     * generic image along with GENERIC.
     */
    public static Drawable getPlaceholderDrawable(Context context, PlaceholderType type,
            String memberName) {
        Theme.DrawableBuilder builder;

        switch (type) {
            case EVENT:
                builder = Theme.DrawableBuilder.of(context)
                        .setPrefix(memberName)
                        .setDefaultResource(DrawableResIds.placeholder_activity_image);
                break;

            case INDEX:
                builder = Theme.DrawableBuilder.of(context)
                        .setPrefix(memberName)
                        .setDefaultResource(DrawableResIds.placeholder_index_image);
                break;

            case ATTENDEE:
                builder = Theme.DrawableBuilder.of(context)
                        .setPrefix(memberName)
                        .setDefaultResource(DrawableResIds.placeholder_attendee_image);
                break;

            case SPEAKER:
                builder = Theme.DrawableBuilder.of(context)
                        .setPrefix(memberName)
                        .addKey("placeholder_generic_speaker")
                        .setDefaultResource(DrawableResIds.placeholder_index_image);
                break;

            case EXHIBITOR:
                builder = Theme.DrawableBuilder.of(context)
                        .setPrefix(memberName)
                        .addKey("placeholder_generic_exhibitor")
                        .setDefaultResource(DrawableResIds.placeholder_index_image);
                break;

            case VENUE:
                builder = Theme.DrawableBuilder.of(context)
                        .setPrefix(memberName)
                        .addKey("venue_placeholder_image")
                        .setDefaultResource(DrawableResIds.placeholder_venue_image);
                break;

            case GENERIC:
            default:
                builder = Theme.DrawableBuilder.of(context)
                        .setPrefix(memberName)
                        .setDefaultResource(DrawableResIds.placeholder_generic_image);
                break;
        }

        return builder.build();
    }

    /**
     * The layout is inflated without a parent, so its root's XML layout params are not applied,
     * and the caller must attach the returned view.
     */
    public static View inflateExpandableText(Context context, String text, int numLines) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.expandable_text, null, false);
        setupExpandableText(view, text, numLines);
        return view;
    }

    /**
     * Uses AbsListView.LayoutParams, the type a ListView expects for its header, footer and item
     * views. The height is converted from dp to pixels.
     */
    public static View createSpacerView(Context context, int heightDps) {
        View view = new View(context);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dipToPixels(heightDps)));
        return view;
    }

    /**
     * WIDE and WIDE_XL share one layout, CENTERED has its own, and every other style gets the
     * small layout. Title and subtitle are both coloured from label_title_text_color, with an
     * empty prefix and suffix.
     */
    public static View createLayoutForSize(Activity ctx, LayoutStyle style) {
        View view;

        switch (style) {
            case WIDE_XL:
            case WIDE:
                view = View.inflate(ctx, LayoutIds.row_wide_xl_rounded_rectangle, null);
                break;
            case CENTERED:
                view = View.inflate(ctx, LayoutIds.row_centered_three_line_rounded_rectangle, null);
                break;
            default:
                view = View.inflate(ctx, LayoutIds.row_small_rounded_rectangle, null);
                break;
        }

        int titleColorRes = ColorResIds.label_title_text_color;
        applyItemStyle(ctx, view, "", "", titleColorRes, titleColorRes);
        return view;
    }

    /**
     * Title and subtitle share the event_list_title_color colour.
     */
    @Deprecated
    public static View createTitleRow(Context context, String title, String subtitle) {
        View view = View.inflate(context, LayoutIds.row_title_text_only, null);
        TextView textView = view.findViewById(ViewIds.title);
        int color = Theme.getColor(context, ColorResIds.event_list_title_color);
        textView.setTextColor(color);
        textView.setText(title);
        TextView subtitleView = view.findViewById(ViewIds.subtitle);
        // Only null hides the subtitle; an empty string still leaves it VISIBLE.
        if (subtitle != null) {
            subtitleView.setTextColor(color);
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        return view;
    }

    public static View createDivider(Context context) {
        return createDefaultDivider(context, true);
    }

    /**
     * The divider's layout params are cast to LinearLayout.LayoutParams, so row_divider_new must
     * keep the divider inside a LinearLayout. With addMargins, 4 dp goes above and below only.
     */
    public static View createColoredDivider(Context context, int dividerColour, boolean addMargins) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.row_divider_new, null, false);
        View divider = view.findViewById(ViewIds.divider);
        divider.setBackgroundColor(dividerColour);
        if (addMargins) {
            int margin = AndroidUtils.dipToPixels(4);
            ((LinearLayout.LayoutParams) divider.getLayoutParams()).setMargins(0, margin, 0, margin);
        }
        return view;
    }

    /**
     * The default colour comes from the plain resource via ContextCompat, not from a Theme
     * builder.
     */
    public static View createDefaultDivider(Context context, boolean addMargins) {
        return createColoredDivider(context, ContextCompat.getColor(context, ColorResIds.divider_default), addMargins);
    }

    /**
     * The int tag is stored with setTag, boxed as an Integer. The click listener is set only when
     * non-null.
     */
    private static View buildIconRow(Context context, String imageUrl, Drawable placeholder, String title, int tag,
            View.OnClickListener clickListener, int layoutResId, boolean showArrow) {
        View view = View.inflate(context, layoutResId, null);
        view.setTag(tag);
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }

        TextView textView = view.findViewById(ViewIds.title);
        textView.setText(title);

        ImageView imageView = view.findViewById(ViewIds.image);
        // With neither a URL nor a placeholder the image is GONE. The title is then padded by
        // the image's left padding plus 5 dp, so it keeps its indent.
        if (imageUrl == null && placeholder == null) {
            imageView.setVisibility(View.GONE);
            textView.setPadding(imageView.getPaddingLeft() + AndroidUtils.dpToPx(5),
                    textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.ImageRequest.createFromString(imageView, imageUrl).setPlaceholder(placeholder).load();
        }

        // 0 and 8 are View.VISIBLE and View.GONE.
        view.findViewById(ViewIds.arrow).setVisibility(showArrow ? 0 : 8);
        return view;
    }

    /**
     * Binds the same way as buildIconRow, except that without an image the padding goes on the
     * whole row (10 dp at the sides, 5 dp at the top and bottom) rather than on the title.
     */
    private static View buildIconTitleRow(Context context, String imageUrl, Drawable placeholder, String title,
            String subtitle, int tag, View.OnClickListener clickListener, int layoutResId, boolean showArrow) {
        View view = View.inflate(context, layoutResId, null);
        view.setTag(tag);

        TextView textView = view.findViewById(ViewIds.title);
        textView.setText(title);

        TextView subtitleView = view.findViewById(ViewIds.subtitle);
        subtitleView.setText(subtitle);

        ImageView imageView = view.findViewById(ViewIds.image);
        if (imageUrl == null && placeholder == null) {
            int horizontalPadding = AndroidUtils.dipToPixels(10);
            int verticalPadding = AndroidUtils.dipToPixels(5);
            view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.ImageRequest.createFromString(imageView, imageUrl).setPlaceholder(placeholder).load();
        }

        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }

        view.findViewById(ViewIds.arrow).setVisibility(showArrow ? 0 : 8);
        return view;
    }

    /**
     * Null, empty or at most five characters returns null before any parsing, so "#FFF" or "FFFFF"
     * give null. A missing '#' is added, so "FF0000" becomes "#FF0000" and parses as red. Any
     * exception from parseColor, such as for "#GGGGGG", is logged and returns null.
     */
    public static Integer parseHexColor(String colorValue) {
        if (!(TextUtils.isEmpty(colorValue) || colorValue.length() <= 5)) {
            if (!colorValue.startsWith("#")) {
                colorValue = "#" + colorValue;
            }
            try {
                return Color.parseColor(colorValue);
            } catch (Exception e) {
                LogUtil.logTraceOrError("ViewUtil", "parseHexColor: " + colorValue, e);
            }
        }
        return null;
    }

    public static void setupExpandableText(View view, String text, int maxLines) {
        bindExpandableText(view, text, maxLines, null);
    }

    /**
     * The body view's tag holds the collapsed state: TRUE means collapsed, so the next click
     * expands the text to Integer.MAX_VALUE lines. Each click flips the tag and swaps the arrow
     * icon and label. When a payload is given, each click reports the tag value from before that
     * click through analytics, which is true when the click expands.
     */
    public static void bindExpandableText(final View row, String text, final int maxLines,
            final DataObject payload) {
        final TextView labelView = row.findViewById(ViewIds.label);
        labelView.setText(StringRes.show_more);

        final View toggleRow = row.findViewById(ViewIds.toggle_row);
        final TextView bodyView = row.findViewById(ViewIds.text);
        bodyView.setVisibility(View.VISIBLE);
        bodyView.setMaxLines(maxLines);
        // Every bind starts collapsed, whatever state the row held before.
        bodyView.setTag(Boolean.TRUE);
        bodyView.setBackgroundResource(ColorResIds.transparent_bg);
        // The resolved dimension is added as extra line spacing in pixels, with a multiplier of 1.
        bodyView.setLineSpacing(Theme.DimenBuilder.of(bodyView.getContext()).setDefaultResource(DimenIds.expandable_text_line_spacing).resolveFloat(), 1);
        setHtmlText(text, bodyView);
        final View.OnClickListener toggleListener = new View.OnClickListener() {
            public void onClick(View view) {
                ImageView imageView = toggleRow.findViewById(ViewIds.icon);
                TextView toggleLabel = toggleRow.findViewById(ViewIds.label);
                Boolean isExpanded = (Boolean) bodyView.getTag();
                if (isExpanded) {
                    bodyView.setMaxLines(Integer.MAX_VALUE);
                    imageView.setImageResource(DrawableResIds.ic_arrow_up_gray);
                    toggleLabel.setText(StringRes.show_less);
                } else {
                    bodyView.setMaxLines(maxLines);
                    imageView.setImageResource(DrawableResIds.ic_arrow_down_gray);
                    toggleLabel.setText(StringRes.show_more);
                }
                bodyView.setTag(!isExpanded);
                if (payload != null) {
                    Product.getInstance().getComponent(MetricsComponent.class).getAnalyticsTrackUseCase().track(new ObjectEventPayload(isExpanded, payload));
                }
            }
        };
        // The line count is known only after layout, so the check waits for the first pre-draw and
        // then removes its own listener. Returning true lets that frame draw. Until then the
        // toggle row keeps the visibility it had in the layout.
        final ViewTreeObserver viewTreeObserver = bodyView.getViewTreeObserver();
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // The toggle is only shown once the laid-out text exceeds maxLines.
                    if (bodyView.getLineCount() > maxLines) {
                        toggleRow.setVisibility(View.VISIBLE);
                        ImageView imageView = toggleRow.findViewById(ViewIds.icon);
                        TextView toggleLabel = toggleRow.findViewById(ViewIds.label);
                        imageView.setImageResource(DrawableResIds.ic_arrow_down_gray);
                        toggleLabel.setText(StringRes.show_more);
                        toggleRow.setOnClickListener(toggleListener);
                    } else {
                        toggleRow.setVisibility(View.GONE);
                    }
                    bodyView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    public static void setHtmlText(String htmlText, TextView textView) {
        setHtmlTextWithLinks(htmlText, textView, false);
    }

    /**
     * Only non-empty text containing "<html>", "</p>" or "</a>" is parsed as HTML. Anything else,
     * including null, is set as plain text, so "a <b>b</b>" shows its tags literally.
     */
    public static void setHtmlTextWithLinks(String htmlText, TextView textView, boolean underline) {
        if (TextUtils.isEmpty(htmlText) || !(htmlText.contains("<html>") || htmlText.contains("</p>")
                || htmlText.contains("</a>"))) {
            textView.setText(htmlText);
            return;
        }

        // Tabs become spaces, and right double quotation marks become plain double quotes, before
        // parsing. List tags are handled by ListTagHandler.
        htmlText = htmlText.replaceAll("\t", " ").replaceAll("\u201d", "\"");
        textView.setText(Html.fromHtml(htmlText, 0, null, new ListTagHandler()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // getText is cast to SpannableString so its spans can be replaced in place. Setting the
        // movement method after setText is what makes the TextView keep a spannable copy of the
        // text.
        SpannableString spannableString = (SpannableString) textView.getText();
        // Each URLSpan is replaced by a ClickableUrlSpan over the same range, carrying the URL,
        // the underline choice and the context, with span flags 0.
        for (URLSpan urlSpan : spannableString.getSpans(0, spannableString.length(), URLSpan.class)) {
            int spanStart = spannableString.getSpanStart(urlSpan);
            int spanEnd = spannableString.getSpanEnd(urlSpan);
            spannableString.removeSpan(urlSpan);
            spannableString.setSpan(new ClickableUrlSpan(urlSpan.getURL(), underline,
                    textView.getContext()), spanStart, spanEnd, 0);
        }
    }

    public static void assignUniqueId(View view) {
        // generateViewId returns a fresh id that does not clash with ids generated by the build
        // tools.
        view.setId(View.generateViewId());
    }

    /**
     * Null or empty text hides the view. Otherwise the view is made visible before the text is
     * set, so a view hidden earlier reappears.
     */
    public static void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * A null context leaves the view as it is, neither hidden nor updated. Otherwise it behaves
     * like setTextOrHide on the resolved string.
     */
    public static void setTextResOrHide(TextView textView, int resId, Context context) {
        if (context == null) {
            return;
        }

        String text = context.getString(resId);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    public static int visibleOrGone(boolean condition) {
        return condition ? View.VISIBLE : View.GONE;
    }
}
