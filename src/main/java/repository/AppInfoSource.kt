package repository

import android.net.Uri
import com.pritelor.core.model.AppInfoProvider

/**
 * The app's code and the base URL of its API, read from the current app info.
 */
class AppInfoSource(private val appInfoProvider: AppInfoProvider) {
    fun appCode(): String? = appInfoProvider.createAppInfo().appCode

    fun baseUrl(): Uri? = appInfoProvider.createAppInfo().baseUrl
}
