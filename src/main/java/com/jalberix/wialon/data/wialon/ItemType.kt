/*
 * Constant names can change freely; the value strings must match the server's class names exactly.
 */
package com.jalberix.wialon.data.wialon

/**
 * Server item classes; [value] is the class name the server uses in requests and responses.
 */
enum class ItemType(val value: String) {
    AVL_UNIT("avl_unit"),
    AVL_UNIT_GROUP("avl_unit_group"),
    AVL_RESOURCE("avl_resource"),
    USER("user")
}
