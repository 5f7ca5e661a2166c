/*
 * Wires Mosby's view-state support into the Conductor base controller. It returns
 * MvpViewStateConductorLifecycleListener as the lifecycle listener and keeps the view state and
 * the restoring flag, which that listener reads and writes through the delegate callback methods.
 * Subclasses supply createViewState, and onViewStateInstanceRestored is left empty. It also adds a
 * clipboard helper that confirms the copy through MainActivity.
 */
package com.jalberix.wialon.presentation

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.hannesdorfmann.mosby3.conductor.viewstate.delegate.MvpViewStateConductorDelegateCallback
import com.hannesdorfmann.mosby3.conductor.viewstate.delegate.MvpViewStateConductorLifecycleListener
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

abstract class BaseViewStateController<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> :
        BaseController<V, P>, MvpViewStateConductorDelegateCallback<V, P, VS> {
    constructor(): super()

    constructor(args: Bundle): super(args)

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}

    /**
     * Replaces the plain MVP listener with the view-state listener, which is what drives the
     * getters and setters below.
     */
    override fun getMosbyLifecycleListener(): Controller.LifecycleListener {
        return MvpViewStateConductorLifecycleListener(this)
    }

    override fun isRestoringViewState(): Boolean {
        return restoringViewState
    }

    override fun setRestoringViewState(restoringViewState: Boolean) {
        this.restoringViewState = restoringViewState
    }

    override fun setViewState(viewState: VS) {
        this.viewState = viewState
    }

    override fun getViewState(): VS? {
        return this.viewState
    }

    abstract override fun createViewState(): VS

    private var restoringViewState: Boolean = false
    /**
     * Null until the listener calls setViewState.
     */
    private var viewState: VS? = null

    /**
     * notificationName becomes the clip label and text becomes its content. A missing clipboard
     * service skips the copy, but the confirmation message still shows. A detached controller
     * throws at the MainActivity cast.
     */
    fun copyToClipBoard(text: String, notificationName: String) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText(notificationName, text)
        clipboard?.setPrimaryClip(clip)
        (activity!! as MainActivity).showMessage("${activity?.getString(R.string.copied)}")
    }
}
