// Stand-in for the JudoPay Android SDK models (com.judopay.model), a card-payment service: what
// the stand-in's payment screens return, paid or declined (see com.judopay.Judo).
package com.judopay.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class CardToken(
    val endDate: String,
    val lastFour: String,
    val token: String,
    val type: Int,
    val bank: String,
    val category: String,
    val country: String,
    val funding: String,
    val scheme: String
) : Serializable

class Consumer(val consumerToken: String, val yourConsumerReference: String) : Serializable

class Receipt(
    val receiptId: String,
    val amount: String,
    val currency: String,
    val consumer: Consumer,
    val cardDetails: CardToken
) : Parcelable, Serializable {

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Receipt> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as Receipt
            override fun newArray(size: Int) = arrayOfNulls<Receipt>(size)
        }
    }
}
