package app.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ListEntry;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.LikeView;

import bus.EventBus;
import events.ShowDialogEvent;
import app.events2.Nav;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.HashtagUtil;
import app.util.ImageUtil;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;
import app.view.EllipseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a {@link RecyclerView.Adapter} for likes
 */
public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.BaseViewHolder> {

    /**
     * The data source to display
     */
    private Message2 likes;
    
    /**
     * Context for the theme colors of the name views and for the text view that shows the overflow
     * count.
     */
    private Activity activity;

    /**
     * Creates the adapter
     *
     * @param likeMessage the message representing the like collection
     * @param activity the activity used for theming the like names
     */
    public LikesAdapter(Message2 likeMessage, Activity activity) {
        this.likes = likeMessage;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(LikesAdapter.BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public LikesAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Type 0 has to match the value getItemViewType returns for position 0. Every other type
        // gets a like row.
        if (viewType == 0) {
            // 0 represents the summary view
            View view = inflater.inflate(LayoutIds.summaryLayout, parent, false);
            return new SummaryViewHolder(view);
        } else {
            // pass any other index to the like
            View view = inflater.inflate(LayoutIds.likeLayout, parent, false);
            return new LikeViewHolder(view);
        }
    }

    /**
     * This only swaps the source reference. Rows that are already bound keep their old content
     * until the adapter is notified and rebinds them.
     */
    public void setLikes(Message2 likes) {
        this.likes = likes;
    }

    @Override
    public int getItemCount() {
        // The extra row is the summary at position 0. A message with 3 likes yields 4 rows, and
        // the like rows start at position 1.
        return likes.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 represents the summary holder
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Default {@link RecyclerView.ViewHolder} for displaying like objects
     */
    private class LikeViewHolder extends LikesAdapter.BaseViewHolder {

        /**
         * Image view to display the user's avatar picture
         */
        private final ImageView avatarView;

        /**
         * Text view to display the sender's name
         */
        private final TextView nameView;

        /**
         * Text view to display the subtitle of the liked item
         */
        private final TextView subtitleView;

        /**
         * Text view for the like time
         */
        private final TextView timeView;

        /**
         * The top-level view
         */
        private final View rowView;

        public LikeViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(ResourceIds.nameText);
            subtitleView = itemView.findViewById(ResourceIds.bodyText);

            avatarView = itemView.findViewById(ResourceIds.avatarImage);

            timeView = itemView.findViewById(ResourceIds.timeText);

            rowView = itemView.findViewById(ResourceIds.detailsRow);
        }

        @Override
        public void bind(int position) {
            // Adapter position 1 maps to item 0, because the summary row takes position 0.
            final ListEntry entry = likes.getItem(position - 1);

            String avatarUrl = null;

            // Holders are recycled, so a missing entry has to clear the listener and clickability
            // left by an earlier row. Its avatar URL stays null.
            if (entry == null) {
                rowView.setOnClickListener(null);
                rowView.setClickable(false);
            } else {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReplaceInfoUtil
                                .refreshModel(new Attendee(entry.getTypeId()));
                    }
                });
                avatarUrl = entry.getTypeLabel();
            }

            // The relative time is computed against the current time at bind, so the text only
            // changes when the row is rebound.
            CharSequence date = entry == null
                    ? ""
                    : DateUtils.getRelativeTimeSpanString(entry.getTimestamp().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

            // set the date
            timeView.setText(date);

            // set the name
            nameView.setText(entry == null ? "" : entry.getTypeName());

            // set the subtitle
            subtitleView.setText(entry == null ? "" : entry.getSummary());

            // we need to set the avatar
            ImageUtil.ImageRequest.createFromString(avatarView, avatarUrl)
                    .setPlaceholderSpec(ViewUtil.PlaceholderType.ATTENDEE)
                    .load();
        }
    }

    /**
     * Summary holder for un-liking the item as well as information about the user
     * and image content
     */
    private class SummaryViewHolder extends LikesAdapter.BaseViewHolder {

        /**
         * Text view to display the item description
         */
        private final TextView bodyView;

        /**
         * Text view to display the sender's name
         */
        private final TextView titleView;

        /**
         * Image view to display the user's avatar picture
         */
        private final ImageView avatarView;

        /**
         * Image view to display media item on message
         */
        private final ImageView imageView;

        /**
         * Text view for the like time
         */
        private final TextView timeView;

        /**
         * The shared view to display the logic to like things
         */
        private final LikeView likeView;

        /**
         * Clickable view that opens the sender's details
         */
        private final View detailsView;

        /**
         * Ellipse flow layout to show a list of the names of the people who liked the
         * item. Clicking calls up the user's details
         */
        private final EllipseFlowLayout likesLayout;

        /**
         * Public constructor
         *
         * @param view the view
         */
        public SummaryViewHolder(View view) {
            super(view);

            bodyView = view.findViewById(ResourceIds.bodyText);
            titleView = view.findViewById(ResourceIds.nameText);
            likesLayout = view.findViewById(ResourceIds.likesFlow);
            avatarView = view.findViewById(ResourceIds.avatarImage);
            imageView = view.findViewById(ResourceIds.mediaImage);
            timeView = view.findViewById(ResourceIds.timeText);
            likeView = view.findViewById(ResourceIds.likeButton);
            detailsView = view.findViewById(ResourceIds.detailsRow);
        }

        private void setupLikesFlow() {
            // Names beyond two lines are hidden, and the ellipse view then shows how many are
            // hidden. For example, 4 hidden names read "4+".
            likesLayout.setMaxLines(2);

            likesLayout.setEllipseView(new EllipseView() {

                TextView ellipseText = new AzimovTextView(activity);

                @Override
                public View getView() {
                    ellipseText.setTextColor(Theme.getColor(activity, ColorResIds.textSecondary));
                    return ellipseText;
                }

                @Override
                public void setEllipseSize(int hiddenCount) {
                    ellipseText.setText(hiddenCount + "+");
                }
            });

            // set a click listener to show attendee details
            likesLayout.setOnClickListener(likeClickListener);

            // pass the message to the like view and refresh the names when it is clicked
            likeView.setMessage(likes);

            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    bindLikeNames();
                }
            });
        }

        private void bindLikeNames() {
            // This runs on every bind and after each tap on the like view, so the old name views
            // are removed before the list is rebuilt. Without this, the names would pile up.
            likesLayout.removeAllViews();

            List<Message2.Attendee> likedUsers = likes.getAttendees();

            // With no attendees, one placeholder text takes the place of the names.
            if (likedUsers.size() > 0) {
                // we have liked users - so we need to add each of them
                for (int i = 0; i < likedUsers.size(); i++) {
                    String name = likedUsers.get(i).userName;

                    if (i < likedUsers.size() - 1) {
                        name = name + ",";

                    }

                    TextView firstName = new AzimovTextView(Controller.getContext());
                    firstName.setTextColor(Theme.getColor(activity, ColorResIds.textSecondary));
                    firstName.setText(name);
                    likesLayout.addView(firstName);
                }
            } else {
                // no like user names
                TextView noLikes = new AzimovTextView(Controller.getContext());
                noLikes.setTextColor(Theme.getColor(activity, ColorResIds.textSecondary));
                noLikes.setText(StringRes.emptyLikes);
                likesLayout.addView(noLikes);
            }
        }

        /**
         * The movement method is what lets taps on the hashtag spans act as links.
         */
        private void bindDescription() {
            // find linkable hashtags
            SpannableString linkableDescription = HashtagUtil.linkHashtags(likes);

            // make the description view linkable to its content now
            bodyView.setMovementMethod(LinkMovementMethod.getInstance());
            bodyView.setText(linkableDescription);
        }

        @Override
        public void bind(int position) {

            // first we need to bind the description
            bindDescription();

            // wire up a click listener for the details view
            detailsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ReplaceInfoUtil.refreshModel(new Attendee(likes.getSenderId()));

                }
            });

            titleView.setText(likes.getSenderName());

            // we want to allow the full resolution image to be viewed
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav nav = new Nav("/view_image");

                    // The second media URL is preferred over the first. When neither gives a
                    // non-empty URL, the tap does nothing.
                    String url = likes.getSecondMedia() != null
                            ? likes.getSecondMedia().getUrl()
                            : (likes.getFirstMedia() != null ? likes.getFirstMedia().getUrl() : "");

                    if (!TextUtils.isEmpty(url)) {
                        nav.setTargetUrl(url);
                        ReplaceInfoUtil.postInfo(nav);
                    }
                }
            });

            HashtagUtil.loadAvatar(likes, imageView);

            ImageUtil.ImageRequest.createFromString(avatarView, likes.getSenderPicture())
                    .setPlaceholderSpec(ViewUtil.PlaceholderType.ATTENDEE)
                    .load();

            // The sender timestamp is shown at second resolution, in the same relative form as the
            // like rows.
            CharSequence date = DateUtils.getRelativeTimeSpanString(likes.getTimestamp().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

            // set the date
            timeView.setText(date);

            // next we need to add an ellipsis flow layout with the names of the people who liked this
            setupLikesFlow();

            bindLikeNames();
        }
    }

    /**
     * OnClickListener for when the likes for a post are clicked
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The copy is an ArrayList because putParcelableArrayList requires one, and it gives
            // the dialog its own snapshot of the attendees. With zero attendees the click does
            // nothing.
            final ArrayList<Message2.Attendee> likedUsersClone = new ArrayList<>(likes.getAttendees());

            // check if their is like names to show
            if (likedUsersClone.size() == 1) {
                // we have single name to show so show straight to attendee details with that id
                ReplaceInfoUtil.refreshModel(new Attendee(likedUsersClone.get(0).attendeeId));
            } else if (likedUsersClone.size() > 1) {
                // we have multiple attendees that like this
                // pick which one to show
                LikePickerDialog likePickerDialog = new LikePickerDialog();
                Bundle args = new Bundle();
                args.putParcelableArrayList("arg_likes", likedUsersClone);
                likePickerDialog.setArguments(args);
                // The dialog is posted as an event rather than shown here. The adapter only holds
                // an Activity, not a fragment manager.
                EventBus.post(new ShowDialogEvent(likePickerDialog, "like_picker"));
            }
        }
    };

    public static class LikePickerDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The list is read from the arguments so it is still there when the fragment is
            // recreated from saved state.
            List<Message2.Attendee> likes = getArguments().getParcelableArrayList("arg_likes");

            // A missing list gives an empty picker instead of failing.
            final String[] names = new String[likes == null ? 0 : likes.size()];

            if (likes != null) {
                // insert the names
                for (int i = 0; i < likes.size(); i++) {
                    names[i] = likes.get(i).userName;
                }// end for
            }// end if

            // let the user pick which attendee to show
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(StringRes.pickLike)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // clicked a like, just go to attendee page
                            if (likes != null) {
                                // The picked index equals the list index, because names was filled
                                // in list order.
                                long attendeeId = likes.get(which).attendeeId;
                                ReplaceInfoUtil.refreshModel(new Attendee(attendeeId));
                            }
                        }
                    });

            return builder.create();
        }


    }

    /**
     * Base view holder for the rows of this adapter
     */
    protected abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public to super constructor
         *
         * @param itemView the item view
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Abstract bind
         *
         * @param rowIndex the row to bind
         */
        public abstract void bind(int rowIndex);
    }
}
