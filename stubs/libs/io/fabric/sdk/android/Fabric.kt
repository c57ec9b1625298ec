// Stand-in for Fabric (io.fabric.sdk.android), the start of the Crashlytics crash-report service:
// it starts nothing and reports nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    /**
     * Returns nothing and takes any objects, unlike Fabric.with, which takes Kit instances and
     * returns the Fabric instance.
     */
    fun with(context: Context, vararg kits: Any) {}
}
