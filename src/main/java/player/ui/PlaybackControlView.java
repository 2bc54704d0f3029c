/*
 * Builds a themed row of playback controls (play/pause, fullscreen, title, times, seek bar,
 * buffering and prepared indicators) and drives them from a MediaPlayerControl that the caller
 * supplies. User input goes out to that control through the click and seek listeners. Progress
 * comes back through a Handler that calls updateProgress about once a second while playback is
 * active. The seek bar uses a 0–1000 scale mapped onto the media duration, and one shared
 * StringBuilder and Formatter pair formats every time. Until setMediaPlayerControl is called, each
 * of these paths skips the player through a null check.
 */
package player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.ResourceUtils;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import app.util.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * Primary playback controls
 */
public class PlaybackControlView extends RelativeLayout {

    /**
     * Null until setMediaPlayerControl, and every use checks for null first.
     */
    private MediaPlayerControl mediaPlayer;

    private ImageView fullscreenButton;
    private ImageView playPauseButton;
    private TextView titleView;
    private TextView subtitleView;
    private View audioPreparedView;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private View bufferingView;

    /**
     * The Formatter appends into formatBuilder, so formatTime clears the builder before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Created in initViews and holds only a weak reference back to this view.
     */
    private UpdateHandler progressHandler;

    /**
     * While isSeeking is true, updateProgress leaves the bar and labels alone so they do not
     * overwrite the user's drag. audioPrepared controls whether refreshPlayback starts the update
     * loop.
     */
    private boolean isSeeking = false;
    private boolean audioPrepared = false;

    public PlaybackControlView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Attach playback control view to the parent view group
     *
     * @param parentView view group to attach control to
     * @param title      playback view title
     * @param subTitle   playback view subtitle
     * @param context    context
     * @return created view
     */
    public static PlaybackControlView attachTo(final ViewGroup parentView, final String title, final String subTitle, final Context context) {
        // Replaces whatever the parent held with a new control that is full width and as tall as
        // its content.
        final PlaybackControlView v = new PlaybackControlView(context);

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Existing children, including any earlier control, are removed before the new one is
        // added.
        parentView.removeAllViews();

        v.setTitle(title);
        v.setSubtitle(subTitle);
        v.setLayoutParams(params);

        parentView.addView(v);
        return v;
    }

