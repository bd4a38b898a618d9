/*
 * Explains a denied permission using a title and body passed as intent extras, falling back to
 * string resources when either is absent. It offers to open this app's system settings page or to
 * dismiss.
 */
package com.lansavia.app.ui.system

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import com.lansavia.app.R
import com.lansavia.app.databinding.ActivityPermissionDeniedBinding

class PermissionDeniedActivity : AppCompatActivity() {
    companion object {
        /**
         * Callers put these keys on the launching intent, and either one may be omitted.
         */
        const val EXTRA_TITLE = "title"
        const val EXTRA_BODY = "body"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPermissionDeniedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val body = intent.getStringExtra(EXTRA_BODY) ?: getString(R.string.permission_denied_body)
        val title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.permission_denied_title)
        binding.tvTitle.text = title
        binding.tvBody.text = body

        binding.btnOpenSettings.setOnClickListener {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // A package URI built from this app's packageName makes Settings open this app's
                // details page.
                data = Uri.fromParts("package", packageName, null)
            }
            startActivity(intent)
            // Finishes after launching Settings, so returning from there skips this screen.
            finish()
        }
        binding.btnNotNow.setOnClickListener { finish() }
    }
}
