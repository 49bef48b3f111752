/*
 * Returns a Shazam developer token, reusing the cached one and fetching from the remote API only
 * when the cached token is missing, blank or close to expiry; clearCachedToken empties the cache
 * so the next call fetches again.
 */
package com.brabetro.dono25.shazam

import com.brabetro.dono25.data.remote.NetworkModule
import timber.log.Timber

object ShazamTokenRepository {

    private const val REFRESH_MARGIN_SECONDS = 600L

    private var cachedToken: String? = null
    private var cachedExpiresAtSeconds: Long = 0L

    suspend fun getDeveloperToken(): String {
        val now = System.currentTimeMillis() / 1000L
        val cached = cachedToken
        // The cache is used only while expiry is more than the margin away: with now = 1000, a
        // token expiring at 1600 is fetched again, since 1600 is not above 1000 + 600.
        if (!cached.isNullOrBlank() && cachedExpiresAtSeconds > now + REFRESH_MARGIN_SECONDS) {
            return cached
        }

        val response = runCatching { NetworkModule.api.getShazamToken() }
            .onFailure { Timber.w(it, "Failed to fetch Shazam token") }
            .getOrNull()

        val token = response?.token?.trim().orEmpty()
        val expiresAt = response?.expires_at ?: 0L
        // A failed, blank or soon-expiring response returns an empty string and leaves the old
        // cache as it was.
        if (token.isBlank() || expiresAt <= now + REFRESH_MARGIN_SECONDS) {
            return ""
        }

        cachedToken = token
        cachedExpiresAtSeconds = expiresAt
        return token
    }

    fun clearCachedToken() {
        cachedToken = null
        cachedExpiresAtSeconds = 0L
    }
}
