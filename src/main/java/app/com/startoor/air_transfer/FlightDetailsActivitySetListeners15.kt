package app.com.startoor.air_transfer

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Hides the bottom sheet fully, not just collapsing it, whatever state it is in now.
 */
private class FlightDetailsActivitySetListeners15(bottomSheetBehavior: BottomSheetBehavior<*>) :
    View.OnClickListener {
    private val bottomSheetBehavior: BottomSheetBehavior<*>

    init {
        this.bottomSheetBehavior = bottomSheetBehavior
    }

    override fun onClick(view: View) {
        this.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
