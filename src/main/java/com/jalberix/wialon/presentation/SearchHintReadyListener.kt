/*
 * Callback that hands a possibly null search hint back to the owner of the search field.
 */
package com.jalberix.wialon.presentation

/**
 * Told when a [FilterableController] has a new search hint, for example once its list loaded.
 */
interface SearchHintReadyListener {

    fun onSearchHintReady(hint: String?)
}
