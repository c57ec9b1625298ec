/*
 * Opens a Judo payment screen for a fixed 1.00 EUR as soon as the activity is created, then logs
 * what comes back. Request code 101, set in testJudoPayment, is the only one onActivityResult acts
 * on; any other result only triggers the toast and the log.
 */
package app.com.startoor.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import app.com.startoor.R
import app.com.startoor.extras.showToast

import com.judopay.Judo
import com.judopay.PaymentActivity
import com.judopay.model.Receipt

import java.util.UUID

class JudoDemoActivity : AppCompatActivity() {

    val TAG = "JudoDemoActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_judo_demo)


        testJudoPayment()
    }


    private fun testJudoPayment(){
        // A fresh random UUID becomes the consumer reference on each launch, so every run gets its
        // own.
        val judo = Judo.Builder()
            .setApiToken("YOUR_API_TOKEN")
            .setApiSecret("YOUR_API_SECRET")
            .setEnvironment(1)
            .setJudoId("YOUR_JUDO_ID")
            .setAmount("1.00")
            .setCurrency("EUR")
            .setMaestroEnabled(true)
            .setAmexEnabled(true)
            .setAvsEnabled(false)
            .setConsumerReference(UUID.randomUUID().toString())
            .build()

        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("Judo", judo)
        // Because this runs from onCreate, a recreated activity launches the payment again.
        startActivityForResult(intent, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        showToast("onActivityResult")
        Log.e(TAG,"onActivityResult")

        if (requestCode == 101) {
            Log.e(TAG,"resultCode $resultCode")

            Log.e(TAG,"resultCode $resultCode")

            when (resultCode) {
                // Both RESULT_OK and RESULT_FIRST_USER read the receipt from the JudoReceipt
                // extra; the !! throws if the result arrives without data.
                Activity.RESULT_OK -> {
                    Log.e(TAG,"RESULT_SUCCESS")
                    val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                }
                Activity.RESULT_FIRST_USER -> {
                    val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                }
                else -> {
                    Log.e(TAG,"NOT RESULT_SUCCESS")
                }
            }
        }
    }
    }
