/*
 * Lock screen that asks at once for a weak biometric or the device credential. On success it opens
 * the lock gate and moves to the main screen.
 */
package com.lansavia.app.ui.lock

import android.hardware.biometrics.BiometricManager.Authenticators.*
import android.hardware.biometrics.BiometricPrompt
import android.os.*
import androidx.appcompat.app.AppCompatActivity
import com.lansavia.app.ui.main.MainActivity
import com.lansavia.app.util.*

class BiometricLockActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unlock()
    }

    private fun unlock() = BiometricPrompt.Builder(this).setTitle("Unlock LansaVia")
        .setAllowedAuthenticators(BIOMETRIC_WEAK or DEVICE_CREDENTIAL).build()
        .authenticate(CancellationSignal(), mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // The gate is cleared before MainActivity starts, because that screen's onResume
                // sends the user straight back here while the gate is locked.
                AppLockGate.markUnlocked()
                open(MainActivity::class.java)
                finish()
            }
        })
}
