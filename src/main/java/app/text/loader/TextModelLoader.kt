/*
 * Glide model loader that turns a TextModel into URLs for the requested width. The main URL comes
 * from text(width) and the alternate URLs from lines(width). It accepts every TextModel.
 */
package app.text.loader

import app.text.model.TextModel
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

open class TextModelLoader(
    concreteLoader: ModelLoader<GlideUrl, InputStream>
) : BaseGlideUrlLoader<TextModel>(concreteLoader) {

    override fun getAlternateUrls(
        model: TextModel?,
        width: Int,
        height: Int,
        options: Options?
    ): List<String> {
        // A null model yields no alternate URLs.
        return model?.lines(width) ?: mutableListOf()
    }

    override fun getUrl(
        model: TextModel?,
        width: Int,
        height: Int,
        options: Options?
    ): String = model?.text(width) ?: ""

    override fun handles(model: TextModel): Boolean = true
}
