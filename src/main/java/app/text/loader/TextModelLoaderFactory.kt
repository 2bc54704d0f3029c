/*
 * Lets Glide load TextModel by wrapping whichever loader Glide has registered for GlideUrl to
 * InputStream in a TextModelLoader.
 */
package app.text.loader

import app.text.model.TextModel
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.io.InputStream

class TextModelLoaderFactory : ModelLoaderFactory<TextModel, InputStream> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<TextModel, InputStream> {
        // The lookup goes through Glide's multi-factory, so the URL fetching itself is done by the
        // registered GlideUrl loader.
        val loader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
        return TextModelLoader(loader)
    }

    /**
     * The factory holds no resources, so there is nothing to release.
     */
    override fun teardown() { }
}
