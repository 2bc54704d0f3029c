/*
 * Adapts leaderboard entries to list rows showing rank, name, points and a picture. The first
 * three ranks get podium background colors and bold italic text. The current attendee's row is
 * highlighted only when it ranks below third. Every property is set on each bind, so recycled rows
 * never keep styling from a previous entry.
 */
package game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PluralRes;
import app.res.ResourceIds;
import app.util.ImageUtil;
import app.util.ViewUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {

    /**
     * Replaced as a whole by setEntries, and callers must call notifyDataSetChanged afterwards.
     */
    private ArrayList<LeaderboardEntry> entries;

    public LeaderboardAdapter(ArrayList<LeaderboardEntry> entries) {
        this.entries = entries;
    }

    public ArrayList<LeaderboardEntry> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<LeaderboardEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // LeaderboardEntry does not override hashCode, so the ID is the object's identity hash and
        // changes when entries are replaced.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = Controller.getAppContext();
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater
                    .from(context)
                    .inflate(LayoutIds.leaderboardItem, parent, false);
        }

        LeaderboardEntry entry = (LeaderboardEntry) getItem(position);

        boolean isMe = false;
        // Compares the two IDs as long values to find the signed-in attendee's row.
        if (AttendeeService.getInstance().getAttendeeId() == entry.getId()) {
            isMe = true;
        }

        // 0 means no special color. Rank takes priority over the attendee check, so the attendee
        // at rank 2 gets the second-place color, not the "me" color.
        int colorResId = 0;
        if (entry.getRank() == 1) {
            colorResId = ColorResIds.leaderboardFirst;
        } else if (entry.getRank() == 2) {
            colorResId = ColorResIds.leaderboardSecond;
        } else if (entry.getRank() == 3) {
            colorResId = ColorResIds.leaderboardThird;
        } else if (isMe) {
            colorResId = ColorResIds.leaderboardMe;
        }

        if (colorResId > 0) {
            convertView.setBackgroundColor(Theme.ColorBuilder.of(context).setDefaultResource(colorResId).resolveColorOrDefault());
        } else {
            // Resetting to the default drawable clears any color left on a recycled row.
            convertView.setBackgroundResource(DrawableResIds.listItemBackground);
        }

        int typeFace = Typeface.NORMAL;
        // Ranks below 4 are bold italic.
        if (entry.getRank() < 4) {
            typeFace = Typeface.BOLD_ITALIC;
        }


        // The "me" text color applies only outside the top three, matching the background rule.
        int textColorResId = isMe && entry.getRank() > 3 ? ColorResIds.leaderboardMeText : ColorResIds.leaderboardText;
        Integer textColor = Theme.ColorBuilder.of(context).setDefaultResource(textColorResId).resolveColorOrDefault();


        TextView rankText = convertView.findViewById(ResourceIds.leaderboardRank);
        rankText.setText("#" + entry.getRank());
        rankText.setTypeface(rankText.getTypeface(), typeFace);
        rankText.setTextColor(textColor);

        TextView nameText = convertView.findViewById(ResourceIds.leaderboardName);
        nameText.setText(entry.getName());
        nameText.setTypeface(nameText.getTypeface(), typeFace);
        nameText.setTextColor(textColor);


        TextView pointsText = convertView.findViewById(ResourceIds.leaderboardPoints);
        // The plural form follows the points, for example "one" for 1 and "other" for 12.
        pointsText.setText(context.getResources().getQuantityString(PluralRes.leaderboardPoints, entry.getPoints(), entry.getPoints()));
        pointsText.setTypeface(pointsText.getTypeface(), typeFace);
        pointsText.setTextColor(textColor);

        ImageView picture = convertView.findViewById(ResourceIds.leaderboardPicture);
        // A picture URL is used only if the attendee built from this ID has a serial; otherwise
        // the attendee placeholder shows.
        Attendee attendee = new Attendee(entry.getId());
        ImageUtil
                .ImageRequest
                .createFromString(
                        picture,
                        attendee.hasSerial() ? attendee.getPictureUrl() : null)
                .setPlaceholderSpec(ViewUtil.PlaceholderType.ATTENDEE)
                .load();


        return convertView;
    }
}
