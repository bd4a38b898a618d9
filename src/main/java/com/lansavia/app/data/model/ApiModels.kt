/*
 * Gson shapes for backend replies: each reply wraps an optional message and typed data, which can
 * be update, login or bank payloads.
 */
package com.lansavia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A key that is absent stays null. A login reply with no token shows message as its error text.
 */
data class ApiResponse<T>(@SerializedName("message") val message: String? = null, @SerializedName("data") val data: T? = null)

data class AppUpdatePayload(
    @SerializedName("update_available") val updateAvailable: Boolean,
    @SerializedName("latest_version_code") val latestVersionCode: Int,
    @SerializedName("latest_version_name") val latestVersionName: String?,
    @SerializedName("apk_url") val apkUrl: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("notes") val notes: String?
)

data class LoginResult(
    @SerializedName("token") val token: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("balance") val balance: String?
)

data class BankModel(@SerializedName("id") val id: Int = 0, @SerializedName("name") val name: String? = null)
