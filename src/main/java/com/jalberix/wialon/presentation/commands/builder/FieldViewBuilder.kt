/*
 * Fluent builder that configures a FieldView in place and returns that same instance from build.
 * Every step returns this so calls can chain. The label, values and default steps ignore empty or
 * null input and keep whatever the view already holds.
 */
package com.jalberix.wialon.presentation.commands.builder

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.jalberix.wialon.presentation.commands.builder.validation.Validator
import com.jalberix.wialon.presentation.commands.builder.views.FieldView

class FieldViewBuilder(private val fieldView: FieldView) {

    fun addValidator(validator: Validator): FieldViewBuilder {
        fieldView.addValidator(validator)
        return this
    }

    fun addLabel(label: String): FieldViewBuilder {
        if (!TextUtils.isEmpty(label)) fieldView.label = label
        return this
    }

    fun addValues(values: String?): FieldViewBuilder {
        if (values != null) fieldView.onSetValues(values)
        return this
    }

    fun addSingleLine(): FieldViewBuilder {
        val inputView = fieldView.inputView
        // Applies only when the input view is a TextView; other input views silently ignore this
        // call.
        if (inputView is TextView) inputView.setSingleLine()
        return this
    }

    fun addInputType(inputType: Int): FieldViewBuilder {
        val inputView = fieldView.inputView
        // EditText extends TextView, so an edit field accepts both this call and addSingleLine.
        if (inputView is EditText) inputView.inputType = inputType
        return this
    }

    fun addDefault(value: String?): FieldViewBuilder {
        if (value != null) fieldView.defaultValue = value
        return this
    }

    fun build(): FieldView = fieldView
}
