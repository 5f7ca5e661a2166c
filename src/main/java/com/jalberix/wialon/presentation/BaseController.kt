/*
 * Shared base for Conductor controllers built on Mosby MVP. It builds the activity component
 * lazily and creates a progress dialog on demand, dropping it once hidden. It hides the keyboard
 * each time the view attaches. Alerts and full-screen navigation are forwarded to the hosting
 * MainActivity. showErrorAlert does nothing when the host is not a MainActivity, while the other
 * MainActivity helpers cast directly and throw on a missing or different host.
 */
package com.jalberix.wialon.presentation

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.di.component.ActivityComponent
import com.jalberix.wialon.presentation.support.views.CustomProgressDialog
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.conductor.MvpController

abstract class BaseController<V : MvpView, P : MvpPresenter<V>> : MvpController<V, P> {

    /**
     * Built on first read, passing this controller to the factory, and then reused for the
     * controller's lifetime.
     */
    val component: ActivityComponent by lazy { baseComponentProvider.createActivityComponent(this) }

    /**
     * Non-null only while a dialog exists. A hide call clears it, so the next show builds a fresh
     * dialog with the root view given then.
     */
    var progressDialog: CustomProgressDialog? = null

    constructor() : super()
    constructor(args: Bundle) : super(args)

    /**
     * Runs on every attach, including re-attach when returning to this controller, so a keyboard
     * left open by the previous screen is closed.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        hideKeyboard()
    }

    /**
     * Throws IllegalStateException when no activity is attached, and fails the cast when the host
     * is not MainActivity.
     */
    fun showFullScreen(controller: Controller, withBackStack: Boolean = true) {
        ((activity ?: throw IllegalStateException("Not attached to Activity")) as MainActivity)
            .showFullScreen(controller, withBackStack)
    }

    fun showErrorAlert(message: String) {
        if (activity is MainActivity) {
            (activity as MainActivity).showError(message)
        }
    }

    fun showMessageAlert(message: String) {
        (activity!! as MainActivity).showMessage(message)
    }

    /**
     * rootView must be non-null whenever no dialog exists yet. For example, showProgress(true,
     * root) creates and shows a dialog, showProgress(true) reuses it, and showProgress(false)
     * hides it and forgets it.
     */
    fun showProgress(isShow: Boolean, rootView: View? = null) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog(activity!! as MainActivity, rootView!!)
        }

        progressDialog?.show(isShow)

        if (!isShow) {
            progressDialog = null
        }
    }

    abstract override fun createPresenter(): P

    fun hideKeyboard() {
        // Posted 50 ms later instead of run now, so the window token is read after the view is in
        // its window. Any failure, including a null activity, is printed and ignored.
        view?.postDelayed({
            try {
                val inputMethodManager = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE)!! as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }, 50)
    }

    /**
     * The block runs synchronously, and only when an activity is attached and reports a connected
     * network. Otherwise it is dropped without notice.
     */
    fun ifNetworkAvailable(function: () -> Unit) {
        activity?.let {
            if (isNetworkAvailable(it)) {
                function()
            }
        }
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Returns an empty string instead of throwing when resources is null.
     */
    fun getString(id: Int): String {
        return resources?.getString(id) ?: ""
    }

}
