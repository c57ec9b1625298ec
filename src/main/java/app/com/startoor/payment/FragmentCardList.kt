/*
 * Shows the wallet top-up card list inside AddMoney and starts the card payment for the amount
 * held by that activity. onViewCreated fetches the user's saved cards and builds the list, always
 * ending it with one extra "other card" row. The button hands the chosen card to JudoPayConfig,
 * and the result arrives in onActivityResult as request 101 or 102. The selectedCard set at button
 * press is read there to pick between addMoney (saved card) and addMoneyByOtherCard (receipt id).
 * selectedCard is kept in instance state so a recreated fragment still has it.
 */
package app.com.startoor.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.convertToDouble
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.models.CardModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import com.judopay.model.Receipt
import kotlinx.android.synthetic.main.fragment_fragment_card_list.*
import kotlinx.android.synthetic.main.fragment_fragment_card_list.view.*

class FragmentCardList : Fragment() {

    // Set by the cast in onViewCreated; every request and callback reads preferences, relContainer
    // or amountToAdd through it, so nothing here works before that cast runs.
    var parentActivity: AddMoney? = null

    // Index into cardList of the checked radio row, set by a row click; -1 means no choice and
    // blocks the payment.
    var mSelectedItem = -1

    companion object {
        fun newInstance(): FragmentCardList {
            return FragmentCardList()
        }
    }

    // Assigned only when the saved-card request answers, so a row exists to select only after
    // that.
    lateinit var cardList: MutableList<CardModel>
    // Written at button press and read when the payment result returns; its viewType decides which
    // server call records the payment.
    lateinit var selectedCard: CardModel
    val TAG = "FragmentCardList"
    var saveCard: String = "NO"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_fragment_card_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the host is not an AddMoney.
        parentActivity = activity as AddMoney
        // the card being paid with when the screen was recreated
        savedInstanceState?.getParcelable<CardModel>("selectedCard")?.let { selectedCard = it }

        // The layout's own button label is the key passed to getLanguageValue.
        requireView().btnAddMoney.text = parentActivity?.getLanguageValue(btnAddMoney.text.toString())

        // The list is fetched again whenever the view is recreated.
        getSavedCardList()

        // Checks run in order: empty amount, a value of zero or less, then no row selected; only
        // the first failing one is shown.
        btnAddMoney.setSafeOnClickListener {

            parentActivity!!.run {

                if (amountToAdd.isEmpty())
                    showSnakbar(relContainer as View, getLanguageValue("Please enter amount"))
                else
                if (convertToDouble(amountToAdd) <= 0)
                    showSnakbar(relContainer as View, getLanguageValue("Enter enter valid amount"))
                else
                if (mSelectedItem == -1)
                    showSnakbar(relContainer as View, "Select card")
                else {

                    // With two saved cards the list holds saved cards at 0 and 1 (viewType 0) and
                    // the other-card row at 2 (viewType 1).
                    selectedCard = cardList[mSelectedItem]

                    // view type 0 is a saved card, otherwise a new card is entered
                    if(selectedCard.viewType==0){
                        val judoPayConfig = JudoPayConfig(parentActivity as Activity)
                        judoPayConfig.performTokenPaymentFromCard(amountToAdd,selectedCard)
                    }else{
                        val judoPayConfig = JudoPayConfig(parentActivity as Activity)
                        judoPayConfig.performPayment(amountToAdd)
                    }

                }
            }

        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A payment result can come back to a recreated fragment, which needs the card it was for.
        if (this::selectedCard.isInitialized) outState.putParcelable("selectedCard", selectedCard)
    }

