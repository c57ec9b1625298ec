/*
 * Shows the terms-and-conditions page from the fixed ApiClient.TNC_URL in a JavaScript-enabled
 * WebView and reports the user's accept or decline back to the launching activity. Both buttons
 * finish with RESULT_OK and put the choice in the boolean "result" extra, together with the
 * typeKey string copied from the launching intent. The base activity's progress dialog is shown
 * while a page loads and dismissed when it finishes.
 */
package app.com.startoor.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.com.startoor.R
import app.com.startoor.network.ApiClient
import kotlinx.android.synthetic.main.activity_terns_conditions.*

class TernsConditionsActivity : DrawerActivity() {

    companion object {
        const val titleKey = "titleKey"
        const val urlKey = "urlKey"
        const val typeKey="typeKey"
    }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        setContentView(R.layout.activity_terns_conditions)

        var webSettings = webview.settings
        webSettings.javaScriptEnabled = true // enable javascript

        webview.webViewClient = MyWebViewClient()
        webview.loadUrl(ApiClient.TNC_URL)
        // The drawer is enabled only when the stored IS_LOGIN flag is true; an unset flag counts
        // as false.
        useDrawer(preferences.getBoolean("IS_LOGIN", false))
        btnAccept.setSafeOnClickListener {
            val intent = Intent()
            intent.putExtra("result",true)
            // Echoes the caller's typeKey back so it can tell which request this answers; this is
            // null if the launcher supplied none.
            intent.putExtra(typeKey,getIntent().getStringExtra(typeKey))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        btnDecline.setSafeOnClickListener {
            val intent = Intent()
            intent.putExtra("result",false)
            intent.putExtra(typeKey,getIntent().getStringExtra(typeKey))
            // Decline also returns RESULT_OK, so callers must read "result" rather than the result
            // code to tell the two apart.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    // Declared inner so it can reach the activity's progressDialog.
    private inner class MyWebViewClient : WebViewClient() {

        override fun onPageStarted(
            view: WebView,
            url: String,
            favicon: Bitmap?
        ) {
            progressDialog.show()
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            progressDialog.dismiss()
            super.onPageFinished(view, url)
        }
    }
}
