/*
 * Lists the venues of beacons currently in range, reusing the favorites list machinery, with a
 * switch that starts or stops beacon monitoring. Turning the switch on checks fine and coarse
 * location. It either starts monitoring, or turns the switch off and asks for permission with
 * request code 5. A granted result turns the switch back on, which runs the same path again and
 * starts monitoring. Each beacon-range change event reloads the list from the current in-range
 * venues.
 */
package app.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import app.beacon.BluetoothFeature;
import com.squareup.otto.Subscribe;
import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.events2.Nav;
import app.permissions.PermissionRequester;
import beacon.InRangeBeaconActionsChangedEvent;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import toast.Analytics;
import toast.ToastBuilder;
import app.util.ReplaceInfoUtil;
import app.util.SqlCursorLoader;

import com.pritelor.core.model.Product;
import com.selbero.azimov.model.Venue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationToggleFragment extends FavoritesFragment {

  /**
   * Read from the Product component registry when the fragment is constructed.
   */
  private BluetoothFeature beaconManager = Product.getInstance().getComponent(
      BluetoothFeature.class);

  private CompoundButton toggleButton;

  private PermissionRequester permissionHelper;

  public LocationToggleFragment() {
    // From Android 10 on, background location is also part of the request.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      permissionHelper = new PermissionRequester("android.permission.ACCESS_FINE_LOCATION",
          "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
    } else {
      permissionHelper = new PermissionRequester("android.permission.ACCESS_FINE_LOCATION");
    }
  }

  private void onLocationToggled(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      // Only fine and coarse location are checked here; background location does not affect the
      // result.
      switch (permissionHelper.checkPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
        case ALL_GRANTED:
          break;
        case PARTIAL_GRANTED: {
          // With partial permission the user sees a toast, and monitoring still starts after the
          // switch.
          Analytics.toast().setMessage(StringRes.locationPartiallyGranted).setDuration(ToastBuilder.ToastDuration.LONG).show();
          break;
        }
        case DENIED: {
          // The switch is turned off before the request, so a later grant can turn it on again and
          // fire the listener.
          buttonView.setChecked(false);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionHelper.requestWithMessageRes(StringRes.backgroundLocationRationale, this, 5);
          } else {
            permissionHelper.requestWithMessageRes(StringRes.locationRationale, this, 5);
          }
          return;
        }
        default: {
          // Any other result leaves the switch on without starting monitoring.
          return;
        }
      }

      // permissions granted
      beaconManager.getMonitor().startMonitoring();
    } else {
      beaconManager.getMonitor().stopMonitoring();
    }
  }

  @Override
  public String getEmptyTitle() {
    return SemanticsStrings.beaconInRangeTitle();
  }

  @Override
  public Drawable getEmptyIcon() {
    return ContextCompat.getDrawable(
        requireActivity(), DrawableResIds.beaconEmptyIcon);
  }

  @Override
  public String getEmptyMessage() {
    return null;
  }

  @Override
  protected void initEmptyView(View view) {
    super.initEmptyView(view);

    toggleButton = view.findViewById(ResourceIds.locationToggle);
    toggleButton.setText(SemanticsStrings.aroundMeToggle());
    // The switch starts on only when a location permission is granted and monitoring is already
    // running.
    toggleButton.setChecked(permissionHelper.anyGranted() && beaconManager.getMonitor().isMonitoring());
    toggleButton.setOnCheckedChangeListener((toggleButton, b) -> onLocationToggled(toggleButton, b));

    // Hidden at first; setEmptyVisible decides whether it shows.
    toggleButton.setVisibility(View.GONE);
  }

  @Override
  protected void setEmptyVisible(boolean b) {
    super.setEmptyVisible(b);

    if (toggleButton != null) {
      // b is hasData: hidden only while the controller runs and the list has rows, so monitoring
      // can always be started.
      toggleButton.setVisibility(!beaconManager.getMonitor().isMonitoring() || !b ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  protected void addMapMenuItem(Menu menu) {

  }

  @Override
  protected SqlCursorLoader queryFavorites() {
    final List<Venue> venues = beaconManager.getBeaconManager().getInRange();

    // The set removes duplicate venue serials. With nothing in range, the cursor is built from an
    // empty set.
    final Set<Long> ids = new HashSet<>();
    for (final Venue next:venues) {
      ids.add(next.getSerialNumber());
    }

    return Venue.buildSerialInCursor(getSafeContext(), ids);
  }

  @Override
  protected boolean usesEventBus() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.locationToggleFragment, container, false);
    // The empty view is set up here, so the switch exists as soon as the view is created.
    initEmptyView(view);

    return view;
  }

  @Override
  protected void showMessage() {
    // no-op
  }

  @Subscribe
  public void onInRangeBeaconActionsChanged(final InRangeBeaconActionsChangedEvent e) {
    initLoader();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Code 5 is the request code that onLocationToggled passes to requestWithMessageRes.
    if (requestCode == 5) {
      switch (permissionHelper.checkResults(grantResults, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
        case DENIED: {
          permissionHelper.showDeniedForResults(grantResults, getActivity());
          break;
        }
        case ALL_GRANTED:
        case PARTIAL_GRANTED: {
          // The switch was turned off before the request, so this change fires the listener and
          // starts monitoring.
          toggleButton.setChecked(true);
          break;
        }
        default:
          break;
      }
    }
  }

  @Override
  protected void openEvent(long id) {
    final Venue venue = new Venue(id);
    Nav nav = new Nav(venue);

    // A venue opened from this list starts on the configured default tab.
    nav.setTab(AppConfig.aroundMeVenueDefaultTab());

    ReplaceInfoUtil.postInfo(nav);
  }
}
