/*
 * Wraps Judo payment, pre-authorisation and card-registration launches behind one helper that a
 * host activity or fragment creates. Every operation builds a base config in getJudo, may extend
 * it with a card token and consumer reference, and starts the matching Judo screen for a result.
 * Request codes separate the flows: 101 plain payment, 102 token payment, 201 and 202 plain and
 * token pre-auth, 301 card registration; the host's onActivityResult has to switch on them.
 */
package app.com.startoor.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.com.startoor.models.CardModel

import com.judopay.Judo
import com.judopay.PaymentActivity
import com.judopay.PreAuthActivity
import com.judopay.RegisterCardActivity
import com.judopay.model.CardToken
import com.judopay.model.Receipt

import okhttp3.internal.trimSubstring

class JudoPayConfig internal constructor(
    var activity: Activity?,
    var fm: Fragment?,
    var context: Context
) {

    /**
     * Takes the context from the fragment, so the !! throws if the fragment is not attached yet.
     */
    constructor(fm: Fragment) : this(null, fm, fm.context!!)


    constructor(context: Activity) : this(context, null, context)

    private val JUDO_ID = "YOUR_JUDO_ID"
    private val API_TOKEN = "YOUR_API_TOKEN"
    private val API_SECRET = "YOUR_API_SECRET"
    private val REFERENCE = "Payment-reference-iOS"



    /**
     * Reuses the consumer reference and card details from an earlier receipt; a null receipt only
     * shows a toast and launches nothing.
     */
    fun performTokenPayment(price:String,receipt :Receipt?){



        if(receipt!=null) {

            val intent = Intent(context, PaymentActivity::class.java)
            intent.putExtra("Judo", getJudo(price).newBuilder()
                .setConsumerReference(receipt.consumer.yourConsumerReference)
                .setCardToken(receipt.cardDetails).build())
            // Each secondary constructor sets exactly one of activity and fm, so only one of these
            // two calls starts the screen, and the result goes back to that host.
            activity?.startActivityForResult(intent, 102)
            fm?.startActivityForResult(intent, 102)

        }else{
            Toast.makeText(context,"Add card to make token transaction",Toast.LENGTH_SHORT).show()
        }
    }

    fun performTokenPaymentFromCard(price:String,receipt :CardModel?){

        if(receipt!=null) {

            val intent = Intent(context, PaymentActivity::class.java)
            // An empty card number is kept as it is; otherwise only its last four characters are
            // passed, e.g. "4111111111111111" becomes "1111".
            var last4Digit = receipt.number

            if(receipt.number.isNotEmpty())
            last4Digit = receipt.number.trimSubstring(receipt.number.length-4,receipt.number.length)


            // Month and year are joined as strings, e.g. "12" and "25" give "1225"; the remaining
            // text fields are left empty.
            val cardToken = CardToken(
                receipt.month + receipt.year,last4Digit,receipt.cardToken,0,
                "","","","",""
            )

            intent.putExtra("Judo", getJudo(price).newBuilder()
                .setConsumerReference(REFERENCE)
                .setCardToken(cardToken).build())
            activity?.startActivityForResult(intent, 102)
            fm?.startActivityForResult(intent, 102)
        }else{
            Toast.makeText(context,"Add card to make token transaction",Toast.LENGTH_SHORT).show()
        }
    }

    fun performPayment(price:String){

        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("Judo", getJudo(price))
        activity?.startActivityForResult(intent, 101)
        fm?.startActivityForResult(intent, 101)
    }

    fun startTokenPayment(receipt: Receipt,price: String){


        val intent = Intent(context, PaymentActivity::class.java)
        intent.putExtra("Judo", getJudo(price).newBuilder()
            .setConsumerReference(receipt.consumer.yourConsumerReference)
            .setCardToken(receipt.cardDetails).build())
        activity?.startActivityForResult(intent, 102)
        fm?.startActivityForResult(intent, 102)
    }

    /**
     * Uses 0.01 as the amount unless a caller passes another price.
     */
    fun performRegisterCard(price:String="0.01") {

        val intent = Intent(context, RegisterCardActivity::class.java)
        intent.putExtra("Judo", getJudo(price))
        activity?.startActivityForResult(intent, 301)
        fm?.startActivityForResult(intent, 301)
    }

    private fun getJudo(price:String): Judo {
        val judo = Judo.Builder()
            .setJudoId(JUDO_ID)
            .setApiToken(API_TOKEN)
            .setApiSecret(API_SECRET)
            .setEnvironment(0)
            .setAmount(price)
            .setCurrency("EUR")
            .setConsumerReference(REFERENCE)
            .setAvsEnabled(false)
            .setMaestroEnabled(true)
            .setAmexEnabled(true)
            .build()
        return judo
    }


    /**
     * Unlike performTokenPaymentFromCard, this keeps the default REFERENCE from getJudo, adds only
     * the card token, and its parameter type does not accept a null card.
     */
    fun tokenPreAuth(price:String,receipt: CardModel) {

        val intent = Intent(context, PreAuthActivity::class.java)

        var last4Digit = receipt.number

        if(receipt.number.isNotEmpty())
        last4Digit = receipt.number.trimSubstring(receipt.number.length-4,receipt.number.length)


        val cardToken = CardToken(
            receipt.month + receipt.year,last4Digit,receipt.cardToken,0,
            "","","","",""
        )

        intent.putExtra("Judo", getJudo(price).newBuilder()
            .setCardToken(cardToken).build())
        activity?.startActivityForResult(intent, 202)
        fm?.startActivityForResult(intent, 202)
    }

    fun preAuth(price: String) {
        val intent = Intent(context, PreAuthActivity::class.java)

        intent.putExtra("Judo", getJudo(price))
        activity?.startActivityForResult(intent, 201)
        fm?.startActivityForResult(intent, 201)
    }



}
