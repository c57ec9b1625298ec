/*
 * Builds a query string from booking, user, amount, card and currency values and appends it to
 * ApiClient.PAYMENT_URL. The result loads in a WebView with JavaScript turned on. The page reports
 * its outcome by calling success() or fail() on a Javapay object, which its scripts see as
 * "AndroidFunction". success() opens PaySuccess and, for a transfer, passes on the trip id, the
 * flag and the TransferModel. fail() opens PayFail. Both launches add the CLEAR_TOP and NEW_TASK
 * flags.
 */
package app.com.startoor.payment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.models.TransferModel
import app.com.startoor.network.ApiClient

class Payment : DrawerActivity() {
    /**
     * Sent as the "type" query parameter; onCreate sets it to "transfer" or "tour".
     */
    var type: String = "tour"
    val TAG = "Payment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment)
        // Only the presence of "fromTransfer" counts here, not its boolean value.
        type = if (intent.hasExtra("fromTransfer")) "transfer" else "tour"
        val string: String

        // In the transfer branch, amount, price and discount come from TransferModel. With
        // total_price 50, fare 60 and discounted_price 10, it adds
        // "&amount=50&price=60&discount=10". The tour branch sends no price or discount.
        string = if (intent.hasExtra("fromTransfer")) {
            val transferModel: TransferModel = intent.getParcelableExtra("transferModel")

            "?booking_id=" + intent.getStringExtra("booking_id") +
                    "&user_id=" + preferences.getString("USER_ID", "") +
                    "&amount=" + transferModel.total_price +
                    "&price=" + transferModel.fare +
                    "&discount=" + transferModel.discounted_price +
                    "&type=" + type +
                    "&card_id=" + transferModel.card_id +
                    "&currency=" + preferences.getString("CURRENCY_CODE", "")
        } else {
            "?booking_id=" + intent.getStringExtra("booking_id") +
                    "&user_id=" + preferences.getString("USER_ID", "") +
                    "&amount=" + intent.getStringExtra("amount") +
                    "&type=" + type +
                    "&card_id=" + intent.getStringExtra("card_id")+
                    "&currency=" + preferences.getString("CURRENCY_CODE", "")
        }

        // The string already starts with "?", so PAYMENT_URL must not carry its own query.
        val url = ApiClient.PAYMENT_URL + string
        Log.e(TAG, url)

        val webViewClient: WebViewClient = MyWebViewClient()

        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).webViewClient = webViewClient
        // The page's scripts call success and fail under the name "AndroidFunction", so the page
        // and this name must match.
        findViewById<WebView>(R.id.webview).addJavascriptInterface(Javapay(), "AndroidFunction")
        findViewById<WebView>(R.id.webview).loadUrl(url)
        findViewById<WebView>(R.id.webview).webViewClient = webViewClient


    }

    // Keeps page navigation inside the WebView
    private inner class MyWebViewClient : WebViewClient()

    /**
     * The WebView calls these methods from its own background thread, not the main thread.
     */
    inner class Javapay {
        @JavascriptInterface
        fun success() {
            Log.e(TAG, "success")
            // This is the same presence test as in onCreate, so transfer data goes on only when it
            // was used to build the URL.
            if (intent.hasExtra("fromTransfer")) {
                startActivity(Intent(
                    this@Payment,
                    PaySuccess::class.java
                )
                    .putExtra("tripIdIntent", intent.getStringExtra("tripIdIntent"))
                    .putExtra("fromTransfer", intent.getBooleanExtra("fromTransfer", false))
                    .putExtra("transferModel", intent.getParcelableExtra<TransferModel>("transferModel") as TransferModel)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                // Passes no extras, so PaySuccess shows its default message and its button leads
                // to Dashboard.
                startActivity(
                    Intent(this@Payment, PaySuccess::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }

        @JavascriptInterface
        fun fail() {
            Log.e(TAG, "fail||")
            // Passes no booking data on to PayFail.
            startActivity(
                Intent(this@Payment, PayFail::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
