// Small working replacement for quickpermissions-kotlin (runWithPermissions): the block runs at
// once if every permission is already granted; otherwise the permissions are asked for through
// the activity's result registry (ActivityCompat.requestPermissions underneath) and the block runs
// once they are all granted. If any is denied, it does not run.
package com.livinglifetechway.quickpermissions_kotlin

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

private val nextKey = AtomicInteger()

/** Returns the block's result when it ran at once, null when it waits for the user's answer. */
fun Activity.runWithPermissions(vararg permissions: String, callback: () -> Unit): Any? {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        return callback()
    }
    lateinit var launcher: ActivityResultLauncher<Array<String>>
    launcher = (this as ComponentActivity).activityResultRegistry.register(
        "quickpermissions#" + nextKey.getAndIncrement(),
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        launcher.unregister()
        if (permissions.all { grants[it] == true }) callback()
    }
    launcher.launch(arrayOf(*permissions))
    return null
}
