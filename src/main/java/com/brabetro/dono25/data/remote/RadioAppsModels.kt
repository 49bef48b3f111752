/*
 * Gson data classes for the API's JSON. Property names such as server_ts and embed_url are the
 * JSON keys themselves, since no field is renamed. Every response property is nullable, so absent
 * keys read as null; only the two request bodies have non-null fields. Responses reuse shared
 * pieces: AppInfo holds Logos, and ImageRef wraps every image URL.
 */
package com.brabetro.dono25.data.remote

// ---- Shared ----
data class ImageRef(val url: String?)

data class Logos(val light: ImageRef?, val dark: ImageRef?)

data class Contact(val email: String?, val phone: String?)

data class AppInfo(val title: String?, val logos: Logos?, val contact: Contact?)

// ---- App ----
data class BootstrapResponse(val app: AppInfo?)

/**
 * Has the same shape as BootstrapResponse; only the endpoint and the LocalDataStore key tell the
 * two apart.
 */
data class AppLiteResponse(val app: AppInfo?)

/**
 * server_ts is a Long, the same type getUpdates takes as sinceTs.
 */
data class UpdatesResponse(val server_ts: Long?, val changed: List<String>?)

data class AudioStream(val url: String?)

data class AudioStreamsResponse(val audio_streams: List<AudioStream>?)

data class SocialLink(val label: String?, val url: String?, val icon: String?)

data class SocialLinksResponse(val social_links: List<SocialLink>?)

// ---- Video ----
data class VideoStreamLive(
    val id: String?,
    val provider: String?,
    val label: String?,
    val description: String?,
    val poster: ImageRef?,
    val thumbnail: String?,
    val embed_url: String?,
    val external_url: String?
)

/**
 * Same fields as VideoStreamLive, minus id, provider and thumbnail.
 */
data class VideoStreamItem(
    val label: String?,
    val description: String?,
    val poster: ImageRef?,
    val embed_url: String?,
    val external_url: String?
)

data class VideoStreamsResponse(val live: List<VideoStreamLive>?, val videos: List<VideoStreamItem>?)

// ---- Pages ----
data class PageSummary(val slug: String?, val title: String?)

data class PagesIndexResponse(val pages: List<PageSummary>?)

data class PageDetail(val slug: String?, val title: String?, val content: String?)

data class PageDetailResponse(val page: PageDetail?)

// ---- Hosts ----
data class HostSummary(val slug: String?, val name: String?, val role: String?, val photo: ImageRef?, val on_air: Boolean?)

data class HostsIndexResponse(val hosts: List<HostSummary>?)

data class SocialLinkBasic(val url: String?, val icon: String?, val label: String?)

/**
 * on_air is a String here but a Boolean in HostSummary, so the two cannot be copied field for
 * field. There is no slug either; LocalDataStore stores a HostDetail under the slug the caller
 * passes.
 */
data class HostDetail(
    val name: String?,
    val role: String?,
    val photo: ImageRef?,
    val on_air: String?,
    val experience: String?,
    val focus: String?,
    val quote: String?,
    val bio: String?,
    val socials: Map<String, SocialLinkBasic>?
)

data class HostDetailResponse(val host: HostDetail?)

// ---- Schedule ----
data class ScheduleDaysResponse(val days: List<String>?)

/**
 * start and end are plain strings, so nothing here checks their time format.
 */
data class ScheduleEntry(val program: String?, val start: String?, val end: String?, val cover: ImageRef?)

data class ScheduleDayResponse(val day: String?, val programs: List<ScheduleEntry>?)

// ---- Live status ----
data class YoutubeLiveStatus(val is_live: Boolean?, val external_url: String?, val embed_url: String?, val video_id: String?)

data class VkLiveStatus(val embed_url: String?, val external_url: String?)

/**
 * Either provider may be absent, and only the youtube part carries an is_live flag.
 */
data class LiveStatusResponse(val youtube: YoutubeLiveStatus?, val vk: VkLiveStatus?)

// ---- Analytics ----
data class RegisterDeviceRequest(
    val platform: String,
    val installation_id: String,
    val device_family: String,
    val vehicle_mode: String,
    val app_version: String,
    val app_build: String
)

/**
 * ok is nullable, so a missing flag reads as null and not false.
 */
data class RegisterDeviceResponse(val ok: Boolean?)

/**
 * payload maps strings to strings, so any number or nested value must be turned into a string
 * before sending.
 */
data class AnalyticsEventRequest(
    val platform: String,
    val installation_id: String,
    val event_type: String,
    val payload: Map<String, String>
)

data class AnalyticsEventResponse(val ok: Boolean?)

// ---- Shazam ----
data class ShazamTokenResponse(val token: String?, val expires_at: Long?)
