/*
 * Both callbacks have empty default bodies, so any MvpView can take this interface without
 * implementing either one.
 */
package com.jalberix.wialon.presentation

import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * View of a screen that the navigator tells when it becomes shown or hidden, and whether it
 * should keep its data updating. Both default to doing nothing.
 */
interface BaseMvpView : MvpView {

    fun update(isActive: Boolean) {}

    fun isVisible(isVisible: Boolean) {}
}
