/*
 * Parses the value as a Double and checks it against an inclusive range.
 */
package com.jalberix.wialon.presentation.commands.builder.validation

/**
 * Fails for a value that is not a number within [min]..[max]; an empty value passes, so that
 * [RequiredValidator] decides about it.
 */
class MinMaxNumberValidator(
    private val min: Double,
    private val max: Double,
    override val errorMessage: String
) : Validator {
    override fun validate(value: String): Boolean {
        if (value.isEmpty()) return true
        // Text that does not parse as a Double fails. For example, with 0..10, "10" passes, while
        // "10.5" and "12a" both fail.
        val number = value.toDoubleOrNull() ?: return false
        return number in min..max
    }
}
