/*
 * Holds process-wide executors, each built lazily on first use and wrapped in ThreadPools so
 * callers can submit lambdas or Runnables or get an RxJava Scheduler over the same executor. The
 * disk and serial pools each run one thread over an unbounded queue. The network pool hands each
 * task straight to a thread and has no fixed cap. The computation pool is sized from the core
 * count. The crash pool is returned as a bare Executor, and every pool names its threads through
 * NamedThreadFactory.
 */
package app.core

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A collection of thread pool configurations the application can use
 * the static pools can also be used to execute runnables and actions
 */
class ThreadPools private constructor(@JvmField val executor: ThreadPoolExecutor) {

    /**
     * This is the same executor seen through the ExecutorService interface; the scheduler and both
     * execute methods go through it.
     */
    val executorService: ExecutorService = executor

    /**
     * Each read builds a new Scheduler wrapper, but all of them wrap this one executor, so work
     * scheduled through any of them shares its threads.
     */
    val scheduler: io.reactivex.Scheduler
        get() = io.reactivex.schedulers.Schedulers.from(executorService)

    fun executeAction(task: () -> Unit) {
        // With execute, an exception from the task is not kept in a Future. It reaches the
        // thread's uncaught handler.
        executorService.execute(Runnable { runTask(task) })
    }

    /**
     * The Runnable is passed straight through, with no wrapping.
     */
    fun executeRunnable(task: Runnable) {
        executorService.execute(task)
    }

    private fun runTask(task: () -> Unit) {
        task()
    }

    companion object {
        private val cpuCount = Runtime.getRuntime().availableProcessors()
        /**
         * Example: on a 1-core device the network pool keeps 2 core threads and the computation
         * pool 1; on 8 cores it is 8 and 4.
         */
        private val networkCoreSize = cpuCount.coerceAtLeast(2)

        // One computation thread for every two cores, at least one.
        private val computationPoolSize = (cpuCount / 2).coerceAtLeast(1)

        /**
         * Kotlin lazy is synchronized by default, so each pool is built once even if it is first
         * requested from several threads at the same time.
         */
        private val crashPoolHolder = lazy {
            // This pool is not wrapped in ThreadPools, so getCrashPool exposes only execute. Its
            // single core thread does not time out, because core timeout is left off.
            ThreadPoolExecutor(
                1,
                1,
                60,
                TimeUnit.SECONDS,
                LinkedBlockingQueue<Runnable>(),
                NamedThreadFactory("crash"),
            )
        }

        /**
         * One thread and an unbounded FIFO queue make this pool strictly serial: a task starts
         * only after the previous one ends. The disk pool below has the same shape but its own
         * thread, so disk and serial work never wait on each other.
         */
        private val serialPoolHolder = lazy {
            ThreadPools(
                ThreadPoolExecutor(
                    1,
                    1,
                    5,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(),
                    NamedThreadFactory("serial"),
                ),
            )
        }

        private val diskPoolHolder = lazy {
            ThreadPools(
                ThreadPoolExecutor(
                    1,
                    1,
                    5,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(),
                    NamedThreadFactory("disk"),
                ),
            )
        }

        private val networkPoolHolder = lazy {
            // With a SynchronousQueue no task waits in a queue: a submitted task goes to an idle
            // thread, or else a new thread is created, up to Integer.MAX_VALUE. Threads beyond the
            // core count end after 60 idle seconds.
            ThreadPools(
                ThreadPoolExecutor(
                    networkCoreSize, Integer.MAX_VALUE,
                    60, TimeUnit.SECONDS, SynchronousQueue<Runnable>(),
                    NamedThreadFactory("network"),
                ),
            )
        }

        private val computationPoolHolder = lazy {
            ThreadPools(
                // With an unbounded queue the pool only grows to its core size,
                // so the core size is the full size and idle core threads time out.
                ThreadPoolExecutor(
                    computationPoolSize,
                    computationPoolSize,
                    5,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(),
                    NamedThreadFactory("computation"),
                ).apply { allowCoreThreadTimeOut(true) },
            )
        }

        private val computationPoolInstance: ThreadPools
            get() = computationPoolHolder.value

        private val crashPoolExecutor: ThreadPoolExecutor
            get() = crashPoolHolder.value

        private val diskPoolInstance: ThreadPools
            get() = diskPoolHolder.value

        private val networkPoolInstance: ThreadPools
            get() = networkPoolHolder.value

        private val serialPoolInstance: ThreadPools
            get() = serialPoolHolder.value

        @JvmStatic
        fun getComputationPool(): ThreadPools {
            return computationPoolInstance
        }

        @JvmStatic
        fun getCrashPool(): Executor {
            return crashPoolExecutor
        }

        @JvmStatic
        fun getDiskPool(): ThreadPools {
            return diskPoolInstance
        }

        @JvmStatic
        fun getNetworkPool(): ThreadPools {
            return networkPoolInstance
        }

        @JvmStatic
        fun getSerialPool(): ThreadPools {
            return serialPoolInstance
        }
    }

    private class NamedThreadFactory(prefix: String) : ThreadFactory {
        /**
         * The counter starts at 1, so the first network thread is named "eb.network#1". It is
         * atomic because a pool may create threads from several submitting threads at once.
         */
        private val threadCounter = AtomicInteger(1)
        private val namePrefix = "eb.$prefix#"
        /**
         * Threads join the security manager's group when one is installed, otherwise the group of
         * the thread that built the factory.
         */
        private val threadGroup: ThreadGroup =
            System.getSecurityManager()?.threadGroup
                ?: Thread.currentThread().threadGroup

        override fun newThread(runnable: Runnable): Thread {
            val thread =
                Thread(
                    threadGroup,
                    runnable,
                    namePrefix + threadCounter.getAndIncrement(),
                    0,
                )
            // A new Thread inherits daemon status and priority from the thread creating it, so
            // both are reset here: pool threads are non-daemon at normal priority, whichever
            // thread caused their creation.
            if (thread.isDaemon) thread.isDaemon = false
            if (thread.priority != Thread.NORM_PRIORITY) {
                thread.priority = Thread.NORM_PRIORITY
            }
            return thread
        }
    }
}
