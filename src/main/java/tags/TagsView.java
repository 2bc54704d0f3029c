/*
 * Screen contract for tags: a view of Tag collections that can also navigate to one tag by serial.
 */
package tags;

import java.util.Collection;

import views.MvpView;

public interface TagsView extends MvpView<Collection<Tag>> {
    void openTagList(String serial);
}
