package com.jalberix.wialon.presentation.main.units

import android.content.Context
import android.text.Spanned
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.views.AddressTextView
import com.jalberix.wialon.presentation.support.views.IconImageView

/**
 * One unit row: its icon, name and the address of its last position. The row content sits in a
 * ConstraintLayout with the id unitRootView.
 */
class UnitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val iconView = IconImageView(context)
    private val nameView = TextView(context)
    private val addressView = AddressTextView(context)

    init {
        val padding = dpToPx(8f)
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(nameView)
            addView(addressView)
        }
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(iconView, LinearLayout.LayoutParams(dpToPx(40f), dpToPx(40f)))
            addView(texts, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = padding })
        }
        val root = ConstraintLayout(context).apply {
            id = R.id.unitRootView
            addView(row, ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        addView(root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Shows the unit; the address is resolved from its position, if it has one.
     */
    fun setUnitModel(unit: UnitModel) {
        nameView.text = unit.name
        iconView.setIconUrl(unit.iconUrl)
        unit.position?.let { addressView.setPosition(it.latitude, it.longitude) }
    }

    fun updateAddress(address: Spanned) {
        addressView.updateAddress(address)
    }
}
