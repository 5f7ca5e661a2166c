/*
 * Sends the text exactly as typed, without trimming, so the validators see the same string that is
 * sent. A default replaces whatever text is already there.
 */
package com.jalberix.wialon.presentation.commands.builder.views

import android.content.Context
import android.widget.EditText

/**
 * Free text input.
 */
class EditFieldView(context: Context) : FieldView(context) {

    override val inputView = EditText(context)

    init {
        addInput(inputView)
    }

    override val value: String
        get() = inputView.text.toString()

    override fun applyDefault(value: String) = inputView.setText(value)
}
