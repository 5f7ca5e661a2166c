/*
 * Requests images with the sid appended to the URL, but caches them under the bare URL, so a new
 * sid reuses cached entries.
 */
package com.jalberix.wialon.presentation.support

import com.bumptech.glide.load.model.GlideUrl

class GlideUrlWithSid(url: String, sid: String) : GlideUrl("$url?sid=$sid") {
    private val mSourceUrl: String = url
    override fun getCacheKey(): String {
        return mSourceUrl
    }

    override fun toString(): String {
        return super.getCacheKey()
    }
}
