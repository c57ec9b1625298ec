/*
 * Carries one availability entry between screens as a Parcelable, with every field a non-null
 * string; writeToParcel and the Parcel constructor walk the fields in declaration order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One available date (or, for a private sailing, a start and end date-time with its day count).
 */
data class ModelAvailability(
    var id: String,
    var startDate: String,
    var capacity: String,
    var endDate: String = "",
    var totalDays: String = ""
) : Parcelable {

    /**
     * Reads the five strings in the order writeToParcel wrote them. A field added on one side only
     * would shift every later value. The !! holds because no property is nullable, so no null is
     * ever written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(startDate)
        parcel.writeString(capacity)
        parcel.writeString(endDate)
        parcel.writeString(totalDays)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelAvailability> {
        override fun createFromParcel(parcel: Parcel): ModelAvailability {
            return ModelAvailability(parcel)
        }

        override fun newArray(size: Int): Array<ModelAvailability?> {
            return arrayOfNulls(size)
        }
    }
}
