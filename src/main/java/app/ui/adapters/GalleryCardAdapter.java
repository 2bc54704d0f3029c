package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.ui.WeakAnswerViewList;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;

/**
 * Detail row that shows its content in a {@link FeedbackViewGroup}.
 */
public class GalleryCardAdapter extends DetailRowItem {

    private WeakAnswerViewList galleryCallback;

    /**
     * Create a new gallery card row
     *
     * @param activity the activity.
     */
    public GalleryCardAdapter(FragmentActivity activity, Cursor cursor, String content, DetailsDisplay.Styleable itemConfig, boolean hasAnswers, String feedbackIdFinder, JSONObject feedbackObj, DataObject dataObject, WeakAnswerViewList callback) {
        super(activity, cursor, content, itemConfig, hasAnswers, feedbackIdFinder, feedbackObj, dataObject);
        // Must not be null. newView registers every view it creates here.
        this.galleryCallback = callback;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A new FeedbackViewGroup is built on every call, and each one is added to
        // galleryCallback, so the callback holds all of them.
        FeedbackViewGroup viewInner = new FeedbackViewGroup(activity, this.galleryCallback, itemConfig);

        // Attach the content
        attachContent(viewInner);

        // Set the margin
        View rowGroup = getRowContainer(viewInner);
        // Assumes the row container is a ViewGroup. Anything else throws ClassCastException.
        applyMargin((ViewGroup) rowGroup);

        // Add the view
        galleryCallback.addView(viewInner);

        return viewInner;
    }
}
