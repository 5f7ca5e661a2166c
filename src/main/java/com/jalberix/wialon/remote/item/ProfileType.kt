/*
 * A plain mutable node whose empty defaults allow building it with no arguments and filling it in
 * later.
 */
package com.jalberix.wialon.remote.item

/**
 * A node of the profile type library (file/type_library); [items] holds its children when the tree
 * is kept.
 */
class ProfileType(
    var key: String = "",
    var name: String = "",
    var comment: String = ""
) {
    var items: List<ProfileType>? = null
}
