/*
 * isNotBlank treats whitespace-only input such as "  " as empty, so that input fails too.
 */
package com.jalberix.wialon.presentation.commands.builder.validation

/**
 * Fails for an empty or blank value.
 */
class RequiredValidator(override val errorMessage: String) : Validator {
    override fun validate(value: String): Boolean = value.isNotBlank()
}
