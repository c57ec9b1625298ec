/*
 * Shows the user's wallet. On create and on every resume it requests the wallet history for a
 * window running from seven days ago to today, writes the returned balance into the header, and
 * fills a RecyclerView with one row per transaction. The response's first map holds a "balance"
 * entry plus other keys, each mapping to a list of transaction maps, and every transaction map
 * becomes a TransactionModel. RecyclerAdapter then picks each row's icon, title, booking line and
 * signed amount from the model's type, tour_type, trip_id and flag_type. currentBalance is shared
 * state handed to AddMoney, and the app bar listener resizes the header and wallet image as the
 * bar collapses.
 */
package app.com.startoor.payment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.CalToYMD
import app.com.startoor.extras.DateTimetoDayDate
import app.com.startoor.extras.DateTimetoHms
import app.com.startoor.extras.convertToDouble
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.timeAmPm
import app.com.startoor.extras.toRoundedDouble
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.activity_wallet.*
import java.util.Calendar

class Wallet : DrawerActivity(), AppBarLayout.OnOffsetChangedListener {
    val TAG = "Wallet"
    /**
     * Set from the last successful response, or "00" when the server sent an empty balance, and
     * passed as the "balance" extra to AddMoney; stays empty until a response arrives.
     */
    var currentBalance: String = ""
    /**
     * Both window bounds are set only in onCreate and reused by onResume, so the window does not
     * move forward while this activity instance lives.
     */
    var firstDayOfWeek:String="";
    var lastDayOfWeek:String="";


    // Shrinks the header and wallet image as the app bar collapses; the balance label shows only when fully expanded.
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // AppBarLayout reports 0 when fully expanded and negative offsets while collapsing, so any
        // scroll hides the balance label.
        if (verticalOffset != 0) {
            yourBalance.visibility = View.GONE;
        } else {
            yourBalance.visibility = View.VISIBLE;
        }
        val layoutParams = shrinkingLayout.layoutParams
        // Height follows the offset, e.g. maxHeight 300 and offset -120 give 180, and it is
        // clamped so it never drops below minHeight.
        val newHeight = Math.max(shrinkingLayout.minHeight, shrinkingLayout.maxHeight + verticalOffset)
        // Params are reassigned only on a real change, which avoids requesting a layout on every
        // offset callback.
        if (newHeight != layoutParams.height) {
            layoutParams.height = newHeight
            shrinkingLayout.layoutParams = layoutParams
        }

        val imgWalletParams = imgWallet.layoutParams
        val newHeightImg = Math.max(imgWallet.minimumHeight, imgWallet.maxHeight + verticalOffset)
        // Width and height both shrink from their maximums by the same offset, so the image scales
        // evenly until it hits the floor.
        val newWidthImg = Math.max(imgWallet.minimumHeight, imgWallet.maxWidth + verticalOffset)

