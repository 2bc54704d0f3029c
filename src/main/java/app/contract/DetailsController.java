package app.contract;

import android.view.Menu;

import com.selbero.azimov.model.DataObject;

import java.util.List;

import app.detail.HeaderSectionImpl;
import app.items.DetailsItem;

/**
 * Builds and holds the sections of a details screen for its object.
 */
public interface DetailsController {

    void destroy();

    DataObject getDataObject();

    HeaderSectionImpl getPinnedSection();

    void refresh();

    void createSections();

    List<DetailsItem> getSections();

    void prepareMenu(Menu menu);

    String getDisplayType();
}
