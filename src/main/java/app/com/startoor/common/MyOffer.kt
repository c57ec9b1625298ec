/*
 * Lists promo offers for the user's current city and country. Each row either copies its code to
 * the clipboard or, when the screen is opened in apply mode, checks the code with the server and
 * returns the discount to the caller. onCreate reverse-geocodes the shared
 * DrawerActivity.currentLatLong to fill city and country, then getOffers fetches the offers and
 * builds OfferModel rows for RecycleViewAdapter. Location updates from LocationManager call
 * getOffers again only when the city or country changes. applyPromoCode works out the discount
 * from the original-price extra, and sendResultCallback returns it through setResult and finishes
 * the screen.
 */
package app.com.startoor.common

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.extras.LocationManager
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.showToast
import app.com.startoor.extras.validateEmpty
import app.com.startoor.extras.ymdToDMMY
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.google.android.gms.maps.model.LatLng

import kotlinx.android.synthetic.main.activity_my_offer.*

import java.util.Locale

class MyOffer : DrawerActivity(),
        LocationManager.LocationListener {

    /**
     * Set only when the launching intent carries isAppliable=true. It controls whether the code
     * field and Apply button are shown, the label on each row's button and what that button does.
     */
    var isAppliable: Boolean = false
    var locationManager: LocationManager? = null
    /**
     * Assigned only in a successful getOffers response, so reading it before the first success
     * throws.
     */
    lateinit var offerlist: MutableList<OfferModel>
    val TAG = "MyOffer"
    /**
     * city and country stay empty when geocoding fails, and the empty values are still sent to
     * both the offer list and the promo check requests.
     */
    var city = ""
    var country = ""
    /**
     * Filled from the typeKey extra only in apply mode; otherwise an empty string is sent to the
     * server.
     */
    var type: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_offer)


        locationManager = LocationManager(this, this)
        locationManager?.connect()

        setTitleOnly(getLanguageValue("My Offers"))


        edtOfferCode.hint = getLanguageValue(edtOfferCode.hint.toString())
        btnApply.text = getLanguageValue(btnApply.text.toString())


        // If the extra is present but false, neither branch runs, so the code field and button
        // keep the visibility set in the layout.
        if (intent.hasExtra("isAppliable")) {

            if (intent.getBooleanExtra("isAppliable", false)) {
                isAppliable = true

                edtOfferCode.visibility = View.VISIBLE
                btnApply.visibility = View.VISIBLE
                // The !! throws if an apply-mode caller omits typeKey.
                type = intent.getStringExtra(typeKey)!!
                useBackButton(isAppliable)
            }

        } else {
            edtOfferCode.visibility = View.GONE
            btnApply.visibility = View.GONE
        }

        btnApply.setSafeOnClickListener {

            // A request is sent only when validateEmpty returns false for the field.
            if (!validateEmpty(edtOfferCode)) {

                applyPromoCode(edtOfferCode.text.toString())
            }
        }


        var addresses: List<Address>? = null
        val geocoder: Geocoder
        geocoder = Geocoder(this, Locale.US)

        // currentLatLong is shared static state and may hold a position stored by another drawer
        // screen; when it is null, offers are requested with empty city and country.
        if (DrawerActivity.currentLatLong != null) {
            try {
                Log.e(TAG, "add : " + getAddressOfLatLong(DrawerActivity.currentLatLong!!))
                // A missing result, a null locality or countryName, or a geocoder error all land
                // in the catch block. If locality is present but countryName is null, city is set
                // while country stays empty.
                addresses = geocoder.getFromLocation(DrawerActivity.currentLatLong!!.latitude, DrawerActivity.currentLatLong!!.longitude, 1)

                Log.e(TAG, "add : $addresses")
                city = addresses!![0].locality!!
                country = addresses[0].countryName!!

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // The first fetch uses whatever city and country geocoding produced; onReceiveLocation can
        // trigger a second fetch later.
        getOffers(city, country, type)

    }

    private fun getOffers(city: String, country: String, type: String) {

        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)
        // The tour id is optional here and falls back to an empty string, but applyPromoCode
        // requires it.
        val callPromoCode = apiInterface.myOffers(city, country, type, intent.getStringExtra(tourIdKey) ?: "", preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)

        callPromoCode.enqueue(object : CallBack(this@MyOffer, true) {
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                // A new list and a new adapter are built on each success instead of updating the
                // existing ones.
                offerlist = ArrayList()

                for (offer in data) {
                    var offerValue = "0"

                    // A promo_vtype of "0" is a flat amount prefixed with the stored currency
                    // code: with CURRENCY_CODE "$" and promo_value "50" this gives "$50". A type
                    // of "%" with value "10" gives "10%", and any other type leaves "0".
                    if (offer["promo_vtype"].toString() == "0") {
                        offerValue = preferences.getString("CURRENCY_CODE", "") + offer["promo_value"].toString()

                    } else if (offer["promo_vtype"].toString() == "%") {
                        offerValue = offer["promo_value"].toString() + "%"
                    }

                    var desc = "${getLanguageValue("Use code")} ${offer["promo_code"]} ${getLanguageValue("get discount of")} $offerValue"

                    // toString on an absent key yields the text "null", which is then shown in the
                    // row.
                    offerlist.add(OfferModel(offer["id"].toString(), offer["promo_code"].toString(), offer["promo_title"].toString(), desc, offer["promo_date_to"].toString() ) )
                }

                recyclerview.layoutManager = LinearLayoutManager(this@MyOffer)
                recyclerview.adapter = RecycleViewAdapter(offerlist)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                // On a status failure the server message is shown in txtNoData and the list is
                // emptied by removing the adapter.
                txtNoData.text=errorMessage
                recyclerview.adapter= null
                recyclerview.adapter?.notifyDataSetChanged()


            }

            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                showSnakbar(root, serverError)

                t.printStackTrace()


            }
        })


    }


    internal fun applyPromoCode(promoCode: String) {



        val apiInterface = ServiceGenerator.createService(ApiClient::class.java)

        // Sends the current city, country and type; the !! on the tour id throws if the caller did
        // not pass tourIdKey.
        val callPromoCode = apiInterface.check_promo_code(promoCode, "",
                "", intent.getStringExtra(tourIdKey)!!, country, city,
                type,preferences.getString("USER_ID", "")!!, preferences.getString("USER_LOGIN_TOKEN", "")!!)

        callPromoCode.enqueue(object : CallBack(this@MyOffer, true) {
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {

                // An empty success list throws IndexOutOfBoundsException here.
                val promo = data[0]

                val promoValue = promo["promo_value"].toString()
                val totalCost = intent.getStringExtra(originalPriceKey)

                // A promo_vtype other than "0" or "%" does nothing and shows no message.
                if (promo["promo_vtype"].toString() == "0") {

                    // Flat discount: only accepted when it is below the original price
                    if (promoValue.isNotEmpty() && totalCost!!.isNotEmpty()) {

                        // With a promo value of 50 and a total of 200, "50.0" is returned. A value
                        // of 200 or 250 is rejected, because equal amounts fail the strict
                        // comparison.
                        if (promoValue.toDouble() < totalCost.toDouble()) {

                            sendResultCallback(promo["id"].toString(), promoCode, (promoValue.toDouble()).toString())

                        } else {
                            showToast(this@MyOffer, getLanguageValue("This promo code can not applied"))

                        }
                    }

                } else if (promo["promo_vtype"].toString() == "%") {
                    // Percentage discount of the original price
                    if (promoValue.isNotEmpty() && totalCost!!.isNotEmpty()) {
                        // The result is the discount amount, not the reduced price: 10 percent of
                        // 250 gives 25.0.
                        val discountedPercentage: Double = (promo["promo_value"].toString().toDouble() * totalCost.toDouble()) / 100.0
                        sendResultCallback(promo["id"].toString(), promoCode, discountedPercentage.toString())
                    }

                }
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
            }

            override fun onCallFailure(t: Throwable) {
                showSnakbar(root, serverError)

                t.printStackTrace()


            }
        })
    }

    /**
     * The caller receives a Bundle under the "result" extra. Its discountedPrice holds the
     * discount amount that applyPromoCode computed.
     */
    fun sendResultCallback(id: String, promoCode: String, discountedPrice: String) {
        val returnBundle = Bundle()
        returnBundle.putString("promo", id)
        returnBundle.putString("promoCode", promoCode)
        returnBundle.putString("discountedPrice", discountedPrice)

        val resultIntent = Intent().putExtra("result", returnBundle)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onReceiveLocation(location: Location?) {
        // A null location throws here, before the try block.
        DrawerActivity.currentLatLong = LatLng(location!!.latitude, location.longitude)
        var addresses: List<Address>? = null
        val geocoder: Geocoder
        if (DrawerActivity.currentLatLong != null) {
            geocoder = Geocoder(this, Locale.US)

            try {
                addresses = geocoder.getFromLocation(DrawerActivity.currentLatLong!!.latitude, DrawerActivity.currentLatLong!!.longitude, 1)

                // Offers are fetched again only when the place changes. A null locality counts as
                // a change, and its !! then throws into the catch block, which leaves city as it
                // was.
                if (city != addresses!![0].locality || country != addresses[0].countryName) {
                    city = addresses[0].locality!!
                    country = addresses[0].countryName!!
                    getOffers(city, country, type)
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }


        }

    }


    data class OfferModel(var id: String, var offerCode: String, var offerName: String, var offerDescription: String, var validDate: String)


    /**
     * Declared inner so rows can read isAppliable and call getLanguageValue and applyPromoCode on
     * the activity.
     */
    inner class RecycleViewAdapter(var list: List<OfferModel>) : RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val itemView = LayoutInflater.from(this@MyOffer)
                    .inflate(R.layout.row_my_offer, parent, false)


            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {


            val modelItem = list[position]

            holder.txtOfferCode.text = modelItem.offerCode
            holder.txtOfferName.text = modelItem.offerName
            holder.txtOfferDescription.text = modelItem.offerDescription
            holder.txtValidity.text = "${getLanguageValue("Valid till")} ${ymdToDMMY(modelItem.validDate)}"


            if(isAppliable){
                holder.txtCopy.text = getLanguageValue("Apply")
            }else{
                holder.txtCopy.text = getLanguageValue("Copy")
            }





            // The listener captures the modelItem from this bind, so a recycled holder acts on the
            // offer it currently shows.
            holder.txtCopy.setSafeOnClickListener {

                // In apply mode, tapping a row runs the same server check as typing the code and
                // pressing Apply.
                if(isAppliable){
                    applyPromoCode(modelItem.offerCode)
                }else{
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("offerCode", modelItem.offerCode)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(this@MyOffer, getLanguageValue("Promo code copied"), Toast.LENGTH_SHORT ).show()

                }
            }

        }

        override fun getItemCount(): Int {
            return list.size
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            var txtOfferCode = itemView.findViewById<TextView>(R.id.txtOfferCode)
            var txtOfferName = itemView.findViewById<TextView>(R.id.txtOfferName)
            var txtOfferDescription = itemView.findViewById<TextView>(R.id.txtOfferDescription)
            var txtValidity = itemView.findViewById<TextView>(R.id.txtValidity)
            var txtCopy = itemView.findViewById<TextView>(R.id.txtCopy)
            var txtCode = itemView.findViewById<TextView>(R.id.txtCode)



            init {
                // txtCode is translated once, when the holder is created, because its text comes
                // from the layout and is not rebound per row.
                txtCode.text = getLanguageValue(txtCode.text.toString())
            }

        }


    }

    companion object {
        /**
         * Extra keys callers use to pass the original price, the offer type and the tour id into
         * this screen.
         */
        const val originalPriceKey = "originalPriceKey"
        const val typeKey = "typeKey"
        const val tourIdKey = "tourIdKey"

    }


}
