/*
 * Stand-in for ExoPlayer 1's player implementation (see ExoPlayer): the state machine, the position
 * clock and the messages to the renderers; nothing is decoded or played.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {

    private final int rendererCount;
    private final Handler handler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private long playingSinceMs = -1;

    ExoPlayerImpl(int rendererCount) {
        this.rendererCount = rendererCount;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Becomes ready (on the player's thread) once the renderers are in; an empty set is an error. */
    @Override
    public void prepare(TrackRenderer... renderers) {
        if (state != STATE_IDLE) {
            return;
        }
        if (renderers == null || renderers.length == 0 || renderers.length > rendererCount) {
            ExoPlaybackException error = new ExoPlaybackException("Cannot prepare " + (renderers == null ? 0 : renderers.length)
                    + " renderers on a player of " + rendererCount);
            handler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onPlayerError(error);
                }
            });
            return;
        }
        setState(STATE_PREPARING);
        handler.post(() -> {
            if (state == STATE_PREPARING) {
                // Preparing leads straight to ready here. ExoPlayer 1 also has buffering and ended
                // states, which this stub never reports.
                setState(STATE_READY);
            }
        });
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        updateClock();
        notifyState();
        handler.post(() -> {
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        });
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public synchronized int getPlaybackState() {
        return state;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        updateClock();
    }

    @Override
    public synchronized long getCurrentPosition() {
        return playingSinceMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
    }

    @Override
    public long getDuration() {
        return UNKNOWN_TIME;
    }

    @Override
    public int getBufferedPercentage() {
        return state == STATE_READY ? 100 : 0;
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        handler.post(() -> deliver(target, messageType, message));
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // The message is delivered on the caller's thread here. ExoPlayer 1 hands it to its
        // playback thread and waits.
        deliver(target, messageType, message);
    }

    @Override
    public synchronized void release() {
        positionMs = getCurrentPosition();
        state = STATE_IDLE;
        updateClock();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
        }
    }

    private synchronized void setState(int state) {
        positionMs = getCurrentPosition();
        this.state = state;
        updateClock();
        notifyState();
    }

    /** The position runs while ready and meant to play. */
    private void updateClock() {
        playingSinceMs = state == STATE_READY && playWhenReady ? SystemClock.elapsedRealtime() : -1;
    }

    private void notifyState() {
        boolean play = playWhenReady;
        int current = state;
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(play, current);
        }
    }
}
