package com.jalberix.wialon.presentation.validation

private val FORBIDDEN_NAME_CHARACTERS = charArrayOf('"', '{', '}', '\\')

/**
 * Whether the server accepts [name] as an item name: it may not begin or end with a space and may
 * not hold any of the characters " { } \. The length is checked by the caller.
 */
fun isItemNameValid(name: String): Boolean =
    name == name.trim() && name.none { it in FORBIDDEN_NAME_CHARACTERS }
