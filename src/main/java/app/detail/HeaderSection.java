package app.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import app.items.DetailsItem;
import app.res.DimenIds;
import app.res.IntegerRes;
import app.res.ResourceIds;
import app.util.FragmentViewHelper;
import app.util.ViewUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.TitleHeaderView;

import favorite.ui.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>Shows a not clickable header text for other details item sections. If any of
 * those sections is visible, then the header is shown, otherwise it is hidden.</p>
 * <p>
 */
public class HeaderSection implements DetailsItem, ResultCallback {

    private TextView titleView;

    /**
     * Starts HIDDEN until a child reports VISIBLE.
     */
    private Status status = Status.HIDDEN;

    private List<DetailsItem> children = new ArrayList<DetailsItem>();
    private String title = "";
    private TitleHeaderView container;

    public HeaderSection() {
    }

    /**
     * Needs getView to have run first, since container is only created there; addChild reaches
     * this through onResult.
     */
    private void setStatus(Status status) {
        this.status = status;
        // update the visibility
        if (Status.VISIBLE.equals(status) && !TextUtils.isEmpty(title)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The first child with a non-empty title sets the header text; later children are ignored once
     * it is set, and an empty title lets the next child try.
     */
    private void updateTitle(DetailsItem item) {
        if (TextUtils.isEmpty(title)) {
            title = item.getTitle();
            int mode =
                    Theme.DimenBuilder.of(titleView.getContext())
                            .setDefaultResource(IntegerRes.detailsHeaderMode)
                            .resolveInteger().intValue();
            // Mode 1 upper-cases the title.
            if (mode == 1) {
                title = FragmentViewHelper.toUpper(title);
            }
            titleView.setText(title);
            titleView.setTextSize(Theme.getDimenWithDefault("details_section_header_textSize",
                    DimenIds.detailsHeaderTextSize));
            titleView.setTypeface(null,
                    Theme.getIntWithDefault("details_section_header_textStyle",
                            IntegerRes.detailsHeaderTextStyle));
        }
    }

    @Override
    public View getView(ViewGroup parent) {
        // Built with the title known at this point, and kept GONE until a child turns visible.
        container = ViewUtil.HeaderBuilder
                .create(Controller.getInstance(), getTitle())
                .setStartText("details_")
                .build();
        container.setVisibility(View.GONE);
        titleView = (TextView) container.findViewById(ResourceIds.headerTitle);
        return container;
    }

    @Override
    public boolean isHeader() {
        return true;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public void onPause() {
        //do nothing
    }

    @Override
    public void onResume() {
        //do nothing
    }

    @Override
    public void onDestroy() {
        //do nothing
    }

    @Override
    public JSONObject toJson() {
        return null;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /**
     * -2 keeps it apart from NullSection's -1.
     */
    @Override
    public long getItemId() {
        // unique object id within the items
        return -2;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * The argument is not used: every child is checked again, and the first VISIBLE one is enough
     * to show the header.
     */
    @Override
    public void onResult(DetailsItem item) {
        // the header is visible if any of the children is visible
        Status status = Status.HIDDEN;
        for (DetailsItem it : children) {
            if (it.getStatus().equals(Status.VISIBLE)) {
                // if one visible stop there and display the header
                status = Status.VISIBLE;
                break;
            }
        }
        setStatus(status);
    }

    /**
     * <p>Adds the child and makes the header correspond to the need to hide or
     * be visible depending of the items the header is associated with</p>
     */
    public void addChild(DetailsItem item) {
        children.add(item);
        // Registering as the child's callback makes later status changes in that child re-evaluate
        // the header.
        item.setResultCallback(this);
        // The title is set before onResult, because setStatus hides the header while the title is
        // empty.
        updateTitle(item);
        // if the item is set up then make sure we update the status accordingly
        onResult(item);
    }

    @Override
    public void setResultCallback(ResultCallback cb) {
        //do nothing
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        //nothing to do
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //nothing to do
    }
}
