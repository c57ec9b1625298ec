package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Equality and hashCode include selected, so toggling it changes whether two pairs compare equal.
 */
data class PairModel(var id: String, var name: String, var selected: Boolean = false) : Parcelable {

    /**
     * selected travels as an Int, 1 for true; any other value reads back as false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() == 1
    )

    /**
     * toString returns only name, so spinners and list rows that call toString show the label.
     */
    override fun toString(): String {
        return name
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so TourModel can read lists of these with PairModel.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PairModel> {
        override fun createFromParcel(parcel: Parcel): PairModel {
            return PairModel(parcel)
        }

        override fun newArray(size: Int): Array<PairModel?> {
            return arrayOfNulls(size)
        }
    }
}
