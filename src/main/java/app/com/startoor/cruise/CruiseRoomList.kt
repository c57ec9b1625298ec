/*
 * Shows the rooms of one cruise in a vertical list. The cruise comes from the launching intent,
 * CruiseRepo is asked for its rooms, and RoomAdapter binds them. Tapping a row or its radio button
 * marks that row as selected and redraws the list so only its radio is checked. It then opens a
 * passenger dialog for that room, whose callback sends the room, the cruise and a fixed tour type
 * to ConfirmBooking. The toolbar also carries a notification badge driven by a stored count;
 * tapping it starts Notification.
 */
package app.com.startoor.cruise

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.com.startoor.R
import app.com.startoor.common.ConfirmBooking
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.Notification
import app.com.startoor.extras.showSnakbar
import app.com.startoor.models.CruiseRoomModel
import app.com.startoor.models.TourModel

import kotlinx.android.synthetic.main.activity_cruise_room_list.*

import java.util.ArrayList

import kotlin.math.min

class CruiseRoomList : DrawerActivity() {

    companion object {
        /**
         * Intent extra key under which the caller must put the cruise as a TourModel parcel;
         * setListeners and openPassengerDialog both read it back.
         */
        const val cruiseModelKey = "cruiseModelKey"
    }

    /**
     * Badge view inside the notification action view. It stays null until onCreateOptionsMenu
     * runs, and onUpdateNotificationCount dereferences it with !!, so that method throws if it
     * runs before the menu exists.
     */
    var txtNotification: TextView? = null

