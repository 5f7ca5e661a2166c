package com.jalberix.faq.presenter.fragments

import com.jalberix.faq.data.model.Faq

/**
 * Screen that shows the help questions.
 */
interface FaqListFragmentView {
    /** The questions, keyed by id, in the order they are shown. */
    fun onFaqListLoaded(faqs: Map<Int, Faq>)
}
