/*
 * Shows the installed version and whether the backend reports a newer build, and lets the user
 * download it. performUpdateCheck runs once silently from onCreate and again with toasts on each
 * Check again tap. It stores the returned payload in latestUpdatePayload, which the download
 * button reads later. Only a non-null payload with updateAvailable set shows the update card. Any
 * other successful result shows the up-to-date card, and a failure leaves both cards as they were.
 */
package com.lansavia.app.ui.system

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lansavia.app.LansaViaApp
import com.lansavia.app.data.api.RetrofitClient
import com.lansavia.app.data.model.AppUpdatePayload
import com.lansavia.app.databinding.ActivityAppUpdateBinding
import com.lansavia.app.util.ApkInstaller
import kotlinx.coroutines.launch

class AppUpdateActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppUpdateBinding
    /**
     * Null until a check returns data. A later check whose body has null data sets it back to
     * null, while a failed check leaves the previous value in place.
     */
    private var latestUpdatePayload: AppUpdatePayload? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppUpdateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener { finish() }

        // The installed build is fixed here, and the same 7 is sent in the request and "1.0.6"
        // reappears in the tag text below.
        val currentCode = 7
        val currentName = "1.0.6"
        binding.tvCurrentVersion.text = "Installed Version: v$currentName (Build $currentCode)"

        binding.btnCheckAgain.setOnClickListener {
            performUpdateCheck(force = true)
        }

        binding.btnDownloadUpdateNow.setOnClickListener {
            val payload = latestUpdatePayload
            val apkUrl = payload?.apkUrl
            // A missing payload and a blank link both end here, for example when the first check
            // failed.
            if (payload == null || apkUrl.isNullOrBlank()) {
                Toast.makeText(this, "No download link available", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ApkInstaller.downloadAndInstall(
                this,
                apkUrl,
                payload.latestVersionName ?: "update"
            )
        }

        performUpdateCheck(force = false)
    }

    private fun performUpdateCheck(force: Boolean) {
        if (force) {
            Toast.makeText(this, "Checking for updates...", Toast.LENGTH_SHORT).show()
        }

        lifecycleScope.launch {
            try {
                val api = RetrofitClient.api(LansaViaApp.instance.prefs)
                val response = api.checkAppUpdate(7)
                // A null body, which Retrofit gives for non-2xx responses, is turned into an
                // HttpException so it reaches the catch block. A successful body can still carry
                // null data.
                val payload = (response.body() ?: throw retrofit2.HttpException(response)).data
                latestUpdatePayload = payload

                if (payload != null && payload.updateAvailable) {
                    binding.cardUpToDate.visibility = View.GONE
                    binding.cardUpdateAvailable.visibility = View.VISIBLE

                    // Blank or missing fields fall back to defaults. For example, with no name the
                    // title becomes "… — vLatest".
                    val remoteName = payload.latestVersionName.orEmpty().ifBlank { "Latest" }
                    val remoteCode = payload.latestVersionCode
                    binding.tvNewVersionTitle.text = payload.title.orEmpty().ifBlank { "🚀 New Version Available! — v$remoteName" }
                    binding.tvNewVersionTag.text = "Latest: v$remoteName (build $remoteCode) · Installed: v1.0.6"
                    binding.tvReleaseNotes.text = payload.notes.orEmpty().ifBlank {
                        "BIG DADDY v$remoteName is ready. Update for the latest features and fixes."
                    }
                    if (force) {
                        Toast.makeText(this@AppUpdateActivity, "New update available!", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    binding.cardUpToDate.visibility = View.VISIBLE
                    binding.cardUpdateAvailable.visibility = View.GONE
                    if (force) {
                        Toast.makeText(this@AppUpdateActivity, "Your app is up to date!", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                // Errors are silent on the automatic check and shown only when the user forced it.
                if (force) {
                    Toast.makeText(this@AppUpdateActivity, "Check failed: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
