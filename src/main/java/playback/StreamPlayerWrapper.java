/*
 * Builds two renderers on each retry and reports to its listener, if one is set. retry moves the
 * state to STATE_PREPARING, then STATE_BUILT, through setState, which tells the listener each
 * change, and then passes the new array to onRenderersBuilt. release clears the array, listener
 * and state to 0, so a later retry rebuilds and notifies only a listener set again.
 */
package playback;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Plays a stream from its URI: on each retry it builds the two renderers (video surface and audio)
 * of the stream and hands them to its listener.
 */
public class StreamPlayerWrapper implements PlayerWrapper {

    private static final int RENDERER_COUNT = 2;

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    private Listener listener;
    private TrackRenderer[] renderers;
    private int state;

    public StreamPlayerWrapper(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getRendererCount() {
        return RENDERER_COUNT;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public TrackRenderer getRenderer(int index) {
        TrackRenderer[] built = renderers;
        // Null before the first retry, after release, or for an index outside 0 to 1.
        return built == null || index < 0 || index >= built.length ? null : built[index];
    }

    @Override
    public void retry() {
        // A retry made from onStateChanged during preparation returns here instead of building
        // twice.
        if (state == STATE_PREPARING) {
            return;
        }
        setState(STATE_PREPARING);
        renderers = new TrackRenderer[]{new TrackRenderer(), new TrackRenderer()};
        setState(STATE_BUILT);
        if (listener != null) {
            listener.onRenderersBuilt(renderers);
        }
    }

    @Override
    public void release() {
        renderers = null;
        state = 0;
        listener = null;
    }

    private void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }
}
