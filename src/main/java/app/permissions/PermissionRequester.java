/*
 * Asks for a fixed list of Android runtime permissions, checks their current state, and tells the
 * user about denials. requestRx goes through RxPermissions and may first show a rationale dialog.
 * requestWithRationale may show an AlertDialog and then calls Fragment.requestPermissions, so
 * results come back to the fragment. The methods that take a result array assume it lines up by
 * index with the permissions array given at construction. Denied permissions are turned into group
 * labels, joined into one plural message and shown with an action that opens the app's settings
 * page.
 */
package app.permissions;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import app.util.LogUtil;

import toast.Analytics;
import toast.ToastBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.res.PluralRes;
import app.res.StringRes;

public class PermissionRequester {

  /**
   * ALL_GRANTED means every checked permission was granted. PARTIAL_GRANTED means the granted set
   * equals the required set exactly. Anything else gives DENIED.
   */
  public enum PermissionResult {
    ALL_GRANTED,
    PARTIAL_GRANTED,
    DENIED
  }

  /**
   * Order matters here: result arrays are read by index against this array. The varargs
   * constructor stores the array it gets without copying it.
   */
  private final String[] permissions;

  /**
   * Java picks this overload over the varargs one when the call passes a single String.
   */
  public PermissionRequester(String permission) {
    this.permissions = new String[]{permission};
  }

  public PermissionRequester(String... permission) {
    this.permissions = permission;
  }

  /**
   * If a rationale is due, a dialog is shown; Cancel or back emits false and the filter drops it.
   * The stream then completes with no value and no request is made. Otherwise the request runs,
   * and a false result shows the denied message before the Boolean reaches the subscriber.
   */
  public Observable<Boolean> requestRx(final Activity activity, final String message) {
    final com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(activity);

    return rxPermissions
            .shouldShowRequestPermissionRationale(activity, permissions)
            .flatMap(permissionGranted -> {
              // This value comes from shouldShowRequestPermissionRationale: it says whether a
              // rationale is due, not whether anything was granted.
              if (permissionGranted) {
                return rationaleObservable(activity, message);
              } else {
                return Observable.just(true);
              }
            })
            .filter(wantsRequest -> wantsRequest)
            .flatMap(wantsRequest -> rxPermissions
                    .request(permissions))
            .map(permissionGranted -> {
              if (!permissionGranted) {
                // The combined result does not say which permission failed, so labels are built
                // for every requested permission, not only the denied ones.
                showDeniedMessage(activity, deniedMessages(Controller.getAppContext(), Arrays.asList(permissions)));
              }
              return permissionGranted;
            });

  }

  public void requestWithMessageRes(int messageRes, Fragment fragment, int requestCode) {
    // The message is read with the application context before the fragment is used at all.
    requestWithRationale(Controller.getAppContext().getString(messageRes), fragment, requestCode);
  }

