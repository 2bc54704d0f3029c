/*
 * Owns the field list for the account form. restoreState takes the list from the saved bundle, or
 * else builds it from the configured field definitions on the computation pool and returns it to
 * the main thread for the view. submit shows loading and passes the fields to the attendee
 * service. The Boolean result from the service is moved to the main thread, where false or null
 * becomes showContent and true becomes onSubmitSuccess.
 */
package createaccount;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.selbero.azimov.services.AttendeeService;

import app.config.AppConfig;
import app.core.ThreadPools;
import fields.FormField;
import fields.FormFieldBuilder;
import app.presenter.BasePresenter;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collection;

public class CreateAccountPresenter extends BasePresenter<CreateAccountView> {
    private final FormFieldBuilder fieldBuilder;
    /**
     * Null until restored or loaded; saved as a parcelable list under the class-name key.
     */
    private ArrayList<FormField> fields;
    /**
     * Bound to the activity's main looper, so runnables posted to it run on the UI thread.
     */
    private final Handler handler;

    public CreateAccountPresenter(Activity activity) {
        FormFieldBuilder builder = new FormFieldBuilder();
        this.fieldBuilder = builder;
        this.handler = new Handler(activity.getMainLooper());
    }

    public void restoreState(Bundle bundle) {
        if (bundle != null) {
            // Uses the same key as saveState; if nothing was saved under it, fields stays null and
            // the list is built below.
            this.fields = bundle.getParcelableArrayList("com.pritelor.screen.createaccount.CreateAccountPresenter");
            CreateAccountView view = getView();
            if (view != null) {
                view.setData(this.fields);
            }
        }
        // Covers both a null bundle on first start and a bundle without saved fields.
        if (this.fields == null) {
            ThreadPools.getComputationPool().executeRunnable(new Runnable() {
                @Override
                public final void run() {
                    CreateAccountPresenter.this.loadFields();
                }
            });
        }
    }

    public void saveState(Bundle bundle) {
        if (bundle != null) {
            bundle.putParcelableArrayList("com.pritelor.screen.createaccount.CreateAccountPresenter", this.fields);
        }
    }

    private void loadFields() {
        // Runs on the computation pool; the built list is passed to the main thread before it is
        // stored in fields.
        final ArrayList<FormField> loaded = this.fieldBuilder.build(AppConfig.createAccountFields());
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                CreateAccountPresenter.this.cacheFields(loaded);
            }
        });
    }

    private void cacheFields(ArrayList<FormField> arrayList) {
        this.fields = arrayList;
        // The view update is posted as a separate message, so it runs after the current
        // main-thread work has finished.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                CreateAccountPresenter.this.showFields(arrayList);
            }
        });
    }

    public void submit(Collection<FormField> collection) {
        CreateAccountView view = getView();
        if (view != null) {
            view.showLoading();
        }
        // The callback's thread is not fixed here, so onSubmitResult moves the handling to the
        // main thread.
        AttendeeService.getInstance().onItemsReceived(collection, success -> onSubmitResult(success));
    }

    private void onSubmitResult(final Boolean success) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CreateAccountView view = CreateAccountPresenter.this.getView();
                if (view != null) {
                    Boolean result = success;
                    // A null result counts as failure: null leads to showContent, which dismisses
                    // the dialog and keeps the form.
                    if (result == null || !result.booleanValue()) {
                        view.showContent();
                    } else {
                        view.onSubmitSuccess();
                    }
                }
            }
        });
    }

    private void showFields(ArrayList<FormField> arrayList) {
        CreateAccountView view = getView();
        if (view != null) {
            view.setData(arrayList);
        }
    }
}
