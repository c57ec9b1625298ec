/*
 * The driver of a trip, passed between screens as a Parcelable together with its nested transfer
 * and facility list. Fields are read in the order they are written: strings, one float rating,
 * more strings, the nested transfer, the typed facility list, then otp. Either nested value may be
 * null.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The driver of a trip with the trip's transfer and facilities. TripRepo passes the driver id
 * twice (id and driverId) and "" for other.
 */
data class DriverModel(
    var id: String,
    var name: String,
    var image: String,
    var ratings: Float,
    var mobile: String,
    var ac: String,
    var driverId: String,
    var vehicle_type: String,
    var car_type: String,
    var lat: String,
    var lang: String,
    var tripId: String,
    var other: String,
    var transferModel: TransferModel?,
    var facilityList: ArrayList<FacilityModel>?,
    var otp: String
) : Parcelable {

    /**
     * The transfer is read with TransferModel's class loader so its class can be found. The
     * facility list is rebuilt with FacilityModel.CREATOR, which matches writeTypedList on the
     * writing side.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(TransferModel::class.java.classLoader),
        parcel.createTypedArrayList(FacilityModel.CREATOR),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeFloat(ratings)
        parcel.writeString(mobile)
        parcel.writeString(ac)
        parcel.writeString(driverId)
        parcel.writeString(vehicle_type)
        parcel.writeString(car_type)
        parcel.writeString(lat)
        parcel.writeString(lang)
        parcel.writeString(tripId)
        parcel.writeString(other)
        // A null transfer or facility list comes back as null, because readParcelable and
        // createTypedArrayList return null for what was written as null.
        parcel.writeParcelable(transferModel, flags)
        parcel.writeTypedList(facilityList)
        parcel.writeString(otp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DriverModel> {
        override fun createFromParcel(parcel: Parcel): DriverModel {
            return DriverModel(parcel)
        }

        override fun newArray(size: Int): Array<DriverModel?> {
            return arrayOfNulls(size)
        }
    }
}
