/*
 * Compares String.length with the limit. A value of exactly maxLength characters passes, and an
 * empty value always passes.
 */
package com.jalberix.wialon.presentation.commands.builder.validation

/**
 * Fails for a value longer than [maxLength] characters.
 */
class MaxLengthValidator(private val maxLength: Int, override val errorMessage: String) : Validator {
    override fun validate(value: String): Boolean = value.length <= maxLength
}
