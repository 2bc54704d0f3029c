/*
 * Binds inbox rows for direct-message conversations from a cursor. Column 1 is the conversation
 * id, which is also used to build the Attendee entity and the row tag; column 2 is the subtitle;
 * and column 3 minus column 4 gives the unread count. A tap on a row opens the conversation whose
 * id is read from the view's tag.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;

import app.fragments.DirectMessagesFragment;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.RelativeDateFormatter;

import java.util.Date;

public class DirectMessageInboxAdapter extends DatedRowAdapter {
    /**
     * The row tag must be an Integer, since it is cast to int; bindView passes the conversation id
     * to bindRowTag for this purpose.
     */
    private static void deleteByTag(final View view) {
        DirectMessagesFragment.openConversation((int) view.getTag());
    }

    public DirectMessageInboxAdapter(final Fragment fragment) {
        super(fragment, (v) -> deleteByTag(v));
    }

    @Override
    protected Attendee readEntity(final Cursor cursor) {
        int id = cursor.getInt(1);
        return new Attendee(id);
    }

    @Override
    protected String readSubtitle(final Cursor cursor) {
        return cursor.getString(2);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        // Column 3 minus column 4, e.g. 10 and 7 give a badge of 3; zero or a negative result
        // hides the badge.
        final int unreadCount = cursor.getInt(3) - cursor.getInt(4);
        final int conversationID = cursor.getInt(1);

        bindRowTag(view, conversationID);
        String timestamp = "";
        // A missing timestamp column is only logged, and the empty string is then passed to
        // DateUtil.parseUtc.
        try{
            timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
        }
        catch (Exception e){
            LogUtil.logDebug("DirectMessageInboxAdapter", "Error in bindView");
        }
        Date date = DateUtil.parseUtc(timestamp);
        String resultDate = new RelativeDateFormatter().formatRelative(date, this.context);
        TextView dateText = view.findViewById(ResourceIds.date);
        dateText.setText(resultDate);

        final TextView unreadCountText = view.findViewById(ResourceIds.unreadCount);
        unreadCountText.setBackgroundColor(Theme.getColor(Controller.getContext(), ColorResIds.badgeColor));
        if(unreadCount > 0) {
            setVisible(unreadCountText, true);
            setRowText(unreadCountText, Integer.toString(unreadCount));
        } else {
            setVisible(unreadCountText, false);
        }
    }

    @Override
    protected int getLayoutId(final Cursor cursor) {
        return LayoutIds.directMessageRow;
    }
}
