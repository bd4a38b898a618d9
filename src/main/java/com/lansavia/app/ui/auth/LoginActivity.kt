/*
 * Login screen built in code, with the mobile field prefilled from the remembered number. A
 * successful login stores the session, remembers the number, uploads the push token and replaces
 * this screen with the main one. Empty input and every failure show a toast instead.
 */
package com.lansavia.app.ui.auth

import android.os.Bundle
import android.text.InputType
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lansavia.app.LansaViaApp
import com.lansavia.app.data.api.RetrofitClient
import com.lansavia.app.push.FcmRegistrar
import com.lansavia.app.ui.main.MainActivity
import com.lansavia.app.ui.server.ServerConfigActivity
import com.lansavia.app.util.*
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {
    private val prefs = LansaViaApp.instance.prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mobile = EditText(this).apply { hint = "Mobile"; setText(prefs.rememberMobile) }
        val password = EditText(this).apply { hint = "Password"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        showColumn(
            mobile, password,
            button("Log in") { login(mobile.text.trim().toString(), password.text.toString()) },
            button("Server settings") { open(ServerConfigActivity::class.java) }
        )
    }

    private fun login(mobile: String, password: String) {
        // The caller trims the mobile, so input that is only spaces counts as empty; the password
        // is not trimmed.
        if (mobile.isEmpty() || password.isEmpty()) return toast("Enter your mobile and password")
        lifecycleScope.launch {
            // Network errors and non-2xx replies, which Retrofit throws for this call, become
            // null, so the toast falls back to Login failed.
            val reply = runCatching { RetrofitClient.api(prefs).login(mobile, password) }.getOrNull()
            val user = reply?.data
            if (user?.token == null) return@launch toast(reply?.message ?: "Login failed")
            prefs.saveSession(user.token, user.name, user.mobile, user.balance)
            prefs.rememberMobile = mobile
            // This must run after saveSession, because it returns early unless a session is
            // already stored.
            FcmRegistrar.reuploadIfLoggedIn(this@LoginActivity)
            open(MainActivity::class.java)
            finish()
        }
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
