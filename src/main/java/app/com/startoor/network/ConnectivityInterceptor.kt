/*
 * OkHttp interceptor that stops each request before it is sent when isOnline reports no
 * connection, by throwing NoConnectivityException. Otherwise it passes a rebuilt but unchanged
 * copy of the request down the chain.
 */
package app.com.startoor.network

import android.content.Context
import app.com.startoor.extras.isOnline
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor(private val mContext: Context) : Interceptor {

    @Throws(NoConnectivityException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isOnline(mContext)) {
            throw NoConnectivityException()
        }

        val builder = chain.request().newBuilder()

        return chain.proceed(builder.build())
    }

    /**
     * Extends IOException, the exception type an OkHttp interceptor may throw from intercept.
     */
    inner class NoConnectivityException : IOException() {

        override val message: String
            get() = "Internet Not available"
    }
}
