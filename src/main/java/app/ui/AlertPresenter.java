/*
 * Shows alerts received on the event bus as an indefinite toast in the activity's alert container,
 * subscribing only while the activity is resumed. Each alert supplies the message, an optional
 * action and an optional link. The action and the link are both dispatched by posting a Nav
 * through ReplaceInfoUtil.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import app.R;
import app.alert.AlertEvent;
import app.bus.EventBus;
import app.contract.LifecycleListener;
import app.events2.Nav;
import app.toast.Analytics;
import app.toast.ToastBuilder;
import app.toast.ToastBuilder2;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;

import op.h_2;

public class AlertPresenter implements LifecycleListener {

    private final Activity activity;

    public AlertPresenter(Activity activity) {
        this.activity = activity;
    }

    private void registerBus() {
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        registerBus();
    }

    @h_2
    public void onAlertInfo(AlertEvent event) {
        final Nav data = event.getData();

        final ToastBuilder toast = Analytics.make(activity.findViewById(R.id.alert_container))
                .setDuration(ToastBuilder2.ToastDuration.INDEFINITE).setText(data.getMessage());

        // Uses the theme's alert colour or the default resource; when the result is null, the
        // toast keeps its own background.
        Integer bgColor = Theme.ColorBuilder.of(Controller.getAppContext()).setDefaultResource(R.color.alert_background).resolveColorOrDefault();
        if (bgColor != null) {
            toast.setBackgroundColor(bgColor);
        }

        final Nav action = data.getAction();
        final String goto_type = data.getGotoType();
        final String goto_id = data.getGotoId();
        // With no action in the alert, the listener is null, so the button is set up with no click
        // behaviour from this presenter.
        final View.OnClickListener listener = buildActionListener(action);
        // Uses the alert's own button text when present, otherwise the default action label.
        if (!TextUtils.isEmpty(data.getButtonText())) {
            toast.setAction(data.getButtonText(), listener);
        } else {
            toast.setDefaultAction(R.string.alert_default_action, listener);
        }
        final String link = data.getLink();
        if (!TextUtils.isEmpty(link)) {
            toast.setOnLinkAction(callback -> openLinkAction(link, callback));
        }
        toast.show();
    }

    private View.OnClickListener buildActionListener(final Nav action) {
        if (action != null) {
            return view -> onActionClick(action, view);
        }
        return null;
    }

    private static void onActionClick(Nav action, View view) {
        ReplaceInfoUtil.postInfo(action);
    }

    private static void openLinkAction(final String link, final ToastBuilder.ActionCallback callback) {
        // The toast's callback is not used; the link is wrapped in a Nav and posted in the same
        // way as an action.
        ReplaceInfoUtil.postInfo(new Nav(link));
    }
}
