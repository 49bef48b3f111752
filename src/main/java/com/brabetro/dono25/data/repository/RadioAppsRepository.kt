/*
 * Wraps the remote radio API: most methods forward one call to the injected API, log the arguments
 * and whether a reply came back, and return the nullable reply unchanged. Two methods build
 * request bodies from device state. Analytics events and device registration both use an
 * installation id taken from ANDROID_ID, or from a hash of the build fingerprint when that is
 * blank. chooseLiveUrl turns a live-status reply into one playback URL. No state is kept between
 * calls apart from the API instance.
 */
package com.brabetro.dono25.data.repository

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import com.brabetro.dono25.data.remote.AnalyticsEventRequest
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.remote.AudioStreamsResponse
import com.brabetro.dono25.data.remote.BootstrapResponse
import com.brabetro.dono25.data.remote.HostDetailResponse
import com.brabetro.dono25.data.remote.HostsIndexResponse
import com.brabetro.dono25.data.remote.LiveStatusResponse
import com.brabetro.dono25.data.remote.NetworkModule
import com.brabetro.dono25.data.remote.PageDetailResponse
import com.brabetro.dono25.data.remote.PagesIndexResponse
import com.brabetro.dono25.data.remote.RadioAppsApiV2
import com.brabetro.dono25.data.remote.RegisterDeviceRequest
import com.brabetro.dono25.data.remote.RegisterDeviceResponse
import com.brabetro.dono25.data.remote.ScheduleDayResponse
import com.brabetro.dono25.data.remote.ScheduleDaysResponse
import com.brabetro.dono25.data.remote.SocialLinksResponse
import com.brabetro.dono25.data.remote.UpdatesResponse
import com.brabetro.dono25.data.remote.VideoStreamsResponse
import timber.log.Timber
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * The api parameter defaults to NetworkModule.api; passing another RadioAppsApiV2 replaces every
 * remote call made by this class.
 */
