/*
 * A card row passed between screens as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two must change together.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A saved card (viewType 0) or the "other card" row (viewType 1) of the card lists.
 */
data class CardModel(
    var id: String,
    var number: String,
    var month: String,
    var year: String,
    var cvv: String,
    var viewType: Int,
    var cardType: String = "",
    var cardToken: String
) : Parcelable {

    /**
     * Every string read is asserted non-null, so a parcel whose strings were written null would
     * throw here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(number)
        parcel.writeString(month)
        parcel.writeString(year)
        parcel.writeString(cvv)
        // viewType goes in as an int between strings, so moving it shifts every later read.
        parcel.writeInt(viewType)
        parcel.writeString(cardType)
        parcel.writeString(cardToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<CardModel> {
        override fun createFromParcel(parcel: Parcel): CardModel {
            return CardModel(parcel)
        }

        override fun newArray(size: Int): Array<CardModel?> {
            return arrayOfNulls(size)
        }
    }
}
