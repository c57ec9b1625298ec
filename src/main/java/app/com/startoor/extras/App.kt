/*
 * Keeps the application context in a static field, set once in onCreate.
 */
package app.com.startoor.extras

import android.app.Application
import android.content.Context

class App : Application(){

    companion object {
        var context : Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        App.context=applicationContext
    }
}
