/*
 * Contract between the parent that owns a search field and a child list: the parent pushes queries
 * in and gets hints back, either by asking or through the registered listener.
 */
package com.jalberix.wialon.presentation

/**
 * A list screen that can be filtered from a search field its parent owns, and that gives the hint
 * for that field.
 */
interface FilterableController {

    /**
     * Called with each new query text from the parent's field.
     */
    fun filter(query: String)

    /**
     * The hint for the current list size, or null while there is none to show.
     */
    fun getSearchHint(unitsSize: Int): String?

    fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?)
}
