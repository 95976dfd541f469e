/*
 * A per-tag lock built on Mutex. awaitGate creates the tag's Mutex on first use and returns true
 * once it holds the lock, or false when timeoutMs passes first. releaseGate unlocks a gate only if
 * it is locked and ignores unknown tags.
 */
package app.model

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull

/**
 * One gate per tag: awaitGate takes the tag's gate, waiting at most timeoutMs for whoever holds it;
 * releaseGate opens it again.
 */
object AdClickGate {
    private val gates = ConcurrentHashMap<String, Mutex>()

    suspend fun awaitGate(tag: String, timeoutMs: Long): Boolean {
        val gate = gates.getOrPut(tag) { Mutex() }
        return withTimeoutOrNull(timeoutMs) { gate.lock() } != null
    }

    fun releaseGate(tag: String) {
        gates[tag]?.let { if (it.isLocked) it.unlock() }
    }
}
