/*
 * Shows the companies' quotes and their nested replies for the quote id passed in the intent, and
 * lets the user reply, request an invoice, pay or open an attachment. AviationRepo does the
 * network work and reports back through the listener set in onCreate. Each reply or invoice
 * request that succeeds fetches the whole company list again, and a new QuotesAdapter replaces the
 * old one. The same adapter class draws the replies inside each row with its actions hidden. After
 * each list result, success or failure, the unread reply count is fetched and stored in
 * preferences.
 */
package app.com.startoor.air_transfer

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.WebViewActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmpty
import app.com.startoor.models.FlightAvailabilityModel
import app.com.startoor.models.QuoteCompanyModel
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator
import app.com.startoor.repo.AviationRepo
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_quote_details.*
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder

class QuoteDetails : DrawerActivity() {
    val TAG: String = "QuoteDetails"
    companion object {
        /**
         * Intent extra holding the quote id; it is read with !! on every fetch, so the activity
         * must be started with it, and it is also the key PayForQuote receives.
         */
        const val quoteIdKey = "quoteIdKey"
    }

    /**
     * Built in onCreate and then used with !! from callbacks and row clicks, so nothing may reach
     * it before onCreate has set it.
     */
    var aviationRepo : AviationRepo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote_details)
        setTitleOnly(getLanguageValue("Quotes from companies"))
        useBackButton()


        // The repo is given the stored user id and login token; the listener below must be
        // attached before the request at the end of onCreate so that the response reaches this
        // screen.
        aviationRepo = AviationRepo(this, preferences.getString("USER_ID", "")!!,
            preferences.getString("USER_LOGIN_TOKEN", "")!!)

        aviationRepo!!.quoteListener = (object : AviationRepo.QuoteListener{
            override fun onReceiveQuoteList(
                quoteList: java.util.ArrayList<FlightAvailabilityModel>,
                totalReplyCount: Int
            ) {
            }

            // Each result swaps in a new adapter instead of changing the old list, so rows, nested
            // replies and invoice state all come from the latest fetch.
            override fun onReceiveQuoteListFromCompany(quoteList: java.util.ArrayList<QuoteCompanyModel>) {
                txtNoData.visibility = View.GONE
                recyclerview.adapter = QuotesAdapter(this@QuoteDetails, quoteList)
                updateNotificationCount()
            }

            // Called after a reply is sent; the list is fetched again so the new reply shows up in
            // its row's nested list.
            override fun onQuoteSuccess(message: String) {
                aviationRepo!!.getQuoteCompanyList(intent.getStringExtra(quoteIdKey)!!)
            }

            // The adapter from the last successful fetch is left in place, so the error text can
            // show above old rows.
            override fun onFailure(errorMessage: String) {
                txtNoData.visibility = View.VISIBLE
                txtNoData.text = errorMessage
                updateNotificationCount()
            }

            // The invoice request is confirmed with a toast, then the list is reloaded so that
            // rows can show the payment link once isInvoice is set.
            override fun onRequestInvoiceSuccess(message: String) {
                showToast(this@QuoteDetails, message)
                aviationRepo!!.getQuoteCompanyList(intent.getStringExtra(quoteIdKey)!!)
            }
        })

        aviationRepo!!.getQuoteCompanyList(intent.getStringExtra(quoteIdKey)!!)
    }

    /**
     * isReply is true only for the nested adapters built in onBindViewHolder; the top level uses
     * the default false.
     */
    inner class QuotesAdapter(var context: DrawerActivity, var list: ArrayList<QuoteCompanyModel>, var isReply : Boolean = false)
        : RecyclerView.Adapter<QuotesAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.row_quote_company, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Listeners are set once per holder and look up list[layoutPosition] when clicked, so
         * after recycling they act on the row the holder is showing at that moment.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var imgCompanyLogo: ImageView = itemView.findViewById(R.id.imgCompanyLogo)
            var txtCompanyName: TextView = itemView.findViewById(com.tnt.user.R.id.txtCompanyName)
            var txtMessage: TextView = itemView.findViewById(com.tnt.user.R.id.txtMessage)
            var txtReply: TextView = itemView.findViewById(R.id.txtReply)
            var txtDateTime: TextView = itemView.findViewById(com.tnt.user.R.id.txtDateTime)
            var txtAttachment: TextView = itemView.findViewById(R.id.txtAttachment)
            var txtPayment: TextView = itemView.findViewById(R.id.txtPayment)
            var btnConfirm: Button = itemView.findViewById(com.tnt.user.R.id.btnConfirm)
            var recyclerview: RecyclerView = itemView.findViewById(com.tnt.user.R.id.recyclerview)

            init {
                txtReply.setOnClickListener {
                    // The row id becomes the reply target and the company name goes into the
                    // dialog title.
                    openReplyDialog(list[layoutPosition].id, list[layoutPosition].companyName)
                }

                btnConfirm.setSafeOnClickListener {
                    // Sends the row's id and companyId; the result comes back through
                    // onRequestInvoiceSuccess or onFailure.
                    aviationRepo!!.requestForInvoice(list[layoutPosition].id, list[layoutPosition].companyId)
                }

                txtPayment.setOnClickListener {
                    startActivity(Intent(this@QuoteDetails, PayForQuote::class.java)
                        .putExtra(quoteIdKey, list[layoutPosition].quoteId))
                }

                // Labels do not depend on the row, so they are set once here rather than on every
                // bind.
                btnConfirm.text = getLanguageValue("Request for invoice")
                txtReply.text = getLanguageValue("Reply")
                txtAttachment.text = getLanguageValue("Attachment")
                txtPayment.text = getLanguageValue("Invoice generated. Please, complete payment.")
            }

        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = list[position]

            // A row whose userId matches the stored USER_ID is the user's own message, so it shows
            // the stored first and last name and profile image; for example stored "42" and userId
            // "42" gives the user's name, while any other id shows the company name and logo.
            if (data.userId == preferences.getString("USER_ID", "")){
                holder.txtCompanyName.text = preferences.getString("USER_FIRST_NAME", "")+" "+
                        preferences.getString("USER_LAST_NAME", "")
                Glide.with(context).load(preferences.getString("USER_PROFILE", "")).
                placeholder(R.drawable.ic_launcher_round).into(holder.imgCompanyLogo)
            }else {
                holder.txtCompanyName.text = data.companyName
                Glide.with(context).load(ApiClient.COMPANY_IMAGE_URL + data.companyLogo).
                placeholder(R.drawable.ic_launcher_round).into(holder.imgCompanyLogo)
            }
            holder.txtDateTime.text = data.dateTime.dateTimeToDMMYTime()
            val message = data.message.replace("<br/>", "\n")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.txtMessage.text = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
            else
                holder.txtMessage.text = Html.fromHtml(data.message)
            holder.txtMessage.text = Html.fromHtml(data.message)
            // Nested reply rows have isReply true, so they show neither Reply nor Request for
            // invoice.
            if (isReply) holder.txtReply.visibility = View.GONE else holder.txtReply.visibility = View.VISIBLE
            if (isReply) holder.btnConfirm.visibility = View.GONE else holder.btnConfirm.visibility = View.VISIBLE

            // Nested rows reuse this adapter with isReply true, which hides Reply and Request
            // for invoice for replies; a row with no replies clears the adapter its recycled
            // holder may have had.
            holder.recyclerview.adapter = if (data.replyList.isNotEmpty()) QuotesAdapter(context, data.replyList, true) else null

            // The attachment link appears only when the attachment string is non-empty; the
            // payment link appears only for rows marked with an invoice.
            holder.txtAttachment.visibility = if (data.attachment.isEmpty()) View.GONE else View.VISIBLE
            holder.txtPayment.visibility = if (data.isInvoice) View.VISIBLE else View.GONE

            // The listener captures this bind's data, so a rebind with new data replaces it with
            // one for the new row.
            holder.txtAttachment.setOnClickListener {
                // The Content-Type header is read from a live connection to the attachment URL on
                // a thread of its own, off the main thread; the viewer opens back on the main thread.
                Thread {
                    val url = URL(data.attachment)
                    val urlConnection: URLConnection = url.openConnection()
                    val contentType: String? = urlConnection.getHeaderField("Content-Type")
                    // Images open directly; other files go through the Google Docs viewer, the
                    // address encoded as one query value
                    val viewerUrl = if (contentType?.startsWith("image/") == true) {
                        data.attachment
                    } else {
                        "https://docs.google.com/viewer?embedded=true&url=" + URLEncoder.encode(data.attachment, "UTF-8")
                    }
                    runOnUiThread {
                        startActivity(Intent(this@QuoteDetails,WebViewActivity::class.java)
                            .putExtra("titleKey", "")
                            .putExtra("urlKey", viewerUrl))
                    }
                }.start()
            }
        }

    }

    /**
     * The dialog cannot be cancelled, so only Cancel or a Send with text in the field closes it.
     */
    fun openReplyDialog(id: String, companyName: String){
        val dialog : Dialog= Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_reply_quote)
        dialog.setCancelable(false)

        val txtTitle = dialog.findViewById<TextView>(com.tnt.user.R.id.txtTitle)
        val btnCancel = dialog.findViewById<Button>(com.tnt.user.R.id.btnCancel)
        val btnSend = dialog.findViewById<Button>(com.tnt.user.R.id.btnSend)

        val edtReply = dialog.findViewById<EditText>(R.id.edtReply)
        edtReply.hint = getLanguageValue("Write your message here")
        btnCancel.text = getLanguageValue("Cancel")
        btnSend.text = getLanguageValue("Reply")

        txtTitle.text = getLanguageValue("Reply to")+" "+companyName

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        btnSend.setOnClickListener {
            // Nothing is sent while validateEmpty reports the field empty; otherwise the dialog
            // closes first, and the result arrives later through onQuoteSuccess or onFailure.
            if (!edtReply.validateEmpty()){
                dialog.dismiss()
                // Every reply goes out with the same fixed subject line and the typed text as its
                // body.
                aviationRepo?.qutoeUserReplytoCompany(id, "Reply to your quote",
                    edtReply.text.toString())
            }
        }

        dialog.show()
    }

    /**
     * Fetches the unread reply count for the stored user and writes it to REPLY_COUNT_USER; it
     * runs after both list success and list failure.
     */
    fun updateNotificationCount() {
        val apiService = ServiceGenerator.createService(ApiClient::class.java)
        apiService.getNotiCount(preferences.getString("USER_ID", "")!!,
            preferences.getString("USER_LOGIN_TOKEN", "")!!).enqueue(object : CallBack(this, false){
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
            }

            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                if (data.isNotEmpty()) {
                    // Only the first map in the response is read; for example reply_cnt 3 is
                    // stored as the Int 3.
                    val replyCount = data[0]["reply_cnt"].toString()
                    if (replyCount.isNotEmpty())
                        preferences.edit().putInt("REPLY_COUNT_USER", replyCount.toInt()).apply()
                }
            }

            // Status and server failures leave the stored count as it was.
            override fun onStatusFailure(status: String, errorMessage: String) {}
            override fun onServerFailure(errorMessage: String) {}
        })
    }
}