    /*---------------------------------------------------------------------------------

                    >>>>>>>>>    ON CREATE    <<<<<<<<<

  --------------------------------------------------------------------------------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setListeners, because the synthetic recyclerViewRoomList
        // and relContainer views are looked up in it.
        setContentView(R.layout.activity_cruise_room_list)
        setTitleOnly(getLanguageValue("Available Rooms"))
        useBackButton()
        setLanguageValues()
        setListeners()
    }


    /*---------------------------------------------------------------------------------

                            >>>>>>>>>   MENU    <<<<<<<<<

     --------------------------------------------------------------------------------*/

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_tour, menu)
        // The menu is assumed non-null here; findItem then fetches the item that carries the badge
        // layout.
        val menuItem = menu!!.findItem(R.id.action_notification)

        val actionView = MenuItemCompat.getActionView(menuItem)
        txtNotification = actionView.findViewById(R.id.cart_badge)
        // Called only after txtNotification is bound, so the badge shows the stored count as soon
        // as the menu appears.
        onUpdateNotificationCount()

        // The custom action view takes the clicks itself, so they are forwarded by hand; without
        // this, tapping the badge would not open Notification.
        actionView.setOnClickListener { onOptionsItemSelected(menuItem) }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onUpdateNotificationCount() {
        super.onUpdateNotificationCount()
        // Reads the stored count, defaulting to 0 when the key is absent, which hides the badge.
        notificationBadge = preferences.getInt("NOTIFICATION_COUNT_USER", 0)
        if (notificationBadge == 0)
            txtNotification!!.visibility = View.GONE
        else {
            // Caps the displayed count at 99; for example, a stored 150 shows "99" and a stored 7
            // shows "7".
            txtNotification!!.text = min(notificationBadge, 99).toString()
            txtNotification!!.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_notification -> startActivity(Intent(this, Notification::class.java))
        }
        // Returns true for every item, including ids that matched neither branch.
        return true
    }

    /*-------------------------------------------------------------------------------------------

                                         >>>>>>>>>>>   SET LISTENERS  <<<<<<<<<<<<

   -------------------------------------------------------------------------------------------*/

    private fun setListeners() {
        // The non-null cast makes a missing or null extra throw here, before any request is sent.
        var modelComeFromCruiseList = intent.getParcelableExtra(cruiseModelKey) as TourModel

        /*------------------------------------      GET ROOM LIST  --------------------------*/

        val cruiseRepo = CruiseRepo(this)

        // The listener is attached before getRoomListByCruiseId is called, so the result callback
        // has somewhere to go.
        cruiseRepo.roomListener = (object : CruiseRepo.RoomListener {
            override fun onReceiveRoomList(list: ArrayList<CruiseRoomModel>) {
                // Each delivered list builds a new layout manager and a new adapter, so any
                // earlier selection is dropped.
                recyclerViewRoomList.layoutManager = LinearLayoutManager(
                    this@CruiseRoomList,
                    RecyclerView.VERTICAL,
                    false
                )
                recyclerViewRoomList.adapter = RoomAdapter(list, this@CruiseRoomList)
            }

            override fun onFailure(errorMessage: String) {
                // Failures are shown as a snackbar on the root container; the list is left as it
                // was.
                showSnakbar(relContainer, errorMessage)
            }

        })

        cruiseRepo.getRoomListByCruiseId(modelComeFromCruiseList.id)
    }

    /*--------------------------------------      OPEN PASSENGER DIALOG  ------------------------------------*/

    fun openPassengerDialog(room: CruiseRoomModel) {
        // Cast as nullable here, but onClicked applies !! to it, so a missing extra only fails
        // once the dialog's click fires.
        val modelComeFromCruiseList = intent.getParcelableExtra(cruiseModelKey) as TourModel?

        val dialog = DialogAdultChildPassenger(this, object : DialogAdultChildPassenger.ClickListener {
            override fun onClicked(roomModel: CruiseRoomModel) {
                val bookingIntent = Intent(this@CruiseRoomList, ConfirmBooking::class.java)
                    .putExtra(ConfirmBooking.roomModelKey, roomModel)
                    .putExtra(ConfirmBooking.tourModelKey, modelComeFromCruiseList!!)
                    .putExtra(ConfirmBooking.tourTypeKey, "long_hold_cruise")
                startActivity(bookingIntent)
            }

        })
        // The dialog receives the tapped room, but the booking intent uses the roomModel that
        // onClicked hands back.
        dialog.create(room)
    }

    /*-------------------------------------------------------------------------------------------

                                        >>>>>>>>>>>   SET LANGUAGE VALUES  <<<<<<<<<<<<

    -------------------------------------------------------------------------------------------*/
    private fun setLanguageValues() {

    }


    /*-----------------------------------------------------------------------------

                                    >>>>>>>>>   ADAPTER   <<<<<<<<<

     -----------------------------------------------------------------------------*/
    inner class RoomAdapter(
        var list: ArrayList<CruiseRoomModel>,
        var context: Context
    ) : RecyclerView.Adapter<RoomAdapter.MyViewHolder>() {

        /**
         * NO_POSITION (-1) means no room chosen yet; getSelectedRoom() must only be called after a
         * click has set a real position, or list[-1] throws.
         */
        var selectedPosition = RecyclerView.NO_POSITION
        fun getSelectedRoom(): CruiseRoomModel = list[selectedPosition]
        /*-------------------------------------------------------------------------------

                                >>>>>>>>>   ON CREATE VIEW HOLDER <<<<<<<<<

        -------------------------------------------------------------------------------*/
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.row_room_list, parent, false)
            return MyViewHolder(view)
        }

        /*-----------------------------------------------------------------------------

                                    >>>>>>>>> GET ITEM COUNT <<<<<<<<<

        -----------------------------------------------------------------------------*/
        override fun getItemCount(): Int = list.size

        /*-----------------------------------------------------------------------------

                                     >>>>>>>>>   ON BIND VIEW HOLDER <<<<<<<<<

       -----------------------------------------------------------------------------*/

        override fun onBindViewHolder(
            holder: MyViewHolder,
            position: Int
        ) {
            var model = list[position]
            /*----------------------------------------------   SET LANGUAGE VALUES --------------------------------------*/
            holder.txtLabelCapacity.text = getLanguageValue("Capacity")
            holder.txtLabelAdultPrice.text = getLanguageValue("Adult Price")
            holder.txtLabelChildPrice.text = getLanguageValue("Child Price")
            holder.txtRoomType.text = model.roomType
            holder.txtCapacity.text = model.capacity
            // The currency code is prefixed with no separator; for example, "USD" and "120" give
            // "USD120", and a missing code shows only the price.
            holder.txtAdultPrice.text = preferences.getString("CURRENCY_CODE", "") + model.adultPrice
            holder.txtChildPrice.text = preferences.getString("CURRENCY_CODE", "") + model.childPrice
            // Set on every bind, so a recycled holder never keeps a check left over from another
            // row; only the row at selectedPosition is checked.
            holder.radio.isChecked = selectedPosition == position
        }

        /*-----------------------------------------------------------------------------

                                    >>>>>>>>>   VIEW HOLDER CLASS  <<<<<<<<<

       -----------------------------------------------------------------------------*/
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtRoomType = itemView.findViewById<TextView>(com.tnt.user.R.id.txtRoomType)
            var txtCapacity = itemView.findViewById<TextView>(R.id.txtCapacity)
            var txtAdultPrice = itemView.findViewById<TextView>(com.tnt.user.R.id.txtAdultPrice)
            var txtChildPrice = itemView.findViewById<TextView>(com.tnt.user.R.id.txtChildPrice)
            /*-----------------------------------   LABELS  ------------------------------------*/
            var txtLabelCapacity = itemView.findViewById<TextView>(R.id.txtLabelCapacity)
            var txtLabelAdultPrice = itemView.findViewById<TextView>(R.id.txtLabelAdultPrice)
            var txtLabelChildPrice = itemView.findViewById<TextView>(R.id.txtLabelChildPrice)
            var radio = itemView.findViewById<RadioButton>(R.id.radio)

            init {
                // The row and its radio button share the same steps. First, selectedPosition is
                // taken from layoutPosition, so getSelectedRoom indexes a real row. Next,
                // notifyDataSetChanged rebinds every row so the old check clears. Finally, the
                // passenger dialog opens for the chosen room.
                itemView.setOnClickListener { v: View? ->
                    selectedPosition = layoutPosition
                    // A full refresh is used rather than updating only the old and new rows, so
                    // every visible radio is recomputed from selectedPosition.
                    notifyDataSetChanged()
                    openPassengerDialog(getSelectedRoom())
                }
                radio.setOnClickListener { v: View? ->
                    selectedPosition = layoutPosition
                    notifyDataSetChanged()
                    openPassengerDialog(getSelectedRoom())
                }
            }
        }
    }


}
