package maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.model.ModelSetup;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.view.AzimovEditText;

import app.util.ApiSupport;
import app.util.ArrayUtils;

import app.fragments.BaseMapFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import app.config.ShareStrings;

import toast.Analytics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import res.ArrayRes;
import app.res.Settings;
import app.res.StringRes;
import app.config.AppConfig;

/**
 * Static helpers for the dialogs on a user pin: action menu, icon chooser, rename and sharing.
 * PersistentStorage is opened and closed within each operation.
 */
public class PinDialogHelper {


    /**
     * Build share text
     * @param context The context
     * @param marker The marker
     * @return The share text
     */
    private static String buildShareText(Context context, Marker marker){
        String appTitle = ShareStrings.getAppTitle();

        String url = buildShareUrl(marker);

        return context.getResources().getString(StringRes.share_pin_text, appTitle, url);
    }


    /**
     * Build share subject
     * @param context The context
     * @return The share subject
     */
    private static String buildShareSubject(Context context) {
        String eventTitle = context.getResources().getString(StringRes.event_title);
        return context.getResources().getString(StringRes.share_pin_subject, eventTitle);
    }


    /**
     * Build share URL
     * @param marker The marker
     * @return the share url
     */
    private static String buildShareUrl(Marker marker) {
        String urlSlug = AppConfig.getShareBaseUrl();
        LatLng latlng = marker.getPosition();

        String title = marker.getTitle();
        // A slash would add a path segment to the share URL, so slashes become spaces before
        // encoding.
        title = title.replace("/", " ");

        String encodedTitle = " ";

        try {
            // URLEncoder turns spaces into '+'. For example, "Gate A/B" becomes "Gate A B" and
            // then "Gate+A+B".
            encodedTitle = URLEncoder.encode(title, Charset.defaultCharset().displayName());
        } catch (UnsupportedEncodingException e) {
            // falls back to a blank title
        }

        // Layout is <base>app/<event title or empty>/<latlng.f>/<latlng.g>/<title>. The base URL
        // must carry its own trailing slash, since none is added here.
        return urlSlug + "app/" + ModelSetup.getEventTitleOrEmpty() + "/" + latlng.latitude + "/" + latlng.longitude + "/" + encodedTitle;
    }

    /**
     * Replace the marker with one using the chosen icon
     *
     * @param context    The context
     * @param persistent The pin persistent
     * @param pinIcon    The pin icon resource
     * @param markerSink The marker sink
     * @param marker     The marker
     */
    private static void savePin(Context context, long persistent, String pinIcon, GoogleMap markerSink, Marker marker) {
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.open(context);
        persistentStorage.updateUserLocationIcon(persistent, pinIcon);
        persistentStorage.close();

        // The replacement keeps the persistent id and reuses marker.a() and marker.c(), changing
        // only the icon. It reaches markerSink before marker.e() runs on the old marker.
        MarkerOptions pinMarker = buildPinMarker(context, marker.getPosition(), pinIcon, marker.getTitle(), persistent);
        markerSink.addMarker(pinMarker);
        marker.remove();
    }


    /**
     * Get the built pin marker
     *
     * @param context    The context
     * @param position   The position
     * @param icon       The icon
     * @param title      The title
     * @param persistent The persistent ID
     * @return The pin marker
     */
    public static MarkerOptions buildPinMarker(Context context, LatLng position, String icon, String title, long persistent) {
        // For example, persistent 42 and icon "pin_red" give "USER_PIN-42-pin_red". A new icon
        // therefore gives a new id.
        String markerId = buildPinId(persistent, icon);
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .title(title)
                .snippet(markerId)
                .draggable(true);

        // With an empty icon, or no descriptor found, C1 is never called on the options.
        if (!TextUtils.isEmpty(icon)) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(ResourceUtils.getIdentifier("drawable", icon));
            if (descriptor != null) {
                options.icon(descriptor);
            }
        }

