/*
 * Shows a row of six colour buttons, keeps one chosen colour and reports it. A click or a
 * selectColor call first clears the selected state of every child, then stores the colour in
 * currentColor and marks the matching button. Assigning currentColor is what notifies
 * onColorChangedListener, so the listener must be set before the first choice or it will not hear
 * it.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getColor

class ColorSelectorView : ConstraintLayout {

	var currentColor: Int? = null
	set(value) {
		field = value
		// Null is stored but never reported. Every non-null assignment is reported, even a repeat,
		// with alpha masked the same way as in the circle preview, so 0xFFE53935 becomes
		// 0x80E53935.
		field?.let {
			onColorChangedListener?.colorChanged(it and 0x80ffffff.toInt())
		}
	}

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	/**
	 * Both shorter constructors chain here, so init runs once however the view is built.
	 */
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		init(context, attrs)
	}

	private fun init(context: Context, attrs: AttributeSet? = null) {
		layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		_inflate(R.layout.view_color_selector, true)
		findViewById<Button>(R.id.blueButton).setOnClickListener { onButtonClick(it) }
		findViewById<Button>(R.id.purpleButton).setOnClickListener { onButtonClick(it) }
		findViewById<Button>(R.id.redButton).setOnClickListener { onButtonClick(it) }
		findViewById<Button>(R.id.greenButton).setOnClickListener { onButtonClick(it) }
		findViewById<Button>(R.id.brownButton).setOnClickListener { onButtonClick(it) }
		findViewById<Button>(R.id.orangeButton).setOnClickListener { onButtonClick(it) }
	}

	private fun onButtonClick(it: View?) {
		unSelectAll()
		// A view whose id matches no branch leaves currentColor unchanged, but it is still marked
		// selected below.
		when (it?.id) {
			R.id.blueButton -> currentColor = getColor(context, R.color.color_selector_blue)
			R.id.purpleButton -> currentColor = getColor(context, R.color.color_selector_purple)
			R.id.redButton -> currentColor = getColor(context, R.color.color_selector_red)
			R.id.greenButton -> currentColor = getColor(context, R.color.color_selector_green)
			R.id.brownButton -> currentColor = getColor(context, R.color.color_selector_brown)
			R.id.orangeButton -> currentColor = getColor(context, R.color.color_selector_orange)
		}
		it?.isSelected = true
	}

	var onColorChangedListener: OnColorChangedListener? = null

	private fun unSelectAll() {
		// This only touches direct children of this layout: the colour buttons.
		for (i in 0 until childCount) {
			getChildAt(i).isSelected = false
		}
	}

	fun selectColor(color: Int?) {
		unSelectAll()
		// Branches compare by value in order, so if two colour resources resolve to the same int,
		// the first branch wins.
		when (color) {
			getColor(context, R.color.color_selector_blue) -> {
				currentColor = getColor(context, R.color.color_selector_blue)
				findViewById<Button>(R.id.blueButton).isSelected = true
			}
			getColor(context, R.color.color_selector_purple) -> {
				currentColor = getColor(context, R.color.color_selector_purple)
				findViewById<Button>(R.id.purpleButton).isSelected = true
			}
			getColor(context, R.color.color_selector_red) -> {
				currentColor = getColor(context, R.color.color_selector_red)
				findViewById<Button>(R.id.redButton).isSelected = true
			}
			getColor(context, R.color.color_selector_green) -> {
				currentColor = getColor(context, R.color.color_selector_green)
				findViewById<Button>(R.id.greenButton).isSelected = true
			}
			getColor(context, R.color.color_selector_brown) -> {
				currentColor = getColor(context, R.color.color_selector_brown)
				findViewById<Button>(R.id.brownButton).isSelected = true
			}
			getColor(context, R.color.color_selector_orange) -> {
				currentColor = getColor(context, R.color.color_selector_orange)
				findViewById<Button>(R.id.orangeButton).isSelected = true
			}
			else -> {
				// A colour outside the palette, or null, is kept as given, and no button is
				// selected.
				currentColor = color
			}
		}
	}
}
