/*
 * Holds the selected tab index so it can be written to a Bundle and pushed back to the view after
 * recreation.
 */
package com.jalberix.wialon.presentation.main

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class MainContentState : RestorableViewState<MainContentContract.ContractView>{


    companion object {
        /**
         * Prefixing the key with the class name keeps it distinct from other entries in the shared
         * Bundle.
         */
        private val KEY_TAB = MainContentState::class.java.name + "KeyTab"
    }

    private var tab: Int = 0

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_TAB, tab)
    }

    override fun apply(contractView: MainContentContract.ContractView?, retained: Boolean){
        contractView?.setTab(tab)
    }


    fun setTab(tab: Int) {
        this.tab = tab
    }

    override fun restoreInstanceState(bundle: Bundle?):RestorableViewState<MainContentContract.ContractView>? {
        // A null bundle yields no state at all; a bundle without the key gives tab 0.
        if (bundle == null) return null
        tab = bundle.getInt(KEY_TAB, 0)
        return this
    }

}
