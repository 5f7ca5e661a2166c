/*
 * Shows a searchable list of report templates, marks the one matching the current selection, and
 * hands a tapped template back to the controller that opened this screen. The presenter is asked
 * for templates whenever the view state is new or restored. Its answer arrives through
 * onTemplatesLoaded, showNoTemplates or failure, which fill the inner adapter or show the
 * empty-list text. Search text is fed to the adapter's filter, and each published filter result
 * scrolls the list back to the top. A tap stores the template, notifies the target controller as
 * TemplatesListener and pops this controller from the router.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.reports.TemplatesContract.ContractView
import com.jalberix.wialon.presentation.reports.TemplatesContract.Presenter
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.views.SearchView

/**
 * T must be both a Controller and a TemplatesListener, so the listener passed in can become the
 * target controller that later receives the chosen template.
 */
class TemplatesController<T : Controller> : BaseViewStateController<ContractView, Presenter, TemplatesState>,
        ContractView
        where T: TemplatesController.TemplatesListener {

    private val templatesAdapter = TemplatesAdapter()
    // Compared field by field in ViewHolder.bind to decide which row shows the check mark;
    // replaced whenever a row is tapped.
    private var selectedTemplate: TemplateModel? = null
    private var selectedItem: ItemModel? = null

    interface TemplatesListener {
        fun templateChanged(currentTemplate: TemplateModel)
    }

    // The selection is kept in fields and also in args, so the Bundle constructor can rebuild it.
    // The listener becomes the target controller, which templateChanged later casts to
    // TemplatesListener.
    constructor(selectedTemplate: TemplateModel?, selectedItem: ItemModel?, listener: T) {
        this.selectedTemplate = selectedTemplate
        this.selectedItem = selectedItem

        args.putParcelable("selectedTemplate", selectedTemplate)
        args.putParcelable("selectedItem", selectedItem)
        targetController = listener
    }

    // Used when the controller is recreated from its args; only selectedTemplate is read back
    // here.
    constructor(args: Bundle) : super(args) {
        selectedTemplate = args.getParcelable("selectedTemplate")
    }

    override fun failure() {
        view?.findViewById<TextView>(R.id.noTemplatesTextView)?.visible()
    }

    override fun createPresenter(): Presenter = component.templatesPresenter

    // A restored view state also triggers a fresh load, since TemplatesState saves nothing that
    // could be replayed.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.loadTemplates(selectedTemplate)
    }

    // A null or empty list goes to showNoTemplates, which also clears the adapter.
    override fun onTemplatesLoaded(templates: List<TemplateModel>?) {
        if (!templates.isNullOrEmpty()) {
            templatesAdapter.setData(templates)
            hideNoTemplates()
        } else {
            showNoTemplates()
        }
    }

    override fun showNoTemplates() {
        // Clearing the data keeps rows from an earlier load from staying visible under the
        // empty-list text.
        templatesAdapter.setData(emptyList())
        view?.findViewById<TextView>(R.id.noTemplatesTextView)?.visible()
    }

    override fun hideNoTemplates() {
        view?.findViewById<TextView>(R.id.noTemplatesTextView)?.gone()
    }

    override fun onNewViewStateInstance() {
        presenter.loadTemplates(selectedTemplate)
    }

    override fun createViewState() = TemplatesState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_reports_templates, container, false)

        view.findViewById<Toolbar>(R.id.toolbar)
                .setNavigationOnClickListener { activity?.onBackPressed() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        // Lets the recycled pool for view type 0 hold any number of holders.
        recyclerView.recycledViewPool.setMaxRecycledViews(0, Integer.MAX_VALUE)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = templatesAdapter
        // Any change in scroll state hides the keyboard, so starting to drag the list closes it.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboard()
            }
        })

        view.findViewById<SearchView>(R.id.templatesSearchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                // Each text change re-runs the adapter's filter; the result comes back through
                // publishFilteringResults.
                templatesAdapter.filter.filter(query)
            }
        })

        return view
    }

    inner class TemplatesAdapter : FilterableRecyclerAdapter<TemplatesAdapter.ViewHolder, TemplateModel>() {

        /**
         * Runs when filtered results are published, so the first match is in view after each
         * query.
         */
        override fun publishFilteringResults() {
            scrollListToTop()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_template))
        }

        fun scrollListToTop() {
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v), Bindable<TemplateModel> {
            lateinit var template: TemplateModel

            init {
                // The listener is set once per holder and reads template when clicked, so it
                // always acts on the item most recently bound to this holder.
                v.setOnClickListener { templateChanged(template) }
            }

            override fun bind(item: TemplateModel, position: Int) {
                template = item
                // A row is checked only when id, name and resourceId all match; for example, the
                // same id with a different name shows no check. invisible keeps the icon's space,
                // so row text does not shift.
                if (selectedTemplate != null && item.id == selectedTemplate!!.id && item.name == selectedTemplate!!.name
                        && item.resourceId == selectedTemplate!!.resourceId) {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).visible()
                } else {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).invisible()
                }

                v.findViewById<TextView>(R.id.templateTextView).text = item.name
            }
        }

        /**
         * Order: store the choice, close the keyboard, report to the target controller, then
         * remove this screen from the router.
         */
        fun templateChanged(template: TemplateModel) {
            selectedTemplate = template
            hideKeyboard()
            (targetController as TemplatesListener).templateChanged(template)
            router.popController(this@TemplatesController)
            notifyDataSetChanged()
        }
    }
}
