/*
 * Holds the app's single RadioAppsApiV2. It is built from a Retrofit service with Gson conversion
 * and wrapped in RetrofitRadioAppsApi.
 */
package com.brabetro.dono25.data.remote

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {
    /** The API's base URL is a setting: the system property "radioapps.base_url". */
    private val baseUrl: String = System.getProperty("radioapps.base_url") ?: "https://radioapps.example/"

    /**
     * lazy builds it on first read, and every later read shares that same instance.
     */
    val api: RadioAppsApiV2 by lazy {
        val service = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RadioAppsRetrofitService::class.java)
        RetrofitRadioAppsApi(service)
    }
}
