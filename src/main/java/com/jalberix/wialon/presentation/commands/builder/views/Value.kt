package com.jalberix.wialon.presentation.commands.builder.views

/**
 * One choice of a list field: the [name] shown and the [value] sent.
 */
data class Value(val name: String, val value: String)
