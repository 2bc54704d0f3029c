/*
 * Hosts the account-creation form. The presenter loads or restores a list of form fields, and the
 * fragment hands that list to a GenericFormBinder, which builds the field views inside the fields
 * container. The submit button passes the fields to the presenter only after the binder reports
 * them valid. A dialog created in showLoading is kept in host and dismissed by showContent or
 * onSubmitSuccess. On success, or when the cancel menu item is picked, the fragment triggers the
 * activity's back navigation.
 */
package createaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;

import app.mvp.ui.PresenterFragment;

import com.pritelor.screen.createaccount.fieldview.DefaultFieldViewFactory;

import app.config.SemanticsStrings;
import app.ui.DialogLauncher;
import fields.FormField;
import app.res.LayoutIds;
import res.MenuIds;
import app.res.ResourceIds;
import validation.DefaultValidatorFactory;

import java.util.List;

public class CreateAccountFragment extends PresenterFragment<CreateAccountView, CreateAccountPresenter> implements CreateAccountView {
    /**
     * Null before onViewCreated and after onDestroy; every user checks for null first.
     */
    private FormFieldsView fieldsView;
    private DialogFragment host;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // onViewCreated runs before onActivityCreated, so fieldsView already exists when restored
        // fields come back through setData.
        this.presenter.restoreState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The presenter writes its current field list into this bundle, so restoreState can skip
        // rebuilding the fields after recreation.
        this.presenter.saveState(bundle);
    }

    @Override
    public void showLoading() {
        // Only the most recently created dialog is remembered for later dismissal.
        this.host = DialogLauncher.createLoadingDialog();
    }

    @Override
    protected CreateAccountPresenter createPresenter() {
        return new CreateAccountPresenter(getActivity());
    }

    private void navigateBack() {
        // getActivity() returns null once the fragment is detached, so back navigation is skipped
        // then.
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void setData(List<FormField> list) {
        // A list arriving before the binder exists or after onDestroy is dropped here.
        FormFieldsView formFieldsView = this.fieldsView;
        if (formFieldsView != null) {
            formFieldsView.setFields(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragment_create_account, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The binder owns the children of fields_container and is recreated with each new view, so
        // fields must be pushed again through setData afterwards.
        this.fieldsView = new GenericFormBinder((ViewGroup) view.findViewById(ResourceIds.fields_container), new DefaultFieldViewFactory(getContext()), new DefaultValidatorFactory());
        Button button = view.findViewById(ResourceIds.submit_button);
        button.setText(SemanticsStrings.createAccountSubmitButtonTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // isValid runs every field validator and marks errors, so submit is reached only
                // when all fields and matching pairs pass.
                if (CreateAccountFragment.this.fieldsView != null && CreateAccountFragment.this.fieldsView.isValid()) {
                    CreateAccountFragment.this.presenter.submit(CreateAccountFragment.this.fieldsView.getFields());
                }
            }
        });
    }

    @Override
    public void showContent() {
        DialogFragment dialog = this.host;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ResourceIds.action_cancel) {
            navigateBack();
        }
        // Every item is reported as handled, including ones other than cancel.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first leaves only the create_account entries in the menu.
        menu.clear();
        menuInflater.inflate(MenuIds.create_account, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the binder gone, later setData calls and submit clicks do nothing.
        this.fieldsView = null;
    }

    @Override
    public void onSubmitSuccess() {
        DialogFragment dialog = this.host;
        if (dialog != null) {
            // dismissAllowingStateLoss still works after the instance state has been saved.
            dialog.dismissAllowingStateLoss();
        }
        navigateBack();
    }

    @Override
    protected CreateAccountView getPresenterView() {
        return this;
    }
}
