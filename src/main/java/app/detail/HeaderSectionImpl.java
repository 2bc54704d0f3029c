/*
 * Builds the top header of a details screen: an optional image, the title, a subtitle and a
 * colored category badge, laid out by a style read from the section config. inflateView and
 * onRefresh both resolve the style and text alignment and then call buildHeaderView. That method
 * looks up the views for the style, fills texts and colors and starts image loading. On the
 * signed-in attendee's own profile, it also adds an edit-profile wrapper and an upload/feedback
 * overlay. headerImage and secondaryImage are reassigned on each build and are then used by
 * refreshImage, setBitmap and loadImages. The edit button opens either a manual editor or an
 * import-source dialog whose import flow refreshes the header when done.
 */
package app.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.EventTypeCategory;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.ShareType;

import app.util.AndroidUtils;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.events2.Nav;

import app.fragments.FeedbackDialog;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import app.social.types.LayoutStyle;
import app.social.types.SearchScope;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.items.FragmentRefProvider;

/**
 * Header section that displays an image
 */
public class HeaderSectionImpl extends BaseCardSection {

    /**
     * When non-null, loadImages starts no network load, so a bitmap given to setBitmap is kept
     * across rebuilds.
     */
    private Bitmap headerBitmap;
    /**
     * Held weakly; it is the target fragment for the feedback dialog and can be cleared by the
     * time the overlay is tapped.
     */
    private WeakReference<Fragment> fragmentRef;

    /**
     * Zoom icon over the header image; it is made visible only by setupImageClick, and a TITLE
     * build leaves the previous value in place.
     */
    protected ImageView secondaryImage;
    /**
     * Set to null by a TITLE build, so refreshImage may only be called after a build for a style
     * that has an image view.
     */
    protected ImageView headerImage;

