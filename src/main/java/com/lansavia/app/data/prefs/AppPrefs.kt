/*
 * Stores the login session, the API base URL and user settings in one private SharedPreferences
 * file, and each property reads or writes its own key on every access. Getters supply defaults for
 * missing keys. Writes go through apply, so they show up in memory at once and reach disk later.
 * saveSession and clearSession change the session keys together in one edit, and ensureLiveBaseUrl
 * replaces a saved base URL that fails its checks.
 */
package com.lansavia.app.data.prefs

import android.content.Context
import android.content.SharedPreferences

class AppPrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(value) = prefs.edit().putString(KEY_TOKEN, value).apply()

    var userName: String?
        get() = prefs.getString(KEY_NAME, null)
        set(value) = prefs.edit().putString(KEY_NAME, value).apply()

    var userMobile: String?
        get() = prefs.getString(KEY_MOBILE, null)
        set(value) = prefs.edit().putString(KEY_MOBILE, value).apply()

    /**
     * Falls back to "0.00" when the key is absent, which matches what saveSession stores for a
     * null balance.
     */
    var balanceText: String?
        get() = prefs.getString(KEY_BALANCE, "0.00")
        set(value) = prefs.edit().putString(KEY_BALANCE, value).apply()

    var rememberMobile: String?
        get() = prefs.getString(KEY_REMEMBER, null)
        set(value) = prefs.edit().putString(KEY_REMEMBER, value).apply()

    /** The saved base URL, or the live host when none is saved or it is blank. */
    var baseUrl: String
        get() = ensureSlash(prefs.getString(KEY_BASE, null).orEmpty().ifBlank { LIVE_API_BASE })
        set(value) = prefs.edit().putString(KEY_BASE, ensureSlash(value.trim())).apply()

    /** Resets the saved base URL to the live host when it is missing, not HTTPS, or points at a stale host. */
    fun ensureLiveBaseUrl() {
        var url = ensureSlash(LIVE_API_BASE)
        if (!url.startsWith("https://")) {
            url = ensureSlash(LIVE_API_BASE)
        }
        // The saved value is trimmed so that surrounding spaces do not affect the checks, and a
        // missing key becomes empty and is always reset.
        val saved = prefs.getString(KEY_BASE, null)?.trim().orEmpty()
        if (saved.isEmpty() || isStaleOrWrongHost(saved) || !saved.startsWith("https://")) {
            prefs.edit().putString(KEY_BASE, url).apply()
        }
    }

    private fun isStaleOrWrongHost(url: String): Boolean {
        val lower = url.lowercase()
        return lower.contains("192.168.") ||
            lower.contains("10.0.") ||
            lower.contains("127.0.0.1") ||
            lower.contains("localhost") ||
            lower.contains("old-host-one") ||
            lower.contains("old-host-two")
    }

    /**
     * A token that is stored but blank counts as logged out.
     */
    fun isLoggedIn(): Boolean = !token.isNullOrBlank()

    var biometricLockEnabled: Boolean
        get() = prefs.getBoolean(KEY_BIOMETRIC, false)
        set(value) = prefs.edit().putBoolean(KEY_BIOMETRIC, value).apply()

    var betFeedbackEnabled: Boolean
        get() = prefs.getBoolean(KEY_BET_FEEDBACK, true)
        set(value) = prefs.edit().putBoolean(KEY_BET_FEEDBACK, value).apply()

    var appLanguage: String
        get() = prefs.getString(KEY_LANG, "en") ?: "en"
        set(value) = prefs.edit().putString(KEY_LANG, value).apply()

    var languageSelected: Boolean
        get() = prefs.getBoolean(KEY_LANG_PICKED, false)
        set(value) = prefs.edit().putBoolean(KEY_LANG_PICKED, value).apply()

    var notifPermissionAsked: Boolean
        get() = prefs.getBoolean(KEY_NOTIF_ASKED, false)
        set(value) = prefs.edit().putBoolean(KEY_NOTIF_ASKED, value).apply()

    /**
     * All four keys go into one edit and are committed together, and a null balance is stored as
     * "0.00" rather than left missing.
     */
    fun saveSession(token: String, name: String?, mobile: String?, balance: String?) {
        prefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_NAME, name)
            .putString(KEY_MOBILE, mobile)
            .putString(KEY_BALANCE, balance ?: "0.00")
            .apply()
    }

    /**
     * Also turns the biometric lock off. The remembered mobile, language, base URL and permission
     * flags are kept after logout.
     */
    fun clearSession() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_NAME)
            .remove(KEY_MOBILE)
            .remove(KEY_BALANCE)
            .putBoolean(KEY_BIOMETRIC, false)
            .apply()
    }

    private fun ensureSlash(url: String): String =
        if (url.endsWith("/")) url else "$url/"

    companion object {
        private const val PREFS = "lansavia_prefs"
        private const val KEY_TOKEN = "token"
        private const val KEY_NAME = "name"
        private const val KEY_MOBILE = "mobile"
        private const val KEY_BALANCE = "balance"
        private const val KEY_REMEMBER = "remember_mobile"
        private const val KEY_BASE = "api_base_url"
        private const val KEY_BIOMETRIC = "biometric_lock"
        private const val KEY_BET_FEEDBACK = "bet_feedback"
        private const val KEY_LANG = "app_language"
        private const val KEY_LANG_PICKED = "language_selected"
        private const val KEY_NOTIF_ASKED = "notif_permission_asked"

        /** Production API base. */
        const val LIVE_API_BASE = "https://live-api.example/"
    }
}
