/*
 * Checks that ThreadPools hands out one shared serial pool that runs tasks one after another in
 * submission order on a single worker thread, whose name, daemon flag and priority come from the
 * pool rather than from the submitting thread.
 */
package app.core

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ThreadPoolsTest {

    @Test
    fun theSerialPoolRunsTasksInOrderOnOneNamedNormalThread() {
        val order = mutableListOf<Int>()
        val threads = mutableListOf<Thread>()
        val done = CountDownLatch(3)
        // Submitting from a low-priority daemon thread shows the worker does not take those
        // attributes from its submitter.
        val daemon = Thread {
            (1..3).forEach { i ->
                ThreadPools.getSerialPool().executeAction {
                    order += i
                    threads += Thread.currentThread()
                    done.countDown()
                }
            }
        }.apply { isDaemon = true; priority = Thread.MIN_PRIORITY }
        daemon.start()

        // The latch lets the test wait up to five seconds for all three tasks, and the lists are
        // read only after it opens.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(1, 2, 3), order)
        assertTrue(threads.all { it === threads[0] })
        assertTrue(threads[0].name.startsWith("eb.serial#"))
        assertFalse(threads[0].isDaemon)
        assertEquals(Thread.NORM_PRIORITY, threads[0].priority)
        assertSame(ThreadPools.getSerialPool(), ThreadPools.getSerialPool())
    }
}
