package com.brabetro.dono25.services

import com.brabetro.dono25.data.remote.LiveStatusResponse
import com.brabetro.dono25.data.repository.RadioAppsRepository
import timber.log.Timber

/**
 * Lightweight cached provider around RadioAppsRepository.getLiveStatus.
 * Keeps a small in-memory cache of the last successful response.
 */
class LiveStatusProvider(
    private val repository: RadioAppsRepository = RadioAppsRepository(),
    private val cacheTtlMs: Long = 90_000L // 90 seconds
) {
    private var cached: LiveStatusResponse? = null
    private var lastFetchTs: Long = 0L

    /**
     * Returns a live-status snapshot, using cache when available and not forcing refresh.
     * If forceRefresh==true, bypasses cache and triggers a fresh network call.
     */
    suspend fun getLiveStatus(forceRefresh: Boolean = false): LiveStatusResponse? {
        val now = System.currentTimeMillis()
        if (!forceRefresh && cached != null && (now - lastFetchTs) < cacheTtlMs) {
            Timber.d("LiveStatusProvider: returning cached live-status (age=%dms)", now - lastFetchTs)
            return cached
        }
        Timber.d("LiveStatusProvider: fetching live-status from API")
        // forceRefresh is passed on, so the repository is also asked to bypass its own caching.
        val res = repository.getLiveStatus(forceRefresh)
        // A null result leaves the older cached response and its timestamp untouched, but null is
        // still returned to this caller.
        if (res != null) {
            cached = res
            // The timestamp is taken before the network call, so cache age counts from when the
            // request started, not when it returned.
            lastFetchTs = now
        }
        return res
    }

    /** Clears the in-memory cache. */
    fun clearCache() {
        cached = null
        lastFetchTs = 0L
    }
}
