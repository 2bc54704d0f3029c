package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import app.navigation.NavigationHost;

import bus.EventBus;

import app.events2.Nav;
import app.social.types.LinkMode;

/**
 * Base type for fragments with support for navigation targets and base life cycle semantics for getting tasks
 * kicked off after the fragment has been created.
 */
public class BaseNavigationFragment extends DialogFragment implements NavigationHost {
  /**
   * True if the fragment has paused
   */
  protected boolean paused = false;

  /**
   * {@inheritDoc}
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // tạo hộp thoại đơn giản khi có cả tiêu đề và nội dung
    if (getArguments() != null && getArguments().containsKey("title") && getArguments().containsKey("message")) {
      // A plain dialog is built only when both "title" and "message" are present. Otherwise the
      // default dialog is used.
      String title = getArguments().getString("title");
      String description = getArguments().getString("message");

      // tạo XEM ĐOẠN dialog
      return new AlertDialog.Builder(getActivity())
          .setTitle(title)
          .setMessage(description)
          .create();
    }

    return super.onCreateDialog(savedInstanceState);
  }

  /**
   * Nhận mục tiêu cho khoảnh khắc này
   */
  protected Nav getNavigationTarget() {
    Bundle args = getArguments();
    // The target comes from a Uri under "navigation". Null when the arguments or the Uri are
    // missing.
    if (args != null) {
      Uri uri = args.getParcelable("navigation");
      if (uri != null) {
        return new Nav(uri);
      }
    }
    return null;
  }

  /**
   * Làm mới menu lựa chọn của activity
   */
  public void refreshOptionsMenu() {
    if (getActivity() != null) {
      getActivity().invalidateOptionsMenu();
    }
  }

  public boolean hasNavigationTarget() {
    return getNavigationTarget() != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Nav getNavigation() {
    // A new Nav is built on every call. Two calls never return the same instance.
    return getNavigationTarget();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CharSequence getTitle() {
    // Requires a navigation target. Without one, this throws.
    return getNavigationTarget().getTitle();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // cho phép khôi phục trạng thái trước khi khởi tạo
    onRestoreState(savedInstanceState);
    onPostActivityCreated(savedInstanceState);
    if (usesEventBus()) {
      EventBus.register(this);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (usesEventBus()) {
      // Pairs with the registration in onActivityCreated and applies to the same usesEventBus
      // flag.
      EventBus.unregister(this);
    }
  }

  /**
   * When fragment pauses, unregister event bus if usesEventBusOnResume()
   */
  @Override
  public void onPause() {
    super.onPause();
    // Set before unregistering, so subclasses can check paused while handling the pause.
    paused = true;
    if (usesEventBusOnResume()) {
      EventBus.unregister(this);
    }
  }

  /**
   * When fragment resumes, register event bus if usesEventBusOnResume()
   */
  @Override
  public void onResume() {
    super.onResume();
    paused = false;
    // Pairs with the unregister in onPause. Events posted while paused are not delivered.
    if (usesEventBusOnResume()) {
      EventBus.register(this);
    }
  }

  /**
   * Application context, taken from the activity while attached
   */
  @Override
  public Context getAppContext() {
    // When detached, the context comes from Controller.getApplication() instead of the activity.
    if (getActivity() != null)
      return getActivity().getApplicationContext();
    else
      return Controller.getApplication().getApplicationContext();
  }

  /**
   * The activity's action bar, or null.
   */
  protected ActionBar getTitleBar() {
    FragmentActivity activity = getActivity();
    return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
  }

  /**
   * True when this screen is not shown as a dialog and its activity has an action bar for the title.
   */
  protected boolean showsTitleInActionBar() {
    return !getShowsDialog() && getTitleBar() != null;
  }

  /**
   * The fragment's context while it is attached, else the application's.
   */
  public Context getSafeContext() {
    Context context = getContext();
    return context != null ? context : getAppContext();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LinkMode getLinkMode() {
    // independent by default
    return LinkMode.INDEPENDENT;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLinkMode(LinkMode mode) {
    // no-op in base type
  }

  /**
   * Called for subclasses from onActivityCreated() after the state was restored.
   *
   * @param savedInstanceState the instance state, if provided
   */
  protected void onPostActivityCreated(Bundle savedInstanceState) {
    // no-op in base type
  }

  /**
   * Override to handle restoring state - call Super before calling Subclass to invoke.
   *
   * @param savedInstanceState the saved instance state
   */
  public void onRestoreState(Bundle savedInstanceState) {
    // no-op in base type
  }

  /**
   * True if this type should register on the event bus on resume and unsubscribe on pause
   */
  public boolean usesEventBusOnResume() {
    // default type to false
    return false;
  }

  /**
   * True if this type has a subscription on the event bus
   */
  public boolean usesEventBus() {
    return false;
  }

  /**
   * Default implementation for the type, implemented as false
   */
  @Override
  public boolean handleBackPressed() {
    return false;
  }
}