  public void requestWithRationale(String rationale, Fragment fragment, int requestCode) {
    // The flag starts true and is ANDed, so the rationale shows only if every permission wants
    // one. Example: CAMERA true and RECORD_AUDIO false gives false, so the request goes out
    // directly. An empty permissions array leaves it true.
    boolean displayRationale = true;

    for (String perm : permissions) {
      // requireActivity throws IllegalStateException if the fragment is not attached, and nothing
      // in this method catches it.
      displayRationale &= androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), perm);
    }

    if (displayRationale) {
      showRationaleAndRequest(rationale, fragment, requestCode);
    } else {
      // Here the fragment requests, so results reach the fragment. After the rationale dialog the
      // fragment also requests, so results reach the fragment there too.
      requestPermissions(fragment, requestCode);
    }
  }

  /**
   * Convenience method to show denied based on activity results.
   */
  public void showDeniedForResults(int[] results, Activity activity) {
    // Only indexes marked PERMISSION_DENIED are labelled. If none are, showDeniedMessage returns
    // without showing anything.
    showDeniedMessage(activity, deniedMessages(Controller.getAppContext(), deniedPermissions(results)));
  }

  /**
   * Location specific check
   */
  public PermissionResult checkLocationPermissions(String... required) {
    // Only ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION are looked at; other held permissions
    // are ignored. One granted location permission is enough for ALL_GRANTED. Example: with both
    // held and only COARSE granted, the result is ALL_GRANTED. When none is granted, the granted
    // set is empty, so PARTIAL_GRANTED comes back only for an empty required list.
    Set<String> granted = new HashSet<>();
    Set<String> requiredPermissions = new HashSet<>(Arrays.asList(required));
    boolean locationGranted = false;
    for (String perm : this.permissions) {
      boolean isLocation = perm.equals(Manifest.permission.ACCESS_FINE_LOCATION) || perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION);
      if (isLocation) {
        // Holds the check for whichever location permission perm is, fine or coarse.
        boolean fineLocationGranted =
                androidx.core.content.ContextCompat.checkSelfPermission(Controller.getAppContext(), perm) == PERMISSION_GRANTED;
        if (fineLocationGranted) {
          granted.add(perm);
        }
        locationGranted |= fineLocationGranted;
      }
    }

    if (locationGranted) {
      return PermissionResult.ALL_GRANTED;
    } else if (granted.equals(requiredPermissions)) {
      return PermissionResult.PARTIAL_GRANTED;
    }

    return PermissionResult.DENIED;
  }

  /**
   * Every held permission is checked; no loop stops early. Example: with CAMERA and RECORD_AUDIO
   * held, only CAMERA granted and required {CAMERA}, the result is PARTIAL_GRANTED. With required
   * empty it is DENIED. An empty permissions array gives ALL_GRANTED. Duplicates in required merge
   * into one set entry.
   */
  public PermissionResult checkPermissions(String... required) {
    Set<String> granted = new HashSet<>();
    Set<String> requiredPermissions = new HashSet<>(Arrays.asList(required));
    boolean allGranted = true;
    for (String perm : this.permissions) {
      boolean isGranted = androidx.core.content.ContextCompat.checkSelfPermission(Controller.getAppContext(), perm) == PERMISSION_GRANTED;

      if (isGranted) {
        granted.add(perm);
      }

      allGranted &= isGranted;
    }

    if (allGranted) {
      return PermissionResult.ALL_GRANTED;
    } else if (granted.equals(requiredPermissions)) {
      return PermissionResult.PARTIAL_GRANTED;
    } else {
      return PermissionResult.DENIED;
    }
  }

  public PermissionResult checkResults(int[] results, String... required) {
    // An empty results array can never be ALL_GRANTED. It gives PARTIAL_GRANTED if required is
    // empty and DENIED otherwise.
    boolean allGranted = results.length > 0;
    Set<String> granted = new HashSet<>();
    Set<String> requiredPermissions = new HashSet<>(Arrays.asList(required));
    for (int x = 0; x < results.length; x++) {
      boolean isGranted = results[x] == PERMISSION_GRANTED;
      if (isGranted) {
        // results[x] is matched to permissions[x]. A granted entry past the end of permissions
        // throws ArrayIndexOutOfBoundsException.
        granted.add(this.permissions[x]);
      }
      allGranted &= isGranted;
    }

    if (allGranted) {
      return PermissionResult.ALL_GRANTED;
    } else if (granted.equals(requiredPermissions)) {
      return PermissionResult.PARTIAL_GRANTED;
    } else {
      return PermissionResult.DENIED;
    }
  }

  /**
   * ORs a live check over all held permissions. An empty array gives false.
   */
  public boolean anyGranted() {
    boolean granted = false;

    for (String perm : permissions) {
      granted |= androidx.core.content.ContextCompat.checkSelfPermission(Controller.getAppContext(), perm) == PERMISSION_GRANTED;
    }
    return granted;
  }

  /**
   * An empty results array gives false.
   */
  public boolean anyResultGranted(int[] results) {
    boolean granted = false;

    for (int result : results) {
      granted |= (result == PERMISSION_GRANTED);
    }
    return granted;
  }

  /**
   * An empty permissions array gives true here, while allResultsGranted gives false for empty
   * results. Android delivers empty arrays when a request is interrupted.
   */
  public boolean allGranted() {
    boolean allGranted = true;
    for (String perm : permissions) {
      allGranted &= androidx.core.content.ContextCompat.checkSelfPermission(Controller.getAppContext(), perm) == PERMISSION_GRANTED;
    }
    return allGranted;
  }

  public boolean allResultsGranted(int[] results) {
    boolean allGranted = results.length > 0;
    for (int result : results) {
      allGranted &= result == PERMISSION_GRANTED;
    }
    return allGranted;
  }

  /**
   * The dialog is built when something subscribes, on the main thread because of subscribeOn. The
   * Observable emits exactly one Boolean and then completes.
   */
  private Observable<Boolean> rationaleObservable(final Context context, final String message) {
    return Observable.<Boolean>create(emitter -> showRationaleDialog(context, message, emitter))
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Only the positive button sends the request. Cancel or dismissing the dialog sends nothing, so
   * the fragment gets no result callback. If the fragment is detached, requireActivity throws, and
   * the error is logged at debug level with no dialog shown.
   */
  private void showRationaleAndRequest(final String rationale, final Fragment fragment, final int requestCode) {
    try {
      final FragmentActivity activity = fragment.requireActivity();
      new AlertDialog.Builder(activity)
              .setMessage(rationale)
              .setPositiveButton(StringRes.requestPermission, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                  requestPermissions(fragment, requestCode);
                }
              })
              .setNegativeButton(StringRes.cancel, null)
              .setCancelable(true)
              .create()
              .show();
    } catch (IllegalStateException e) {
      LogUtil.logDebug(PermissionRequester.class.getName(), e.getMessage());
    }
  }

  /**
   * Declared to throw Exception to fit Observable.create's subscribe signature. Each of the three
   * outcomes emits one value and then completes; cancel by back or an outside tap counts as a
   * refusal.
   */
  private static void showRationaleDialog(Context context, String message, final ObservableEmitter<Boolean> emitter) throws Exception {
    new AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                onPositive(emitter, dialog, which);
              }
            })
            .setNegativeButton(StringRes.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                onNegative(emitter, dialog, which);
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                PermissionRequester.onCancel(emitter, dialog);
              }
            })
            .create()
            .show();
  }

  private static void onPositive(ObservableEmitter<Boolean> emitter, DialogInterface dialogInterface, int i) {
    emitter.onNext(true);
    emitter.onComplete();
  }

  private static void onNegative(ObservableEmitter<Boolean> emitter, DialogInterface dialogInterface, int i) {
    emitter.onNext(false);
    emitter.onComplete();
  }

  private static void onCancel(ObservableEmitter<Boolean> emitter, DialogInterface dialogInterface) {
    emitter.onNext(false);
    emitter.onComplete();
  }

  /**
   * Goes through the fragment rather than the activity, so results come back to the fragment's
   * onRequestPermissionsResult.
   */
  private void requestPermissions(Fragment fragment, int requestCode) {
    fragment.requestPermissions(permissions, requestCode);
  }

  /**
   * Each permission maps to a group label, and the set removes repeats. Example: CAMERA,
   * ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION give two labels. Every permission not listed
   * merges into the single "other" label.
   */
  private Set<String> deniedMessages(Context context, List<String> permissions) {
    Set<String> deniedMessages = new HashSet<>();
    for (String perm : permissions) {

      // A switch on a String compares with equals and throws NullPointerException on a null
      // element.
      switch (perm) {
        case Manifest.permission.CAMERA:
          deniedMessages.add(context.getString(StringRes.permissionCamera));
          break;
        case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
        case Manifest.permission.ACCESS_COARSE_LOCATION:
        case Manifest.permission.ACCESS_FINE_LOCATION:
          deniedMessages.add(context.getString(StringRes.permissionLocation));
          break;
        case Manifest.permission.RECORD_AUDIO:
          deniedMessages.add(context.getString(StringRes.permissionMicrophone));
          break;
        case Manifest.permission.READ_EXTERNAL_STORAGE:
        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
          deniedMessages.add(context.getString(StringRes.permissionStorage));
          break;
        case Manifest.permission.READ_CALENDAR:
        case Manifest.permission.WRITE_CALENDAR:
          deniedMessages.add(context.getString(StringRes.permissionCalendar));
          break;
        default:
          deniedMessages.add(context.getString(StringRes.permissionOther));
          break;
      }
    }
    return deniedMessages;
  }

  /**
   * Same index rule as checkResults. Only PERMISSION_DENIED entries are collected, so results
   * longer than permissions throw on a denied entry past the end.
   */
  private List<String> deniedPermissions(int[] results) {
    List<String> deniedPermissions = new ArrayList<>();
    for (int i = 0; i < results.length; i++) {
      int result = results[i];
      if (result == PERMISSION_DENIED) {
        deniedPermissions.add(permissions[i]);
      }
    }
    return deniedPermissions;
  }

  private void showDeniedMessage(Activity activity, Set<String> deniedMessages) {
    if (deniedMessages.isEmpty()) {
      return;
    }

    // The join order follows HashSet iteration, which is not fixed.
    String split = TextUtils.join(", ", deniedMessages);
    // The label count picks the plural form; the joined labels fill its format argument.
    String message = Controller.getAppContext().getResources().getQuantityString(PluralRes.permissionsDenied, deniedMessages.size(), split);

    // With an activity, the message carries an open-settings action. If Analytics.builder returns
    // null, nothing is shown. With no activity, a plain message with no action is shown.
    if (activity != null) {
      final ToastBuilder builder = Analytics.builder(activity);
      if (builder != null) {
        builder.setAction(StringRes.openSettings, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                openAppSettings(activity, v);
              }
            })
                .setMessage(message)
                .show();
      }
    } else {
      Analytics.builder()
              .setMessage(message)
              .show();
    }
  }

  private static void openAppSettings(Activity activity, View v) {
    // Builds the app-details settings intent for this package. startActivityForResult passes
    // request code 168.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivityForResult(intent, 168);
  }
}
