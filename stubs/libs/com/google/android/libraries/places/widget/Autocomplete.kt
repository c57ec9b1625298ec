// Stand-in for the Places SDK autocomplete widget (com.google.android.libraries.places), which
// needs Google's place service. AutocompleteActivity has no service to search, so it finishes at
// once with RESULT_ERROR and a Status saying so. The result helpers read a result intent that
// carries a Place under EXTRA_PLACE or a Status under EXTRA_STATUS, such as a test delivers.
package com.google.android.libraries.places.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode

object Autocomplete {

    const val EXTRA_PLACE = "places/selected_place"
    const val EXTRA_STATUS = "places/status"

    fun getPlaceFromIntent(intent: Intent) = intent.getSerializableExtra(EXTRA_PLACE) as Place

    fun getStatusFromIntent(intent: Intent) = intent.getSerializableExtra(EXTRA_STATUS) as Status

    class IntentBuilder(private val mode: AutocompleteActivityMode, private val fields: List<Place.Field>) {

        fun build(context: Context): Intent = Intent(context, AutocompleteActivity::class.java)
            .putExtra("mode", mode)
            .putExtra("fields", ArrayList(fields))
    }
}

class AutocompleteActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_ERROR, Intent().putExtra(Autocomplete.EXTRA_STATUS, Status(STATUS_API_NOT_CONNECTED, "Places is not available")))
        finish()
    }

    companion object {
        const val RESULT_ERROR = 2
        // CommonStatusCodes.API_NOT_CONNECTED
        private const val STATUS_API_NOT_CONNECTED = 17
    }
}
