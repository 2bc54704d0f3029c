package app.http

import components.Initializable

/**
 * Holds a list of configured SSL Pins and has methods for retrieving them.
 */
class SSLPinningRegistry: Initializable {
    /** The pins */
    private val pins: MutableSet<Pin> = mutableSetOf()

    /**
     * Initializes the pinning registry with the default rules
     */
    override fun initialize() {
        addPin(
            createPin(
                "*.primary.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME="
            )
        )
        addPin(
            createPin(
                "*.secondary.example",
                "sha256/grX4Ta9HpZx6tSHkmCrvpApTQGo67CYDnvprLg5yRME=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M="
            )
        )
        addPin(
            createPin(
                "*.tertiary.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA=",
                "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=",
                "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M="
            )
        )
    }

    /**
     * Finds a pin for the specified hostname
     */
    fun findPin(hostname: String): Pin? {
        var pin: Pin?  = null
        for (candidate in pins) {
            // first see if there is a match
            if (candidate.matches(hostname)) {
                // A wildcard match is kept, but the loop goes on, so a later exact match wins. If
                // several wildcards match, the last one in insertion order is returned.
                if (candidate.isWildcard()) {
                    // keep going, if we find a better match we'll return that
                    pin = candidate
                } else {
                    // we found an exact match - use this pin
                    pin = candidate
                    break
                }
            }
        }

        return pin
    }

    /**
     * Retrieves all the pins
     */
    fun getPins(): List<Pin> {
        // Returns a copy, so callers cannot change the registry through it.
        return pins.toList()
    }

    /**
     * Creates a new pin
     */
    fun createPin(hostname: String, vararg hashes: String): Pin {
        return Pin(hostname, "", *hashes)
    }

    /**
     * Add the pin to the registry
     */
    fun addPin(pin: Pin) {
        // Pins are equal by hostname alone. Adding a hostname that is already present fails, so
        // the old pin is removed and the new one added. This replaces its hashes and moves it to
        // the end of the iteration order.
        if (!pins.add(pin)) {
            pins.remove(pin)
            pins.add(pin)
        }
    }

    /**
     * Pin configuration
     */
    class Pin(
        /** The hostname */
        private val hostname: String,
        assetFile: String,
        /** The various hash rules to add */
        vararg sha256: String
    ) {
        /** The list of hashes */
        private val sha256Hashes: Array<String>

        init {
            // Hashes given without the "sha256/" prefix get it added, so bare and prefixed forms
            // are both accepted.
            sha256Hashes = sha256.map {
                if (!it.startsWith("sha256/")) "sha256/$it" else it
            }.toTypedArray()
        }

        /**
         * Retrieves the hashes
         */
        fun getSha256Hashes(): Array<String> = sha256Hashes

        /**
         * Retrieves the hostname
         */
        fun getHostname(): String = hostname

        /**
         * Determines if the hostname is a wildcard
         */
        fun isWildcard(): Boolean {
            return hostname.startsWith("*")
        }

        /**
         * Determines if the specified hostname matches this pins hostname.
         * If this is a wildcard pin, the hostname should be a superset of the
         * pin domain. For example, hostname wouldblah.android.com matches pin *.android.com but not invalid.but.android.com
         */
        fun matches(hostname: String): Boolean {
            var matched = false
            if (isWildcard()) {
                val domainIndex = hostname.indexOf('.')
                // Example: the pin "*.android.com" has length 13. For "wouldblah.android.com", the
                // first dot is at 9, so the diff is 21 - 8 = 13, and ".android.com" is compared.
                // For "invalid.but.android.com", the diff is 23 - 6 = 17, so it does not match.
                // Only one label before the domain is allowed.
                val diff = hostname.length - (domainIndex - 1)
                if (diff == this.hostname.length) {
                    // The comparison is case-sensitive, and it skips the leading '*' of the pin.
                    matched = hostname.regionMatches(
                        domainIndex,
                        this.hostname,
                        1,
                        this.hostname.length - 1,
                        false
                    )
                }

            } else {
                matched = hostname == this.hostname
            }
            return matched
        }

        /**
         * Equality ignores the hashes, so two pins for the same hostname count as duplicates.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Pin

            if (hostname != other.hostname) return false

            return true
        }

        override fun hashCode(): Int {
            val result = hostname.hashCode()
            return result
        }
    }
}
