/*
 * Adapts a Retrofit service to RadioAppsApiV2 by passing the build-time API key as the first
 * argument of every request and returning the parsed body. Read endpoints return that body
 * directly. Device registration, analytics events and the Shazam token also log the status code
 * and error body through Timber when the response is not 2xx. In every case a failed HTTP response
 * reaches callers only as null.
 */
package com.brabetro.dono25.data.remote

import com.brabetro.dono25.BuildConfig
import timber.log.Timber

// ---- Retrofit impl ----
class RetrofitRadioAppsApi(
    private val service: RadioAppsRetrofitService,
) : RadioAppsApiV2 {
    /**
     * Retrofit's body() is null for a non-2xx response, and the status code is dropped here, so
     * callers cannot tell an HTTP error from a missing body.
     */
    override suspend fun getBootstrap(lang: String): BootstrapResponse? =
        service.getBootstrap(apiKey, lang).body()

    override suspend fun getUpdates(sinceTs: Long): UpdatesResponse? =
        service.getUpdates(apiKey, sinceTs).body()

    override suspend fun getAppLite(lang: String): AppLiteResponse? =
        service.getAppLite(apiKey, lang).body()

    override suspend fun getAudioStreams(): AudioStreamsResponse? =
        service.getAudioStreams(apiKey).body()

    override suspend fun getSocialLinks(): SocialLinksResponse? =
        service.getSocialLinks(apiKey).body()

    override suspend fun getVideoStreams(lang: String): VideoStreamsResponse? = service.getVideoStreams(apiKey, lang).body()

    // ---- Pages ----
    override suspend fun getPagesIndex(page: Int, perPage: Int, lang: String): PagesIndexResponse? =
        service.getPagesIndex(apiKey, page, perPage, lang).body()

    override suspend fun getPageBySlug(slug: String, lang: String): PageDetailResponse? =
        service.getPageBySlug(apiKey, slug, lang).body()

    override suspend fun getHostsIndex(page: Int, perPage: Int, lang: String): HostsIndexResponse? =
        service.getHostsIndex(apiKey, page, perPage, lang).body()

    override suspend fun getHostBySlug(slug: String, lang: String): HostDetailResponse? =
        service.getHostBySlug(apiKey, slug, lang).body()

    override suspend fun getScheduleDays(): ScheduleDaysResponse? =
        service.getScheduleDays(apiKey).body()

    /**
     * The day string goes to the service unchanged, and its format is left to the server.
     */
    override suspend fun getScheduleDay(day: String, lang: String): ScheduleDayResponse? =
        service.getScheduleDay(apiKey, day, lang).body()

    override suspend fun getLiveStatus(): LiveStatusResponse? =
        service.getLiveStatus(apiKey).body()

    // ================= Analytics =================
    override suspend fun registerDevice(
        request: RegisterDeviceRequest
    ): RegisterDeviceResponse? {
        val response = service.registerDevice(apiKey, request)
        // The error body is read once for the log. body() below is then null, so the caller still
        // gets only null.
        if (!response.isSuccessful) {
            val msg = response.errorBody()?.string()
            Timber.w("registerDevice failed code=%d body=%s", response.code(), msg)
        }
        return response.body()
    }

    override suspend fun sendAnalyticsEvent(
        request: AnalyticsEventRequest
    ): AnalyticsEventResponse? {
        val response = service.sendAnalyticsEvent(apiKey, request)
        if (!response.isSuccessful) {
            val msg = response.errorBody()?.string()
            // Including event_type shows which analytics event the server rejected.
            Timber.w("sendAnalyticsEvent failed code=%d event=%s body=%s",
                response.code(), request.event_type, msg)
        }
        return response.body()
    }

    override suspend fun getShazamToken(): ShazamTokenResponse? {
        val response = service.getShazamToken(apiKey)
        if (!response.isSuccessful) {
            val msg = response.errorBody()?.string()
            Timber.w("getShazamToken failed code=%d body=%s", response.code(), msg)
        }
        return response.body()
    }
    /**
     * Property initializers run during construction, so the key is set before any method can use
     * it, even though it is declared last.
     */
    private val apiKey = BuildConfig.RADIOAPPS_ANDROID_API_KEY
}
