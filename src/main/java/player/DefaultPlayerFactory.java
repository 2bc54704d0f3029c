/*
 * Chooses the source a player wraps. Content type 0 combined with player state 3, which create
 * always passes, gets a stream wrapper with an app-specific user agent. Any other combination gets
 * an empty wrapper. Either wrapper ends up inside an ExoPlayerAdapter.
 */
package player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.util.Util;

import playback.EmptyPlayerWrapper;
import playback.PlayerWrapper;
import playback.StreamPlayerWrapper;

import app.res.StringRes;

/**
 * Default player factory with support for playback through ExoPlayer
 */
public class DefaultPlayerFactory implements PlayerFactory {

    @Override
    public Player create(Context context, Uri uri, int contentType) {
        return createPlayer(context, uri, contentType, 3);
    }

    public Player createPlayer(Context context, Uri uri, int contentType, int playerState) {
        PlayerWrapper playerWrapper;
        if (0 == contentType && 3 == playerState) {
            // The user agent is built from the app_name string.
            String userAgent = Util.getUserAgent(context, context.getString(StringRes.app_name));
            playerWrapper = new StreamPlayerWrapper(context, userAgent, uri);
        } else {
            playerWrapper = new EmptyPlayerWrapper();
        }
        return new ExoPlayerAdapter(playerWrapper);
    }

}
