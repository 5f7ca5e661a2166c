/*
 * Result handler for loaded settings that ignores the settings and, when the presenter has a view,
 * adds the EXPIRATION badge.
 */
package com.jalberix.wialon.presentation.root

import com.jalberix.wialon.domain.entities.Settings

internal class ExpirationBadgeSettingsCallback(private val presenter: RootPresenter) :
        Function1<Settings, Unit> {

    override fun invoke(p1: Settings) {
        presenter.view?.let { presenter.showBadge(BadgeType.EXPIRATION) }
    }
}
