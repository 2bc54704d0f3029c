/*
 * Plays one video in a TextureView kept inside a relative layout. setVideo must be called before
 * the texture surface becomes available, because that callback opens the source. A source starting
 * with "http" is streamed, and any other value is opened as an app asset. Playback starts
 * asynchronously once the player is prepared, and the texture is then resized to the layout's
 * width at the video's aspect ratio. When the texture is destroyed, the player is stopped,
 * released and dropped.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.util.LogUtil;

import java.io.IOException;

public class VideoView2 extends RelativeLayout implements TextureView.SurfaceTextureListener {

    private String videoSource;

    private MediaPlayer mediaPlayer;

    private TextureView textureView;

    public VideoView2(Context context) {
        super(context);
        initTextureView(context);
    }

    private void initTextureView(Context context) {
        textureView = new TextureView(context);
        // start with width/height 1
        textureView.setLayoutParams(new LayoutParams(1, 1));
        textureView.setSurfaceTextureListener(this);
        addView(textureView);
    }

    /**
     * The height keeps the video's aspect ratio at the measured parent width. Example: a 1920x1080
     * video in a 720 px wide layout gives a 720 x 405 texture.
     */
    private void startPlayback(MediaPlayer mp) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        int parentWidth = getMeasuredWidth();
        // set the width and height so the video scale well
        ViewGroup.LayoutParams lp = textureView.getLayoutParams();
        lp.width = parentWidth;
        lp.height = (int) (parentWidth * (videoHeight / (float) videoWidth));
        textureView.setLayoutParams(lp);
        mp.start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                          int width, int height) {
        Surface s = new Surface(surface);

        try {
            mediaPlayer = new MediaPlayer();
            // Any source with the "http" prefix, which includes "https", is passed as a URL. All
            // other values are paths inside the app's assets.
            if (videoSource.startsWith("http")) {
                mediaPlayer.setDataSource(videoSource);
            } else {
                AssetFileDescriptor descriptor = getContext().getAssets().openFd(videoSource);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                // Closing the descriptor here is allowed because setDataSource has already
                // returned.
                descriptor.close();
            }
            mediaPlayer.setSurface(s);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(mp -> startPlayback(mp));
        } catch (IllegalArgumentException | IllegalStateException | SecurityException | IOException e) {
            // Failures are only logged, and the view then stays at its 1x1 size.
            LogUtil.logWarningOrError("com.selbero.azimov.view.AzimovVideoView", "Error while playing video", e);
        } finally {
            s.release();
        }
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        // The player is null before the surface first becomes available and after an earlier
        // destroy.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // player not prepared yet; release below is valid in any state
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Returning true tells the TextureView that the SurfaceTexture can be released now.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
    }

    public void setVideo(String src) {
        this.videoSource = src;
    }
}
