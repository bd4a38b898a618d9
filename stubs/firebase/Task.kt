// Stand-in for Google Play services' Task, complete at once.
package com.google.android.gms.tasks

class Task<T>(private val result: T) {
    /**
     * Runs the listener at once on this thread, unlike Play services, which posts it to the main
     * thread.
     */
    fun addOnSuccessListener(listener: (T) -> Unit) = apply { listener(result) }
}
