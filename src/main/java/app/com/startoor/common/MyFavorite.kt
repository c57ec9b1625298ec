/*
 * Shows the signed-in user's favourite tours as a list, and lets the user remove, share or open
 * each one. On every resume, onResume starts the shimmer placeholder and calls getFavotites.
 * getFavotites requests the favourites using the user id and login token stored in preferences,
 * turns each returned map into a FavoriteTour and gives the list to a new RecycleViewAdapter.
 * Every outcome of that request stops and hides the shimmer. When the user confirms removal on a
 * row, likeUnlikePackage is called with "0", and a reply status of "1" fetches the whole list
 * again.
 */
package app.com.startoor.common

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.booktour.FoodWineDetails
import app.com.startoor.extras.serverError
import app.com.startoor.extras.showSnakbar
import app.com.startoor.extras.stringToFloat
import app.com.startoor.network.ApiClient
import app.com.startoor.network.CallBack
import app.com.startoor.network.GenericClass
import app.com.startoor.network.ServiceGenerator

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_my_favorite.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFavorite : DrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_favorite)

        setTitleOnly(getLanguageValue("My Favourites"))
    }

    /**
     * Rebuilds the list from scratch on each call. The reply replaces the adapter instead of
     * updating the old one, so a removed favourite disappears simply because the server no longer
     * returns it.
     */
    private fun getFavotites() {
        val client = ServiceGenerator.createService(ApiClient::class.java)
        // Both reads default to an empty string, so if no user is stored the request is still sent
        // with an empty id and token. The !! only asserts that the result is not null.
        val userId = preferences.getString("USER_ID", "")!!
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!
        client.getMyFavorites(userId, token).enqueue(object : CallBack(this@MyFavorite, false) {
            override fun onServerFailure(errorMessage: String) {
                showSnakbar(root, errorMessage)
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }

            override fun onCallFailure(t: Throwable) {
                showSnakbar(root, serverError)
                t.printStackTrace()
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }

            // Hides the empty-state text and shows the list before filling it, so an empty data
            // list leaves a visible but empty list.
            override fun onStatusSuccess(data: List<Map<*, *>>, errorMessage: String) {
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
                txtNoData.visibility = View.GONE
                val favoriteTourList = ArrayList<FavoriteTour>()
                recyclerview.visibility = View.VISIBLE
                for (item in data) {
                    val id = item["t_id"].toString()
                    val name = item["tr_name"].toString()
                    val description = item["description"].toString()
                    // The image path from the server is appended to the shared package image base
                    // URL, and Glide loads that full address when the row is bound.
                    val mainImage = ApiClient.PACKAGE_IMAGE_URL + item["tr_image"]
                    val date_flag = item["alv_date_flag"].toString()
                    // the tour has dates available when the flag is "yes"
                    val isFuture: Boolean
                    // The flag is lower-cased before the comparison, so "YES" and "Yes" also count
                    // as future. "no" or any other text gives false.
                    isFuture = date_flag.toLowerCase() == "yes"
                    val rating = item["rating"].toString()
                    val value = item["tr_value"].toString()
                    val type = item["tr_type"].toString()
                    favoriteTourList.add(FavoriteTour(id, name, description, mainImage, isFuture, rating, value, type))
                }
                // A fresh adapter is created on each successful reply, so no rows from an earlier
                // list carry over.
                recyclerview.adapter = RecycleViewAdapter(favoriteTourList)
            }

            // A non-success status shows the server's message as the empty-state text and detaches
            // the adapter, so no rows from the previous load stay on screen.
            override fun onStatusFailure(status: String, errorMessage: String) {
                txtNoData.text = errorMessage
                txtNoData.visibility = View.VISIBLE
                recyclerview.adapter = null
                recyclerview.adapter?.notifyDataSetChanged()
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
            }
        })
    }

    /**
     * Holds one favourite with values taken as text from the reply. price comes from tr_value and
     * type from tr_type, and the type code drives both the row label and the row's click handling.
     */
    data class FavoriteTour(
            var id: String,
            var name: String,
            var description: String,
            var image: String,
            var isFutureTour: Boolean,
            var rating: String,
            var price: String,
            var type: String
    )

    /**
     * Inner, so binding can reach the activity's preferences, resources and helper methods. The
     * list is never changed in place; a new load builds a new adapter.
     */
    inner class RecycleViewAdapter(var list: List<FavoriteTour>) : RecyclerView.Adapter<RecycleViewAdapter.MyViewHolder>() {

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var imgPackage = view.findViewById<ImageView>(com.tnt.user.R.id.imgPackage)
            var imglike = view.findViewById<ImageView>(com.tnt.user.R.id.imgLike)
            var imgShare = view.findViewById<ImageView>(com.tnt.user.R.id.imgShare)
            var txtType = view.findViewById<TextView>(R.id.txtType)
            var txtPackageName = view.findViewById<TextView>(com.tnt.user.R.id.txtPackageName)
            var txtCompanyName = view.findViewById<TextView>(com.tnt.user.R.id.txtCompanyName)
            var txtPrice = view.findViewById<TextView>(com.tnt.user.R.id.txtPrice)
            var ratingBar = view.findViewById<RatingBar>(com.tnt.user.R.id.ratingBar)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(this@MyFavorite).inflate(R.layout.row_my_favorites, parent, false)
            return MyViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Listeners are set again on each bind and capture the item at this position, so a
         * recycled row acts on the tour it currently shows.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val item = list[position]
            holder.txtPackageName.text = item.name
            holder.txtCompanyName.text = item.description
            // The currency code is prefixed with no separator. For example, a stored code "$" and
            // a price "120" display as "$120".
            holder.txtPrice.text = preferences.getString("CURRENCY_CODE", "") + item.price
            Glide.with(this@MyFavorite).load(item.image).placeholder(R.drawable.noti_icon).into(holder.imgPackage)
            // An empty rating shows zero stars without calling stringToFloat. Any other text, such
            // as "4.5", is converted by stringToFloat.
            holder.ratingBar.rating = if (item.rating.isNotEmpty()) stringToFloat(item.rating) else 0.0f

            // Only the listed codes set a label, and code "5" is not among them. Any other code
            // clears the label, so a recycled row does not keep the one it showed last.
            when (item.type) {
                "1" -> holder.txtType.text = getLanguageValue(resources.getString(R.string.wine_amp_food_tour))
                "2" -> holder.txtType.text = getLanguageValue(resources.getString(R.string.private_tour))
                "3" -> holder.txtType.text = getLanguageValue(resources.getString(R.string.sightseeing_tour))
                "4" -> holder.txtType.text = getLanguageValue(resources.getString(R.string.cruise))
                "6" -> holder.txtType.text = getLanguageValue("Walking tour")
                "" -> holder.txtType.text = getLanguageValue(resources.getString(R.string.book_a_transfer))
                else -> holder.txtType.text = ""
            }
            // Removal happens only after the user confirms. "0" is passed as the type argument to
            // packageLikeUnlike, and the list reloads only if the server answers with status "1".
            holder.imglike.setSafeOnClickListener {

                AlertDialog.Builder(this@MyFavorite)
                        .setTitle("Remove Favourite")
                        .setMessage("Are you sure you want to unfavourite this?")
                        .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->
                            likeUnlikePackage(item.id, "0")
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()

            }
            holder.imgShare.setSafeOnClickListener {
                share(item.image, item.name)
            }
            // A tour without future dates shows a snackbar instead. A future tour opens
            // FoodWineDetails only for type "1" or "3", passing its id and type; future tours of
            // other types do nothing on click.
            holder.itemView.setSafeOnClickListener {
                if (item.isFutureTour) {
                    if (item.type == "1" || item.type == "3")
                        startActivity(Intent(this@MyFavorite, FoodWineDetails::class.java).putExtra("tourIdKey", item.id).putExtra("keyType", item.type))
                } else showSnakbar(relContainer, getLanguageValue("Tour dates not available."))

            }
        }
    }

    /**
     * Sends the like state for one package. A reply with status "1" reloads the favourites, and
     * any other status shows the body's message. A non-successful HTTP reply shows the response
     * message, and a network failure shows serverError.
     */
    fun likeUnlikePackage(id: String, type: String) {
        val client = ServiceGenerator.createService(ApiClient::class.java)
        val userId = preferences.getString("USER_ID", "")!!
        val token = preferences.getString("USER_LOGIN_TOKEN", "")!!
        val call: Call<GenericClass> = client.packageLikeUnlike(id, userId, type, token)
        call.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>, t: Throwable) {
                t.printStackTrace()
                showSnakbar(root, serverError)
            }

            override fun onResponse(call: Call<GenericClass>, response: Response<GenericClass>) {
                if (response.isSuccessful) {
                    if (response.body()!!.status == "1") {
                        getFavotites()
                    } else {
                        showSnakbar(root, response.body()!!.message)
                    }
                } else showSnakbar(root, response.message())
            }

        })
    }

    /**
     * Fetches on every resume, not only at creation, so the list is reloaded whenever the screen
     * returns to the foreground. The shimmer started here is stopped by whichever callback ends
     * the request.
     */
    override fun onResume() {
        super.onResume()
        shimmer_view_container.startShimmer()
        getFavotites()

    }

    /**
     * Stops the shimmer animation while the screen is paused; onResume starts it again together
     * with a new fetch.
     */
    override fun onPause() {
        shimmer_view_container.stopShimmer()
        super.onPause()
    }
}
