/*
 * Plain holder of optional key, name and comment strings, all null by default.
 */
package com.jalberix.wialon.domain.entities.menu

class ProfileTypeNameDomain(val key: String? = null, val name: String? = null, val comment: String? = null)
