/*
 * Sets the screen title, wires the doc link to the parent activity and asks a presenter to load
 * FAQs. The presenter reports back through onFaqListLoaded with a map keyed by Int, which fills
 * the RecyclerView. A footer click logs "Other" and opens the mail flow, while a cell click looks
 * up the clicked id and opens its details.
 */
package com.jalberix.faq.presenter.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.faq.R
import com.jalberix.faq.data.Analytics
import com.jalberix.faq.data.model.Faq

class FaqListFragment : BaseFragment(), FaqListFragmentView {
    private var faqListFragmentPresenter: FaqListFragmentPresenter? = null
    private var faqs: Map<Int, Faq>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (activity != null) {
            activity!!.title = activity?.getString(R.string.faq_title)
        }
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        view.findViewById<TextView>(R.id.tv_doc).setOnClickListener { if (parentActivity != null) parentActivity!!.openHelpUrl() }

        // The presenter gets this view so it can call onFaqListLoaded.
        faqListFragmentPresenter = FaqListFragmentPresenter(this)
        faqListFragmentPresenter!!.loadFaq(activity!!)
        return view
    }

    override fun onFaqListLoaded(faqs: Map<Int, Faq>) {
        this.faqs = faqs

        // Uses view!!, so the callback must arrive after onCreateView has returned the view.
        val faqList = view!!.findViewById<RecyclerView>(R.id.faq_list)
        faqList.setHasFixedSize(true)
        faqList.layoutManager = LinearLayoutManager(faqList.context)
        // Row order follows the map's iteration order.
        faqList.adapter = FaqListAdapter(faqs.entries.map { it.value }, faqList.context, object : OnItemClick {
            override fun footerClick() {
                Analytics.sendFaqQuestion("Other")
                if (parentActivity != null) {
                    parentActivity!!.sendEmail()
                }
            }

            override fun cellClick(i: Int) {
                // The adapter passes a faq id, which is used as the map key here; a missing entry
                // does nothing.
                if (faqs[i] != null) {
                    if (parentActivity != null) {
                        parentActivity!!.showDetail(faqs[i]!!)
                    }
                }
            }
        })
        view!!.findViewById<RecyclerView>(R.id.faq_list).adapter?.notifyDataSetChanged()
    }

}
