// Stand-in for the Places SDK (com.google.android.libraries.places), Google's place service: a
// place as the autocomplete result carries it.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

class Place(val id: String?, val name: String?, val address: String?, val latLng: LatLng?) : Serializable {

    enum class Field { ID, NAME, ADDRESS, LAT_LNG }

    override fun toString() = "Place{address=$address, id=$id, latLng=$latLng, name=$name}"
}
