// Stand-in for com.google.android.gms.tasks (Google Play services): a small working Task. The
// stand-ins that make one complete it once; each listener is called once, on the main thread, as
// the real Task does.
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
    private var exception: Exception? = null
    private val successListeners = ArrayList<OnSuccessListener<T>>()
    private val failureListeners = ArrayList<OnFailureListener>()

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        successListeners.add(listener)
        if (complete) deliver()
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        failureListeners.add(listener)
        if (complete) deliver()
        return this
    }

    internal fun setResult(result: T?) {
        this.result = result
        complete = true
        deliver()
    }

    internal fun setException(exception: Exception) {
        this.exception = exception
        complete = true
        deliver()
    }

    private fun deliver() {
        val e = exception
        if (e == null) {
            val listeners = ArrayList(successListeners)
            handler.post { listeners.forEach { it.onSuccess(result) } }
        } else {
            val listeners = ArrayList(failureListeners)
            handler.post { listeners.forEach { it.onFailure(e) } }
        }
        successListeners.clear()
        failureListeners.clear()
    }
}
