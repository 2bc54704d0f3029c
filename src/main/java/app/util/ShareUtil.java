/*
 * Builds a clickable share row for a DataObject from the layoutShareItem layout, filling the
 * optional header, title, subtitle and icon according to the share style. Title and subtitle are
 * looked up per object type first, then fall back to event-wide strings. Clicking the row runs
 * shareItem, which sends the share for the LinkedIn, email or SMS style and records the action
 * with GameManager.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.MessageTemplate;
import com.selbero.azimov.model.ResourceUtils;

import app.config.SemanticsStrings;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.ViewUtil.HeaderBuilder;

import game.ActionType;
import game.GameManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds share views for data objects, using a {@link ViewUtil.HeaderBuilder}
 * for the optional header.
 */
@Deprecated
public class ShareUtil {

    /**
     * Share item with message adaptor.
     *
     * @param type   to share on
     * @param object to share
     */
    private static void shareItem(DetailsDisplay.Styleable type,
        FragmentActivity activity, DataObject object, Context context, View v) {
        // Only these three styles do anything; for any other style a click has no effect.
        if (type.equals(DetailsDisplay.DisplayStyleType.SHARE_LINKEDIN)) {
            try {
                // The LinkedIn helper is loaded by class name and called through reflection; if
                // the class is absent or the call fails, the error is only logged at debug level.
                Class<?> c = Class.forName("com.pritelor.integration.linkedin.ShareDataObjectHelper");
                Object o = c.newInstance();
                Method method = c.getMethod("share", Activity.class, DataObject.class);
                method.invoke(o, activity, object);
            } catch (IllegalAccessException | InstantiationException | ClassCastException
                | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
                LogUtil.logDebug("ShareUtil", e.getMessage());
            }
            // The share is tracked even when the reflective LinkedIn call failed above.
            GameManager.getInstance().trackWithItem(ActionType.SHARE_LINKEDIN, object);
        } else if (type.equals(DetailsDisplay.DisplayStyleType.SHARE_EMAIL)) {
            // No recipient is given; subject and body each come from a new MessageTemplate built
            // from the same object, and "..." is appended to the chooser title.
            AndroidUtils.sendEmail(context,
                null,
                new MessageTemplate(context, object).getEmailSubject(),
                new MessageTemplate(context, object).getEmailBody(),
                null, context
                    .getString(StringRes.shareChooserTitle)
                    + "...");
            GameManager.getInstance().trackWithItem(ActionType.SHARE_EMAIL, object);
        } else if (type.equals(DetailsDisplay.DisplayStyleType.SHARE_SMS)) {
            // SMS uses the activity, while email uses the application context passed in.
            AndroidUtils.sendSms(activity, null,
                new MessageTemplate(context, object).getSmsBody());
            GameManager.getInstance().trackWithItem(ActionType.SHARE_SMS, object);
        }
    }

    /**
     * Creates a share view for a DataObject; this is currently using the
     * {@link LayoutIds#layoutShareItem} layout
     *
     * @param context     to build view in
     * @param headerTitle the header
     * @param type        type to do share layout for
     * @param target      to share
     * @param padding     side padding size for the row view
     * @param cellBg      optional background for assets cell; if null, none is set
     * @return the view
     */
    public static View createShareView(FragmentActivity context, String headerTitle,
        DetailsDisplay.Styleable type, DataObject target, int padding,
        Drawable cellBg) {
        // Inflated with no parent, so the rows below keep the layout params declared in the layout
        // file.
        View view = View.inflate(context, LayoutIds.layoutShareItem, null);

        View row = view.findViewById(ResourceIds.shareRow);

        if (cellBg != null) {
            ResourceUtils.setBackground(row, cellBg);
        }

        ((LayoutParams) row.getLayoutParams()).setMargins(padding, 0, padding,
            0);

        // The spacer gets the same side margins as the row; both casts require LinearLayout
        // parents in the layout, or they throw ClassCastException.
        LayoutParams params = (LayoutParams) view
            .findViewById(ResourceIds.shareRowSpacer)
            .getLayoutParams();
        params.setMargins(padding, 0, padding, 0);

        LinearLayout layout = (LinearLayout) view
            .findViewById(ResourceIds.headerContainer);

        // add header
        if (!TextUtils.isEmpty(headerTitle)) {
            // A header is added only when a title is given, using the "details_" start text and
            // the row's side padding.
            HeaderBuilder builder = HeaderBuilder.create(context, headerTitle)
                .setStartText("details_")
                .setSidePadding(padding);

            layout.addView(builder.build());
        }

        // setup header view
        TextView titleText = view.findViewById(ResourceIds.shareTitle);
        // The title is looked up by the object's type and the style name; an empty result falls
        // back to detailEventTitle for the style alone.
        String title =
            SemanticsStrings.detailSectionTitle(target.getType(),
                type.toString());
        titleText.setText(TextUtils.isEmpty(title) ? SemanticsStrings
            .detailEventTitle(type.toString()) : title);

        TextView subtitleText = view.findViewById(ResourceIds.shareSubtitle);
        String subTitle =
            SemanticsStrings.detailSectionSubtitle(target.getType(),
                type.toString());

        if (TextUtils.isEmpty(subTitle)) {
            subTitle = SemanticsStrings.detailEventSubtitle(type.toString());
        }

        // When both the typed and the event-wide subtitle are empty, the subtitle view is removed
        // from the layout.
        if (TextUtils.isEmpty(subTitle)) {
            // we are hiding this
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subTitle);
        }

        // Stays 0 for any style other than the three handled below.
        int resId = 0;

        if (type.equals(DetailsDisplay.DisplayStyleType.SHARE_LINKEDIN)) {
            resId = DrawableResIds.iconLinkedin;
        } else if (type.equals(DetailsDisplay.DisplayStyleType.SHARE_EMAIL)) {
            resId = DrawableResIds.iconEmail;
        } else if (type.equals(DetailsDisplay.DisplayStyleType.SHARE_SMS)) {
            resId = DrawableResIds.iconSms;
        }

        ImageView imageView = view.findViewById(ResourceIds.shareIcon);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);

        // The application context is captured once for the click handler, while the activity
        // itself is passed for the LinkedIn and SMS paths.
        Context app = context.getApplicationContext();
        view.setClickable(true);
        view.setOnClickListener(v -> shareItem(type, context, target, app, v));

        return view;
    }
}
