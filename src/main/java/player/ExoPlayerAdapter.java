/*
 * Adapts a PlayerWrapper and an ExoPlayer instance to the Player interface. The constructor
 * registers the adapter as listener on both and sizes the ExoPlayer by the wrapper's renderer
 * count and the configured buffer times. When the wrapper reports built renderers, the ExoPlayer
 * is prepared with them. Wrapper state 1 is reported as state 2, while ExoPlayer's own state 2 is
 * filtered out. Surface and volume go as messages to renderers 0 and 1.
 */
package player;

import android.view.Surface;

import app.config.AppConfig;

import playback.PlayerWrapper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Adapter for ExoPlayer to conform to a basic Player interface.
 * It abstracts away from ExoPlayer details (e.g. selecting and enabling tracks).
 */
public class ExoPlayerAdapter implements Player, ExoPlayer.Listener, PlayerWrapper.Listener {
    protected ExoPlayer exoPlayer;
    protected Surface surface;
    /**
     * Null until setListener and again after release; every callback checks for null.
     */
    protected PlayerListener listener;
    protected PlayerWrapper playerWrapper;

    public ExoPlayerAdapter(PlayerWrapper playerWrapper) {
        this.playerWrapper = playerWrapper;
        this.playerWrapper.setListener(this);

        int minBuffer = AppConfig.androidMediaPlayerMinBufferMs();
        int rebuffer = AppConfig.androidMediaPlayerMinRebufferMs();

        // The renderer count has to come from the wrapper before any renderers are built, because
        // the ExoPlayer is sized by it.
        exoPlayer = ExoPlayer.Factory.newInstance(this.playerWrapper.getRendererCount(), minBuffer, rebuffer);
        exoPlayer.addListener(this);
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // While the wrapper is preparing, report the player as buffering
        if (listener != null && state == 1) {
            // Forwards ExoPlayer's current playWhenReady flag, with state 2 in place of the
            // wrapper's state.
            listener.onStateChanged(exoPlayer.getPlayWhenReady(), 2);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // ExoPlayer's own state 2 is not forwarded, so listeners get that state only through the
        // wrapper path above.
        if (listener != null && state != 2) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onRenderersBuilt(TrackRenderer[] renderers) {
        // Renderer 0 gets the current surface value through the non-blocking sendMessage before
        // the player is prepared.
        setSurfaceEnabled(false);
        exoPlayer.prepare(renderers);
    }

    @Override
    public int getState() {
        // Matches onStateChanged: while the wrapper is in state 1, callers get 2 whatever the
        // ExoPlayer state is.
        if (playerWrapper.getState() == 1) {
            return 2;
        } else {
            return exoPlayer.getPlaybackState();
        }
    }

    @Override
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    @Override
    public void seekTo(long position) {
        exoPlayer.seekTo(position);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return exoPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public void release() {
        exoPlayer.release();
        playerWrapper.release();
        // Clearing the listener makes later callbacks do nothing.
        listener = null;
    }

    @Override
    public void retry() {
       playerWrapper.retry();
    }

    private void setSurfaceEnabled(boolean enabled) {
        TrackRenderer track = playerWrapper.getRenderer(0);

        if (null != track) {
            if (enabled) {
                // blockingSendMessage waits until the renderer has handled the message;
                // sendMessage returns at once.
                exoPlayer.blockingSendMessage(track, 1, surface);
            } else {
                exoPlayer.sendMessage(track, 1, surface);
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        TrackRenderer track = playerWrapper.getRenderer(1);

        if (null != track) {
            // Clamps to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; without renderer 1 the call
            // does nothing.
            float safeVolume = Math.min(Math.max(volume, 0.0f), 1.0f);
            exoPlayer.sendMessage(track, 1, safeVolume);
        }
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }
}
