// Hand-written view bindings.
package com.lansavia.app.databinding

import android.view.*
import android.widget.*
import com.lansavia.app.R

abstract class Binding(val root: View) {
    /**
     * Looks up a child of root and casts it to the declaring field's type. A layout without that
     * id fails with NullPointerException when the binding is built, and a wrong view type fails
     * with ClassCastException.
     */
    protected fun <V : View> find(id: Int): V = root.findViewById(id)!!
}

class ActivitySplashBinding(root: View) : Binding(root) {
    /**
     * Inflates with no parent, so layout params on the layout's root view take effect only once
     * setContentView attaches it.
     */
    companion object { fun inflate(inflater: LayoutInflater) = ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null)) }
}

/**
 * All views are looked up in the constructor, so a binding exists only if every id is present in
 * the inflated layout.
 */
class ActivityServerConfigBinding(root: View) : Binding(root) {
    val etBaseUrl: EditText = find(R.id.etBaseUrl)
    val tvHint: TextView = find(R.id.tvHint)
    val btnUseBuildDefault: Button = find(R.id.btnUseBuildDefault)
    val btnSave: Button = find(R.id.btnSave)

    companion object { fun inflate(inflater: LayoutInflater) = ActivityServerConfigBinding(inflater.inflate(R.layout.activity_server_config, null)) }
}

class ActivityPermissionDeniedBinding(root: View) : Binding(root) {
    val tvTitle: TextView = find(R.id.tvTitle)
    val tvBody: TextView = find(R.id.tvBody)
    val btnOpenSettings: Button = find(R.id.btnOpenSettings)
    val btnNotNow: Button = find(R.id.btnNotNow)

    companion object { fun inflate(inflater: LayoutInflater) = ActivityPermissionDeniedBinding(inflater.inflate(R.layout.activity_permission_denied, null)) }
}

class ActivityAppUpdateBinding(root: View) : Binding(root) {
    val btnBack: Button = find(R.id.btnBack)
    val tvCurrentVersion: TextView = find(R.id.tvCurrentVersion)
    val btnCheckAgain: Button = find(R.id.btnCheckAgain)
    val btnDownloadUpdateNow: Button = find(R.id.btnDownloadUpdateNow)
    val cardUpToDate: View = find(R.id.cardUpToDate)
    /**
     * This field is typed LinearLayout, so its id must sit on a LinearLayout or subclass; the
     * other fields need only a View or TextView.
     */
    val cardUpdateAvailable: LinearLayout = find(R.id.cardUpdateAvailable)
    val tvNewVersionTitle: TextView = find(R.id.tvNewVersionTitle)
    val tvNewVersionTag: TextView = find(R.id.tvNewVersionTag)
    val tvReleaseNotes: TextView = find(R.id.tvReleaseNotes)

    companion object { fun inflate(inflater: LayoutInflater) = ActivityAppUpdateBinding(inflater.inflate(R.layout.activity_app_update, null)) }
}
