/*
 * Home screen that shows the stored name and balance, toggles app lock, shows support in an
 * in-page container and logs out. It asks for notification permission once and opens the denial
 * screen if refused. On every resume it hands over to the lock screen while the gate is locked.
 */
package com.lansavia.app.ui.main

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.lansavia.app.LansaViaApp
import com.lansavia.app.ui.auth.LoginActivity
import com.lansavia.app.ui.lock.BiometricLockActivity
import com.lansavia.app.ui.support.SupportFragment
import com.lansavia.app.ui.system.PermissionDeniedActivity
import com.lansavia.app.util.*

class MainActivity : AppCompatActivity() {
    // Registered as a field initializer, because activity result launchers must be registered
    // before the activity reaches STARTED.
    private val askNotifications = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) open(PermissionDeniedActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = LansaViaApp.instance.prefs
        // The container gets a generated id so the Support transaction can target it; replace
        // swaps out any earlier SupportFragment.
        val content = FrameLayout(this).apply { id = View.generateViewId() }
        showColumn(
            TextView(this).apply { text = "${prefs.userName.orEmpty()}\nBalance: ${prefs.balanceText}" },
            Switch(this).apply {
                text = "App lock"
                isChecked = prefs.biometricLockEnabled
                setOnCheckedChangeListener { _, on -> prefs.biometricLockEnabled = on }
            },
            button("Support") { supportFragmentManager.beginTransaction().replace(content.id, SupportFragment()).commit() },
            button("Log out") {
                prefs.clearSession()
                open(LoginActivity::class.java)
                finish()
            },
            content
        )
        if (!prefs.notifPermissionAsked) {
            // The flag is saved before launching, so the prompt is attempted once per install even
            // if the user never answers.
            prefs.notifPermissionAsked = true
            askNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onResume() {
        super.onResume()
        if (AppLockGate.locked) {
            open(BiometricLockActivity::class.java)
            finish()
        }
    }
}
