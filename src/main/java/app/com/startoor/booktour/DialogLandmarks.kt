/*
 * Shows a popup that lists landmark entries, one row for each PairModel, and keeps it open until
 * its close icon is tapped. create inflates the dialog layout, attaches the nested adapter to its
 * RecyclerView, builds and shows an AlertDialog, then sets the translated title and wires the
 * close icon to dismiss. The adapter writes each entry's text into a row and hides the connector
 * line on the final row.
 */
package app.com.startoor.booktour

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.R
import app.com.startoor.common.DrawerActivity
import app.com.startoor.common.setSafeOnClickListener
import app.com.startoor.models.PairModel

class DialogLandmarks(context: DrawerActivity) : Dialog(context) {
    var context: DrawerActivity

    init {
        this.context = context
    }

    /**
     * The list goes to the adapter as given, so an empty list gives a dialog with only the title
     * and close icon.
     */
    fun create(list: ArrayList<PairModel>) {
        val builder = AlertDialog.Builder(context)
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val dialogLayout = inflater.inflate(R.layout.dialog_landmark_list, null)
        builder.setView(dialogLayout)
        dialogLayout.findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerAdapater(context, list)


        val dialog = builder.create()
        dialog.show()
        // With cancelling turned off, back presses and outside touches don't close the dialog, so
        // the close icon is the only way out.
        dialog.setCancelable(false)

        // The title comes from the activity's language lookup under the key "Landmarks".
        dialogLayout.findViewById<TextView>(R.id.txtTitle).text = context.getLanguageValue("Landmarks")
        dialogLayout.findViewById<View>(R.id.imgClose).setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    class RecyclerAdapater(
        var context: Context,
        var list: ArrayList<PairModel>
    ) : RecyclerView.Adapter<RecyclerAdapater.MyViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MyViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.row_landmarks, parent, false)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }


        /**
         * The holder looks up the row's views once when the row is inflated, so binding doesn't
         * have to search the view tree again.
         */
        class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var txtLocation = itemView.findViewById<TextView>(R.id.txtLocation)
            var viewLine = itemView.findViewById<ImageView>(R.id.viewLine)
            var imgCircle = itemView.findViewById<ImageView>(R.id.imgCircle)
        }


        override fun onBindViewHolder(
            holder: MyViewHolder,
            position: Int
        ) {

            // The row text is whatever PairModel's toString() produces.
            holder.txtLocation.text = list[position].toString()

            // The connector under the last row is hidden so the chain ends at the final landmark.
            // With 3 items, position 2 gets GONE and positions 0 and 1 get VISIBLE. Both branches
            // set the value because rows are recycled.
            holder.viewLine.visibility =  if (position == list.size-1) View.GONE else View.VISIBLE

        }
    }
}
