/*
 * Shows a closable alert with a text message. When the close button is tapped, it calls the
 * injected setDateOfLocalExpirationAlertShown interactor and pops itself from the router. The
 * message is kept in args so the Bundle constructor can rebuild the controller, and a missing
 * entry becomes an empty string. Injection happens in onCreateView through the hosting
 * MainActivity's component.
 */
package com.jalberix.wialon.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ActivityComponent
import com.jalberix.wialon.domain.interactor.SetDateOfLocalExpirationAlertShown
import com.jalberix.wialon.presentation.support._inflate

import javax.inject.Inject

class LocalExpirationAlertController(val message: String): Controller() {

    constructor(
        args: Bundle
    ) : this(
        args.getString("message") ?: ""
    )

    init {
        // Runs for both constructors, so args always holds the message being displayed.
        args.putString("message", message)
    }

    /**
     * Resolved on first access. It throws IllegalStateException if the controller has no activity
     * and ClassCastException if that activity is not a MainActivity.
     */
    val component: ActivityComponent by lazy {
        checkNotNull(activity) { "Not attached to Activity" }
        (activity as MainActivity).component
    }

    @Inject
    lateinit var setDateOfLocalExpirationAlertShown: SetDateOfLocalExpirationAlertShown

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup,
                              savedViewState: Bundle?): View {

        component.inject(this)
        val view = container._inflate(R.layout.controller_move_out_alert, false)
        view.findViewById<TextView>(R.id.textView).text = message
        view.findViewById<AppCompatButton>(R.id.buttonClose).setOnClickListener {
            // execute gets an empty callback, and the controller is popped straight after without
            // waiting for it.
            setDateOfLocalExpirationAlertShown.execute { }
            router.popController(this)
        }
        return view
    }

    companion object {
        const val TAG = "LocalExpirationAlertController"
    }
}
