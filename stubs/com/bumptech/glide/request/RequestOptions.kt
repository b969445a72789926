// Stand-in for Glide's RequestOptions: holds the placeholder/fallback/error resources the stand-in
// RequestBuilder shows; skipMemoryCache and the disk cache strategy are kept only (nothing is cached).
package com.bumptech.glide.request

import com.bumptech.glide.load.engine.DiskCacheStrategy

class RequestOptions {
    var placeholderId: Int? = null
    var fallbackId: Int? = null
    var errorId: Int? = null
    var skipMemoryCache = false
    /**
     * Glide's default is AUTOMATIC, which this enum lacks.
     */
    var diskCacheStrategy = DiskCacheStrategy.ALL

    fun placeholder(resId: Int) = apply { placeholderId = resId }
    fun fallback(resId: Int) = apply { fallbackId = resId }
    fun error(resId: Int) = apply { errorId = resId }
    fun skipMemoryCache(skip: Boolean) = apply { skipMemoryCache = skip }
    fun diskCacheStrategy(strategy: DiskCacheStrategy) = apply { diskCacheStrategy = strategy }
}
