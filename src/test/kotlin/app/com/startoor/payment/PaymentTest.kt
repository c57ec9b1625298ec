package app.com.startoor.payment

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import app.com.startoor.R
import app.com.startoor.common.Dashboard
import app.com.startoor.server.addCard
import com.judopay.JudoStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w411dp-h891dp")
class PaymentTest : AppTest() {

    @Test
    fun registeredCardIsListedAndDeleted() {
        val user = login()
        val screen = Robolectric.buildActivity(SavedCards::class.java).setup().get()
        settle()
        // Approval is set before the add button hands off to JudoPay.
        JudoStandIn.approve = true
        tap(screen.findViewById(R.id.fabAdd))
        judo(screen)

        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, list.adapter!!.itemCount)
        // The new card's row shows 3436, and after registering, the backend wallet holds 1.01 for
        // the user.
        assertEquals("3436", row(list, 0).findViewById<TextView>(R.id.txtCardNo).text.toString())
        assertEquals("1.01", backend.wallet[user["id"]])

        tap(row(list, 0).findViewById(R.id.imgDelete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(backend.cards.isEmpty())
    }

    private fun pickSavedCard(screen: SelectPaymentMode) {
        tap(screen.findViewById(R.id.txt_change))
        // The request started for a result is taken before the card list is built from its intent.
        // receiveResult then hands the card screen's result code and intent back.
        val request = shadowOf(screen).nextStartedActivityForResult
        val cards = Robolectric.buildActivity(SavedCards::class.java, request.intent).setup().get()
        settle()
        tap(row(cards.findViewById(R.id.recyclerView), 0))
        shadowOf(screen).receiveResult(request.intent, shadowOf(cards).resultCode, shadowOf(cards).resultIntent)
    }

    @Test
    fun cardChosenFromDrawerBecomesTheDefault() {
        val user = login()
        val card = backend.addCard(user, "4242")
        // Opened from the drawer, Done must save the picked card as the default on the backend and
        // in prefs, then finish.
        val screen = Robolectric.buildActivity(SelectPaymentMode::class.java, Intent().putExtra("fromDrawer", true)).setup().get()
        pickSavedCard(screen)
        assertEquals("4242", screen.findViewById<TextView>(R.id.txt_default_card_number).text.toString())
        tap(screen.findViewById(R.id.btnDone))

        // The user row kept by the test is the one the backend updates.
        assertEquals("2", user["default_payment_method"])
        assertEquals(card["id"], user["default_card_id"])
        assertEquals(card["id"], prefs().getString("DEFAULT_CARD_ID", ""))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun cardChosenForATripReachesItsCaller() {
        val card = backend.addCard(login(), "5555")
        // Opened for a trip, Done must return the choice to the caller in the result intent.
        val screen = Robolectric.buildActivity(SelectPaymentMode::class.java, Intent().putExtra("paymentMode", "1")).setup().get()
        pickSavedCard(screen)
        tap(screen.findViewById(R.id.btnDone))

        val result = shadowOf(screen).resultIntent
        assertEquals("2", result.getStringExtra("paymentMode"))
        assertEquals(card["id"], result.getStringExtra("cardId"))
        assertEquals("5555", result.getStringExtra("cardNumber"))
        // the user's default card is not changed by a pick for one trip
        assertEquals("", prefs().getString("DEFAULT_CARD_NUMBER", ""))
    }

    @Test
    fun savedCardDefaultIsNotChosenWhereOnlyPayPalIsOffered() {
        login()
        // The stored default method and the requested paymentMode are both 2. The first Done must
        // still leave the screen open until PayPal is picked.
        prefs().edit().putString("DEFAULT_PAYMENT_METHOD", "2").apply()
        val screen = Robolectric.buildActivity(SelectPaymentMode::class.java, Intent().putExtra("paymentMode", "2")).setup().get()
        tap(screen.findViewById(R.id.btnDone))
        assertFalse(screen.isFinishing)
        tap(screen.findViewById(R.id.cardPaypal))
        tap(screen.findViewById(R.id.btnDone))
        // With PayPal picked, the result's mode is 3.
        assertEquals("3", shadowOf(screen).resultIntent.getStringExtra("paymentMode"))
    }

    @Test
    fun walletShowsMoneyAddedWithASavedCard() {
        val user = login()
        backend.addCard(user)
        val wallet = Robolectric.buildActivity(Wallet::class.java).setup()
        settle()
        // A new card with no top-ups shows a zero balance.
        assertEquals("EUR 0.00", wallet.get().findViewById<TextView>(R.id.txtBalance).text.toString())

        tap(wallet.get().findViewById(R.id.fab_add_money))
        val addMoney = shown(AddMoney::class.java)
        addMoney.findViewById<TextView>(R.id.edtMoneyAmount).text = "25"
        val cards = addMoney.findViewById<RecyclerView>(R.id.recyclerView)
        // The saved card is row 0, and the row after it offers another card.
        assertEquals("Use another card", row(cards, 1).findViewById<TextView>(R.id.txtCardNumber).text.toString())
        row(cards, 0).findViewById<View>(R.id.radCardNumber).performClick()
        JudoStandIn.approve = true
        tap(addMoney.findViewById(R.id.btnAddMoney))
        judo(addMoney)
        // An approved top-up finishes AddMoney.
        assertTrue(addMoney.isFinishing)

        // Pausing and resuming the wallet makes it load again, and the balance and history now
        // show the 25.00.
        wallet.pause().resume()
        settle()
        assertEquals("EUR 25.00", wallet.get().findViewById<TextView>(R.id.txtBalance).text.toString())
        val history = wallet.get().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Money added to your wallet", row(history, 0).findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("EUR 25.00", row(history, 0).findViewById<TextView>(R.id.txtAmount).text.toString())
    }

    @Test
    fun topUpPaidWhileTheScreenWasRecreatedIsCredited() {
        val user = login()
        backend.addCard(user)
        val addMoney = Robolectric.buildActivity(AddMoney::class.java, Intent().putExtra("balance", "0.00")).setup()
        settle()
        addMoney.get().findViewById<TextView>(R.id.edtMoneyAmount).text = "25"
        row(addMoney.get().findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.radCardNumber).performClick()
        JudoStandIn.approve = true
        tap(addMoney.get().findViewById(R.id.btnAddMoney))
        // turned while JudoPay's screen is up
        addMoney.recreate()
        settle()
        judo(addMoney.get())
        assertEquals("25.00", backend.wallet[user["id"]])
    }

    @Test
    fun tokenPaymentWithoutACardFromAFragmentAsksForOne() {
        login()
        // JudoPayConfig is built on AddMoney's card list fragment rather than on an activity.
        val fragment = Robolectric.buildActivity(AddMoney::class.java).setup().get().fragmentCardList
        settle()
        // Both token calls pass a null card. Each shows the same toast, so two are expected in
        // all.
        JudoPayConfig(fragment).performTokenPayment("10", null)
        JudoPayConfig(fragment).performTokenPaymentFromCard("10", null)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Add card to make token transaction", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun declinedTopUpLeavesTheWalletAsItWas() {
        val user = login()
        val addMoney = Robolectric.buildActivity(AddMoney::class.java, Intent().putExtra("balance", "0.00")).setup().get()
        settle()
        addMoney.findViewById<TextView>(R.id.edtMoneyAmount).text = "40"
        val cards = addMoney.findViewById<RecyclerView>(R.id.recyclerView)
        row(cards, 0).findViewById<View>(R.id.radCardNumber).performClick()
        // approve is not set in this test, and the expected outcome is a failed payment.
        tap(addMoney.findViewById(R.id.btnAddMoney))
        judo(addMoney)

        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast())
        // Nothing is credited, and AddMoney stays open.
        assertNull(backend.wallet[user["id"]])
        assertFalse(addMoney.isFinishing)
    }

    @Test
    fun paySuccessLeadsHomeAndPayFailBack() {
        login()
        val success = Robolectric.buildActivity(PaySuccess::class.java, Intent().putExtra(PaySuccess.successMsgKey, "Booked")).setup().get()
        // The text shown comes from the successMsgKey extra.
        assertEquals("Booked", success.findViewById<TextView>(R.id.txtPaySuccess).text.toString())
        tap(success.findViewById(R.id.btnHome))
        // Home on PaySuccess starts the Dashboard, while Home on PayFail only finishes its screen.
        assertEquals(Dashboard::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)

        val fail = Robolectric.buildActivity(PayFail::class.java).setup().get()
        tap(fail.findViewById(R.id.btnHome))
        assertTrue(fail.isFinishing)
    }
}
