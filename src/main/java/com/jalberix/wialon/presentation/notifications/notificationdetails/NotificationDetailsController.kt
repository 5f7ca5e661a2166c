/*
 * Shows a single notification's unit, notification name, message, time and icon, all passed in as
 * strings. The main constructor stores them in args so the Bundle constructor can rebuild the
 * controller with the same values. onCreateView fills the layout once, sets the toolbar to go
 * back, and copies the message to the clipboard on a long press, either of the whole layout or of
 * the message text. The presenter comes from component, and each new view state is a fresh
 * NotificationDetailsState.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.linkifyPhonesAndUrls
import com.jalberix.wialon.presentation.support.views.IconImageView

class NotificationDetailsController(
        private val unitName: String?,
        private val notificationName: String?,
        private val text: String?,
        private val formattedTime: String?,
        private var iconUrl: String?
) : BaseViewStateController<NotificationDetailsContract.ContractView,
        NotificationDetailsContract.Presenter, NotificationDetailsState>() {

    /**
     * These keys must match the ones read by the Bundle constructor below, or the values come back
     * as null after recreation.
     */
    init {
        args.putString("unitName", unitName)
        args.putString("notificationName", notificationName)
        args.putString("text", text)
        args.putString("formattedTime", formattedTime)
        args.putString("iconUrl", iconUrl)
    }

    /**
     * Rebuilds the controller from a saved args bundle; any missing key gives a null field.
     */
    constructor(bundle: Bundle) : this(
            bundle.getString("unitName"),
            bundle.getString("notificationName"),
            bundle.getString("text"),
            bundle.getString("formattedTime"),
            bundle.getString("iconUrl")
    )

    override fun createViewState(): NotificationDetailsState {
        return NotificationDetailsState()
    }

    override fun createPresenter(): NotificationDetailsPresenter {
        return component.notificationDetailsPresenter
    }

    /**
     * A new view state needs no setup.
     */
    override fun onNewViewStateInstance() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_details)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.messageTextView).text = text
        view.findViewById<TextView>(R.id.timeTextView).text = formattedTime
        view.findViewById<TextView>(R.id.notificationTypeTextView).text = notificationName
        view.findViewById<TextView>(R.id.titleTextView).text = unitName
        view.findViewById<IconImageView>(R.id.notificationImageView).setIconUrl(iconUrl)
        view.findViewById<Toolbar>(R.id.toolbar).title = notificationName
        view.findViewById<TextView>(R.id.messageTextView).linkifyPhonesAndUrls()

        // A long press anywhere on the layout copies the message, using an empty string when the
        // text or name is null. Returning true consumes the press.
        view.findViewById<ConstraintLayout>(R.id.constraint).setOnLongClickListener {
            copyToClipBoard(text ?: "", notificationName ?: "")
            true
        }

        // This flag is shared by the two listeners below, so the copy can be put off until the
        // finger lifts.
        var isLongClick = false

        // Returning false leaves the long press unconsumed, so the TextView's own long-press
        // handling still runs; the flag only marks that a long press happened.
        view.findViewById<ConstraintLayout>(R.id.constraint).findViewById<TextView>(R.id.messageTextView).setOnLongClickListener {
            isLongClick = true
            false
        }

        view.findViewById<ConstraintLayout>(R.id.constraint).findViewById<TextView>(R.id.messageTextView).setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // When the finger lifts after a long press, the text is copied and the UP event is
                // consumed, so the TextView does not treat the lift as a click.
                if (event.action == MotionEvent.ACTION_UP && isLongClick) {
                    copyToClipBoard(text ?: "", notificationName ?: "")
                    isLongClick = false
                    return true;
                }

                // Each new touch clears any flag left over from an earlier gesture.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    isLongClick = false;
                }
                // All other events go to the view's normal touch handling, which is also what
                // detects the long press.
                return v.onTouchEvent(event);
            }
        });

        return view
    }
}
