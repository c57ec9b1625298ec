/*
 * Holds one tour's details, mostly as strings, along with five lists of nested models, and makes
 * the whole thing Parcelable so Android components can pass it between each other. writeToParcel
 * writes every property in a fixed order. The Parcel constructor reads the values back in exactly
 * that order, and CREATOR lets the platform rebuild instances through that constructor. Adding,
 * removing or reordering a property means changing both sequences together; otherwise later values
 * are read from the wrong positions.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Prices, coordinates and counts are all kept as strings. The default values only help Kotlin
 * callers, because the Parcel path supplies every argument. companyName has no default even though
 * it follows defaulted parameters, so a caller that skips earlier defaults must pass it by name.
 */
data class TourModel(
    var id: String,
    var name: String,
    var description: String,
    var price: String,
    var image: String,
    var rating: String,
    var date: String,
    var toDate: String,
    var start_time: String,
    var end_time: String,
    var type: String,
    var likeUnlike: String,
    var total_price: String,
    var discounted_price: String = "0.0",
    var promo: String = "",
    var address: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var dropaddress: String = "",
    var droplatitude: String = "",
    var droplongitude: String = "",
    var withGuide: String = "",
    var taxPrice: String = "",
    var originalPrice: String = "",
    var taxCalAmount: String = "",
    var taxName: String = "",
    var taxPer: String = "",
    var imageList: ArrayList<ImageModel> = arrayListOf(),
    var maxPerson: String = "",
    var person: String = "",
    var shipName: String = "",
    var landmarks: ArrayList<PairModel> = arrayListOf(),
    var iternityModelList: ArrayList<IternityModel> = arrayListOf(),
    var availList: ArrayList<ModelAvailCal> = arrayListOf(),
    var facilityList: ArrayList<FacilityModel> = arrayListOf(),
    var noOfDays: String = "",
    var skipperCharge: String = "",
    var adultPrice: String = "",
    var childPrice: String = "",
    var companyName: String,
    var entireCruisePrice: String = "",
) : Parcelable {
    /**
     * The read order is 27 strings, imageList, three strings, then landmarks, iternityModelList,
     * availList and facilityList, and finally six strings. That is 41 values in all. Each
     * readString()!! throws if the slot holds a null string. Each list is filled into a fresh
     * ArrayList by readTypedList, using that element type's CREATOR.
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
        arrayListOf<ImageModel>().apply { parcel.readTypedList(this, ImageModel.CREATOR) },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        arrayListOf<PairModel>().apply { parcel.readTypedList(this, PairModel.CREATOR) },
        arrayListOf<IternityModel>().apply { parcel.readTypedList(this, IternityModel.CREATOR) },
        arrayListOf<ModelAvailCal>().apply { parcel.readTypedList(this, ModelAvailCal.CREATOR) },
        arrayListOf<FacilityModel>().apply { parcel.readTypedList(this, FacilityModel.CREATOR) },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    /**
     * The flags argument is ignored. The write sequence must match the constructor's read sequence
     * position for position, including where each list falls among the strings.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(price)
        parcel.writeString(image)
        parcel.writeString(rating)
        parcel.writeString(date)
        parcel.writeString(toDate)
        parcel.writeString(start_time)
        parcel.writeString(end_time)
        parcel.writeString(type)
        parcel.writeString(likeUnlike)
        parcel.writeString(total_price)
        parcel.writeString(discounted_price)
        parcel.writeString(promo)
        parcel.writeString(address)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(dropaddress)
        parcel.writeString(droplatitude)
        parcel.writeString(droplongitude)
        parcel.writeString(withGuide)
        parcel.writeString(taxPrice)
        parcel.writeString(originalPrice)
        parcel.writeString(taxCalAmount)
        parcel.writeString(taxName)
        parcel.writeString(taxPer)
        // Each writeTypedList call must be paired with a readTypedList call at the same position
        // in the constructor, using the matching element CREATOR.
        parcel.writeTypedList(imageList)
        parcel.writeString(maxPerson)
        parcel.writeString(person)
        parcel.writeString(shipName)
        parcel.writeTypedList(landmarks)
        parcel.writeTypedList(iternityModelList)
        parcel.writeTypedList(availList)
        parcel.writeTypedList(facilityList)
        parcel.writeString(noOfDays)
        parcel.writeString(skipperCharge)
        parcel.writeString(adultPrice)
        parcel.writeString(childPrice)
        parcel.writeString(companyName)
        parcel.writeString(entireCruisePrice)
    }

    /**
     * Returns 0, so no special contents are declared for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion object is named CREATOR, the class exposes the static CREATOR field
     * that the platform looks up when unparcelling TourModel instances.
     */
    companion object CREATOR : Parcelable.Creator<TourModel> {
        override fun createFromParcel(parcel: Parcel): TourModel {
            return TourModel(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, ready for the caller to
         * populate.
         */
        override fun newArray(size: Int): Array<TourModel?> {
            return arrayOfNulls(size)
        }
    }
}
