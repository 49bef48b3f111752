/*
 * Declares each server call the app makes as a suspend function with plain arguments for language,
 * paging, slug or day, returning a nullable response model. NetworkModule.api supplies the
 * instance the app uses.
 */
package com.brabetro.dono25.data.remote

/**
 * Unlike RadioAppsRetrofitService, no method here takes the API key or returns a Response, so
 * callers never deal with the header or the HTTP status.
 */
interface RadioAppsApiV2 {
    suspend fun getBootstrap(lang: String): BootstrapResponse?
    suspend fun getUpdates(sinceTs: Long): UpdatesResponse?
    suspend fun getAppLite(lang: String): AppLiteResponse?
    suspend fun getAudioStreams(): AudioStreamsResponse?
    suspend fun getSocialLinks(): SocialLinksResponse?
    suspend fun getVideoStreams(lang: String): VideoStreamsResponse?
    suspend fun getPagesIndex(page: Int, perPage: Int, lang: String): PagesIndexResponse?
    suspend fun getPageBySlug(slug: String, lang: String): PageDetailResponse?
    suspend fun getHostsIndex(page: Int, perPage: Int, lang: String): HostsIndexResponse?
    suspend fun getHostBySlug(slug: String, lang: String): HostDetailResponse?
    suspend fun getScheduleDays(): ScheduleDaysResponse?
    suspend fun getScheduleDay(day: String, lang: String): ScheduleDayResponse?
    suspend fun getLiveStatus(): LiveStatusResponse?
    suspend fun registerDevice(request: RegisterDeviceRequest): RegisterDeviceResponse?
    suspend fun sendAnalyticsEvent(request: AnalyticsEventRequest): AnalyticsEventResponse?
    suspend fun getShazamToken(): ShazamTokenResponse?
}
