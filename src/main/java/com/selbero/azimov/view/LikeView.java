/*
 * Shows a like toggle icon bound to one Message2, plus an optional TextView for its like count. A
 * tap flips the liked flag, writes it to the message and to LikeStore, redraws icon and count, and
 * schedules a single MessageService refresh one second after the last tap. Taps do nothing until
 * setMessage binds a message and seeds the flag. The view is registered with EventBus only while
 * attached to a window.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.MessageService;

import app.core.ThreadPools;
import bus.EventBus;
import io.reactivex.disposables.Disposable;
import app.res.DrawableResIds;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Toggle for liking a message
 */
public class LikeView extends androidx.appcompat.widget.AppCompatImageView {
    private final AtomicBoolean liked = new AtomicBoolean(false);
    private OnClickListener clickListener;
    private Message2 message;
    private TextView countView;
    private Disposable pendingUpdate;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    /**
     * Set up click listener
     */
    private void setupClickListener() {
        // The real listener goes to super so the overridden setOnClickListener below can keep
        // callers' listeners apart; theirs run only after the toggle and only when a message is
        // bound.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null) {
                    toggleLike();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * Ask the message service to sync
     */
    private static void syncRemote() {
        MessageService.getInstance().scheduleRefresh();
    }

    /**
     * Toggle like state
     */
    private void toggleLike() {
        liked.set(!liked.get());
        message.setLiked(liked.get());

        refresh();

        LikeStore.getInstance().saveLike(message.getUuid(), liked.get());

        // Disposing the earlier task before scheduling restarts the one-second wait, so three taps
        // 300 ms apart lead to one syncRemote call about a second after the third.
        if (pendingUpdate != null) {
            pendingUpdate.dispose();
        }

        // Debounce the sync by one second
        pendingUpdate = ThreadPools.getComputationPool().getScheduler()
                .scheduleDirect(() -> syncRemote(), 1, TimeUnit.SECONDS);
    }

    private void updateIcon() {
        Drawable drawable = Theme.DrawableBuilder
                .ofResource(liked.get() ? DrawableResIds.likeActive : DrawableResIds.likeInactive)
                .build();
        setImageDrawable(drawable);
    }

    private void updateCount() {
        if (countView == null) {
            return;
        }

        // A count of 0 or less hides the view with INVISIBLE, so it keeps its space in the layout.
        if (message.getLikeCount() > 0) {
            countView.setText(String.valueOf(message.getLikeCount()));
            countView.setVisibility(VISIBLE);
        } else {
            countView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Refresh state
     */
    public void refresh() {
        // updateCount reads message whenever a count view is attached, so in that case setMessage
        // has to run before refresh.
        updateIcon();
        updateCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with the unregister in onDetachedFromWindow so the bus refers to this view only
        // while it is attached.
        EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Set message we bind to
     *
     * @param message
     */
    public void setMessage(Message2 message) {
        this.message = message;
        // The flag starts as the message's own state, then is forced to true whenever LikeStore
        // has a record for the message uuid, so a stored record outranks the message's state.
        liked.set(!message.isNotLiked());

        if (LikeStore.getInstance().hasLikeRecord(message.getUuid())) {
            liked.set(true);
        }

        refresh();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Only stores the listener; the internal listener from setupClickListener calls it after
        // toggling.
        clickListener = listener;
    }

    public void setTextView(TextView textView) {
        countView = textView;
    }
}
