package app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.ui.adapters.BaseRowAdapter;
import app.util.AndroidUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeMessagingApi;

/**
 * Displays the list and handles user input
 */
public abstract class MessageListFragment extends BaseListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    // input field and send button
    private EditText inputField;
    private Button sendButton;

    // adapter for messages
    private BaseRowAdapter adapter;

    /**
     * @return adapter - created here
     */
    protected abstract BaseRowAdapter createAdapter();

    /**
     * post messages
     * @param message - message
     */
    protected abstract void postMessage(String message);

    /**
     * refresh message list
     */
    protected abstract void refreshData();

    /**
     * @return - string resource
     */
    protected abstract int getEmptyErrorResId();

    /**
     * Enables the options menu
     * @param savedInstanceState - create
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options menu is enabled so onCreateOptionsMenu runs and adds the refresh action.
        super.onCreate(savedInstanceState);
        // add options menu
        setHasOptionsMenu(true);
    }

    /**
     * Refresh action
     * @param menu - menu
     * @param inflater - inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The icon is tinted to the theme's menu tint before it is attached, so the action matches
        // other menu icons.
        Drawable drawable = ContextCompat.getDrawable(Controller.getAppContext(),
                DrawableResIds.refreshIcon);
        Theme.applyTint(getSafeContext(), drawable,
                ColorResIds.menuIconTint);

        menu.add(StringRes.refreshAction).setIcon(drawable)
                .setOnMenuItemClickListener(this::onActionClicked)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * View created
     * @param view - view
     * @param savedInstanceState - bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputField = (EditText) view.findViewById(ResourceIds.messageInput);
        sendButton = (Button) view.findViewById(ResourceIds.sendButton);
    }

    /**
     * @param savedInstanceState - bundle
     */
    @Override
    protected void onPostActivityCreated(final Bundle savedInstanceState) {
        super.onPostActivityCreated(savedInstanceState);

        // create adapter for chat messages
        adapter = createAdapter();

        // set up send button click handler
        setUpSendButton();

        // adapt listview for chat pattern
        ListView listView = getListView();
        // The observer below is registered on this same adapter, so the adapter has to be set
        // first.
        listView.setAdapter(adapter);
        // Rows fill from the bottom and the list keeps scrolling to the newest row, as in a chat
        // transcript.
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // scroll to the last item whenever the data changes
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Selects the last row after every data change, so the newest message stays in
                // view.
                getListView().setSelection(getListView().getAdapter().getCount() - 1);
            }
        });

        // keep the keyboard hidden
        Dialog dialog = AndroidUtils.findParentDialog(this);
        // Inside a dialog the dialog's own window takes the input mode; otherwise the activity
        // window does. A null window is skipped.
        final Window window;
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = getActivity().getWindow();
        }
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // load messages
        restartLoader();

        // refresh data first time around
        refreshData();
    }

    /**
     * set up send button click handler
     */
    protected void setUpSendButton() {
        // sendButton is only assigned in onViewCreated, so without a view there is no button to
        // wire.
        if (getView() == null) {
            return;
        }

        sendButton.setOnClickListener(view -> sendMessage(view));
    }

    /**
     * restart loader to read in messages
     */
    protected void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Validates and sends the typed message
     *
     * @param view - the clicked view
     */
    private void sendMessage(View view) {
        // The text is trimmed, so input of only spaces counts as empty.
        String message = inputField.getText().toString().trim();
        // validate message
        if (TextUtils.isEmpty(message)) {
            // Empty input shows an error on the field and leaves its text as it is; nothing is
            // posted.
            inputField.setError(getString(getEmptyErrorResId()));
            return;
        }
        // clean up in any case
        AndroidUtils.hideKeyboardFromToken(getActivity(), view.getWindowToken());
        // The keyboard is hidden and the field is cleared before posting, whether or not the post
        // succeeds.
        inputField.setText("");
        // if not instant enabled show info dialog
        if (!AttendeeMessagingApi.isInstantEnabled()) {
            // The info dialog does not stop sending; the message is posted either way.
            showInfoDialog();
        }
        // post, reload message list, and refresh data
        sendAndRefresh(message);
    }

    /**
     * action item refresh clicked
     *
     * @param item - the clicked item
     * @return - boolean, consume?
     */
    private boolean onActionClicked(MenuItem item) {
        // do whatever a refresh requires
        refreshData();
        return true;
    }

    /**
     * Show info dialog message to the user
     */
    private void showInfoDialog() {
        // Not cancelable, so only the positive button closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(StringRes.messagingInfoTitle)
                .setMessage(StringRes.messagingInfoMessage)
                .setCancelable(false)
                .setPositiveButton(StringRes.dialogPositive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Before onPostActivityCreated runs, adapter is still null.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader,
            final Cursor data) {
        adapter.swapCursor(data);

        // toggle loading
        toggleLoading(true);
    }

    /**
     * send and refresh
     *
     * @param message - message
     */
    protected void sendAndRefresh(final String message) {
        // post the message
        postMessage(message);

        // refresh list
        restartLoader();

        // refresh data
        refreshData();
    }
}
