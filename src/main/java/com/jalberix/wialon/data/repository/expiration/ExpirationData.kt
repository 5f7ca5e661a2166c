package com.jalberix.wialon.data.repository.expiration

/**
 * The account's expiration state from the server's account data: [daysLeft] until it expires,
 * [alertDays] before expiry from which the user is warned, [checkTime] when it was read (seconds;
 * 0 if never); the flags tell whether to show the warning message and the version-change notice.
 */
data class ExpirationData(
    val daysLeft: Int,
    val alertDays: Int,
    val checkTime: Long,
    val showNotificationForVersionChange: Boolean,
    val showMessage: Boolean
)