class RadioAppsRepository(
    private val api: RadioAppsApiV2 = NetworkModule.api
) {

    /**
     * No exception is caught here or in the other pass-through getters, so a failing API call
     * propagates to the caller; null comes back only when the API itself returns null.
     */
    suspend fun bootstrap(lang: String): BootstrapResponse? {
        Timber.d("RadioAppsRepository: bootstrap(lang=%s)", lang)
        val response = api.getBootstrap(lang = lang)
        Timber.d("RadioAppsRepository: bootstrap -> %s", response != null)
        return response
    }

    suspend fun updates(sinceTs: Long): UpdatesResponse? {
        Timber.d("RadioAppsRepository: updates(sinceTs=%d)", sinceTs)
        val response = api.getUpdates(sinceTs = sinceTs)
        Timber.d("RadioAppsRepository: updates -> %s", response != null)
        return response
    }

    suspend fun getAppLite(lang: String): AppLiteResponse? {
        Timber.d("RadioAppsRepository: getAppLite(lang=%s)", lang)
        val response = api.getAppLite(lang = lang)
        Timber.d("RadioAppsRepository: getAppLite -> %s", response != null)
        return response
    }

    suspend fun getAudioStreams(): AudioStreamsResponse? {
        Timber.d("RadioAppsRepository: getAudioStreams")
        val response = api.getAudioStreams()
        Timber.d("RadioAppsRepository: getAudioStreams -> %s", response != null)
        return response
    }

    suspend fun getSocialLinks(): SocialLinksResponse? {
        Timber.d("RadioAppsRepository: getSocialLinks")
        val response = api.getSocialLinks()
        Timber.d("RadioAppsRepository: getSocialLinks -> %s", response != null)
        return response
    }

    suspend fun getVideoStreams(lang: String): VideoStreamsResponse? {
        Timber.d("RadioAppsRepository: getVideoStreams(lang=%s)", lang)
        val response = api.getVideoStreams(lang = lang)
        Timber.d("RadioAppsRepository: getVideoStreams -> %s", response != null)
        return response
    }

    suspend fun getPagesIndex(page: Int, perPage: Int, lang: String): PagesIndexResponse? {
        Timber.d("RadioAppsRepository: getPagesIndex(page=%d, perPage=%d, lang=%s)", page, perPage, lang)
        val response = api.getPagesIndex(page = page, perPage = perPage, lang = lang)
        Timber.d("RadioAppsRepository: getPagesIndex -> %s", response != null)
        return response
    }

    suspend fun getPageBySlug(slug: String, lang: String): PageDetailResponse? {
        Timber.d("RadioAppsRepository: getPageBySlug(slug=%s, lang=%s)", slug, lang)
        val response = api.getPageBySlug(slug = slug, lang = lang)
        // The log checks response?.page, so a reply without a page logs false even though the
        // non-null response is still returned.
        Timber.d("RadioAppsRepository: getPageBySlug -> %s", response?.page != null)
        return response
    }

    suspend fun getScheduleDays(): ScheduleDaysResponse? {
        Timber.d("RadioAppsRepository: getScheduleDays")
        val response = api.getScheduleDays()
        Timber.d("RadioAppsRepository: getScheduleDays -> %s", response != null)
        return response
    }

    suspend fun getScheduleDay(day: String, lang: String): ScheduleDayResponse? {
        Timber.d("RadioAppsRepository: getScheduleDay(day=%s, lang=%s)", day, lang)
        val response = api.getScheduleDay(day = day, lang = lang)
        Timber.d("RadioAppsRepository: getScheduleDay -> %s", response != null)
        return response
    }

    suspend fun getHostBySlug(slug: String, lang: String): HostDetailResponse? {
        Timber.d("RadioAppsRepository: getHostBySlug(slug=%s, lang=%s)", slug, lang)
        val response = api.getHostBySlug(slug = slug, lang = lang)
        // As with pages, the log reports whether host is present, not whether the response exists.
        Timber.d("RadioAppsRepository: getHostBySlug -> %s", response?.host != null)
        return response
    }

    suspend fun getHostsIndex(page: Int, perPage: Int, lang: String): HostsIndexResponse? {
        Timber.d("RadioAppsRepository: getHostsIndex(page=%d, perPage=%d, lang=%s)", page, perPage, lang)
        val response = api.getHostsIndex(page = page, perPage = perPage, lang = lang)
        Timber.d("RadioAppsRepository: getHostsIndex -> %s", response != null)
        return response
    }

    suspend fun getLiveStatus(forceRefresh: Boolean = false): LiveStatusResponse? {
        Timber.d("RadioAppsRepository: getLiveStatus(forceRefresh=%s)", forceRefresh)
        val response = api.getLiveStatus()
        Timber.d("RadioAppsRepository: getLiveStatus -> %s", response != null)
        return response
    }

    suspend fun sendAnalyticsEvent(
        eventType: String,
        context: Context,
        payload: Map<String, Any?> = emptyMap(),
        platform: String = "android"
    ): Boolean {
        // A blank event type returns false before the installation id is read or any request is
        // made.
        if (eventType.isBlank()) return false

        // The event type is trimmed and lowercased with Locale.US, e.g. " Play_Start " becomes
        // "play_start". Null payload values are dropped and the rest stringified: mapOf("n" to 3,
        // "x" to null) sends {"n": "3"}.
        val request = AnalyticsEventRequest(
            platform = platform,
            installation_id = getInstallationId(context),
            event_type = eventType.trim().lowercase(Locale.US),
            payload = payload
                .filterValues { it != null }
                .mapValues { (_, value) -> value.toString() }
        )

        // Throws only a cancellation. Both a not-ok reply and any other exception from the call come
        // back as false, so callers can't tell them apart.
        return runCatching {
            val response = api.sendAnalyticsEvent(request)
            // Both a null response and an ok flag that is not exactly true count as failure.
            val success = response?.ok == true
            if (!success) {
                Timber.w("RadioAppsRepository: sendAnalyticsEvent returned not-ok for event=%s", eventType)
            }
            success
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            Timber.w(throwable, "RadioAppsRepository: sendAnalyticsEvent failed for event=%s", eventType)
            false
        }
    }

    suspend fun registerDevice(context: Context): RegisterDeviceResponse? {
        // Unlike sendAnalyticsEvent, this call is not wrapped, so API exceptions reach the caller.
        // The version and build values are empty strings when package info can't be read.
        val request = RegisterDeviceRequest(
            platform = "android",
            installation_id = getInstallationId(context),
            device_family = detectAndroidDeviceFamily(context),
            vehicle_mode = detectVehicleMode(context),
            app_version = getAppVersion(context),
            app_build = getAppBuild(context)
        )
        Timber.d("RadioAppsRepository: registerDevice(family=%s)", request.device_family)
        val response = api.registerDevice(request)
        Timber.d("RadioAppsRepository: registerDevice -> %s", response != null)
        return response
    }

    private fun getInstallationId(context: Context): String {
        // orEmpty maps a null result from getString to "", so null and blank ids both take the
        // fallback below.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // The fallback is "android-" plus the fingerprint's hashCode, which can be negative, e.g.
        // "android--12345". Devices with the same build fingerprint therefore get the same id.
        return if (androidId.isNotBlank()) androidId else "android-${Build.FINGERPRINT.hashCode()}"
    }

    private fun detectAndroidDeviceFamily(context: Context): String {
        val config = context.resources.configuration
        // Masking uiMode keeps only the UI type bits, so night-mode flags don't affect the car
        // check.
        val isCar = config.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_CAR
        if (isCar) return "android_automotive"

        // Any exception from the feature query is treated as "not automotive".
        val isAutomotive = runCatching {
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)
        }.getOrDefault(false)
        if (isAutomotive) return "android_automotive"

        // Uses the smallest width, so rotation doesn't change the result: 800dp gives
        // "android_tablet", 411dp gives "android_phone".
        return if (config.smallestScreenWidthDp >= 600) "android_tablet" else "android_phone"
    }

    private fun detectVehicleMode(context: Context): String {
        val config = context.resources.configuration
        val isCar = config.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_CAR
        // The checks match detectAndroidDeviceFamily, but car UI mode maps to "android_auto" here.
        // A device in car mode therefore registers with family "android_automotive" and
        // vehicle_mode "android_auto".
        if (isCar) return "android_auto"

        val isAutomotive = runCatching {
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)
        }.getOrDefault(false)
        if (isAutomotive) return "android_automotive"

        return "none"
    }

    private fun getAppVersion(context: Context): String {
        return runCatching {
            // A missing package or other failure yields "", and a null versionName also becomes
            // "".
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            info.versionName.orEmpty()
        }.getOrDefault("")
    }

    private fun getAppBuild(context: Context): String {
        return runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from API 28 (P). Older releases fall back to the int
            // versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toString()
            }
        }.getOrDefault("")
    }

    // Utility: choose best live URL strictly by is_live
    fun chooseLiveUrl(liveStatus: LiveStatusResponse?): String? {
        // When YouTube reports is_live true, its URL is tried first and VK is the fallback. In
        // every other case, including a null youtube block, VK comes first. For example, with
        // is_live false, VK carrying no usable URLs and YouTube holding video_id "abc", the result
        // is the YouTube embed URL built from "abc".
        if (liveStatus == null) return null
        return if (liveStatus.youtube?.is_live == true) {
            youtubeUrl(liveStatus) ?: vkUrl(liveStatus)
        } else {
            vkUrl(liveStatus) ?: youtubeUrl(liveStatus)
        }
    }

    private fun youtubeUrl(res: LiveStatusResponse): String? {
        val yt = res.youtube ?: return null
        // Blank strings count as absent. The order is external_url, then embed_url, then an embed
        // URL assembled from video_id.
        return yt.external_url?.takeIf { it.isNotBlank() }
            ?: yt.embed_url?.takeIf { it.isNotBlank() }
            ?: yt.video_id?.takeIf { it.isNotBlank() }?.let { "https://www.youtube.com/embed/$it" }
    }

    private fun vkUrl(res: LiveStatusResponse): String? {
        val vk = res.vk ?: return null
        // VK prefers embed_url over external_url, the reverse of the YouTube order. It returns
        // null when both are missing or blank.
        return vk.embed_url?.takeIf { it.isNotBlank() }
            ?: vk.external_url?.takeIf { it.isNotBlank() }
    }
}
