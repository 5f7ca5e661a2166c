/*
 * A ConstraintLayout row built from view_title_subtitle that shows a title and, optionally, a
 * subtitle, an icon, an arrow and top and bottom dividers. Visibility, texts and the icon are read
 * once from the TitleSubtitleView XML attributes at construction, and the setters change them
 * later. Enabling or disabling the view swaps the title's text style.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible

import kotlinx.android.synthetic.main.view_title_subtitle.view.*

class TitleSubtitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
        : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        _inflate(this, R.layout.view_title_subtitle, true)
        // The default style attribute and the default style resource are both 0, so values come
        // only from attrs and the theme.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TitleSubtitleView, 0, 0)
        try {
            // When an attribute is absent, the top divider, arrow and icon are hidden, and the
            // bottom divider and subtitle are shown.
            setVisible(typedArray.getBoolean(R.styleable.TitleSubtitleView_showTopDivider, false), topDivider)
            setVisible(typedArray.getBoolean(R.styleable.TitleSubtitleView_showBottomDivider, true), bottomDivider)
            setVisible(typedArray.getBoolean(R.styleable.TitleSubtitleView_showArrow, false), arrowImageView)
            setVisible(typedArray.getBoolean(R.styleable.TitleSubtitleView_showSubtitle, true), subtitleTextView)
            setVisible(typedArray.getBoolean(R.styleable.TitleSubtitleView_showIcon, false), iconImageView)

            // getString returns null for a missing attribute, which leaves the text empty.
            titleTextView.text = typedArray.getString(R.styleable.TitleSubtitleView_title)
            subtitleTextView.text = typedArray.getString(R.styleable.TitleSubtitleView_subtitle)
            // If no icon attribute is given, the blank drawable is set.
            iconImageView.setImageResource(typedArray.getResourceId(R.styleable.TitleSubtitleView_icon, R.drawable.blank))
        } finally {
            // The finally block recycles the TypedArray even if a lookup throws.
            typedArray.recycle()
        }
    }

    fun setSubtitle(subtitle: String) {
        subtitleTextView.text = subtitle
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setSubtitleImage(@DrawableRes drawableId: Int) {
        // The drawable is placed on the left side of the subtitle, and passing 0 removes it.
        subtitleTextView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The one-argument setTextAppearance exists only from API 23 (M), so older versions use
        // the overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleTextView.setTextAppearance(getTileTextAppearance(enabled))
        } else {
            titleTextView.setTextAppearance(titleTextView.context, getTileTextAppearance(enabled))
        }
    }

    fun showBottomDivider(isVisible: Boolean) {
        setVisible(isVisible, bottomDivider)
    }

    // Chooses the enabled or disabled title style for setEnabled.
    @StyleRes
    private fun getTileTextAppearance(isEnable: Boolean): Int = if (isEnable) {
        R.style.Subheading1Default
    } else {
        R.style.Subheading1Disabled
    }
}
