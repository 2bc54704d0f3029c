/*
 * Plays a looping video on a SurfaceView, scaled to fill the view and cropped, with a placeholder
 * drawable shown until playback starts. Setting videoSrc or a resume event installs a
 * SurfaceHolder callback. When the surface is created, that callback prepares a new MediaPlayer
 * asynchronously and starts it once it is ready. Pause events and surface destruction stop and
 * release the player. The resume and pause hooks fire only once the view is added as an observer
 * to a Lifecycle.
 */
package com.pritelor.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class CenterCropVideoPlayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), LifecycleObserver {

    /**
     * Only a different value reinstalls the surface callback, so assigning the same Uri again does
     * nothing. Setting null stores null but adds no callback, which leaves any earlier callback
     * registered.
     */
    var videoSrc: Uri? = null
        set(value) {
            if (value != field) {
                field = value
                setUpSurfaceCallback()
            }
        }

    /**
     * Shown as this view's background before playback begins and again after a playback error. It
     * is read when the surface is created, so a change applies to the next player.
     */
    var videoPlaceholderBackground: Drawable? = null

    private var mediaPlayer: MediaPlayer? = null

    private var surfaceCallback: SurfaceHolder.Callback? = null

    /**
     * Needs a non-null videoSrc, or only the pixel format is set. Removing the stored callback
     * before adding a new one keeps at most one callback from this method registered, so repeated
     * resumes do not stack players.
     */
    private fun setUpSurfaceCallback() {
        holder.setFormat(PixelFormat.TRANSPARENT)

        val uri = this.videoSrc
        if (uri != null) {
            surfaceCallback?.let { holder.removeCallback(it) }
            holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                    // No-op.
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    stopVideo()
                }

                // Each surface creation builds a fresh player bound to the Uri captured when this
                // callback was made. If any setup step throws, the partly built player is released
                // and mediaPlayer is cleared, so stopVideo finds nothing to stop.
                override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                    val newPlayer = MediaPlayer()
                    try {
                        mediaPlayer = newPlayer.apply {
                            setDataSource(context, uri)
                            background = videoPlaceholderBackground
                            setDisplay(surfaceHolder)
                            setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            // Returning true marks the error as handled, so no completion callback
                            // follows. The placeholder is shown again and the player is
                            // released.
                            setOnErrorListener { mp, _, _ ->
                                background = videoPlaceholderBackground
                                mp.release()
                                mediaPlayer = null
                                true
                            }
                            // Clearing the view background once the player is prepared reveals the
                            // video frames.
                            setOnPreparedListener { player ->
                                background = null
                                player.start()
                            }
                            isLooping = true
                            // Start happens in the prepared listener, not here.
                            prepareAsync()
                        }
                    } catch (e: Exception) {
                        newPlayer.release()
                        mediaPlayer = null
                    }
                }
            }.also { surfaceCallback = it })
        }
    }

    /**
     * Reinstalls the callback on resume, and playback itself begins from surfaceCreated.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun startVideo() {
        setUpSurfaceCallback()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun stopVideo() {
        // Does nothing when no player exists. Clearing the field lets the pause event and
        // surfaceDestroyed both call this without a second release.
        val player = mediaPlayer
        if (player != null) {
            player.stop()
            player.release()
            mediaPlayer = null
        }
    }
}
