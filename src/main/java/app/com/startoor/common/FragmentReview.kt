/*
 * Loads the reviews of one package or transfer from the server and lists them in a RecyclerView.
 * newInstance packs the id, type and two flags into the arguments and keeps an optional listener.
 * onViewCreated localizes the title, hides it when opened from bookings, then calls getReviews.
 * getReviews sends one of two requests, chosen by isTransfer, and on a reply fills reviewList,
 * reports its size to the listener and binds RecycleViewAdapter, which fills one row per
 * ReviewModel.
 */
package app.com.startoor.common

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.extras.getDateTime
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.extras.utcDateTimeToLocalDateTime
import app.com.startoor.network.ApiClient
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FragmentReview : Fragment() {
    /**
     * Null until getReviews runs, then rebuilt from each successful response; the adapter is
     * handed this same list.
     */
    var reviewList: MutableList<ReviewModel>? = null
    /**
     * Held in a field rather than in the Bundle, so only the instance built by newInstance carries
     * it.
     */
    var reviewListener : ReviewListener? = null

    companion object {
        fun newInstance(package_id: String, type: String, fromBookings: Boolean = false, isTransfer: Boolean = false, reviewListener: ReviewListener? = null): FragmentReview {
            val bundle = Bundle()
            bundle.putString("package_id", package_id)
            bundle.putString("type", type)
            bundle.putBoolean("fromBookings", fromBookings)
            bundle.putBoolean("isTransfer", isTransfer)
            val fragment = FragmentReview()
            fragment.arguments = bundle
            fragment.reviewListener = reviewListener
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.reviewTitle) as TextView).text = (activity!! as DrawerActivity).getLanguageValue((view.findViewById<View>(R.id.reviewTitle) as TextView).text.toString())
        // get returns an Object, so only a stored Boolean true yields true; a missing key becomes
        // the text "null" and parses as false.
        if (java.lang.Boolean.parseBoolean(java.lang.String.valueOf(arguments!!.get("fromBookings")))) {
            view.findViewById<View>(R.id.reviewTitle).visibility = View.GONE
        }
        // A missing key is passed on as the text "null", not as null.
        getReviews(java.lang.String.valueOf(arguments!!.get("package_id")), java.lang.String.valueOf(arguments!!.get("type")))
    }

    data class ReviewModel(var id: String, var image: String, var name: String, var rating: String, var review: String, var time: String)

    private fun getReviews(package_id: String, type: String) {
        reviewList = mutableListOf()
        var call: Call<GenericClass>
        val service = ServiceGenerator.createService(ApiClient::class.java)
        if (arguments!!.getBoolean("isTransfer")) {
            // A missing token is sent as an empty string.
            val token = (activity as DrawerActivity).preferences.getString("USER_LOGIN_TOKEN", "")
            call = service.getTransferReviews(package_id, token!!)
        }
        else {
            val token = (activity as DrawerActivity).preferences.getString("USER_LOGIN_TOKEN", "")
            call = service.reviewList(package_id, type, token!!)
        }
        call.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                // The reply can arrive after the fragment has lost its view; the snackbar is then
                // skipped.
                if (view == null) return
                showSnakbar(activity!!.findViewById<RelativeLayout>(R.id.root), serverError)
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                // A screen that reloads or is left removes this fragment; its answer then has no
                // view to fill.
                if (view == null) return
                if (response.isSuccessful) {
                    // Starting empty means the list holds only the entries from this response.
                    reviewList = mutableListOf()
                    val body = response.body()!!
                    // Any other status leaves the list empty, so the listener gets 0 and the count
                    // reads, for example, "0 Reviews".
                    if (body.status == "1") {
                        for (review in body.data) {
                            // Each data entry is read by key; a missing key becomes the text
                            // "null", id is always empty, and review_date is converted from UTC to
                            // local time before it is stored.
                            reviewList!!.add(ReviewModel("", java.lang.String.valueOf(review["profile"]), java.lang.String.valueOf(review["name"]), java.lang.String.valueOf(review["rating"]), java.lang.String.valueOf(review["description"]), utcDateTimeToLocalDateTime(java.lang.String.valueOf(review["review_date"]))))
                        }
                    }
                    // The listener hears the count before the rows are bound; it is not called on
                    // failure or on a non-successful response.
                    reviewListener?.onReceiveReviews(reviewList!!.size)

                    // Binding happens only when the inflated layout contains the RecyclerView.
                    if (view!!.findViewById<View>(R.id.recyclerviewReview) != null) {
                        val animator = DefaultItemAnimator()
                        // Added rows animate in over 1000 ms.
                        animator.addDuration = 1000
                        view!!.findViewById<RecyclerView>(R.id.recyclerviewReview).itemAnimator = animator
                        view!!.findViewById<RecyclerView>(R.id.recyclerviewReview).layoutManager = LinearLayoutManager(context)
                        view!!.findViewById<RecyclerView>(R.id.recyclerviewReview).adapter = RecycleViewAdapter(reviewList!!)
                        // Three reviews give "3 " followed by the localized word for Reviews.
                        view!!.findViewById<TextView>(R.id.txtNoReviews).text = "${reviewList!!.size} ${(activity as DrawerActivity).getLanguageValue("Reviews")}"
                    }

                } else {
                    // Shows the HTTP status message; reviewList stays as reset above.
                    showSnakbar(activity!!.findViewById<RelativeLayout>(R.id.root), response.message())
                }
            }
        })
    }

    /**
     * Inner, so rows can use the fragment's context and lifecycle.
     */
    inner class RecycleViewAdapter(var list: List<ReviewModel>) :
        RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var imgUser = itemView.findViewById<ImageView>(R.id.imgUser)
            var txtUserName = itemView.findViewById<TextView>(R.id.txtUserName)
            var ratingbar = itemView.findViewById<RatingBar>(com.tnt.user.R.id.ratingbar)
            var txtRating = itemView.findViewById<TextView>(com.tnt.user.R.id.txtRating)
            var txtTime = itemView.findViewById<TextView>(com.tnt.user.R.id.txtTime)
            var txtDescription = itemView.findViewById<TextView>(com.tnt.user.R.id.txtDescription)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val model = list[position]
            // An empty rating shows zero stars; any other text, including "null", goes through
            // stringToFloat.
            holder.ratingbar.rating = if (model.rating.isNotEmpty()) stringToFloat(model.rating) else 0F
            holder.txtDescription.text = model.review
            holder.txtUserName.text = model.name
            holder.txtRating.text = model.rating
            // Loading through the fragment ties the image request to its lifecycle; the image
            // field is appended to COMPANY_IMAGE_URL, and the launcher icon shows until it loads.
            Glide
                .with(this@FragmentReview)
                .load(ApiClient.COMPANY_IMAGE_URL + model.image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_launcher_round)
                )
                .into(holder.imgUser)


            // With no time, txtTime keeps whatever text it already holds.
            if (model.time.isNotEmpty()) {
                // Shows the review time relative to now at minute resolution, so a time five
                // minutes ago reads as five minutes ago.
                holder.txtTime.text = DateUtils.getRelativeTimeSpanString(getDateTime(model.time), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.row_tour_reviews, parent, false))
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }

    /**
     * Called once per successful response with the number of reviews parsed.
     */
    interface ReviewListener{
        fun onReceiveReviews(reviewListSize : Int)
    }
}
