/*
 * Declares the backend calls and hands out one Retrofit service. The service is built on the first
 * request from the base URL stored in preferences at that moment, and is reused until reset clears
 * it.
 */
package com.lansavia.app.data.api

import com.lansavia.app.data.model.*
import com.lansavia.app.data.prefs.AppPrefs
import retrofit2.*
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

interface ApiService {
    // This call returns Response, so a non-2xx reply comes back with a null body instead of
    // throwing; login, which returns the body type, throws instead.
    @GET("api/app/update")
    suspend fun checkAppUpdate(@Query("version_code") versionCode: Int): Response<ApiResponse<AppUpdatePayload>>

    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(@Field("mobile") mobile: String, @Field("password") password: String): ApiResponse<LoginResult>

    @FormUrlEncoded
    @POST("api/fcm-token")
    suspend fun uploadFcmToken(@Header("Authorization") bearer: String, @Field("fcm_token") fcmToken: String)
}

object RetrofitClient {
    private var service: ApiService? = null

    fun api(prefs: AppPrefs) = service ?: Retrofit.Builder().baseUrl(prefs.baseUrl)
        .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java).also { service = it }

    fun reset() { service = null }
}
