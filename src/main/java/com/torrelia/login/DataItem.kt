/*
 * Carries one listed item (id, title, two description texts and a mutable checked flag) and makes
 * it Parcelable, so it can be passed in an Intent or Bundle.
 */
package com.torrelia.login

import android.os.Parcel
import android.os.Parcelable

data class DataItem(
    val id: Int,
    val title: String,
    val description: String,
    val subDescription: String = "",
    var checked: Boolean = false
) : Parcelable {    

    /**
     * Reads fields in exactly the order writeToParcel writes them: int, three strings, then one
     * byte. A null string read back becomes "", and any non-zero byte means checked.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()

    )

    companion object CREATOR : Parcelable.Creator<DataItem> {
        override fun createFromParcel(parcel: Parcel): DataItem {
            return DataItem(parcel)
        }

        override fun newArray(size: Int): Array<DataItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeInt(id)
            writeString(title)
            writeString(description)
            writeString(subDescription)
            writeByte(if (checked) 1 else 0)
        }

    }
}
