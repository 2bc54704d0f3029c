/*
 * Shows a list of social messages in a RecyclerView, one ActivityMessageViewHolder per message.
 * setItems replaces the whole list and redraws it. Each bind also calls showLastMessage, which
 * reads per-conversation ids from SharedPrefsStore and may ask the ItemListPresenter to search for
 * a message. setConversationId and setListener should be called before binding, because the
 * preference keys and the search depend on them.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.eventview.ActivityMessageViewHolder;
import app.res.LayoutIds;
import app.ui.ItemListPresenter;
import app.util.HashtagUtil;

import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.SharedPrefsStore;

import java.util.ArrayList;
import java.util.List;

public class SocialMessageAdapter extends RecyclerView.Adapter<ActivityMessageViewHolder> {
    /**
     * setItems replaces this reference with the caller's list, so later changes to that list show
     * up here only after another notify call.
     */
    List<Message2> items = new ArrayList<>();
    private String conversationId;
    private ItemListPresenter listener;

    /**
     * The id of the bound message is compared with the stored last id. On a match it is
     * searched. Otherwise only the last position searches the stored last-message id, and other
     * rows search nothing. With no listener, or an empty result, nothing happens.
     */
    private void showLastMessage(final String messageId, int position) {
        // Both preference keys depend on conversationId through HashtagUtil. A missing value reads
        // as "", which never leads to a search.
        String lastSocialMessageIdKey = "last_social_message_id" + HashtagUtil.keySuffix(conversationId);
        String lastSocialMessageId = SharedPrefsStore.getDefault().getString(lastSocialMessageIdKey, "");

        if (listener != null) {
            String idShown = messageId;

            if (!lastSocialMessageId.equals(messageId)) {
                // With 5 items, only position 4 falls back to the stored last-message id;
                // positions 0 to 3 whose ids differ from the stored one search nothing.
                if (getItemCount() - 1 == position) {
                    idShown = SharedPrefsStore.getDefault().getString(HashtagUtil.lastMessageIdKey(conversationId), "");
                } else {
                    idShown = null;
                }
            }

            if (!TextUtils.isEmpty(idShown)) {
                listener.search(idShown);
            }
        }
    }

    @Override
    public void onBindViewHolder(ActivityMessageViewHolder holder, int position) {
        Message2 item = items.get(position);
        holder.bind(item);
        // Runs on every bind, so scrolling a matching row or the last row back into view can start
        // the search again.
        showLastMessage(item.getUuid(), position);
    }

    @Override
    public ActivityMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.socialMessageRow, parent, false);

        return new ActivityMessageViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ItemListPresenter listener) {
        this.listener = listener;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setItems(List<Message2> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
