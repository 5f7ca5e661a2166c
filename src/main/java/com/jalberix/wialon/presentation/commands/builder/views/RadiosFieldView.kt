/*
 * Builds one RadioButton per parsed choice inside a RadioGroup, then maps the checked button back
 * to its choice through its child index.
 */
package com.jalberix.wialon.presentation.commands.builder.views

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

/**
 * Radio buttons with one choice; sends the value of the checked button, or "" if none is checked.
 */
class RadiosFieldView(context: Context) : FieldView(context) {

    override val inputView = RadioGroup(context)
    private var values: List<Value> = emptyList()

    init {
        addInput(inputView)
    }

    override val value: String
        get() {
            // checkedRadioButtonId is View.NO_ID when no button is checked. findViewById returns
            // null for a negative id, so "" is sent.
            val checked = inputView.findViewById<View>(inputView.checkedRadioButtonId) ?: return ""
            return values.getOrNull(inputView.indexOfChild(checked))?.value ?: ""
        }

    override fun onSetValues(values: String) {
        this.values = FormUtils.getValuesFromJson(values)
        inputView.removeAllViews()
        this.values.forEach { value ->
            inputView.addView(RadioButton(context).apply {
                // Each button gets a fresh id because check and checkedRadioButtonId identify
                // buttons by id.
                id = View.generateViewId()
                text = value.name
            })
        }
        applyDefault(defaultValue)
    }

    override fun applyDefault(value: String) {
        val index = values.indexOfFirst { it.value == value }
        // The child index equals the choice index because the group holds only these buttons,
        // added in choice order after the group was cleared.
        if (index >= 0) inputView.check(inputView.getChildAt(index).id)
    }
}
