/*
 * Search field inside a card, built from an inflated horizontal row holding an EditText and a
 * clear button. A TextWatcher forwards every text change to the registered OnSearchQueryListener.
 * It also passes the text's emptiness to setVisible for the clear button. Programmatic setText
 * also reaches the watcher, so clear, setText and the clear button all notify the listener as
 * well.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.jalberix.wialon.R
import com.jalberix.wialon.notNull
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible

class SearchView : CardView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // init runs from the three-argument constructor that the others delegate to, so the
        // lateinit views are set before any public method is used.
        init()
    }

    private lateinit var searchEditText: EditText
    private lateinit var clearImageButton: ImageButton

    private var onSearchQueryListener: OnSearchQueryListener? = null

    private fun init() {
        val rootLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }

        rootLayout._inflate(R.layout.view_search_view, true)
        addView(rootLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        searchEditText = rootLayout.findViewById(R.id.searchEditText)
        searchEditText.addTextChangedListener(SearchTextWatcher())

        clearImageButton = rootLayout.findViewById(R.id.clearImageButton)
        clearImageButton.setOnClickListener {
            // Emptying the text also makes the watcher report an empty query to the listener.
            searchEditText.setText("")
            setVisible(false, it)
        }
        // The field starts empty, so the button starts with the same state the watcher gives empty
        // text.
        setVisible(false, clearImageButton)
    }

    fun clear() {
        searchEditText.setText("")
        // Besides emptying the text, this drops the field's focus.
        searchEditText.clearFocus()
        setVisible(false, clearImageButton)
    }

    fun getText(): String = searchEditText.text.toString()

    fun setText(value: String) = searchEditText.setText(value)

    fun setHint(hint: String) {
        searchEditText.hint = hint
    }

    fun setOnSearchQueryListener(listener: OnSearchQueryListener) {
        onSearchQueryListener = listener
    }

    interface OnSearchQueryListener {
        fun onQueryTextChanged(query: String)
    }

    inner class SearchTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Runs after each edit, so deleting the last character toggles the button off and
            // typing the first one toggles it back on.
            setVisible(s.isNotEmpty(), clearImageButton)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Nothing is sent while no listener is set, and the query is the whole current text,
            // not just the changed part.
            onSearchQueryListener.notNull {
                onQueryTextChanged(s.toString())
            }
        }
    }
}
