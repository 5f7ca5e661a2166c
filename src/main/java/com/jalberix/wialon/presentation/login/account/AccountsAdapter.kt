/*
 * Holds the account list for the login screen and marks at most one row, by position, as busy.
 * showProgress finds the first account with a matching name and redraws that row, and stopProgress
 * clears the mark and redraws the same row. onBindViewHolder turns the spinner on only for the
 * marked position. Listeners are copied into each holder when it is created, so they must be set
 * before the RecyclerView creates its rows.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate

class AccountsAdapter : RecyclerView.Adapter<AccountViewHolder>() {

    private val accounts = mutableListOf<Account>()
    private var itemClickListener: OnItemClickListener<in Account>? = null
    private var itemRemoveClickListener: AccountViewHolder.OnItemRemoveClickListener? = null
    /**
     * Index into accounts of the row showing progress, or null when no row does.
     */
    private var progressItem: Int? = null

    fun setData(accounts: List<Account>) {
        this.accounts.clear()
        this.accounts.addAll(accounts)
        notifyDataSetChanged()
    }

    fun showProgress(accountName: String)
    {
        try {
            // Takes the index of the first account with exactly this name. With no match, first()
            // throws NoSuchElementException, which is caught and printed, and the earlier mark is
            // left unchanged.
            val progressItem = accounts.withIndex()
                .filter { it.value.name == accountName }.map { it.index }.first()
            this.progressItem = progressItem
            notifyItemChanged(this.progressItem!!)
        } catch (e: NoSuchElementException)
        {
            e.printStackTrace()
        }
    }

    fun stopProgress()
    {
        if(progressItem != null)
        {
            // Copies the position before clearing the field, so the old row can still be redrawn
            // and will bind with its spinner off.
            val pos = progressItem
            progressItem = null
            notifyItemChanged(pos!!)
        }
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener<in Account>?) {
        this.itemClickListener = itemClickListener
    }

    fun setOnItemRemoveClickListener(itemRemoveClickListener: AccountViewHolder.OnItemRemoveClickListener?) {
        this.itemRemoveClickListener = itemRemoveClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        return AccountViewHolder(parent._inflate(R.layout.item_account_login)).apply {
            itemClickListener = this@AccountsAdapter.itemClickListener
            itemRemoveClickListener = this@AccountsAdapter.itemRemoveClickListener
        }
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        holder.bind(accounts[position], position)
        // Every bind sets the spinner state explicitly, because a recycled holder might otherwise
        // keep a spinner from the row it showed before.
        holder.showProgress(progressItem != null && position == progressItem)
    }
}
