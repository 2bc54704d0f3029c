/*
 * Builds and manages the sections of a details screen for one data object. The object is resolved
 * from the host's navigation at construction, which also starts an attendee sync when that
 * applies. createSections then reads display-style rows for the object and turns each into a
 * section through a factory from the navigator contract. A header section is kept apart as the
 * pinned section, the other sections go into the list that refresh and destroy walk, and sections
 * that also react to lifecycle are registered with the host.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import app.contract.DetailsController;
import app.items.DetailsItem;
import app.items.FragmentRefProvider;
import app.navigation.LazyItem;
import app.detail.HeaderSectionImpl;
import app.events2.Nav;
import detail.DetailNavigatorContract;
import app.section.SectionFactory;
import app.util.AndroidUtils;
import app.util.LogUtil;
import app.util.StatusUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.services.AuxAttendeeSync;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class DetailsControllerImpl implements DetailsController {

    private static final String TAG = "DetailsControllerImpl";
    protected final FragmentRefProvider host;
    protected final Context context;
    /**
     * Null when the host has no navigation; getDisplayType then returns an empty string.
     */
    protected final DataObject profile;
    protected final DetailNavigatorContract sectionFactory;
    protected List<DetailsItem> sections = new Vector<>();
    protected HeaderSectionImpl pinnedSection;

    public DetailsControllerImpl(FragmentRefProvider provider, DetailNavigatorContract factory) {
        this.host = provider;
        this.sectionFactory = factory;
        this.context = provider.getActivity().getApplicationContext();
        this.profile = loadProfile();

        if (profile != null) {
            syncAttendee();
        }
    }

    private void syncAttendee() {
        // sync the attendee stuff
        if (profile.isType("attendee") && AuxAttendeeSync.isAttendeeSyncEnabled()) {
            // The sync is keyed by the profile's version, converted to a string.
            new AuxAttendeeSync(profile.getVersion() + "").start();
        }
    }

    private DataObject loadProfile() {
        // resolve the displayed object from the navigation
        final Nav nav = host.getNavigation();
        if (nav == null) {
            return null;
        }

        final DataObject object = nav.resolveModel();
        return object;
    }

    public FragmentActivity getHostActivity() {
        return host.getActivity();
    }

    @Override
    public void destroy() {
        // destroy all sections
        synchronized (sections) {
            // Each section gets onDestroy before the list is emptied, so later refresh calls find
            // no sections.
            for (int i = 0; i < sections.size(); i++) {
                final DetailsItem section = sections.get(i);
                section.onDestroy();
            }
            sections.clear();
        }
    }

    @Override
    public DataObject getDataObject() {
        return profile;
    }

    @Override
    public HeaderSectionImpl getPinnedSection() {
        return pinnedSection;
    }

    @Override
    public void refresh() {
        // make all children refresh
        synchronized (sections) {
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).refresh();
            }
        }

        if (pinnedSection != null) {
            pinnedSection.refresh();
        }
    }

    @Override
    public void createSections() {
        try (Cursor cursor = queryCursor()) {
            List<DetailsItem> sections = new Vector<>();
            SectionFactory factory = createSectionFactory();
            // Sections keep the order of the style query's rows; a row the factory turns into null
            // is skipped. If several headers appear, the last one becomes the pinned section.
            while (cursor.moveToNext()) {
                DetailsItem section = factory.createSection(cursor);
                if (section == null) continue;
                if (section instanceof HeaderSectionImpl) {
                    pinnedSection = (HeaderSectionImpl) section;
                } else if (StatusUtil.isVisibleOrHidden(section)) {
                    if (section instanceof LazyItem) {
                        // Host registration is posted to the main thread, so it may run after this
                        // method returns.
                        AndroidUtils.runOnMainThread(() -> onSectionReady(section));
                    }
                    sections.add(section);
                }
            }
            // The new list replaces the old one only after every row is read. Any exception,
            // including one from a null cursor, is logged and leaves the previous sections in
            // place, though a header found before the failure still becomes pinned.
            this.sections = sections;
        } catch (Exception e) {
            LogUtil.logDebugOrError(TAG, "createSections ", e);
        }
    }

    @Override
    public List<DetailsItem> getSections() {
        // Callers get a read-only view of the current list, which a later createSections call may
        // replace with a new one.
        return Collections.unmodifiableList(sections);
    }

    @Override
    public void prepareMenu(Menu menu) {

    }

    @Override
    public String getDisplayType() {
        return profile != null ? profile.getDetailsDisplayType() : "";
    }

    protected SectionFactory createSectionFactory() {
        return sectionFactory.createDetailPresenter(profile, host);
    }

    private Cursor queryCursor() {
        return DetailsDisplay.queryStyles(profile, null);
    }

    protected void addSection(LazyItem section) {
        host.addListener(section);
    }

    private void onSectionReady(DetailsItem section) {
        addSection((LazyItem) section);
    }
}
