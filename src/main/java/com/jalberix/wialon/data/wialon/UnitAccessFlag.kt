/*
 * Each value is one distinct bit, so flags OR together; the two largest exceed Int, needing Long.
 */
package com.jalberix.wialon.data.wialon

/**
 * Unit-specific access masks; they combine with [AccessFlag] in a unit's access level.
 */
enum class UnitAccessFlag(val value: Long) {
    VIEW_CONNECTIVITY_SETTINGS(0x100000),
    EXECUTE_COMMANDS(0x1000000),
    VIEW_CMD(0x400000000),
    EDIT_CMD(0x800000000)
}