        if (newHeightImg != imgWalletParams.height || newWidthImg != imgWalletParams.width) {
            imgWalletParams.height = newHeightImg
            imgWalletParams.width = newWidthImg
            imgWallet.layoutParams = imgWalletParams
        }
    }

    /**
     * Replaced by a fresh list on every successful response; being lateinit, it cannot be read
     * before the first one.
     */
    lateinit var transactionList: MutableList<TransactionModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        appbar.addOnOffsetChangedListener(this)
        setTitleOnly(getLanguageValue("Wallet"))
        setLangugaeValues()

        val calendar = Calendar.getInstance()
        // lastDayOfWeek is today; moving the same calendar back seven days gives the start, e.g.
        // the 15th gives a start of the 8th.
        lastDayOfWeek=CalToYMD(calendar)
        calendar.add(Calendar.DAY_OF_MONTH, -7)

        firstDayOfWeek=CalToYMD(calendar)
        getTransactionDetails(firstDayOfWeek, lastDayOfWeek);
        fab_add_money.setSafeOnClickListener {
            // currentBalance may still be empty here if the tap comes before the first response.
            startActivity(Intent(this,AddMoney::class.java).putExtra("balance",currentBalance))
        }
    }

    private fun setLangugaeValues() {

        // The current text is used as the lookup key, so these views must still hold their
        // untranslated text when this runs.
        yourBalance.text = getLanguageValue(yourBalance.text.toString())
        txtTitle.text = getLanguageValue(txtTitle.text.toString())


    }


    override fun onResume() {
        super.onResume()
        // Refetches with the same window whenever the screen returns to the foreground, e.g. after
        // AddMoney finishes, so the balance and list reflect changes made elsewhere.
        getTransactionDetails(firstDayOfWeek, lastDayOfWeek);

    }

    fun getTransactionDetails(startDate: String, endDate: String) {
        val apiClient=ServiceGenerator.createService(ApiClient::class.java)
        // User id and login token come from preferences, and the !! only rejects a null return;
        // each override below only updates this screen's views.
        apiClient.getWalletHistory(preferences.getString("USER_ID","")!!,startDate, endDate,preferences.getString("USER_LOGIN_TOKEN","")!!).enqueue(object : CallBack(this,true) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root,errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(root,serverError)
            }

            // Only data[0] is read, so an empty data list throws here; the adapter is installed
            // after every key has been processed.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                transactionList = ArrayList()
                val mapObject = data[0]

                for (key in mapObject.keys) {
                    if (key == "balance") {
                        // The cast is unchecked: the balance is expected as a list of strings
                        // whose first element is the amount, and any other shape throws.
                        val balanceValues = mapObject[key] as List<String>
                        currentBalance = balanceValues[0]

                        if (currentBalance.isEmpty())
                            currentBalance = "00";
                        // The currency code is joined with no separator, e.g. "$" and "12.5" show
                        // "$12.5".
                        txtBalance.text = preferences.getString("CURRENCY_CODE","") + currentBalance
                    } else {
                        // Every key other than "balance" is treated as a list of transaction maps,
                        // so all such groups merge into one list in key order.
                        val transactions = mapObject[key]
                        for (item in transactions as List<Map<*, *>>) {
                            // toString on a missing value yields the text "null", which is
                            // non-blank, so such a row also gets the cancellation title.
                            val cancelPrice: String = item.get("cancel_price").toString();

                            val title: String = if (cancelPrice.trim().length > 0)
                                getLanguageValue("Trip cancellation charge");
                            else
                                getLanguageValue("Trip complete payment");

                            // A trip_id of "0" marks a top-up, which overrides the cancellation or
                            // completion title chosen above.
                            val rowTitle = if (item["trip_id"].toString().equals("0"))
                                getLanguageValue("Money added to your wallet");
                            else
                                title;

                            // Each row gets the UTC timestamp converted to local time twice: once
                            // as the stored date and once reduced to hours, minutes and seconds
                            // for the time field. The bound title is recomputed in the adapter, so
                            // rowTitle here does not decide what the list shows.
                            this@Wallet.transactionList.add(TransactionModel(
                                    item["id"].toString(),
                                    item["in_out"].toString(),
                                    utcDateTimeToLocalDateTime(item["created_at"].toString()),
                                    DateTimetoHms(utcDateTimeToLocalDateTime(item["created_at"].toString())),
                                    item["amount"].toString(),
                                    item["action_type"].toString(),
                                    item["trip_id"].toString(),
                                    item["arrival_place"].toString(),
                                    item["departure_place"].toString(),
                                    item["tour_type"].toString(),
                                    item["tour_name"].toString(),
                                    item["price"].toString(),
                                    rowTitle,
                                    item["save_flag"].toString(),
                                    item["cancel_price"].toString(),
                                    item["flag_type"].toString(),
                                    item["cruise_or_trip"].toString(),
                                    item["name"].toString(),
                                    item["personal"].toString()
                            ))
                        }
                    }
                }
                // A new adapter is built on each success instead of updating the previous one, so
                // the list always mirrors the latest response.
                recyclerView.layoutManager = LinearLayoutManager(this@Wallet)
                recyclerView.adapter = RecyclerAdapter(transactionList)

            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                // On a failure status the balance reads as zero and the list is detached, leaving
                // no stale rows from an earlier response.
                txtBalance.text=preferences.getString("CURRENCY_CODE","")+"0";
                recyclerView.adapter=null;
                recyclerView.adapter?.notifyDataSetChanged()


            }
        })
    }

    fun presentActivity(view: View) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "transition")
        // Centre of the tapped view in its parent's coordinates, e.g. x 100 and width 40 give cx
        // 120, sent as the reveal extras.
        val cx = (view.x + view.width / 2).toInt()
        val cy = (view.y + view.height / 2).toInt()
        val i = Intent(this, AddMoney::class.java)
        i.putExtra(AddMoney.EXTRA_CIRCULAR_REVEAL_X, cx)
        i.putExtra(AddMoney.EXTRA_CIRCULAR_REVEAL_Y, cy)
        i.putExtra("balance", currentBalance)
        ActivityCompat.startActivity(this, i, options.toBundle())

    }


    /**
     * Every field is a String, and the constructor call in onStatusSuccess fills them by position,
     * so reordering fields here would silently shift values; storedCard is filled from save_flag.
     */
    data class TransactionModel(
            var id: String,
            var in_out: String,
            var date: String,
            var time: String,
            var amount: String,
            var type: String,
            var trip_id: String,
            var arrival_place: String,
            var departure_place: String,
            var tour_type: String,
            var tour_name: String,
            var price: String,
            var title: String = "",
            var storedCard: String = "",
            var cancel_price: String = "",
            var flag_type: String,
            var cruise_or_trip:String,
            var name: String = "",
            var personal : String = ""
    )

    inner class RecyclerAdapter(var list: List<TransactionModel>) : RecyclerView.Adapter<RecyclerAdapter.MyViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerAdapter.MyViewHolder {
            return MyViewHolder(LayoutInflater.from(this@Wallet).inflate(R.layout.row_transaction, viewGroup, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Every branch sets the icon, date, title, amount and booking line, so a recycled row
         * never keeps text from its previous item.
         */
        override fun onBindViewHolder(holder: RecyclerAdapter.MyViewHolder, position: Int) {
            val item = list[position]
            // action_type "1" gets the coin icon, "2" the card icon, and any other value the
            // wallet icon.
            when (item.type) {
                "1" -> holder.imgTransactionType.setImageResource(R.drawable.coin)
                "2" -> holder.imgTransactionType.setImageResource(R.drawable.card)
                else -> holder.imgTransactionType.setImageResource(R.drawable.ic_wallet)
            }
            // Date and time both derive from created_at, already converted to local time when the
            // model was built.
            holder.txtDateTime.text = DateTimetoDayDate(item.date) + " " + timeAmPm(item.time)
            // Rows with a non-empty tour_type are bookings; the next branch covers other trips,
            // and the last covers top-ups and referrals. A missing tour_type arrives as "null" and
            // also lands in this branch.
            if (item.tour_type.length > 0) {
                holder.txtBookingId.text = getLanguageValue("booking_id") + " : " + item.trip_id
                when (item.flag_type) {
                    "refund" -> {
                        holder.txtTitle.text=getLanguageValue("Refund of")+" "+getTypeName(item.tour_type,item.tour_name,item.cruise_or_trip,item.personal)
                        holder.txtAmount.text=preferences.getString("CURRENCY_CODE","") + toRoundedDouble(item.amount)
                    }
                    "cashback" -> {
                        holder.txtTitle.text=getLanguageValue("Cashback of")+" "+getTypeName(item.tour_type,item.tour_name,item.cruise_or_trip,item.personal)
                        holder.txtAmount.text=preferences.getString("CURRENCY_CODE","")+toRoundedDouble(item.amount)
                    }
                    "referal" -> {
                        holder.txtAmount.text = preferences.getString("CURRENCY_CODE", "") + toRoundedDouble(item.amount)
                        holder.txtTitle.text = getLanguageValue("Referral amount for referring") + " " + item.name
                        // Clears the booking line set just above, since a referral has no booking
                        // to show.
                        holder.txtBookingId.text = ""


                    }
                    else -> {
                        holder.txtTitle.text=getLanguageValue("payment_for")+" "+getTypeName(item.tour_type,item.tour_name,item.cruise_or_trip,item.personal)
                        // Plain payments use price rather than amount, and only in_out "in" shows
                        // it unsigned; any other value gets a leading minus.
                        if (item.in_out == "in") {
                            holder.txtAmount.text=preferences.getString("CURRENCY_CODE","") + toRoundedDouble(item.price);
                        } else {
                            holder.txtAmount.text = preferences.getString("CURRENCY_CODE", "") + "-" + toRoundedDouble(item.price)
                        }
                    }

                }

            } else if (!item.trip_id.equals("0")) {
                holder.txtBookingId.text = getLanguageValue("booking_id") + " : " + item.trip_id
                if(item.flag_type == "cashback"){
                    holder.txtAmount.text=preferences.getString("CURRENCY_CODE","")+toRoundedDouble(item.amount)
                    holder.txtTitle.text = getLanguageValue("Transfer cashback")
                }else if(item.flag_type == "referal"){
                    holder.txtAmount.text=preferences.getString("CURRENCY_CODE","")+toRoundedDouble(item.amount)
                    holder.txtTitle.text = getLanguageValue("Referral amount for referring")+" "+item.name
                }
                else{
                    // A positive cancel_price takes precedence, e.g. "15" shows "-15" as a
                    // cancellation charge, while "0" falls through to the completed-trip row
                    // showing minus the price.
                    if(convertToDouble(item.cancel_price)>0){
                        holder.txtAmount.text=preferences.getString("CURRENCY_CODE","")+"-"+toRoundedDouble(item.cancel_price)
                        holder.txtTitle.text = getLanguageValue("Trip cancellation charge")

                    }else{

                        holder.txtAmount.text=preferences.getString("CURRENCY_CODE","")+"-"+toRoundedDouble(item.price)
                        holder.txtTitle.text = getLanguageValue("Trip complete")
                    }

                }

            }else {
                when{
                    item.flag_type == "referal"->{
                        holder.txtAmount.text=preferences.getString("CURRENCY_CODE","")+toRoundedDouble(item.amount)
                        holder.txtTitle.text = getLanguageValue("Referral amount for referring")+" "+item.name
                        holder.txtBookingId.text = ""
                    }
                    else->{
                        holder.txtAmount.text=preferences.getString("CURRENCY_CODE","")+toRoundedDouble(item.amount)
                        holder.txtTitle.text = getLanguageValue("Money added to your wallet")
                        when {
                            // save_flag is compared case-insensitively, so "YES" and "yes" both
                            // show the stored-card note.
                            item.storedCard.toLowerCase() == "yes" -> holder.txtBookingId.text = getLanguageValue("for storing card")
                            else -> holder.txtBookingId.text = ""
                        }
                    }

                }
                
            }
        }

        // Display name of the booked item shown after "Refund of", "Cashback of" and "payment_for".
        private fun getTypeName(tour_type: String, tour_name: String,cruise_or_trip:String,personal:String):String{
            // tour_type "2" and "7" map to fixed labels that ignore the name and are not passed
            // through getLanguageValue. Otherwise the name gets " Boat" when personal is "Personal
            // Cruise", or else cruise_or_trip; trim drops the leading space when tour_name is
            // empty, e.g. "" and "Cruise" give "Cruise".
            return when{
                tour_type.equals("2")->{
                    "Private tour"
                }
                tour_type.equals("7")->{
                    "Aviation quote"
                }
                personal.equals("Personal Cruise")->(tour_name+" Boat").trim()
                else->(tour_name+" $cruise_or_trip").trim()
            }
        }

        /**
         * Views are looked up once per inflated row and reused on every later bind of that holder.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
            var txtDateTime = itemView.findViewById<TextView>(R.id.txtDateTime)
            var txtBookingId = itemView.findViewById<TextView>(R.id.txtBookingId)
            var txtAmount = itemView.findViewById<TextView>(R.id.txtAmount)
            var imgTransactionType = itemView.findViewById<ImageView>(R.id.imgTransactionType)
        }

    }
}
