/*
 * Stores each API answer as Gson JSON under a fixed key in the private SharedPreferences file
 * "radio_local_data", and stores each host detail under "host_" plus its slug. Reads return null
 * when nothing is stored under the key. Writes use apply, so they land in memory at once and reach
 * disk later.
 */
package com.brabetro.dono25.data.local

import android.content.Context
import com.brabetro.dono25.data.remote.AppLiteResponse
import com.brabetro.dono25.data.remote.AudioStreamsResponse
import com.brabetro.dono25.data.remote.BootstrapResponse
import com.brabetro.dono25.data.remote.HostDetail
import com.google.gson.Gson

/**
 * Cached API answers, kept as JSON in SharedPreferences.
 */
class LocalDataStore(context: Context) {
    private val prefs = context.getSharedPreferences("radio_local_data", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Returns "dark" when no theme has been stored.
     */
    fun getTheme(): String = prefs.getString("theme", null) ?: "dark"

    fun getAppLite(): AppLiteResponse? = read("app_lite", AppLiteResponse::class.java)

    fun saveAppLite(value: AppLiteResponse) = write("app_lite", value)

    fun getBootstrap(): BootstrapResponse? = read("bootstrap", BootstrapResponse::class.java)

    fun saveBootstrap(value: BootstrapResponse) = write("bootstrap", value)

    fun getAudioStreams(): AudioStreamsResponse? = read("audio_streams", AudioStreamsResponse::class.java)

    fun saveAudioStreams(value: AudioStreamsResponse) = write("audio_streams", value)

    /**
     * For example, slug "morning" is read from and written to key "host_morning".
     */
    fun getHostDetail(slug: String): HostDetail? = read("host_$slug", HostDetail::class.java)

    fun saveHostDetail(slug: String, host: HostDetail) = write("host_$slug", host)

    /**
     * A stored string that is not valid JSON makes Gson's fromJson throw, and the exception
     * reaches the caller.
     */
    private fun <T> read(key: String, type: Class<T>): T? =
        prefs.getString(key, null)?.let { gson.fromJson(it, type) }

    private fun write(key: String, value: Any) {
        prefs.edit().putString(key, gson.toJson(value)).apply()
    }
}
