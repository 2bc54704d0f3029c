/*
 * Builds a 22-character value with a new SecureRandom on each call, picking every character
 * uniformly from the 62 in CHARACTERS, and records the latest result in state.
 */
package app.okta

import java.security.SecureRandom

class StateGenerator {
    private var state: String? = null

    fun generateState(): String {
        val rng = SecureRandom()
        val sb = StringBuilder(LENGTH)
        // Twenty-two characters from 62 give 62^22, over 2^128 possible states.
        for (i in 0 until LENGTH) sb.append(CHARACTERS[rng.nextInt(CHARACTERS.length)])
        return sb.toString().also { state = it }
    }

    companion object {
        private const val CHARACTERS: String = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
        private const val LENGTH: Int = 22
    }
}
