/*
 * Binds one message to a list row. The constructor resolves a themed maximum line count and caches
 * each child view once. bind fills those views from a Message2 and attaches click handlers each
 * time the row is reused. Message text is cut with an ellipsis at that line count and made
 * link-clickable, the reply count shows only when it is positive, and the timestamp is shown
 * relative to the current time. Tapping the reply area refreshes the sender's attendee model.
 * Tapping the row plays a short bounce-scale animation and posts a navigation to the message
 * route, keyed by the message UUID.
 */
package app.eventview;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.LikeView;

import app.events2.Nav;

import app.res.IntegerRes;
import app.res.ResourceIds;
import app.util.HashtagUtil;
import app.util.ImageUtil;
import app.util.ReplaceInfoUtil;
import app.util.ViewUtil;

public class ActivityMessageViewHolder extends RecyclerView.ViewHolder {
    public TextView messageView;
    public TextView senderNameView;
    public TextView timeView;
    public TextView likeCountView;
    public ImageView avatarView;
    public TextView replyCountView;
    private final ImageView avatar;
    private final LikeView likeView;
    private final View replyArea;
    private final View rootView;

    private int maxLines;

    public ActivityMessageViewHolder(View itemView) {
        super(itemView);

        // Resolves the themed line limit for message text; the result may be null when nothing
        // resolves, which the next line handles.
        Integer resolved = Theme.DimenBuilder.of(itemView.getContext())
                .setDefaultResource(IntegerRes.messageMaxLines)
                .resolveInteger();

        // Falls back to 4 lines when the theme gives no value, so setMaxLines in bind always
        // receives a number.
        maxLines = (resolved == null) ? 4 : resolved;

        messageView = itemView.findViewById(ResourceIds.messageText);
        senderNameView = itemView.findViewById(ResourceIds.messageSender);
        timeView = itemView.findViewById(ResourceIds.messageTime);
        likeCountView = itemView.findViewById(ResourceIds.likeCount);
        avatarView = itemView.findViewById(ResourceIds.messageImage);
        replyCountView = itemView.findViewById(ResourceIds.replyCount);

        avatar = itemView.findViewById(ResourceIds.senderAvatar);
        likeView = itemView.findViewById(ResourceIds.likeButton);
        // Gives the like button its count label once here; bind only hands the button the current
        // message.
        likeView.setTextView(likeCountView);
        replyArea = itemView.findViewById(ResourceIds.replyArea);
        rootView = itemView;
    }

    public void bind(final Message2 message) {
        likeView.setMessage(message);
        // Listeners are replaced on every bind, so a recycled row does not keep a listener that
        // captured a previous message.
        replyArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Attendee attendee = new Attendee(message.getSenderId());
                ReplaceInfoUtil.refreshModel(attendee);
            }
        });
        // LinkMovementMethod is what lets any clickable spans in the text returned by linkHashtags
        // respond to taps; the line limit and ellipsis still apply.
        messageView.setMaxLines(maxLines);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(HashtagUtil.linkHashtags(message));
        senderNameView.setText(message.getSenderName());

        // A count of zero or below hides the label with INVISIBLE rather than GONE, so it keeps
        // its space and the row layout does not shift.
        int numComments = message.getTotalCount();
        if (numComments > 0) {
            replyCountView.setText(String.valueOf(numComments));
            replyCountView.setVisibility(View.VISIBLE);
        } else {
            replyCountView.setVisibility(View.INVISIBLE);
        }

        // Formats the gap from the message time to now at second resolution; a timestamp 90000 ms
        // old gives a string like "1 minute ago". The text is fixed at bind time and changes only
        // on the next bind.
        CharSequence timeOffset = DateUtils.getRelativeTimeSpanString(
                message.getTimestamp().getTime(),
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS
        );

        timeView.setText(timeOffset);
        // Two images load here: avatarView through HashtagUtil from the message, and avatar from
        // the sender picture URL with the attendee placeholder.
        HashtagUtil.loadAvatar(message, avatarView);
        ImageUtil.ImageRequest.createFromString(avatar, message.getSenderPicture())
                .setPlaceholderSpec(ViewUtil.PlaceholderType.ATTENDEE)
                .load();

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scales from 100% to 105% around the view's centre (pivot 0.5, 0.5 relative to
                // itself); fill-after is not set, so the view returns to its normal size when the
                // animation ends.
                ScaleAnimation animation = new ScaleAnimation(
                        1.0f, 1.05f, 1.0f, 1.05f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                // The duration comes from the platform's short animation time.
                animation.setDuration(rootView.getResources().getInteger(
                        android.R.integer.config_shortAnimTime));
                animation.setInterpolator(new BounceInterpolator());
                rootView.startAnimation(animation);

                // Navigation is posted right after the animation starts, not after it ends.
                Nav nav = new Nav("/psn_message");
                nav.setSerial(message.getUuid());
                ReplaceInfoUtil.postInfo(nav);
            }
        });
    }
}
