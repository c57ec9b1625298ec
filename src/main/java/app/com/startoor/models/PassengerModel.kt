/*
 * Holds one passenger's identity, contact and address details as eleven non-null strings, passed
 * between screens as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR rebuilds instances, lists of them included, from a Parcel.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Also sent to the server as Gson JSON, so the property names are the JSON keys.
 */
data class PassengerModel(
    var title: String,
    var name: String,
    var surname: String,
    var passport_no: String,
    var passport_ex_date: String,
    var mobile: String,
    var email: String,
    var address1: String,
    var address2: String,
    var postcode: String,
    var city: String
) : Parcelable {

    /**
     * Reads the eleven strings back in the order writeToParcel writes them. The !! holds because
     * every property is non-null, so writeToParcel never writes a null string.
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
        parcel.readString()!!
    )

    /**
     * The Parcel stores no names, only this order, which must match the constructor's reads one
     * for one.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(name)
        parcel.writeString(surname)
        parcel.writeString(passport_no)
        parcel.writeString(passport_ex_date)
        parcel.writeString(mobile)
        parcel.writeString(email)
        parcel.writeString(address1)
        parcel.writeString(address2)
        parcel.writeString(postcode)
        parcel.writeString(city)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PassengerModel> {
        override fun createFromParcel(parcel: Parcel): PassengerModel {
            return PassengerModel(parcel)
        }

        override fun newArray(size: Int): Array<PassengerModel?> {
            return arrayOfNulls(size)
        }
    }
}
