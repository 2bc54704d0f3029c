package playback;

import com.google.android.exoplayer.TrackRenderer;

/**
 * The source side of a player: builds the renderers of what is to be played (renderer 0 takes the
 * surface, renderer 1 the volume) and tells its listener while it prepares and when they are built.
 */
public interface PlayerWrapper {

    /** Building the renderers. */
    int STATE_PREPARING = 1;
    /** The renderers are built. */
    int STATE_BUILT = 2;

    interface Listener {
        void onStateChanged(int state);

        void onRenderersBuilt(TrackRenderer[] renderers);
    }

    void setListener(Listener listener);

    int getRendererCount();

    int getState();

    /** The renderer at the index, or null before they are built or when there is none. */
    TrackRenderer getRenderer(int index);

    /** Builds the renderers (again). */
    void retry();

    void release();
}
