package com.jalberix.wialon.data.model

import com.jalberix.wialon.domain.entities.menu.ProfileTypeNameDomain

/**
 * An entry of the server's library of unit profile field types.
 */
data class ProfileTypeLibraryItemData(val key: String, val name: String, val comment: String)

/**
 * Keeps the collection's iteration order; an empty collection gives an empty list.
 */
fun Collection<ProfileTypeLibraryItemData>.toProfileTypeDomain(): List<ProfileTypeNameDomain> =
    map { it.toDomain() }

/**
 * Copies key, name and comment across one to one, with no checks or defaults.
 */
fun ProfileTypeLibraryItemData.toDomain(): ProfileTypeNameDomain =
    ProfileTypeNameDomain(key, name, comment)