        return options;
    }

    /**
     * Get pin labels
     *
     * @param context The context
     * @return The pin labels
     */
    public static String[] getPinLabels(Context context){
        // The resource array is passed as the fallback when Settings has nothing stored under this
        // key.
        return Settings.getStringArray("my_pin_marker_labels", context.getResources().getStringArray(ArrayRes.pin_marker_labels));
    }

    /**
     * Get pin icons
     *
     * @param context The context
     * @return The pin icons
     */
    public static String[] getPinIcons(Context context){
        // Must stay aligned with getPinLabels index for index. onPinChoiceMade turns a label
        // position into the icon at the same position.
        return Settings.getStringArray("my_pin_marker_resources", context.getResources().getStringArray(ArrayRes.pin_marker_resources));
    }


    /**
     * Get share option array
     *
     * @param context The context
     * @return The pin options
     */
    private static String[] getPinOptions(Context context) {
        // Share is listed only when enabled. onShareOptionChosen matches items by text, so the
        // list may shrink without breaking it.
        if (AppConfig.isPinSharingEnabled()) {
            return new String[]{context.getString(StringRes.pin_option_share), context.getString(StringRes.pin_option_edit)};
        } else {
            return new String[]{context.getString(StringRes.pin_option_edit)};
        }
    }

    /**
     * Load the pin name
     *
     * @param context  The context
     * @param longPinId The pin persistent
     * @return The pin name
     */
    private static String loadPinName(Context context, long longPinId) {
        String name = "";

        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.open(context);
        name = persistentStorage.getLocationLabel(longPinId);
        persistentStorage.close();
        return name;
    }

    /**
     * Handle the choice made event
     *
     * @param markerOptions The default marker options
     * @param iconArray     The dialog items
     * @param context       The context
     * @param marker        The marker
     * @param longPinId     The pin persistent
     * @param activity      The activity
     * @param markerSink    The marker sink
     * @param dialog        The dialog
     * @param index         The chosen index
     */
    private static void onPinChoiceMade(String[] markerOptions, String[] iconArray, Context context, Marker marker, long longPinId, Activity activity, GoogleMap markerSink, DialogInterface dialog, int index) {
        // Dialog items are the default options followed by the labels, so an index past the
        // defaults selects an icon. For example, with 2 defaults, index 3 selects icon 1.
        if (index < markerOptions.length) {
            // iconArray holds the dialog items, so this reads the chosen default option. Text
            // other than remove or rename does nothing.
            String choice = iconArray[index];
            if (choice.equals(context.getString(StringRes.pin_option_remove))) {
                removePin(context, marker, longPinId);
            } else if (choice.equals(context.getString(StringRes.pin_option_rename))) {
                showRenamePinDialog(activity, marker, longPinId);
            }
        } else {
            index = index - markerOptions.length;
            String[] iconResArray = getPinIcons(context);

            // Keeps a label with no matching icon from throwing.
            if (index >= 0 && index < iconResArray.length) {
                String chosenIcon = iconResArray[index];
                savePin(context, longPinId, chosenIcon, markerSink, marker);
            }
        }
    }


    /**
     * Handle pin renaming
     *
     * @param edittextSetName The edit text
     * @param context         The context
     * @param marker          The marker
     * @param longPinId       The pin persistent
     * @param dialog          The dialog
     * @param which           The chosen which
     */
    private static void onPinNameEntered(EditText edittextSetName, Context context, Marker marker, long longPinId, DialogInterface dialog, int which) {
        String name = edittextSetName.getText().toString();
        // An empty name leaves the stored label untouched and only sends pin_name_empty through
        // Analytics.
        if (!TextUtils.isEmpty(name)) {
            renamePin(context, marker, longPinId, name);
        } else {
            Analytics.toast().setMessage(StringRes.pin_name_empty).show();
        }
    }


    /**
     * On dialog cancelled callback
     *
     * @param dialog The dialog
     * @param which  The chosen which
     */
    private static void onDialogCancelled(DialogInterface dialog, int which) {
    }


    /**
     * Handle the share option chosen
     * @param markerOptions The marker options
     * @param context The context
     * @param activity The pin activity
     * @param marker The marker
     * @param longPinId the pin persistent id
     * @param markerSink the marker sink
     * @param dialog the Dialog
     * @param index the chosen index
     */
    private static void onShareOptionChosen(String[] markerOptions, Context context, Activity activity, Marker marker, long longPinId, GoogleMap markerSink, DialogInterface dialog, int index) {
        // Matched by text, not position, because the list differs when sharing is disabled.
        if (markerOptions[index].equals(context.getString(StringRes.pin_option_share))) {
            // Sharing starts only when ApiSupport.requireNetwork() returns true.
            if (ApiSupport.requireNetwork()) {
                sharePin(activity, marker);
            }
        } else if (markerOptions[index].equals(context.getString(StringRes.pin_option_edit))) {
            showPinIconChooser(activity, marker, longPinId, markerSink);
        }
    }


    /**
     * Build pin id
     * @param longPinId the pin id
     * @param iconResKey the icon resource
     * @return the pin marker id
     */
    public static String buildPinId(long longPinId, String iconResKey) {
        return BaseMapFragment.MapMarkerTag.MarkerType.USER_PIN.name() + "-" + longPinId + "-" + iconResKey;
    }


    /**
     * Remove the pin
     *
     * @param context    The context
     * @param marker     The marker
     * @param longPinId the pin persistent id
     */
    private static void removePin(Context context, Marker marker, long longPinId) {
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.open(context);
        // The stored location is deleted before marker.e() is called on the marker.
        persistentStorage.deleteUserLocation(longPinId);
        persistentStorage.close();
        marker.remove();
    }


    /**
     * Rename the marker
     * @param context the context
     * @param marker the marker
     * @param longPinId the pin persistent id
     * @param value the new value
     */
    private static void renamePin(Context context, Marker marker, long longPinId, String value) {
        PersistentStorage persistentStorage = new PersistentStorage();
        persistentStorage.open(context);
        // Storage is updated before the marker calls, so loadPinName returns the new label from
        // then on.
        persistentStorage.updateUserLocationLabel(longPinId, value);
        persistentStorage.close();
        marker.setTitle(value);
        marker.hideInfoWindow();
        marker.showInfoWindow();
    }


    /**
     * Share the pin
     * @param activity The activity
     * @param marker The marker to share
     */
    private static void sharePin(Activity activity, Marker marker) {
        String subject = buildShareSubject(activity);
        String text = buildShareText(activity, marker);
        // An implicit ACTION_SEND with type text/plain, carrying subject and text as extras. No
        // chooser is wrapped around it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        activity.startActivity(intent);
    }


    /**
     * Show the pin icon chooser
     * @param activity The activity
     * @param marker The marker
     * @param longPinId The pin persistent
     * @param markerSink The marker sink
     */
    private static void showPinIconChooser(Activity activity, Marker marker, long longPinId, GoogleMap markerSink) {
        // Resources and storage use the application context. The dialog builder takes the
        // activity, since a dialog needs an activity window.
        Context context = activity.getApplicationContext();
        String[] defaultIconArray = context.getResources().getStringArray(ArrayRes.pin_options);
        String[] iconArray = getPinLabels(context);
        String[] markerOptions = defaultIconArray;

        // Labels are appended only when there are at least two. A single label leaves just the
        // defaults.
        if (iconArray.length > 1) {
            markerOptions = ArrayUtils.concat(defaultIconArray, iconArray);
        }

        String name = loadPinName(context, longPinId);

        AlertDialog.Builder markerDialogBuilder = new AlertDialog.Builder(activity);
        markerDialogBuilder.setTitle(name);
        // A final copy lets the lambda capture the list, because markerOptions may be reassigned
        // above.
        final String[] dialogItems = markerOptions;
        markerDialogBuilder.setItems(markerOptions, ((dialog, index)
                -> onPinChoiceMade(defaultIconArray, dialogItems, context, marker, longPinId, activity, markerSink, dialog, index)));

        AlertDialog chooser = markerDialogBuilder.create();
        chooser.show();
    }


    /**
     * Show rename pin dialog
     * @param activity The activity
     * @param marker The marker
     * @param longPinId The pin persistent
     */
    private static void showRenamePinDialog(Activity activity, Marker marker, long longPinId) {
        Context context = activity;
        String oldName = loadPinName(activity, longPinId);
        EditText edittextSetName = new AzimovEditText(activity);
        edittextSetName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Prefilled with the stored name. If that name is empty, confirming only reports
        // pin_name_empty.
        edittextSetName.setText(oldName);
        AlertDialog.Builder nameDialogBuilder = new AlertDialog.Builder(activity)
                .setTitle(StringRes.pin_option_rename)
                .setView(edittextSetName)

                .setPositiveButton(StringRes.dialog_confirm,
                        ((d, which) ->
                                onPinNameEntered(edittextSetName, context, marker, longPinId, d, which)))

                .setNegativeButton(StringRes.dialog_cancel,
                        ((d, which) ->
                                onDialogCancelled(d, which)));

        AlertDialog nameDialog = nameDialogBuilder.create();
        nameDialog.show();
    }


    /**
     * Show the pin menu
     * @param activity The activity
     * @param marker The marker
     * @param longPinId The pin persistent
     * @param markerSink The marker sink
     */
    public static void showPinMenu(Activity activity, Marker marker, long longPinId, GoogleMap markerSink) {
        Context context = activity.getApplicationContext();
        final String[] markerOptions = getPinOptions(context);
        AlertDialog.Builder markerDialogBuilder = new AlertDialog.Builder(activity);
        markerDialogBuilder.setTitle(StringRes.pin_menu_title);
        // markerOptions is final so the lambda reads the same array the dialog shows.
        markerDialogBuilder.setItems(markerOptions, ((dialog, index) ->
                onShareOptionChosen(markerOptions, context, activity, marker, longPinId, markerSink, dialog, index)));

        AlertDialog chooser = markerDialogBuilder.create();
        chooser.show();
    }
}
