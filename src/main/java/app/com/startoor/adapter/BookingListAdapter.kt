/*
 * Shows a list of booking history records as rows and opens a detail screen when a row is tapped.
 * onCreateViewHolder inflates the row layout, MyViewHolder looks up its views once and translates
 * the booking-id label, and onBindViewHolder fills each row from a HistoryModel. The logo, type
 * label, status text and colour are chosen by string codes in tr_type, cruise_type, booking_status
 * and mode_of_payment. For some statuses an end time is built and passed to isTourCompleted to
 * choose between Completed and Confirmed. Because rows are recycled, each bind must undo any view
 * change that another branch may have made.
 */
package app.com.startoor.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.isTourCompleted
import app.com.startoor.extras.loadImage
import app.com.startoor.extras.stringToFloat
import app.com.startoor.models.HistoryModel
import app.com.startoor.my_bookings.AviationBookingDetail
import app.com.startoor.my_bookings.BookingTransferDetails
import app.com.startoor.my_bookings.MyBookingDetails

/**
 * The context must be a DrawerActivity because binding reads its preferences and getLanguageValue.
 * The list is read by position on each bind, so if it is reassigned the adapter must be notified
 * before the rows change.
 */
class  BookingListAdapter(var context: DrawerActivity, var list: List<HistoryModel>) : RecyclerView.Adapter<BookingListAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the RecyclerView to attach it.
        val view = LayoutInflater.from(context).inflate(app.com.startoor.R.layout.row_my_bookings, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = list[position]
        holder.txtDateTime.text = dateTimeToDMMYTime(model.created_at)
        holder.txtBookingId.text = model.booking_id
        holder.txtPackageName.text = model.tour_name
        holder.txtCompanyName.text = model.company_name
        // No space is added, so a stored code of "USD" and a price of "150" display as "USD150".
        // If nothing is stored, the default empty string leaves only the price.
        holder.txtPrice.text = context.preferences.getString("CURRENCY_CODE", "")+model.price

        // Private tours (2) and aviation bookings (7, 9) show the company logo. Every other type,
        // including transfers with an empty tr_type, shows the tour logo.
        if ((model.tr_type == "2") || (model.tr_type == "7") || (model.tr_type == "9")) {
            loadImage(holder.imgPackage, context, model.company_logo)
        } else {
            loadImage(holder.imgPackage, context, model.tour_logo)
        }

        // An empty ratings string gives 0 stars rather than being passed to stringToFloat.
        holder.ratingBar.rating = if (model.ratings.isNotEmpty()) stringToFloat(model.ratings) else {
            0f
        }

        // Clears the location icon that the transfer branch puts on this view, so a recycled row
        // does not keep it.
        holder.txtPackageName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)


        when (model.mode_of_payment) {
            "1" -> {
                holder.imgPayType.setImageDrawable(context.resources.getDrawable(app.com.startoor.R.drawable.coin))
            }
            "2" -> {
                holder.imgPayType.setImageDrawable(context.resources.getDrawable(app.com.startoor.R.drawable.credit_debit))
            }
            "3" -> {
                holder.imgPayType.setImageDrawable(context.resources.getDrawable(app.com.startoor.R.drawable.ic_wallet))
            }
            else -> {

            }
        }

        // This resets the visibility that the transfer and aviation branches change, so a recycled
        // row shows its image and rating again.
        holder.imgPackage.visibility = View.VISIBLE
        holder.ratingBar.visibility = View.VISIBLE

        // End date/time of the booking, used to decide whether the tour is completed
        val endTime = when {
            // Branch order matters because the first match wins. A tour_type of long day cruise or
            // Personal Cruise takes trip_end_date_time before tr_type is checked, and a tr_type
            // "2" booking takes trip_end_date_time even when its tour_type is "day cruise".
            model.tour_type == "long day cruise" || model.tour_type == "Personal Cruise" -> {
                model.trip_end_date_time
            }
            model.tr_type == "2" -> model.trip_end_date_time
            model.tour_type == "Group Cruise" || model.tour_type == "day cruise" -> model.avl_date + " " + model.endtime
            model.tr_type == "1" || model.tr_type == "3" || model.tr_type == "6" -> model.trip_end_date_time
            // Aviation bookings build their end from avl_datess and tr_time, not avl_date.
            model.tr_type == "7" || model.tr_type == "9" -> model.avl_datess + " " + model.tr_time
            else -> {
                // With no time, the end falls back to midnight at the start of avl_date, so that
                // day counts as already ended once the server time passes 00:00:00 of it.
                if (model.time.isNotEmpty()) {
                    model.avl_date + " " + model.time
                } else {
                    model.avl_date + " 00:00:00"
                }
            }
        }


        // An empty tr_type marks a transfer booking. The private tour branch ("2") also replaces
        // the package name that was set earlier from tour_name with the car model and seat count.
        when (model.tr_type) {
            "1" -> {
                holder.txtType.text = context.getLanguageValue(context.resources.getString(R.string.wine_amp_food_tour))
            }
            "2" -> {
                holder.txtPackageName.text = model.car_model + " - " + model.seater + " " + context.getLanguageValue("Seater")
                holder.txtType.text = context.getLanguageValue(context.resources.getString(R.string.private_tour))
            }
            "3" -> {
                holder.txtType.text = context.getLanguageValue(context.resources.getString(R.string.sightseeing_tour))
            }
            "4" -> {
                // A cruise_type of "3", or any unlisted code, falls through to the selling-cruise
                // label.
                when (model.cruise_type) {
                    "1" -> {
                        holder.txtType.text = context.getLanguageValue("Cruise") + " - " + context.getLanguageValue(context.resources.getString(R.string.day_cruise))
                    }
                    "2" -> {
                        holder.txtType.text = context.getLanguageValue(context.resources.getString(R.string.cruise)) + " - " + context.getLanguageValue(context.resources.getString(R.string.long_hold))
                    }
                    "4" -> {
                        holder.txtType.text = context.getLanguageValue("private_sailing_cruise")
                    }
                    else -> {
                        holder.txtType.text = context.getLanguageValue(context.resources.getString(R.string.selling_cruise))
                    }
                }
            }
            "6" -> {
                holder.txtType.text = context.getLanguageValue("Walking Tour")
            }
            "9", "7" -> {
                holder.txtType.text = context.getLanguageValue("Aviation")
                // INVISIBLE keeps the rating bar's space in the layout, so aviation rows keep the
                // same alignment as other rows.
                holder.ratingBar.visibility = View.INVISIBLE
            }
            "" -> {
                holder.imgPackage.visibility = View.GONE
                holder.txtPackageName.setCompoundDrawablesWithIntrinsicBounds(context.resources.getDrawable(app.com.startoor.R.drawable.location), null, null, null)
                // The text puts arrival_place first, giving for example "A to B" when
                // arrival_place is A and departure_place is B.
                holder.txtPackageName.text = model.arrival_place + " to " + model.departure_place
                // Unknown car_type codes are shown raw with no separator. For example, "5"
                // followed by an empty vehicle_type and passenger "2" gives "52 Person".
                val carType = when (model.car_type) {
                    "1" -> context.getLanguageValue("Car") + " - "
                    "2" -> context.getLanguageValue("Shuttle") + " - "
                    "3" -> context.getLanguageValue("Van") + " - "
                    "4" -> context.getLanguageValue("Bus") + " - "
                    "7" -> context.getLanguageValue("Taxi") + " - "
                    else -> model.car_type
                }
                val vehicleType = if (model.vehicle_type.isNotEmpty()) model.vehicle_type + " - " else ""
                // For car_type "2", an empty vehicle_type and passenger "3", this shows "Shuttle -
                // 3 Person", with each word translated.
                holder.txtCompanyName.text = carType + vehicleType + model.passenger + " " + context.getLanguageValue("Person")
                holder.txtType.text = context.getLanguageValue(context.resources.getString(R.string.book_a_transfer))
            }
            else -> {

            }
        }

        // The cast throws if the txtStatus background in the layout is not a GradientDrawable.
        // setColor changes that drawable in place on every bind.
        val background: GradientDrawable = holder.txtStatus.background as GradientDrawable
        when {
            model.booking_status == "1" || model.booking_status == "18" -> {
                holder.txtStatus.text = context.getLanguageValue("Pending")
                background.setColor(context.resources.getColor(R.color.colorPending))
                holder.txtStatus.setTextColor(Color.BLACK)
            }
            model.booking_status == "2" -> {
                // For status 2, private tours and transfers always show Confirmed. Other types
                // compare the server time with endTime and show Completed once the end has passed.
                if ((model.tr_type != "2") && (model.tr_type != "")) {
                    if (isTourCompleted(model.serverdatetime, endTime, model.booking_id)) {
                        holder.txtStatus.text = context.getLanguageValue("Completed")
                        holder.txtStatus.setTextColor(Color.WHITE)
                        background.setColor(context.resources.getColor(R.color.colorCompleted))
                    } else {
                        holder.txtStatus.text = context.getLanguageValue("Confirmed")
                        holder.txtStatus.setTextColor(Color.WHITE)
                        background.setColor(context.resources.getColor(R.color.colorConfirmed))
                    }
                } else {
                    holder.txtStatus.text = context.getLanguageValue("Confirmed")
                    holder.txtStatus.setTextColor(Color.WHITE)
                    background.setColor(context.resources.getColor(R.color.colorConfirmed))
                }

            }
            model.booking_status == "16" -> {
                holder.txtStatus.text = context.getLanguageValue("Driver Reached")
                holder.txtStatus.setTextColor(Color.WHITE)
                background.setColor(context.resources.getColor(R.color.colorConfirmed))
            }
            model.booking_status == "3" -> {
                holder.txtStatus.text = context.getLanguageValue("On Going")
                holder.txtStatus.setTextColor(Color.BLACK)
                background.setColor(context.resources.getColor(R.color.colorOnGoing))
            }
            model.booking_status == "13" -> {
                holder.txtStatus.text = context.getLanguageValue("Driver on way")
                holder.txtStatus.setTextColor(Color.BLACK)
                background.setColor(context.resources.getColor(R.color.colorOnGoing))
            }
            // For statuses 4, 6 and 11, a transfer shows Completed at once. Other types still
            // depend on the end time, so they can show Confirmed until it passes.
            model.booking_status == "4" || model.booking_status == "6" || model.booking_status == "11" -> {
                if (model.tr_type == "") {
                    holder.txtStatus.text = context.getLanguageValue("Completed")
                    holder.txtStatus.setTextColor(Color.WHITE)
                    background.setColor(context.resources.getColor(R.color.colorCompleted))
                } else {
                    if (isTourCompleted(model.serverdatetime, endTime, model.booking_id)) {
                        holder.txtStatus.text = context.getLanguageValue("Completed")
                        holder.txtStatus.setTextColor(Color.WHITE)
                        background.setColor(context.resources.getColor(R.color.colorCompleted))
                    } else {
                        holder.txtStatus.text = context.getLanguageValue("Confirmed")
                        holder.txtStatus.setTextColor(Color.WHITE)
                        background.setColor(context.resources.getColor(R.color.colorConfirmed))
                    }
                }
            }
            model.booking_status == "5" || model.booking_status == "7" || model.booking_status == "8" || model.booking_status == "17" -> {
                holder.txtStatus.text = context.getLanguageValue("Cancelled")
                holder.txtStatus.setTextColor(Color.WHITE)
                background.setColor(context.resources.getColor(R.color.colorCancelled))
            }
        }



        // The listener captures the model of this bind, and each rebind replaces it, so a recycled
        // row opens the booking it currently shows.
        holder.itemView.setSafeOnClickListener {
            if ((model.tr_type == "7") || (model.tr_type == "9")) {
                context.startActivity(Intent(context, AviationBookingDetail::class.java).putExtra("bookingIdKey", model.booking_id))
            } else if (model.tr_type == "") {
                context.startActivity(Intent(context, BookingTransferDetails::class.java).putExtra("BookingTransferDetails", model.booking_id))
            } else {
                ActivityOptionsCompat.makeSceneTransitionAnimation(context, holder.imgPackage, "image")
                // Each detail screen gets booking_id under its own extra key ("bookingIdKey",
                // "BookingTransferDetails", "MyBookingDetails"). A key must match the one its
                // receiving activity reads.
                context.startActivity(Intent(context, MyBookingDetails::class.java).putExtra("MyBookingDetails", model.booking_id))
            }
        }
    }

    /**
     * Inner so that init can reach the adapter's context for translation.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The ids come from two R classes, and every one must exist in row_my_bookings. A missing
         * id makes findViewById return null, and that only fails when the field is first used in
         * onBindViewHolder.
         */
        var imgPackage = itemView.findViewById<ImageView>(com.tnt.user.R.id.imgPackage)
        var txtBookingId = itemView.findViewById<TextView>(app.com.startoor.R.id.txtBookingId)
        var bookingId = itemView.findViewById<TextView>(app.com.startoor.R.id.bookingId)
        var txtDateTime = itemView.findViewById<TextView>(com.tnt.user.R.id.txtDateTime)
        var txtType = itemView.findViewById<TextView>(app.com.startoor.R.id.txtType)
        var txtPackageName = itemView.findViewById<TextView>(com.tnt.user.R.id.txtPackageName)
        var txtCompanyName = itemView.findViewById<TextView>(com.tnt.user.R.id.txtCompanyName)
        var txtStatus = itemView.findViewById<TextView>(app.com.startoor.R.id.txtStatus)
        var txtPrice = itemView.findViewById<TextView>(com.tnt.user.R.id.txtPrice)
        var imgPayType = itemView.findViewById<ImageView>(com.tnt.user.R.id.imgPayType)
        var ratingBar = itemView.findViewById<RatingBar>(com.tnt.user.R.id.ratingBar)

        init {

            // The layout's label text is used as the translation key. This runs once per holder,
            // not on each bind, so the translated label stays when the row is recycled.
            bookingId.text = context.getLanguageValue(bookingId.text.toString())
        }
    }
}
