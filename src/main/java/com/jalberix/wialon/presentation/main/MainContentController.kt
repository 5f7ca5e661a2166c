/*
 * Hosts a tabbed screen whose content area is a child router showing a units list or a groups
 * list, with one search box that filters whichever controller is on top. Each tab keeps its own
 * saved child-router Bundle in routerStates. Switching tabs saves the outgoing tab, empties the
 * router, and then restores or rebuilds the incoming one. Tab changes come from the presenter
 * through selectTab or from the user through TabClickListener, and the isBusy, isUserSelected and
 * isFirstSelect flags decide which path actually swaps content. routerStates also goes into the
 * saved state, so each tab's history survives recreation.
 */
package com.jalberix.wialon.presentation.main

import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.SearchHintReadyListener
import com.jalberix.wialon.presentation.main.groups.GroupsController
import com.jalberix.wialon.presentation.main.units.UnitsListController
import com.jalberix.wialon.presentation.support.views.SearchView

class MainContentController :
    BaseViewStateController<MainContentContract.ContractView, MainContentContract.Presenter, MainContentState>(),
    MainContentContract.ContractView {

    /**
     * Assigned in onCreateView, so any use before the view is created throws.
     */
    private lateinit var childRouter: Router
    /**
     * While this is true and isUserSelected is also true, TabClickListener drops tab events.
     */
    var isBusy: Boolean = false
    /**
     * selectTab clears this before selecting a tab itself, so onTabSelected reports the tab
     * without running selectTabs; onTabSelected then sets it back.
     */
    var isUserSelected: Boolean = true
    /**
     * Only the first selectTab call builds or rebinds content; later calls just select the tab.
     */
    var isFirstSelect: Boolean = true

    // Saved child router state for each tab
    private var routerStates =
        SparseArray<Bundle>()
    /**
     * Key under which selectTabs saves the outgoing router; -1 until a tab has been shown.
     */
    private var currentSelectedTab: Int = -1

    override fun createPresenter(): MainContentPresenter {
        return component.getMainContentPresenter()
    }

    override fun createViewState(): MainContentState {
        return MainContentState()
    }

    /**
     * Restored and fresh view states are handled alike: both ask the presenter for the monitoring
     * tab.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.getMonitoringTab()
    }

    override fun onNewViewStateInstance() {
        presenter.getMonitoringTab()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_main_content, container, false)

        childRouter = getChildRouter(view.findViewById<FrameLayout>(R.id.contentContainer))

        view.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(TabClickListener())
        view.findViewById<ImageButton>(R.id.contentVisibilityButton).setOnClickListener { onChangeVisibilityButtonClick() }
        // Search text reaches only the child router's top controller, and only if it is a
        // FilterableController.
        view.findViewById<SearchView>(R.id.searchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                if (!childRouter.backstack.isEmpty()) {
                    val controller = childRouter.backstack.last().controller

                    if (controller is FilterableController) {
                        controller.filter(query)
                    }
                }
            }
        })
        // Marks the view busy so that tab events fired before selectTab runs are dropped.
        isBusy = true

        return view
    }

    private fun onChangeVisibilityButtonClick() {
        hideKeyboard()
        view!!.findViewById<SearchView>(R.id.searchView).clear()
        val selectedTabPosition = view!!.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        // Position 0 (units) gives true; any other position, such as groups at 1, gives false.
        presenter.changeVisibility(selectedTabPosition == TAB_UNITS)
    }

    /**
     * With an empty backstack, or a top controller that is not a BaseMvpView, nothing is
     * forwarded.
     */
    override fun update(isActive: Boolean) {
        if (!childRouter.backstack.isEmpty()) {
            if (childRouter.backstack.last().controller is BaseMvpView) {
                (childRouter.backstack.last().controller as BaseMvpView).update(isActive)
            }
        }

    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Every attach reports the screen as visible, so trackScreen runs again after each
        // re-attach.
        isVisible(true)
    }

    override fun isVisible(isVisible: Boolean) {
        if (isVisible) {
            presenter.trackScreen()
            Log.i("MainContentController", "MainContentController.isVisible: ")
        }
    }

    override fun setTab(tab: Int) {
        view!!.findViewById<TabLayout>(R.id.tabLayout).setScrollPosition(tab, 0f, true)
    }

    /**
     * Handles a tab chosen by the presenter. On the first call it either builds the tab's root
     * controller or, after recreation, rebinds the restored child router and reconnects the search
     * hint; it then selects the tab with isUserSelected false. Later calls for the current tab
     * only reset the flags.
     */
    override fun selectTab(index: Int) {
        isBusy = true
        if (isFirstSelect) {
            // An empty routerStates means nothing was restored, so the tab's root controller is
            // created fresh.
            if (routerStates.size() == 0) {
                currentSelectedTab = index
                changeTabController(index)
            } else {
                childRouter.rebindIfNeeded()
                if (!childRouter.backstack.isEmpty()) {
                    val controller = childRouter.backstack.last().controller
                    if (controller is FilterableController) {
                        // getSearchHint(0) sets a hint at once; the listener replaces it when a
                        // non-null hint arrives later.
                        view?.findViewById<SearchView>(R.id.searchView)?.setHint(controller.getSearchHint(0) ?: "")
                        controller.setSearchHintReadyListener(object : SearchHintReadyListener {
                            override fun onSearchHintReady(hint: String?) {
                                if (hint != null) {
                                    view?.findViewById<SearchView>(R.id.searchView)?.setHint(hint)
                                }
                            }
                        })
                    }
                }
            }
            // With isUserSelected false, the select below makes onTabSelected report the tab
            // without calling selectTabs, so the content set up above is not swapped a second
            // time.
            isUserSelected = false
            isFirstSelect = false
            view?.findViewById<SearchView>(R.id.searchView)?.clear()
            view?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(index)?.select()
            isBusy = false
            isUserSelected = true
            return
        }

        // The current tab is already shown, so only the flags are reset.
        if (index == currentSelectedTab) {
            isBusy = false
            isUserSelected = true
            return
        } else {
            isUserSelected = false
        }
        view?.findViewById<SearchView>(R.id.searchView)?.clear()
        view?.findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(index)?.select()
        isUserSelected = true
        isBusy = false
    }

    /**
     * Example: moving from tab 0 to tab 1 the first time saves tab 0's router under key 0, finds
     * nothing under key 1 and builds a GroupsController. Moving back to 0 then restores key 0's
     * backstack.
     */
    fun selectTabs(index: Int) {
        saveStateFromCurrentTab(currentSelectedTab)
        currentSelectedTab = index
        // Emptying the router first keeps the outgoing tab's controllers from staying beneath the
        // restored or new ones.
        clearStateFromChildRouter()
        val bundle = tryToRestoreStateFromNewTab(index)
        if (bundle != null) {
            childRouter.restoreInstanceState(bundle)
        }
        // A saved bundle is used only when it restores a non-empty backstack. Otherwise the tab's
        // root controller is rebuilt from scratch.
        if (bundle != null && !childRouter.backstack.isEmpty()) {
            childRouter.rebindIfNeeded()
            val controller = childRouter.backstack.last().controller
            if (controller is FilterableController) {
                view?.findViewById<SearchView>(R.id.searchView)?.setHint(controller.getSearchHint(0) ?: "")
                controller.setSearchHintReadyListener(object : SearchHintReadyListener {
                    override fun onSearchHintReady(hint: String?) {
                        if (hint != null) {
                            view?.findViewById<SearchView>(R.id.searchView)?.setHint(hint)
                        }
                    }
                })
            }
        } else {
            changeTabController(index)
        }
    }

    /**
     * Position 0 maps to the units list and 1 to groups; any other index leaves the router
     * untouched. setRoot replaces the whole backstack.
     */
    private fun changeTabController(index: Int) {
        val controller: Controller? = when (index) {
            0 -> UnitsListController()
            1 -> GroupsController()
            else -> null
        }
        if (controller != null) {
            childRouter.setRoot(RouterTransaction.with(controller))
            if (controller is FilterableController) {
                controller.setSearchHintReadyListener(object : SearchHintReadyListener {
                    override fun onSearchHintReady(hint: String?) {
                        if (hint != null) {
                            view?.findViewById<SearchView>(R.id.searchView)?.setHint(hint)
                        }
                    }
                })
            }
        }
    }

    private fun tryToRestoreStateFromNewTab(itemId: Int): Bundle? {
        return routerStates.get(itemId)
    }

    private fun clearStateFromChildRouter() {
        // Allowing the last view to pop lets popCurrentController remove the root too, leaving the
        // router empty; the setting is turned off again afterwards.
        childRouter.setPopsLastView(true)
        childRouter.popToRoot()
        childRouter.popCurrentController()
        childRouter.setPopsLastView(false)
    }

    /**
     * Overwrites any earlier Bundle stored for itemId.
     */
    private fun saveStateFromCurrentTab(itemId: Int) {
        val bundle = Bundle()
        childRouter.saveInstanceState(bundle)
        routerStates.put(itemId, bundle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The current tab is saved first so that routerStates holds its latest state before the
        // array is written under STATE2.
        saveStateFromCurrentTab(currentSelectedTab)
        outState.putSparseParcelableArray("STATE2", routerStates)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val sparseParcelableArray: SparseArray<Bundle>? = savedInstanceState.getSparseParcelableArray("STATE2")
        // Without a saved array this starts empty, so the next first selectTab builds the tab from
        // scratch.
        routerStates = sparseParcelableArray ?: SparseArray<Bundle>()
    }

    /**
     * Only onTabSelected acts; reselecting or unselecting a tab does nothing.
     */
    private inner class TabClickListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(p0: TabLayout.Tab?) {
        }

        override fun onTabUnselected(p0: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A selection that arrives while busy with isUserSelected still true is dropped, for
            // example one fired between onCreateView and selectTab; the assignment leaves the flag
            // as it was.
            if (isBusy && isUserSelected) {
                isUserSelected = true
                return
            }
            if (tab == null) {
                return
            }
            hideKeyboard()
            view!!.findViewById<SearchView>(R.id.searchView).clear()
            // The presenter records every tab that gets past the checks above, whether the user
            // picked it or selectTab did.
            presenter.setMonitoringTab(tab.position)
            // Only a user pick swaps content; a programmatic one just restores the flag.
            if (isUserSelected) {
                selectTabs(tab.position)
            } else {
                isUserSelected = true
            }
            // Also records the tab in the view state, if one exists.
            viewState?.setTab(tab.position)
        }
    }

    companion object {
        const val TAB_UNITS = 0
        const val TAB_GROUPS = 1
    }
}
