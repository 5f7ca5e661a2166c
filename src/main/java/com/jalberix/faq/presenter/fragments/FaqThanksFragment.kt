/*
 * Shows a thank-you screen whose close button finishes the host activity, and hides the soft
 * keyboard once the view exists. The hide is posted 50 ms after onViewCreated, so the window token
 * is read after a short delay rather than during view creation.
 */
package com.jalberix.faq.presenter.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.fragment.app.Fragment
import com.jalberix.faq.R

class FaqThanksFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_thanks, container, false)
        root.findViewById<Button>(R.id.button_close).setOnClickListener {
            activity?.finish()
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideSoftKeyboard()
    }

    private fun hideSoftKeyboard() {
        view?.postDelayed({
            try {
                val inputMethodManager =
                    activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

                // If the fragment has lost its activity by the time the delayed task runs, the
                // null service fails the cast and the catch below logs it instead of crashing.
                inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, 50)
    }
}
