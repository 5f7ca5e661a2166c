/*
 * Shows one stored android Account as a list row, with a username line and, when it differs from
 * the username, a server line beneath it. The row's remove button and a progress spinner take
 * turns being visible. The click listeners are attached once in init but read the listener fields
 * and the bound account only when a click happens, so the listeners may be assigned after
 * construction and each click reports the account bound most recently. bind must run before any
 * click, because account is lateinit.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.extensions.LayoutContainer

class AccountViewHolder(override val containerView: View) :
    RecyclerView.ViewHolder(containerView),
    Bindable<Account>,
    LayoutContainer {

    var itemClickListener: OnItemClickListener<in Account>? = null
    var itemRemoveClickListener: OnItemRemoveClickListener? = null
    private lateinit var account: Account

    override fun bind(account: Account, position: Int) {
        this.account = account
        // Account name is stored as "user\server"
        val username = account.name.substringBefore("\\")
        val serverUrl = account.name.substringAfter("\\")
        containerView.findViewById<TextView>(R.id.usernameTextView).text = username
        if (serverUrl == username)
            gone(containerView.findViewById<TextView>(R.id.serverUrlTextView))
        else {
            containerView.findViewById<TextView>(R.id.serverUrlTextView).text = serverUrl
            visible(containerView.findViewById<TextView>(R.id.serverUrlTextView))
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space in the layout, so the row does not change
     * size when the button and spinner swap.
     */
    fun showProgress(isShow: Boolean) {
        if(isShow) {
            containerView.findViewById<ImageButton>(R.id.removeButton).visibility = View.INVISIBLE
            containerView.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        } else {
            containerView.findViewById<ImageButton>(R.id.removeButton).visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
        }
    }

    init {
        // Starts with the remove button showing and the spinner hidden, until the adapter sets the
        // real state in onBindViewHolder.
        showProgress(false)
        containerView.findViewById<ImageButton>(R.id.removeButton).setOnClickListener { v ->
            itemRemoveClickListener?.onItemRemoveClick(account, v, adapterPosition)
        }
        containerView.setOnClickListener { v ->
            itemClickListener?.onItemClick(account, v, adapterPosition)
        }
    }

    /**
     * Reports the bound account, the clicked view and the holder's adapter position when the
     * remove button is tapped.
     */
    interface OnItemRemoveClickListener {
        fun onItemRemoveClick(item: Account, v: View, position: Int)
    }
}
