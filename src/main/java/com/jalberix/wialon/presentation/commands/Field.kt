/*
 * Holds one command template field's settings as nullable values, plus the required flag. Only
 * view can change after construction; it stays null until an input is assigned to it.
 */
package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.presentation.commands.builder.views.FieldView

/**
 * A command template field on the command form; [view] is the input built for it.
 */
class Field(
    val label: String?,
    val type: String?,
    val title: String?,
    val defaultValue: String?,
    val validate: String?,
    val min: Double?,
    val max: Double?,
    val maxLength: Int?,
    val required: Boolean,
    val value: String?
) {
    var view: FieldView? = null
}
