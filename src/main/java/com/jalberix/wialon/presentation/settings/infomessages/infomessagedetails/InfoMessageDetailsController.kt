/*
 * Shows one info message's title, text and time on a screen with a back-arrow toolbar. The message
 * fields come either from the three-argument constructor, which also copies them into args, or
 * from the Bundle constructor, which rebuilds them from those same keys. Attaching the view makes
 * the presenter fetch the server time. The presenter must call setServerTime before showMessage,
 * because the time line is formatted against that server time as yesterday or today.
 */
package com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support.TimeUtils
import kotlinx.android.synthetic.main.controller_info_message_details.view.*

class InfoMessageDetailsController : BaseController<InfoMessageDetailsContract.ContractView,
        InfoMessageDetailsContract.Presenter>,
        InfoMessageDetailsContract.ContractView {
    // The super<...> call picks the ContractView implementation of isVisible explicitly.
    override fun isVisible(visible: Boolean) {
        super<InfoMessageDetailsContract.ContractView>.isVisible(visible)
    }

    private var title: String
    private var message: String
    private var time: Long
    private var serverTime: ServerTime? = null

    companion object {
        const val KEY_MESSAGE_TITLE = "MessageTitle"
        const val KEY_MESSAGE = "Message"
        const val KEY_TIME = "Time"
    }

    // This is the restore path. Both strings are required, so a Bundle missing either key throws
    // at the !! check, while a missing time reads as 0.
    constructor(args: Bundle) : super(args)  {
        title = args.getString(KEY_MESSAGE_TITLE)!!
        message = args.getString(KEY_MESSAGE)!!
        time = args.getLong(KEY_TIME)
    }

    constructor(title: String, message: String, time: Long) {
        this.title = title
        this.message = message
        this.time = time

        // Writing the same keys lets the Bundle constructor recreate this screen with identical
        // values.
        args.putString(KEY_MESSAGE_TITLE, title)
        args.putString(KEY_MESSAGE, message)
        args.putLong(KEY_TIME, time)
    }

    override fun createPresenter(): InfoMessageDetailsContract.Presenter {
        return component.infoMessageDetailsPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_info_message_details, container, false)
        view.toolbar.setNavigationOnClickListener{activity?.onBackPressed()}
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.onAttach()
    }

    override fun showMessage() {
        view?.let{
            it.toolbar.title = title
            it.titleTextView.text = title
            // serverTime!! throws if setServerTime has not run before this call.
            it.timeTextView.text = TimeUtils.formatToYesterdayOrToday(it.context, time, serverTime!!)
            it.messageTextView.text = message
        }
    }

    override fun setServerTime(time: ServerTime) {
        serverTime = time
    }

    override fun update(isActive: Boolean) {
        activity
    }
}
