package app.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * The identifier of the device: its Android id, or null when the device has none.
 */
object DeviceIdentifier {
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getIdentifier(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
