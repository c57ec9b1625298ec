/*
 * A facility's id, name and image, made Parcelable so it can travel inside parcelled lists.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

data class FacilityModel(var id: String, var name: String, var image: String) : Parcelable {

    /**
     * Reads the three strings in write order; any null read fails the assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Changing this order means changing the parcel constructor the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so TourModel can read lists of these with FacilityModel.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<FacilityModel> {
        override fun createFromParcel(parcel: Parcel): FacilityModel {
            return FacilityModel(parcel)
        }

        override fun newArray(size: Int): Array<FacilityModel?> {
            return arrayOfNulls(size)
        }
    }
}
