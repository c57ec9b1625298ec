// Stand-in for com.google.android.gms.tasks (Google Play services): a small working Task. The
// stand-ins that make one complete it once, with a result; each success listener is called once, on
// the main thread, as the real Task does. No stand-in's task fails.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

interface OnSuccessListener<in T> {
    fun onSuccess(result: T?)
}

interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> internal constructor() {

    private val handler = Handler(Looper.getMainLooper())
    private var complete = false
    private var result: T? = null
    private val successListeners = ArrayList<OnSuccessListener<T>>()

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        successListeners.add(listener)
        if (complete) deliver()
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> = this

    internal fun setResult(result: T?) {
        this.result = result
        complete = true
        deliver()
    }

    private fun deliver() {
        val listeners = ArrayList(successListeners)
        handler.post { listeners.forEach { it.onSuccess(result) } }
        successListeners.clear()
    }
}
