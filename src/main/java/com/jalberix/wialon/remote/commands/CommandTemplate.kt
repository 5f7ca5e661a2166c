/*
 * Holds a command type name and its editable list of Field properties.
 */
package com.jalberix.wialon.remote.commands

class CommandTemplate(val type: String) {
    var props: MutableList<Field> = ArrayList()
}
