/*
 * Lists private tour companies that arrive in the launching Intent and puts a notification badge
 * in the toolbar. onCreate sets the layout, title and back button, then findViews reads the
 * parcelable list stored under getCompanyListKey() and attaches the inner adapter. The adapter
 * keeps the original list and a filtered list; counting and binding read only the filtered one,
 * and the Filterable implementation replaces it by matching company names. Tapping a row opens
 * PrivateTourSummary with that row's model. The menu creates the badge view, and
 * onUpdateNotificationCount then fills it from preferences.
 */
package app.com.startoor.booktour

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.Notification
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.extras.toLanguageKey
import app.com.startoor.models.PrivateTourModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

class PersonalTour : DrawerActivity() {


    /**
     * Tag for this screen's log output.
     */
    val TAG = "PersonalTour"

    /**
     * Activities that start this screen store the company list under this key. The getter exposes
     * the key while the field stays private.
     */
    companion object {
       private var companyListKey = "companyListKey"
        fun getCompanyListKey() : String{
            return companyListKey
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_tour)
        setTitleOnly(getLanguageValue("Private Tour"))
        useBackButton()
        findViews()


    }

    var adapter: RecycleViewAdapter? = null

    private fun findViews() {
        //recyclerview manager
        var recyclerview = findViewById(R.id.recyclerview) as RecyclerView
        recyclerview.setLayoutManager(LinearLayoutManager(this))

        val companyList = intent.getParcelableArrayListExtra<PrivateTourModel>(
            getCompanyListKey()
        )

        // The extra is required: if it is missing, `!!` throws and the activity fails during
        // onCreate.
        adapter = RecycleViewAdapter(companyList!!)
        recyclerview.setAdapter(adapter)
        recyclerview.visibility = View.VISIBLE
    }

    var txtNotification: TextView? = null
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tour, menu)

        // txtNotification is set only here, and onUpdateNotificationCount dereferences it with
        // `!!`. The badge update therefore has to run after the menu exists.
        var item = menu!!.findItem(R.id.action_notification)
        var actionView = MenuItemCompat.getActionView(item)
        txtNotification = actionView.findViewById(R.id.cart_badge) as TextView

        onUpdateNotificationCount()
        // The custom action view takes the clicks itself, so the click is passed on to
        // onOptionsItemSelected to reach the notification branch.
        actionView.setSafeOnClickListener {
            onOptionsItemSelected(item)

        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()

        // A stored count of 0, or no stored count, hides the badge.
        notificationBadge = (preferences.getInt("NOTIFICATION_COUNT_USER", 0))

        Log.e(TAG, "onUpdateNotificationCount : " + notificationBadge)

        if (notificationBadge == 0) {
            txtNotification!!.visibility = View.GONE
        } else {
            // The badge shows at most 99. A count of 150 shows "99", and a count of 7 shows "7".
            txtNotification!!.setText(("" + minOf(notificationBadge, 99)))
            txtNotification!!.visibility = View.VISIBLE
        }
    }


    /**
     * Returns true for every item, including ids not handled below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_notification -> {
                val intent =
                    Intent(this@PersonalTour, Notification::class.java)

                startActivity(intent)
            }

        }
        return true
    }


    override fun useToolbar(): Boolean {
        return true
    }


    inner class RecycleViewAdapter(list: ArrayList<PrivateTourModel>) :
        RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>(),
        Filterable {

        var list = ArrayList<PrivateTourModel>()
        var filteredList = ArrayList<PrivateTourModel>()

        /**
         * Both fields start as the same list object, so until a filter runs, the rows show the
         * original list in order.
         */
        init {
            this.list = list
            filteredList = this.list

        }

        override fun getFilter(): Filter {
            return object : Filter() {
                /**
                 * An empty query restores the full list. Any other query keeps the companies whose
                 * name contains it, ignoring case, so "tour" matches "City Tours". A model with a
                 * null name throws here when the query is not empty.
                 */
                override fun performFiltering(charSequence: CharSequence?): FilterResults {
                    val charString = charSequence.toString()
                    filteredList = if (charString.isEmpty()) {
                        list

                    } else {
                        var filtered = java.util.ArrayList<PrivateTourModel>()

                        for (index in list.indices) {
                            if (list.get(index).name!!.toLowerCase().contains(charString.toLowerCase())) {
                                filtered.add(list.get(index))
                            }

                        }


                        filtered
                    }
                    val filterResults = FilterResults()
                    filterResults.count = filteredList.size
                    filterResults.values = filteredList
                    return filterResults
                }


                /**
                 * The result replaces the list that rows are drawn from, and every row is redrawn.
                 */
                override fun publishResults(contraint: CharSequence?, results: FilterResults?) {
                    filteredList =
                        results!!.values as ArrayList<PrivateTourModel>
                    notifyDataSetChanged()
                }

            }
        }


        override fun onBindViewHolder(
            holder: MyViewHolder,
            position: Int
        ) {


            // Rows index the filtered list, which matches the count returned by getItemCount.
            val item = filteredList[position]

            holder.txtCompanyName.text = item.name
            // If CURRENCY_CODE is "USD" and pricePerHr is 25, the text is "USD25/" followed by the
            // translated word for "Hour".
            holder.txtPrice.text =
                preferences.getString("CURRENCY_CODE", "")!! + item.pricePerHr + "/" + getLanguageValue("Hour")
            // A carType of "Sedan" with seater 4 gives "Sedan - 4" plus the translated "Seater".
            holder.txtCarName.text = item.carType + " - " + item.seater + " " +
                    getLanguageValue("Seater")


            var factory = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

            // Glide is tied to this activity's lifecycle. It shows the launcher icon until the
            // logo loads and crops the logo to a circle.
            Glide.with(this@PersonalTour)
                .load(item.logo)
                .apply(RequestOptions().placeholder(R.drawable.ic_launcher_round))
                .transition(DrawableTransitionOptions.withCrossFade(factory))
                .dontAnimate()
                .circleCrop()
                .into(holder.imgLogo)





            holder.itemView.setSafeOnClickListener {

                var intent = Intent(this@PersonalTour, PrivateTourSummary::class.java)
                // The whole model is passed as a parcelable extra under "model" for the summary
                // screen.
                intent.putExtra("model", item)


                startActivity(intent)

            }

        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {

            val itemView = LayoutInflater.from(this@PersonalTour)
                .inflate(R.layout.row_personal_tour, parent, false)
            return MyViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return filteredList.size

        }

        /**
         * This is an inner class, so it can call the activity's getLanguageValue.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


            var btnView: TextView = itemView.findViewById(R.id.btnView)

            init {
                // The button text from the layout is turned into a language key and replaced with
                // its translation. This happens once for each created holder, not on every bind.
                btnView.text =  getLanguageValue(btnView.text.toString().toLanguageKey())
            }

            var txtCompanyName: TextView = itemView.findViewById(R.id.txtName)
            var txtCarName: TextView = itemView.findViewById(R.id.txtCarName)
            var txtPrice: TextView = itemView.findViewById(R.id.txtPrice)

            var imgLogo: ImageView = itemView.findViewById(R.id.imgLogo)

        }


    }

}
