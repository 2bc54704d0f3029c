package createaccount;

import fields.Field;

import java.util.List;

import mvp.LoadableView;

public interface CreateAccountView extends LoadableView<List<Field<?>>> {
    /**
     * Called after a successful submit. A failed or null result calls showContent instead.
     */
    void onSubmitSuccess();
}
