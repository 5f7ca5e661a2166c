package com.jalberix.wialon.domain.entities

/**
 * One profile field of a unit (brand, model, ...).
 */
data class ProfileField(val id: Int, val name: String?, var value: String?)
