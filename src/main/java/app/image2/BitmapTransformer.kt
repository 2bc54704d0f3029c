/*
 * Contract for a suspending bitmap transform that also exposes a nullable key.
 */
package app.image2

interface BitmapTransformer {
    suspend fun transform(pool: h2.b_2, bitmap: android.graphics.Bitmap, viewSize: r2.g_2): android.graphics.Bitmap

    fun getKey(): String?
}
