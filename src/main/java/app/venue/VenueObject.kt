/*
 * Immutable venue record that can travel in Android Parcels. writeToParcel flattens the six fields
 * in a fixed order, and CREATOR rebuilds an instance by reading them back in that same order.
 */
package app.venue

import android.os.Parcel
import android.os.Parcelable

// Just a quick DTO for any place that needs to use the result
data class VenueObject(
    val id: String,
    val original_serial: String,
    val name: String,
    val subtitle: String,
    val imageUrl: String?,
    val favorite: Boolean
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(original_serial)
        dest.writeString(name)
        dest.writeString(subtitle)
        dest.writeString(imageUrl)
        dest.writeInt(if (favorite) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VenueObject> = object : Parcelable.Creator<VenueObject> {
            // Reads must mirror the write order exactly. The four non-null strings are asserted
            // with !!, so a parcel missing one throws, and any non-zero int counts as favorite.
            override fun createFromParcel(source: Parcel): VenueObject {
                return VenueObject(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<VenueObject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
