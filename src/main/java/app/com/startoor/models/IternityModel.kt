/*
 * The Parcelable form of one itinerary stop. Six strings are written and read back in the same
 * order, so any added field must be written and read at the same position.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One itinerary stop of a long-hold cruise.
 */
data class IternityModel(
    var id: String,
    var day: String,
    var location: String,
    var starttime: String,
    var endtime: String,
    var type: String
) : Parcelable {

    /**
     * Each read asserts non-null. The day and times stay as plain text, and nothing here parses
     * them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * The order of these writes defines the parcel layout that the constructor above reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(day)
        parcel.writeString(location)
        parcel.writeString(starttime)
        parcel.writeString(endtime)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so TourModel can read lists of these with IternityModel.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<IternityModel> {
        override fun createFromParcel(parcel: Parcel): IternityModel {
            return IternityModel(parcel)
        }

        override fun newArray(size: Int): Array<IternityModel?> {
            return arrayOfNulls(size)
        }
    }
}
