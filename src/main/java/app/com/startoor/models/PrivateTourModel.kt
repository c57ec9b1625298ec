/*
 * Carries one private-tour offer from screen to screen as a Parcelable: its pick-up and drop
 * points, hourly rates, and price and tax figures. All 31 properties are strings that default to
 * empty, so PrivateTourModel() is a blank offer that callers fill field by field. writeToParcel
 * and the Parcel constructor walk the properties in declaration order, and CREATOR rebuilds an
 * instance from a Parcel.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A company's offer for a private tour. id is the company id and guide is "1" with a guide.
 * PrivateTourBookConfirm recomputes finalPrice and taxAmount and sets the promo fields.
 */
data class PrivateTourModel(
    var id: String = "",
    var logo: String = "",
    var name: String = "",
    var guide: String = "",
    var carType: String = "",
    var carImage: String = "",
    var seater: String = "",
    var originalPrice: String = "",
    var vehicleId: String = "",
    var pickLoc: String = "",
    var pickLat: String = "",
    var pickLng: String = "",
    var pickDateTime: String = "",
    var dropLoc: String = "",
    var dropLat: String = "",
    var dropLng: String = "",
    var dropDateTime: String = "",
    var pricePerHr: String = "",
    var guidePerHr: String = "",
    var totalHour: String = "",
    var total_price: String = "",
    var finalPrice: String = "",
    var taxCalAmount: String = "",
    var taxName: String = "",
    var taxPer: String = "",
    var tourId: String = "",
    var placesToVisit: String = "",
    var description: String = "",
    var promo: String = "",
    var discounted_price: String = "",
    var taxAmount: String = ""
) : Parcelable {

    /**
     * Reads the 31 strings in declaration order, matching writeToParcel one for one. A new
     * property needs its read and its write at the same position; otherwise every later field,
     * prices included, gets a neighbour's value. The !! holds because writeToParcel never writes
     * null.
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
        parcel.readString()!!
    )

    /**
     * Prices, hours and coordinates travel as the text they hold, so any formatting a screen gave
     * them survives the round trip unchanged.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(logo)
        parcel.writeString(name)
        parcel.writeString(guide)
        parcel.writeString(carType)
        parcel.writeString(carImage)
        parcel.writeString(seater)
        parcel.writeString(originalPrice)
        parcel.writeString(vehicleId)
        parcel.writeString(pickLoc)
        parcel.writeString(pickLat)
        parcel.writeString(pickLng)
        parcel.writeString(pickDateTime)
        parcel.writeString(dropLoc)
        parcel.writeString(dropLat)
        parcel.writeString(dropLng)
        parcel.writeString(dropDateTime)
        parcel.writeString(pricePerHr)
        parcel.writeString(guidePerHr)
        parcel.writeString(totalHour)
        parcel.writeString(total_price)
        parcel.writeString(finalPrice)
        parcel.writeString(taxCalAmount)
        parcel.writeString(taxName)
        parcel.writeString(taxPer)
        parcel.writeString(tourId)
        parcel.writeString(placesToVisit)
        parcel.writeString(description)
        parcel.writeString(promo)
        parcel.writeString(discounted_price)
        parcel.writeString(taxAmount)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Parcel and Intent readers find it as PrivateTourModel.CREATOR. newArray
     * gives an array of nulls for the platform to fill.
     */
    companion object CREATOR : Parcelable.Creator<PrivateTourModel> {
        override fun createFromParcel(parcel: Parcel): PrivateTourModel {
            return PrivateTourModel(parcel)
        }

        override fun newArray(size: Int): Array<PrivateTourModel?> {
            return arrayOfNulls(size)
        }
    }
}
