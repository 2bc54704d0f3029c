package player;

/**
 * Interface for an object which represents a playback engine
 */
public interface Player {

    interface PlayerListener {
        /**
         * The adapter reports playbackState 2 while its wrapper is preparing.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception error);
    }

    int getState();

    boolean isPlaying();

    void seekTo(long position);

    void setPlayWhenReady(boolean playWhenReady);

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    void release();

    /**
     * Retry after an error.
     */
    void retry();

    /**
     * Set volume on underlying audio player(s)
     *
     * @param volume volume, clamped to the range 0..1
     */
    void setVolume(float volume);

    /**
     * There is one listener at a time; a new one replaces the old. The adapter checks for null
     * before every callback.
     */
    void setListener(PlayerListener listener);
}
