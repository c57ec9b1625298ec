/*
 * Shows the signed-in user's saved payment cards from the server and lets the user delete one,
 * register a new one, or pick one to hand back to the calling screen. The list is fetched when the
 * screen is created, and fetched again after each successful delete or add-money call, each time
 * replacing the adapter. A successful registration result under request code 301 takes the card
 * details from the Judo receipt and sends them to the wallet add-money endpoint with save flag
 * "YES", which then refreshes the list. Tapping a row ends the activity with that CardModel as its
 * result. Every request reads the user id and login token from preferences, and failures show a
 * snackbar on relContainer.
 */
package app.com.startoor.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.models.CardModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.google.gson.Gson
import com.judopay.model.Receipt

import kotlinx.android.synthetic.main.activity_saved_cards.*

class SavedCards : DrawerActivity() {
    private val TAG = "SavedCards"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_cards)

        // Starts the async load right away, so the list is filled in once the response arrives.
        getSavedCardList()

        // Card registration starts here, and its result comes back through onActivityResult, which
        // treats request code 301 as card registration.
        fabAdd.setSafeOnClickListener {
            JudoPayConfig(this).performRegisterCard()
        }
    }

    // Fetches the saved cards and rebuilds the RecyclerView from them. It is also called after a
    // delete or add-money succeeds, so each call throws away the previous adapter.
    fun getSavedCardList() {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        // If a key is missing, the empty-string default is sent to the server instead of failing
        // locally.
        val userId = preferences.getString("USER_ID", "")!!
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!

        service.getSavedCard(userId, token).enqueue(object : CallBack(this@SavedCards) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            // Transport-level failures show the generic serverError text, while server-reported
            // errors in the other callbacks show the server's own message.
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                val list = ArrayList<CardModel>()

                for (card in data) {
                    // toString() on a missing key gives the text "null", so a record without "id"
                    // still produces a CardModel, with id "null".
                    val id = card["id"].toString()
                    val card_no = card["card_no"].toString()
                    val month = card["month"].toString()
                    val year = card["year"].toString()
                    val ctype = card["ctype"].toString()
                    val cardToken = card["card_token"].toString()
                    list.add(CardModel(id, card_no, month, year, "", 0, ctype, cardToken))


                }

                // A fresh adapter starts with mSelectedPosition 0, so the first row shows the
                // selected marker after every reload. An empty data list gives an empty
                // RecyclerView.
                recyclerView.layoutManager = LinearLayoutManager(this@SavedCards)
                recyclerView.adapter = RecyclerAdapter(list)

            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }

    // Deletes the card with the given server id. Only the login token goes with it, not the user
    // id.
    fun deleteCard(id: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!

        service.deleteCard(id, token).enqueue(object : CallBack(this@SavedCards) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)

            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // Reloads the list so the deleted row disappears, then shows the server's message.
                getSavedCardList()
                showSnakbar(relContainer, errorMessage)

            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }

    private fun handleResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val receipt: Receipt? = data!!.getParcelableExtra("JudoReceipt")
                if (receipt != null) {
                    receipt.receiptId
                }
            }
            // transaction error
            1 -> {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.transaction_error))
                    .setMessage(getString(R.string.could_not_perform_transaction_check_settings))
                    .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
            // payment declined
            2 -> {
                val receipt: Receipt? = data!!.getParcelableExtra("JudoReceipt")
                if (receipt != null) {
                    AlertDialog.Builder(this@SavedCards)
                            .setTitle(getString(R.string.payment_declined))
                            .setMessage("Receipt ID: " + receipt.receiptId)
                            .setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
                            .create().show()
                }
            }
        }
    }

    // Only request code 301 is routed to a handler, and results for any other code are logged and
    // ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.e(TAG, "onActivityResult : " + requestCode)

        when (requestCode) {
            // card registration request
            301 -> {
                handleRegisterCardResult(resultCode, data)
            }
        }
    }

    // Only RESULT_OK is acted on, so a cancelled or failed registration does nothing here.
    private fun handleRegisterCardResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                // data!! throws if the result carries no Intent, and the receipt's fields are read
                // without null checks.
                val receipt = data!!.getParcelableExtra<Receipt>("JudoReceipt")
                val lastFour = receipt.cardDetails.lastFour
                // endDate is read as MMYY, so "1025" gives month "10". A string shorter than four
                // characters throws here.
                val month = receipt.cardDetails.endDate.substring(0, 2)
                val year = receipt.cardDetails.endDate.substring(2, 4) /* YY field of expiry e.g. for 1025, YY = 25 */
                val cardToken = receipt.cardDetails.token
                val consumerToken = receipt.consumer.consumerToken

                // Saves the new card by sending its last four digits, expiry and tokens with
                // save_flag "YES". cvv and cardId are passed as empty strings.
                addMoney("1.01", "", "", lastFour, month, year, "YES", cardToken, consumerToken)
            }
        }
    }

    // Rebuilds a Receipt from JSON stored under the preference key "Reciept", and returns null
    // when nothing is stored.
    fun getLastReceipt(): Receipt? {
        val receipt = (preferences.getString("Reciept", null))
        if (receipt != null) {
            return Gson().fromJson(receipt, Receipt::class.java)
        }
        return null
    }

    // Posts a wallet top-up with the given card data. Defaults describe an unsaved card ("NO" save
    // flag, empty card fields), while cardToken and consumerToken must always be given.
    fun addMoney(amount: String, cvv: String, cardId: String = "", card_no: String = "", month: String = "", year: String = "", save_flag: String = "NO", cardToken: String, consumerToken: String) {
        val service = ServiceGenerator.createService(ApiClient::class.java)
        val user_id = preferences.getString("USER_ID", "")!!
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!

        // Arguments go out in the order the ApiClient method takes them, which differs from this
        // method's parameter order, so match them by name when changing either one.
        service.addMoneyInWallet(user_id, amount, card_no, month, year, cvv, consumerToken, save_flag, cardId, "", cardToken, token).enqueue(object : CallBack(this@SavedCards) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(relContainer, serverError)

            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // On success, the server's message is shown as a toast rather than a snackbar, and
                // the list is reloaded to include the newly saved card.
                showToast(this@SavedCards, errorMessage)
                getSavedCardList()


            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(relContainer, errorMessage)
            }
        })
    }

    // Binds the CardModel list to row_saved_card rows and turns row taps into either a delete
    // request or a selection result.
    inner class RecyclerAdapter(var list: List<CardModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        /**
         * Index of the row that shows imgPaySelected. It starts at 0, so the first card is marked
         * before any tap.
         */
        var mSelectedPosition = 0


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(this@SavedCards).inflate(R.layout.row_saved_card, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = list[position]
            holder.txtCardNo.text = data.number
            holder.txtValidTill.text = data.month + "/" + data.year
            holder.txtCardType.text = data.cardType
            // Exactly one row, the one at mSelectedPosition, shows the marker, and all others hide
            // it with GONE so it takes no space.
            if (mSelectedPosition == position) {
                holder.imgPaySelected.visibility = View.VISIBLE

            } else {
                holder.imgPaySelected.visibility = View.GONE
            }
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtCardNo: TextView = itemView.findViewById(R.id.txtCardNo)
            var txtCardType: TextView = itemView.findViewById(R.id.txtCardType)
            var validTill: TextView = itemView.findViewById(R.id.validTill)
            var txtValidTill: TextView = itemView.findViewById(R.id.txtValidTill)
            var imgDelete: ImageView = itemView.findViewById(R.id.imgDelete)
            var imgPaySelected: ImageView = itemView.findViewById(com.tnt.user.R.id.imgPaySelected)

            /**
             * Listeners are attached once per holder. They read layoutPosition when clicked, so
             * they act on whichever card the recycled holder currently shows.
             */
            init {
                imgDelete.setSafeOnClickListener {
                    val builder = AlertDialog.Builder(this@SavedCards, R.style.MyAlertDialog)
                    builder.setTitle(getLanguageValue("Delete Confirmation"))
                    builder.setMessage(getLanguageValue("Are you sure you want to delete this card ?"))
                    // Deletion happens only after confirmation. Cancel just closes the dialog,
                    // since AlertDialog buttons dismiss it by default.
                    builder.setPositiveButton(getLanguageValue("Yes")) { dialog, which ->
                        deleteCard(list[layoutPosition].id)
                    }
                    builder.setNegativeButton(getLanguageValue("Cancel")) { dialog, which ->

                    }
                    builder.create().show()
                }
                // Selecting a card returns it to the caller under the extra "receipt" with
                // RESULT_OK and closes the screen. Because of that, the updated mSelectedPosition
                // is never redrawn.
                itemView.setSafeOnClickListener {
                    mSelectedPosition = layoutPosition
                    val intent = Intent()
                    intent.putExtra("receipt", list[layoutPosition])
                    setResult(Activity.RESULT_OK, intent)


                    finish()
                }

            }
        }
    }
}
