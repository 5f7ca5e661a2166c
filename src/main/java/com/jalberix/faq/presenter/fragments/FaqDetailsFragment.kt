/*
 * Shows one FAQ question and answer, which getWithParams packs into arguments and onCreateView
 * rebuilds into a Faq. Opening the view reports the question to Analytics. Two buttons act as a
 * like or dislike toggle, and the choice is reported once, in onDestroyView, if the user made one.
 */
package com.jalberix.faq.presenter.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jalberix.faq.R
import com.jalberix.faq.data.Analytics
import com.jalberix.faq.data.model.Faq

class FaqDetailsFragment : BaseFragment() {
    private var faq: Faq? = null
    /**
     * Null until a button is tapped; the last tap decides the rating that is sent.
     */
    private var isLike: Boolean? = null
    /**
     * These keys are instance properties, so getWithParams reads them from the new instance it
     * fills.
     */
    private val ARG_ID = "ARG_ID"
    private val ARG_TEXT_ID = "ARG_TEXT_ID"
    private val ARG_Q = "ARG_Q"
    private val ARG_A = "ARG_A"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_details, container, false)

        val argument = arguments
        if (argument == null) {
            rootView.findViewById<TextView>(R.id.tv_answer).text = ""
            rootView.findViewById<TextView>(R.id.tv_question).text = ""
        } else {

            val textId = argument.getString(ARG_TEXT_ID)
            val q = argument.getString(ARG_Q)
            val a = argument.getString(ARG_A)
            // getInt returns 0 when the key is absent.
            val id = argument.getInt(ARG_ID)
            // A Faq is built only when all three strings are present; otherwise faq keeps its
            // previous value.
            if (textId != null && q != null && a != null) {
                faq = Faq(id, textId, q, a)
            }

            if (faq != null) {
                rootView.findViewById<TextView>(R.id.tv_answer).text = faq!!.a
                rootView.findViewById<TextView>(R.id.tv_question).text = faq!!.q
            }
        }

        rootView.findViewById<Button>(R.id.button_dislike).setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) return@setOnTouchListener true
            if (motionEvent.action != MotionEvent.ACTION_UP) return@setOnTouchListener false
            // Pressed state is set by hand and the other button is cleared, so exactly one button
            // stays highlighted after a tap.
            rootView.findViewById<Button>(R.id.button_dislike).isPressed = true
            rootView.findViewById<Button>(R.id.button_like).isPressed = false
            isLike = false
            true
        }

        rootView.findViewById<Button>(R.id.button_like).setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_DOWN) return@setOnTouchListener true
            if (motionEvent.action != MotionEvent.ACTION_UP) return@setOnTouchListener false
            rootView.findViewById<Button>(R.id.button_like).isPressed = true
            rootView.findViewById<Button>(R.id.button_dislike).isPressed = false
            isLike = true
            true
        }

        // Runs each time the view is created, not once per fragment.
        Analytics.sendFaqQuestion(faq!!.text_id)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sends nothing if the user never tapped a button.
        if (isLike != null && faq != null) {
            Analytics.sendFaqRating(faq!!.text_id, isLike!!)
        }
    }

    companion object {

        fun getWithParams(faq: Faq): FaqDetailsFragment {
            val detailsFragment = FaqDetailsFragment()
            val args = Bundle()
            args.putInt(detailsFragment.ARG_ID, faq.id)
            args.putString(detailsFragment.ARG_TEXT_ID, faq.text_id)
            args.putString(detailsFragment.ARG_Q, faq.q)
            args.putString(detailsFragment.ARG_A, faq.a)
            detailsFragment.arguments = args

            return detailsFragment
        }
    }

}
