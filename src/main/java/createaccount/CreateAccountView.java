/*
 * View contract driven by the create-account presenter: field-list display plus submit success.
 */
package createaccount;

import fields.FormField;

import java.util.List;

import mvp.LoadableView;

public interface CreateAccountView extends LoadableView<List<FormField>> {
    void onSubmitSuccess();
}
