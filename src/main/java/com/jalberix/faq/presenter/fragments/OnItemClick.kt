/*
 * Callbacks the help list raises when a row is tapped.
 */
package com.jalberix.faq.presenter.fragments

/**
 * Clicks in the help list: a question (by its id) or the footer row.
 */
interface OnItemClick {
    fun cellClick(i: Int)

    fun footerClick()
}
