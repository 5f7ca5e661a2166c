/*
 * Ordinals follow declaration order, from NOTIFICATIONS at 0 to CMS_MESSAGES at 3.
 */
package com.jalberix.wialon.presentation.root

/**
 * Kinds of badge shown on the navigation menu.
 */
enum class BadgeType {
    NOTIFICATIONS, REPORTS, EXPIRATION, CMS_MESSAGES
}
