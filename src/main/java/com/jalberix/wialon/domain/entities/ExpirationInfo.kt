package com.jalberix.wialon.domain.entities

/**
 * Days until the account expires and whether to warn with a badge or a popup.
 */
data class ExpirationInfo(
    val daysLeft: Int,
    val shouldShowAlert: Boolean,
    val shouldShowPopupAlert: Boolean
)
