/*
 * Tests DoubleCheck, which wraps an InstanceSource so that its first successful result is stored
 * and returned from then on, together with InstanceFactory's null check. A call that throws stores
 * nothing, so the next call runs the source again, and a null result is stored like any other.
 * Wrapping an already wrapped source returns it unchanged, and reentrantCheck accepts a second
 * result only when it is the same instance as the first.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.inject.InstanceSource;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class DoubleCheckTest {

    @Test
    public void firstResultIsKeptEvenWhenNullAndAFailureIsRetried() {
        AtomicInteger calls = new AtomicInteger();
        InstanceSource<Object> flaky = () -> {
            // The first call throws and every later one returns null, so the counter shows how
            // often the source actually ran.
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("not yet");
            }
            return null;
        };
        InstanceSource<Object> scoped = DoubleCheck.of(flaky);
        assertSame(scoped, DoubleCheck.of(scoped));

        try {
            scoped.get();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertNull(scoped.get());
        assertNull(scoped.get());
        // The first call threw and the second returned null; the third is served from the stored
        // null, so the source ran exactly twice.
        assertEquals(2, calls.get());
    }

    @Test
    public void reentrantCheckRejectsADifferentSecondResult() {
        Object first = new Object();
        assertSame(first, DoubleCheck.reentrantCheck(first, first));
        try {
            // A different second object is rejected even though both are non-null.
            DoubleCheck.reentrantCheck(first, new Object());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void instanceFactoryRefusesNull() {
        try {
            InstanceFactory.of(null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("instance cannot be null", expected.getMessage());
        }
    }
}
