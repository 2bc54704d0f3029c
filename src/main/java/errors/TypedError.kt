/*
 * Throwable tagged with an ErrorType, parceled as that type's enum name and rebuilt from it
 * through CREATOR.
 */
package errors

import android.os.Parcel
import android.os.Parcelable

open class TypedError(val type: ErrorType) : Throwable(), Parcelable {
    // region parcel
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TypedError> = object : Parcelable.Creator<TypedError> {
            // Throws if the stored name is null or matches no ErrorType constant.
            override fun createFromParcel(parcel: Parcel) =
                TypedError(ErrorType.valueOf(parcel.readString()!!))

            override fun newArray(size: Int): Array<TypedError?> = arrayOfNulls(size)
        }
    }
    // endregion
}
