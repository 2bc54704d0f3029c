/*
 * Tests AudioServiceManager through local broadcasts under Robolectric. A started broadcast names
 * a service class, and the manager records it as current and tells its listeners only when that
 * name loads as a Service subclass. A stop broadcast clears the current service and reports it
 * stopped.
 */
package app.audio

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioServiceManagerTest {

    class PlayerService : Service() {
        override fun onBind(intent: Intent?): IBinder? = null
    }

    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    private fun broadcast(action: String, serviceClass: String? = null) {
        val intent = Intent(action)
        if (serviceClass != null) intent.putExtra("AudioServiceManager.extra.SERVICE_CLASS", serviceClass)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        // Local broadcasts are delivered through the main looper, so idling it runs the receivers
        // before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startedServicesAreRecordedAndAStopEndsThem() {
        val manager = AudioServiceManager(context)
        manager.addListener(object : ServiceManager.ServiceCallback {
            override fun onServiceStarted(serviceClass: Class<out Service>) {
                events += "started ${serviceClass.simpleName}"
            }

            override fun onServiceStopped(serviceClass: Class<out Service>) {
                events += "stopped ${serviceClass.simpleName}"
            }
        })

        // String is a real class but not a Service, and the second name loads no class; neither
        // one changes the current service or adds an event.
        broadcast("AudioServiceManager.action.ON_SERVICE_STARTED", String::class.java.name)
        broadcast("AudioServiceManager.action.ON_SERVICE_STARTED", "no.such.Service")
        assertNull(manager.currentService)

        broadcast("AudioServiceManager.action.ON_SERVICE_STARTED", PlayerService::class.java.name)
        assertEquals(PlayerService::class.java, manager.currentService)

        broadcast("AudioServiceManager.action.STOP_SERVICE")
        assertNull(manager.currentService)
        // Exactly two events show that the two rejected broadcasts called no listener.
        assertEquals(listOf("started PlayerService", "stopped PlayerService"), events)
    }
}
