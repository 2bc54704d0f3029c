/*
 * A deprecated tag view that shows an ellipse count and loads its data object when tapped. The
 * constructor gives the superclass a tag item built from the object's version, then stores the
 * size and calls bindText. getTagText formats ellipseSize into a string resource, and
 * setEllipseSize keeps the same store-then-bind order. The data object can be replaced later
 * through setDataObject.
 */
package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.View;

import app.events2.Nav;
import app.events2.TagItem;
import app.res.DrawableResIds;
import app.res.StringRes;
import app.view.EllipseView;
import app.util.AndroidUtils;

import com.selbero.azimov.model.DataObject;

@Deprecated
public class EllipseTagView extends TagView implements EllipseView {

    /**
     * The ellipse size
     */
    private int ellipseSize = 0;

    /**
     * The data object
     */
    private DataObject dataObject;

    /**
     * Default constructor
     *
     * @param dataObject  the data object
     * @param ellipseSize the ellipse size
     * @param nav         the nav
     */
    public EllipseTagView(DataObject dataObject, int ellipseSize, Nav nav) {
        super(new TagItem("" + dataObject.getVersion()), nav, null);
        this.ellipseSize = ellipseSize;
        // ellipseSize is stored before bindText runs, the same order setEllipseSize uses.
        bindText();
        this.dataObject = dataObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTagClick() {
        // A tap only schedules a load of the current data object: whichever one was last passed to
        // the constructor or to setDataObject.
        dataObject.scheduleLoad();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void styleView() {
        setBackgroundResource(DrawableResIds.ellipseTagBackground);

        // The same 4 dp value pads all four sides, and the text is centred over the ellipse
        // background.
        int padding = AndroidUtils.dipToPixels(4);

        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTagText() {
        return getContext().getString(StringRes.ellipseTagText, ellipseSize);
    }

    /**
     * Set the data object
     *
     * @param dataObject the object
     */
    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEllipseSize(int size) {
        this.ellipseSize = size;
        bindText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView() {
        return this;
    }
}
