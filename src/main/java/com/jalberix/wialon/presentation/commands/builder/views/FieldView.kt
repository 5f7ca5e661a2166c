/*
 * Lays out a label, a subclass-supplied input and a hidden red error line in a vertical
 * LinearLayout, and checks the input against a list of validators. Each subclass adds its input in
 * its own init, reports its value and applies defaults. The list kinds also receive their choices
 * through onSetValues. validate shows the message of the first failing rule. prepareValue hands
 * the value to a listener together with the view.
 */
package com.jalberix.wialon.presentation.commands.builder.views

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalberix.wialon.presentation.commands.builder.validation.Validator

/**
 * One input of the command form: a label, the input view and an error line below it. Subclasses
 * add [inputView] and give the current [value].
 */
abstract class FieldView(context: Context) : LinearLayout(context) {

    private val labelView = TextView(context)
    private val errorView = TextView(context).apply {
        setTextColor(Color.RED)
        visibility = View.GONE
    }
    private val validators = mutableListOf<Validator>()

    /**
     * The label becomes child 0 and the error line child 1 before any input exists. addInput
     * relies on this order to place the input at index 1, between them.
     */
    init {
        orientation = VERTICAL
        addView(labelView)
        addView(errorView)
    }

    var label: String
        get() = labelView.text.toString()
        set(value) {
            labelView.text = value
        }

    /**
     * The value the input starts with; list inputs apply it once their values are set.
     */
    var defaultValue: String = ""
        set(value) {
            // The backing field is stored before applyDefault runs. The list kinds read it again
            // in onSetValues, so a default set before their choices arrive is not lost.
            field = value
            applyDefault(value)
        }

    abstract val inputView: View

    /**
     * The value to send for this field.
     */
    protected abstract val value: String

    /**
     * Adds the input between the label and the error line.
     */
    protected fun addInput(view: View) = addView(view, 1)

    protected abstract fun applyDefault(value: String)

    /**
     * Takes the field's choices, a JSON array of {"n": name, "v": value}; inputs without choices
     * ignore them.
     */
    open fun onSetValues(values: String) {}

    open fun onStart() {}

    fun addValidator(validator: Validator) {
        validators.add(validator)
    }

    /**
     * Runs the validators in order and shows the message of the first one that fails.
     */
    fun validate(): Boolean {
        // The value is read once, so every validator sees the same string.
        val current = value
        val failed = validators.firstOrNull { !it.validate(current) }
        // When all rules pass, failed is null, which clears any earlier message.
        errorView.text = failed?.errorMessage
        errorView.visibility = if (failed == null) View.GONE else View.VISIBLE
        return failed == null
    }

    /**
     * By default the value is reported synchronously, with this field as the view.
     */
    open fun prepareValue(listener: OnValuePreparedListener) {
        listener.onValuePrepared(value, this)
    }

    interface OnValuePreparedListener {
        fun onValuePrepared(value: String, view: View)

        fun onFailure(value: String, view: View)
    }
}
