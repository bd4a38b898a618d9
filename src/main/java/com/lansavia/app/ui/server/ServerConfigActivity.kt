/*
 * Edits the stored backend base URL. The field starts from the saved preference, and a button
 * fills in the built-in default. Save rejects anything without an http or https scheme, adds a
 * trailing slash, writes the preference, resets the Retrofit client and closes the screen.
 */
package com.lansavia.app.ui.server

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.lansavia.app.LansaViaApp
import com.lansavia.app.data.api.RetrofitClient
import com.lansavia.app.databinding.ActivityServerConfigBinding

/**
 * Lets the user set/override the backend base URL. After saving, the Retrofit
 * client is reset.
 */
class ServerConfigActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityServerConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val prefs = LansaViaApp.instance.prefs
        binding.etBaseUrl.setText(prefs.baseUrl)

        binding.tvHint.text = buildString {
            appendLine("Phone and Mac must be on the same Wi\u2011Fi.")
            appendLine("Build default: https://game-server.example/")
            appendLine("If Mac IP changes (router reboot), update it here.")
            append("Example: http://192.168.1.38:8081/")
        }

        binding.btnUseBuildDefault.setOnClickListener {
            binding.etBaseUrl.setText("https://game-server.example/")
        }

        binding.btnSave.setOnClickListener {
            // A null text becomes an empty string and surrounding spaces are dropped, so an empty
            // field fails the scheme check below.
            val url = binding.etBaseUrl.text?.toString()?.trim().orEmpty()
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                Toast.makeText(this, "URL must start with http:// or https://", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Retrofit requires a base URL that ends in a slash, so a URL without one gets it
            // appended and an already slashed URL is kept unchanged.
            val normalized = if (url.endsWith("/")) url else "$url/"
            prefs.baseUrl = normalized
            // The reset comes after the preference is written, so the next client is built from
            // the new value.
            RetrofitClient.reset()
            Toast.makeText(this, "Saved: ${prefs.baseUrl}", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
