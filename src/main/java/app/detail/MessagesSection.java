package app.detail;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;
import app.config.SemanticsStrings;
import app.fragments.LiveStreamFragment;
import app.items.FragmentRefProvider;
import app.res.DrawableResIds;
import app.res.ResourceIds;
import app.social.types.ContentKind;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeService;

/**
 * <p>Used to show the messages directly on the details page</p>
 * <p>
 */
public class MessagesSection extends ItemSection {

    public MessagesSection(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
    }

    @Override
    protected ContentKind getSectionType() {
        return ContentKind.messages;
    }

    @Override
    protected int getTitleRes() {
        return ResourceIds.messagesTitle;
    }

    @Override
    protected int getIconRes() {
        return DrawableResIds.messagesIcon;
    }

    /**
     * <p>A login title for the messages</p>
     */
    @Override
    protected String getTitleText() {
        return SemanticsStrings.sessionLiveStreamLoginTitle();
    }

    /**
     * <p>Creates and returns a new instance of the fragment</p>
     */
    @Override
    protected Fragment createFragment() {
        return new LiveStreamFragment();
    }

    @Override
    @Subscribe
    public void onAttendeeDbDownload(AttendeeService.ProfileEvent pe) {
        //received when the db for this attendee is downloaded
        super.onAttendeeDbDownload(pe);
    }

    @Override
    @Subscribe
    public void onAttendeeLogin(AttendeeService.LoginEvent le) {
        //received when a user logs in
        super.onAttendeeLogin(le);
    }

}
