/*
 * Drives GenericAudioService through Robolectric's ServiceController with start commands that
 * carry an action, an audio URL, a title, a subtitle and a content Nav. After each command it
 * checks the service's binder flags, the wake lock, the posted notification, and the service class
 * recorded by ServiceManager. Each command is followed by idling the main looper, so work the
 * service posts there has run before the assertions. One test each covers load, pause, cancel, and
 * a load without a title.
 */
package com.pritelor.player.service

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.audio.ServiceManager
import app.events2.Nav
import com.pritelor.core.model.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPowerManager

/**
 * The audio service: it plays a session's audio with its media notification, and the app's service
 * manager (CoreModule's ServiceManager) learns of it and stops it when the notification is cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class GenericAudioServiceTest {

    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Creates the service and sends its first command. The controller is returned so a test can
     * send more commands to the same instance.
     */
    private fun start(action: String, title: String? = null): ServiceController<GenericAudioService> =
        Robolectric.buildService(GenericAudioService::class.java).create().also { it.send(action, title) }

    /**
     * Every intent carries the same URL, subtitle and Nav, and only the action and title vary.
     * startCommand uses flags 0 and start id 1.
     */
    private fun ServiceController<GenericAudioService>.send(action: String, title: String? = null) {
        withIntent(Intent(app, GenericAudioService::class.java).setAction(action)
            .setData(Uri.parse("https://lakeside.example/audio/opening-keynote.mp3"))
            .putExtra(GenericAudioService.EXTRA_TITLE, title)
            .putExtra(GenericAudioService.EXTRA_SUBTITLE, "Main Hall")
            .putExtra(GenericAudioService.EXTRA_CONTENT_NAV, Nav("/event").apply { serial = "1" }))
            .startCommand(0, 1)
        // Runs any work the command posted to the main looper, so playback and notification state
        // are settled before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every notification posted through the NotificationManager, read from its shadow.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun aSessionsAudioPlaysWithItsNotification() {
        val service = start(GenericAudioService.ACTION_LOAD_AUDIO, "Opening keynote")

        // onBind needs no intent here, and the returned binder exposes whether the player is
        // prepared and playing.
        val binder = service.get().onBind(null)
        assertTrue(binder.isPrepared)
        assertTrue(binder.isPlaying)
        // The most recently created wake lock is held while audio plays.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        assertEquals("Opening keynote", shadowOf(notifications().single()).contentTitle)
        // The ServiceManager taken from Product's components records this service class as the one
        // currently running.
        assertEquals(GenericAudioService::class.java, Product.getInstance().getComponent(ServiceManager::class.java).currentService)
    }

    @Test
    fun pauseStopsPlayingAndLetsTheDeviceSleep() {
        val service = start(GenericAudioService.ACTION_LOAD_AUDIO, "Opening keynote")

        // Pause is sent to the same service instance as the load.
        service.send(GenericAudioService.ACTION_PAUSE)

        assertFalse(service.get().onBind(null).isPlaying)
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun cancellingTheNotificationStopsTheServiceThroughTheServiceManager() {
        val service = start(GenericAudioService.ACTION_LOAD_AUDIO, "Opening keynote")

        service.send(GenericAudioService.ACTION_CANCEL)

        // Cancel makes the app stop the service, which the shadow application records, and
        // ServiceManager no longer names a current service.
        assertEquals(GenericAudioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(Product.getInstance().getComponent(ServiceManager::class.java).currentService)
    }

    @Test
    fun anItemWithoutATitleIsNotPlayed() {
        // A null title is put as a null extra. Nothing is prepared, and ServiceManager is not told
        // of the service.
        val service = start(GenericAudioService.ACTION_LOAD_AUDIO, null)

        assertFalse(service.get().onBind(null).isPrepared)
        assertNull(Product.getInstance().getComponent(ServiceManager::class.java).currentService)
    }
}
