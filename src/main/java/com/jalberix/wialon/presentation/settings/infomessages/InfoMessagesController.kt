/*
 * Shows the user's info messages in a list, newest first, and forwards a tapped row to the
 * presenter. The presenter calls setServerTime and then showMessages. The adapter reads the stored
 * server time each time it binds a row, so the time must arrive before the list does. update
 * reloads the messages when the screen turns active and an activity is present, and onCreateView
 * attaches the long-lived adapter to a new RecyclerView each time the view is built.
 */
package com.jalberix.wialon.presentation.settings.infomessages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UserMessage
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.item_info_message.view.*

class InfoMessagesController() : BaseController<InfoMessagesContract.ContractView, InfoMessagesContract.Presenter>(),
    InfoMessagesContract.ContractView {

    // This is the reference time for each row's "today/yesterday" label. bind dereferences it with
    // !!, so it must be set before any row is bound.
    private var serverTime: ServerTime? = null
    // The adapter is held by the controller, not by the view, so its rows carry over when
    // onCreateView builds a new RecyclerView.
    private val infoMessagesAdapter = InfoMessagesAdapter()

    override fun isVisible(visible: Boolean) {
        super<InfoMessagesContract.ContractView>.isVisible(visible)
    }

    // The presenter calls this just before showMessages, so every later bind sees a non-null time.
    override fun setServerTime(time: ServerTime) {
        serverTime = time
    }

    override fun createPresenter(): InfoMessagesContract.Presenter {
        return component.infoMessagesPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_info_messages, container, false)

        val toolbar = view.findViewById(R.id.toolbar) as Toolbar
        // The toolbar's navigation icon acts as the system back action.
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        val recyclerView: RecyclerView = view.findViewById(R.id.messagesRecyclerView)
        // This tells RecyclerView that changes to the adapter's content never change its own size.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = infoMessagesAdapter
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
    }

    // sortedBy puts null times first, so reversing moves them to the end. For example, times 10,
    // 30, 20 sort to 10, 20, 30 and are shown as 30, 20, 10.
    override fun showMessages(messages: List<UserMessage>) {
        // Newest messages first
        infoMessagesAdapter.setData(messages.sortedBy { it.time }.reversed())
    }

    override fun update(isActive: Boolean) {
        // Nothing happens without an attached activity, and nothing happens when the screen turns
        // inactive.
        activity?:return
        if (isActive) {
            presenter.getUserMessages()
        }
    }


    inner class InfoMessagesAdapter : RecyclerView.Adapter<InfoMessagesAdapter.ViewHolder>() {

        /**
         * These are the rows now shown, replaced all at once by setData.
         */
        var units = emptyList<UserMessage>()

        fun setData(units: List<UserMessage>) {
            this.units = units
            // Every row is redrawn, with no per-item diffing.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_info_message))
        }

        override fun getItemCount() = units.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(units[position])
        }

        inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Holders are recycled, so bind resets this on every bind. The click listener reads it
             * at click time and reports the message currently shown.
             */
            lateinit var item: UserMessage

            init {
                // The listener is set once per holder rather than on every bind.
                view.setOnClickListener { presenter.onUserMessageItemClicked(item) }
            }

            fun bind(item: UserMessage) {
                this.item = item
                view.titleTextView.text = item.head
                // This throws if the message has no time or no server time has been set yet.
                view.timeTextView.text = TimeUtils.formatToYesterdayOrToday(view.context, item.time!!, serverTime!!)
                view.messageTextView.text = item.body

                // A null read flag throws. An unread message gets a blue title and a visible
                // indicator; a read one gets a black title and the indicator is removed.
                if (!item.isRead!!) {
                    view.titleTextView.setTextColor(ContextCompat.getColor(view.context, R.color.icon_blue))
                    view.unreadMessageIndicator.visible()
                } else {
                    view.titleTextView.setTextColor(ContextCompat.getColor(view.context, R.color.black))
                    view.unreadMessageIndicator.gone()
                }
            }
        }
    }
}
