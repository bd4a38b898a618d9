/*
 * Shows a built-in notice that live chat is gone and sends the user to ContactActivity. This
 * happens on any tap on the view and also automatically once the view is posted.
 */
package com.lansavia.app.ui.support

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansavia.app.ui.content.ContactActivity

class SupportFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // These padding values are raw pixels, not dp.
            setPadding(48, 80, 48, 48)
        }
        val info = TextView(ctx).apply {
            text = "Live chat has been removed.\nPlease use WhatsApp or Call from Contact."
            textSize = 15f
            setLineSpacing(0f, 1.2f)
        }
        root.addView(info)

        // Open Contact on tap anywhere + immediately once the view is laid out.
        root.setOnClickListener { openContact(ctx) }
        view?.post { openContact(ctx) }
        // The post runs after the root is attached, so ContactActivity opens every time this view
        // is created, not only on tap.
        root.post { openContact(ctx) }

        return root
    }

    private fun openContact(ctx: android.content.Context) {
        startActivity(Intent(ctx, ContactActivity::class.java))
    }
}
