/*
 * An image entry's id and image string, Parcelable so lists of them can travel in parcels.
 */
package app.com.startoor.models

import android.os.Parcel
import android.os.Parcelable

data class ImageModel(var id: String, var image: String) : Parcelable {

    /**
     * Reads two strings in the order writeToParcel writes them; a null read fails the assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Keep this order in step with the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so TourModel can read lists of these with ImageModel.CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ImageModel> {
        override fun createFromParcel(parcel: Parcel): ImageModel {
            return ImageModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
