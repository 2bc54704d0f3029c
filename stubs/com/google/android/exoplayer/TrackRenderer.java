/*
 * Stand-in for ExoPlayer 1's track renderer (a renderer, not rebuilt here): one output of playback,
 * which keeps the last message of each type it is sent (a surface, a volume).
 */
package com.google.android.exoplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    private final Map<Integer, Object> messages = new ConcurrentHashMap<>();

    @Override
    public void handleMessage(int messageType, Object message) {
        if (message == null) {
            messages.remove(messageType);
        } else {
            messages.put(messageType, message);
        }
    }
}
