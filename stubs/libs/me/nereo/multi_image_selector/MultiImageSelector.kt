// Small working replacement for multi_image_selector (me.nereo.multi_image_selector): instead of
// its own image grid, MultiImageSelectorActivity lets the user pick images with the system picker
// (ACTION_GET_CONTENT), copies each into the cache dir and returns their paths under
// "select_result", as the real selector does. It offers no camera tile and marks no images as
// already picked, so showCamera and origin change nothing.
package me.nereo.multi_image_selector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import java.io.File

class MultiImageSelector private constructor() {

    private var single = false

    fun showCamera(show: Boolean) = this

    fun single() = apply { single = true }

    fun origin(images: ArrayList<String>) = this

    fun start(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(
            Intent(activity, MultiImageSelectorActivity::class.java)
                .putExtra(MultiImageSelectorActivity.EXTRA_SINGLE, single),
            requestCode
        )
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = MultiImageSelector()
    }
}

class MultiImageSelectorActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !intent.getBooleanExtra(EXTRA_SINGLE, false)),
                PICK
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val clip = data?.clipData
        val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
        if (resultCode == RESULT_OK && uris.isNotEmpty()) {
            setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_RESULT, ArrayList(uris.map { copyToCache(it) })))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun copyToCache(uri: Uri): String {
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
        val file = File.createTempFile("picked_", ".$extension", cacheDir)
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.path
    }

    companion object {
        const val EXTRA_RESULT = "select_result"
        const val EXTRA_SINGLE = "single"
        private const val PICK = 1
    }
}
