/*
 * Collects one string per field view and joins them with "|" in field order once every view has
 * reported. The caller passes a listener to prepareValues; each view answers through the inner
 * listener, which counts the answers. When the count reaches the number of fields, it merges the
 * results, and any failure is forwarded to the caller at once.
 */
package com.jalberix.wialon.presentation.commands

import android.view.View
import com.jalberix.wialon.presentation.commands.builder.views.FieldView

class Form(val fields: ArrayList<Field>) {

    private var preparedValueCounter = 0

    private val results: MutableMap<Int, String> = hashMapOf()
    private var resultListener: OnResultListener? = null

    /**
     * A field with no view counts as invalid, and all stops at the first field that fails, so
     * later validators are not run.
     */
    fun validate(): Boolean = fields.all { field -> field.view?.validate() ?: false }

    fun prepareValues(resultListener: OnResultListener) {
        this.resultListener = resultListener
        val valuePreparedListener = PreparedValuesListener()
        fields.forEach { field -> field.view?.prepareValue(valuePreparedListener) }
    }

    fun onStart() = fields.forEach { field -> field.view?.onStart() }

    private fun mergeResults(): String = buildString {
        for (i in 0 until fields.size) {
            // Results are keyed by the view's hashCode, and a missing entry appends the text null.
            // For example, for values a and b the merged string is a|b.
            append(results.get(fields[i].view?.hashCode() ?: 0))
            if (i < fields.size - 1) append("|")
        }
    }

    private inner class PreparedValuesListener : FieldView.OnValuePreparedListener {
        override fun onValuePrepared(value: String, view: View) {
            results.put(view.hashCode(), value)
            // With three fields, the third callback raises the counter to 3 and triggers the
            // merge. The counter is reset before notifying, so the form can be prepared again.
            if (++preparedValueCounter == fields.size) {
                val result = mergeResults()
                preparedValueCounter = 0
                resultListener!!.onResult(result)
            }
        }

        override fun onFailure(value: String, view: View) {
            preparedValueCounter = 0
            resultListener!!.onError(value, view)
        }
    }

    interface OnResultListener {
        fun onResult(result: String)

        fun onError(result: String, failedView: View)
    }
}