    fun getSavedCardList() {

        val service = ServiceGenerator.createService(ApiClient::class.java)

        // The user id and login token are read from preferences with "" as the default.
        val call = service.getSavedCard(parentActivity!!.preferences.getString("USER_ID","")!!,parentActivity?.preferences!!.getString("USER_LOGIN_TOKEN","")!!)

        call!!.enqueue(object : CallBack(parentActivity as DrawerActivity) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(parentActivity?.relContainer as View,errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(parentActivity?.relContainer as View,serverError)
            }

            override fun onStatusSuccess(data: List<Map<*,*>>, errorMessage: String) {

                // The list is rebuilt on each response rather than appended to.
                cardList = ArrayList()
                for (card in data) {

                    // Each server row becomes a viewType 0 entry; fields are looked up by key and
                    // stringified, so a missing key gives the text "null".
                    cardList.add(
                        CardModel(
                            card["id"].toString(),
                            card["card_no"].toString(),
                            card["month"].toString(),
                            card["year"].toString(),
                            "",
                            0,
                            card["ctype"].toString(),
                            card["card_token"].toString()
                        )
                    )
                }
                // An empty saved list labels the extra row "Add money from card", otherwise "Use
                // another card"; a null translation makes the !! below throw.
                var textOtherCard = if(cardList.isEmpty()) parentActivity?.getLanguageValue("Add money from card") else parentActivity?.getLanguageValue("Use another card")
                // The viewType 1 row is always last, so the list has at least one row.
                cardList.add(CardModel("",textOtherCard!!,"","","",1, cardToken = "" ))

                // Layout manager and adapter are replaced on each response, so selection indexes
                // refer to the newest list.
                requireView().recyclerView.layoutManager = LinearLayoutManager(parentActivity as Context)
                requireView().recyclerView.adapter = RecycleViewAdapter(cardList)

            }

            // A failure status is shown, and the list still gets the "other card" row.
            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(parentActivity?.relContainer as View,errorMessage)
                // Reuses the success path with no data, leaving only the single "Add money from
                // card" row.
                onStatusSuccess(listOf(), errorMessage)
            }
        })
    }


    /**
     * Common case
     * Add Money in Wallet
     *
     */
    fun addMoney(amount: String, cvv: String, cardId: String = "", card_no: String = "", month: String = "",
                         year: String = "", save_flag: String = "NO", cardToken: String) {

        // Records a payment made with a saved card by sending its id, number, month, year and
        // token with the amount.
        val service = ServiceGenerator.createService(ApiClient::class.java)

        // Several arguments go as empty strings; save_flag defaults to "NO".
        val call = service.addMoneyInWallet(parentActivity!!.preferences.getString("USER_ID","")!!, amount, card_no, month, year, cvv,"",
            save_flag,cardId,"",cardToken,
            parentActivity?.preferences!!.getString("USER_LOGIN_TOKEN","")!!)

        call.enqueue(object : CallBack(parentActivity as DrawerActivity) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(parentActivity?.relContainer as View,errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(parentActivity?.relContainer as View,serverError)
            }

            override fun onStatusSuccess(data: List<Map<*,*>>, errorMessage: String) {
                showToast(parentActivity as Context,errorMessage)
                // Success closes the whole add-money screen, not only this fragment.
                parentActivity!!.finish()
            }

            // A failure status only shows the message; the screen stays open.
            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(parentActivity?.relContainer as View,errorMessage)
            }
        })

    }

    /**
     * Add Money in Wallet
     * using the receipt id of a card payment made with another card
     *
     */
    fun addMoneyByOtherCard(transactionID: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)

        // The amount is read again from the activity at result time, together with the receipt id
        // of the completed payment.
        val call = service.addMoneyByOtherCard(parentActivity!!.amountToAdd, transactionID,
            parentActivity!!.preferences.getString("USER_ID","")!!,
            parentActivity?.preferences!!.getString("USER_LOGIN_TOKEN","")!!)

        call.enqueue(object : CallBack(parentActivity as DrawerActivity) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(parentActivity?.relContainer as View,errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(parentActivity?.relContainer as View,serverError)
            }

            override fun onStatusSuccess(data: List<Map<*,*>>, errorMessage: String) {
                showToast(parentActivity as Context,errorMessage)
                parentActivity!!.finish()
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(parentActivity?.relContainer as View,errorMessage)
            }
        })

    }


    /**
     * On result returned by the JudoPay SDK
     * call server to add the paid money in wallet
     *
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Requests 101 and 102 are handled the same; any other request code is ignored here.
        if (requestCode == 101 || requestCode == 102) {
            Log.e(TAG, "requestCode = Judo.PAYMENT_REQUEST result : $resultCode")
            // Any result other than RESULT_OK, a cancel included, only shows "Payment Failed" and
            // makes no server call.
            if (resultCode != Activity.RESULT_OK) {
                showToast(parentActivity as Context,"Payment Failed")
            } else {
                // An OK result must carry an intent, and the receipt comes from its "JudoReceipt"
                // extra.
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")

                // Relies on selectedCard being set at button press or restored from saved state;
                // the receipt id is sent only for the other-card row, while a saved card sends its
                // own details instead.
                if(selectedCard.viewType == 1)
                    addMoneyByOtherCard(transactionID = receipt.receiptId)
                else
                    addMoney(parentActivity!!.amountToAdd, selectedCard.cvv, selectedCard.id, selectedCard.number, selectedCard.month,
                        selectedCard.year, cardToken = selectedCard.cardToken)
            }
        }
    }

    // Inner class, so rows read and write the fragment's mSelectedItem directly.
    inner class RecycleViewAdapter(var list: List<CardModel>) : RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var radCardNumber = itemView.findViewById<RadioButton>(R.id.radCardNumber)
            var txtCardNumber = itemView.findViewById<TextView>(R.id.txtCardNumber)

            init {
                radCardNumber.setOnClickListener {
                    // notifyDataSetChanged rebinds every row, which unchecks the previously
                    // checked radio button.
                    mSelectedItem = layoutPosition
                    notifyDataSetChanged()
                }
            }
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val model = list[position]
            holder.txtCardNumber.text = model.number
            // Exactly one row shows checked, the one matching mSelectedItem, or none while it is
            // -1.
            holder.radCardNumber.isChecked = position == mSelectedItem

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Both view types inflate the same row layout.
            return MyViewHolder(
                LayoutInflater.from(parentActivity as Context)
                    .inflate(R.layout.row_card_listing, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Exposes each model's viewType, 0 for saved cards and 1 for the other-card row.
         */
        override fun getItemViewType(position: Int): Int {
            return list[position].viewType
        }
    }

}
