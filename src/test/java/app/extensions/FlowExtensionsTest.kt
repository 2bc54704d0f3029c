package app.extensions

import java.util.Optional
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test

class FlowExtensionsTest {

    @Test
    fun nullValuesPassThroughAsEmptyOptionals() {
        val values = flowOf("a", null, "b").toOptionalObservable().toList().blockingGet()
        assertEquals(listOf(Optional.of("a"), Optional.empty(), Optional.of("b")), values)
    }
}
