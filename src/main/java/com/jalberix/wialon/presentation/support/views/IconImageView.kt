/*
 * setIconUrl fixes the default to the car icon; setUrlWithDefaultDrawable either clears the view
 * and shows the default, or starts one Glide request built from toGlideUrl, with the default as
 * placeholder and error image.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.GlideUrlWithSid

/**
 * Image view for item icons served by the tracking server. Icon URLs carry the session id
 * ("...?sid=..."); the image is cached under the URL without it, so icons stay cached across
 * sessions.
 */
class IconImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Shows the unit icon at [url], or the default car icon while it loads, when it fails or when
     * there is no URL.
     */
    fun setIconUrl(url: String?) = setUrlWithDefaultDrawable(url, R.drawable.ic_car_default)

    /**
     * Shows the icon at [url], scaled to [dimenPixelSize] square when that is above 0, with
     * [defaultImage] in its place while it loads, when it fails or when there is no URL.
     */
    fun setUrlWithDefaultDrawable(url: String?, defaultImage: Int, dimenPixelSize: Int = 0) {
        // Clearing cancels any load still running into this view, so a late result cannot replace
        // the default, as when a recycled row gets no URL.
        if (url.isNullOrEmpty()) {
            Glide.with(this).clear(this)
            setImageResource(defaultImage)
            return
        }
        var request = Glide.with(this)
            .load(toGlideUrl(url))
            .placeholder(defaultImage)
            .error(defaultImage)
            .fitCenter()
        // With the default 0 no override is set and the size comes from the view.
        if (dimenPixelSize > 0) request = request.override(dimenPixelSize, dimenPixelSize)
        request.into(this)
    }

    private fun toGlideUrl(url: String): GlideUrl {
        // Splits at the first "?sid=" only: "base?sid=abc" gives "base" and "abc"; a session id
        // passed as a later "&sid=" parameter is not split and the plain URL is used.
        val parts = url.split(SID_PARAMETER, limit = 2)
        return if (parts.size == 2) GlideUrlWithSid(parts[0], parts[1]) else GlideUrl(url)
    }

    companion object {
        private const val SID_PARAMETER = "?sid="
    }
}
