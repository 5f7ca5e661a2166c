/*
 * Keeps an integer mode for the screen, which starts as do-nothing. `apply` replays that mode on
 * the view: in do-nothing mode it calls `onRestored`, and in loading mode it does nothing. The
 * setters switch the mode. Nothing is written to the `Bundle`, so restoring relies on this same
 * in-memory instance.
 */
package com.jalberix.wialon.presentation.whatsnew

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class WhatsNewState: RestorableViewState<WhatsNewContract.ContractView>
{
    companion object
    {
        private const val STATE_DO_NOTHING = 0
        private const val STATE_SHOW_LOADING = 1
    }

    private var state: Int = STATE_DO_NOTHING

    override fun saveInstanceState(out: Bundle)
    {

    }

    override fun restoreInstanceState(state: Bundle?): RestorableViewState<WhatsNewContract.ContractView>?
    {
        // A null bundle gives null, so no state is restored. Any bundle returns this instance with
        // its current mode unchanged.
        return if(state == null) null else this
    }

    override fun apply(view: WhatsNewContract.ContractView?, retained: Boolean)
    {
        when (state)
        {
            STATE_DO_NOTHING ->
            {
                // If the view is null, the safe call skips the callback.
                view?.onRestored()
            }

            STATE_SHOW_LOADING ->
            {
            }
        }
    }

    fun setStateLoading()
    {
        state = STATE_SHOW_LOADING
    }

    fun setStateNothing()
    {
        state = STATE_DO_NOTHING
    }
}
