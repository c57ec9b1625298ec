// Stand-in for the JudoPay Android SDK (com.judopay), a card-payment service, so a billing
// stand-in. Judo and its Builder keep what they are given. PaymentActivity, PreAuthActivity and
// RegisterCardActivity show no card form: each finishes at once with RESULT_DECLINED and the
// declined transaction's Receipt, unless a test's own call has set JudoStandIn.approve, in which
// case it returns RESULT_OK. The Receipt is built from the request (and, for a registration, a new
// CardToken).
// Nothing in the app, no key, setting or intent extra, can set it.
package com.judopay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.judopay.model.CardToken
import com.judopay.model.Consumer
import com.judopay.model.Receipt
import java.io.Serializable
import java.util.UUID
import kotlin.random.Random

object JudoStandIn {
    /** Declines everything until a test sets it. */
    var approve = false

    /** The card a paying user would type on the card form: last four digits and expiry (MMYY). */
    var cardLastFour = "3436"
    var cardEndDate = "1225"
}

class Judo private constructor(
    val judoId: String?,
    val apiToken: String?,
    val apiSecret: String?,
    val environment: Int,
    val amount: String?,
    val currency: String?,
    val consumerReference: String?,
    val avsEnabled: Boolean,
    val maestroEnabled: Boolean,
    val amexEnabled: Boolean,
    val cardToken: CardToken?
) : Serializable {

    fun newBuilder() = Builder().setJudoId(judoId).setApiToken(apiToken).setApiSecret(apiSecret)
        .setEnvironment(environment).setAmount(amount).setCurrency(currency)
        .setConsumerReference(consumerReference).setAvsEnabled(avsEnabled)
        .setMaestroEnabled(maestroEnabled).setAmexEnabled(amexEnabled).setCardToken(cardToken)

    class Builder {
        private var judoId: String? = null
        private var apiToken: String? = null
        private var apiSecret: String? = null
        private var environment = 0
        private var amount: String? = null
        private var currency: String? = null
        private var consumerReference: String? = null
        private var avsEnabled = false
        private var maestroEnabled = false
        private var amexEnabled = false
        private var cardToken: CardToken? = null

        fun setJudoId(judoId: String?) = apply { this.judoId = judoId }
        fun setApiToken(apiToken: String?) = apply { this.apiToken = apiToken }
        fun setApiSecret(apiSecret: String?) = apply { this.apiSecret = apiSecret }
        fun setEnvironment(environment: Int) = apply { this.environment = environment }
        fun setAmount(amount: String?) = apply { this.amount = amount }
        fun setCurrency(currency: String?) = apply { this.currency = currency }
        fun setConsumerReference(consumerReference: String?) = apply { this.consumerReference = consumerReference }
        fun setAvsEnabled(avsEnabled: Boolean) = apply { this.avsEnabled = avsEnabled }
        fun setMaestroEnabled(maestroEnabled: Boolean) = apply { this.maestroEnabled = maestroEnabled }
        fun setAmexEnabled(amexEnabled: Boolean) = apply { this.amexEnabled = amexEnabled }
        fun setCardToken(cardToken: CardToken?) = apply { this.cardToken = cardToken }

        fun build() = Judo(
            judoId, apiToken, apiSecret, environment, amount, currency, consumerReference,
            avsEnabled, maestroEnabled, amexEnabled, cardToken
        )
    }
}

// The result code JudoPay answers a declined card with.
private const val RESULT_DECLINED = 2

/** The three screens answer alike; a registration also makes a new card token. */
abstract class JudoStandInActivity(private val registersCard: Boolean) : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val judo = intent.getSerializableExtra("Judo") as Judo
        val reference = judo.consumerReference ?: ""
        val card = if (registersCard || judo.cardToken == null) {
            // Registering always makes a fresh token, even when one is passed in; a payment
            // without a token gets this made-up card too.
            CardToken(JudoStandIn.cardEndDate, JudoStandIn.cardLastFour, UUID.randomUUID().toString(), 0, "", "", "", "", "")
        } else {
            judo.cardToken
        }
        // A declined transaction has its receipt too; nothing is paid on it.
        val receipt = Receipt(
            Random.nextLong(100_000_000L, 1_000_000_000L).toString(),
            judo.amount ?: "",
            judo.currency ?: "",
            // Judo keeps one consumer token per consumer reference.
            Consumer(UUID.nameUUIDFromBytes(reference.toByteArray()).toString(), reference),
            card
        )
        setResult(if (JudoStandIn.approve) RESULT_OK else RESULT_DECLINED, Intent().putExtra("JudoReceipt", receipt as Parcelable))
        finish()
    }
}

class PaymentActivity : JudoStandInActivity(false)

class PreAuthActivity : JudoStandInActivity(false)

class RegisterCardActivity : JudoStandInActivity(true)
