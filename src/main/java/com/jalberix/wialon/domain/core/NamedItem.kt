/*
 * Base for any item that must supply a display name.
 */
package com.jalberix.wialon.domain.core

/**
 * An item that has a display name; lists of these can be filtered and sorted by that name.
 */
abstract class NamedItem {
    abstract val name: String
}
