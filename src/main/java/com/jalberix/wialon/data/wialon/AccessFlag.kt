/*
 * Lists item access rights as masks, each with its own single bit, so rights combine with OR and
 * are tested with AND; VIEW or EXEC_REPORTS gives 0x201.
 */
package com.jalberix.wialon.data.wialon

enum class AccessFlag(val value: Long) {
    VIEW(0x00000001),
    VIEW_PROPERTIES(0x00000002),
    SET_ACL(0x00000004),
    DELETE_ITEM(0x00000008),
    EDIT_NAME(0x00000010),
    VIEW_CUSTOM_FIELDS(0x00000020),
    EDIT_CUSTOM_FIELDS(0x00000040),
    EDIT_OTHER(0x00000080),
    EDIT_IMEGE(0x00000100),
    EXEC_REPORTS(0x00000200),
    EDIT_SUB_ITEMS(0x00000400),
    MANAGE_LOG(0x00000800),
    VIEW_ADMIN_FIELDS(0x00001000),
    EDIT_ADMIN_FIELDS(0x00002000)
}
