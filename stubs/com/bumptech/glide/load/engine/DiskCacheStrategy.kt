// Stand-in for Glide's DiskCacheStrategy: the values the project passes (the stand-in caches nothing).
package com.bumptech.glide.load.engine

/**
 * Only ALL and NONE here.
 */
enum class DiskCacheStrategy { ALL, NONE }
