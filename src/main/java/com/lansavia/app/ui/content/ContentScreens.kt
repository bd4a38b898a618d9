/*
 * Holds two small screens. One stores a language code from two fixed buttons and moves on to
 * login. The other opens the support number in WhatsApp or the dialer.
 */
package com.lansavia.app.ui.content

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lansavia.app.*
import com.lansavia.app.ui.auth.LoginActivity
import com.lansavia.app.util.*

class LanguageSelectActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mapOf keeps insertion order, so the English button comes first.
        showColumn(*mapOf("en" to "English", "my" to "မြန်မာ").map { (code, label) -> button(label) { choose(code) } }.toTypedArray())
    }

    private fun choose(code: String) {
        val prefs = LansaViaApp.instance.prefs
        prefs.appLanguage = code
        prefs.languageSelected = true
        open(LoginActivity::class.java)
        finish()
    }
}

class ContactActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val number = getString(R.string.support_number)
        showColumn(
            button("WhatsApp") { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/${number.removePrefix("+")}"))) },
            button("Call") { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) }
        )
    }
}