    public HeaderSectionImpl(Cursor cursor, FragmentRefProvider fragmentRefProvider, DataObject item) {
        super(cursor, fragmentRefProvider, item);
        this.fragmentRef = fragmentRefProvider.getFragmentRef();
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    public void refreshImage() {
        headerImage.setImageDrawable(getPlaceholder());
    }

    protected String getEditButtonText() {
        return SemanticsStrings.editButton();
    }

    public ViewUtil.PlaceholderType getLayoutType() {
        // Scopes are tested in a fixed order and the first match wins: an item with both EVENT and
        // INDEX scope gets the EVENT placeholder, and one with none of the four gets GENERIC.
        return hasScope(SearchScope.EVENT) ? ViewUtil.PlaceholderType.EVENT :
                hasScope(SearchScope.INDEX) ? ViewUtil.PlaceholderType.INDEX :
                        hasScope(SearchScope.VENUE) ? ViewUtil.PlaceholderType.VENUE :
                                hasScope(SearchScope.ATTENDEE) ? ViewUtil.PlaceholderType.ATTENDEE :
                                        ViewUtil.PlaceholderType.GENERIC;
    }

    protected LayoutStyle parseHeaderType() {
        // Without a config the header uses DEFAULT, and no warning is logged.
        if (config == null) return LayoutStyle.DEFAULT;

        LayoutStyle retValue;

        try {
            // A missing "type" becomes "default". A value such as "wide_xl" maps to WIDE_XL;
            // Locale.US keeps the uppercasing independent of the device language.
            retValue = LayoutStyle.valueOf(config.optString("type", "default").toUpperCase(Locale.US));
        } catch (IllegalArgumentException iae) {
            // An unrecognized type is logged and the header falls back to DEFAULT instead of
            // failing to build.
            LogUtil.logWarningOrError("HeaderSectionImpl",
                    "Unknown HeaderType " + config.optString("type"), iae);
            retValue = LayoutStyle.DEFAULT;
        }

        return retValue;
    }

    protected int resolveAlignment(LayoutStyle layoutStyle) {
        int effectiveAlignment = Gravity.NO_GRAVITY;
        // Because a missing key defaults to "left", any non-null config yields START unless
        // text_alignment holds a value not listed here, such as "justify".
        if (config != null)
            switch (config.optString("text_alignment", "left")) {
                case "centered":
                    effectiveAlignment = Gravity.CENTER_HORIZONTAL;
                    break;
                case "left":
                    effectiveAlignment = Gravity.START;
                    break;
                case "right":
                    effectiveAlignment = Gravity.END;
                    break;
            }

        // Reached only when there is no config or text_alignment is unrecognized; WIDE, WIDE_XL
        // and CENTERED then center the text, and every other style keeps NO_GRAVITY.
        if (layoutStyle != null && effectiveAlignment == Gravity.NO_GRAVITY) {
            // Alignment based on layout style
            switch (layoutStyle) {
                case WIDE:
                case WIDE_XL:
                case CENTERED:
                    effectiveAlignment = Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    effectiveAlignment = Gravity.NO_GRAVITY;
                    break;
            }
        }
        return effectiveAlignment;
    }

    @Override
    protected View inflateView(ViewGroup parent) {
        // parse header type and alignment
        LayoutStyle layoutStyle = parseHeaderType();
        // The view hierarchy differs per style, which is why buildHeaderView looks up different
        // image ids for WIDE, TITLE and the rest.
        View view = ViewUtil.createLayoutForSize(getActivity(), layoutStyle);
        int effectiveAlignment = resolveAlignment(layoutStyle);
        return buildHeaderView(layoutStyle, view, effectiveAlignment);
    }

    /**
     * Sets the header image directly; later image loading is skipped.
     */
    public void setBitmap(Bitmap bitmap) {
        // Stored before the view is touched, so a header built later also shows this bitmap and
        // skips loading.
        headerBitmap = bitmap;
        // The image view is null before the first build or after a TITLE build; the bitmap is
        // still remembered.
        if (headerImage != null) {
            headerImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRefresh() {
        // Resets the item before re-reading its name, subtitle and pictures so the rebuild
        // reflects current data.
        item.reset();
        // Before the first inflate there is nothing to rebuild, and only the parent refresh runs.
        if (rootView != null) {
            LayoutStyle layoutStyle = parseHeaderType();
            int effectiveAlignment = resolveAlignment(layoutStyle);
            // The return value is ignored here, so a wrapper that buildHeaderView creates during a
            // refresh is not attached.
            buildHeaderView(layoutStyle, rootView, effectiveAlignment);
        }
        super.onRefresh();
    }

    @Override
    protected boolean showsBorder() {
        return false;
    }

    protected View buildHeaderView(LayoutStyle layoutStyle, View view, int text_alignment) {
        TextView title;
        TextView subtitle;

        // Each branch reassigns the shared image fields. TITLE hides both image containers and
        // clears headerImage, so loadImages does nothing for that style.
        if (layoutStyle == LayoutStyle.WIDE) {
            headerImage = view.findViewById(ResourceIds.wideHeaderImage);
            secondaryImage = view.findViewById(ResourceIds.wideHeaderZoomIcon);
            title = view.findViewById(ResourceIds.headerTitle);
            subtitle = view.findViewById(ResourceIds.headerSubtitle);
        } else if (layoutStyle == LayoutStyle.TITLE) {
            headerImage = null;
            view.findViewById(ResourceIds.headerImageContainer).setVisibility(View.GONE);
            view.findViewById(ResourceIds.headerImageFrame).setVisibility(View.GONE);
            title = view.findViewById(ResourceIds.headerTitle);
            subtitle = view.findViewById(ResourceIds.headerSubtitle);
        } else {
            headerImage = view.findViewById(ResourceIds.headerImage);
            secondaryImage = view.findViewById(ResourceIds.headerZoomIcon);
            title = view.findViewById(ResourceIds.headerTitle);
            subtitle = view.findViewById(ResourceIds.headerSubtitle);
        }

        // if event, attempt to show the category
        if (hasScope(SearchScope.EVENT)) {
            if (AppConfig.isEnableDetailsHeaderCategoryColor()) {
                EventCategory category = ((Event) item).getCategoryWithColor();
                if (category != null) {
                    String catBg = category.getBackgroundColor();
                    String catText = category.getTextColor();
                    // Both colors must be non-empty strings. Each is then parsed on its own, so a
                    // badge can appear with only one of its custom colors if the other fails to
                    // parse.
                    if (!TextUtils.isEmpty(catBg) && !TextUtils.isEmpty(catText)) {
                        TextView colorView = view.findViewById(ResourceIds.headerCategory);
                        if (colorView != null) {
                            Integer bg = ViewUtil.parseHexColor(catBg);
                            if (bg != null) {
                                colorView.setBackgroundColor(bg);
                            }
                            Integer text = ViewUtil.parseHexColor(catText);
                            if (text != null) {
                                colorView.setTextColor(text);
                            }
                            colorView.setText(category.name());
                            colorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } else if (hasScope(SearchScope.INDEX)) {
            EventTypeCategory catBgAndText = ((EventType) item).getCategoryWithColor(getContext());
            if (catBgAndText != null) {
                String catBg = catBgAndText.getBackgroundColor();
                String catText = catBgAndText.getTextColor();
                if (!TextUtils.isEmpty(catBg) && !TextUtils.isEmpty(catText)) {
                    TextView colorView = view.findViewById(ResourceIds.headerCategory);
                    if (colorView != null) {
                        Integer bg = ViewUtil.parseHexColor(catBg);
                        if (bg != null) {
                            colorView.setBackgroundColor(bg);
                        }
                        Integer text = ViewUtil.parseHexColor(catText);
                        if (text != null) {
                            colorView.setTextColor(text);
                        }
                        colorView.setText(catBgAndText.name());
                        colorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // title alignment
        title.setText(item.name());
        title.setGravity(text_alignment);

        // use the subtitle, otherwise the categories
        String subtitleText = item.getSubtitle();
        // An empty subtitle falls back to the item's category names, but only when the config
        // enables it.
        if (TextUtils.isEmpty(subtitleText)) {
            if (AppConfig.isShowDetailsSubtitleCategories()) {
                subtitleText = item.getCategoryNames();
            }
        }

        if (!TextUtils.isEmpty(subtitleText)) {
            subtitle.setText(subtitleText);
            subtitle.setGravity(text_alignment);
        } else {
            // With neither a subtitle nor categories, the subtitle view is removed from layout
            // instead of showing an empty line.
            subtitle.setVisibility(View.GONE);
        }

        // Only WIDE counts as a large header here, so WIDE_XL does not get the zoom icon.
        loadImages(layoutStyle == LayoutStyle.WIDE);

        // if we have no parent then we were just inflated for the first time so we need to wrap
        // with the edit profile view
        if (view.getParent() == null) {
            view = wrapWithEditHeader(view);
        }

        // isType is checked first because isOwnProfile casts the item to Attendee.
        if (item.isType("attendee") && isOwnProfile()) {
            addAttendeeOverlay(view);
        }

        // Applies the header background and foreground colors last so they also cover any wrapper
        // and overlay added above.
        ViewUtil.applyItemStyle(this.contextRef.get(), view, "", "",
                ColorResIds.headerBackground, ColorResIds.headerForeground);

        return view;
    }

    private boolean addAttendeeOverlay(View view) {

        // skip if not enabled
        String optionsStr = AppConfig.getAttendeeHeaderOptions();
        // Both return values mean nothing was added; the caller ignores them. The overlay needs
        // profile upload to be allowed or header options to be configured.
        if (!(AppConfig.isAttendeeAllowProfileUpload() || !TextUtils.isEmpty(optionsStr)))
            return true;

        // verify authenticated
        if (AttendeeService.getInstance().getAttendee() == null)
            return true;

        // inflate the attendee overlay
        RelativeLayout container = view.findViewById(ResourceIds.headerImageContainer);
        // The tag lets a repeated build find an overlay already in the container and avoid adding
        // a second one.
        String ATTENDEE_OVERLAY_TAG = "HEADER_ATTENDEE_OVERLAY";
        if (container.findViewWithTag(ATTENDEE_OVERLAY_TAG) != null)
            return false;
        View headerButtons = LayoutInflater.from(view.getContext()).inflate(LayoutIds.attendeeHeaderButtons, container, false);
        headerButtons.setTag(ATTENDEE_OVERLAY_TAG);

        // add the button to the view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Spans the container's width and sits on the bottom edge of the header image.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(headerButtons, layoutParams);

        // Tapping anywhere on the overlay opens the feedback dialog.
        headerButtons.setOnClickListener(this::showFeedbackDialog);

        return false;
    }

    /**
     * Optionally wrap the {@link HeaderSectionImpl} and allow editing the profile.
     */
    private View wrapWithEditHeader(View contentView) {
        // All three conditions are required. isType is checked before isOwnProfile because
        // isOwnProfile casts the item to Attendee.
        if (AppConfig.isAttendeesEnableProfileEditing() && item.isType("attendee") && isOwnProfile()) {
            Object currentTag = contentView.getTag();
            String EDIT_PROFILE_TAG = "HEADER_WITH_EDIT_PROFILE";
            // A view already tagged as the wrapper is returned unchanged, which prevents wrapping
            // a wrapper.
            if (!EDIT_PROFILE_TAG.equals(currentTag)) {
                LinearLayout layout = new LinearLayout(contentView.getContext());
                layout.setTag(EDIT_PROFILE_TAG);
                layout.setOrientation(LinearLayout.VERTICAL);

                // Vertical order puts the header content first and the edit button below it.
                layout.addView(contentView);
                addEditProfileButton(layout);
                return layout;
            }
        }

        return contentView;
    }

    private Drawable getPlaceholder() {
        ViewUtil.PlaceholderType placeholderType = getLayoutType();
        // The "details_" prefix selects the details variant of the placeholder drawable for this
        // type.
        return ViewUtil.getPlaceholderDrawable(getContext(), placeholderType, "details_");
    }

    protected void loadImages(boolean isLargeHeader) {
        Drawable placeholder = getPlaceholder();
        if (headerImage != null) {
            // A bitmap set through setBitmap suppresses both URL loads below.
            if (headerBitmap == null) {
                String pictureUrl = item.getPictureUrl();
                // The description value is used as the URL of the large picture here, not as text.
                String descriptionPictureUrl = item.getDescription();

                // Only the large picture gets the fullscreen tap handler; a header showing just
                // pictureUrl is not tappable.
                if (!TextUtils.isEmpty(descriptionPictureUrl)) {
                    setupImageClick(headerImage, secondaryImage, isLargeHeader, placeholder, descriptionPictureUrl);
                }

                if (!TextUtils.isEmpty(descriptionPictureUrl)) {
                    // With blur_picture_big absent or any value but 1, the already cached small
                    // picture is shown while the large one loads; with 1, the type placeholder is
                    // used.
                    if (config.optInt("blur_picture_big", 0) != 1) {
                        // use the cached small picture as placeholder while the big one loads
                        Bitmap cachedPicture = ImageUtil.getCachedBitmap(pictureUrl);
                        if (cachedPicture != null) {
                            placeholder = ImageUtil.toDrawable(getContext(), cachedPicture);
                        }
                    }

                    ImageUtil.ImageRequest.createFromString(headerImage, descriptionPictureUrl)
                            .setPlaceholder(placeholder)
                            .setNoAnimation(true)
                            .load();

                } else {
                    // With no large picture, the small picture loads into the header with the type
                    // placeholder.
                    ImageUtil.ImageRequest.createFromString(headerImage, pictureUrl)
                            .setPlaceholder(placeholder)
                            .setNoAnimation(true)
                            .load();
                }
            }
            // The oval crop is applied whenever the config asks for it, even when the image came
            // from setBitmap.
            if (headerImage instanceof RoundedImageView) {
                if (config.optInt("rounded", 0) == 1) {
                    ((RoundedImageView) headerImage).setOval(true);
                    headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }

        }
    }


    /**
     * Precondition: item is an Attendee. Its version is compared with the signed-in attendee
     * id.
     */
    private boolean isOwnProfile() {
        Attendee attendee = (Attendee) item;
        long currentAttendeeId = AttendeeService.getInstance().getAttendeeId();
        // The profile counts as the user's own when the item's version equals the signed-in
        // attendee id.
        return attendee.getVersion() == currentAttendeeId;
    }

    protected void addEditProfileButton(LinearLayout layout) {
        Button editButton = new AzimovButton(layout.getContext());
        editButton.setText(getEditButtonText());
        editButton.setTextColor(Theme.getColor(getContext(), ColorResIds.editProfileButtonText));
        Drawable background = Theme.DrawableBuilder.of(getContext())
                .setDefaultResource(ColorResIds.editProfileButtonBackground)
                .build();
        ResourceUtils.setBackground(editButton, background);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditProfileClicked();
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 10 dp, converted to pixels, is applied to all four sides of the button.
        int margin = AndroidUtils.dipToPixels(10);
        layoutParams.setMargins(margin, margin, margin, margin);
        layout.addView(editButton, layoutParams);
    }

    private void onEditProfileClicked() {
        // if manual editing is the only import option, go straight to the editor
        String importOptionsString = AppConfig.getProfileImportSources().trim();
        if (importOptionsString.equals(ImportSource.MANUAL.toString().toLowerCase())) {
            openManualEditor();
        } else {
            showImportSourcesDialog(importOptionsString);
        }
    }

    private void openManualEditor() {
        // Opens the item's details in edit mode by posting a navigation request.
        Nav nav = new Nav(item);
        nav.setEditing(true);
        ReplaceInfoUtil.postInfo(nav);
    }

    /**
     * Constant names match the config entries once they are uppercased, and every constant except
     * MANUAL must also name a ShareType constant.
     */
    private enum ImportSource {
        MANUAL,
        LINKEDIN,
    }

    private void showImportSourcesDialog(String importOptionsString) {
        // Entries are not trimmed. For example, "manual,linkedin" gives two entries, while
        // "manual, linkedin" looks up "edit_profile_ linkedin", finds no title and drops the
        // entry.
        String[] importSourceStrings = importOptionsString.split(",");
        List<String> importOptions = new ArrayList<>();
        final List<ImportSource> importSources = new ArrayList<>();
        for (String sourceString : importSourceStrings) {
            String importTitle = ResourceUtils.getStringByName("edit_profile_" + sourceString);
            if (importTitle == null) {
                continue;
            }
            try {
                importSources.add(ImportSource.valueOf(sourceString.toUpperCase(Locale.US)));
                // Added only after the enum parse succeeds, so the title list and the source list
                // stay the same length and share indexes.
                importOptions.add(importTitle);
            } catch (IllegalArgumentException illegalArgumentException) {
                LogUtil.logDebug("HeaderSectionImpl", "Unknown profile import source: " + sourceString);
            }
        }


        final Activity activity = getActivity();
        if (activity != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(SemanticsStrings.editProfileDialogTitle())
                    .setItems(importOptions.toArray(new CharSequence[0]), (dialog, which) ->
                            onImportSourceSelected(importSources, activity, dialog, which))
                    .create();
            alertDialog.show();
        }
    }

    private void onImportSourceSelected(List<ImportSource> importSources, Activity activity, DialogInterface dialog, int which) {
        // which is the tapped row index, and it indexes the source list built in parallel with the
        // titles.
        if (importSources.get(which) == ImportSource.MANUAL) {
            openManualEditor();
        } else {
            // The import source is turned into a ShareType by name, so LINKEDIN must exist in both
            // enums or valueOf throws.
            ShareType shareType = ShareType.valueOf(importSources.get(which).name());
            AttendeeService.getInstance().onAuthFlowCancelled(activity, shareType, this::onImportDone);
        }
    }

    private void onImportDone(Boolean success) {
        // Refreshes the header whether or not the import succeeded, and posts the refresh to the
        // main thread because it rebuilds views.
        AndroidUtils.runOnMainThread(this::onRefresh);
    }

    private void showFeedbackDialog(View v) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            FeedbackDialog dialog = new FeedbackDialog();
            // Set the parent fragment
            dialog.setTargetFragment(fragmentRef.get(), 63);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    private void setupImageClick(ImageView imageView, ImageView secondaryImage, boolean showSecondImage, Drawable placeholder, String descriptionAndPictureUrl) {
        // The zoom icon appears only for a large header that has the icon view and only when the
        // config flag is on.
        if (showSecondImage && secondaryImage != null && AppConfig.isDetailsHeaderPictureZoomIcEnable()) {
            secondaryImage.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Uses a full-screen, black, untitled dialog so the picture fills the display.
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

                        @Override
                        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                            // read out text when the dialog window opens
                            if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                                // Returning true after adding the text replaces the default window
                                // announcement with this string.
                                event.getText().add(appContext.getString(StringRes.fullscreenImageAnnouncement));
                                return true;
                            }
                            return super.dispatchPopulateAccessibilityEvent(event);
                        }
                    };
                    // The fullscreen view loads the same URL with the same placeholder that the
                    // header used.
                    ImageView image = new AzimovImageView(HeaderSectionImpl.this.getContext());
                    ImageUtil.ImageRequest.createFromString(image, descriptionAndPictureUrl)
                            .setPlaceholder(placeholder).load();
                    image.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // Tapping anywhere on the picture closes the dialog, since it fills the
                    // window.
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    image.setContentDescription(appContext.getString(StringRes.fullscreenImageCloseDescription));
                    dialog.setContentView(image);
                    dialog.show();
                }
            }
        });
        // Gives the tappable header image a spoken description.
        imageView.setContentDescription(Controller.getAppContext().getString(StringRes.headerImageDescription));
    }
}
