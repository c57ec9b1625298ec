// Stand-in for Firebase Instance ID (firebase-iid), which needs Google Play services and Google's
// servers: the token is made on the device, once per process.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * This is never null, unlike the real token.
     */
    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
