package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The available dates of one group, keyed by the server's group name (a month, for example).
 */
data class ModelAvailCal(var date: String, var availabilityList: ArrayList<ModelAvailability>) : Parcelable {

    /**
     * Reads date, then the typed list with ModelAvailability.CREATOR, mirroring writeToParcel.
     * Each element's layout must match ModelAvailability's own.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        arrayListOf<ModelAvailability>().apply { parcel.readTypedList(this, ModelAvailability.CREATOR) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        // An empty list round-trips as an empty list.
        parcel.writeTypedList(availabilityList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so TourModel can read lists of these with ModelAvailCal.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ModelAvailCal> {
        override fun createFromParcel(parcel: Parcel): ModelAvailCal {
            return ModelAvailCal(parcel)
        }

        override fun newArray(size: Int): Array<ModelAvailCal?> {
            return arrayOfNulls(size)
        }
    }
}
