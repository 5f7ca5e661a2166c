/*
 * Keeps the parsed choices and their check boxes in two lists of equal length, where index i of
 * one matches index i of the other. Both lists are rebuilt whenever new choices arrive, and the
 * default is then applied again.
 */
package com.jalberix.wialon.presentation.commands.builder.views

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout

/**
 * A list of check boxes; sends the values of the checked ones joined with commas.
 */
class MultilistFieldView(context: Context) : FieldView(context) {

    override val inputView = LinearLayout(context).apply { orientation = VERTICAL }
    private var values: List<Value> = emptyList()
    private val checkBoxes = mutableListOf<CheckBox>()

    init {
        addInput(inputView)
    }

    /**
     * Checked choices keep their list order. For example, with choices a, b and c where a and c
     * are checked, this sends "a,c". With none checked it sends "".
     */
    override val value: String
        get() = values.filterIndexed { i, _ -> checkBoxes[i].isChecked }.joinToString(SEPARATOR) { it.value }

    override fun onSetValues(values: String) {
        this.values = FormUtils.getValuesFromJson(values)
        inputView.removeAllViews()
        // Cleared together with the views, so the index pairing with values still holds after a
        // rebuild.
        checkBoxes.clear()
        this.values.forEach { value ->
            val checkBox = CheckBox(context).apply { text = value.name }
            checkBoxes.add(checkBox)
            inputView.addView(checkBox)
        }
        applyDefault(defaultValue)
    }

    override fun applyDefault(value: String) {
        val checked = value.split(SEPARATOR)
        // Every box is set, either checked or unchecked, so a new default fully replaces the old
        // one. For example, "a,c" checks a and c and clears b.
        values.forEachIndexed { i, v -> checkBoxes[i].isChecked = v.value in checked }
    }

    companion object {
        private const val SEPARATOR = ","
    }
}
