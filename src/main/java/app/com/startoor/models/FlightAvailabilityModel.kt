/*
 * A flight search row with prices, capacities and party size, parcelled between screens. Fifteen
 * strings are read in write order, then the two counts, the passenger list and replyCount. The
 * passenger list is read back into a fresh list with PassengerModel.CREATOR. The defaults for
 * passengerList and replyCount apply only when a model is built in code.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A flight, or a quote request, with the party size it was searched for. passengerList is
 * filled on the details screen, lead passenger first.
 */
data class FlightAvailabilityModel(
    var id: String,
    var from: String,
    var to: String,
    var departureDate: String,
    var arrivalDate: String,
    var departureTime: String,
    var arrivalTime: String,
    var fullCapacity: String,
    var freeCapacity: String,
    var adultPrice: String,
    var childPrice: String,
    var aircraftType: String,
    var vehicleName: String,
    var taxName: String,
    var taxAmount: String,
    var noOfAdult: Int,
    var noOfChild: Int,
    var passengerList: ArrayList<PassengerModel> = arrayListOf(),
    var replyCount: String = ""
) : Parcelable {

    /**
     * readTypedList fills the new list in place, so a list written empty comes back empty, not
     * null. replyCount is read last because it is written last.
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
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        arrayListOf<PassengerModel>().apply { parcel.readTypedList(this, PassengerModel.CREATOR) },
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(from)
        parcel.writeString(to)
        parcel.writeString(departureDate)
        parcel.writeString(arrivalDate)
        parcel.writeString(departureTime)
        parcel.writeString(arrivalTime)
        parcel.writeString(fullCapacity)
        parcel.writeString(freeCapacity)
        parcel.writeString(adultPrice)
        parcel.writeString(childPrice)
        parcel.writeString(aircraftType)
        parcel.writeString(vehicleName)
        parcel.writeString(taxName)
        parcel.writeString(taxAmount)
        // The counts are ints, unlike the string prices, so party sizes need no parsing.
        parcel.writeInt(noOfAdult)
        parcel.writeInt(noOfChild)
        // The typed list writes each passenger through that passenger's own writeToParcel, and
        // PassengerModel.CREATOR reads them back in the constructor.
        parcel.writeTypedList(passengerList)
        parcel.writeString(replyCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FlightAvailabilityModel> {
        override fun createFromParcel(parcel: Parcel): FlightAvailabilityModel {
            return FlightAvailabilityModel(parcel)
        }

        override fun newArray(size: Int): Array<FlightAvailabilityModel?> {
            return arrayOfNulls(size)
        }
    }
}
