/*
 * Parses the bundled question list with Gson into a map keyed by id and posts it to the view
 * through the main looper.
 */
package com.jalberix.faq.presenter.fragments

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.jalberix.faq.data.model.Faq

/**
 * Reads the help questions shipped with the app (assets/faq.json, a JSON array of [Faq]) and hands
 * them to the view.
 */
class FaqListFragmentPresenter(private val view: FaqListFragmentView) {

    /**
     * The list reaches the view on a later turn of the main loop, so a call from onCreateView
     * delivers after the fragment's view exists.
     */
    fun loadFaq(context: Context) {
        val json = context.assets.open(FAQ_FILE).bufferedReader().use { it.readText() }
        // associateBy keeps file order, and with a duplicate id the later entry wins: ids 1, 2, 1
        // yield keys 1 and 2, with key 1 holding the third entry.
        val faqs = Gson().fromJson(json, Array<Faq>::class.java).associateBy { it.id }
        Handler(Looper.getMainLooper()).post { view.onFaqListLoaded(faqs) }
    }

    private companion object {
        const val FAQ_FILE = "faq.json"
    }
}
