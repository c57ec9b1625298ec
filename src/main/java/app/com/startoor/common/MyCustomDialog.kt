/*
 * Collects display settings for a dialog and shows a centered platform Dialog with a transparent
 * background. The setters write into the shared mData object and return the same instance, so they
 * can be chained before create. The init block copies the constructor values into properties.
 * create needs context and cancle assigned first; it then shows the dialog and makes cancle
 * dismiss it.
 */
package app.com.startoor.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class MyCustomDialog(
    context: Context,
    extraText: String,
    itemId: String
) {

    /**
     * Property initializers and init blocks run in declaration order, so these blank defaults are
     * replaced by the constructor values in init below.
     */
    private var extraText: String = ""
    private var itemId: String = ""

    /**
     * The first call builds a second MyCustomDialog from this one's context, extraText and itemId,
     * and later calls reuse it. The setters return this one, so a chain keeps the caller's cancle.
     */
    val myCustomDialog: MyCustomDialog by lazy { MyCustomDialog(this.context, this.extraText, this.itemId) }

    lateinit var context: Context

    lateinit var title: TextView
    lateinit var cancle: TextView
    lateinit var myRecyclerView: RecyclerView

    interface MyCustomDialogCallBack {
        fun data(data: String, extraText: String, itemId: String)
    }

    /**
     * Each setter writes to mData, a single object shared by every MyCustomDialog, so a value set
     * through one instance is seen by all others, myCustomDialog included.
     */
    fun setColorTitle(title: Int): MyCustomDialog {
        mData.colorTitle = title
        return this
    }

    fun setColorTitleCancel(title: Int): MyCustomDialog {
        mData.colorCancle = title
        return this
    }

    fun setColorData(title: Int): MyCustomDialog {
        mData.colorData = title
        return this
    }

    fun setColorSelected(title: Int): MyCustomDialog {
        mData.colorSelect = title
        return this
    }

    fun setTitle(title: String): MyCustomDialog {
        mData.title = title
        return this
    }

    fun setCancelTitle(title: String): MyCustomDialog {
        mData.titleCancel = title
        return this
    }



    /**
     * A nested Kotlin object has one instance for the whole process, not one per dialog, and its
     * values persist until a setter changes them.
     */
    object mData {
        var title: String = ""
        var titleCancel: String = ""

        var colorData: Int = Color.parseColor("#5EA1D6")
        var colorCancle: Int = Color.parseColor("#5EA1D6")
        var colorTitle: Int = Color.parseColor("#afafaf")
        var colorSelect: Int = Color.parseColor("#FAFF1E1E")
    }

    /**
     * cancle is lateinit and must be assigned before this call; otherwise reading it throws
     * UninitializedPropertyAccessException, after the dialog is already showing.
     */
    fun create(back: MyCustomDialogCallBack) {
        val dialog = Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
        dialog.setCancelable(true)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This call replaces the drawable set on the previous line with the transparent color
        // resource.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.show()


        // Each create call builds a new Dialog, and this listener dismisses only that one.
        cancle.setSafeOnClickListener {

            dialog.dismiss()
        }

    }

    /**
     * Runs after the field initializers above it; myCustomDialog is still unbuilt until its first
     * read.
     */
    init {
        this.context = context
        this.itemId = itemId
        this.extraText = extraText
    }

}
