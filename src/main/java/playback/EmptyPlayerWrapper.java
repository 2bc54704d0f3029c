package playback;

import com.google.android.exoplayer.TrackRenderer;

/**
 * The source of content that cannot be played: it has no renderers, so its player never prepares.
 */
public class EmptyPlayerWrapper implements PlayerWrapper {

    @Override
    public void setListener(Listener listener) {
    }

    @Override
    public int getRendererCount() {
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public TrackRenderer getRenderer(int index) {
        return null;
    }

    @Override
    public void retry() {
    }

    @Override
    public void release() {
    }
}
