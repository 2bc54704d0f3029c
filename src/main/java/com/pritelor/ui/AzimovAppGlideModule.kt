/*
 * Configures the app's Glide image loader so that URL image requests go through an OkHttp client
 * built by HttpClientBuilder, and turns off manifest module lookup.
 */
package com.pritelor.ui

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.pritelor.core.model.AppInfoProvider
import app.extensions.getProduct
import auth2.HttpClientBuilder
import java.io.InputStream

class AzimovAppGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val okHttpClient = HttpClientBuilder.Builder()
            .withDefaults()
            .withAppInfo(getProduct().getAppComponent(AppInfoProvider::class.java))
            .build()

        // Replacing the GlideUrl-to-InputStream loader sends remote image fetches through
        // okHttpClient, which is configured with the AppInfoProvider component.
        glide.registry.replace(GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(okHttpClient))
    }

    /**
     * Returning false makes Glide skip scanning the manifest for module entries.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

}
