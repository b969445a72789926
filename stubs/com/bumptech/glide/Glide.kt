// Stand-in for Glide (com.bumptech.glide.Glide, RequestManager, RequestBuilder): loads a file path,
// a "file:///android_asset/..." path or a Drawable into an ImageView, synchronously on the calling
// thread; a null model shows the fallback (else error) colour, a failed load the error colour.
package com.bumptech.glide

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions

object Glide {
    @JvmStatic
    fun with(context: Context) = RequestManager(context)
}

class RequestManager(private val context: Context) {
    fun load(path: String?) = RequestBuilder(context, path)
    fun load(drawable: Drawable?) = RequestBuilder(context, drawable)
}

class RequestBuilder(private val context: Context, private val model: Any?) {
    private var options = RequestOptions()

    fun apply(requestOptions: RequestOptions): RequestBuilder {
        // This replaces earlier options, where Glide merges them.
        options = requestOptions
        return this
    }

    /**
     * No main-thread check here, unlike Glide, which throws off the main thread.
     */
    fun into(imageView: ImageView) {
        if (model == null) {
            show(imageView, options.fallbackId ?: options.errorId ?: options.placeholderId)
            return
        }
        val drawable = try {
            if (model is Drawable) model else decode(model.toString())
        } catch (e: Exception) {
            null
        }
        if (drawable != null) imageView.setImageDrawable(drawable)
        else show(imageView, options.errorId ?: options.placeholderId)
    }

    private fun decode(path: String): Drawable? {
        val assetPrefix = "file:///android_asset/"
        val stream = if (path.startsWith(assetPrefix)) context.assets.open(path.substring(assetPrefix.length))
        else java.io.FileInputStream(path.removePrefix("file://"))
        val bitmap = stream.use { BitmapFactory.decodeStream(it) } ?: return null
        return BitmapDrawable(context.resources, bitmap)
    }

    private fun show(imageView: ImageView, resId: Int?) {
        imageView.setImageDrawable(if (resId == null) null else context.getDrawable(resId))
    }
}
