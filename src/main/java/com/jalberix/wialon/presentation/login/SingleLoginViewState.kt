/*
 * Saves one integer state in the Bundle. Once restored, apply calls tryLogin on the view when that
 * state is logging.
 */
package com.jalberix.wialon.presentation.login

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class SingleLoginViewState : RestorableViewState<SingleLoginContract.ContractView> {

    companion object {

        /**
         * The class name is used as a prefix so the key does not collide with other entries in the
         * same Bundle.
         */
        private val KEY_STATE = SingleLoginViewState::class.java.name + "KeyState"

        private const val STATE_DO_NOTHING = 0
        private const val STATE_LOGGING = 1
    }

    private var state = STATE_DO_NOTHING

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, state)
    }

    /**
     * A null Bundle returns null, which means nothing was restored. A Bundle without the key falls
     * back to do-nothing.
     */
    override fun restoreInstanceState(inState: Bundle?): RestorableViewState<SingleLoginContract.ContractView>? {
        if (inState != null) {
            state = inState.getInt(KEY_STATE, STATE_DO_NOTHING)
            return this
        }

        return null
    }

    override fun apply(view: SingleLoginContract.ContractView?, retained: Boolean) {
        if (state == STATE_LOGGING) {
            view?.tryLogin()
        }
    }

    /**
     * The only way into the logging state; nothing in this class resets it.
     */
    fun setStateLogging() {
        state = STATE_LOGGING
    }
}
