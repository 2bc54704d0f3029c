/*
 * Provides a card with a note field and an optional star rating for the current item; notes are
 * saved under the item's type and version. inflateView restores any saved note into the fields and
 * keeps it in savedFeedback as the baseline. onPause compares the fields with that baseline and
 * saves, and possibly requests a sync, only when something changed. When enabled, the export
 * button offers to share the current note or to save and then share all notes. getStatus detaches
 * the card for the signed-in attendee's own profile.
 */
package app.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.data2.NoteFavoritesDao;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import app.util.AndroidUtils;

import com.pritelor.core.model.Product;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;

import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.NoteSyncApi;

import app.items.DetailsItem.Status;
import app.items.FragmentRefProvider;
import app.navigation.LazyItem;

/**
 * Card for writing a note and an optional star rating on the current item.
 *
 * @see BaseCardSection
 */
public class NotesHeaderSection extends BaseCardSection implements LazyItem {

    /**
     * An empty note serves as the change-detection baseline until restoreFeedback finds a saved
     * one.
     */
    private NoteFavoritesDao.Note savedFeedback = new NoteFavoritesDao.Note();

    public NotesHeaderSection(Cursor cursor, FragmentRefProvider fragmentRefProvider, DataObject event) {
        // pass through to super constructor
        super(cursor, fragmentRefProvider, event);
    }

    @Override
    public Status getStatus() {
        Status status = Status.VISIBLE;
        if (item instanceof Attendee) {
            DataObject currentAttendee = AttendeeService.getInstance().getAttendee();
            // if the card is for the current attendee, do not show the card
            if (currentAttendee != null && currentAttendee.getVersion() == item.getVersion()) {
                status = Status.NOT_ATTACHED;
            }
        }

        return status;
    }

    @Override
    protected View inflateView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.contextRef.get());
        View view = inflater.inflate(LayoutIds.notesCard, parent, false);

        RatingBar rating = view.findViewById(ResourceIds.notesRating);
        EditText text = view.findViewById(ResourceIds.notesText);
        Button exportButton = view.findViewById(ResourceIds.notesExportButton);

        // This visibility also decides whether saveFeedback exports a rating or -1.
        if (!AppConfig.isDisableNotesStarRating()) {
            rating.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
        }

        // restore the feedback
        restoreFeedback(text, rating);

        // Both values are unboxed into the setters below, so both named colors must resolve.
        Integer bgColor = Theme.getColorByName(Controller.getAppContext(), "notes_export_btn_bg_color", true);
        Integer textColor = Theme.getColorByName(Controller.getAppContext(), "notes_export_btn_textColor", true);
        exportButton.setBackgroundColor(bgColor);
        exportButton.setTextColor(textColor);

        if (AppConfig.isExportNoteDetailEnabled()) {
            exportButton.setText(SemanticsStrings.notesEditExportButtonTitle());
            exportButton.setOnClickListener(this::onRateClicked);
        } else {
            exportButton.setVisibility(View.GONE);
        }
        return view;
    }

    private void onRateClicked(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Hides the keyboard first so it does not stay open over the export dialog.
            AndroidUtils.hideKeyboardFromToken(activity, view.getWindowToken());
            new AlertDialog.Builder(activity).setTitle(StringRes.notesExportTitle)
                    .setCancelable(true)
                    .setPositiveButton(StringRes.notesExportCurrent, (dialog, which) -> onSavePressed(dialog, which))
                    .setNeutralButton(StringRes.notesExportAll, (dialog, which) -> onSaveAndSync(activity, dialog, which))
                    .show();
        }
    }

    private void onSaveAndSync(FragmentActivity activity, DialogInterface dialog, int which) {
        // Saves the current edit before sharing all notes so that the edit is included.
        persistFeedback();
        NoteFavoritesDao.shareAllNotes(activity);
    }

    private void onSavePressed(DialogInterface dialog, int which) {
        saveFeedback();
    }

    protected void saveFeedback() {
        NoteFavoritesDao.Note note = new NoteFavoritesDao.Note();
        RatingBar rating = rootView.findViewById(ResourceIds.notesRating);
        if (rating.getVisibility() == View.VISIBLE) {
            note.rating = rating.getRating();
        } else {
            // -1 marks that no rating applies because the rating bar is hidden.
            note.rating = -1;
        }
        note.note = ((EditText) rootView.findViewById(ResourceIds.notesText)).getText().toString();
        note.serial = item.getVersion();
        note.type = item.getType();
        // Only shares this note; it neither writes it to the store nor updates savedFeedback.
        NoteFavoritesDao.shareNotes(getActivity(), note);
    }

    protected void persistFeedback() {
        View overviewView = this.rootView;
        // Before the card is inflated there are no fields to read, so nothing is saved.
        if (overviewView == null) {
            return;
        }
        EditText editView = overviewView.findViewById(ResourceIds.notesText);
        RatingBar ratingBar = overviewView.findViewById(ResourceIds.notesRating);
        float currentRating = ratingBar.getRating();
        // The note is trimmed before comparing, so a saved "hi" and a field holding "hi  " count
        // as unchanged.
        String currentNote = editView.getText().toString().trim();
        // if note changed, save and sync (if supported)
        if (!savedFeedback.note.equals(currentNote) || savedFeedback.rating != currentRating) {
            NoteFavoritesDao.saveNote(item.getType(), item.getVersion(), currentNote, currentRating);
            NoteSyncApi noteSyncApi = Product.getInstance().getComponent(NoteSyncApi.class);
            // A sync is requested only when sync is enabled and the attendee is authenticated; the
            // local save happens either way.
            if (noteSyncApi.isSyncEnabled() && AttendeeService.getInstance().isAuthenticated()) {
                noteSyncApi.requestSync();
            }
            // update our cached note
            savedFeedback.note = currentNote;
            savedFeedback.rating = currentRating;
        }
    }

    protected void restoreFeedback(EditText text, RatingBar ratingBar) {

        String placeholder = SemanticsStrings.notesEditPlaceholderText();
        text.setHint(placeholder);

        NoteFavoritesDao.Note savedNote = NoteFavoritesDao.findNote(item.getType(), item.getVersion());
        if (savedNote != null) {
            text.setText(savedNote.note);
            ratingBar.setRating(savedNote.rating);
            // cache the found note
            savedFeedback = savedNote;
        }
    }

    @Override
    public void onPause() {
        // Saving on pause means edits are kept when the user leaves the screen without exporting.
        persistFeedback();
    }
}
