package com.jalberix.wialon.presentation.util

import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.showError(message: CharSequence) {
    isErrorEnabled = true
    error = message
}

/** Clears the error and frees the space it took under the field. */
fun TextInputLayout.hideError() {
    error = null
    isErrorEnabled = false
}

fun TextInputLayout.showHelperText(text: CharSequence) {
    isHelperTextEnabled = true
    helperText = text
}

fun TextInputLayout.hideHelperText() {
    helperText = null
    isHelperTextEnabled = false
}
