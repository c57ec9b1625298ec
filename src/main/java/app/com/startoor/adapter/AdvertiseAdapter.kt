/*
 * Builds the pages of an advertisement pager from AdvertiseModel entries, using a booking layout
 * or an image-only layout for each page. Booking pages show a name and a price chosen from the
 * ad's option and cruise type, and every page loads the ad image and gets a tap handler. Tapping a
 * booking page opens the matching tour or cruise screen if the activity has profile data, and
 * otherwise shows the profile alert. Tapping any other page opens its url. instantiateItem adds
 * each page to the container and returns that view as the page key, which destroyItem later
 * removes.
 */
package app.com.startoor.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import app.com.startoor.R
import app.com.startoor.booktour.FoodWineDetails
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.cruise.CruiseDetailPrivateSailing
import app.com.startoor.cruise.DayCruisePackageDetails
import app.com.startoor.cruise.LongHoldPackageList
import app.com.startoor.extras.loadImage
import app.com.startoor.models.AdvertiseModel

import com.google.gson.Gson

import java.util.Locale

class AdvertiseAdapter(var context: DrawerActivity, var adList: ArrayList<AdvertiseModel>) :
    PagerAdapter() {
    private lateinit var layoutInflater: LayoutInflater
    val TAG = "AdvertiseAdapter"


    override fun getCount(): Int {
        return adList.size
    }

    /**
     * The key handed out by instantiateItem is the page view itself, so a view matches only its
     * own key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var itemView: View

        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val mAdv = adList.get(position)
        // Only advType "0" marks a booking ad, and any other value gets the image-only layout with
        // no name or price.
        val isBookingAd = mAdv.advType.equals("0")
        if (isBookingAd)
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_ad_tour, container, false)
        else
            itemView = LayoutInflater.from(context).inflate(R.layout.row_viewpager_tour, container, false)

        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        if (isBookingAd) {
            val txtName = itemView.findViewById<TextView>(com.tnt.user.R.id.txtName);
            // tourName is used when adv_option is "tour", and cruiseName for any other option.
            txtName.text = if (mAdv.adv_option == "tour") mAdv.tourName else mAdv.cruiseName

            val txtAdPrice = itemView.findViewById<TextView>(com.tnt.user.R.id.txtPrice);
            txtAdPrice.visibility = View.VISIBLE

            if (mAdv.adv_option == "tour") {
                txtAdPrice.text = "${context.preferences.getString("CURRENCY_CODE", "")}${mAdv.tr_value}"
            } else {
                // For cruises, a day cruise with cruise_price_st "2" shows entire_price and other
                // day cruises show price. A personal cruise shows totalPrice, a long day cruise
                // hides the price, and any other type shows price. For example, type "day cruise"
                // with cruise_price_st "1" shows the currency code followed by price.
                if (mAdv.type.equals("day cruise")) {
                    if(mAdv.cruise_price_st == "2"){
                        txtAdPrice.text = "${context.preferences.getString("CURRENCY_CODE", "")}${mAdv.entire_price}"
                    }else{
                        txtAdPrice.text = "${context.preferences.getString("CURRENCY_CODE", "")}${mAdv.price}"
                    }
                } else if (mAdv.type.equals("Personal Cruise")) {
                    txtAdPrice.text = "${context.preferences.getString("CURRENCY_CODE", "")}${mAdv.totalPrice}"
                } else if (mAdv.type.equals("long day cruise")) {
                    txtAdPrice.visibility = View.GONE
                } else {
                    txtAdPrice.text = "${context.preferences.getString("CURRENCY_CODE", "")}${mAdv.price}"
                }
            }
        }
        imageView.loadImage(context, mAdv.image)
        itemView.setSafeOnClickListener {
            Log.e(TAG, "AdvertiseModel : ${Gson().toJson(mAdv)}")
            if (isBookingAd) {
                // Booking ads open nothing until the activity reports profile data, and the
                // profile alert appears instead.
                if (context.haveProfileData()) {
                    if (mAdv.adv_option == "tour") {
                        context.startActivity(
                            Intent(context, FoodWineDetails::class.java).putExtra(
                                "tourIdKey",
                                mAdv.tour_id
                            ).putExtra("keyType", mAdv.tr_type)
                                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                    } else {

                        // Day cruise and Group Cruise both open DayCruisePackageDetails with the
                        // cruise id and cruise_price_st, and differ only in the cruiseTypeKey they
                        // pass. A long day cruise opens the package list without an id, and a
                        // Personal Cruise opens private sailing with skipperType "1". Any other
                        // type does nothing on tap. REORDER_TO_FRONT brings an already running
                        // instance of the screen forward instead of stacking another one.
                        if (mAdv.type.equals("day cruise")) {
                            context.startActivity(
                                Intent(context, DayCruisePackageDetails::class.java).putExtra(
                                    "cruiseIdKey",
                                    mAdv.cruise_id
                                ).putExtra(
                                    "cruiseTypeKey", "day_cruise"
                                ).putExtra("dayCruiseBookTypeKey", mAdv.cruise_price_st)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            )
                        } else if (mAdv.type.equals("Group Cruise")) {
                            context.startActivity(
                                Intent(context, DayCruisePackageDetails::class.java).putExtra(
                                    "cruiseIdKey",
                                    mAdv.cruise_id
                                ).putExtra(
                                    "cruiseTypeKey", "type_group_cruise"
                                ).putExtra("dayCruiseBookTypeKey", mAdv.cruise_price_st)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            )
                        } else if (mAdv.type.equals("long day cruise")) {
                            context.startActivity(
                                Intent(context, LongHoldPackageList::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            )
                        } else if (mAdv.type.equals("Personal Cruise")) {
                            context.startActivity(
                                Intent(
                                    context,
                                    CruiseDetailPrivateSailing::class.java
                                ).putExtra("cruiseIdKey", mAdv.cruise_id)
                                    .putExtra("skipperType", "1")
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            )
                        }
                    }
                } else {
                    context.getProfileAlert()
                }
            } else if (mAdv.url.isNotEmpty() && !mAdv.url.lowercase(Locale.US).equals("null")) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(mAdv.url)
                    )
                )
            }
        }

        // The pager expects the page to be attached here, because destroyItem removes this same
        // view from the container.
        container.addView(itemView)

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
