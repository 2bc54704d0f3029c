package app.view;

import android.view.View;

/**
 * The view that an EllipseFlowLayout shows in place of the children that do not fit, told how
 * many are hidden.
 */
public interface EllipseView {

    View getView();

    void setEllipseSize(int hiddenCount);
}
