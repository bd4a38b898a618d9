/*
 * Startup screen that runs one-time setup and then routes to the first real screen. A
 * compromised-device result only produces a warning toast and never blocks startup. Next it
 * creates the notification channel, registers for push, re-uploads the push token when logged in
 * and starts an update check bound to this activity's lifecycle. After a fixed 1400 ms delay it
 * picks the next activity from saved preferences and finishes itself, so Back does not return
 * here.
 */
package com.lansavia.app.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lansavia.app.LansaViaApp
import com.lansavia.app.databinding.ActivitySplashBinding
import com.lansavia.app.push.LansaViaFirebaseMessagingService
import com.lansavia.app.push.FcmRegistrar
import com.lansavia.app.security.DeviceIntegrity
import com.lansavia.app.ui.auth.LoginActivity
import com.lansavia.app.ui.content.LanguageSelectActivity
import com.lansavia.app.ui.lock.BiometricLockActivity
import com.lansavia.app.ui.main.MainActivity
import com.lansavia.app.util.AppLockGate
import com.lansavia.app.util.AppUpdateChecker

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val integrity = DeviceIntegrity.check(this)
        if (integrity.compromised) {
            Toast.makeText(this, "Dev warning: ${integrity.reasons}", Toast.LENGTH_LONG).show()
        }

        // Register FCM early.
        LansaViaFirebaseMessagingService.ensureChannel(this)
        FcmRegistrar.initAndRegister(this)
        FcmRegistrar.reuploadIfLoggedIn(this)

        // Check for app updates in background
        AppUpdateChecker.check(this, lifecycleScope)

        Handler(Looper.getMainLooper()).postDelayed({
            // Skips routing if the activity began finishing during the delay, so no screen is
            // launched from a closing splash.
            if (isFinishing) return@postDelayed
            val prefs = LansaViaApp.instance.prefs
            // The first matching branch wins, so language selection comes before login and the
            // lock applies only to logged-in users. For example, a logged-in user with biometric
            // lock enabled goes to BiometricLockActivity.
            val next: Intent = when {
                !prefs.languageSelected -> Intent(this, LanguageSelectActivity::class.java)
                !prefs.isLoggedIn() -> Intent(this, LoginActivity::class.java)
                prefs.biometricLockEnabled -> {
                    // The lock gate state is set to match the screen being opened, locked here and
                    // unlocked in the branch below.
                    AppLockGate.markLocked()
                    Intent(this, BiometricLockActivity::class.java)
                }
                else -> {
                    AppLockGate.markUnlocked()
                    Intent(this, MainActivity::class.java)
                }
            }
            startActivity(next)
            finish()
        }, 1400)
    }
}
