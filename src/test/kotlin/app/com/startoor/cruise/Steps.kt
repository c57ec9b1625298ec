package app.com.startoor.cruise

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.com.startoor.AppTest
import org.robolectric.shadows.ShadowDialog

/** The rows of a list, laid out as the screen shows them. */
fun AppTest.rows(list: RecyclerView) = List(list.adapter!!.itemCount) { row(list, it) }

/**
 * This is the latest dialog at call time, so read it again after any tap that opens another.
 */
fun dialog(): Dialog = ShadowDialog.getLatestDialog()
