/*
 * Names the seven input kinds that a command template field can be built as.
 */
package com.jalberix.wialon.presentation.commands.builder

/**
 * Input kinds of a command template field.
 */
enum class FieldType {
    TEXT, TEXTAREA, LIST, FILE, MULTILIST, CHECKBOX, RADIOS
}
