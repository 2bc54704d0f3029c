package app.detail;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import app.config.SemanticsStrings;
import app.fragments.PollListFragment;
import app.items.FragmentRefProvider;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import app.social.types.ContentKind;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeService;

/**
 * <p>Used to show the polls for the details view</p>
 * <p>
 */
public class PollsSection extends ItemSection {

    public PollsSection(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
    }

    @Override
    protected ContentKind getSectionType() {
        // Selects the polls content for this section.
        return ContentKind.polls;
    }

    @Override
    protected int getTitleRes() {
        return ResourceIds.pollsTitle;
    }

    @Override
    protected int getIconRes() {
        return DrawableResIds.pollsIcon;
    }

    /**
     * <p>A login title for the polls</p>
     */
    @Override
    protected String getTitleText() {
        // Shown as the title when a login is needed.
        return SemanticsStrings.sessionLivePollsLoginTitle();
    }

    /**
     * <p>Creates and returns a new instance of the fragment</p>
     */
    @Override
    protected Fragment createFragment() {
        // Each call returns a new fragment; no instance is reused.
        return new PollListFragment();
    }

    @Override
    @Subscribe
    public void onAttendeeDbDownload(AttendeeService.ProfileEvent pe) {
        //received when the db for this attendee is downloaded
        super.onAttendeeDbDownload(pe);
    }

    /**
     * Same as above for login events; the behavior is the superclass's.
     */
    @Override
    @Subscribe
    public void onAttendeeLogin(AttendeeService.LoginEvent le) {
        //received when a user logs in
        super.onAttendeeLogin(le);
    }

}
