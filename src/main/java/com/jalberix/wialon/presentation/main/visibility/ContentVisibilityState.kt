/*
 * A Mosby restorable view state that holds nothing. Apply and save do no work, and restore returns
 * this same empty instance.
 */
package com.jalberix.wialon.presentation.main.visibility

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class ContentVisibilityState : RestorableViewState<ContentVisibilityContract.ContractView> {
    override fun apply(view: ContentVisibilityContract.ContractView?, retained: Boolean) {}

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(inState: Bundle?) = this
}
