/*
 * Shows the reviews left for one driver in a vertical list. onCreate sets up the screen and then
 * calls getReviews. getReviews reads the driver id from the launching intent and the login token
 * from preferences, then requests that driver's reviews asynchronously. On success, each returned
 * map becomes a RatingModel, and the list is handed to a new RecyclerRating adapter that fills one
 * row per review. Every failure path only shows a snackbar, so no list is shown.
 */
package app.com.startoor.book_transfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.extras.dateTimeToDMMYTime
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class DriverReviewList : DrawerActivity() {

    data class RatingModel(
        var userImg:String,
        var userName:String, var rating:String,
        var time:String, var description: String)

    /**
     * Replaced with a new list on each successful response, and the adapter is built from that new
     * list.
     */
    var ratingList :MutableList<RatingModel> = ArrayList()

    /**
     * Declared inner so it can use the activity as the context for inflating rows and loading
     * images.
     */
    inner class RecyclerRating(var list : List<RatingModel>) : RecyclerView.Adapter<RecyclerRating.ViewHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(this@DriverReviewList)
                .inflate(R.layout.row_driver_reviews, parent, false))
        }

        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
            var userImg: ImageView = itemView.findViewById(R.id.userImg)
            var userName: TextView = itemView.findViewById(R.id.txtUserName)
            var rating: RatingBar = itemView.findViewById(com.tnt.user.R.id.ratingBar)
            var time: TextView = itemView.findViewById(com.tnt.user.R.id.txtTime)
            var txtDescription: TextView = itemView.findViewById(com.tnt.user.R.id.txtDescription)
        }

        override fun getItemCount(): Int {
            return list.count()
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]

            // The stored profile value is appended to ApiClient.COMPANY_IMAGE_URL, and the image
            // is shown cropped to a circle with the launcher icon as placeholder.
            Glide.with(this@DriverReviewList)
                .load(ApiClient.COMPANY_IMAGE_URL + model.userImg)
                .apply(RequestOptions().circleCrop())
                .apply(RequestOptions().placeholder(R.drawable.ic_launcher_round))
                .into(holder.userImg)

            holder.userName.text = model.userName
            holder.txtDescription.text = model.description
            // An empty rating shows zero stars; otherwise the string is parsed, so "4.5" shows
            // four and a half stars.
            holder.rating.rating = if(model.rating.isEmpty())0f else model.rating.toFloat()
            // The time is already local here, so it is only reformatted for display.
            holder.time.text = dateTimeToDMMYTime(model.time)
            // Rows without a description collapse the text view; the else branch is needed because
            // recycled holders may still carry GONE from an earlier row.
            if (model.description.isEmpty())
                holder.txtDescription.visibility = View.GONE
            else holder.txtDescription.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_review_list)
        setTitleOnly(getLanguageValue("Reviews"))
        useBackButton()

        getReviews()
    }

    /**
     * Consumes every menu selection by always returning true; only the home/up button has an
     * action, which acts like the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    fun getReviews(){
        val apiClient : ApiClient = ServiceGenerator.createService(ApiClient::class.java)
        // Callers must put the driver id under driverIdKey when starting this activity.
        val driverId = intent.getStringExtra(driverIdKey)
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!
        apiClient.getDriverReview(driverId, token).enqueue(object : CallBack(this, true){
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                // A fresh list per response keeps a repeated call from appending duplicate
                // reviews.
                ratingList = ArrayList()
                data.forEach {
                    // review_date is converted from UTC to local time here, so onBindViewHolder
                    // only formats it for display. A review with no rating keeps it empty.
                    ratingList.add(RatingModel(
                        it["profile"].toString(),
                        it["name"].toString(),
                        (it["rating"] ?: "").toString(),
                        utcDateTimeToLocalDateTime(it["review_date"].toString()),
                        it["description"].toString()))
                }
                // The layout manager and adapter are attached only after data arrives, so before
                // the response the RecyclerView has no adapter.
                findViewById<RecyclerView>(R.id.recyclerRating).layoutManager = LinearLayoutManager(this@DriverReviewList, LinearLayoutManager.VERTICAL, false)
                findViewById<RecyclerView>(R.id.recyclerRating).adapter = RecyclerRating(ratingList)
            }

            override fun onStatusFailure(status: String, errorMessage: String) {
                showSnakbar(findViewById<RelativeLayout>(R.id.root), errorMessage)
            }

            override fun onServerFailure(errorMessage: String) {
                showSnakbar(findViewById<RelativeLayout>(R.id.root), errorMessage)
            }

            // Network or parsing failures print the stack trace and show the generic serverError
            // text instead of a server message.
            override fun onCallFailure(t: Throwable) {
                t.printStackTrace()
                showSnakbar(findViewById<RelativeLayout>(R.id.root), serverError)
            }
        })
    }

    companion object{
        /**
         * Intent extra key used both by callers and by getReviews to pass the driver id.
         */
        const val driverIdKey = "driverIdKey"
    }
}
