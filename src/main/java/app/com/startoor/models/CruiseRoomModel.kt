/*
 * A cruise room's prices and the passenger counts chosen for it, passed between screens as a
 * Parcelable. All twelve fields are strings, read back in the order they are written. Adding or
 * moving a field means editing the parcel constructor and writeToParcel at the same position.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A cabin or room choice. The last five start empty and are filled by DialogAdultChildPassenger.
 */
data class CruiseRoomModel(
    var id: String,
    var companyId: String,
    var longDayCruiseId: String,
    var capacity: String,
    var roomType: String,
    var adultPrice: String,
    var childPrice: String,
    var noOfAdult: String,
    var noOfChild: String,
    var adultTotalPrice: String,
    var childTotalPrice: String,
    var totalPrice: String
) : Parcelable {

    /**
     * Reads twelve strings in the order writeToParcel wrote them, and a null string fails the
     * non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(companyId)
        parcel.writeString(longDayCruiseId)
        parcel.writeString(capacity)
        parcel.writeString(roomType)
        parcel.writeString(adultPrice)
        parcel.writeString(childPrice)
        parcel.writeString(noOfAdult)
        // Counts and totals travel as text, like the prices, so code that does arithmetic on them
        // must parse them first.
        parcel.writeString(noOfChild)
        parcel.writeString(adultTotalPrice)
        parcel.writeString(childTotalPrice)
        parcel.writeString(totalPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CruiseRoomModel> {
        override fun createFromParcel(parcel: Parcel): CruiseRoomModel {
            return CruiseRoomModel(parcel)
        }

        override fun newArray(size: Int): Array<CruiseRoomModel?> {
            return arrayOfNulls(size)
        }
    }
}
