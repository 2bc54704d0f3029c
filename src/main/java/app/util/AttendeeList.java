package app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view and every view under it, handing each to a visitor.
 */
public class AttendeeList {

    /**
     * Receives each view of the walked tree.
     */
    public interface ViewVisitor {
        void visit(View view);
    }

    public void forEachView(View view, ViewVisitor visitor) {
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachView(group.getChildAt(i), visitor);
            }
        }
    }
}
