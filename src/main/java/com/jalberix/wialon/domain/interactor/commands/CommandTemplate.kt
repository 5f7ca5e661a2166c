/*
 * Describes a command template; equality and hashing use only type, not fields.
 */
package com.jalberix.wialon.domain.interactor.commands

/**
 * Command template
 */
data class CommandTemplate(
    val type: String
) {
    val fields: MutableList<Field> = mutableListOf()
}
