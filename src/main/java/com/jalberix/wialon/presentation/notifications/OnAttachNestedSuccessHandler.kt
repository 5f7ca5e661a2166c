/*
 * On a successful attach result, ignores the value and requests badges from the presenter.
 */
package com.jalberix.wialon.presentation.notifications

internal class OnAttachNestedSuccessHandler(
    private val presenter: NotificationPresenter
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        presenter.getBadges()
    }
}
