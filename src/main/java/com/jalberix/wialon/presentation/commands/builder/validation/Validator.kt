/*
 * Gives FieldView one shared contract, so it can keep any mix of rules in a single list.
 */
package com.jalberix.wialon.presentation.commands.builder.validation

/**
 * A rule for a field value; [errorMessage] is shown when [validate] fails.
 */
interface Validator {
    val errorMessage: String

    fun validate(value: String): Boolean
}
