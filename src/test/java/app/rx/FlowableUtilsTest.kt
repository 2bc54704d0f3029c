/*
 * Checks that deferBuffered runs its block once per subscription rather than at creation, and
 * holds items until they are requested: test(1) sees only 1, and requestMore(2) then delivers 2, 3
 * and completion.
 */
package app.rx

import org.junit.Assert.assertEquals
import org.junit.Test

class FlowableUtilsTest {

    @Test
    fun theSourceRunsOncePerSubscriptionAndItsItemsWaitForRequests() {
        var runs = 0
        val flowable = deferBuffered<Int> { emitter ->
            runs++
            (1..3).forEach(emitter::onNext)
            emitter.onComplete()
        }
        assertEquals(0, runs)

        val subscriber = flowable.test(1)
        subscriber.assertValues(1)
        subscriber.requestMore(2)
        subscriber.assertValues(1, 2, 3).assertComplete()

        flowable.test().assertValues(1, 2, 3)
        assertEquals(2, runs)
    }
}
