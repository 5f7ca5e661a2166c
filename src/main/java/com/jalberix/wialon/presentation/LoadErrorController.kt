/*
 * Shows timed status banners over the layout inflated from controller_no_connection: an error
 * strip that is hidden 3 seconds after it appears, a full-screen alert that is hidden after 2
 * seconds and then runs a callback, and a no-connection strip. The error strip and the full-screen
 * alert each have their own lazily created Handler. Showing a new message clears that handler's
 * pending callbacks, so only the latest hide stays scheduled. Detaching hides the error strip and
 * drops its handler.
 */
package com.jalberix.wialon.presentation

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible

class LoadErrorController: Controller() {

    /**
     * Created on the first showError and reused after that; onDetach sets it back to null, so the
     * next showError creates a new one.
     */
    private var errorHandler: Handler? = null
    /**
     * Schedules the 2-second hide of the full-screen alert and is created on first use.
     */
    private var errorSuccessHandler: Handler? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        return container._inflate(R.layout.controller_no_connection, false)
    }

    /**
     * Clears any pending 3-second hide before the view goes away, so that callback cannot run
     * against a detached view.
     */
    override fun onDetach(view: View) {
        view.findViewById<FrameLayout>(R.id.errorLayout)?.invisible()
        errorHandler?.removeCallbacksAndMessages(null)
        errorHandler = null
        super.onDetach(view)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
    }

    /**
     * show=false is passed to setVisible at once. show=true waits 10 seconds before recolouring
     * and retexting the strip, and then passes !isNetworkAvailable(), so the strip reflects
     * connectivity when the delay ends rather than when the call was made.
     */
    fun showNoConnection(show: Boolean) {
        if(!show) {
            view?.apply {
                setVisible(show, findViewById<FrameLayout>(R.id.noConnectionLayout)!!)
            }
        } else {
            view?.postDelayed({
                view?.apply {
                    view?.findViewById<FrameLayout>(R.id.noConnectionLayout)?.backgroundTintList =
                        ContextCompat.getColorStateList(
                            activity!!.applicationContext,
                            R.color.text_critical
                        )
                    view?.findViewById<TextView>(R.id.noConnectionTextView)?.text =
                        this@LoadErrorController.resources!!.getString(R.string.alert_no_connection)
                    setVisible(
                        !view!!.context.isNetworkAvailable(),
                        findViewById<FrameLayout>(R.id.noConnectionLayout)!!
                    )
                }
            }, 10_000)
        }
    }

    fun showError(error: String, @ColorRes colorId: Int = R.color.text_critical, replace: Boolean = false) {
        // A new message is ignored while the strip is visible unless replace is true. For example,
        // two calls 1 s apart without replace keep the first text, which is hidden 3 s after the
        // first call.
        if(!(view?.findViewById<FrameLayout>(R.id.errorLayout)?.visibility == View.VISIBLE) || replace) {
            view?.findViewById<FrameLayout>(R.id.errorLayout)?.backgroundTintList =
                ContextCompat.getColorStateList(
                    activity!!.applicationContext,
                    colorId
                )
            view?.findViewById<TextView>(R.id.errorTextView)?.text = error
            view?.findViewById<FrameLayout>(R.id.errorLayout)?.visible()
            // Clearing the reused handler's queue restarts the 3-second timer from this call, so
            // an earlier hide cannot cut the new message short.
            if(errorHandler == null) {
                errorHandler = Handler()
            } else {
                errorHandler!!.removeCallbacksAndMessages(null)
            }
            errorHandler!!.postDelayed({
                view?.findViewById<FrameLayout>(R.id.errorLayout)?.invisible()
            }, 3000)
        }
    }

    /**
     * If the alert is already visible, the new text is dropped and onHide runs immediately.
     * Otherwise onHide runs after the alert is hidden 2 seconds later.
     */
    fun showFullScreenAlert(error: String, @ColorRes colorId: Int = R.color.text_critical, onHide: () -> Unit) {
        if(view?.findViewById<FrameLayout>(R.id.errorSuccessLayout)?.visibility == View.VISIBLE) {
            onHide()
        } else {
            view?.findViewById<TextView>(R.id.errorSuccessTextView)?.setBackgroundColor(
                getColor(
                    activity!!.applicationContext, colorId
                )
            )
            view?.findViewById<TextView>(R.id.errorSuccessTextView)?.text = error
            view?.findViewById<FrameLayout>(R.id.errorSuccessLayout)?.visible()
            if(errorSuccessHandler == null) {
                errorSuccessHandler = Handler()
            } else {
                errorSuccessHandler!!.removeCallbacksAndMessages(null)
            }
            errorSuccessHandler!!.postDelayed({
                view?.findViewById<FrameLayout>(R.id.errorSuccessLayout)?.invisible()
                onHide()
            }, 2000)
        }
    }

    /**
     * Unlike onDetach, this keeps the handler instance so the next showError can reuse it.
     */
    fun hideError() {
        view?.findViewById<FrameLayout>(R.id.errorLayout)?.invisible()
        errorHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * activeNetworkInfo is null when there is no default network, which counts as unavailable, as
     * does a network that exists but is not connected.
     */
    private fun Context.isNetworkAvailable(): Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