    private void initViews() {
        // The background comes from the theme, with the playbackControlBackground colour as the
        // default.
        ResourceUtils.setBackground(this,
                Theme.DrawableBuilder.of(getContext())
                        .setDefaultResource(ColorResIds.playbackControlBackground)
                        .build());

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // 8 dp converted to pixels, used as padding on every side.
        final int pad = AndroidUtils.dipToPixels(8);

        setPadding(pad, pad, pad, pad);

        // layout contents
        final View view = inflater.inflate(LayoutIds.layoutPlaybackControl, this, true);

        // setTitle, setSubtitle and the other setters use these views without null checks, so the
        // layout must provide every id.
        fullscreenButton = view.findViewById(ResourceIds.fullscreenButton);
        playPauseButton = view.findViewById(ResourceIds.playPauseButton);
        titleView = view.findViewById(ResourceIds.titleText);
        subtitleView = view.findViewById(ResourceIds.subtitleText);
        audioPreparedView = view.findViewById(ResourceIds.audioPreparedView);
        currentTimeView = view.findViewById(ResourceIds.currentTimeText);
        durationView = view.findViewById(ResourceIds.durationText);
        seekBar = view.findViewById(ResourceIds.seekBar);
        bufferingView = view.findViewById(ResourceIds.bufferingIndicator);

        // full screen button
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a player is attached are ignored.
                if (mediaPlayer != null) {
                    mediaPlayer.toggleFullscreen();
                }
            }
        });

        // pause / play button
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by reading the current playing state and asking for the opposite.
                if (mediaPlayer != null)
                    mediaPlayer.setPlaying(!mediaPlayer.isPlaying());
            }
        });

        // seek bar
        seekBar.setMax(1000);
        // The max of 1000 set above puts progress in thousandths of the duration, which is finer
        // than whole percent.
        seekBar.setOnSeekBarChangeListener(seekListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // A weak reference lets the view be garbage-collected while update messages are still
        // queued.
        progressHandler = new UpdateHandler(new WeakReference<>(this));
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Calls from updateProgress's own setProgress also arrive here, so only user drags
            // seek.
            if (!fromUser)
                return;

            // Stays 0 when there is no player or no usable duration, so the time label shows
            // 00:00.
            long newPosition = 0;

            if (mediaPlayer != null) {
                final long duration = mediaPlayer.getDuration();

                // A duration of -1 skips the seek. For example, a duration of 240000 ms at
                // progress 250 seeks to 60000 ms, and the label shows 01:00.
                if (duration != -1) {
                    newPosition = (duration * progress) / 1000L;

                    mediaPlayer.seekTo((int) newPosition);
                }
            }

            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Stopping the ticks during a drag keeps handler updates from moving the thumb under
            // the user.
            isSeeking = true;
            progressHandler.stopUpdates();
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            isSeeking = false;
            // Refreshes once right away, then restarts the periodic loop.
            updateProgress();
            progressHandler.startUpdates();
        }
    };

    /**
     * Format time into H:MM:SS, or MM:SS under an hour
     *
     * @param timeMs time in milliseconds
     * @return string formatted time
     */
    private String formatTime(final long timeMs) {
        // For example, 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "1:02:05"; 65000
        // ms gives "01:05".
        final long totalSeconds = timeMs / 1000;

        final long seconds = totalSeconds % 60;
        final long minutes = (totalSeconds / 60) % 60;
        final long hours = totalSeconds / 3600;

        formatBuilder.setLength(0);

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }

        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Refresh the playback control
     */
    public void refreshPlayback() {
        updatePlayPauseButton();

        // The update loop starts only once audio has been marked prepared.
        if (audioPrepared) {
            progressHandler.startUpdates();
        }
    }

    /**
     * @return true if playback media player is active
     */
    public boolean isPlaybackActive() {
        // The handler keeps rescheduling only while this returns true.
        return mediaPlayer != null && mediaPlayer.isPlayable();
    }

    /**
     * Update the audio playback progress and seek
     *
     * @return current playback position
     */
    public long updateProgress() {
        // While the user is dragging, or with no player attached, nothing changes and 0 is
        // returned.
        if (mediaPlayer != null && !isSeeking) {

            final long position = mediaPlayer.getCurrentPosition();
            final long duration = mediaPlayer.getDuration();
            if (seekBar != null) {
                // Skips division for a zero or negative duration; a position of 30000 in 120000
                // gives progress 250.
                if (duration > 0) {
                    seekBar.setProgress((int) ((position * 1000) / duration));
                }

                final int percent = mediaPlayer.getBufferPercentage();
                // Multiplied by 10 to fit the bar's 1000 steps, so 45 percent becomes 450.
                seekBar.setSecondaryProgress(percent * 10);
            }

            if (durationView != null) {
                durationView.setText(formatTime(duration));
            }

            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }

            return position;
        }

        return 0;
    }

    /**
     * Update the pause / play button
     */
    public void updatePlayPauseButton() {

        // Shows pause while playing and play otherwise, including when no player is attached.
        playPauseButton.setImageResource(
                mediaPlayer != null && mediaPlayer.isPlaying() ? DrawableResIds.drawablePause : DrawableResIds.drawablePlay);
    }

    /**
     * Update whether audio is prepared or not
     *
     * @param prepared true if audio is prepared
     */
    public void setAudioPrepared(final boolean prepared) {
        audioPrepared = prepared;
        // The flag is also read by refreshPlayback; GONE takes the indicator out of the layout.
        audioPreparedView.setVisibility(prepared ? VISIBLE : GONE);
    }

    /**
     * Update whether audio is buffering or not
     *
     * @param buffering true if audio is buffering
     */
    public void setBuffering(final boolean buffering) {
        bufferingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    /**
     * @param mediaPlayerControl media player interface to the view
     */
    public void setMediaPlayerControl(final MediaPlayerControl mediaPlayerControl) {
        this.mediaPlayer = mediaPlayerControl;
    }

    /**
     * @param subtitle set control view subtitle
     */
    public void setSubtitle(final String subtitle) {
        subtitleView.setText(subtitle);
        // A null or empty subtitle hides the view entirely.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * @param title set control view title
     */
    public void setTitle(final String title) {
        titleView.setText(title);
    }

    /**
     * Handler used to refresh the media playback view
     */
    private static class UpdateHandler extends Handler {

        /**
         * Weak, so queued messages do not keep the view alive.
         */
        private final WeakReference<PlaybackControlView> activityRef;

        public UpdateHandler(final WeakReference<PlaybackControlView> activity) {
            // Messages run on the looper of the thread that builds the view.
            super(Looper.myLooper());
            this.activityRef = activity;
        }

        public void stopUpdates() {
            // Removes pending messages with code 1, which cancels the next tick.
            removeMessages(1);
        }

        public void startUpdates() {
            // Queues an immediate tick, and the loop then reschedules itself.
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                final PlaybackControlView view = activityRef.get();
                if (view != null) {
                    // The value returned is the current playback position in milliseconds.
                    final long remaining = view.updateProgress();
                    if (view.isPlaybackActive()) {
                        // The delay puts the next tick on the next whole second of playback: at
                        // position 4300 the delay is 700 ms, so the next tick comes at about 5000.
                        // The loop ends once the player is no longer playable.
                        sendMessageDelayed(obtainMessage(1), 1000 - (remaining % 1000));
                    }
                }
            }
        }
    }

    /**
     * Media Player State
     */
    public interface MediaPlayerControl {

        void toggleFullscreen();

        boolean isPlaying();

        boolean isPlayable();

        void setPlaying(boolean playing);

        /**
         * A value of -1 makes the seek listener skip seeking.
         */
        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        /**
         * Multiplied by 10 in updateProgress to fit the seek bar's 1000 steps.
         */
        int getBufferPercentage();

    }

}
