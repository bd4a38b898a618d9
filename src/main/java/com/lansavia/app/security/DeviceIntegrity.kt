/*
 * Reports a compromised device when either su path exists or the build tags contain test-keys;
 * reasons lists each finding found.
 */
package com.lansavia.app.security

import android.content.Context
import android.os.Build
import java.io.File

object DeviceIntegrity {
    class Result(val reasons: List<String>) {
        val compromised = reasons.isNotEmpty()
    }

    fun check(context: Context) = Result(
        listOf("/system/bin/su", "/system/xbin/su").filter { File(it).exists() } +
            listOfNotNull("test-keys".takeIf { Build.TAGS.orEmpty().contains(it) })
    )
}
