/*
 * Declares the playback controls and queries that a bound audio service exposes through its
 * IBinder: play, stop, seeking, shuffle, position, duration, buffering, queue index, track
 * metadata and state, plus registration of a ServiceListener.
 */
package app.audio;

import android.os.IBinder;

public interface PlaybackBinder extends IBinder {
    void play();

    boolean isPlaying();

    long getPosition();

    long getDuration();

    void seekTo(long position);

    void setShuffle(boolean shuffle);

    boolean isLooping();

    int getQueueIndex();

    String getTitle();

    String getArtist();

    int getState();

    void registerListener(ServiceListener listener);

    boolean isPrepared();

    int getBufferedPercentage();

    void setPlayWhenReady(boolean playWhenReady);

    void stop();
}
