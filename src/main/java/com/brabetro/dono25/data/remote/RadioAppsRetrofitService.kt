/*
 * Maps each API call to a Retrofit endpoint under api/v2, relative to the base URL. Every method
 * takes the key first, sending it in the X-Api-Key header. Methods return Response, so the caller
 * can check the status and handle a null body. Language goes in the lang query, paging in page and
 * per_page, and slugs and days fill path segments.
 */
package com.brabetro.dono25.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Shared by every method, so changing it renames the header for all calls at once.
 */
private const val API_KEY_HEADER = "X-Api-Key"

interface RadioAppsRetrofitService {
    @GET("api/v2/bootstrap")
    suspend fun getBootstrap(@Header(API_KEY_HEADER) apiKey: String, @Query("lang") lang: String): Response<BootstrapResponse>

    /**
     * since is sent as a Long query value.
     */
    @GET("api/v2/updates")
    suspend fun getUpdates(@Header(API_KEY_HEADER) apiKey: String, @Query("since") sinceTs: Long): Response<UpdatesResponse>

    @GET("api/v2/app-lite")
    suspend fun getAppLite(@Header(API_KEY_HEADER) apiKey: String, @Query("lang") lang: String): Response<AppLiteResponse>

    @GET("api/v2/audio-streams")
    suspend fun getAudioStreams(@Header(API_KEY_HEADER) apiKey: String): Response<AudioStreamsResponse>

    @GET("api/v2/social-links")
    suspend fun getSocialLinks(@Header(API_KEY_HEADER) apiKey: String): Response<SocialLinksResponse>

    @GET("api/v2/video-streams")
    suspend fun getVideoStreams(@Header(API_KEY_HEADER) apiKey: String, @Query("lang") lang: String): Response<VideoStreamsResponse>

    /**
     * For example, page 2 with perPage 20 and lang "uz-latin" requests
     * api/v2/pages?page=2&per_page=20&lang=uz-latin.
     */
    @GET("api/v2/pages")
    suspend fun getPagesIndex(
        @Header(API_KEY_HEADER) apiKey: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("lang") lang: String
    ): Response<PagesIndexResponse>

    /**
     * Retrofit URL-encodes the slug for {slug}, so a slash inside it stays in one path segment.
     */
    @GET("api/v2/pages/{slug}")
    suspend fun getPageBySlug(@Header(API_KEY_HEADER) apiKey: String, @Path("slug") slug: String, @Query("lang") lang: String): Response<PageDetailResponse>

    @GET("api/v2/hosts")
    suspend fun getHostsIndex(
        @Header(API_KEY_HEADER) apiKey: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("lang") lang: String
    ): Response<HostsIndexResponse>

    @GET("api/v2/hosts/{slug}")
    suspend fun getHostBySlug(@Header(API_KEY_HEADER) apiKey: String, @Path("slug") slug: String, @Query("lang") lang: String): Response<HostDetailResponse>

    @GET("api/v2/schedule/days")
    suspend fun getScheduleDays(@Header(API_KEY_HEADER) apiKey: String): Response<ScheduleDaysResponse>

    /**
     * day fills the path; the strings that getScheduleDays returns have the matching type.
     */
    @GET("api/v2/schedule/days/{day}")
    suspend fun getScheduleDay(@Header(API_KEY_HEADER) apiKey: String, @Path("day") day: String, @Query("lang") lang: String): Response<ScheduleDayResponse>

    @GET("api/v2/live-status")
    suspend fun getLiveStatus(@Header(API_KEY_HEADER) apiKey: String): Response<LiveStatusResponse>

    /**
     * Both POST calls send their request objects as JSON bodies through the Gson converter.
     */
    @POST("api/v2/devices")
    suspend fun registerDevice(@Header(API_KEY_HEADER) apiKey: String, @Body request: RegisterDeviceRequest): Response<RegisterDeviceResponse>

    @POST("api/v2/analytics/events")
    suspend fun sendAnalyticsEvent(@Header(API_KEY_HEADER) apiKey: String, @Body request: AnalyticsEventRequest): Response<AnalyticsEventResponse>

    @GET("api/v2/shazam/token")
    suspend fun getShazamToken(@Header(API_KEY_HEADER) apiKey: String): Response<ShazamTokenResponse>
}
