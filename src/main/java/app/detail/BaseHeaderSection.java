package app.detail;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;

import app.items.FragmentRefProvider;
import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.DetailRowItem;

/**
 * A section that shows the object's data extension rows of one key through a DetailRowItem, in the
 * look its display style names (a link, a description, a document, ...).
 */
public class BaseHeaderSection extends ListSection {

    /** The section's header text. */
    protected final String cursor;
    /** The display style, which picks the row's layout and action. */
    protected final DetailsDisplay.DisplayStyleType refProvider;
    protected final DetailsDisplay.DisplayStyleType actionType;
    /** The data extension key of the rows. */
    protected final String displayOptions;

    public BaseHeaderSection(Cursor sectionInfo, FragmentRefProvider host, DataObject dataObject) {
        super(sectionInfo, host, dataObject);
        this.cursor = title;
        this.refProvider = new DetailsDisplay.DisplayStyle(style).getStyle();
        this.actionType = refProvider;
        this.displayOptions = key;
    }

    /**
     * The key of the data extension that holds the banner image.
     */
    public String getImageKey() {
        return displayOptions;
    }

    protected DetailRowItem createContent() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return new DetailRowItem(activity, null, cursor, refProvider, false, displayOptions, config, item);
        }
        return null;
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        return createContent();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.getDataExtensionCursor(displayOptions);
    }
}
