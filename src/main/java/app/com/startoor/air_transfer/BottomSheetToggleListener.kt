/*
 * Toggles a bottom sheet on each click: an expanded sheet collapses, while any other state
 * (collapsed, hidden, dragging or settling) expands it.
 */
package app.com.startoor.air_transfer

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

private class BottomSheetToggleListener(bottomSheetBehavior: BottomSheetBehavior<*>) :
    View.OnClickListener {
    private val bottomSheetBehavior: BottomSheetBehavior<*>

    init {
        this.bottomSheetBehavior = bottomSheetBehavior
    }

    override fun onClick(view: View) {
        if (this.bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            this.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
}
