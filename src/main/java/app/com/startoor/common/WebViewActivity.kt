/*
 * Loads a page whose URL and title arrive as intent extras into a WebView and keeps all link
 * navigation inside that view. Each page load shows the base activity's progress dialog until the
 * page finishes. The URL is logged when loading starts, when it finishes and when a link is
 * redirected into the view.
 */
package app.com.startoor.common

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import app.com.startoor.R
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : DrawerActivity() {

    companion object {
        const val titleKey = "titleKey"
        const val urlKey = "urlKey"
    }

    val TAG="WebViewActivity"

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        // Clears the base activity's ad flag for this screen.
        isAdVisible = false
        setContentView(R.layout.activity_web_view)
        var title=intent.getStringExtra(titleKey);
        setTitleOnly(title)
        useBackButton(true)
        useDrawer(preferences.getBoolean("IS_LOGIN", false))

        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true // enable javascript
        webview.requestFocus()
        webSettings.builtInZoomControls =true;
        webview.webViewClient = MyWebViewClient()
        Log.e(TAG,"url : "+intent.getStringExtra(urlKey))
        // Loads whatever string the launcher stored under urlKey.
        webview.loadUrl(intent.getStringExtra(urlKey))
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Loading the URL in the same view and returning true keeps navigation inside this
         * WebView, so a link is not handed to another app.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            view!!.loadUrl(url)
            Log.e(TAG,"shouldOverrideUrlLoading : "+url)
            return true
        }

        override fun onPageStarted(
            view: WebView,
            url: String,
            favicon: Bitmap?
        ) {
            progressDialog.show()
            Log.e(TAG,"onPageStarted : "+url)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            progressDialog.dismiss()
            Log.e(TAG,"onPageFinished : "+url)
            super.onPageFinished(view, url)
        }
    }
}
