package app.http

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SSLPinningRegistryTest {

    @Test
    fun wildcardCoversOneLabelAndAnExactPinWins() {
        val registry = SSLPinningRegistry()
        registry.initialize()

        assertEquals("*.primary.example", registry.findPin("api.primary.example")?.getHostname())
        assertNull(registry.findPin("a.b.primary.example"))
        assertNull(registry.findPin("api.PRIMARY.example"))
        assertNull(registry.findPin("primary.example"))

        registry.addPin(registry.createPin("api.primary.example", "abc"))
        assertEquals("api.primary.example", registry.findPin("api.primary.example")?.getHostname())
    }

    @Test
    fun addingAHostnameAgainReplacesItsHashes() {
        val registry = SSLPinningRegistry()
        registry.addPin(registry.createPin("host.example", "old"))
        registry.addPin(registry.createPin("host.example", "sha256/new", "other"))

        assertEquals(1, registry.getPins().size)
        assertArrayEquals(arrayOf("sha256/new", "sha256/other"), registry.findPin("host.example")!!.getSha256Hashes())
    }
}
