/*
 * Parses the choices from JSON, shows their names in a Spinner and maps the selected position back
 * to that choice's value.
 */
package com.jalberix.wialon.presentation.commands.builder.views

import android.R
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * A drop-down with one choice; sends the value of the selected choice.
 */
class ListFieldView(context: Context) : FieldView(context) {

    override val inputView = Spinner(context)
    private var values: List<Value> = emptyList()

    init {
        addInput(inputView)
    }

    /**
     * A position with no matching choice, such as the spinner's -1 when it is empty, gives "".
     */
    override val value: String
        get() = values.getOrNull(inputView.selectedItemPosition)?.value ?: ""

    override fun onSetValues(values: String) {
        this.values = FormUtils.getValuesFromJson(values)
        inputView.adapter = ArrayAdapter(context, R.layout.simple_spinner_dropdown_item, this.values.map { it.name })
        // Applied again here because a default set before the choices arrived matched nothing at
        // the time.
        applyDefault(defaultValue)
    }

    override fun applyDefault(value: String) {
        val index = values.indexOfFirst { it.value == value }
        // A default that matches no choice leaves the current selection as it is.
        if (index >= 0) inputView.setSelection(index)
    }
}
