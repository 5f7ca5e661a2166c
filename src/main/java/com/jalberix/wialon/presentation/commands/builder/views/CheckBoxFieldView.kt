/*
 * Wraps a CheckBox whose state maps to fixed strings, so a form always sends one of exactly two
 * values.
 */
package com.jalberix.wialon.presentation.commands.builder.views

import android.content.Context
import android.widget.CheckBox

/**
 * A yes/no input sent as "1" or "0".
 */
class CheckBoxFieldView(context: Context) : FieldView(context) {

    override val inputView = CheckBox(context)

    init {
        addInput(inputView)
    }

    override val value: String
        get() = if (inputView.isChecked) CHECKED else UNCHECKED

    override fun applyDefault(value: String) {
        // Only "1", or "true" in any letter case, checks the box. Any other default, including "",
        // unchecks it.
        inputView.isChecked = value == CHECKED || value.equals("true", true)
    }

    companion object {
        private const val CHECKED = "1"
        private const val UNCHECKED = "0"
    }
}
