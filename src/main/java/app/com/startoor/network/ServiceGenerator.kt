package app.com.startoor.network

import android.content.Context
import androidx.core.content.ContextCompat
import app.com.startoor.extras.App
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services on ApiClient.API_BASE_URL, read at each call so a changed url takes
 * effect for the next service. Absolute @Url calls (Google's APIs) go through the same client.
 */
object ServiceGenerator {

    /**
     * Added after ConnectivityInterceptor to every client built here, e.g. by a test or launcher
     * that sends requests to a local server.
     */
    val interceptors = ArrayList<Interceptor>()

    /**
     * One base client. Each service derives from it with newBuilder, so all share its connection
     * pool and dispatcher.
     */
    private val client = OkHttpClient()

    fun <S> createService(serviceClass: Class<S>): S {
        // Needs App.context set first; before that the !! throws.
        return createService(serviceClass, App.context!!)
    }

    fun <S> createService(serviceClass: Class<S>, context: Context): S {
        // ConnectivityInterceptor is added first, so it runs before the extra interceptors, which
        // see the request after it.
        val builder = client.newBuilder().addInterceptor(ConnectivityInterceptor(context))
        interceptors.forEach { builder.addInterceptor(it) }
        return Retrofit.Builder()
            .baseUrl(ApiClient.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            // callbacks run on the main thread, as the screens' CallBacks need
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .client(builder.build())
            .build()
            .create(serviceClass)
    }
}
