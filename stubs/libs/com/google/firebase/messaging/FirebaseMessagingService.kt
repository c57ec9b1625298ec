// Stand-in for Firebase Cloud Messaging (firebase-messaging), which needs Google Play services and
// Google's push servers: nothing delivers messages by itself. A test or the launcher delivers a
// RemoteMessage by calling onMessageReceived on the app's service, as the push service would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val data: Map<String, String>)
